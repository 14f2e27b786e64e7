/*
 * Tabulates one person's extra meal costs, one row per AllowanceIncome that
 * TaxData.Accounts.incomes.getRecords returns for offset. rowCount and row each call getRecords
 * again, so the records must stay the same between those calls.
 */
package ch.beldador.et.ag.budget.pension.expenses;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;

/**
 * Mehrkosten der Verpflegung der Person: eine Zeile je Lohnausweis mit Arbeitgeber, Verbilligung, Arbeits- und
 * Schichttagen und Abzug; Total.
 */
public class MealCostsPage extends TableSection {

	private final int offset;

	public MealCostsPage(boolean active, int offset) {
		super(active, "Verpflegung " + ExpensesPage.person(offset), new int[] { 0, 230, 320, 385, 450, 535 }, "Arbeitgeber",
				"Verbilligung", "Arbeitstage", "Schichttage", "Abzug");
		this.offset = offset;
	}

	@Override
	protected int rowCount() {
		return TaxData.Accounts.incomes.getRecords(offset).length;
	}

	@Override
	protected String[] row(int index) {
		final AllowanceIncome income = TaxData.Accounts.incomes.getRecords(offset)[index];
		// A subsidy of 0 prints nein, and any other value prints ja.
		return new String[] { income.companyName, income.subsidy == 0 ? "nein" : "ja", "" + income.workDays,
				"" + income.shiftDays, money(income.getMealDeduction()) };
	}

	@Override
	protected boolean isNumber(int column) {
		return column >= 2;
	}

	@Override
	protected String[] total() {
		// The total comes from professional.getMealCosts rather than from summing the rows' meal
		// deductions.
		return new String[] { "Total", "", "", "", money(TaxData.Accounts.professional.getMealCosts()[offset]) };
	}
}
