/*
 * Lists the attachments to enclose, one single-column row each, worked out once in the constructor
 * from the TaxData lists, so later changes to the data do not show in an existing page.
 */
package ch.beldador.et.ag.budget.common;

import ch.beldador.et.ag.utils.data.TaxData;

import java.util.ArrayList;
import java.util.List;

/**
 * Liste der Beilagen, die der Steuererklärung nach den erfassten Daten beizulegen sind.
 */
public class AttachmentListPage extends TableSection {

	private final List<String> beilagen = new ArrayList<String>();

	public AttachmentListPage(boolean active) {
		super(active, "Beilagen", new int[] { 0, 535 }, "Beilage");
		// Each check adds an entry only for a non-empty list; wage statements and daily allowance
		// statements also show their count, so three incomes give "Lohnausweise (3)".
		if (!TaxData.Accounts.incomes.isEmpty()) {
			beilagen.add("Lohnausweise (" + TaxData.Accounts.incomes.size() + ")");
		}
		if (!TaxData.Accounts.taggeldEintraege.isEmpty()) {
			beilagen.add("Taggeldabrechnungen (" + TaxData.Accounts.taggeldEintraege.size() + ")");
		}
		// Pensions and annuities share one entry, so either or both give a single
		// "Rentenbescheinigungen".
		if (!TaxData.Accounts.pensions.isEmpty() || !TaxData.Accounts.annuities.isEmpty()) {
			beilagen.add("Rentenbescheinigungen");
		}
		if (!TaxData.Accounts.capitalBenefits.isEmpty()) {
			beilagen.add("Bescheinigungen der Kapitalleistungen");
		}
		if (!TaxData.AppContext.securities.isEmpty()) {
			beilagen.add("Steuerauszüge und Bankbelege zum Wertschriftenverzeichnis");
		}
		if (!TaxData.AppContext.properties.isEmpty()) {
			beilagen.add("Unterlagen zu den Liegenschaften");
		}
		if (!TaxData.AppContext.debts.isEmpty()) {
			beilagen.add("Schuldzinsbelege");
		}
	}

	@Override
	protected int rowCount() {
		return beilagen.size();
	}

	@Override
	protected String[] row(int index) {
		return new String[] { beilagen.get(index) };
	}
}
