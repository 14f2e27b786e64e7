package ch.beldador.et.ag.income;

import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.table.ListPanel;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.tax.utils.TableModels;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.income.PensionIncome;

public class PensionIncomePage extends ListPanel<PensionIncome> {

	@Override
	protected String getQuestion() {
		return "Beziehen " + AppSettings.getSalutation()
				+ " eine Rente aus Sozialversicherungen (AHV, IV, UVG, SUVA, Militärversicherung)?";
	}

	@Override
	public RecordPanel<PensionIncome> createDialog(PensionIncome entry) {
		return new PensionEntryPanel(entry);
	}

	@Override
	public RecordList<PensionIncome> getList() {
		return TaxData.Accounts.pensions;
	}

	@Override
	public PensionIncome createItem() {
		return new PensionIncome();
	}

	@Override
	public String getDialogTitle() {
		return "Einkommen aus Sozialversicherung (Renten)";
	}

	@Override
	public String getListTitle() {
		return "Liste der Sozialversicherungen";
	}

	@Override
	public TableModelBase<PensionIncome> createModel() {
		return new TableModels.PensionListModel();
	}

	@Override
	public String getSubtitle() {
		return getListTitle();
	}

	@Override
	public int getHelpIndex() {
		return 1;
	}
}
