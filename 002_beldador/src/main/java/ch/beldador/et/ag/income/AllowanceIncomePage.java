/*
 * Lists the allowance and replacement-income records held in TaxData.Accounts.taggeldEintraege and
 * supplies the list framework with the question, editor dialog, table model, titles and help index
 * for them. abrechnen runs the base check, resets ChildRegistry and then writes each person's
 * totals into the form through positionenAbrechnen. Leaving the page while records exist asks for
 * confirmation and empties that shared list. showHistory switches the action set only while it
 * commits the panel and refreshes the receipt panel.
 */
package ch.beldador.et.ag.income;

import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.AbstractFraMain;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.form.CodeDefinition;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.registry.ChildRegistry;
import ch.beldador.et.lib.table.ListPanel;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.tax.utils.TaxFormCodes;
import ch.beldador.et.ag.utils.models.AllowanceListModel;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.IncomeList;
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
		// The base result is returned unchanged, and the form positions are rewritten afterwards
		// whether or not that check passed.
		boolean ok = super.abrechnen();
		ChildRegistry.reset((byte) 1);
		positionenAbrechnen();
		return ok;
	}

	/**
	 * Schreibt die Beträge je Person ins Formular: Ersatzeinkommen nach der Versicherung (211-214/221-224), die
	 * übrigen Entschädigungen (050/060) und den Abzug für Behördenmitglieder (052/062).
	 */
	static void positionenAbrechnen() {
		CodeDefinition[][] insured = {
				{ TaxFormCodes.FormCode.pos_211, TaxFormCodes.FormCode.pos_212, TaxFormCodes.FormCode.pos_213, TaxFormCodes.FormCode.pos_214 },
				{ TaxFormCodes.FormCode.pos_221, TaxFormCodes.FormCode.pos_222, TaxFormCodes.FormCode.pos_223, TaxFormCodes.FormCode.pos_224 } };
		CodeDefinition[] others = { TaxFormCodes.FormCode.pos_050, TaxFormCodes.FormCode.pos_060 };
		CodeDefinition[] office = { TaxFormCodes.FormCode.pos_052, TaxFormCodes.FormCode.pos_062 };
		// Two persons are assumed, index 0 and 1, matching the two rows of insured and the two
		// entries of others, office and getAmounts().
		for (int person = 0; person < 2; person++) {
			long sum = IncomeList.sum(TaxData.Accounts.taggeldEintraege.getRecords(person));
			// Each insured kind's sum is written to its own position and subtracted from the
			// person's total, so the remainder is whatever find did not match. Example: a total of
			// 10000 with kind sums 3000, 0, 2000 and 0 leaves 5000 for pos_050 of person 0.
			for (int kind = 1; kind <= insured[person].length; kind++) {
				long insuredSum = IncomeList.sum(TaxData.Accounts.taggeldEintraege.find(person, 4, kind));
				ValueStore.setValue(1, insured[person][kind - 1], insuredSum);
				sum -= insuredSum;
			}
			ValueStore.setValue(1, others[person], sum);
			// The office deduction is copied per person as stored, independent of the list totals
			// above.
			ValueStore.setValue(1, office[person], TaxData.Accounts.officeDeductions.getAmounts()[person]);
		}
	}

	@Override
	public boolean confirmDelete(int row) {
		return super.askDelete(row,
				"Möchten Sie den aktuellen Datensatz samt allfälligen abhängigen Daten löschen?");
	}

	@Override
	public boolean confirmLeave() {
		// An empty list needs no prompt; otherwise confirming the change clears the list in
		// TaxData.Accounts, and declining keeps the page.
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
		// HISTORY is set only while committing and refreshing; the finally block restores DEFAULT
		// even when either step throws, and the exception is only printed.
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
