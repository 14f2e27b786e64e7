/*
 * Connects the supported-persons list to ListPanel and opens a SupportPanel for each entry.
 * abrechnen sums each person's amount into pos_502 and sets the federal support deduction to
 * AMOUNT_6500_B times supports.abzug(1). It then runs PersonPage.positionenAbrechnen and the
 * inherited abrechnen, in that order.
 */
package ch.beldador.et.ag.child;

import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.SupportData;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.table.ListPanel;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.tax.utils.TableModels;
import ch.beldador.et.tax.utils.TaxFormCodes;

/**
 * Seite "Unterstützung": die Liste der unterstützten bedürftigen Personen; jede Person wird in
 * ihrem Dialog ({@link SupportPanel}) erfasst.
 */
public class UnterstuetzungPage extends ListPanel<SupportData> {

	private static final long serialVersionUID = 1L;

	@Override
	public RecordList<SupportData> getList() {
		return TaxData.CivilStatus.supports;
	}

	@Override
	public SupportData createItem() {
		return new SupportData();
	}

	@Override
	public RecordPanel<SupportData> createDialog(SupportData item) {
		return new SupportPanel(item);
	}

	@Override
	public String getListTitle() {
		return "Unterstützte Personen";
	}

	@Override
	public TableModelBase<SupportData> createModel() {
		return new TableModels.SupportModel();
	}

	@Override
	public String getDialogTitle() {
		return "Unterstützte Person";
	}

	@Override
	protected String getQuestion() {
		return "Haben Sie erwerbsunfähige oder beschränkt erwerbsfähige Personen unterstützt?";
	}

	@Override
	public int getHelpIndex() {
		return 120;
	}

	@Override
	public boolean abrechnen() {
		// Kanton: die Unterstützungsbeiträge der Personen (wie die E-Steuererklärung sie je Person meldet);
		// Bund: ein Unterstützungsabzug je Person
		long betrag = 0;
		// Every person in the list is summed, whatever their valid flag; an empty list gives 0.
		for (SupportData person : TaxData.CivilStatus.supports) {
			betrag += person.amount;
		}
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_502, betrag);
		// AMOUNT_6500_B is cast to long before multiplying, so the product is computed in long
		// arithmetic; for example, if abzug(1) returns 2, the deduction is twice AMOUNT_6500_B.
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_BundUnterstuetzungsAbzug,
				(long) AppSettings.AMOUNT_6500_B * TaxData.CivilStatus.supports.abzug(1));
		// Called only after both form values have been written.
		PersonPage.positionenAbrechnen();
		// As in ExEhepartnerPage, the form values stay written whatever super.abrechnen returns.
		return super.abrechnen();
	}
}
