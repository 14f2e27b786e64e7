/*
 * Lets additional asset-management costs be recorded in a DeductionTablePanel backed by
 * TaxData.AppContext.assetManagement, and shows their sum in a read-only total below it. The total
 * is recomputed from that shared list whenever the table model changes and again on leaving.
 * abrechnen then writes the rounded sum to form position 243.
 */
package ch.beldador.et.ag.debts;

import ch.beldador.compos.input.NumField;
import ch.beldador.et.ag.gui.pages.DeductionTablePanel;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.tax.utils.TaxFormCodes;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Seite "zusätzliche Vermögensverwaltungskosten": Kosten der Verwaltung des Wertschriftenvermögens,
 * die nicht schon im Wertschriftenverzeichnis abgezogen sind; ihr Total steht in Ziffer 243.
 */
public class VermoegensverwaltungskostenPage extends ActionSets {

	private static final long serialVersionUID = 1L;

	final DeductionTablePanel costs = new DeductionTablePanel(TaxData.AppContext.assetManagement,
			"Haben Sie zusätzliche Vermögensverwaltungskosten (z.B. Depotgebühren, Kosten der Vermögensverwaltung) bezahlt?",
			"Zusätzliche Vermögensverwaltungskosten (Belege beilegen)", "Bank / Vermögensverwalter");
	final NumField totalField = new NumField();

	public VermoegensverwaltungskostenPage() {
		setLayout(new BorderLayout());
		add(costs, BorderLayout.CENTER);
		JPanel totals = new JPanel(new GridLayout(0, 2));
		totals.setBorder(createTitledBorder("Abzug"));
		totals.add(new JLabel("Total Vermögensverwaltungskosten (Ziffer 243)"));
		totals.add(totalField);
		totalField.setEnabled(false);
		add(totals, BorderLayout.SOUTH);
	}

	void showTotal() {
		// The total is taken from the shared list, not from the table cells.
		totalField.setValue(DeductionTablePanel.sum(TaxData.AppContext.assetManagement));
	}

	@Override
	public void einrichten() {
		costs.einrichten();
		// After each change to the table model, the listener recomputes the total.
		costs.table.getModel().addTableModelListener(e -> showTotal());
		showTotal();
	}

	@Override
	public boolean abrechnen() {
		// The table's own abrechnen runs before the sum is taken, and its result is returned;
		// position 243 is written even when that result is false.
		boolean ok = costs.abrechnen();
		showTotal();
		// The sum is rounded with Math.round before it is stored, e.g. 120.50 becomes 121.
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_243, Math.round(DeductionTablePanel.sum(TaxData.AppContext.assetManagement)));
		return ok;
	}

	@Override
	public void setNames() {
		setName("Vermoegensverwaltungskosten");
		costs.setNames();
		totalField.setName("Vermoegensverwaltungskosten.Total");
	}
}
