/*
 * Lists capital benefits from TaxData.Accounts.capitalBenefits, one row per payment, without
 * overriding the total.
 */
package ch.beldador.et.ag.budget.pension;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.CapitalBenefit;

/**
 * Kapitalleistungen: eine Zeile je Leistung mit Person, Bezeichnung, Zahlstelle, Auszahlungsdatum und Betrag.
 */
public class CapitalPaymentsPage extends TableSection {

	public CapitalPaymentsPage(boolean active) {
		super(active, "Kapitalleistungen", new int[] { 0, 30, 220, 385, 460, 535 }, "P", "Bezeichnung", "Zahlstelle",
				"ausbezahlt", "Betrag");
	}

	@Override
	protected int rowCount() {
		return TaxData.Accounts.capitalBenefits.size();
	}

	@Override
	protected String[] row(int index) {
		final CapitalBenefit k = TaxData.Accounts.capitalBenefits.get(index);
		// person is printed one-based, the address lines are joined and trimmed, and payoutDate is
		// printed as the stored string.
		return new String[] { "" + (k.person + 1), k.designation, (k.address1 + " " + k.address2).trim(), k.payoutDate,
				money(k.amount) };
	}
}
