/*
 * Lists the extra asset-management costs from TaxData.AppContext.assetManagement as a two-column
 * table of description and amount, one row per entry in list order. The total row uses
 * CostsSummaryPage.sum, so it matches the figure on the summary pages.
 */
package ch.beldador.et.ag.budget.deductions;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.DeductionEntry;

/**
 * Zusätzliche Vermögensverwaltungskosten: eine Zeile je Position mit Bezeichnung und Betrag, Total.
 */
public class CostsPage extends TableSection {

	public CostsPage(boolean active) {
		super(active, "Zusätzliche Vermögensverwaltungskosten", new int[] { 0, 440, 535 }, "Bezeichnung", "Betrag");
	}

	@Override
	protected int rowCount() {
		return TaxData.AppContext.assetManagement.size();
	}

	@Override
	protected String[] row(int index) {
		final DeductionEntry k = TaxData.AppContext.assetManagement.get(index);
		return new String[] { k.description, money(k.amount) };
	}

	@Override
	protected String[] total() {
		// The total is summed again on each call rather than stored, so it follows any change to
		// the list.
		return new String[] { "Total", money(CostsSummaryPage.sum(TaxData.AppContext.assetManagement)) };
	}
}
