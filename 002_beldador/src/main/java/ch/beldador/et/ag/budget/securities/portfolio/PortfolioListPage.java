/*
 * Summarises each portfolio in the AppContext portfolio list in one row: name, number of
 * positions, tax value and gross yield. rowCount and row read the shared list on every call.
 */
package ch.beldador.et.ag.budget.securities.portfolio;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.securities.portfolio.Portfolio;

/**
 * Herkunft der Wertschriften: je Vermögensaufstellung (eigenes Vermögen, Schenkung, Erbschaft) Anzahl
 * Positionen, Steuerwert und Ertrag.
 */
public class PortfolioListPage extends TableSection {

	public PortfolioListPage(boolean active) {
		super(active, "Herkunft der Wertschriften", new int[] { 0, 255, 335, 435, 535 }, "Herkunft", "Positionen",
				"Steuerwert", "Ertrag");
	}

	@Override
	protected int rowCount() {
		return TaxData.AppContext.portfolios.size();
	}

	@Override
	protected String[] row(int index) {
		final Portfolio p = TaxData.AppContext.portfolios.get(index);
		// The position count is printed as a plain integer, not through money.
		return new String[] { p.name, "" + p.positions.size(), money(p.getTaxValue()), money(p.getGrossYield()) };
	}

	@Override
	protected boolean isNumber(int column) {
		// Every column except the name is numeric.
		return column >= 1;
	}
}
