/*
 * Builds the income overview. totals gathers one sum per income kind from the shared
 * TaxData.Accounts lists, and values prints the wage rows followed by those six sums.
 * PensionSummaryPage also calls totals, so both pages read the array by the same fixed positions.
 */
package ch.beldador.et.ag.budget.pension;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.income.Leibrenten;
import ch.beldador.et.ag.utils.data.records.CapitalBenefit;
import ch.beldador.et.ag.utils.model.entries.PensionEntry;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;
import ch.beldador.et.ag.utils.model.income.OtherIncome;
import ch.beldador.et.ag.utils.model.income.PensionIncome;

import java.util.List;

/**
 * Übersicht der Einkünfte aus Erwerb, Renten und Vorsorge: Nettolöhne je Person, Tag- und Sitzungsgelder,
 * Renten, Leibrenten, Kapitalleistungen und übrige Einkünfte.
 */
public class PensionOverviewPage extends ValuesSection {

	public PensionOverviewPage(boolean active) {
		super(active, "Übersicht Einkünfte");
	}

	/**
	 * Totale der Einkünfte je Art (auch für die {@link PensionSummaryPage}): Tag- und Sitzungsgelder, Renten,
	 * Renten aus Vorsorge (steuerbar), Leibrenten (steuerbar), Kapitalleistungen, übrige Einkünfte.
	 */
	static double[] totals() {
		long taggelder = 0;
		for (AllowanceIncome t : TaxData.Accounts.taggeldEintraege) {
			taggelder += t.netSalary;
		}
		double renten = 0;
		for (PensionIncome p : TaxData.Accounts.pensions) {
			renten += p.amount;
		}
		double vorsorge = 0;
		for (PensionEntry p : TaxData.Accounts.pensionInsurances) {
			// Only the taxable part of each pension insurance's calculated result is added, not
			// its full amount.
			vorsorge += p.calculate().taxable;
		}
		long leibrenten = 0;
		for (Leibrenten l : TaxData.Accounts.annuities) {
			leibrenten += l.getSteuerwertBerechnung().steuerbar;
		}
		double kapital = 0;
		for (CapitalBenefit k : TaxData.Accounts.capitalBenefits) {
			kapital += k.amount;
		}
		long uebrige = 0;
		for (OtherIncome o : TaxData.Accounts.otherIncomes) {
			uebrige += o.amount;
		}
		return new double[] { taggelder, renten, vorsorge, leibrenten, kapital, uebrige };
	}

	@Override
	protected void values(List<String[]> rows) {
		final double[] total = totals();
		rows.add(money("Nettolohn steuerpflichtige Person", TaxData.Accounts.getWage(0)));
		// The spouse's wage row appears only for married persons; the taxpayer's wage row is
		// always printed.
		if (TaxData.CivilStatus.isMarried()) {
			rows.add(money("Nettolohn Ehepartner/in", TaxData.Accounts.getWage(1)));
		}
		rows.add(money("Tag- und Sitzungsgelder, Ersatzeinkommen", total[0]));
		rows.add(money("Renten AHV/IV, UVG, Militärversicherung", total[1]));
		rows.add(money("Renten Pensionskasse, Säule 3a und übrige (steuerbar)", total[2]));
		rows.add(money("Leibrenten (steuerbar)", total[3]));
		rows.add(money("Kapitalleistungen aus Vorsorge", total[4]));
		rows.add(money("Übrige Einkünfte", total[5]));
	}
}
