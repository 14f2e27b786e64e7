package ch.beldador.et.ag.income;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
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
import ch.beldador.et.tax.utils.AppSettings;

/**
 * Maske einer Rente aus Sozialversicherung: Empfänger, Art, Auszahlungsstelle, Beginn und Betrag.
 */
public class PensionEntryPanel extends DataPanel<PensionIncome> {

	private static final long serialVersionUID = 1L;

	final RadioGroup personGroup = new RadioGroup();
	final RadioButton ownerButton = new RadioButton((byte) 0);
	final RadioButton spouseButton = new RadioButton((byte) 1);
	final RadioGroup kindGroup = new RadioGroup();
	final TextField address1Field = new TextField();
	final TextField address2Field = new TextField();
	final DateField startField = new DateField();
	final NumField amountField = new NumField();

	public PensionEntryPanel(PensionIncome entry) {
		super(entry);
		setLayout(new GridBagLayout());

		JPanel personPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		personPanel.setBorder(createTitledBorder("Rentenempfänger"));
		ownerButton.setText(AppSettings.PERSON_TYPE_0);
		spouseButton.setText(AppSettings.PERSON_TYPE_1);
		personGroup.add(ownerButton);
		personGroup.add(spouseButton);
		personPanel.add(ownerButton);
		personPanel.add(spouseButton);
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.gridx = 0;
		c.gridy = 0;
		add(personPanel, c);

		JPanel kindPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		kindPanel.setBorder(createTitledBorder("Art der Rente"));
		for (byte kind = 1; kind < PensionIncome.KIND_LABELS.length; kind++) {
			RadioButton button = new RadioButton(kind);
			button.setText(PensionIncome.KIND_LABELS[kind]);
			button.setName("Rente.Art." + kind);
			kindGroup.add(button);
			kindPanel.add(button);
		}
		c.gridy = 1;
		add(kindPanel, c);

		JPanel paymentPanel = new JPanel(new GridBagLayout());
		paymentPanel.setBorder(createTitledBorder());
		addRow(paymentPanel, 0, "Anschrift der", address1Field);
		addRow(paymentPanel, 1, "Auszahlungsstelle", address2Field);
		addRow(paymentPanel, 2, "Beginn der Zahlung", startField);
		addRow(paymentPanel, 3, "erhaltener Betrag " + TaxData.AppSettings.getTaxYear(), amountField);
		address1Field.setMaxLength(40);
		address2Field.setMaxLength(40);
		startField.setRange(TaxData.AppSettings.getMinDate(), TaxData.AppSettings.getMaxDate());
		amountField.setLength(8);
		c.gridy = 2;
		add(paymentPanel, c);

		c = new GridBagConstraints();
		c.weighty = 1.0;
		c.gridy = 3;
		add(new JPanel(), c);
	}

	private static void addRow(JPanel panel, int row, String label, TextField field) {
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
		helpNr = 1;
		spouseButton.setEnabled(TaxData.CivilStatus.isMarried());
		personGroup.getButton(data.person).setSelected(true);
		kindGroup.getButton(data.kind).setSelected(true);
		address1Field.setText(data.address1);
		address2Field.setText(data.address2);
		startField.setText(data.paymentStart);
		amountField.setValue(data.amount);
	}

	@Override
	public boolean abrechnen() {
		data.person = personGroup.getSelectedValue();
		data.kind = kindGroup.getSelectedValue();
		data.address1 = address1Field.getText();
		data.address2 = address2Field.getText();
		data.paymentStart = startField.getText();
		data.amount = amountField.getValue();
		FormValidator validator = new FormValidator(new Validatable[] {startField, amountField},
				new Validatable[][] {{address1Field, address2Field}});
		return validator.validate();
	}

	@Override
	public void setNames() {
		final String prefix = "Rente";
		setName(prefix);
		ownerButton.setName(prefix + ".Person.Erfasser");
		spouseButton.setName(prefix + ".Person.Ehepartner");
		address1Field.setName(prefix + ".Anschrift1");
		address2Field.setName(prefix + ".Anschrift2");
		startField.setName(prefix + ".Beginn");
		amountField.setName(prefix + ".Betrag");
	}
}
