/*
 * Edits the meal-cost part of the training statement that the parent tab returns from getData.
 * einrichten copies days, the reduced flag and the amount from that statement into the fields.
 * commit writes them back, recomputing the amount from the days when the day count is positive.
 * The "Berechnen" button gets no listener in this class; getAddButton hands it to the owner,
 * together with the amount field.
 */
package ch.beldador.et.ag.gaps.training;

import ch.beldador.compos.CheckBox;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.table.TableWidget;
import ch.beldador.et.ag.utils.data.deductions.WeiterbildungAufstellung;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.lib.gui.BasePanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Register "Verpflegung": Mehrkosten der auswärtigen Verpflegung an den Weiterbildungstagen.
 */
public class MealCostsPanel extends BasePanel {

	private static final long serialVersionUID = 1L;

	private final WeiterbildungTabs parentTab;

	private final NumField daysField = new NumField();
	private final CheckBox reducedBox = new CheckBox();
	private final NumField amountField = new NumField();
	private final JButton addButton = new JButton("Berechnen");

	public MealCostsPanel(WeiterbildungTabs parentTab) {
		this.parentTab = parentTab;
		setLayout(new GridBagLayout());
		setBorder(createTitledBorder("Mehrkosten der Verpflegung"));
		GridBagConstraints con = new GridBagConstraints();
		con.anchor = GridBagConstraints.WEST;
		con.gridx = 0;
		con.gridy = 0;
		add(new JLabel("Tage mit auswärtiger Verpflegung"), con);
		con.gridx = 1;
		daysField.setLength(5);
		add(daysField, con);
		con.gridx = 0;
		con.gridy = 1;
		con.gridwidth = 2;
		reducedBox.setText("Verpflegung verbilligt (Kantine, Beiträge des Arbeitgebers)");
		add(reducedBox, con);
		con.gridy = 2;
		con.gridwidth = 1;
		add(new JLabel("Mehrkosten"), con);
		con.gridx = 1;
		amountField.setLength(8);
		add(amountField, con);
		con.gridx = 2;
		add(addButton, con);
		con.gridx = 3;
		con.gridy = 3;
		con.weightx = 1.0;
		con.weighty = 1.0;
		// The empty panel in column 3, row 3 takes all extra width and height, so the inputs stay
		// packed in the top left corner.
		add(new JPanel(), con);
	}

	public NumField getAmountField() {
		return amountField;
	}

	public JButton getAddButton() {
		return addButton;
	}

	public void einrichten() {
		WeiterbildungAufstellung data = parentTab.getData();
		daysField.setValue(data.mealDays);
		reducedBox.setSelected(data.mealReduced);
		amountField.setValue(data.mealCosts);
	}

	/**
	 * Übernimmt die Eingaben; mit Tagen werden die Mehrkosten daraus berechnet: pro Tag Fr. 15.-
	 * (verbilligt Fr. 7.50), höchstens Fr. 3200.- (verbilligt Fr. 1600.-) im Jahr.
	 */
	public void commit() {
		WeiterbildungAufstellung data = parentTab.getData();
		// The cast drops any fraction, so an entry of 2.5 days is stored as 2.
		data.mealDays = (int) daysField.getValue();
		data.mealReduced = reducedBox.isSelected();
		// Only a positive day count replaces the amount; with zero days the typed amount is kept.
		// Otherwise it is days times AMOUNT_75 capped at LONG_1600 when reduced, or days times
		// AMOUNT_15 capped at LONG_3200 when not.
		if (data.mealDays > 0)
			amountField.setValue(data.mealReduced ? Math.min(data.mealDays * AppSettings.AMOUNT_75, AppSettings.LONG_1600)
					: Math.min(data.mealDays * AppSettings.AMOUNT_15, AppSettings.LONG_3200));
		// The amount is read back from the field after the possible recomputation, so the stored
		// value matches what the field shows.
		data.mealCosts = amountField.getValue();
	}

	public void showWarnings() {
		// showWarnings passes true and hideWarnings passes false to TableWidget.setPanelEnabled
		// for this panel.
		TableWidget.setPanelEnabled(this, "", true);
	}

	public void hideWarnings() {
		TableWidget.setPanelEnabled(this, "", false);
	}

	public void setNames() {
		setName("WB.Verpflegung");
		daysField.setName("WB.Verpflegung.Tage");
		reducedBox.setName("WB.Verpflegung.Verbilligt");
		amountField.setName("WB.Verpflegung.Betrag");
	}
}
