/*
 * Lists every position in TaxData.AppContext.securities: four text cells from getField 0 to 3,
 * then tax value and gross yield, with totals for the last two columns.
 */
package ch.beldador.et.ag.budget.securities;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.positions.Security;

/**
 * Wertschriftenverzeichnis: eine Zeile je Position mit Rubrik, Art, Bezeichnung, Valor, Steuerwert und
 * Bruttoertrag (die Spalten von {@link Security#getField(int)}), mit Total.
 */
public class SecuritiesPage extends TableSection {

	public SecuritiesPage(boolean active) {
		super(active, "Wertschriften- und Guthabenverzeichnis", new int[] { 0, 40, 140, 300, 385, 460, 535 },
				"Rubrik", "Art", "Bezeichnung", "Valor / Konto", "Steuerwert", "Ertrag");
	}

	@Override
	protected int rowCount() {
		return TaxData.AppContext.securities.size();
	}

	@Override
	protected String[] row(int index) {
		final Security s = TaxData.AppContext.securities.get(index);
		// Concatenating with an empty string turns each field into text, so a null field appears
		// as "null".
		return new String[] { "" + s.getField(0), "" + s.getField(1), "" + s.getField(2), "" + s.getField(3),
				money(s.getTaxValue()), money(s.getGrossYield()) };
	}

	@Override
	protected boolean isNumber(int column) {
		// Only columns 4 and 5, tax value and yield, are numeric.
		return column >= 4;
	}

	@Override
	protected String[] total() {
		// Summed as doubles over the same collection the rows come from; values of 1200.5 and 800
		// give 2000.5.
		double value = 0;
		double yield = 0;
		for (Security s : TaxData.AppContext.securities) {
			value += s.getTaxValue();
			yield += s.getGrossYield();
		}
		return new String[] { "Total", "", "", "", money(value), money(yield) };
	}
}
