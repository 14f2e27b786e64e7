package ch.beldador.et.ag.budget.pension;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.income.OtherIncome;

/**
 * Übrige Einkünfte (Ersatzeinkünfte wie Entschädigungen für die Aufgabe einer Tätigkeit, Untermiete, Nutzniessung):
 * eine Zeile je Einkunft mit Person, Art, Auszahlungsstelle und Betrag; Total.
 */
public class ReplacementListPage extends TableSection {

	public ReplacementListPage(boolean active) {
		super(active, "Übrige Einkünfte", new int[] { 0, 30, 250, 460, 535 }, "P", "Art", "Auszahlungsstelle", "Betrag");
	}

	@Override
	protected int rowCount() {
		return TaxData.Accounts.otherIncomes.size();
	}

	@Override
	protected String[] row(int index) {
		final OtherIncome e = TaxData.Accounts.otherIncomes.get(index);
		return new String[] { "" + (e.person + 1), e.kind1, (e.address1 + " " + e.address2).trim(), money(e.amount) };
	}

	@Override
	protected String[] total() {
		long total = 0;
		for (OtherIncome e : TaxData.Accounts.otherIncomes) {
			total += e.amount;
		}
		return new String[] { "", "Total", "", money(total) };
	}
}
