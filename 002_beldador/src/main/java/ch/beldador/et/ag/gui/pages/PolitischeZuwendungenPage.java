package ch.beldador.et.ag.gui.pages;

import ch.beldador.compos.input.NumField;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.tax.utils.AppSettings;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Seite "politische Zuwendungen": Mitgliederbeiträge und Zuwendungen an politische Parteien,
 * abziehbar im Kanton (Ziffer 392) und beim Bund (b54) je bis zu ihrem Höchstbetrag.
 */
public class PolitischeZuwendungenPage extends ActionSets {

	private static final long serialVersionUID = 1L;

	final DeductionTablePanel gifts = new DeductionTablePanel(TaxData.Abzuege.politischeZuwendungen,
			"Haben Sie Mitgliederbeiträge oder Zuwendungen an politische Parteien bezahlt?",
			"Zuwendungen an politische Parteien (Bescheinigungen beilegen)", "Partei");
	final NumField totalField = new NumField();
	final NumField cantonField = new NumField();
	final NumField federalField = new NumField();

	public PolitischeZuwendungenPage() {
		setLayout(new BorderLayout());
		add(gifts, BorderLayout.CENTER);
		JPanel totals = new JPanel(new GridLayout(0, 2));
		totals.setBorder(createTitledBorder("Abzug"));
		totals.add(new JLabel("Total der Zuwendungen"));
		totals.add(totalField);
		totals.add(new JLabel("Abzug Kanton Ziffer 392 (höchstens Fr. " + Math.round(AppSettings.AMOUNT_10000) + ")"));
		totals.add(cantonField);
		totals.add(new JLabel("Abzug Bund (höchstens Fr. " + Math.round(AppSettings.AMOUNT_10100) + ")"));
		totals.add(federalField);
		for (NumField field : new NumField[] { totalField, cantonField, federalField })
			field.setEnabled(false);
		add(totals, BorderLayout.SOUTH);
	}

	/** @return Abzug im Kanton: das Total bis zum Höchstbetrag */
	public static long getCantonDeduction() {
		return Math.round(Math.min(DeductionTablePanel.sum(TaxData.Abzuege.politischeZuwendungen), AppSettings.AMOUNT_10000));
	}

	/** @return Abzug beim Bund: das Total bis zum Höchstbetrag */
	public static long getFederalDeduction() {
		return Math.round(Math.min(DeductionTablePanel.sum(TaxData.Abzuege.politischeZuwendungen), AppSettings.AMOUNT_10100));
	}

	void showTotals() {
		totalField.setValue(DeductionTablePanel.sum(TaxData.Abzuege.politischeZuwendungen));
		cantonField.setValue(getCantonDeduction());
		federalField.setValue(getFederalDeduction());
	}

	@Override
	public void einrichten() {
		gifts.einrichten();
		gifts.table.getModel().addTableModelListener(e -> showTotals());
		showTotals();
	}

	@Override
	public boolean abrechnen() {
		boolean ok = gifts.abrechnen();
		showTotals();
		return ok;
	}

	@Override
	public void setNames() {
		setName("PolitischeZuwendungen");
		gifts.setNames();
		totalField.setName("PolitischeZuwendungen.Total");
		cantonField.setName("PolitischeZuwendungen.Abzug.Kanton");
		federalField.setName("PolitischeZuwendungen.Abzug.Bund");
	}
}
