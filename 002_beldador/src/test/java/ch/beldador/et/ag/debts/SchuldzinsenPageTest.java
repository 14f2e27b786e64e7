/*
 * Tests the page on limited debt interest, where private interest above asset income plus 50000 is
 * only partly deductible. Helpers put debts, properties with a mortgage, and a loan security
 * straight into TaxData. pageShown repeats the rule that decides whether the page is shown, using
 * the range from getSchuldzinsRange.
 */
package ch.beldador.et.ag.debts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.property.PropertyList;
import ch.beldador.et.ag.utils.data.records.property.PropertyRecord;
import ch.beldador.et.ag.utils.securities.DebtModel;
import ch.beldador.et.ag.utils.securities.ValueRange;
import ch.beldador.et.ag.utils.securities.positions.DarlehenPosition;
import ch.beldador.et.ag.utils.tax.model.records.MortgageRecord;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.aargau.MainFrame;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.types.SecurityTypes.SecurityType;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;

class SchuldzinsenPageTest {

	/** TaxDeclarationPages.PAGE_SCHULDZINSEN (die Klasse ist noch nicht im Build) */
	static final int PAGE_SCHULDZINSEN = 43;
	/** TaxDeclarationPages.PAGE_KREDITE */
	static final int PAGE_KREDITE = 40;

	@BeforeEach
	void newDeclaration() throws Exception {
		MainFrame frame = ProgramWindow.start();
		SwingUtilities.invokeAndWait(() -> frame.loadPanelById((short) 1));
		TaxData.reset();
	}

	/**
	 * Adds a debt with only its interest and business flag set.
	 */
	static void debt(long interest, boolean business) {
		DebtModel debt = new DebtModel();
		debt.interest = interest;
		debt.businessAssets = business;
		TaxData.AppContext.debts.add(debt);
	}

	/** Liegenschaft mit Eigenmietwert (Kanton) und einer Hypothek */
	static void property(double rentalValue, double mortgageInterest, boolean business) {
		// The rental value goes into index 1 of rentalValues, and the mortgage sits in the
		// property's business data.
		PropertyRecord property = new PropertyRecord();
		property.rentalValues[1] = rentalValue;
		property.businessAssets = business;
		MortgageRecord mortgage = new MortgageRecord();
		mortgage.interest = mortgageInterest;
		property.businessData.mortgages.add(mortgage);
		((PropertyList) TaxData.AppContext.properties).add(property);
	}

	/** Regel von TaxDeclarationPages: die Seite wird gezeigt, wenn die Untergrenze über der Obergrenze liegt. */
	static boolean pageShown() {
		ValueRange range = TaxData.AppContext.getSchuldzinsRange();
		return range.untergrenze > range.obergrenze;
	}

	@Test
	void interestAboveAssetIncomePlus50000IsShownAsLimited() throws Exception {
		debt(70000, false);
		property(12000, 5000, false);
		DarlehenPosition loan = new DarlehenPosition();
		loan.setInterestIncome(3000);
		loan.type = SecurityType.WS_DARLEHEN;
		TaxData.AppContext.securities.add(loan);
		assertTrue(pageShown());

		SchuldzinsenPage page = ProgramWindow.show(PAGE_SCHULDZINSEN, SchuldzinsenPage.class);
		// Interest is 70000 + 5000 mortgage = 75000, and income is 12000 rental + 3000 loan
		// interest = 15000. The limit is 15000 + 50000 = 65000, and the excess is 75000 − 65000 =
		// 10000.
		assertEquals(75000, page.interestField.getValue());
		assertEquals(15000, page.incomeField.getValue());
		assertEquals(65000, page.maxField.getValue());
		assertEquals(10000, page.excessField.getValue());

		// beim Verlassen der Schulden kommt nur der abziehbare Teil in Ziffer 310
		TaxData.AppContext.properties.ja = true;
		assertTrue(ProgramWindow.show(PAGE_KREDITE, SchuldenPage.class).abrechnen());
		// Both positions get the 65000 limit, not the full 75000.
		assertEquals(65000, ValueStore.getValue(1, FormCode.pos_310));
		assertEquals(65000, ValueStore.getValue(1, FormCode.pos_300));
	}

	@Test
	void onlyPrivateDebtsCountAndInterestWithinTheLimitHidesThePage() {
		// Only the 50000 private debt counts: the 40000 business debt and the 30000 mortgage of a
		// business property are left out. Since 50000 does not exceed 0 + 50000, the page stays
		// hidden.
		debt(50000, false);
		debt(40000, true);
		property(0, 30000, true);
		assertFalse(pageShown());

		// One more franc gives 50001, which is above the limit, so the page shows.
		debt(1, false);
		assertTrue(pageShown());
	}
}
