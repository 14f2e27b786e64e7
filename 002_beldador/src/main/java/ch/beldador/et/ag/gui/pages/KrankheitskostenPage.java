/*
 * Shows a table of the medical and accident costs the person paid themselves, with a read-only
 * total below it. einrichten loads the table from TaxData.Krankheitskosten.kosten and keeps the
 * total updated as the table changes. abrechnen stores the rows and turns on the deductible
 * (selbstbehalt) only when some costs remain. It then has KrankheitskostenBerechnungPage recompute
 * its positions.
 */
package ch.beldador.et.ag.gui.pages;

import ch.beldador.compos.input.NumField;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.panels.ActionSets;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Seite "Krankheitskosten": die selbst getragenen Krankheits- und Unfallkosten. Sind welche
 * erfasst, folgt die Seite mit ihrer Berechnung ({@link KrankheitskostenBerechnungPage}).
 */
public class KrankheitskostenPage extends ActionSets {

	private static final long serialVersionUID = 1L;

	final DeductionTablePanel costs = new DeductionTablePanel(TaxData.Krankheitskosten.kosten,
			"Haben Sie Krankheits- oder Unfallkosten selbst getragen?",
			"Selbst getragene Kosten (ohne Leistungen der Versicherungen)", "Bezeichnung");
	final NumField totalField = new NumField();

	public KrankheitskostenPage() {
		setLayout(new BorderLayout());
		add(costs, BorderLayout.CENTER);
		JPanel total = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		total.add(new JLabel("Total der Krankheitskosten"));
		// The total is computed from the entries, so the field is display-only.
		totalField.setEnabled(false);
		total.add(totalField);
		add(total, BorderLayout.SOUTH);
	}

	@Override
	public void einrichten() {
		helpNr = 50;
		costs.einrichten();
		// Every change to the table model recomputes the sum from the stored cost list, so the
		// total follows edits as they are made.
		costs.table.getModel().addTableModelListener(e -> totalField.setValue(DeductionTablePanel.sum(TaxData.Krankheitskosten.kosten)));
		totalField.setValue(DeductionTablePanel.sum(TaxData.Krankheitskosten.kosten));
	}

	/** Mit erfassten Kosten wird die Berechnung mit dem Selbstbehalt gezeigt. */
	@Override
	public boolean abrechnen() {
		boolean ok = costs.abrechnen();
		// The flag is true only for a positive sum; an empty list or a total of 0 switches the
		// deductible off. It is set before the calculation page recomputes its positions.
		TaxData.Krankheitskosten.selbstbehalt.aktiv = DeductionTablePanel.sum(TaxData.Krankheitskosten.kosten) > 0;
		KrankheitskostenBerechnungPage.positionenAbrechnen();
		reloadBisher();
		// Only the table's own result is returned; the later steps do not affect whether the page
		// may be left.
		return ok;
	}

	@Override
	public void setNames() {
		setName("Krankheitskosten");
		costs.setNames();
		totalField.setName("Krankheitskosten.Total");
	}
}
