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
 * Seite "freiwillige Zuwendungen": Spenden an gemeinnützige Institutionen (Ziffer 393). Abziehbar
 * sind sie erst, wenn sie zusammen mindestens Fr. 100 erreichen.
 */
public class FreiwilligeZuwendungenPage extends ActionSets {

	private static final long serialVersionUID = 1L;

	final DeductionTablePanel gifts = new DeductionTablePanel(TaxData.Abzuege.zuwendungen,
			"Haben Sie freiwillige Zuwendungen an gemeinnützige Institutionen geleistet?",
			"Freiwillige Zuwendungen (Bescheinigungen beilegen)", "Institution");
	final NumField totalField = new NumField();
	final NumField deductionField = new NumField();

	public FreiwilligeZuwendungenPage() {
		setLayout(new BorderLayout());
		add(gifts, BorderLayout.CENTER);
		JPanel totals = new JPanel(new GridLayout(0, 2));
		totals.setBorder(createTitledBorder("Abzug"));
		totals.add(new JLabel("Total der Zuwendungen"));
		totals.add(totalField);
		totals.add(new JLabel("Abzug Ziffer 393 (ab Fr. " + Math.round(AppSettings.AMOUNT_100) + ")"));
		totals.add(deductionField);
		totalField.setEnabled(false);
		deductionField.setEnabled(false);
		add(totals, BorderLayout.SOUTH);
	}

	/** @return abziehbare Zuwendungen: das Total, wenn es den Mindestbetrag erreicht */
	public static long getDeduction() {
		double total = DeductionTablePanel.sum(TaxData.Abzuege.zuwendungen);
		return total >= AppSettings.AMOUNT_100 ? Math.round(total) : 0;
	}

	void showTotals() {
		totalField.setValue(DeductionTablePanel.sum(TaxData.Abzuege.zuwendungen));
		deductionField.setValue(getDeduction());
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
		setName("FreiwilligeZuwendungen");
		gifts.setNames();
		totalField.setName("FreiwilligeZuwendungen.Total");
		deductionField.setName("FreiwilligeZuwendungen.Abzug");
	}
}
