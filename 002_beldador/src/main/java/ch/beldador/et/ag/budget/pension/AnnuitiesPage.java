/*
 * Lists pensions from TaxData.Accounts.pensions, one row each, with a total of the amounts in the
 * last column.
 */
package ch.beldador.et.ag.budget.pension;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.income.PensionIncome;

/**
 * Renten (AHV, IV, UVG/SUVA, Militärversicherung): eine Zeile je Rente mit Person, Art, Zahlstelle und Betrag.
 */
public class AnnuitiesPage extends TableSection {

	public AnnuitiesPage(boolean active) {
		super(active, "Renten", new int[] { 0, 60, 190, 420, 535 }, "Person", "Art", "Zahlstelle", "Betrag");
	}

	@Override
	protected int rowCount() {
		return TaxData.Accounts.pensions.size();
	}

	@Override
	protected String[] row(int index) {
		final PensionIncome p = TaxData.Accounts.pensions.get(index);
		// person 0 prints P1 and any other value prints P2. A kind outside KIND_LABELS prints an
		// empty cell, and the two address lines are joined and trimmed.
		return new String[] { p.person == 0 ? "P1" : "P2",
				p.kind < PensionIncome.KIND_LABELS.length ? PensionIncome.KIND_LABELS[p.kind] : "",
				(p.address1 + " " + p.address2).trim(), money(p.amount) };
	}

	@Override
	protected String[] total() {
		// The amounts are summed in a double, and the four-cell total row puts the sum under
		// Betrag.
		double total = 0;
		for (PensionIncome p : TaxData.Accounts.pensions) {
			total += p.amount;
		}
		return new String[] { "Total", "", "", money(total) };
	}
}
