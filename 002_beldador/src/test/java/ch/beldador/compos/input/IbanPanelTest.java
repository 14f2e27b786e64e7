/*
 * Tests IbanPanel. An IBAN is upper-cased and split into groups of four, and setIban throws
 * IllegalArgumentException for an IBAN that is too short or has wrong check digits.
 * checkIban(true) shows a message for an invalid or non-Swiss IBAN, while checkIban(false) only
 * checks.
 */
package ch.beldador.compos.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;

class IbanPanelTest {

	@Test
	void swissIbanIsSplitIntoSegments() {
		IbanPanel panel = new IbanPanel();
		panel.setIban("ch93 0076 2011 6238 5295 7");
		assertEquals("CH93 0076 2011 6238 5295 7", panel.getIban());
		assertTrue(panel.checkIban(false));
		assertTrue(panel.hasValue());

		panel.setIban("");
		assertTrue(panel.isClear());
		// Too few characters for a Swiss IBAN cause an exception instead of being stored.
		assertThrows(IllegalArgumentException.class, () -> panel.setIban("CH93 0076 2011"));
	}

	@Test
	void wrongCheckDigitOrForeignIbanIsRejected() throws Exception {
		IbanPanel panel = new IbanPanel();
		assertThrows(IllegalArgumentException.class, () -> panel.setIban("CH94 0076 2011 6238 5295 7"));

		// After fill() the IBAN checks as valid, so putting '6' into the text field at component
		// index 5 is what breaks the check digits.
		panel.fill();
		assertTrue(panel.checkIban(false));
		((TextField) panel.getComponent(5)).setText("6");
		assertFalse(panel.isIbanValid());
		assertEquals("Ungültige IBAN!\nBitte überprüfen Sie Ihre Eingabe.", DialogAnswer.rejecting(() -> panel.checkIban(true)));

		// An IBAN with country code LI is accepted by setIban, but checkIban(true) refuses it
		// because it does not begin with CH.
		panel.setIban("LI21 0881 0000 2324 013A A");
		assertEquals("Es muss zwingend eine schweizerische IBAN erfasst werden. (Beginnend mit \"CH\".)", DialogAnswer.rejecting(() -> panel.checkIban(true)));
	}
}
