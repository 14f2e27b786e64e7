/*
 * Checks the medical-cost page and its calculation page for person 1. The entered costs are
 * totalled, an own share is derived from the income, and only the part above that share is
 * deducted and written back to ValueStore. The second half raises the income to show the deduction
 * falling to zero.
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

class KrankheitskostenPagesTest {

	/** TaxDeclarationPages.PAGE_KRANKHEITSKOSTEN, PAGE_KRANKHEITSKOSTEN_BERECHNUNG */
	static final int PAGE_KRANKHEITSKOSTEN = 50, PAGE_KRANKHEITSKOSTEN_BERECHNUNG = 51;

	@BeforeEach
	void newDeclaration() {
		TestApp.settings();
		TaxData.reset();
	}

	@Test
	void costsAboveTheOwnShareAreDeducted() throws Exception {
		KrankheitskostenPage costs = ProgramWindow.show(PAGE_KRANKHEITSKOSTEN, KrankheitskostenPage.class);
		ValueStore.setValue(1, FormCode.pos_010, 63800); // Lohn: Nettoeinkommen nach den Kosten 60000
		// The own-share flag stays off until the page is accepted with costs in it.
		assertFalse(TaxData.Krankheitskosten.selbstbehalt.aktiv);
		enterRows(costs.costs, "Zahnarzt", "3000", "Brille", "800");
		assertTrue(costs.abrechnen());
		assertTrue(TaxData.Krankheitskosten.selbstbehalt.aktiv);

		KrankheitskostenBerechnungPage calculation = ProgramWindow.show(PAGE_KRANKHEITSKOSTEN_BERECHNUNG,
				KrankheitskostenBerechnungPage.class);
		// 3000 + 800 = 3800 of costs, and the net income is 63800 − 3800 = 60000.
		assertEquals(3800, (long) calculation.costsField.getValue());
		assertEquals(60000, (long) calculation.incomeField.getValue());
		// Worked: 60000 × 5 / 95 = 3157.9, shown as 3158.
		assertEquals(3158, (long) calculation.ownShareField.getValue()); // ohne Eingabe: 5/95 von Ziffer 401
		assertTrue(calculation.abrechnen());
		// Deduction is costs minus own share, 3800 − 3158 = 642, and position 400 then holds 60000
		// + 3158 = 63158.
		assertEquals(642, (long) calculation.deductionField.getValue());
		assertEquals(3800, ValueStore.getValue(1, FormCode.pos_397));
		assertEquals(3158, ValueStore.getValue(1, FormCode.pos_411));
		assertEquals(63158, ValueStore.getValue(1, FormCode.pos_400));
		assertEquals(3158, ValueStore.getValue(1, FormCode.pos_BundSelbstbehaltKrankheit));

		// At a net income of 90000 the own share would be 90000 × 5 / 95 ≈ 4737, more than the
		// 3800 of costs, so nothing is deducted and position 411 is held at the costs.
		ValueStore.setValue(1, FormCode.pos_010, 93800); // Nettoeinkommen 90000
		assertTrue(calculation.abrechnen());
		assertEquals(0, (long) calculation.deductionField.getValue());
		assertEquals(3800, ValueStore.getValue(1, FormCode.pos_411));
	}
}
