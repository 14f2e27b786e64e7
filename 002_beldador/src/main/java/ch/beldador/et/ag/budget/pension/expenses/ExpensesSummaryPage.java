/*
 * Summarizes one person's travel, meal and weekly-stay costs. Travel figures come from the
 * ExpenseRecord2 for offset, as on DeductionPage. Meals and weekly stay are summed over the
 * incomes passed in, so the caller must pass the incomes of the same person for the rows to agree.
 */
package ch.beldador.et.ag.budget.pension.expenses;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.data.expenses.ExpenseRecord2;
import ch.beldador.et.ag.utils.data.expenses.ExpenseRecords;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;

import java.util.List;

/**
 * Zusammenfassung der Fahrt-, Verpflegungs- und Wochenaufenthaltskosten der Person; die Fahrtkosten begrenzt für
 * Bund und Kanton.
 */
public class ExpensesSummaryPage extends ValuesSection {

	private final int offset;
	private final AllowanceIncome[] incomes;

	public ExpensesSummaryPage(boolean active, int offset, AllowanceIncome[] incomes) {
		super(active, "Zusammenfassung Berufsauslagen " + ExpensesPage.person(offset));
		this.offset = offset;
		this.incomes = incomes;
	}

	@Override
	protected void values(List<String[]> rows) {
		final ExpenseRecord2 fahrten = ExpenseRecords.getRecord(offset);
		double verpflegung = 0;
		long wochenaufenthalt = 0;
		// Meal deductions accumulate in a double and weekly-stay totals in a long; with no
		// incomes, both rows print 0.
		for (AllowanceIncome income : incomes) {
			verpflegung += income.getMealDeduction();
			wochenaufenthalt += income.getEntriesTotal();
		}
		rows.add(money("Fahrtkosten", fahrten.totalOtherKm()));
		rows.add(money("Fahrtkosten abziehbar Bund", fahrten.midKm()));
		rows.add(money("Fahrtkosten abziehbar Kanton", fahrten.otherAmount()));
		rows.add(money("Verpflegung", verpflegung));
		rows.add(money("Wochenaufenthalt", wochenaufenthalt));
	}
}
