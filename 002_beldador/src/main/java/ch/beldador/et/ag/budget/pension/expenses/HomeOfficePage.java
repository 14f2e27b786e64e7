/*
 * Prints one person's deduction for public officials, read from getHomeOfficeCosts at offset. This
 * is the same value that enters ExpensesTotalPage.total.
 */
package ch.beldador.et.ag.budget.pension.expenses;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.data.TaxData;

import java.util.List;

/**
 * Abzug für Behördenmitglieder der Person.
 */
public class HomeOfficePage extends ValuesSection {

	private final int offset;

	public HomeOfficePage(boolean active, int offset) {
		super(active, "Abzug für Behördenmitglieder " + ExpensesPage.person(offset));
		this.offset = offset;
	}

	@Override
	protected void values(List<String[]> rows) {
		rows.add(money("Abzug", TaxData.Accounts.professional.getHomeOfficeCosts()[offset]));
	}
}
