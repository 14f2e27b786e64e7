/*
 * Lists a portfolio's inheritance fraction and its tax value and gross yield, both scaled by the
 * portfolio's share. values calls getInheritance without a null check, so the portfolio must have
 * an inheritance.
 */
package ch.beldador.et.ag.budget.securities.portfolio;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.model.securities.portfolio.Portfolio;
import ch.beldador.et.ag.utils.securities.Inheritance;

import java.util.List;

/**
 * Anteil an den Wertschriften einer unverteilten Erbschaft: Erbanteil, anteiliger Steuerwert und Ertrag.
 */
public class PortfolioDetailsPage extends ValuesSection {

	private final Portfolio portfolio;

	public PortfolioDetailsPage(boolean active, Portfolio portfolio) {
		super(active, "Anteil an der unverteilten Erbschaft");
		this.portfolio = portfolio;
	}

	@Override
	protected void values(List<String[]> rows) {
		final Inheritance inheritance = portfolio.getInheritance();
		// Printed as the raw fraction, for example 1/3.
		rows.add(new String[] { "Erbanteil", inheritance.numerator + "/" + inheritance.denominator });
		// Example: a tax value of 80000 with a share of 0.5 gives an Anteil Steuerwert of 40000.
		rows.add(money("Anteil Steuerwert", portfolio.getTaxValue() * portfolio.getShare()));
		rows.add(money("Anteil Bruttoertrag", portfolio.getGrossYield() * portfolio.getShare()));
	}
}
