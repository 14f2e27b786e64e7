package ch.beldador.et.ag.budget.common;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;

import java.util.List;

/**
 * Totale der Erklärung: Einkünfte, Abzüge, Rein- und steuerbares Einkommen, Vermögen, Schulden und
 * steuerbares Vermögen des Steuerjahres bzw. des Vorjahres.
 */
public class TotalsPage extends ValuesSection {

	private final int row;

	/**
	 * @param row Zeile der Formularwerte: 0 Vorjahr, 1 Steuerjahr
	 */
	public TotalsPage(boolean active, int row) {
		super(active, "Totale " + (row == 1 ? "Steuerjahr " : "Vorjahr ") + (TaxData.AppSettings.getTaxYear() - 1 + row));
		this.row = row;
	}

	@Override
	protected void values(List<String[]> rows) {
		rows.add(position("Total der Einkünfte", row, FormCode.pos_001));
		rows.add(position("Total der Abzüge", row, FormCode.pos_300));
		rows.add(position("Reineinkommen", row, FormCode.pos_601));
		rows.add(position("Steuerbares Einkommen", row, FormCode.pos_600));
		rows.add(position("Total der Vermögenswerte", row, FormCode.pos_701));
		rows.add(position("Schulden", row, FormCode.pos_750));
		rows.add(position("Steuerbares Vermögen", row, FormCode.pos_800));
	}
}
