/*
 * Adds three value rows for one portfolio: the number of positions, the tax value and the gross
 * yield, read fresh on each call to values.
 */
package ch.beldador.et.ag.budget.securities.portfolio;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.model.securities.portfolio.Portfolio;

import java.util.List;

/**
 * Übersicht der Vermögensaufstellung: Anzahl Positionen, Steuerwert und Bruttoertrag.
 */
public class PortfolioOverviewPage extends ValuesSection {

	private final Portfolio portfolio;

	public PortfolioOverviewPage(boolean active, Portfolio portfolio) {
		super(active, "Übersicht");
		this.portfolio = portfolio;
	}

	@Override
	protected void values(List<String[]> rows) {
		// The count is concatenated as text, while the two amounts go through money.
		rows.add(new String[] { "Anzahl Positionen", "" + portfolio.positions.size() });
		rows.add(money("Steuerwert", portfolio.getTaxValue()));
		rows.add(money("Bruttoertrag", portfolio.getGrossYield()));
	}
}
