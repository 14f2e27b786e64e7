/*
 * Shows the capital payouts from the shared list TaxData.Accounts.capitalBenefits in four table
 * columns, and gives a footer total only under the amount column.
 */
package ch.beldador.et.ag.utils.tables;

import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.CapitalBenefit;
import ch.beldador.et.tax.utils.AppSettings;

/**
 * Tabelle der Kapitalauszahlungen: Bezeichnung, Empfänger, Auszahlungsdatum und Betrag, mit dem Total der Beträge.
 */
public class CapitalBenefitTableModel extends TableModelBase<CapitalBenefit> {

	private static final long serialVersionUID = 1L;

	public CapitalBenefitTableModel() {
		columns = new String[] { "Bezeichnung", "Empfänger", "Auszahlungsdatum", "Betrag" };
		lst = TaxData.Accounts.capitalBenefits;
	}

	@Override
	public Object getValueAt(CapitalBenefit benefit, int col) {
		switch (col) {
		case 0: return benefit.designation;
		// Person code 2 is shown as "Kind"; any other code is named by AppSettings.getPersonType.
		case 1: return benefit.person == 2 ? "Kind" : AppSettings.getPersonType(benefit.person);
		case 2: return benefit.payoutDate;
		default: return (long) benefit.amount;
		}
	}

	@Override
	public Object getTotal(int col) {
		if (col != 3) return null;
		long total = 0;
		// Each amount is cast to long like the cells, so 1234.90 and 10.50 total 1244, matching
		// the shown values.
		for (CapitalBenefit benefit : lst) total += (long) benefit.amount;
		return total;
	}
}
