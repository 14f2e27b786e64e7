/*
 * Edits one care recipient. The constructor lays out name, first name, birth date and two
 * checkboxes in a titled grid. einrichten copies the record into the fields, and abrechnen copies
 * the fields back and then validates. Because every value is written before validation, invalid
 * input is still stored and is marked only by the valid flag.
 */
package ch.beldador.et.ag.child;

import ch.beldador.compos.CheckBox;
import ch.beldador.compos.input.DateField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.person.CareRecipient;
import ch.beldador.et.lib.dialogs.DataPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog zu einer im Haushalt betreuten pflegebedürftigen Person.
 */
public class CarePanel extends DataPanel<CareRecipient> {

	private static final long serialVersionUID = 1L;

	final TextField nameField = new TextField(30);
	final TextField firstNameField = new TextField(30);
	/**
	 * Birth dates are limited to the range given by the AppSettings minimum and maximum dates.
	 */
	final DateField birthDateField = new DateField(TaxData.AppSettings.getMinDate(), TaxData.AppSettings.getMaxDate());
	final CheckBox helplessCheck = new CheckBox("bezieht eine Hilflosenentschädigung");
	final CheckBox spitexCheck = new CheckBox("wird (auch) durch die Spitex gepflegt");

	public CarePanel(CareRecipient data) {
		super(data);
		setLayout(new GridBagLayout());
		JPanel personPanel = new JPanel(new GridBagLayout());
		personPanel.setBorder(createTitledBorder("Betreute Person"));
		String[] labels = {"Name", "Vorname", "Geburtsdatum"};
		// labels and fields are paired by index, so both arrays must keep the same length and
		// order.
		TextField[] fields = {nameField, firstNameField, birthDateField};
		for (int i = 0; i < fields.length; i++) {
			// The label goes in column 0 with a 10-pixel right inset, and the field goes in column
			// 1 with horizontal weight 1.0.
			personPanel.add(new JLabel(labels[i]), new GridBagConstraints(0, i, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
			personPanel.add(fields[i], new GridBagConstraints(1, i, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		}
		// The checkboxes span both columns in rows 3 and 4, directly below the three field rows.
		personPanel.add(helplessCheck, new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		personPanel.add(spitexCheck, new GridBagConstraints(0, 4, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		// The person panel fills the width and is anchored top-left, with weight 1.0 in both
		// directions, so spare height stays below it.
		add(personPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	}

	@Override
	public void einrichten() {
		// Help number 121, the same as on the list page.
		helpNr = 121;
		nameField.setText(data.lastName);
		firstNameField.setText(data.firstName);
		birthDateField.setText(data.birthDate);
		helplessCheck.setSelected(data.helpless);
		spitexCheck.setSelected(data.spitex);
	}

	@Override
	public boolean abrechnen() {
		// All fields are written before validation runs.
		data.lastName = nameField.getText();
		data.firstName = firstNameField.getText();
		data.birthDate = birthDateField.getText();
		data.helpless = helplessCheck.isSelected();
		data.spitex = spitexCheck.isSelected();
		// Only the three text fields decide valid; the checkboxes are never checked.
		data.valid = new FormValidator(new Validatable[] { nameField, firstNameField, birthDateField }).validate();
		return data.valid;
	}

	@Override
	public void setNames() {
		// Each component name is this prefix plus a short key, for example Betreuung.GebDat for
		// the birth date.
		String prefix = "Betreuung";
		setName(prefix);
		nameField.setName(prefix + ".Name");
		firstNameField.setName(prefix + ".Vorname");
		birthDateField.setName(prefix + ".GebDat");
		helplessCheck.setName(prefix + ".Hilflos");
		spitexCheck.setName(prefix + ".Spitex");
	}
}
