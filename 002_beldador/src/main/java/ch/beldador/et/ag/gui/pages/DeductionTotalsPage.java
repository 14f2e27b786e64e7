package ch.beldador.et.ag.gui.pages;

import ch.beldador.compos.input.NumField;
import ch.beldador.et.lib.panels.ActionSets;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Seite aus einer Tabelle von Beträgen ({@link DeductionTablePanel}) und darunter dem Abschnitt
 * "Abzug": Total und Abzüge, nach jeder Änderung der Tabelle neu berechnet.
 */
public abstract class DeductionTotalsPage extends ActionSets {

	private static final long serialVersionUID = 1L;

	/** Tabelle der erfassten Beträge */
	public final DeductionTablePanel entries;
	private final JPanel totals = new JPanel(new GridLayout(0, 2));

	protected DeductionTotalsPage(DeductionTablePanel entries) {
		this.entries = entries;
		setLayout(new BorderLayout());
		add(entries, BorderLayout.CENTER);
		totals.setBorder(createTitledBorder("Abzug"));
		add(totals, BorderLayout.SOUTH);
	}

	/** Zeile des Abschnitts "Abzug": ein berechneter Betrag, nicht eingebbar */
	protected void addTotal(String label, NumField field) {
		totals.add(new JLabel(label));
		field.setEnabled(false);
		totals.add(field);
	}

	/** zeigt Total und Abzüge der erfassten Beträge */
	protected abstract void showTotals();

	@Override
	public void einrichten() {
		entries.einrichten();
		entries.table.getModel().addTableModelListener(e -> showTotals());
		showTotals();
	}

	@Override
	public boolean abrechnen() {
		boolean ok = entries.abrechnen();
		showTotals();
		return ok;
	}
}
