/*
 * Checks the childcare costs page: only children marked for third-party care get a row, each
 * child's costs are capped when the page is settled, and the sum is written to positions 390 and
 * 300.
 */
package ch.beldador.et.ag.pages.abzuege;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.person.ChildData;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;

class KinderbetreuungskostenPageTest {

	/** TaxDeclarationPages.PAGE_KINDERBETREUUNG */
	static final int PAGE_KINDERBETREUUNG = 66;

	@BeforeEach
	void newDeclaration() throws Exception {
		ProgramWindow.start(); // das Programm beginnt mit einer neuen Erklärung
		TaxData.reset();
	}

	private static void child(String name, boolean thirdPartyCare) {
		// Appends to both lists, so the child and its name keep the same index.
		ChildData child = new ChildData();
		child.drittbetreuung = thirdPartyCare;
		TaxData.CivilStatus.children.add(child);
		TaxData.CivilStatus.childOptions.add(name);
	}

	@Test
	void costsOfChildrenInThirdPartyCareAreCappedPerChild() throws Exception {
		child("Lea", true);
		child("Tim", false);
		child("Mia", true);
		KinderbetreuungskostenPage page = ProgramWindow.show(PAGE_KINDERBETREUUNG, KinderbetreuungskostenPage.class);
		// The child without third-party care gets no row, so the third child is in row 1.
		assertEquals(2, page.table.getRowCount());
		assertEquals("Mia", page.table.getValueAt(1, 0));

		page.table.setValueAt("12000", 0, 1);
		page.table.setValueAt("4000", 1, 1);
		assertTrue(page.abrechnen());
		// 12000 entered is cut to 10000 in column 2.
		assertEquals(10000L, page.table.getValueAt(0, 2));
		assertEquals(10100L, page.table.getValueAt(0, 3));
		assertEquals(4000L, page.table.getValueAt(1, 2));
		// 10000 + 4000 = 14000.
		assertEquals(14000, (long) page.totalField.getValue());
		assertEquals(14000, ValueStore.getValue(1, FormCode.pos_390));
		assertEquals(14000, ValueStore.getValue(1, FormCode.pos_300));
	}
}
