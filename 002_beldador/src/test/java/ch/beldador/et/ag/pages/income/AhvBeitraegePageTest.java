/*
 * Checks the page for contributions of non-earners. With a single taxpayer only the taxpayer's own
 * field is open. After the civil status is set to 1 and the page is rebuilt, both amounts add up,
 * and settling writes the sum to positions 391 and 300.
 */
package ch.beldador.et.ag.pages.income;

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

class AhvBeitraegePageTest {

	/** TaxDeclarationPages.PAGE_AHV_BEITRAEGE_NICHTERWERB */
	static final int PAGE_AHV_BEITRAEGE_NICHTERWERB = 17;

	@BeforeEach
	void newDeclaration() {
		TestApp.settings();
		TaxData.reset();
	}

	@Test
	void contributionsOfNonEarnersAddUpForBothPartners() throws Exception {
		AhvBeitraegePage page = ProgramWindow.show(PAGE_AHV_BEITRAEGE_NICHTERWERB, AhvBeitraegePage.class);
		// The partner field starts disabled on a fresh declaration.
		assertFalse(page.partnerField.isEnabled());
		page.selfField.setText("520");
		assertTrue(page.abrechnen());
		assertEquals(520, AhvBeitraegePage.getTotal());

		TaxData.CivilStatus.civilStatus = 1;
		// Rebuilds the page so it takes up the changed civil status before the partner amount is
		// entered.
		page.einrichten();
		page.partnerField.setText("480");
		assertTrue(page.abrechnen());
		// 520 + 480 = 1000.
		assertEquals(1000, (long) page.totalField.getValue());
		assertEquals(1000, ValueStore.getValue(1, FormCode.pos_391));
		assertEquals(1000, ValueStore.getValue(1, FormCode.pos_300));
	}
}
