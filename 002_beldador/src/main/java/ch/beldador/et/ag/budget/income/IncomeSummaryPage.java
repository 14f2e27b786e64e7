/*
 * Prints six form positions of the tax year as a labelled block, from total income down to
 * cantonal and federal taxable income.
 */
package ch.beldador.et.ag.budget.income;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;

import java.util.List;

/**
 * Berechnung des Einkommens im Steuerjahr: Einkünfte, Abzüge, Netto-, Rein- und steuerbares Einkommen.
 */
public class IncomeSummaryPage extends ValuesSection {

	public IncomeSummaryPage(boolean active) {
		super(active, "Einkommen");
	}

	@Override
	protected void values(List<String[]> rows) {
		// Row 1 is passed to position for every line, so this block shows the tax-year column,
		// never the prior year.
		rows.add(position("Total der Einkünfte", 1, FormCode.pos_001));
		rows.add(position("Total der Abzüge", 1, FormCode.pos_300));
		rows.add(position("Nettoeinkommen", 1, FormCode.pos_401));
		rows.add(position("Reineinkommen", 1, FormCode.pos_601));
		rows.add(position("Steuerbares Einkommen Kanton", 1, FormCode.pos_600));
		rows.add(position("Steuerbares Einkommen direkte Bundessteuer", 1, FormCode.pos_BundSteuerbaresEinkommen));
	}
}
