/*
 * Prints one person's taxable wage as a three-row block: net wages, the deduction for irregular
 * side jobs and the taxable amount. Each value is read for the person at offset and formatted
 * without cents.
 */
package ch.beldador.et.ag.budget.pension.expenses;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.data.TaxData;

import java.util.List;

/**
 * Steuerbarer Lohn der Person: Nettolöhne, Abzug der unregelmässigen Nebenerwerbe und der steuerbare Betrag.
 */
public class TaxesPage extends ValuesSection {

	private final int offset;

	public TaxesPage(boolean active, int offset) {
		super(active, "Steuerbarer Lohn " + ExpensesPage.person(offset));
		this.offset = offset;
	}

	@Override
	protected void values(List<String[]> rows) {
		rows.add(money("Nettolöhne", TaxData.Accounts.getWage(offset)));
		// sideJobs() returns an array indexed by the same offset.
		rows.add(money("Abzug unregelmässiger Nebenerwerb", TaxData.Accounts.occupationalExpenses.sideJobs()[offset]));
		rows.add(money("Steuerbar", TaxData.Accounts.incomes.getTaxAmount(offset)));
	}
}
