/*
 * Tabulates one person's occupational expenses per wage statement from the incomes array. It also
 * provides person, which the other pages in this package use for their titles.
 */
package ch.beldador.et.ag.budget.pension.expenses;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;

/**
 * Berufsauslagen je Lohnausweis der Person: Arbeitgeber, Fahrtkosten, Verpflegung und Wochenaufenthalt.
 */
public class ExpensesPage extends TableSection {

	private final AllowanceIncome[] incomes;

	public ExpensesPage(boolean active, int offset, AllowanceIncome[] incomes) {
		super(active, "Berufsauslagen je Lohnausweis", new int[] { 0, 30, 250, 345, 440, 535 }, "Nr.", "Arbeitgeber",
				"Fahrtkosten", "Verpflegung", "Wochenaufenthalt");
		this.incomes = incomes;
	}

	/** @return Bezeichnung der Person (offset 0 steuerpflichtige Person, 1 Ehepartner/in) */
	static String person(int offset) {
		// Only offset 0 is the taxpayer; any other value, not just 1, is labelled as the spouse.
		return offset == 0 ? "steuerpflichtige Person" : "Ehepartner/in";
	}

	@Override
	protected int rowCount() {
		return incomes.length;
	}

	@Override
	protected String[] row(int index) {
		final AllowanceIncome income = incomes[index];
		// The number column counts from 1. Travel costs are summed over the income's trips as
		// longs, giving 0 when the income has no trips.
		return new String[] { "" + (index + 1), income.companyName, money(income.trips.stream().mapToLong(t -> t.getAmount()).sum()),
				money(income.getMealDeduction()), money(income.getEntriesTotal()) };
	}

	@Override
	protected boolean isNumber(int column) {
		return column >= 2;
	}
}
