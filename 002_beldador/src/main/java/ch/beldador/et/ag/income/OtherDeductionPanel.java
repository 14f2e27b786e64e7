package ch.beldador.et.ag.income;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.ag.utils.data.records.OtherDeduction;
import ch.beldador.et.lib.dialogs.DataPanel;

/**
 * Maske eines übrigen Abzugs: Art und abziehbarer Betrag für Kanton und Bund.
 */
public class OtherDeductionPanel extends DataPanel<OtherDeduction> {

	private static final long serialVersionUID = 1L;

	final TextField descriptionField = new TextField();
	final NumField amountField = new NumField();
	final NumField federalField = new NumField();

	public OtherDeductionPanel(OtherDeduction deduction) {
		super(deduction);
		setLayout(new GridBagLayout());
		JPanel deductionPanel = new JPanel(new GridBagLayout());
		deductionPanel.setBorder(createTitledBorder());
		addRow(deductionPanel, 0, "Art des Abzugs", descriptionField);
		addRow(deductionPanel, 1, "Betrag Kanton", amountField);
		addRow(deductionPanel, 2, "Betrag Bund", federalField);
		descriptionField.setMaxLength(60);
		amountField.setLength(8);
		federalField.setLength(8);

		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		add(deductionPanel, c);
		c = new GridBagConstraints();
		c.weighty = 1.0;
		c.gridy = 1;
		add(new JPanel(), c);
	}

	private static void addRow(JPanel panel, int row, String label, JComponent field) {
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 10);
		c.gridy = row;
		panel.add(new JLabel(label), c);
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.gridx = 1;
		c.gridy = row;
		panel.add(field, c);
	}

	@Override
	public void einrichten() {
		helpNr = 31;
		descriptionField.setText(data.description);
		amountField.setValue(data.amount);
		federalField.setValue(data.amountFederal);
	}

	@Override
	public boolean abrechnen() {
		data.description = descriptionField.getText();
		data.amount = amountField.getLongValue();
		data.amountFederal = federalField.getLongValue();
		return new FormValidator(new Validatable[] {descriptionField},
				new Validatable[][] {{amountField, federalField}}).validate();
	}

	@Override
	public void setNames() {
		final String prefix = "ÜbrigeAbzüge";
		setName(prefix);
		descriptionField.setName(prefix + ".Art");
		amountField.setName(prefix + ".Kanton");
		federalField.setName(prefix + ".Bund");
	}
}
