/*
 * Checks the asset management costs page: rows in its costs table are stored in TaxData and
 * totalled into pos_243 and the total field, while a row without an amount blocks leaving.
 */
package ch.beldador.et.ag.debts;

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

class VermoegensverwaltungskostenPageTest {

	/** TaxDeclarationPages.PAGE_VERMOEGENSVERWALTUNGSKOSTEN */
	static final int PAGE = 39;

	@BeforeEach
	void newDeclaration() {
		TestApp.settings();
		TaxData.reset();
	}

	@Test
	void extraManagementCostsAreTotalledIntoTheForm() throws Exception {
		VermoegensverwaltungskostenPage page = ProgramWindow.show(PAGE, VermoegensverwaltungskostenPage.class);
		enterRows(page.costs, "Depotgebühren UBS", "180", "Vermögensverwaltung Muster AG", "1250.50");
		assertTrue(page.abrechnen());
		assertEquals(2, TaxData.AppContext.assetManagement.size());
		// 180 + 1250.50 = 1430.50, which is expected as 1431 in both the position and the total
		// field.
		assertEquals(1431, ValueStore.getValue(1, FormCode.pos_243));
		assertEquals(1431, (long) page.totalField.getValue());

		// eine Zeile ohne Betrag ist unvollständig
		enterRows(page.costs, "Depotgebühren UBS", "180", "Bank X", "");
		assertFalse(page.abrechnen());
	}
}
