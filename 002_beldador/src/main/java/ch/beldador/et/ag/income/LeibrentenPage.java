/*
 * Lists the life annuities received, from TaxData.Accounts.annuities. Each entry is created fresh
 * and edited in a BezogeneLeibrentenPanel. The table shows the recipient and payer and, per
 * annuity, the taxable amount and the tax value from getSteuerwertBerechnung, with totals under
 * the two amount columns. After the list is stored, abrechnen has PensionskassenPage recompute its
 * positions.
 */
package ch.beldador.et.ag.income;

import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.income.Leibrenten;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.table.ListPanel;
import ch.beldador.et.tax.utils.AppSettings;

/**
 * Seite "bezogene Leibrenten": jede Leibrente wird im {@link BezogeneLeibrentenPanel} erfasst;
 * die Tabelle zeigt die Totale der steuerbaren Beträge und der Steuerwerte.
 */
public class LeibrentenPage extends ListPanel<Leibrenten> {

	private static final long serialVersionUID = 1L;

	@Override
	public RecordList<Leibrenten> getList() {
		return TaxData.Accounts.annuities;
	}

	@Override
	public Leibrenten createItem() {
		return new Leibrenten();
	}

	@Override
	public RecordPanel<Leibrenten> createDialog(Leibrenten item) {
		return new BezogeneLeibrentenPanel(item);
	}

	@Override
	public String getListTitle() {
		return "Liste der bezogenen Leibrenten";
	}

	@Override
	public String getDialogTitle() {
		return "bezogene Leibrente";
	}

	@Override
	protected String getAddLabel() {
		return "Leibrente";
	}

	@Override
	protected String getQuestion() {
		return "Beziehen " + AppSettings.getSalutation() + " eine Leibrente?";
	}

	@Override
	public int getHelpIndex() {
		return 1;
	}

	/** Die steuerbaren Beträge gehören zu den Renten (Ziffern 175/195, 176/196), die die Seite der Pensionskassenrenten schreibt. */
	@Override
	public boolean abrechnen() {
		boolean ok = super.abrechnen();
		// This runs after the list has been stored by super.abrechnen. Its outcome does not change
		// the returned flag.
		PensionskassenPage.positionenAbrechnen();
		return ok;
	}

	@Override
	public TableModelBase<Leibrenten> createModel() {
		return new TableModelBase<Leibrenten>() {
			{
				// lst is the same list getList returns, so the table and the stored annuities are
				// one list.
				columns = new String[] { "Empfänger", "Rentengeber", "steuerbar", "Steuerwert" };
				lst = LeibrentenPage.this.getList();
			}

			@Override
			public Object getValueAt(Leibrenten rente, int col) {
				switch (col) {
				case 0: return AppSettings.getPersonType(rente.getPersonType());
				case 1: return rente.getLine1();
				case 2: return rente.getSteuerwertBerechnung().steuerbar;
				// Column 3, and any higher index, shows the tax value total.
				default: return rente.getSteuerwertBerechnung().total;
				}
			}

			@Override
			public Object getTotal(int col) {
				// The recipient and payer columns have no total.
				if (col < 2) return null;
				long total = 0;
				for (Leibrenten rente : lst)
					total += col == 2 ? rente.getSteuerwertBerechnung().steuerbar : rente.getSteuerwertBerechnung().total;
				return total;
			}
		};
	}
}
