/*
 * Lists life and annuity insurances from TaxData.AppContext.lifeInsurances in a seven-column
 * table, one row per policy, followed by a total row of surrender values. Row and total arrays
 * each carry seven cells, one per header.
 */
package ch.beldador.et.ag.budget.deductions;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.assets.LifeInsurance;

/**
 * Lebens- und Rentenversicherungen: eine Zeile je Versicherung mit Versicherungsnehmer, Art, Gesellschaft,
 * Police, Abschluss- und Ablaufjahr und Rückkaufswert; Total der Rückkaufswerte.
 */
public class InsurancesPage extends TableSection {

	public InsurancesPage(boolean active) {
		super(active, "Lebens- und Rentenversicherungen", new int[] { 0, 30, 140, 300, 390, 425, 460, 535 }, "P", "Art",
				"Versicherungsgesellschaft", "Police", "Abschl.", "Ablauf", "Rückkaufswert");
	}

	@Override
	protected int rowCount() {
		return TaxData.AppContext.lifeInsurances.size();
	}

	@Override
	protected String[] row(int index) {
		final LifeInsurance v = TaxData.AppContext.lifeInsurances.get(index);
		// The zero-based person is printed plus one. A kind beyond KINDS prints an empty cell, and
		// a year of 0 or below prints an empty cell rather than 0.
		return new String[] { "" + (v.person + 1), v.kind < LifeInsurance.KINDS.length ? LifeInsurance.KINDS[v.kind] : "",
				v.company, v.policyNumber, v.year1 > 0 ? "" + v.year1 : "", v.year2 > 0 ? "" + v.year2 : "", money(v.amount) };
	}

	@Override
	protected String[] total() {
		// The amounts are summed into a long, then passed to money.
		long total = 0;
		for (LifeInsurance v : TaxData.AppContext.lifeInsurances) {
			total += v.amount;
		}
		return new String[] { "", "Total", "", "", "", "", money(total) };
	}
}
