package ch.beldador.et.tax.utils;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.CapitalBenefit;
import ch.beldador.et.ag.utils.securities.positions.Security;
import ch.beldador.et.lib.AppUtils;

/**
 * Die Tarife der Steuerberechnung: einfache Einkommens- und Vermögenssteuer des Kantons (Tarif
 * A, für Tarif B gilt der Satz des halben Einkommens) und direkte Bundessteuer (Grundtarif bzw.
 * Tarif für Verheiratete). Steuerbare Einkommen werden auf 100 Franken, Vermögen auf 1'000
 * Franken abgerundet; die Steuerbeträge auf 5 Rappen gerundet.
 */
public final class TaxTable {

	/** Einkommenssteuer Kanton Tarif A (Progressionsverordnung 2019 § 1): ab Einkommen (Franken) gilt der Grenzsteuersatz (Prozent) */
	private static final double[][] INCOME = {
		{0, 0}, {4000, 1.0}, {7600, 2.0}, {11200, 3.0}, {15300, 4.0}, {19300, 5.0}, {24100, 6.0}, {31100, 7.0},
		{39200, 8.0}, {48200, 8.5}, {59200, 9.0}, {70300, 9.5}, {103400, 10.0}, {165600, 10.5}, {331300, 11.0}};

	/** Vermögenssteuer Kanton (Progressionsverordnung 2019 § 2): ab Vermögen (Franken) gilt der Grenzsteuersatz (Promille) */
	private static final double[][] WEALTH = {
		{0, 1.1}, {100000, 1.3}, {201000, 1.4}, {301000, 1.5}, {402000, 1.6}, {502000, 1.7}, {602000, 1.8},
		{803000, 1.9}, {1004000, 2.0}, {1205000, 2.1}};

	/** Bundessteuer Grundtarif: ab Einkommen, Steuer, je weitere 100 Franken */
	private static final double[][] FEDERAL_A = {
		{0, 0, 0}, {14500, 0, 0.77}, {31600, 131.65, 0.88}, {41400, 217.90, 2.64}, {55200, 582.20, 2.97},
		{72500, 1096.00, 5.94}, {78100, 1428.60, 6.60}, {103600, 3111.60, 8.80}, {134600, 5839.60, 11.00},
		{176000, 10393.60, 13.20}, {755200, 86848.00, 11.50}};

	/** Bundessteuer Tarif für Verheiratete und Personen mit Kindern */
	private static final double[][] FEDERAL_B = {
		{0, 0, 0}, {28300, 0, 1}, {50900, 226, 2}, {58400, 376, 3}, {75300, 883, 4}, {90300, 1483, 5},
		{103400, 2138, 6}, {111200, 2606, 7}, {118700, 3131, 8}, {124300, 3579, 9}, {129000, 4002, 10},
		{133700, 4472, 11}, {137300, 4868, 12}, {140200, 5216, 13}, {895900, 103028.50, 11.50}};

	/** Höchstsatz der Bundessteuer: ab der letzten Stufe gilt er für das ganze Einkommen */
	private static final double FEDERAL_MAX = 11.5;
	/** Steuerbeträge der Bundessteuer unter 25 Franken werden nicht erhoben */
	private static final double FEDERAL_MIN_TAX = 25;
	/** Entlastung der Erträge qualifizierter Beteiligungen im Privatvermögen (Bund) */
	private static final double PRIVATE_RELIEF = 0.4;

	private TaxTable() {
	}

	/** Eine Zeile der Steuerberechnung. */
	public static class TaxRow {
		public final double taxableIncome;
		public final double rate;
		public final double simpleIncomeTax;
		public final double taxableIncomeNormal;
		public final double incomeTaxNormal;
		public final double taxableIncomePrivileged;
		public final double incomeTaxPrivileged;
		public final double taxableWealth;
		public final double wealthRate;
		public final double wealthTax;
		public final double federalTaxableIncome;
		public final double privateParticipation;
		public final double businessParticipation;
		public final double taxAfterPrivileged;
		public final double federalRate;
		public final double federalTax;

		public TaxRow(double taxableIncome, double rate, double simpleIncomeTax, double taxableIncomeNormal,
				double incomeTaxNormal, double taxableIncomePrivileged, double incomeTaxPrivileged, double taxableWealth,
				double wealthRate, double wealthTax, double federalTaxableIncome, double privateParticipation,
				double businessParticipation, double taxAfterPrivileged, double federalRate, double federalTax) {
			this.taxableIncome = taxableIncome;
			this.rate = rate;
			this.simpleIncomeTax = simpleIncomeTax;
			this.taxableIncomeNormal = taxableIncomeNormal;
			this.incomeTaxNormal = incomeTaxNormal;
			this.taxableIncomePrivileged = taxableIncomePrivileged;
			this.incomeTaxPrivileged = incomeTaxPrivileged;
			this.taxableWealth = taxableWealth;
			this.wealthRate = wealthRate;
			this.wealthTax = wealthTax;
			this.federalTaxableIncome = federalTaxableIncome;
			this.privateParticipation = privateParticipation;
			this.businessParticipation = businessParticipation;
			this.taxAfterPrivileged = taxAfterPrivileged;
			this.federalRate = federalRate;
			this.federalTax = federalTax;
		}
	}

