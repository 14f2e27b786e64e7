package ch.beldador.et.ag.income;

import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.entries.PensionEntry;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.table.ListPanel;
import ch.beldador.et.tax.utils.AppSettings;

/**
 * Seite "Pensionskassenrente, etc.": jede Rente wird im {@link PensionskassenrentePanel} erfasst;
 * die Tabelle zeigt die Totale der erhaltenen und der steuerbaren Beträge.
 */
public class PensionskassenPage extends ListPanel<PensionEntry> {

	private static final long serialVersionUID = 1L;

	@Override
	public RecordList<PensionEntry> getList() {
		return TaxData.Accounts.pensionInsurances;
	}

	@Override
	public PensionEntry createItem() {
		return new PensionEntry();
	}

	@Override
	public RecordPanel<PensionEntry> createDialog(PensionEntry item) {
		return new PensionskassenrentePanel(item);
	}

	@Override
	public String getListTitle() {
		return "Liste der Renten aus Vorsorge";
	}

	@Override
	public String getDialogTitle() {
		return "Pensionskassenrente, etc.";
	}

	@Override
	protected String getAddLabel() {
		return "Rente";
	}

	@Override
	protected String getQuestion() {
		return "Beziehen " + AppSettings.getSalutation()
				+ " eine Rente aus beruflicher Vorsorge (Pensionskasse), aus der Säule 3a oder eine übrige Rente?";
	}

	@Override
	public int getHelpIndex() {
		return 1;
	}

	@Override
	public TableModelBase<PensionEntry> createModel() {
		return new TableModelBase<PensionEntry>() {
			{
				columns = new String[] { "Empfänger", "Art", "Betrag CHF", "steuerbar" };
				lst = PensionskassenPage.this.getList();
			}

			@Override
			public Object getValueAt(PensionEntry pension, int col) {
				switch (col) {
				case 0: return pension.recipient == 2 ? "Kind" : AppSettings.getPersonType(pension.recipient);
				case 1: return PensionEntry.typeNames[pension.type];
				case 2: return (long) pension.calculate().chfAmount;
				default: return (long) pension.calculate().taxable;
				}
			}

			@Override
			public Object getTotal(int col) {
				if (col < 2) return null;
				long total = 0;
				for (PensionEntry pension : lst)
					total += (long) (col == 2 ? pension.calculate().chfAmount : pension.calculate().taxable);
				return total;
			}
		};
	}
}
