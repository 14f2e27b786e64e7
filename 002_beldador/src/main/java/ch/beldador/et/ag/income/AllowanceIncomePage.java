package ch.beldador.et.ag.income;

import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.AbstractFraMain;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.registry.ChildRegistry;
import ch.beldador.et.lib.table.ListPanel;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.ag.utils.models.AllowanceListModel;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;

public class AllowanceIncomePage extends ListPanel<AllowanceIncome> {

	@Override
	protected String getQuestion() {
		return "Bezogen "
				+ AppSettings.getSalutation()
				+ " Tag- und Sitzungsgelder oder Ersatzeinkommen aus ALV, EO, IV, SUVA, Mutterschaftsversicherung, etc.?";
	}

	@Override
	public RecordPanel<AllowanceIncome> createDialog(AllowanceIncome entry) {
		return new AllowanceEditor(entry);
	}

	@Override
	public RecordList<AllowanceIncome> getList() {
		return TaxData.Accounts.taggeldEintraege;
	}

	@Override
	public AllowanceIncome createItem() {
		return new AllowanceIncome();
	}

	@Override
	public String getDialogTitle() {
		return "Ersatzeinkommen/weitere Vergütungen";
	}

	@Override
	public String getListTitle() {
		return "Liste der Einkommen aus Tag- und Sitzungsgeldern oder Ersatzeinkommen";
	}

	@Override
	public TableModelBase<AllowanceIncome> createModel() {
		return new AllowanceListModel(getList());
	}

	public String getSubtitle() {
		return "";
	}

	@Override
	public int getHelpIndex() {
		return 77;
	}

	@Override
	public boolean abrechnen() {
		boolean ok = super.abrechnen();
		ChildRegistry.reset((byte) 1);
		return ok;
	}

	@Override
	public boolean confirmDelete(int row) {
		return super.askDelete(row,
				"Möchten Sie den aktuellen Datensatz samt allfälligen abhängigen Daten löschen?");
	}

	@Override
	public boolean confirmLeave() {
		if (getList().isEmpty())
			return true;
		boolean ok = MessageDialog
				.confirm(parentWin,
						"Beim Wechsel werden die erfassten Daten dieser Maske gelöscht, samt allfälligen abhängigen Daten!\nWollen Sie wechseln?");
		if (ok) {
			getList().clear();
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
