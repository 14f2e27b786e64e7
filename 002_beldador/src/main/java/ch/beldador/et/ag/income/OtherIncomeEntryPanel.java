/*
 * Edits one other-income entry: recipient, kind, the paying office's address on two lines and the
 * amount. The person comes from a PersonChoice panel, and the kind from a combo over
 * OtherIncome.KIND_LABELS. einrichten fills the fields from the record; abrechnen writes every
 * field back and then validates only the kind and amount. setNames puts all field names under the
 * ÜbrigeEinkünfte prefix, including those of the person panel.
 */
package ch.beldador.et.ag.income;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

import ch.beldador.compos.combo.ComboBoxBase;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.income.OtherIncome;
import ch.beldador.et.lib.dialogs.DataPanel;

/**
 * Maske einer übrigen Einkunft: Empfänger, Art, Auszahlungsstelle und Betrag.
 */
public class OtherIncomeEntryPanel extends DataPanel<OtherIncome> {

	private static final long serialVersionUID = 1L;

	final PersonChoice personPanel = new PersonChoice("Empfänger");
	final ComboBoxBase<String> kindBox = new ComboBoxBase<String>(OtherIncome.KIND_LABELS);
	final TextField address1Field = new TextField();
	final TextField address2Field = new TextField();
	final NumField amountField = new NumField();

	public OtherIncomeEntryPanel(OtherIncome entry) {
		super(entry);


		JPanel incomePanel = new JPanel(new GridBagLayout());
		incomePanel.setBorder(createTitledBorder());
		addFieldRow(incomePanel, 0, "Art der Einkunft", kindBox);
		// The two address rows are labelled as one phrase split over both lines.
		addFieldRow(incomePanel, 1, "Anschrift der", address1Field);
		addFieldRow(incomePanel, 2, "Auszahlungsstelle", address2Field);
		// The tax year in the label is read once, when the panel is built.
		addFieldRow(incomePanel, 3, "Betrag " + TaxData.AppSettings.getTaxYear(), amountField);
		address1Field.setMaxLength(40);
		address2Field.setMaxLength(40);
		amountField.setLength(8);

		// The person section comes first, followed by the income fields.
		addSections(personPanel, incomePanel);
	}

	@Override
	public void einrichten() {
		helpNr = 29;
		personPanel.setPerson(data.person);
		// The kind is held as text in kind1, not as an index into KIND_LABELS.
		kindBox.setText(data.kind1);
		address1Field.setText(data.address1);
		address2Field.setText(data.address2);
		amountField.setValue(data.amount);
	}

	@Override
	public boolean abrechnen() {
		data.person = personPanel.getPerson();
		data.kind1 = kindBox.getText();
		data.address1 = address1Field.getText();
		data.address2 = address2Field.getText();
		data.amount = amountField.getLongValue();
		// Person and address fields are stored but not validated; only the kind and amount can
		// make this return false.
		return new FormValidator(new Validatable[] {kindBox, amountField}).validate();
	}

	@Override
	public void setNames() {
		final String prefix = "ÜbrigeEinkünfte";
		setName(prefix);
		// The person panel names its own fields under the same prefix.
		personPanel.setNames(prefix);
		kindBox.setName(prefix + ".Art");
		address1Field.setName(prefix + ".Anschrift1");
		address2Field.setName(prefix + ".Anschrift2");
		amountField.setName(prefix + ".Betrag");
	}
}
