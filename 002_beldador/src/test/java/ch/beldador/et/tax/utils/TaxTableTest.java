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
		assertEquals(0, TaxTable.forFederalIncome(17000).federalTax);
		assertEquals(115000.00, TaxTable.forFederalIncome(1000000).federalTax);
		TaxData.Canton.current.incomeTariff = "B";
		assertEquals(1071.00, TaxTable.forFederalIncome(80000).federalTax);
	}

	@Test
	void lumpSumForRecurringBenefitsIsTaxedAtTheRateOfTheAnnualBenefit() {
		CapitalBenefit benefit = new CapitalBenefit();
		benefit.kind = 5;
		benefit.amount = 50000;
		benefit.years = 10;
		TaxData.Accounts.capitalBenefits.add(benefit);
		TaxTable.TaxRow row = TaxTable.forYear(80000);
		assertEquals(30000, row.taxableIncomeNormal);
		assertEquals(585.00, row.incomeTaxNormal);
		assertEquals(50000, row.taxableIncomePrivileged);
		assertEquals(1114.30, row.incomeTaxPrivileged);
		assertEquals(1699.30, row.simpleIncomeTax);
		assertEquals(2.1241, row.rate);
	}
}
