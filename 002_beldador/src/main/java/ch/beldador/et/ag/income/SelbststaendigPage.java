/*
 * List page of self-employed businesses, kept in TaxData.Accounts.selfEmployed and edited one by
 * one in SelfEmployedPanel. abrechnen lets the base class settle the list. It then builds, for
 * each of the two persons, three sums from that person's businesses and writes them into the codes
 * of the CODES row with the same index. The table shows one row per business, and only the profit
 * column has a total.
 */
package ch.beldador.et.ag.income;

import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.data.IncomeData;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.form.CodeDefinition;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.table.ListPanel;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;

/**
 * Seite "selbständige Erwerbstätigkeit": jedes Geschäft wird im {@link SelfEmployedPanel} erfasst;
 * die Tabelle zeigt das Total der Reingewinne.
 */
public class SelbststaendigPage extends ListPanel<IncomeData> {

	private static final long serialVersionUID = 1L;

	public SelbststaendigPage() {
		super(true);
	}

	@Override
	public RecordList<IncomeData> getList() {
		return TaxData.Accounts.selfEmployed;
	}

	@Override
	public IncomeData createItem() {
		return new IncomeData();
	}

	@Override
	public RecordPanel<IncomeData> createDialog(IncomeData item) {
		return new SelfEmployedPanel(item);
	}

	@Override
	public String getListTitle() {
		return "Liste der selbständigen Erwerbstätigkeiten";
	}

	@Override
	public String getDialogTitle() {
		return "selbständige Erwerbstätigkeit";
	}

	@Override
	protected String getAddLabel() {
		return "Geschäft";
	}

	@Override
	protected String getQuestion() {
		return "Üben " + AppSettings.getSalutation() + " eine selbständige Erwerbstätigkeit aus?";
	}

	@Override
	public int getHelpIndex() {
		return 4;
	}

	/** Ziffern je Person (0, 1): Reingewinn Haupterwerb, Nebenerwerb, Verlustvortrag */
	private static final CodeDefinition[][] CODES = {
		{ FormCode.pos_070, FormCode.pos_110, FormCode.pos_671 },
		{ FormCode.pos_090, FormCode.pos_130, FormCode.pos_672 } };

	/** Reingewinne je Person und Erwerbsart (070/110, 090/130); die Verlustvorträge (671/672) mindern das Einkommen. */
	@Override
	public boolean abrechnen() {
		boolean ok = super.abrechnen();
		// The three values are rebuilt from zero for each person and always written, so a person
		// without businesses gets 0 in all three codes.
		for (int person = 0; person < 2; person++) {
			long[] values = new long[3];
			for (IncomeData business : getList()) {
				if (getList().ja && business.sex == person) {
					// activityType 2 goes to the second slot (codes 110/130) and every other type
					// to the first (070/090). For example, person 1 with totals 40000 (type 1) and
					// 8000 (type 2) and carryforwards 1000 and 500 gets 090 = 40000, 130 = 8000
					// and 672 = -1500.
					values[business.activityType == 2 ? 1 : 0] += business.total;
					// Carryforwards are subtracted from zero, so the third code holds zero or a
					// negative amount.
					values[2] -= business.lossCarryforward;
				}
			}
			for (int i = 0; i < 3; i++)
				ValueStore.setValue(1, CODES[person][i], values[i]);
		}
		return ok;
	}

	@Override
	public TableModelBase<IncomeData> createModel() {
		return new TableModelBase<IncomeData>() {
			{
				columns = new String[] { "Person", "Firma / Name", "Tätigkeit", "Reingewinn/Verlust" };
				lst = SelbststaendigPage.this.getList();
			}

			@Override
			public Object getValueAt(IncomeData business, int col) {
				switch (col) {
				case 0: return AppSettings.getPersonType(business.sex);
				// When the company field is empty, the row shows the person's name instead.
				case 1: return business.company.isEmpty() ? business.name : business.company;
				case 2: return business.activity;
				default: return business.total;
				}
			}

			@Override
			public Object getTotal(int col) {
				// Only column 3 has a total. It comes from the account helper for persons 0 and 1,
				// not from adding up the rows here.
				return col == 3 ? TaxData.Accounts.getSelbstAmount(0) + TaxData.Accounts.getSelbstAmount(1) : null;
			}
		};
	}
}
