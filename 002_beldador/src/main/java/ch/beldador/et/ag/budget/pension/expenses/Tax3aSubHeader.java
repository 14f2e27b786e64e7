package ch.beldador.et.ag.budget.pension.expenses;

import ch.beldador.et.ag.budget.common.ChapterTitle;

/**
 * Untertitel der Säule 3a: die Beiträge gemäss Bescheinigung.
 */
public class Tax3aSubHeader extends ChapterTitle {

	public Tax3aSubHeader(boolean active) {
		super(active, "Beiträge gemäss Bescheinigung");
	}
}
