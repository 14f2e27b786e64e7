/*
 * Summarises the securities register. It shows the position count, two totals from
 * TaxData.AppContext.securities.total, and the asset-management costs summed through
 * CostsSummaryPage.sum.
 */
package ch.beldador.et.ag.budget.deductions;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.data.TaxData;

import java.util.List;

/**
 * Zusammenfassung des Wertschriftenverzeichnisses: Anzahl Positionen, Steuerwert, Bruttoertrag und die zusätzlichen
 * Vermögensverwaltungskosten.
 */
public class DepotSummaryPage extends ValuesSection {

	public DepotSummaryPage(boolean active) {
		super(active, "Wertschriften und Guthaben");
	}

	@Override
	protected void values(List<String[]> rows) {
		// The count is concatenated as plain text, not formatted as money.
		rows.add(new String[] { "Anzahl Positionen", "" + TaxData.AppContext.securities.size() });
		// The Steuerwert and Bruttoertrag rows differ only in the first argument passed to total,
		// 4 versus 5.
		rows.add(money("Steuerwert", TaxData.AppContext.securities.total(4, 2)));
		rows.add(money("Bruttoertrag", TaxData.AppContext.securities.total(5, 2)));
		rows.add(money("Zusätzliche Vermögensverwaltungskosten", CostsSummaryPage.sum(TaxData.AppContext.assetManagement)));
	}
}
