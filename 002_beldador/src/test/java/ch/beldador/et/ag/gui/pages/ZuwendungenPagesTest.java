/*
 * Checks the two donation pages. Voluntary donations are deducted only once their total reaches a
 * minimum. Political donations are capped for the canton but, at the amount used here, not for the
 * federal tax. The results are read from the page fields and from the ValueStore positions of
 * person 1.
 */
package ch.beldador.et.ag.gui.pages;

import static ch.beldador.et.lib.dialogs.TestDialogs.enterRows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;
import ch.beldador.et.tax.utils.TestApp;

class ZuwendungenPagesTest {

	/** TaxDeclarationPages.PAGE_FREIWILLIGE_ZUWENDUNGEN, PAGE_POLITISCHE_ZUWENDUNGEN */
	static final int PAGE_FREIWILLIGE_ZUWENDUNGEN = 48, PAGE_POLITISCHE_ZUWENDUNGEN = 49;

	@BeforeEach
	void newDeclaration() {
		TestApp.settings();
		TaxData.reset();
	}

	@Test
	void donationsCountFromTheMinimumOn() throws Exception {
		FreiwilligeZuwendungenPage page = ProgramWindow.show(PAGE_FREIWILLIGE_ZUWENDUNGEN, FreiwilligeZuwendungenPage.class);
		// A single donation of 60 stays below the minimum: it is totalled but gives no deduction.
		enterRows(page.entries, "Rotes Kreuz", "60");
		assertTrue(page.abrechnen());
		assertEquals(60, (long) page.totalField.getValue());
		assertEquals(0, (long) page.deductionField.getValue());

		// The rows are entered anew, including the first donation, and the declaration then holds
		// two entries, not three.
		enterRows(page.entries, "Rotes Kreuz", "60", "Pro Infirmis", "40");
		assertTrue(page.abrechnen());
		assertEquals(2, TaxData.Abzuege.zuwendungen.size());
		// At 60 + 40 = 100 the whole sum is deducted, and the same 100 appears in positions 393
		// and 300.
		assertEquals(100, (long) page.deductionField.getValue());
		assertEquals(100, ValueStore.getValue(1, FormCode.pos_393));
		assertEquals(100, ValueStore.getValue(1, FormCode.pos_300));
	}

	@Test
	void politicalDonationsAreCappedPerAuthority() throws Exception {
		PolitischeZuwendungenPage page = ProgramWindow.show(PAGE_POLITISCHE_ZUWENDUNGEN, PolitischeZuwendungenPage.class);
		enterRows(page.entries, "Partei A", "10050");
		assertTrue(page.abrechnen());
		// 10050 is cut to 10000 for the canton, while the federal field keeps all 10050; both
		// amounts reach their subtotals as negatives.
		assertEquals(10000, (long) page.cantonField.getValue());
		assertEquals(10050, (long) page.federalField.getValue());
		assertEquals(10000, ValueStore.getValue(1, FormCode.pos_392));
		assertEquals(-10000, ValueStore.getValue(1, FormCode.pos_401));
		assertEquals(-10050, ValueStore.getValue(1, FormCode.pos_b59_BundZwischentotal));

		enterRows(page.entries, "Partei A", "10050", "Partei B", "");
		// A row without an amount makes the page refuse to be accepted.
		assertFalse(page.abrechnen());
	}
}
