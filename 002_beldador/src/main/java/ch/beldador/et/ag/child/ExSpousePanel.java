/*
 * Edits one ex-spouse record. The constructor stacks three titled panels in one grid column:
 * person and address, kind of alimony, and the amounts for the tax year. einrichten fills the
 * fields from the record, and abrechnen writes them back and then validates. The record therefore
 * keeps what was typed even when valid ends up false. setNames names every component under the
 * prefix ExEhepartner.
 */
package ch.beldador.et.ag.child;

import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.ag.utils.model.person.ExSpouse;
import ch.beldador.et.lib.dialogs.DataPanel;
import ch.beldador.et.lib.fields.CityField;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog zu einer/m Ex-Ehepartner/in: Name, Adresse, Art der Unterhaltsbeiträge und die
 * erhaltenen bzw. bezahlten Beiträge.
 */
public class ExSpousePanel extends DataPanel<ExSpouse> {

	private static final long serialVersionUID = 1L;

	final TextField nameField = new TextField(30);
	final TextField firstNameField = new TextField(30);
	final TextField streetField = new TextField(30);
	final CityField cityField = new CityField();
	final RadioGroup kindGroup = new RadioGroup();
	/**
	 * The two radio buttons carry byte values 1 and 2 and are added to kindGroup, which abrechnen
	 * validates as a single item.
	 */
	final RadioButton instalmentsButton = new RadioButton((byte) 1);
	final RadioButton lumpSumButton = new RadioButton((byte) 2);
	final NumField receivedField = new NumField();
	final NumField paidField = new NumField();

	public ExSpousePanel(ExSpouse data) {
		super(data);
		setLayout(new GridBagLayout());

		JPanel personPanel = new JPanel(new GridBagLayout());
		personPanel.setBorder(createTitledBorder("Ex-Ehepartner/in"));
		// row places the label in column 0 and the field in column 1 of the given grid row.
		row(personPanel, 0, "Name", nameField);
		row(personPanel, 1, "Vorname", firstNameField);
		row(personPanel, 2, "Strasse", streetField);
		row(personPanel, 3, "PLZ/Ort", cityField);
		// The person panel has no vertical weight, so it keeps its preferred height.
		add(personPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		JPanel kindPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		kindPanel.setBorder(createTitledBorder("Art der Unterhaltsbeiträge"));
		instalmentsButton.setText("periodische Unterhaltsbeiträge");
		lumpSumButton.setText("Kapitalabfindung");
		kindGroup.add(instalmentsButton);
		kindGroup.add(lumpSumButton);
		kindPanel.add(instalmentsButton);
		kindPanel.add(lumpSumButton);
		add(kindPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		JPanel amountPanel = new JPanel(new GridBagLayout());
		// The amounts panel title includes the tax year from AppSettings.
		amountPanel.setBorder(createTitledBorder("Unterhaltsbeiträge " + ch.beldador.et.ag.utils.data.TaxData.AppSettings.getTaxYear()));
		row(amountPanel, 0, "erhalten (Einkommen)", receivedField);
		row(amountPanel, 1, "bezahlt (Abzug)", paidField);
		// Only the amounts panel has vertical weight 1.0, so spare height goes to this bottom row
		// and the panels above keep their size.
		add(amountPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	}

	private static void row(JPanel panel, int y, String label, java.awt.Component field) {
		// Labels keep their preferred size and have a 10-pixel gap to the field.
		panel.add(new JLabel(label), new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
		// Unlike in CarePanel, fields here stretch horizontally and take the spare width.
		panel.add(field, new GridBagConstraints(1, y, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	}

	@Override
	public void einrichten() {
		helpNr = 151;
		nameField.setText(data.lastName);
		firstNameField.setText(data.firstName);
		streetField.setText(data.street);
		// The city field holds separate zip and city sub-fields, which are set and read one by
		// one.
		cityField.zipField.setText(data.zip);
		cityField.cityField.setText(data.city);
		// Each button is set from its own flag; if neither flag is true, no kind is selected.
		instalmentsButton.setSelected(data.alimonyInstalments);
		lumpSumButton.setSelected(data.lumpSum);
		receivedField.setValue(data.received);
		paidField.setValue(data.paid);
	}

	@Override
	public boolean abrechnen() {
		data.lastName = nameField.getText();
		data.firstName = firstNameField.getText();
		data.street = streetField.getText();
		data.zip = cityField.zipField.getText();
		data.city = cityField.cityField.getText();
		data.alimonyInstalments = instalmentsButton.isSelected();
		data.lumpSum = lumpSumButton.isSelected();
		// The amounts are read as long values, so the record holds whole numbers.
		data.received = receivedField.getLongValue();
		data.paid = paidField.getLongValue();
		// Name, first name and the kind group are passed as single items, while received and paid
		// are passed together in a separate group array; street and city are not passed.
		FormValidator validator = new FormValidator(new Validatable[] { nameField, firstNameField, kindGroup },
				new Validatable[][] { { receivedField, paidField } });
		data.valid = validator.validate();
		return data.valid;
	}

	@Override
	public void setNames() {
		// Names follow the pattern prefix plus key, for example ExEhepartner.Bezahlt for the paid
		// amount.
		String prefix = "ExEhepartner";
		setName(prefix);
		nameField.setName(prefix + ".Name");
		firstNameField.setName(prefix + ".Vorname");
		streetField.setName(prefix + ".Strasse");
		cityField.setName(prefix + ".PLZOrt");
		instalmentsButton.setName(prefix + ".Periodisch");
		lumpSumButton.setName(prefix + ".Kapitalabfindung");
		receivedField.setName(prefix + ".Erhalten");
		paidField.setName(prefix + ".Bezahlt");
	}
}
