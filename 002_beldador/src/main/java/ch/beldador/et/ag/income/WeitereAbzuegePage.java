/*
 * List page of other deductions, kept in TaxData.Abzuege.otherDeductions and edited in
 * OtherDeductionPanel. Each entry carries a cantonal and a federal amount, shown and totalled in
 * their own columns. abrechnen takes both totals from the table model. It writes the cantonal
 * total into code 395 and the federal total minus the cantonal total into the federal code, and
 * only then runs the base class.
 */
package ch.beldador.et.ag.income;

import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.OtherDeduction;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.table.ListPanel;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.tax.utils.TaxFormCodes;

/**
 * Seite "übrige Abzüge": jeder Abzug wird im {@link OtherDeductionPanel} erfasst;
 * die Tabelle zeigt die Totale für Kanton und Bund.
 */
public class WeitereAbzuegePage extends ListPanel<OtherDeduction> {

	private static final long serialVersionUID = 1L;

	@Override
	public RecordList<OtherDeduction> getList() {
		return TaxData.Abzuege.otherDeductions;
	}

	@Override
	public OtherDeduction createItem() {
		return new OtherDeduction();
	}

	@Override
	public RecordPanel<OtherDeduction> createDialog(OtherDeduction item) {
		return new OtherDeductionPanel(item);
	}

	@Override
	public String getListTitle() {
		return "Liste der übrigen Abzüge";
	}

	@Override
	public String getDialogTitle() {
		return "übrige Abzüge";
	}

	@Override
	protected String getAddLabel() {
		return "Abzug";
	}

	@Override
	protected String getQuestion() {
		return "Machen " + AppSettings.getSalutation() + " übrige Abzüge geltend, die auf keiner anderen Seite erfasst sind?";
	}

	@Override
	public int getHelpIndex() {
		return 31;
	}

	/** Ziffer 395 ist das Total Kanton; b65 zieht beim Bund den Unterschied seines Totals dazu ab. */
	@Override
	public boolean abrechnen() {
		// The cast relies on the table holding the model built by createModel. Its totals add up
		// every row, with no check of the list's ja flag.
		TableModelBase<?> model = (TableModelBase<?>) table.getModel();
		long canton = (Long) model.getTotal(1);
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_395, canton);
		// The federal code receives the federal total minus the cantonal total. For example,
		// cantonal 2000 and federal 1500 give 395 = 2000 and -500 for the federal code.
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_BundWeitereAbzuege, (Long) model.getTotal(2) - canton);
		// Unlike the other pages, the base class settles the list only after the codes are
		// written, and its result is returned.
		return super.abrechnen();
	}

	@Override
	public TableModelBase<OtherDeduction> createModel() {
		return new TableModelBase<OtherDeduction>() {
			{
				columns = new String[] { "Art des Abzugs", "Kanton", "Bund" };
				lst = WeitereAbzuegePage.this.getList();
			}

			@Override
			public Object getValueAt(OtherDeduction deduction, int col) {
				switch (col) {
				case 0: return deduction.description;
				case 1: return deduction.amount;
				default: return deduction.amountFederal;
				}
			}

			@Override
			public Object getTotal(int col) {
				// Column 0 holds the description and has no total. Column 1 sums the cantonal
				// amounts and column 2 the federal amounts.
				if (col == 0) return null;
				long total = 0;
				for (OtherDeduction deduction : lst) total += col == 1 ? deduction.amount : deduction.amountFederal;
				return total;
			}
		};
	}
}
