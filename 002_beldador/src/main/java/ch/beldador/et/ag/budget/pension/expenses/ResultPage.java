/*
 * Computes one person's net employment income as the taxable wage minus ExpensesTotalPage.total.
 */
package ch.beldador.et.ag.budget.pension.expenses;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.data.TaxData;

import java.util.List;

/**
 * Ergebnis der Person: steuerbarer Lohn, Berufsauslagen und das Nettoeinkommen aus unselbständiger Erwerbstätigkeit.
 */
public class ResultPage extends ValuesSection {

	private final int offset;

	public ResultPage(boolean active, int offset) {
		super(active, "Ergebnis " + ExpensesPage.person(offset));
		this.offset = offset;
	}

	@Override
	protected void values(List<String[]> rows) {
		final long lohn = TaxData.Accounts.incomes.getTaxAmount(offset);
		final long auslagen = ExpensesTotalPage.total(offset);
		rows.add(money("Steuerbarer Lohn", lohn));
		rows.add(money("Berufsauslagen", auslagen));
		// No floor is applied, so expenses above the wage give a negative result; for example,
		// 60000 and 1700 give 58300.
		rows.add(money("Nettoeinkommen aus unselbständiger Erwerbstätigkeit", lohn - auslagen));
	}
}
