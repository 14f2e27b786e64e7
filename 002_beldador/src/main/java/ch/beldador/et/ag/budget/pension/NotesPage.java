/*
 * Lists the reasons given for other occupational expenses, one table row per person whose reason
 * is non-blank, with that person's amount. rowCount and row both read the shared
 * occupationalExpenses record. person maps a row index back to the person slot, so a skipped blank
 * reason does not shift the numbering.
 */
package ch.beldador.et.ag.budget.pension;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.ExpenseRecord;

/**
 * Begründungen der übrigen berufsbedingten Auslagen: eine Zeile je Person mit Begründung und Betrag.
 */
public class NotesPage extends TableSection {

	public NotesPage(boolean active) {
		super(active, "Begründung der übrigen Berufsauslagen", new int[] { 0, 30, 460, 535 }, "P", "Begründung", "Betrag");
	}

	/** @return Person der Zeile: die Personen mit Begründung */
	private static int person(int index) {
		// If the first reason is blank, row 0 must belong to the second person. For example, with
		// reasons {"", "x"} rowCount is 1 and index 0 maps to person 1.
		return index == 0 && TaxData.Accounts.occupationalExpenses.reasons[0].trim().isEmpty() ? 1 : index;
	}

	@Override
	protected int rowCount() {
		int count = 0;
		for (String reason : TaxData.Accounts.occupationalExpenses.reasons) {
			// trim makes a whitespace-only reason count as blank, which matches the check in
			// person.
			count += reason.trim().isEmpty() ? 0 : 1;
		}
		return count;
	}

	@Override
	protected String[] row(int index) {
		final ExpenseRecord e = TaxData.Accounts.occupationalExpenses;
		final int person = person(index);
		return new String[] { "" + (person + 1), e.reasons[person], money(e.otherExpenses[person]) };
	}
}
