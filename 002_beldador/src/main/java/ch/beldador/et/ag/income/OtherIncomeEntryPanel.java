package ch.beldador.et.ag.income;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.combo.ComboBoxBase;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.income.OtherIncome;
import ch.beldador.et.lib.dialogs.DataPanel;
import ch.beldador.et.tax.utils.AppSettings;

/**
 * Maske einer übrigen Einkunft: Empfänger, Art, Auszahlungsstelle und Betrag.
 */
public class OtherIncomeEntryPanel extends DataPanel<OtherIncome> {

	private static final long serialVersionUID = 1L;

	final RadioGroup personGroup = new RadioGroup();
	final RadioButton ownerButton = new RadioButton((byte) 0);
	final RadioButton spouseButton = new RadioButton((byte) 1);
	final ComboBoxBase<String> kindBox = new ComboBoxBase<String>(OtherIncome.KIND_LABELS);
	final TextField address1Field = new TextField();
	final TextField address2Field = new TextField();
	final NumField amountField = new NumField();

	public OtherIncomeEntryPanel(OtherIncome entry) {
		super(entry);
		setLayout(new GridBagLayout());

		JPanel personPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		personPanel.setBorder(createTitledBorder("Empfänger"));
		ownerButton.setText(AppSettings.PERSON_TYPE_0);
		spouseButton.setText(AppSettings.PERSON_TYPE_1);
		personGroup.add(ownerButton);
		personGroup.add(spouseButton);
		personPanel.add(ownerButton);
		personPanel.add(spouseButton);

		JPanel incomePanel = new JPanel(new GridBagLayout());
		incomePanel.setBorder(createTitledBorder());
		addRow(incomePanel, 0, "Art der Einkunft", kindBox);
		addRow(incomePanel, 1, "Anschrift der", address1Field);
		addRow(incomePanel, 2, "Auszahlungsstelle", address2Field);
		addRow(incomePanel, 3, "Betrag " + TaxData.AppSettings.getTaxYear(), amountField);
		address1Field.setMaxLength(40);
		address2Field.setMaxLength(40);
		amountField.setLength(8);

		JComponent[] sections = {personPanel, incomePanel, new JPanel()};
		for (int row = 0; row < sections.length; row++) {
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1.0;
			c.weighty = row == sections.length - 1 ? 1.0 : 0.0;
			c.gridy = row;
			add(sections[row], c);
		}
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
		helpNr = 29;
		spouseButton.setEnabled(TaxData.CivilStatus.isMarried());
		personGroup.getButton(data.person).setSelected(true);
		kindBox.setText(data.kind1);
		address1Field.setText(data.address1);
		address2Field.setText(data.address2);
		amountField.setValue(data.amount);
	}

	@Override
	public boolean abrechnen() {
		data.person = personGroup.getSelectedValue();
		data.kind1 = kindBox.getText();
		data.address1 = address1Field.getText();
		data.address2 = address2Field.getText();
		data.amount = amountField.getLongValue();
		return new FormValidator(new Validatable[] {kindBox, amountField}).validate();
	}

	@Override
	public void setNames() {
		final String prefix = "ÜbrigeEinkünfte";
		setName(prefix);
		ownerButton.setName(prefix + ".Person.Erfasser");
		spouseButton.setName(prefix + ".Person.Ehepartner");
		kindBox.setName(prefix + ".Art");
		address1Field.setName(prefix + ".Anschrift1");
		address2Field.setName(prefix + ".Anschrift2");
		amountField.setName(prefix + ".Betrag");
	}
}
