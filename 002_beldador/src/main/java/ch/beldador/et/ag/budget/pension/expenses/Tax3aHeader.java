package ch.beldador.et.ag.budget.pension.expenses;

import ch.beldador.et.ag.budget.common.ChapterTitle;

/**
 * Titel der Beiträge an die gebundene Selbstvorsorge (Säule 3a).
 */
public class Tax3aHeader extends ChapterTitle {

	public Tax3aHeader(boolean active) {
		super(active, "Gebundene Selbstvorsorge (Säule 3a)");
	}
}
