/*
 * Produces a single value row with the asset-management costs of one portfolio. If the portfolio
 * has an inheritance, the costs come from that inheritance's costs list. Without one, only
 * portfolio number 0 takes the global asset-management deductions, and every other portfolio shows
 * 0.
 */
package ch.beldador.et.ag.budget.securities.portfolio;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.DeductionEntry;
import ch.beldador.et.ag.utils.model.assets.SecurityItem;
import ch.beldador.et.ag.utils.model.securities.portfolio.Portfolio;
import ch.beldador.et.ag.utils.securities.Inheritance;

import java.util.List;

/**
 * Vermögensverwaltungskosten der Vermögensaufstellung: die des eigenen Vermögens (Seite
 * "Vermögensverwaltungskosten") bzw. die der unverteilten Erbschaft.
 */
public class PortfolioCostsPage extends ValuesSection {

	private final Portfolio portfolio;

	public PortfolioCostsPage(boolean active, Portfolio portfolio) {
		super(active, "Vermögensverwaltungskosten");
		this.portfolio = portfolio;
	}

	@Override
	protected void values(List<String[]> rows) {
		double costs = 0;
		final Inheritance inheritance = portfolio.getInheritance();
		// An inheritance takes precedence, so its costs list is used even for portfolio number 0.
		if (inheritance != null) {
			for (SecurityItem item : inheritance.costsList()) {
				costs += item.getAmount();
			}
		} else if (portfolio.number == 0) {
			for (DeductionEntry e : TaxData.AppContext.assetManagement) {
				costs += e.amount;
			}
		}
		// When no branch applies, the row still appears, showing 0.
		rows.add(money("Vermögensverwaltungskosten", costs));
	}
}
