/*
 * Shows one person's other professional costs as two rows: which method applies, and the amount
 * taken from the tool-cost array at the person's offset.
 */
package ch.beldador.et.ag.budget.pension.expenses;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.data.TaxData;

import java.util.List;

/**
 * Übrige Berufsauslagen der Person (Berufswerkzeuge, Fachliteratur, Arbeitskleider, ...): Pauschalabzug oder effektive
 * Kosten.
 */
public class ToolCostsPage extends ValuesSection {

	private final int offset;

	public ToolCostsPage(boolean active, int offset) {
		super(active, "Übrige Berufsauslagen " + ExpensesPage.person(offset));
		this.offset = offset;
	}

	@Override
	protected void values(List<String[]> rows) {
		// Effective costs are named only when the lump-sum settings are enabled and the flag for
		// this offset is set; in every other case the row names the 3 % lump sum.
		final boolean effektiv = TaxData.Accounts.lumpSumSettings.enabled && TaxData.Accounts.lumpSumSettings.lumpSumFlags[offset];
		rows.add(new String[] { "Abzug", effektiv ? "effektive Kosten" : "Pauschalabzug 3 % des Nettolohns" });
		rows.add(money("Betrag", TaxData.Accounts.professional.getToolCosts()[offset]));
	}
}
