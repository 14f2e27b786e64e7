/*
 * Passes the fixed heading for the training-cost chapter to ChapterTitle.
 */
package ch.beldador.et.ag.budget.deductions;

import ch.beldador.et.ag.budget.common.ChapterTitle;

/**
 * Titel des Kapitels Weiterbildungskosten.
 */
public class TrainingHeaderPage extends ChapterTitle {

	public TrainingHeaderPage(boolean active) {
		super(active, "Berufsorientierte Aus- und Weiterbildungskosten");
	}
}
