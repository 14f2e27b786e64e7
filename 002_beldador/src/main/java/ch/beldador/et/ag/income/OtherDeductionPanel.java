/*
 * Edits one other deduction: a description and separate deductible amounts for canton and federal
 * tax, both limited to 8 positions. einrichten copies the record into the fields, and abrechnen
 * writes them back before validating. setNames gives each field a name under the ÜbrigeAbzüge
 * prefix.
 */
package ch.beldador.et.ag.income;

import java.awt.GridBagLayout;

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
		JPanel deductionPanel = new JPanel(new GridBagLayout());
		deductionPanel.setBorder(createTitledBorder());
		addFieldRow(deductionPanel, 0, "Art des Abzugs", descriptionField);
		addFieldRow(deductionPanel, 1, "Betrag Kanton", amountField);
		addFieldRow(deductionPanel, 2, "Betrag Bund", federalField);
		descriptionField.setMaxLength(60);
		amountField.setLength(8);
		federalField.setLength(8);
		addSections(deductionPanel);
	}

	@Override
	public void einrichten() {
		helpNr = 31;
		descriptionField.setText(data.description);
		// The cantonal amount is stored in amount, and the federal amount in amountFederal.
		amountField.setValue(data.amount);
		federalField.setValue(data.amountFederal);
	}

	@Override
	public boolean abrechnen() {
		data.description = descriptionField.getText();
		// The values are stored in the record before validation, so they are kept even when it
		// fails.
		data.amount = amountField.getLongValue();
		data.amountFederal = federalField.getLongValue();
		// The description is checked on its own, while the cantonal and federal amounts are passed
		// together as one group.
		return new FormValidator(new Validatable[] {descriptionField},
				new Validatable[][] {{amountField, federalField}}).validate();
	}

	@Override
	public void setNames() {
		// The names use the umlauts as written, and other code that looks up fields by name must
		// match them exactly.
		final String prefix = "ÜbrigeAbzüge";
		setName(prefix);
		descriptionField.setName(prefix + ".Art");
		amountField.setName(prefix + ".Kanton");
		federalField.setName(prefix + ".Bund");
	}
}
