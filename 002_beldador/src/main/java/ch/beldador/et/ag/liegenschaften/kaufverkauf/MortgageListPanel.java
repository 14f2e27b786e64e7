/*
 * List tab of the property dialog for the property's mortgages, construction loans, building
 * rights and loans. The rows are the mortgages list in the business data of the host dialog's
 * record. Each row is edited in a MortgagePanel, which receives that entry's enabled flag and
 * whether the property tab marks business assets. The table model shows kind, creditor, debt and
 * interest, with totals for the two amount columns.
 */
package ch.beldador.et.ag.liegenschaften.kaufverkauf;

import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.utils.data.records.entries.SecurityEntry;
import ch.beldador.et.ag.utils.tax.model.records.MortgageRecord;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.table.ListPanel;

/**
 * Registerkarte "Hypotheken usw." des Liegenschaften-Dialogs: die Hypotheken, Baukredite,
 * Baurechte und Darlehen der Liegenschaft; jede wird im {@link MortgagePanel} bearbeitet.
 */
public class MortgageListPanel extends ListPanel<MortgageRecord> {

	private static final long serialVersionUID = 1L;

	/** Bezeichnungen der Arten (Index = MortgageRecord.art) */
	static final String[] TYPES = {"", "Hypothek", "Baukredit", "Baurecht", "Darlehen"};

	protected PropertyDialog host;

	public MortgageListPanel(PropertyDialog host) {
		super(false);
		this.host = host;
	}

	/** Hypotheken der Liegenschaft und ihre Verbuchung im Geschäftsvermögen */
	public SecurityEntry getSecurityEntry() {
		return host.getRecord().businessData;
	}

	@Override
	public RecordList<MortgageRecord> getList() {
		return getSecurityEntry().mortgages;
	}

	@Override
	public MortgageRecord createItem() {
		return new MortgageRecord();
	}

	@Override
	public RecordPanel<MortgageRecord> createDialog(MortgageRecord item) {
		// The panel's two flags are read when the dialog is created, so each new edit dialog sees
		// the current state of the entry and the property tab.
		return new MortgagePanel(item, getSecurityEntry().enabled, host.propertyTab.isBusinessAssets());
	}

	@Override
	public String getListTitle() {
		return "Hypotheken, Baukredite, Baurechte und Darlehen";
	}

	@Override
	public String getDialogTitle() {
		return "Hypothek";
	}

	@Override
	protected String getQuestion() {
		return "";
	}

	@Override
	public int getHelpIndex() {
		return 129;
	}

	@Override
	public TableModelBase<MortgageRecord> createModel() {
		return new TableModelBase<MortgageRecord>() {
			private static final long serialVersionUID = 1L;

			{
				columns = new String[] {"Art", "Gläubiger", "Schuldbetrag", "Zins"};
				// The model keeps the list obtained here, at creation, and reads its rows and
				// totals from it.
				lst = getList();
			}

			@Override
			public Object getValueAt(MortgageRecord h, int col) {
				switch (col) {
					// art indexes TYPES directly, so it must lie in 0..4; 0 shows an empty kind.
					case 0: return TYPES[h.art];
					// Name and first name joined by a space; trim drops that space when either
					// part is empty.
					case 1: return (h.creditor.name + " " + h.creditor.firstName).trim();
					// Amounts are rounded to whole numbers, and getTotal adds these rounded
					// values.
					case 2: return Long.valueOf(Math.round(h.debt));
					case 3: return Long.valueOf(Math.round(h.interest));
				}
				return null;
			}

			@Override
			public Object getTotal(int col) {
				// Columns 0 and 1 hold text and get no total; e.g. debts of 250000.4 and 99999.6
				// round to 250000 and 100000, for a total of 350000.
				if (col < 2) return null;
				long total = 0;
				for (MortgageRecord h : lst) total += ((Long) getValueAt(h, col)).longValue();
				return Long.valueOf(total);
			}
		};
	}

	@Override
	public void setNames() {
		super.setNames();
		setName("Hypotheken");
	}
}
