/*
 * Summarizes the securities per category with tax value and yield, asking
 * TaxData.AppContext.securities for per-category partialTotal values and overall total values.
 */
package ch.beldador.et.ag.budget.securities;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.positions.Security;

/**
 * Übersicht des Wertschriftenverzeichnisses: Steuerwert und Ertrag je Rubrik (A mit, B ohne Verrechnungssteuer,
 * DA-1, qualifizierte Beteiligungen), mit Total.
 */
public class SecuritiesOverviewPage extends TableSection {

	private static final String[] RUBRIKEN = { "A  mit Verrechnungssteuer", "B  ohne Verrechnungssteuer",
			"DA-1  pauschale Steueranrechnung", "Q  qualifizierte Beteiligungen" };

	public SecuritiesOverviewPage(boolean active) {
		// The section is active only when it is requested and the securities list is not empty.
		super(active && !TaxData.AppContext.securities.isEmpty(), "Wertschriften und Guthaben", new int[] { 0, 335, 435, 535 }, "Rubrik",
				"Steuerwert", "Ertrag");
	}

	@Override
	protected int rowCount() {
		// The count comes from Security.RUBRIKEN, but the labels come from this class's four-entry
		// RUBRIKEN, so both arrays must have the same length for row to find a label for every
		// index.
		return Security.RUBRIKEN.length;
	}

	@Override
	protected String[] row(int index) {
		// The two cells differ only in their first argument; total below uses the same argument
		// pairs without a category index.
		return new String[] { RUBRIKEN[index], money(TaxData.AppContext.securities.partialTotal(4, 2, index)),
				money(TaxData.AppContext.securities.partialTotal(5, 2, index)) };
	}

	@Override
	protected boolean isNumber(int column) {
		return column >= 1;
	}

	@Override
	protected String[] total() {
		return new String[] { "Total", money(TaxData.AppContext.securities.total(4, 2)),
				money(TaxData.AppContext.securities.total(5, 2)) };
	}
}
