/*
 * Checks the page for annuities paid on a fresh declaration: one row of 12000 gives a total of
 * 12000 and a deduction of 4800, which is 40 % of it, and settling the page writes the deduction
 * to positions 363 and 300.
 */
package ch.beldador.et.ag.pages.abzuege;

import static ch.beldador.et.lib.dialogs.TestDialogs.enterRows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;
import ch.beldador.et.tax.utils.TestApp;

class GewaehrteLeibrentenPageTest {

	/** TaxDeclarationPages.PAGE_GEWAEHRTE_LEIBRENTEN */
	static final int PAGE_GEWAEHRTE_LEIBRENTEN = 30;

	@BeforeEach
	void newDeclaration() {
		TestApp.settings();
		// Clears data left by earlier tests after the settings are prepared.
		TaxData.reset();
	}

	@Test
	void fortyPercentOfTheAnnuitiesPaidAreDeducted() throws Exception {
		GewaehrteLeibrentenPage page = ProgramWindow.show(PAGE_GEWAEHRTE_LEIBRENTEN, GewaehrteLeibrentenPage.class);
		// Fills one row of the entries table with a name and an amount.
		enterRows(page.entries, "Anna Muster", "12000");
		assertTrue(page.abrechnen());
		assertEquals(12000, (long) page.totalField.getValue());
		// 12000 x 0.4 = 4800.
		assertEquals(4800, (long) page.deductionField.getValue());
		assertEquals(4800, ValueStore.getValue(1, FormCode.pos_363));
		assertEquals(4800, ValueStore.getValue(1, FormCode.pos_300));
	}
}
