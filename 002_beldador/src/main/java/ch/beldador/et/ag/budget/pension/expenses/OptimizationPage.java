package ch.beldador.et.ag.budget.pension.expenses;

import ch.beldador.et.ag.budget.common.ChapterTitle;

/**
 * Hinweis aus der Prüfung vor dem Druck ({@code Optimizer}): der Pauschalabzug der übrigen Berufsauslagen ist höher als
 * die geltend gemachten effektiven Kosten.
 */
public class OptimizationPage extends ChapterTitle {

	public OptimizationPage(boolean active) {
		super(active, "Hinweis: Pauschalabzug höher als die effektiven Berufsauslagen");
	}
}
