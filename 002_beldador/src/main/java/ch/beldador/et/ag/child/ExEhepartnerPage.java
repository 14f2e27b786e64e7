/*
 * Connects the ex-spouse list of TaxData.CivilStatus to ListPanel and opens an ExSpousePanel for
 * each entry. abrechnen writes two totals from the personal deductions into the form values:
 * incomeDeduction into pos_251 and otherDeduction into pos_361. It then returns the result of the
 * inherited abrechnen.
 */
package ch.beldador.et.ag.child;

import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.person.ExSpouse;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.table.ListPanel;
import ch.beldador.et.tax.utils.TableModels;
import ch.beldador.et.tax.utils.TaxFormCodes;

/**
 * Seite "Ex-Ehepartner/in / Alimente": die Ex-Ehepartner/innen mit den erhaltenen und bezahlten
 * Unterhaltsbeiträgen; jede/r wird in ihrem/seinem Dialog ({@link ExSpousePanel}) erfasst.
 */
public class ExEhepartnerPage extends ListPanel<ExSpouse> {

	private static final long serialVersionUID = 1L;

	@Override
	public RecordList<ExSpouse> getList() {
		return TaxData.CivilStatus.exSpouses;
	}

	@Override
	public ExSpouse createItem() {
		// New entries get no number, unlike care recipients.
		return new ExSpouse();
	}

	@Override
	public RecordPanel<ExSpouse> createDialog(ExSpouse item) {
		return new ExSpousePanel(item);
	}

	@Override
	public String getListTitle() {
		return "Ex-Ehepartner/innen";
	}

	@Override
	public TableModelBase<ExSpouse> createModel() {
		return new TableModels.ExSpouseModel();
	}

	@Override
	public String getDialogTitle() {
		return "Ex-Ehepartner/in";
	}

	@Override
	protected String getQuestion() {
		return "Haben Sie Unterhaltsbeiträge (Alimente) von Ihrer/Ihrem Ex-Ehepartner/in erhalten oder an sie/ihn bezahlt?";
	}

	@Override
	public int getHelpIndex() {
		// The same help number, 151, that ExSpousePanel sets in einrichten.
		return 151;
	}

	@Override
	public boolean abrechnen() {
		// erhaltene Unterhaltsbeiträge (Einkommen) und bezahlte (Abzug)
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_251, TaxData.CivilStatus.personalDeductions.incomeDeduction());
		// Both values go to form 1, like the other pages in this package.
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_361, TaxData.CivilStatus.personalDeductions.otherDeduction());
		// The form values are written before the base result is known, so they are set even when
		// super.abrechnen returns false.
		return super.abrechnen();
	}
}
