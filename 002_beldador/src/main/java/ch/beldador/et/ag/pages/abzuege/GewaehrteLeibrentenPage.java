package ch.beldador.et.ag.pages.abzuege;

import ch.beldador.compos.input.NumField;
import ch.beldador.et.ag.gui.pages.DeductionTablePanel;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.tax.utils.AppSettings;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Seite "gewährte Leibrenten": bezahlte Leibrenten und Verpfründungen; abziehbar ist ihr
 * Anteil von 40 % (Ziffer 363).
 */
public class GewaehrteLeibrentenPage extends ActionSets {

	private static final long serialVersionUID = 1L;

	final DeductionTablePanel annuities = new DeductionTablePanel(TaxData.Abzuege.leibrenten,
			"Haben Sie Leibrenten oder Verpfründungen ausgerichtet?", "Gewährte Leibrenten", "Empfänger/in");
	final NumField totalField = new NumField();
	final NumField deductionField = new NumField();

	public GewaehrteLeibrentenPage() {
		setLayout(new BorderLayout());
		add(annuities, BorderLayout.CENTER);
		JPanel totals = new JPanel(new GridLayout(0, 2));
		totals.setBorder(createTitledBorder("Abzug"));
		totals.add(new JLabel("Total der bezahlten Leibrenten"));
		totals.add(totalField);
		totals.add(new JLabel("Abzug Ziffer 363 (" + Math.round(AppSettings.RATE_04 * 100) + " %)"));
		totals.add(deductionField);
		totalField.setEnabled(false);
		deductionField.setEnabled(false);
		add(totals, BorderLayout.SOUTH);
	}

	/** @return abziehbarer Anteil der bezahlten Leibrenten */
	public static long getDeduction() {
		return Math.round(DeductionTablePanel.sum(TaxData.Abzuege.leibrenten) * AppSettings.RATE_04);
	}

	void showTotals() {
		totalField.setValue(DeductionTablePanel.sum(TaxData.Abzuege.leibrenten));
		deductionField.setValue(getDeduction());
	}

	@Override
	public void einrichten() {
		annuities.einrichten();
		annuities.table.getModel().addTableModelListener(e -> showTotals());
		showTotals();
	}

	@Override
	public boolean abrechnen() {
		boolean ok = annuities.abrechnen();
		showTotals();
		return ok;
	}

	@Override
	public void setNames() {
		setName("GewaehrteLeibrenten");
		annuities.setNames();
		totalField.setName("GewaehrteLeibrenten.Total");
		deductionField.setName("GewaehrteLeibrenten.Abzug");
	}
}
