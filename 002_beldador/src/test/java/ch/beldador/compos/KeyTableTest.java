/*
 * Checks that KeyTable turns text into key entries, each with a virtual key code and a shift flag,
 * and turns them back into upper-case text. It also checks the lookups by key code and by
 * character, where a character without a key gives null.
 */
package ch.beldador.compos;

import static java.awt.event.KeyEvent.VK_2;
import static java.awt.event.KeyEvent.VK_A;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class KeyTableTest {

	@Test
	void textBecomesKeyStrokesAndBack() {
		KeyTable table = new KeyTable();
		KeyEntry[] keys = table.toEntries("aB@");
		assertEquals(VK_A, keys[0].getCode());
		assertFalse(keys[0].isShift());
		assertTrue(keys[1].isShift());
		// '@' must map to VK_2 with shift set.
		assertEquals(VK_2, keys[2].getCode());
		assertTrue(keys[2].isShift());
		assertEquals("HALLO 1.", table.toText(table.toEntries("Hallo 1.")));
		assertEquals("A", table.findByCode(VK_A).getText());
		assertNull(table.findByChar('ü'));
	}
}
