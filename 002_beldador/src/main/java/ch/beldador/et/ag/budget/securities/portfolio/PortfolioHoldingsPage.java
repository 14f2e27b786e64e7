/*
 * Shows one row per position of a portfolio, with description, label, quantity or nominal value,
 * and tax value. Rows are read from the portfolio's positions list on each call and are not
 * copied.
 */
package ch.beldador.et.ag.budget.securities.portfolio;

import ch.beldador.et.ag.budget.TaxFormPrinter;
import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.model.securities.portfolio.Portfolio;
import ch.beldador.et.ag.utils.securities.positions.Security;

/**
 * Bestand der Vermögensaufstellung: je Position Bezeichnung, Valor, Anzahl bzw. Nennwert am Ende der
 * Steuerperiode und Steuerwert.
 */
public class PortfolioHoldingsPage extends TableSection {

	private final Portfolio portfolio;

	public PortfolioHoldingsPage(boolean active, Portfolio portfolio) {
		super(active, "Bestand", new int[] { 0, 180, 340, 440, 535 }, "Bezeichnung", "Valor / Konto", "Anzahl / Nennwert",
				"Steuerwert");
		this.portfolio = portfolio;
	}

	@Override
	protected int rowCount() {
		// Live size of the positions list, which row indexes with the same index.
		return portfolio.positions.size();
	}

	@Override
	protected String[] row(int index) {
		final Security s = portfolio.positions.get(index);
		// values[0] is formatted with the position's decimals, and a value of exactly 0 leaves the
		// cell blank instead of printing a zero.
		return new String[] { s.getDescription(), s.label, s.values[0] == 0 ? "" : TaxFormPrinter.formatMoneyDigits(s.values[0], s.decimals),
				money(s.getTaxValue()) };
	}

	@Override
	protected boolean isNumber(int column) {
		return column >= 2;
	}
}
