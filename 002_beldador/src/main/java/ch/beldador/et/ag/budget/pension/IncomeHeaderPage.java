package ch.beldador.et.ag.budget.pension;

import ch.beldador.et.ag.budget.common.ChapterTitle;
import ch.beldador.et.ag.utils.data.TaxData;

/**
 * Titel der Einkünfte einer Person: kind 0 unselbständige Erwerbstätigkeit, 1 Nebenerwerb;
 * offset 0 steuerpflichtige Person, 1 Ehepartner/in.
 */
public class IncomeHeaderPage extends ChapterTitle {

	public IncomeHeaderPage(boolean active, int kind, int offset) {
		super(active, (kind == 0 ? "Einkünfte aus unselbständiger Erwerbstätigkeit" : "Einkünfte aus Nebenerwerb") + ": "
				+ (offset == 0 ? TaxData.CivilStatus.TaxpayerAddress.getName() : TaxData.CivilStatus.Spouse.getName()));
	}
}
