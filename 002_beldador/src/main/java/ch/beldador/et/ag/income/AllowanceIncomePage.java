package ch.beldador.et.ag.income;

import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.lib.actions.ActionSets;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.AbstractFraMain;
import ch.beldador.et.lib.dialogs.EntryEditor;
import ch.beldador.et.lib.state.ChildRegistry;
import ch.beldador.et.lib.table.ListPage;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.tax.utils.ListModels;
import ch.beldador.et.ag.utils.model.TaxData;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;

public class AllowanceIncomePage extends ListPage<AllowanceIncome> {

	@Override
	protected String getQuestion() {
		return "Bezogen "
				+ AppSettings.getSalutation()
				+ " Tag- und Sitzungsgelder oder Ersatzeinkommen aus ALV, EO, IV, SUVA, Mutterschaftsversicherung, etc.?";
	}

	@Override
	public EntryEditor<AllowanceIncome> createEditor(AllowanceIncome entry) {
		return new AllowanceEditor(entry);
	}

	@Override
	public RecordList<AllowanceIncome> getRecordList() {
		return TaxData.Accounts.allowances;
	}

	@Override
	public AllowanceIncome newItem() {
		return new AllowanceIncome();
	}

	@Override
	protected String getTitle() {
		return "Ersatzeinkommen/weitere Vergütungen";
	}

	@Override
	public String getListTitle() {
		return "Liste der Einkommen aus Tag- und Sitzungsgeldern oder Ersatzeinkommen";
	}

	@Override
	public TableModelBase<AllowanceIncome> createModel() {
		return new ListModels.AllowanceListModel(getRecordList());
	}

	@Override
	public String getSubtitle() {
		return "";
	}

	@Override
	public int getHelpNr() {
		return 77;
	}

	@Override
	public boolean abrechnen() {
		boolean ok = super.abrechnen();
		ChildRegistry.setState((byte) 1);
		return ok;
	}

	@Override
	public boolean confirmDelete(int row) {
		return super.askConfirm(row,
				"Möchten Sie den aktuellen Datensatz samt allfälligen abhängigen Daten löschen?");
	}

	@Override
	public boolean confirmSwitch() {
		if (getRecordList().isEmpty())
			return true;
		boolean ok = MessageDialog
				.confirm(owner,
						"Beim Wechsel werden die erfassten Daten dieser Maske gelöscht, samt allfälligen abhängigen Daten!\nWollen Sie wechseln?");
		if (ok) {
			getRecordList().clear();
		}
		return ok;
	}

	@Override
	public void showHistory() {
		try {
			ActionSets.setAction(ActionSets.ActionId.HISTORY);
			AbstractFraMain.commitPanel();
			AbstractFraMain.getInstance().belegPanel.refresh();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			ActionSets.setAction(ActionSets.ActionId.DEFAULT);
		}
	}
}
