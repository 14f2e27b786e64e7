/*
 * Prints one person's association fees and other expenses from the shared occupationalExpenses
 * record, with the total taken from professional.getOtherCosts.
 */
package ch.beldador.et.ag.budget.pension.expenses;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.ExpenseRecord;

import java.util.List;

/**
 * Übrige berufsbedingte Auslagen der Person: Mitgliederbeiträge an Berufsverbände und übrige Auslagen mit
 * Begründung.
 */
public class OtherCostsPage extends ValuesSection {

	private final int offset;

	public OtherCostsPage(boolean active, int offset) {
		super(active, "Übrige berufsbedingte Auslagen " + ExpensesPage.person(offset));
		this.offset = offset;
	}

	@Override
	protected void values(List<String[]> rows) {
		final ExpenseRecord e = TaxData.Accounts.occupationalExpenses;
		rows.add(money("Mitgliederbeiträge an Berufsverbände", e.associationFees[offset]));
		// The reason is appended after a colon only when it is not empty. Unlike in NotesPage, it
		// is not trimmed, so a whitespace-only reason is still appended.
		rows.add(money("Übrige Auslagen" + (e.reasons[offset].isEmpty() ? "" : ": " + e.reasons[offset]), e.otherExpenses[offset]));
		rows.add(money("Total", TaxData.Accounts.professional.getOtherCosts()[offset]));
	}
}
