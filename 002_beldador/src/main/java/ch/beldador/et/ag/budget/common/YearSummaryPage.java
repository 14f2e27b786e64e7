package ch.beldador.et.ag.budget.common;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;

import java.util.List;

/**
 * Das Steuerjahr auf einen Blick: steuerbares Einkommen (Kanton, Bund) und steuerbares Vermögen.
 */
public class YearSummaryPage extends ValuesSection {

	private final byte row;

	/**
	 * @param row Zeile der Formularwerte: 0 Vorjahr, 1 Steuerjahr
	 */
	public YearSummaryPage(boolean active, byte row) {
		super(active, "Übersicht Steuerjahr " + (TaxData.AppSettings.getTaxYear() - 1 + row));
		this.row = row;
	}

	@Override
	protected void values(List<String[]> rows) {
		rows.add(position("Steuerbares Einkommen Kanton", row, FormCode.pos_600));
		rows.add(position("Steuerbares Einkommen direkte Bundessteuer", row, FormCode.pos_BundSteuerbaresEinkommen));
		rows.add(position("Steuerbares Vermögen", row, FormCode.pos_800));
	}
}
