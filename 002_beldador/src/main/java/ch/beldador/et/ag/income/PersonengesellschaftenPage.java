/*
 * List page of shares in partnerships, kept in TaxData.AppContext.partnerships. ListPanel drives
 * adding and editing through createItem and createDialog. The table model shows each share and
 * totals its income and capital parts. abrechnen first lets the base class settle the list, then
 * writes per-person income sums into form codes 150 and 160 and the capital sum of both persons
 * into 730.
 */
package ch.beldador.et.ag.income;

import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.assets.Partnership;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.table.ListPanel;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;

/**
 * Seite "Personengesellschaften": jede Beteiligung wird im {@link PartnershipPanel} erfasst;
 * die Tabelle zeigt die Totale der Anteile an Einkommen und Vermögen.
 */
public class PersonengesellschaftenPage extends ListPanel<Partnership> {

	private static final long serialVersionUID = 1L;

	@Override
	public RecordList<Partnership> getList() {
		return TaxData.AppContext.partnerships;
	}

	@Override
	public Partnership createItem() {
		return new Partnership();
	}

	@Override
	public RecordPanel<Partnership> createDialog(Partnership item) {
		return new PartnershipPanel(item);
	}

	@Override
	public String getListTitle() {
		return "Liste der Beteiligungen an Personengesellschaften";
	}

	@Override
	public String getDialogTitle() {
		return "Personengesellschaft";
	}

	@Override
	protected String getAddLabel() {
		return "Beteiligung";
	}

	@Override
	protected String getQuestion() {
		return "Sind " + AppSettings.getSalutation() + " an einer Kollektiv- oder Kommanditgesellschaft beteiligt?";
	}

	@Override
	public int getHelpIndex() {
		return 46;
	}

	/** Anteile am Einkommen je Person (150, 160) und am Vermögen beider (730). */
	@Override
	public boolean abrechnen() {
		// The base result is kept and returned at the end, so the form codes are written even when
		// the base reports a failure.
		boolean ok = super.abrechnen();
		long[] income = new long[2];
		long capital = 0;
		for (Partnership share : getList()) {
			// When the list's ja flag is false, no share counts and all three codes get 0, while
			// the table still shows and totals every entry.
			if (getList().ja) {
				// share.person indexes the two-slot array, so it must be 0 or 1. For example,
				// shares with income 5000 for person 0 and 3000 for person 1 give code 150 = 5000
				// and code 160 = 3000.
				income[share.person] += share.income;
				capital += share.capital;
			}
		}
		ValueStore.setValue(1, FormCode.pos_150, income[0]);
		ValueStore.setValue(1, FormCode.pos_160, income[1]);
		ValueStore.setValue(1, FormCode.pos_730, capital);
		return ok;
	}

	@Override
	public TableModelBase<Partnership> createModel() {
		return new TableModelBase<Partnership>() {
			{
				columns = new String[] { "Person", "Art", "Firma", "Anteil Einkommen", "Anteil Vermögen" };
				lst = PersonengesellschaftenPage.this.getList();
			}

			@Override
			public Object getValueAt(Partnership share, int col) {
				switch (col) {
				case 0: return AppSettings.getPersonType(share.person);
				case 1: return Partnership.KIND_LABELS[share.kind];
				case 2: return share.company;
				case 3: return share.income;
				default: return share.capital;
				}
			}

			@Override
			public Object getTotal(int col) {
				// Columns 0 to 2 hold text and get no total. Column 3 sums the income parts and
				// column 4 the capital parts.
				if (col < 3) return null;
				long total = 0;
				for (Partnership share : lst) total += col == 3 ? share.income : share.capital;
				return total;
			}
		};
	}
}
