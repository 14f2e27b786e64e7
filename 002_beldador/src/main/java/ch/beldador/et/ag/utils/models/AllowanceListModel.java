/*
 * Presents allowance incomes as a table with one row per record, and totals only the amount
 * column.
 */
package ch.beldador.et.ag.utils.models;

import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.tax.utils.AppSettings;

/**
 * Tabelle der Löhne bzw. Entschädigungen: Person, Arbeitgeber, Dauer und Betrag, mit dem Total
 * der Beträge.
 */
public class AllowanceListModel extends TableModelBase<AllowanceIncome> {

	private static final long serialVersionUID = 1L;

	public AllowanceListModel(RecordList<AllowanceIncome> incomes) {
		columns = new String[] { "Person", "Arbeitgeber", "von", "bis", "Betrag" };
		lst = incomes;
	}

	@Override
	public Object getValueAt(AllowanceIncome income, int col) {
		switch (col) {
		case 0:
			return AppSettings.getPersonType(income.gender);
		case 1:
			// The employer column falls back to employeeName when companyName is empty.
			return income.companyName.isEmpty() ? income.employeeName : income.companyName;
		case 2:
			return income.from;
		case 3:
			return income.to;
		// Column 4 and any other unmatched index return netSalary.
		default:
			return income.netSalary;
		}
	}

	@Override
	public Object getTotal(int col) {
		// Only the amount column (index 4) has a total; every other column returns null.
		if (col != 4) {
			return null;
		}
		// An empty list yields 0; net salaries of 1000 and 2500 yield 3500.
		long total = 0;
		for (AllowanceIncome income : lst) {
			total += income.netSalary;
		}
		return total;
	}
}
