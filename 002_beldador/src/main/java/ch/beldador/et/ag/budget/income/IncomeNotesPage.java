/*
 * Collects notes from the wage statements in TaxData.Accounts.incomes and prints them as an
 * employer and note table. notes() rebuilds the list on every call from the constructor, rowCount
 * and row. An index therefore refers to the same ordering only while the incomes stay unchanged
 * between those calls.
 */
package ch.beldador.et.ag.budget.income;

import ch.beldador.et.ag.budget.TaxFormPrinter;
import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;

import java.util.ArrayList;
import java.util.List;

/**
 * Hinweise zu den Lohnausweisen: Geschäftsauto, Pauschalspesen und Mitarbeiterbeteiligungen, je Hinweis eine
 * Zeile mit dem Arbeitgeber (nur gedruckt, wenn es Hinweise gibt).
 */
public class IncomeNotesPage extends TableSection {

	public IncomeNotesPage(boolean active) {
		// The page is only active when at least one note exists at construction time.
		super(active && !notes().isEmpty(), "Hinweise zu den Lohnausweisen", new int[] { 0, 200, 535 }, "Arbeitgeber",
				"Hinweis");
	}

	@Override
	protected int rowCount() {
		return notes().size();
	}

	@Override
	protected String[] row(int index) {
		return notes().get(index);
	}

	@Override
	protected boolean isNumber(int column) {
		// Returns false for every column, so no column is flagged as numeric.
		return false;
	}

	private static List<String[]> notes() {
		final List<String[]> notes = new ArrayList<String[]>();
		// One statement can produce up to three notes, in the order car, lump sum, employee share;
		// for example, a statement with car and lump sum gives two rows.
		for (AllowanceIncome w : TaxData.Accounts.incomes) {
			if (w.companyCar) {
				notes.add(new String[] { w.companyName, "Geschäftsauto zur Verfügung gestellt" });
			}
			if (w.lumpSum) {
				notes.add(new String[] { w.companyName, "Pauschalspesen " + TaxFormPrinter.formatWhole(w.lumpSumAmount) });
			}
			if (w.employeeShare) {
				notes.add(new String[] { w.companyName, "Mitarbeiterbeteiligung, geldwerte Leistung "
						+ TaxFormPrinter.formatWhole(w.amount) + (w.includedInNet ? " (im Nettolohn enthalten)" : "") });
			}
		}
		return notes;
	}
}
