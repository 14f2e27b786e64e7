/*
 * Prints the heading values for one wage statement's employee participations: the employer,
 * whether an employer supplement exists, the monetary benefit and whether it is included in the
 * net wage. The counter only numbers the title.
 */
package ch.beldador.et.ag.budget.pension;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;

import java.util.List;

/**
 * Mitarbeiteraktien und -optionen eines Lohnausweises: Arbeitgeber, geldwerte Leistung und ob sie im Nettolohn
 * enthalten ist.
 */
public class PremiumsHeaderPage extends ValuesSection {

	private final AllowanceIncome income;

	public PremiumsHeaderPage(boolean active, AllowanceIncome income, int counter) {
		super(active, "Mitarbeiterbeteiligungen zum Lohnausweis " + counter);
		this.income = income;
	}

	@Override
	protected void values(List<String[]> rows) {
		rows.add(new String[] { "Arbeitgeber", income.companyName });
		// Each boolean prints as ja or nein.
		rows.add(new String[] { "Zusatzblatt des Arbeitgebers vorhanden", income.existing ? "ja" : "nein" });
		rows.add(money("Geldwerte Leistung", income.amount));
		rows.add(new String[] { "im Nettolohn enthalten", income.includedInNet ? "ja" : "nein" });
	}
}
