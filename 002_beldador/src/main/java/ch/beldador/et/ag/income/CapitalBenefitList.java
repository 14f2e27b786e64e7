/*
 * Provides the list panel for capital benefits received from pillars 1, 2 and 3. The panel asks a
 * yes/no question, edits each record in a CapitalPaymentPanel dialog and shows the records in a
 * CapitalBenefitTableModel. The records are kept in the shared TaxData.Accounts.capitalBenefits
 * list. When the panel is settled, it also fills form position 254.
 */
package ch.beldador.et.ag.income;

import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.CapitalBenefit;
import ch.beldador.et.ag.utils.tables.CapitalBenefitTableModel;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.table.ListPanel;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes;

public class CapitalBenefitList
	extends ListPanel<CapitalBenefit>
{
	@Override
	protected String getQuestion() {
		return "Haben "+ AppSettings.getSalutation() + " Kapitalleistungen aus Säule 1,2 und/oder 3 erhalten?";
	}
	@Override
	public RecordPanel<CapitalBenefit> createDialog(CapitalBenefit item) {
		return new CapitalPaymentPanel(item);
	}
	@Override
	public RecordList<CapitalBenefit> getList() {
		// The panel works on this shared list and does not keep its own copy.
		return TaxData.Accounts.capitalBenefits;
	}
	@Override
	public CapitalBenefit createItem() {
		return new CapitalBenefit();
	}
	@Override
	protected String getAddLabel() {
		return "Kapitalleistung";
	}
	@Override
	public String getListTitle() {
		return "Liste der Kapitalauszahlungen";
	}
	@Override
	public TableModelBase<CapitalBenefit> createModel() {
		return new CapitalBenefitTableModel();
	}
	@Override
	public String getDialogTitle() {
		// The dialog title reuses the list title, so the two texts always match.
		return getListTitle();
	}
	@Override
	public int getHelpIndex() {
		return 92;
	}
	/** Kapitalabfindungen für wiederkehrende Leistungen (254); die übrigen Kapitalleistungen werden gesondert besteuert. */
	@Override
	public boolean abrechnen() {
		// The base settlement runs first. Its result is returned unchanged after position 254 is
		// written.
		boolean ok = super.abrechnen();
		// If the list's ja flag is false, position 254 is set to 0, so it does not keep a value
		// from an earlier run.
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_254, getList().ja ? TaxData.AppContext.calculator.getPrivilegedTaxableIncome() : 0);
		return ok;
	}
}
