package ch.beldador.et.ag.income;

import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.data.IncomeData;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.table.ListPanel;
import ch.beldador.et.tax.utils.AppSettings;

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
				case 1: return business.company.isEmpty() ? business.name : business.company;
				case 2: return business.activity;
				default: return business.total;
				}
			}

			@Override
			public Object getTotal(int col) {
				return col == 3 ? TaxData.Accounts.getSelbstAmount(0) + TaxData.Accounts.getSelbstAmount(1) : null;
			}
		};
	}
}
