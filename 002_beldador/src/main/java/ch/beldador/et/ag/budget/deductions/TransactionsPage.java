/*
 * Lists gifts and advances on inheritance from TaxData.AppContext.gifts in six columns, one row
 * per record, without overriding the total.
 */
package ch.beldador.et.ag.budget.deductions;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.GiftRecord;

/**
 * Schenkungen und Erbvorbezüge: eine Zeile je Vermögensübertragung mit Art, Gegenpartei, Datum, Gegenstand und Wert
 * (bewegliches Vermögen und Liegenschaften).
 */
public class TransactionsPage extends TableSection {

	public TransactionsPage(boolean active) {
		super(active, "Schenkungen und Erbvorbezüge", new int[] { 0, 30, 120, 250, 310, 460, 535 }, "P", "Art", "Name",
				"Datum", "Gegenstand", "Wert");
	}

	@Override
	protected int rowCount() {
		return TaxData.AppContext.gifts.size();
	}

	@Override
	protected String[] row(int index) {
		final GiftRecord g = TaxData.AppContext.gifts.get(index);
		// personIndex is printed one-based, and a typeIndex beyond captions prints an empty cell.
		// The name is trimmed, so a missing first name leaves no leading space. The value adds
		// movable assets and real estate; for example, 10000 + 250000 shows 260000.
		return new String[] { "" + (g.personIndex + 1),
				g.typeIndex < GiftRecord.captions.length ? GiftRecord.captions[g.typeIndex] : "",
				(g.firstName + " " + g.name).trim(), g.date, g.subject, money(g.movableAssets + g.realEstate) };
	}
}
