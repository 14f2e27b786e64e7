/*
 * Donations page built on DeductionTotalsPage around a DeductionTablePanel over
 * TaxData.Abzuege.zuwendungen, with rows for the total and the deduction. getDeduction sums the
 * list and returns the rounded total only when it reaches AMOUNT_100, otherwise 0. abrechnen lets
 * the superclass commit the table and refresh the rows first, then writes the deduction to code
 * 393.
 */
package ch.beldador.et.ag.gui.pages;

import ch.beldador.compos.input.NumField;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.tax.utils.TaxFormCodes;

/**
 * Seite "freiwillige Zuwendungen": Spenden an gemeinnützige Institutionen (Ziffer 393). Abziehbar
 * sind sie erst, wenn sie zusammen mindestens Fr. 100 erreichen.
 */
public class FreiwilligeZuwendungenPage extends DeductionTotalsPage {

	private static final long serialVersionUID = 1L;

	final NumField totalField = new NumField();
	final NumField deductionField = new NumField();

	public FreiwilligeZuwendungenPage() {
		super(new DeductionTablePanel(TaxData.Abzuege.zuwendungen,
				"Haben Sie freiwillige Zuwendungen an gemeinnützige Institutionen geleistet?",
				"Freiwillige Zuwendungen (Bescheinigungen beilegen)", "Institution"));
		addTotal("Total der Zuwendungen", totalField);
		// The label shows the minimum rounded to whole francs.
		addTotal("Abzug Ziffer 393 (ab Fr. " + Math.round(AppSettings.AMOUNT_100) + ")", deductionField);
	}

	/** @return abziehbare Zuwendungen: das Total, wenn es den Mindestbetrag erreicht */
	public static long getDeduction() {
		double total = DeductionTablePanel.sum(TaxData.Abzuege.zuwendungen);
		// The minimum is tested on the unrounded sum, so a sum just below AMOUNT_100 gives 0 even
		// when it would round up to it; a sum of 250.40 above the minimum gives 250.
		return total >= AppSettings.AMOUNT_100 ? Math.round(total) : 0;
	}

	@Override
	protected void showTotals() {
		// The total row shows the sum as summed, the deduction row the rounded value or 0.
		totalField.setValue(DeductionTablePanel.sum(TaxData.Abzuege.zuwendungen));
		deductionField.setValue(getDeduction());
	}

	@Override
	public boolean abrechnen() {
		// The superclass runs first so the table's edits are in the list before getDeduction reads
		// it; its result is returned after 393 is set.
		boolean ok = super.abrechnen();
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_393, getDeduction());
		return ok;
	}

	@Override
	public void setNames() {
		setName("FreiwilligeZuwendungen");
		entries.setNames();
		totalField.setName("FreiwilligeZuwendungen.Total");
		deductionField.setName("FreiwilligeZuwendungen.Abzug");
	}
}
