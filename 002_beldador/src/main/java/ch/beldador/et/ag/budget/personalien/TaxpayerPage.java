/*
 * Reports a person's move-in during the tax year as three rows; the section is active only when
 * that person's zuzugImJahr flag is set.
 */
package ch.beldador.et.ag.budget.personalien;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.data.TaxData;

import java.util.List;

/**
 * Zuzug der steuerpflichtigen Person im Steuerjahr: woher und wann.
 */
public class TaxpayerPage extends ValuesSection {

	private final TaxData.Person details;

	public TaxpayerPage(TaxData.Person details) {
		super(details.zuzugImJahr, "Zuzug im Steuerjahr");
		this.details = details;
	}

	@Override
	protected void values(List<String[]> rows) {
		rows.add(new String[] { "Zuzug von", details.zuzugVon });
		// Postcode, place and country are joined with spaces; trim clears only the ends, so an
		// empty middle part leaves a double space.
		rows.add(new String[] { "PLZ, Ort bzw. Land", (details.plz2 + " " + details.ort2 + " " + details.zuzugLand).trim() });
		rows.add(new String[] { "Datum des Zuzugs", details.zuzugAm });
	}
}
