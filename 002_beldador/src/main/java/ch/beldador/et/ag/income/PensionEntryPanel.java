/*
 * Edits one PensionIncome record in a dialog of three stacked sections: the recipient, the kind of
 * pension as radio buttons, and the paying office with start date and amount received in the tax
 * year. The constructor builds and limits the widgets once. einrichten copies the record into them
 * and abrechnen copies them back. abrechnen writes the record before it validates, so the record
 * holds the entered values even when validation fails. setNames gives every widget a name under
 * the prefix "Rente".
 */
package ch.beldador.et.ag.income;

import java.awt.FlowLayout;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.input.DateField;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.income.PensionIncome;
import ch.beldador.et.lib.dialogs.DataPanel;

/**
 * Maske einer Rente aus Sozialversicherung: Empfänger, Art, Auszahlungsstelle, Beginn und Betrag.
 */
public class PensionEntryPanel extends DataPanel<PensionIncome> {

	private static final long serialVersionUID = 1L;

	final PersonChoice personPanel = new PersonChoice("Rentenempfänger");
	final RadioGroup kindGroup = new RadioGroup();
	final TextField address1Field = new TextField();
	final TextField address2Field = new TextField();
	final DateField startField = new DateField();
	final NumField amountField = new NumField();

	public PensionEntryPanel(PensionIncome entry) {
		super(entry);


		JPanel kindPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		kindPanel.setBorder(createTitledBorder("Art der Rente"));
		// The loop starts at 1, so index 0 of KIND_LABELS never gets a button. With four labels,
		// buttons for kinds 1, 2 and 3 are made. Each button carries its kind as its byte value,
		// so the group returns the stored code directly.
		for (byte kind = 1; kind < PensionIncome.KIND_LABELS.length; kind++) {
			RadioButton button = new RadioButton(kind);
			button.setText(PensionIncome.KIND_LABELS[kind]);
			button.setName("Rente.Art." + kind);
			kindGroup.add(button);
			kindPanel.add(button);
		}

		JPanel paymentPanel = new JPanel(new GridBagLayout());
		paymentPanel.setBorder(createTitledBorder());
		addFieldRow(paymentPanel, 0, "Anschrift der", address1Field);
		addFieldRow(paymentPanel, 1, "Auszahlungsstelle", address2Field);
		addFieldRow(paymentPanel, 2, "Beginn der Zahlung", startField);
		addFieldRow(paymentPanel, 3, "erhaltener Betrag " + TaxData.AppSettings.getTaxYear(), amountField);
		address1Field.setMaxLength(40);
		address2Field.setMaxLength(40);
		// Dates outside the minimum and maximum from the app settings are out of range for the
		// start field.
		startField.setRange(TaxData.AppSettings.getMinDate(), TaxData.AppSettings.getMaxDate());
		amountField.setLength(8);

		addSections(personPanel, kindPanel, paymentPanel);
	}

	@Override
	public void einrichten() {
		helpNr = 1;
		personPanel.setPerson(data.person);
		// data.kind is expected to match one of the button values created in the constructor,
		// which run from 1 upward.
		kindGroup.getButton(data.kind).setSelected(true);
		address1Field.setText(data.address1);
		address2Field.setText(data.address2);
		startField.setText(data.paymentStart);
		amountField.setValue(data.amount);
	}

	@Override
	public boolean abrechnen() {
		data.person = personPanel.getPerson();
		data.kind = kindGroup.getSelectedValue();
		data.address1 = address1Field.getText();
		data.address2 = address2Field.getText();
		data.paymentStart = startField.getText();
		data.amount = amountField.getValue();
		// Start date and amount are checked each on their own, while the two address lines are
		// handed over together as one group in the second array.
		FormValidator validator = new FormValidator(new Validatable[] {startField, amountField},
				new Validatable[][] {{address1Field, address2Field}});
		return validator.validate();
	}

	@Override
	public void setNames() {
		final String prefix = "Rente";
		setName(prefix);
		personPanel.setNames(prefix);
		address1Field.setName(prefix + ".Anschrift1");
		address2Field.setName(prefix + ".Anschrift2");
		startField.setName(prefix + ".Beginn");
		amountField.setName(prefix + ".Betrag");
	}
}
