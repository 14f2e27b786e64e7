/*
 * Checks the tax tables against fixed amounts for the federal income tax, the cantonal income and
 * wealth tariffs, and the separate taxation of a lump sum for recurring benefits. Tests switch to
 * tariff B on the shared canton data, so each test starts from the settings and freshly reset
 * data.
 */
package ch.beldador.et.tax.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.CapitalBenefit;

class TaxTableTest {

	@BeforeEach
	void newDeclaration() {
		TestApp.settings();
		TaxData.reset();
	}

	@Test
	void federalTaxRoundsIncomeDownAndSkipsSmallAmountsAndAppliesTopRate() {
		assertEquals(1554.00, TaxTable.forFederalIncome(80099).federalTax);
		// An income of 17000 gives no federal tax at all, and 1000000 gives 115000.
		assertEquals(0, TaxTable.forFederalIncome(17000).federalTax);
		assertEquals(115000.00, TaxTable.forFederalIncome(1000000).federalTax);
		TaxData.Canton.current.incomeTariff = "B";
		// Under tariff B an income of 80000 gives less federal tax than the default tariff gives
		// for 80099.
		assertEquals(1071.00, TaxTable.forFederalIncome(80000).federalTax);
	}

	@Test
	void cantonalTariffIsAargaus2019Tariff() {
		assertEquals(6523.50, TaxTable.forYear(94000).simpleIncomeTax);
		assertEquals(27.50, TaxTable.forWealth(25000).wealthTax);
		TaxData.Canton.current.incomeTariff = "B";
		assertEquals(5883.00, TaxTable.forYear(110600).simpleIncomeTax);
	}

	@Test
	void lumpSumForRecurringBenefitsIsTaxedAtTheRateOfTheAnnualBenefit() {
		CapitalBenefit benefit = new CapitalBenefit();
		benefit.kind = 5;
		benefit.amount = 50000;
		benefit.years = 10;
		TaxData.Accounts.capitalBenefits.add(benefit);
		// Of the 80000, the 50000 lump sum is taxed separately and 30000 at the normal tariff.
		// 985.00 + 1891.45 = 2876.45, and 2876.45 / 80000 × 100 = 3.5955625, which matches the
		// rate of 3.5956 to four places.
		TaxTable.TaxRow row = TaxTable.forYear(80000);
		assertEquals(30000, row.taxableIncomeNormal);
		assertEquals(985.00, row.incomeTaxNormal);
		assertEquals(50000, row.taxableIncomePrivileged);
		assertEquals(1891.45, row.incomeTaxPrivileged);
		assertEquals(2876.45, row.simpleIncomeTax);
		assertEquals(3.5956, row.rate);
	}
}
