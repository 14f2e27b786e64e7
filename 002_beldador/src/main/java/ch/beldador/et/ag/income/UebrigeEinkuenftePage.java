/*
 * List page of other income, kept in TaxData.Accounts.otherIncomes and edited one entry at a time
 * in OtherIncomeEntryPanel. abrechnen lets the base class settle the list and then writes the sum
 * of all amounts into the sub-position h255 of the value store. The table shows recipient, kind
 * and amount, and only the amount column has a total.
 */
package ch.beldador.et.ag.income;

import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.income.OtherIncome;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.table.ListPanel;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;

/**
 * Seite "übrige Einkünfte": jede Einkunft wird im {@link OtherIncomeEntryPanel} erfasst;
 * die Tabelle zeigt das Total der Beträge.
 */
public class UebrigeEinkuenftePage extends ListPanel<OtherIncome> {

	private static final long serialVersionUID = 1L;

	@Override
	public RecordList<OtherIncome> getList() {
		return TaxData.Accounts.otherIncomes;
	}

	@Override
	public OtherIncome createItem() {
		return new OtherIncome();
	}

	@Override
	public RecordPanel<OtherIncome> createDialog(OtherIncome item) {
		return new OtherIncomeEntryPanel(item);
	}

	@Override
	public String getListTitle() {
		return "Liste der übrigen Einkünfte";
	}

	@Override
	public String getDialogTitle() {
		return "übrige Einkünfte";
	}

	@Override
	protected String getAddLabel() {
		return "Einkunft";
	}

	@Override
	protected String getQuestion() {
		return "Haben " + AppSettings.getSalutation() + " übrige Einkünfte erhalten, die auf keiner anderen Seite erfasst sind?";
	}

	@Override
	public int getHelpIndex() {
		return 29;
	}

	/** Total der Beträge in Ziffer 255 (über ihre Unterposition h255); der Bund besteuert sie gleich. */
	@Override
	public boolean abrechnen() {
		// The base result is returned after the value is written, so h255 is updated even when the
		// base reports a failure.
		boolean ok = super.abrechnen();
		long total = 0;
		for (OtherIncome income : getList()) {
			// When ja is false the sum stays 0, while the table total in getTotal still adds up
			// every entry. For example, amounts 1200 and 300 give h255 = 1500 when ja is true and
			// 0 otherwise.
			if (getList().ja) total += income.amount;
		}
		ValueStore.setValue(1, FormCode.pos_h255, total);
		return ok;
	}

	@Override
	public TableModelBase<OtherIncome> createModel() {
		return new TableModelBase<OtherIncome>() {
			{
				columns = new String[] { "Empfänger", "Art der Einkunft", "Betrag" };
				lst = UebrigeEinkuenftePage.this.getList();
			}

			@Override
			public Object getValueAt(OtherIncome income, int col) {
				switch (col) {
				case 0: return AppSettings.getPersonType(income.person);
				case 1: return income.kind1;
				default: return income.amount;
				}
			}

			@Override
			public Object getTotal(int col) {
				// Only column 2, the amount, has a total. The recipient and kind columns return
				// null.
				if (col != 2) return null;
				long total = 0;
				for (OtherIncome income : lst) total += income.amount;
				return total;
			}
		};
	}
}
