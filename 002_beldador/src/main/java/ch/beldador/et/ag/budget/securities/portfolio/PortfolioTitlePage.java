package ch.beldador.et.ag.budget.securities.portfolio;

import ch.beldador.et.ag.budget.common.ChapterTitle;
import ch.beldador.et.ag.utils.model.securities.portfolio.Portfolio;

/**
 * Titel der Vermögensaufstellung einer Herkunft; bei mehreren Aufstellungen mit ihrer Nummer.
 */
public class PortfolioTitlePage extends ChapterTitle {

	public PortfolioTitlePage(boolean active, Portfolio portfolio, String number) {
		super(active, ("Vermögensaufstellung " + number).trim() + ": " + portfolio.name);
	}
}
