/*
 * Deduction page for paid life annuities and Verpfründungen. The table panel edits
 * TaxData.Abzuege.leibrenten. The totals show their sum and the deductible part at the rate
 * AppSettings.RATE_04. abrechnen stores that part under form code 363 after the table's own
 * processing.
 */
package ch.beldador.et.ag.pages.abzuege;

import ch.beldador.compos.input.NumField;
import ch.beldador.et.ag.gui.pages.DeductionTablePanel;
import ch.beldador.et.ag.gui.pages.DeductionTotalsPage;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.tax.utils.TaxFormCodes;

/**
 * Seite "gewährte Leibrenten": bezahlte Leibrenten und Verpfründungen; abziehbar ist ihr
 * Anteil von 40 % (Ziffer 363).
 */
public class GewaehrteLeibrentenPage extends DeductionTotalsPage {

	private static final long serialVersionUID = 1L;

	final NumField totalField = new NumField();
	final NumField deductionField = new NumField();

	public GewaehrteLeibrentenPage() {
		super(new DeductionTablePanel(TaxData.Abzuege.leibrenten,
				"Haben Sie Leibrenten oder Verpfründungen ausgerichtet?", "Gewährte Leibrenten", "Empfänger/in"));
		addTotal("Total der bezahlten Leibrenten", totalField);
		// The percentage in the caption is derived from RATE_04, so it changes along with the
		// rate.
		addTotal("Abzug Ziffer 363 (" + Math.round(AppSettings.RATE_04 * 100) + " %)", deductionField);
	}

	/** @return abziehbarer Anteil der bezahlten Leibrenten */
	public static long getDeduction() {
		// Sum times rate, rounded; e.g. 12000 paid at a rate of 0.4 gives 4800. It is static, so
		// it can be read without a page instance.
		return Math.round(DeductionTablePanel.sum(TaxData.Abzuege.leibrenten) * AppSettings.RATE_04);
	}

	@Override
	protected void showTotals() {
		totalField.setValue(DeductionTablePanel.sum(TaxData.Abzuege.leibrenten));
		deductionField.setValue(getDeduction());
	}

	@Override
	public boolean abrechnen() {
		// The table is processed first and its result is returned. The deduction is stored even
		// when that result is false.
		boolean ok = super.abrechnen();
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_363, getDeduction());
		return ok;
	}

	@Override
	public void setNames() {
		setName("GewaehrteLeibrenten");
		entries.setNames();
		totalField.setName("GewaehrteLeibrenten.Total");
		deductionField.setName("GewaehrteLeibrenten.Abzug");
	}
}
