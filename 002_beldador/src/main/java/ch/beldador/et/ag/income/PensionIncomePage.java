/*
 * Lists social-insurance pensions from TaxData.Accounts.pensions and, on abrechnen, totals the
 * amounts per kind and person into the form positions held in CODES. The other methods supply the
 * list framework with the question, editor, table model, titles and help index.
 */
package ch.beldador.et.ag.income;

import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.form.CodeDefinition;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.table.ListPanel;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;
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

	/** Ziffern je Art (Index = {@link PensionIncome#kind}) und Person, wie sie die E-Steuererklärung meldet */
	private static final CodeDefinition[][] CODES = { {},
		{ FormCode.pos_171, FormCode.pos_191 }, { FormCode.pos_180, FormCode.pos_200 },
		{ FormCode.pos_178, FormCode.pos_198 }, { FormCode.pos_177, FormCode.pos_197 } };

	/** Renten je Art und Person; die steuerfreie Rente der Militärversicherung zählt nicht. */
	@Override
	public boolean abrechnen() {
		boolean ok = super.abrechnen();
		// CODES has an empty row 0, so a record's kind indexes it directly; kind must be 1 to 4
		// and person 0 or 1, or the array access throws.
		long[][] values = new long[CODES.length][2];
		for (PensionIncome pension : getList()) {
			// When the list's ja flag is false nothing is added, yet the loop below still writes
			// zero to every position. Each amount is rounded before summing, so 1200.4 and 300.6
			// give 1200 + 301 = 1501.
			if (getList().ja && !(pension.kind == 4 && pension.flag))
				values[pension.kind][pension.person] += Math.round(pension.amount);
		}
		// Starting at 1 skips the empty row 0 of CODES, writing both persons for every kind.
		for (int kind = 1; kind < CODES.length; kind++) {
			ValueStore.setValue(1, CODES[kind][0], values[kind][0]);
			ValueStore.setValue(1, CODES[kind][1], values[kind][1]);
		}
		return ok;
	}
}
