/*
 * Prints the identifying data of one self-employment IncomeData: business, owner, address,
 * activity and period.
 */
package ch.beldador.et.ag.budget.pension;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.model.data.IncomeData;

import java.util.List;

/**
 * Selbständige Erwerbstätigkeit (Haupt- oder Nebenerwerb): Geschäft, Adresse, Tätigkeit und Dauer.
 */
public class SideIncomePage extends ValuesSection {

	private final IncomeData income;

	public SideIncomePage(boolean active, IncomeData income) {
		// An activityType of 2 puts Nebenerwerb in the title; every other value puts Haupterwerb.
		super(active, "Selbständige Erwerbstätigkeit (" + (income.activityType == 2 ? "Nebenerwerb" : "Haupterwerb") + ")");
		this.income = income;
	}

	@Override
	protected void values(List<String[]> rows) {
		rows.add(new String[] { "Geschäft", income.company });
		rows.add(new String[] { "Inhaber/in", income.name });
		// The address joins street, zip and city into one line, with a comma after the street.
		// trim removes only whitespace at the ends.
		rows.add(new String[] { "Adresse", (income.street + ", " + income.zip + " " + income.city).trim() });
		rows.add(new String[] { "Tätigkeit", income.activity });
		// Dates are printed as stored, joined by a dash.
		rows.add(new String[] { "Dauer", income.dateFrom + " - " + income.dateTo });
	}
}
