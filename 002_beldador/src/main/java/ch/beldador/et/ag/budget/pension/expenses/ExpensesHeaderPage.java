/*
 * Chapter title that opens the occupational expenses section.
 */
package ch.beldador.et.ag.budget.pension.expenses;

import ch.beldador.et.ag.budget.common.ChapterTitle;

/**
 * Titel der Berufsauslagen.
 */
public class ExpensesHeaderPage extends ChapterTitle {

	public ExpensesHeaderPage(boolean active) {
		super(active, "Berufsauslagen");
	}
}
