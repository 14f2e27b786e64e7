package ch.beldador.et.ag.gui.pages;

import ch.beldador.compos.input.NumField;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.tax.utils.TaxFormCodes;

/**
 * Seite "politische Zuwendungen": Mitgliederbeiträge und Zuwendungen an politische Parteien,
 * abziehbar im Kanton (Ziffer 392) und beim Bund (b54) je bis zu ihrem Höchstbetrag.
 */
public class PolitischeZuwendungenPage extends DeductionTotalsPage {

	private static final long serialVersionUID = 1L;

	final NumField totalField = new NumField();
	final NumField cantonField = new NumField();
	final NumField federalField = new NumField();

	public PolitischeZuwendungenPage() {
		super(new DeductionTablePanel(TaxData.Abzuege.politischeZuwendungen,
				"Haben Sie Mitgliederbeiträge oder Zuwendungen an politische Parteien bezahlt?",
				"Zuwendungen an politische Parteien (Bescheinigungen beilegen)", "Partei"));
		addTotal("Total der Zuwendungen", totalField);
		addTotal("Abzug Kanton Ziffer 392 (höchstens Fr. " + Math.round(AppSettings.AMOUNT_10000) + ")", cantonField);
		addTotal("Abzug Bund (höchstens Fr. " + Math.round(AppSettings.AMOUNT_10100) + ")", federalField);
	}

	/** @return Abzug im Kanton: das Total bis zum Höchstbetrag */
	public static long getCantonDeduction() {
		return Math.round(Math.min(DeductionTablePanel.sum(TaxData.Abzuege.politischeZuwendungen), AppSettings.AMOUNT_10000));
	}

	/** @return Abzug beim Bund: das Total bis zum Höchstbetrag */
	public static long getFederalDeduction() {
		return Math.round(Math.min(DeductionTablePanel.sum(TaxData.Abzuege.politischeZuwendungen), AppSettings.AMOUNT_10100));
	}

	@Override
	protected void showTotals() {
		totalField.setValue(DeductionTablePanel.sum(TaxData.Abzuege.politischeZuwendungen));
		cantonField.setValue(getCantonDeduction());
		federalField.setValue(getFederalDeduction());
	}

	/** Ziffer 392 ist der Abzug im Kanton; b54 rechnet ihn für den Bund zurück und zieht dafür den Abzug beim Bund ab. */
	@Override
	public boolean abrechnen() {
		boolean ok = super.abrechnen();
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_392, getCantonDeduction());
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_b54, getCantonDeduction() - getFederalDeduction());
		return ok;
	}

	@Override
	public void setNames() {
		setName("PolitischeZuwendungen");
		entries.setNames();
		totalField.setName("PolitischeZuwendungen.Total");
		cantonField.setName("PolitischeZuwendungen.Abzug.Kanton");
		federalField.setName("PolitischeZuwendungen.Abzug.Bund");
	}
}
