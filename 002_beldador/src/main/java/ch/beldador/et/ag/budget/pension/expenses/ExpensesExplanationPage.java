/*
 * Explains whether one person's other occupational expenses use the lump sum or actual costs.
 */
package ch.beldador.et.ag.budget.pension.expenses;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.data.TaxData;

import java.util.List;

/**
 * Erläuterung zu den Berufsauslagen der Person: Pauschalabzug oder effektive Kosten.
 */
public class ExpensesExplanationPage extends ValuesSection {

	private final int offset;

	public ExpensesExplanationPage(boolean active, int offset) {
		super(active, "Berufsauslagen " + ExpensesPage.person(offset));
		this.offset = offset;
	}

	@Override
	protected void values(List<String[]> rows) {
		// Actual costs apply only when the lump-sum settings are enabled and the flag for this
		// person is set. Otherwise the lump sum is shown as the option used.
		final boolean effektiv = TaxData.Accounts.lumpSumSettings.enabled && TaxData.Accounts.lumpSumSettings.lumpSumFlags[offset];
		rows.add(new String[] { "Übrige Berufsauslagen", effektiv ? "effektive Kosten" : "Pauschalabzug" });
		// The lump-sum amount is always listed, so both figures can be compared when actual costs
		// apply.
		rows.add(money("Pauschalabzug (3 % des Nettolohns)", TaxData.Accounts.lumpSumSettings.getDefaultAmount(offset)));
		if (effektiv) {
			rows.add(money("Effektive Kosten", TaxData.Accounts.lumpSumSettings.lumpSumAmounts[offset]));
		}
	}
}
