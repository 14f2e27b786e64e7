package ch.beldador.et.ag.income;

import ch.beldador.compos.tables.TableModelBase;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.CapitalBenefit;
import ch.beldador.et.ag.utils.tables.CapitalBenefitTableModel;
import ch.beldador.et.lib.editors.ItemEditor;
import ch.beldador.et.lib.lists.ListEditor;
import ch.beldador.et.lib.records.RecordList;

public class CapitalBenefitList
	extends ListEditor<CapitalBenefit>
{
	@Override
	protected String getQuestionText() {
		return "Haben "+ AppSettings.addressedPersons() + " Kapitalleistungen aus Säule 1,2 und/oder 3 erhalten?";
	}
	@Override
	public ItemEditor<CapitalBenefit> createDialog(CapitalBenefit item) {
		return new CapitalPaymentPanel(item);
	}
	@Override
	public RecordList<CapitalBenefit> getRecords() {
		return TaxData.Accounts.capitalBenefits;
	}
	@Override
	public CapitalBenefit createItem() {
		return new CapitalBenefit();
	}
	@Override
	protected String getItemName() {
		return "Kapitalleistung";
	}
	@Override
	public String getTitle() {
		return "Liste der Kapitalauszahlungen";
	}
	@Override
	public TableModelBase<CapitalBenefit> createTableModel() {
		return new CapitalBenefitTableModel();
	}
	@Override
	public String getHeading() {
		return getTitle();
	}
	@Override
	public int getHelpNr() {
		return 92;
	}
}