	/**
	 * Einfache Einkommenssteuer des Kantons für das steuerbare Einkommen (Ziffer 600) mit dem Tarif der
	 * Steuerberechnung ({@code TaxData.Canton.current.incomeTariff}). Kapitalabfindungen für
	 * wiederkehrende Leistungen (privilegiert) werden zum Satz des übrigen Einkommens zuzüglich der
	 * jährlichen Leistung besteuert.
	 */
	public static TaxRow forYear(int income) {
		// Only the exact string "B" selects tariff B. Anything else, including null, uses tariff
		// A.
		boolean married = "B".equals(TaxData.Canton.current.incomeTariff);
		double taxable = roundDown(income, 100);
		// The privileged part is capped at the taxable income, so normal never drops below zero.
		double privileged = Math.min(taxable, TaxData.AppContext.calculator.getPrivilegedTaxableIncome());
		double normal = taxable - privileged;
		double normalTax = round(incomeTax(normal, married));
		double privilegedTax = 0;
		for (CapitalBenefit benefit : TaxData.Accounts.capitalBenefits) {
			// Same filter as getPrivilegedTaxableIncome, but with unrounded amounts and no cap at
			// the taxable income.
			if (benefit.kind == 5 && benefit.person != 2) {
				// Years of 0 or less count as 1. Example: 50000 over 10 years adds 5000 to the
				// normal income for the rate, and the whole 50000 is taxed at that rate.
				double annual = benefit.amount / Math.max(1, benefit.years);
				privilegedTax += benefit.amount * rateOf(normal + annual, married);
			}
		}
		privilegedTax = round(privilegedTax);
		// Both parts are rounded to 5 Rappen, then their sum is rounded again.
		double simpleTax = round(normalTax + privilegedTax);
		// Percent with four decimals. No taxable income gives 0 instead of a division by zero.
		double rate = taxable > 0 ? AppUtils.roundDecimals(simpleTax / taxable * 100, 4) : 0;
		return new TaxRow(taxable, rate, simpleTax, normal, normalTax, privileged, privilegedTax, 0, 0, 0, 0, 0, 0, 0, 0, 0);
	}

	/**
	 * Direkte Bundessteuer für das steuerbare Einkommen; die Erträge qualifizierter Beteiligungen im
	 * Privatvermögen (Wertschriftenverzeichnis) werden um 40 % entlastet.
	 */
	public static TaxRow forFederalIncome(int income) {
		boolean married = "B".equals(TaxData.Canton.current.incomeTariff);
		double taxable = roundDown(income, 100);
		double yields = 0;
		for (Security security : TaxData.AppContext.securities) {
			if (security.getCategory() == 3) {
				yields += security.getGrossYield();
			}
		}
		// 40 % of the gross yields of category-3 securities, rounded and capped at the taxable
		// income. Example: yields of 10000 relieve 4000, so 85000 becomes 81000.
		double privateRelief = Math.min(taxable, Math.round(yields * PRIVATE_RELIEF));
		// Rounded down to 100 again after the relief.
		double after = roundDown(taxable - privateRelief, 100);
		double tax = federalTax(after, married);
		double rate = after > 0 ? AppUtils.roundDecimals(tax / after * 100, 4) : 0;
		return new TaxRow(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, taxable, privateRelief, 0, after, rate, tax);
	}

	/** Einfache Vermögenssteuer des Kantons für das steuerbare Vermögen (Ziffer 800). */
	public static TaxRow forWealth(int wealth) {
		double taxable = roundDown(wealth, 1000);
		// WEALTH rates are per mille. Example: 150000 gives 100000 * 1.1 + 50000 * 1.3 = 175000,
		// and 175 after dividing by 1000.
		double tax = round(progressive(WEALTH, taxable) / 1000);
		// Per mille, with four decimals.
		double rate = taxable > 0 ? AppUtils.roundDecimals(tax / taxable * 1000, 4) : 0;
		return new TaxRow(0, 0, 0, 0, 0, 0, 0, taxable, rate, tax, 0, 0, 0, 0, 0, 0);
	}

	/** @return einfache Einkommenssteuer; Tarif B: Satz des halben Einkommens */
	static double incomeTax(double income, boolean married) {
		if (married) {
			// Tax on half the income, doubled. Example: 20000 gives 2 * 84 = 168 instead of 426
			// under tariff A.
			return 2 * progressive(INCOME, income / 2) / 100;
		}
		return progressive(INCOME, income) / 100;
	}

	private static double rateOf(double income, boolean married) {
		return income > 0 ? incomeTax(income, married) / income : 0;
	}

	/** @return Summe der Beträge je Stufe mal ihren Grenzsteuersatz */
	private static double progressive(double[][] steps, double amount) {
		double sum = 0;
		// Steps must ascend. The loop stops at the first step at or above the amount, so zero or a
		// negative amount gives 0. The last step has no upper bound.
		for (int i = 0; i < steps.length && amount > steps[i][0]; i++) {
			double upper = i + 1 < steps.length ? Math.min(amount, steps[i + 1][0]) : amount;
			sum += (upper - steps[i][0]) * steps[i][1];
		}
		return sum;
	}

	static double federalTax(double income, boolean married) {
		double[][] steps = married ? FEDERAL_B : FEDERAL_A;
		int i = steps.length - 1;
		// Walks down to the last step starting at or below the income. The income must not be
		// negative; roundDown never returns less than 0.
		while (steps[i][0] > income) {
			i--;
		}
		// In the top step the maximum rate applies to the whole income. Otherwise it is the base
		// plus the rate for each full 100 francs. Example, single, 60000: 582.20 + 48 * 2.97 =
		// 724.76 before rounding.
		double tax = i == steps.length - 1 ? income * FEDERAL_MAX / 100
				: steps[i][1] + Math.floor((income - steps[i][0]) / 100) * steps[i][2];
		// A tax under 25 francs is dropped to 0.
		return tax < FEDERAL_MIN_TAX ? 0 : round(tax);
	}

	private static double roundDown(double amount, int step) {
		// A non-positive amount gives 0. Example: 12345 with step 100 gives 12300.
		return amount <= 0 ? 0 : Math.floor(amount / step) * step;
	}

	private static double round(double amount) {
		return AppUtils.roundToFiveRappen(amount);
	}
}
