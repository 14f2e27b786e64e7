package ch.beldador.et.ag.income;

import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.EntryEditor;
import ch.beldador.et.lib.table.ListPage;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.tax.utils.ListModels;
import ch.beldador.et.ag.utils.model.TaxData;
import ch.beldador.et.ag.utils.model.income.PensionIncome;

public class PensionIncomePage extends ListPage<PensionIncome> {

	@Override
	protected String getQuestion() {
		return "Beziehen " + AppSettings.getSalutation()
				+ " eine Rente aus Sozialversicherungen (AHV, IV, UVG, SUVA, Militärversicherung)?";
	}

	@Override
	public EntryEditor<PensionIncome> createEditor(PensionIncome entry) {
		return new PensionEntryPanel(entry);
	}

	@Override
	public RecordList<PensionIncome> getRecordList() {
		return TaxData.Accounts.pensions;
	}

	@Override
	public PensionIncome newItem() {
		return new PensionIncome();
	}

	@Override
	protected String getTitle() {
		return "Einkommen aus Sozialversicherung (Renten)";
	}

	@Override
	public String getListTitle() {
		return "Liste der Sozialversicherungen";
	}

	@Override
	public TableModelBase<PensionIncome> createModel() {
		return new ListModels.PensionListModel();
	}

	@Override
	public String getSubtitle() {
		return getListTitle();
	}

	@Override
	public int getHelpNr() {
		return 1;
	}
}
