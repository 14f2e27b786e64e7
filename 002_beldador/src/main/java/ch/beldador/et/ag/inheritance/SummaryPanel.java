/*
 * Shows the totals of the inheritance dialog's other cards, the net assets and the heir's share as
 * a two-column grid of caption and value labels. No value is stored here. Each value is read again
 * from the dialog's panels and the property list whenever it is asked for. A component listener
 * runs einrichten each time this card becomes visible, so the labels catch up with changes made on
 * the other cards.
 */
package ch.beldador.et.ag.inheritance;

import ch.beldador.et.ag.utils.data.records.property.PropertyList;
import ch.beldador.et.ag.utils.securities.Inheritance;
import ch.beldador.et.lib.panels.ActionSets;

import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JLabel;

/**
 * Karte "Zusammenfassung" einer unverteilten Erbschaft: die Summen der Karten, das Reinvermögen
 * der Erbschaft und der Anteil daran nach dem Erbanteil (Zähler / Nenner).
 */
public class SummaryPanel extends ActionSets {

	private static final long serialVersionUID = 1L;

	private final Inheritance record;
	private final InheritancePanel dialog;
	private final JLabel assetsLabel = new JLabel();
	private final JLabel realEstateLabel = new JLabel();
	private final JLabel debtsLabel = new JLabel();
	private final JLabel otherLabel = new JLabel();
	private final JLabel costsLabel = new JLabel();
	private final JLabel netAssetsLabel = new JLabel();
	private final JLabel shareLabel = new JLabel();

	public SummaryPanel(Inheritance record, InheritancePanel dialog) {
		this.record = record;
		this.dialog = dialog;
		// Zero rows and two columns: each caption/value pair added below fills one row, and rows
		// are added as needed.
		setLayout(new GridLayout(0, 2, 10, 4));
		add(new JLabel("Vermögen, Wertschriften und Guthaben"));
		add(assetsLabel);
		add(new JLabel("Liegenschaften"));
		add(realEstateLabel);
		add(new JLabel("übriges Einkommen und Vermögen"));
		add(otherLabel);
		add(new JLabel("Schulden (ohne Hypotheken)"));
		add(debtsLabel);
		add(new JLabel("Vermögensverwaltungskosten"));
		add(costsLabel);
		add(new JLabel("Reinvermögen der Erbschaft"));
		add(netAssetsLabel);
		add(new JLabel("Ihr Anteil am Reinvermögen"));
		add(shareLabel);
		// die Summen richten sich nach den anderen Karten: beim Zeigen neu rechnen
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				einrichten();
			}
		});
	}

	/** @return Reinvermögen der Erbschaft: Vermögen, Liegenschaften und übriges Vermögen, abzüglich der Schulden */
	public long getNetAssets() {
		// The property value comes from the real-estate panel's list, looked up by this
		// inheritance's id. The cast requires that list to be a PropertyList.
		long realEstate = ((PropertyList) dialog.getRealEstatePanel().getList()).getRealEstateValue(record.id);
		// Management costs are shown on the card but not subtracted here; e.g. assets 100000, real
		// estate 300000, other 5000 and debts 50000 give 355000.
		return dialog.assetsPanel.getTotal() + realEstate + dialog.otherIncomePanel.getTotal() - dialog.debtsPanel.getTotal();
	}

	/** @return Anteil am Reinvermögen nach dem Erbanteil, 0 ohne Nenner */
	public long getShare() {
		// Net assets times numerator over denominator, in double and rounded; e.g. 355000 × 1 / 3
		// = 118333.33 gives 118333. A zero denominator returns 0 instead of dividing.
		return record.denominator == 0 ? 0 : Math.round((double) getNetAssets() * record.numerator / record.denominator);
	}

	@Override
	public void einrichten() {
		assetsLabel.setText("" + dialog.assetsPanel.getTotal());
		realEstateLabel.setText("" + ((PropertyList) dialog.getRealEstatePanel().getList()).getRealEstateValue(record.id));
		otherLabel.setText("" + dialog.otherIncomePanel.getTotal());
		debtsLabel.setText("" + dialog.debtsPanel.getTotal());
		costsLabel.setText("" + dialog.managementCostsPanel.getTotal());
		netAssetsLabel.setText("" + getNetAssets());
		shareLabel.setText("" + getShare());
	}

	@Override
	public void setNames() {
		// Component names use this prefix; of the value labels, only net assets and share get a
		// name.
		String t = "Erbschaft.Zusammenfassung";
		setName(t);
		netAssetsLabel.setName(t + ".Reinvermögen");
		shareLabel.setName(t + ".Anteil");
	}
}
