/*
 * Shows remarks as a one-column table read straight from TaxData.CivilStatus.remarks, index for
 * index; an empty list yields no rows.
 */
package ch.beldador.et.ag.budget.personalien;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.data.TaxData;

/**
 * Bemerkungen zur Steuererklärung, eine Zeile je Bemerkung.
 */
public class RemarksPage extends TableSection {

	public RemarksPage(boolean active) {
		super(active, "Bemerkungen", new int[] { 0, 535 }, "Bemerkung");
	}

	@Override
	protected int rowCount() {
		return TaxData.CivilStatus.remarks.size();
	}

	@Override
	protected String[] row(int index) {
		return new String[] { TaxData.CivilStatus.remarks.get(index).text };
	}
}
