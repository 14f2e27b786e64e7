/*
 * Compares, for one person, the lump-sum default with the actual costs and with the deduction
 * claimed. The claimed figure is read from tool costs.
 */
package ch.beldador.et.ag.budget.pension.expenses;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.data.TaxData;

import java.util.List;

/**
 * Vergleich der übrigen Berufsauslagen der Person: Pauschalabzug, effektive Kosten, der geltend gemachte Abzug und
 * was der Pauschalabzug mehr ergäbe.
 */
public class OptimizationSummaryPage extends ValuesSection {

	private final int offset;

	public OptimizationSummaryPage(boolean active, int offset) {
		super(active, "Optimierung " + ExpensesPage.person(offset));
		this.offset = offset;
	}

	@Override
	protected void values(List<String[]> rows) {
		rows.add(money("Pauschalabzug", TaxData.Accounts.lumpSumSettings.getDefaultAmount(offset)));
		rows.add(money("Effektive Kosten", TaxData.Accounts.lumpSumSettings.lumpSumAmounts[offset]));
		rows.add(money("Geltend gemachter Abzug", TaxData.Accounts.professional.getToolCosts()[offset]));
		// The extra deduction is the lump sum minus the claimed tool costs, floored at 0. For
		// example, 2000 and 1500 give 500, while 2000 and 2500 give 0.
		rows.add(money("Mehrabzug mit Pauschalabzug", Math.max(0, TaxData.Accounts.lumpSumSettings.getDefaultAmount(offset)
				- TaxData.Accounts.professional.getToolCosts()[offset])));
	}
}
