/*
 * Prints one person's occupational expense components from TaxData.Accounts.professional, followed
 * by their total. total is static so that ResultPage can subtract the same figure from the taxable
 * wage.
 */
package ch.beldador.et.ag.budget.pension.expenses;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.data.TaxData;

import java.util.List;

/**
 * Total der Berufsauslagen der Person: Fahrtkosten, Verpflegung, übrige Berufsauslagen, Berufsverbände und übrige
 * Auslagen, Abzug für Behördenmitglieder.
 */
public class ExpensesTotalPage extends ValuesSection {

	private final int offset;

	public ExpensesTotalPage(boolean active, int offset) {
		super(active, "Total Berufsauslagen " + ExpensesPage.person(offset));
		this.offset = offset;
	}

	/** @return die Berufsauslagen der Person, Total */
	static long total(int offset) {
		return TaxData.Accounts.professional.getTravelCosts()[offset] + TaxData.Accounts.professional.getMealCosts()[offset]
				+ TaxData.Accounts.professional.getToolCosts()[offset] + TaxData.Accounts.professional.getOtherCosts()[offset]
				+ TaxData.Accounts.professional.getHomeOfficeCosts()[offset];
	}

	@Override
	protected void values(List<String[]> rows) {
		rows.add(money("Fahrtkosten", TaxData.Accounts.professional.getTravelCosts()[offset]));
		rows.add(money("Verpflegung", TaxData.Accounts.professional.getMealCosts()[offset]));
		// Tool costs print as other occupational expenses, and home office costs as the deduction
		// for public officials. The total row uses the same five getters.
		rows.add(money("Übrige Berufsauslagen", TaxData.Accounts.professional.getToolCosts()[offset]));
		rows.add(money("Berufsverbände und übrige Auslagen", TaxData.Accounts.professional.getOtherCosts()[offset]));
		rows.add(money("Abzug für Behördenmitglieder", TaxData.Accounts.professional.getHomeOfficeCosts()[offset]));
		rows.add(money("Total", total(offset)));
	}
}
