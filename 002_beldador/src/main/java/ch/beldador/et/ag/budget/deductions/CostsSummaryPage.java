/*
 * Prints a three-line block: the summed asset-management costs, the summed disability costs and
 * their total. The package-visible static sum helper is also used by CostsPage,
 * DeductionsOverviewPage and DepotSummaryPage, so all four show the same asset-management figure.
 */
package ch.beldador.et.ag.budget.deductions;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.DeductionEntry;
import ch.beldador.et.ag.utils.data.records.DisabilityEntry;

import java.util.List;

/**
 * Zusammenfassung der Kosten: Vermögensverwaltungskosten und behinderungsbedingte Kosten.
 */
public class CostsSummaryPage extends ValuesSection {

	public CostsSummaryPage(boolean active) {
		super(active, "Zusammenfassung der Kosten");
	}

	@Override
	protected void values(List<String[]> rows) {
		// Disability entries are summed inline because sum only accepts DeductionEntry lists.
		double behinderung = 0;
		for (DisabilityEntry entry : TaxData.Abzuege.behinderung) {
			behinderung += entry.amount;
		}
		final double verwaltung = sum(TaxData.AppContext.assetManagement);
		rows.add(money("Zusätzliche Vermögensverwaltungskosten", verwaltung));
		rows.add(money("Behinderungsbedingte Kosten", behinderung));
		// The total is verwaltung + behinderung; for example, 1200 + 800 gives 2000.
		rows.add(money("Total", verwaltung + behinderung));
	}

	/** @return Summe der Beträge der Positionen */
	static double sum(List<DeductionEntry> entries) {
		double sum = 0;
		for (DeductionEntry entry : entries) {
			sum += entry.amount;
		}
		return sum;
	}
}
