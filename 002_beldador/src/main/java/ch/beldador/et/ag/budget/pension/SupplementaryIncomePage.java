/*
 * Tabulates the daily allowance entries from TaxData.Accounts.taggeldEintraege, one row per entry.
 * The same netSalary values make up the first total in PensionOverviewPage.totals.
 */
package ch.beldador.et.ag.budget.pension;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;

/**
 * Taggelder (Ersatzeinkünfte aus Arbeitslosen-, Kranken- und Unfallversicherung): eine Zeile je Taggeld.
 */
public class SupplementaryIncomePage extends TableSection {

	public SupplementaryIncomePage(boolean active) {
		super(active, "Taggelder", new int[] { 0, 30, 300, 370, 440, 535 }, "P", "Zahlstelle", "von", "bis", "Betrag");
	}

	@Override
	protected int rowCount() {
		return TaxData.Accounts.taggeldEintraege.size();
	}

	@Override
	protected String[] row(int index) {
		final AllowanceIncome t = TaxData.Accounts.taggeldEintraege.get(index);
		// The P column shows gender plus one, so 0 prints 1 and 1 prints 2.
		return new String[] { "" + (t.gender + 1), t.companyName, t.from, t.to, money(t.netSalary) };
	}
}
