/*
 * Lists self-employment businesses from TaxData.Accounts.selfEmployed with the person's name,
 * company, activity, kind and net profit.
 */
package ch.beldador.et.ag.budget.income;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.data.IncomeData;

/**
 * Selbständige Erwerbstätigkeit: je Geschäft Person, Firma, Tätigkeit, Haupt- oder Nebenerwerb und Reingewinn.
 */
public class IncomeDetailsPage extends TableSection {

	public IncomeDetailsPage(boolean active) {
		// The section starts inactive when the list is empty, whatever active says; this check
		// runs once, at construction.
		super(active && !TaxData.Accounts.selfEmployed.isEmpty(), "Einkünfte aus selbständiger Erwerbstätigkeit",
				new int[] { 0, 110, 250, 370, 455, 535 }, "Person", "Firma", "Tätigkeit", "Art", "Reingewinn");
	}

	@Override
	protected int rowCount() {
		return TaxData.Accounts.selfEmployed.size();
	}

	@Override
	protected String[] row(int index) {
		final IncomeData d = TaxData.Accounts.selfEmployed.get(index);
		// sex 0 picks the taxpayer's name and any other value the spouse's. activityType 2 prints
		// Nebenerwerb, and every other value prints Haupterwerb.
		return new String[] { d.sex == 0 ? TaxData.CivilStatus.TaxpayerAddress.getName() : TaxData.CivilStatus.Spouse.getName(),
				d.company, d.activity, d.activityType == 2 ? "Nebenerwerb" : "Haupterwerb", money(d.total) };
	}
}
