/*
 * Passes a portfolio's positions and the headers to PositionsSection, which builds the table.
 */
package ch.beldador.et.ag.budget.securities.portfolio;

import ch.beldador.et.ag.budget.securities.PositionsSection;
import ch.beldador.et.ag.utils.model.securities.portfolio.Portfolio;
import ch.beldador.et.ag.utils.securities.positions.Security;

/**
 * Positionen der Vermögensaufstellung mit Steuerwert und Ertrag, mit Total.
 */
public class PortfolioPositionsPage extends PositionsSection {

	public PortfolioPositionsPage(boolean active, Portfolio portfolio) {
		// toArray copies the positions, so positions added to the portfolio afterwards do not
		// appear on this page.
		super(active, "Positionen", portfolio.positions.toArray(new Security[0]), "Bezeichnung", "Valor / Konto",
				"Steuerwert", "Ertrag");
	}
}
