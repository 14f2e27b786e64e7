/*
 * Lists the positions in the portfolio's risk list, one row each, with description, label, price
 * factor and tax value. The list is read on every call, so rowCount and row stay in step only
 * while the list does not change between the two calls.
 */
package ch.beldador.et.ag.budget.securities.portfolio;

import ch.beldador.et.ag.budget.TaxFormPrinter;
import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.model.securities.portfolio.Portfolio;
import ch.beldador.et.ag.utils.securities.positions.Security;

/**
 * Positionen der Vermögensaufstellung in fremder Währung: Bezeichnung, Valor, Devisenkurs und Steuerwert in Franken.
 */
public class PortfolioRiskPage extends TableSection {

	private final Portfolio portfolio;

	public PortfolioRiskPage(boolean active, Portfolio portfolio) {
		super(active, "Positionen in fremder Währung", new int[] { 0, 215, 335, 435, 535 }, "Bezeichnung", "Valor",
				"Devisenkurs", "Steuerwert");
		this.portfolio = portfolio;
	}

	@Override
	protected int rowCount() {
		// The risk list, not the positions list, sets the row count.
		return portfolio.risk.size();
	}

	@Override
	protected String[] row(int index) {
		final Security s = portfolio.risk.get(index);
		// The price factor is given four decimals, more than the amounts, which go through money.
		return new String[] { s.getDescription(), s.label, TaxFormPrinter.formatMoneyDigits(s.getPriceFactor(), 4),
				money(s.getTaxValue()) };
	}

	@Override
	protected boolean isNumber(int column) {
		return column >= 2;
	}
}
