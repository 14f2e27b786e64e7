package ch.beldador.et.ag.budget.pension;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.entries.PensionEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Renten aus Säule 3a, Leibrenten und übrige Renten (die Renten aus Pensionskasse druckt {@code PensionPage}):
 * eine Zeile je Rente mit Person, Art, Rentengeber, Betrag und steuerbarem Betrag.
 */
public class ReplacementIncomePage extends TableSection {

	public ReplacementIncomePage(boolean active) {
		super(active, "Übrige Renten", new int[] { 0, 30, 150, 385, 460, 535 }, "P", "Art", "Rentengeber", "Betrag",
				"steuerbar");
	}

	/** @return die Renten, die nicht aus der Pensionskasse stammen */
	static List<PensionEntry> entries() {
		final List<PensionEntry> list = new ArrayList<PensionEntry>();
		for (PensionEntry e : TaxData.Accounts.pensionInsurances) {
			if (e.type != 1) {
				list.add(e);
			}
		}
		return list;
	}

	@Override
	protected int rowCount() {
		return entries().size();
	}

	@Override
	protected String[] row(int index) {
		final PensionEntry e = entries().get(index);
		final PensionEntry.Result r = e.calculate();
		return new String[] { e.recipient == 2 ? "K" : "" + (e.recipient + 1),
				e.type < PensionEntry.typeNames.length ? PensionEntry.typeNames[e.type] : "",
				(e.address1 + " " + e.address2).trim(), money(r.chfAmount), money(r.taxable) };
	}

	@Override
	protected boolean isNumber(int column) {
		return column >= 3;
	}
}
