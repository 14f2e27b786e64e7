/*
 * Prints the deduction for one irregular side-income wage statement, with its counter and employer
 * name in the title.
 */
package ch.beldador.et.ag.budget.pension.expenses;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;

import java.util.List;

/**
 * Abzug eines unregelmässigen Nebenerwerbs: Nettolohn, Pauschalspesen und der Abzug (Pauschalspesen, sonst 20 % des
 * Nettolohns, mindestens 800, höchstens 2400 Franken).
 */
public class RecordExpensesPage extends ValuesSection {

	private final AllowanceIncome income;

	public RecordExpensesPage(boolean active, AllowanceIncome income, int counter) {
		super(active, "Nebenerwerb gemäss Lohnausweis " + counter + " " + income.companyName);
		this.income = income;
	}

	@Override
	protected void values(List<String[]> rows) {
		rows.add(money("Nettolohn", income.netSalary));
		// The lump-sum expense row appears only when lumpSum is set; the deduction row always
		// shows getDeduction.
		if (income.lumpSum) {
			rows.add(money("Pauschalspesen", income.lumpSumAmount));
		}
		rows.add(money("Abzug", income.getDeduction()));
	}
}
