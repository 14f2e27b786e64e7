/*
 * Form for one supported person: a same-household question, a Switzerland/abroad choice, name,
 * address, birth date, reason and yearly amount, all copied into a SupportData record. einrichten
 * loads the record into the fields and only then sets loaded, so the saveData calls that the
 * radio-button listeners trigger during loading do nothing. After that, each radio change clears
 * the fields it hides (asking first if they hold text), toggles visibility, saves and repacks the
 * parent window. abrechnen saves once more and validates.
 */
package ch.beldador.et.ag.child;

import ch.beldador.compos.CompoLib;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.compos.input.DateField;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextArea;
import ch.beldador.compos.input.TextField;
import ch.beldador.et.lib.fields.CityField;
import ch.beldador.et.lib.dialogs.DataPanel;
import ch.beldador.et.lib.dialogs.HelpButton;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.SupportData;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SupportPanel extends DataPanel<SupportData> {

	private boolean loaded;
	private final TextArea reason;
	JLabel zipLabel;
	JLabel streetLabel;
	private final ButtonGroup yesNoGroup = new ButtonGroup();
	CityField cityInput;
	TextField streetField;
	JPanel reasonPanel;
	private final NumField amountField;
	RadioButton noButton;
	RadioButton yesButton;
	private final JPanel yesNoPanel;
	JPanel personPanel;
	private final JLabel birthLabel;
	private final JLabel firstNameLabel;
	private final JLabel nameLabel;
	private final DateField birthDateField;
	private final TextField firstNameField;
	private final TextField nameField;
	private final RadioGroup placeGroup;
	private final RadioButton swissButton;
	private final RadioButton abroadButton;
	private final JPanel placePanel;
	private final TextField abroadCityField;

	/**
	 * Lays out the sections in one GridBag column: household question (row 0), place choice (1),
	 * person data (2), reason and amount (3), then a hint (6) and a bottom filler.
	 */
	public SupportPanel(SupportData data) {
		super(data);

		this.loaded = false;
		GridBagConstraints cc;
		this.setLayout(new GridBagLayout());

		yesNoPanel = new JPanel();
		yesNoPanel.setLayout(new BorderLayout());
		yesNoPanel.setBorder(createTitledBorder("Lebt die unterstützte Person im gleichen Haushalt?"));
		cc = new GridBagConstraints();
		cc.anchor = GridBagConstraints.NORTHWEST;
		cc.fill = GridBagConstraints.HORIZONTAL;
		add(yesNoPanel, cc);

		yesButton = new RadioButton();
		yesNoGroup.add(yesButton);
		// Shared by Ja and Nein; hh says whether the address rows are shown. Choosing Ja hides
		// them, but only after street, city, place and abroad fields are cleared, either because
		// they are already empty or because the user agrees to discard them. Refusing selects Nein
		// again and the rows stay visible.
		ActionListener yesLis = new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				boolean hh = true;
				if (yesButton.isSelected()) {
					final Validatable[] compos = { streetField, cityInput,
							placeGroup, abroadCityField };
					if (CompoLib.allClear(compos)
							|| MessageDialog.confirmDiscardDefault()) {
						CompoLib.clearAndUnmark(compos);
						hh = false;

					} else
						noButton.setSelected(true);
				}
				streetLabel.setVisible(hh);
				streetField.setVisible(hh);
				// The Swiss zip/city input additionally needs Schweiz selected, because it shares
				// its grid cell with the abroad field.
				cityInput.setVisible(hh && swissButton.isSelected());
				placePanel.setVisible(hh);
				abroadCityField.setVisible(hh);

				saveData();
				updateZipLabel();
				if (parentWin != null)
					parentWin.pack();
			}

		};
		yesButton.addActionListener(yesLis);
		// Ja is the initial choice until einrichten applies the record.
		yesButton.setSelected(true);
		yesButton.setMnemonic('j');
		yesButton.setMargin(new Insets(2, 2, 2, 10));
		yesButton.setText("Ja");
		yesNoPanel.add(yesButton, BorderLayout.WEST);

		noButton = new RadioButton();
		yesNoGroup.add(noButton);
		noButton.addActionListener(yesLis);
		noButton.setMnemonic('n');
		noButton.setText("Nein");
		yesNoPanel.add(noButton);
		swissButton = new RadioButton();
		// These byte values become the stored place via placeGroup: 1 for Switzerland, 0 for
		// abroad; einrichten and updateZipLabel treat -1 as no choice yet.
		swissButton.setValue((byte) 1);
		swissButton.setText("Schweiz");

		abroadButton = new RadioButton();
		abroadButton.setText("Ausland");
		abroadButton.setValue((byte) 0);

		// Switching place discards the entries of the side being left: moving to abroad clears the
		// Swiss zip and city, moving to Schweiz clears the abroad text. If the user refuses, the
		// previous button is selected again.
		ActionListener actionListener = new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (abroadButton.isSelected()) {
					if (CompoLib.isAllClear(cityInput)
							|| MessageDialog.confirmDiscardDefault())
						CompoLib.clearAllIn(cityInput);
					else
						swissButton.setSelected(true);
				} else if (swissButton.isSelected()) {
					if (abroadCityField.isClear()
							|| MessageDialog.confirmDiscardDefault())
						abroadCityField.clearValue();
					else
						abroadButton.setSelected(true);
				}
				// Visibility is set from the final selection, so a refused switch keeps the old
				// field visible.
				cityInput.setVisible(swissButton.isSelected());
				saveData();
				updateZipLabel();
				abroadCityField.setVisible(abroadButton.isSelected());
				if (parentWin != null)
					parentWin.pack();
			}

		};
		swissButton.addActionListener(actionListener);
		abroadButton.addActionListener(actionListener);
		placePanel = new JPanel();
		placePanel.setBorder(createTitledBorder(" Wo lebt die unterstützte Person?"));
		placePanel.setLayout(new BorderLayout());
		abroadButton.setMargin(new Insets(2, 2, 2, 10));
		placePanel.add(abroadButton, BorderLayout.WEST);
		placePanel.add(swissButton);

		placeGroup = new RadioGroup();
		placeGroup.add(abroadButton);
		placeGroup.add(swissButton);
		cc = new GridBagConstraints();
		cc.anchor = GridBagConstraints.NORTHWEST;
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.gridy = 1;
		cc.gridx = 0;
		add(placePanel, cc);

		personPanel = new JPanel();
		personPanel.setLayout(new GridBagLayout());
		personPanel.setBorder(createTitledBorder(""));
		cc = new GridBagConstraints();
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.anchor = GridBagConstraints.NORTHWEST;
		cc.weightx = 1;
		cc.gridx = 0;
		cc.gridy = 2;
		add(personPanel, cc);
		nameLabel = new JLabel();
		cc = new GridBagConstraints();
		// The 80 pixels of internal padding on this first label widen column 0 for every row of
		// the person panel.
		cc.ipadx = 80;
		cc.anchor = GridBagConstraints.WEST;
		cc.weightx = 0;
		cc.gridy = 0;
		cc.gridx = 0;
		personPanel.add(nameLabel, cc);
		nameLabel.setText("Name");
		nameField = new TextField();
		nameField.setLength(30);
		cc = new GridBagConstraints();
		cc.ipadx = 200;
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.weightx = 1;
		cc.anchor = GridBagConstraints.NORTHWEST;
		cc.gridx = 1;
		cc.gridy = 0;
		personPanel.add(nameField, cc);
		firstNameLabel = new JLabel();
		cc = new GridBagConstraints();
		cc.anchor = GridBagConstraints.WEST;
		cc.weightx = 0;
		cc.gridy = 1;
		cc.gridx = 0;
		personPanel.add(firstNameLabel, cc);
		firstNameLabel.setText("Vorname");
		firstNameField = new TextField();
		firstNameField.setLength(30);
		cc = new GridBagConstraints();
		cc.anchor = GridBagConstraints.NORTHWEST;
		cc.weightx = 0;
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.gridx = 1;
		cc.gridy = 1;
		personPanel.add(firstNameField, cc);
		streetLabel = new JLabel();
		cc = new GridBagConstraints();
		cc.anchor = GridBagConstraints.WEST;
		cc.gridy = 2;
		cc.gridx = 0;
		personPanel.add(streetLabel, cc);
		streetLabel.setText("Strasse");
		streetField = new TextField();
		streetField.setLength(30);
		cc = new GridBagConstraints();
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.anchor = GridBagConstraints.NORTHWEST;
		cc.weightx = 0;
		cc.gridx = 1;
		cc.gridy = 2;
		personPanel.add(streetField, cc);
		zipLabel = new JLabel();
		cc = new GridBagConstraints();
		cc.anchor = GridBagConstraints.WEST;
		cc.gridy = 3;
		cc.gridx = 0;
		personPanel.add(zipLabel, cc);
		zipLabel.setText("PLZ/Ort");
		cityInput = new CityField();

		cc = new GridBagConstraints();
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.weightx = 0;
		cc.anchor = GridBagConstraints.NORTHWEST;
		cc.gridx = 1;
		cc.gridy = 3;
		personPanel.add(cityInput, cc);
		abroadCityField = new TextField();

		// shares the grid cell with the Swiss city input; only one of them is visible
		personPanel.add(abroadCityField, cc);
		birthLabel = new JLabel();
		cc = new GridBagConstraints();
		cc.anchor = GridBagConstraints.WEST;
		cc.gridy = 4;
		cc.gridx = 0;
		personPanel.add(birthLabel, cc);
		birthLabel.setText("Geburtsdatum");
		birthDateField = new DateField();

		birthDateField.setRangeWithDefaults(TaxData.AppSettings.getMinDate(),
				TaxData.AppSettings.getMaxDate(), -1);
		cc = new GridBagConstraints();
		cc.weightx = 0;
		cc.anchor = GridBagConstraints.NORTHWEST;
		cc.gridx = 1;
		cc.gridy = 4;
		personPanel.add(birthDateField, cc);
		reasonPanel = new JPanel();
		reasonPanel.setLayout(new GridBagLayout());
		reasonPanel.setBorder(createTitledBorder("Grund der Bedürftigkeit"));
		cc = new GridBagConstraints();
		cc.weightx = 1;
		cc.anchor = GridBagConstraints.NORTHWEST;
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.gridy = 3;
		cc.gridx = 0;
		this.add(reasonPanel, cc);
		reason = new TextArea();
		reason.setMaxLength(90);
		cc = new GridBagConstraints();
		cc.ipady = 50;
		cc.weightx = 1;
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.gridx = 1;
		cc.gridy = 0;
		reasonPanel.add(reason, cc);
		JLabel betragLabel = new JLabel();
		betragLabel.setText("Betrag");
		cc = new GridBagConstraints();
		cc.ipadx = 80;
		cc.weightx = 0;
		cc.anchor = GridBagConstraints.NORTHWEST;
		cc.gridy = 1;
		cc.gridx = 0;
		reasonPanel.add(betragLabel, cc);
		amountField = new NumField();
		amountField.setLength(8);

		amountField.setLength(8);

		// Pinning the minimum size to the field's own width and height keeps GridBagLayout from
		// collapsing it when the dialog is too narrow for preferred sizes.
		amountField.setMinimumSize(new java.awt.Dimension(amountField
				.getFieldWidth(), amountField.getFieldHeight()));
		amountField.setToolTipText("Betrag der Unterstützung pro Jahr in CHF");
		cc = new GridBagConstraints();
		cc.anchor = GridBagConstraints.WEST;
		cc.weightx = 0;
		cc.gridy = 1;
		cc.gridx = 1;
		reasonPanel.add(amountField, cc);

		javax.swing.JPanel hintPanel = new javax.swing.JPanel();
		cc = new java.awt.GridBagConstraints();
		cc.fill = java.awt.GridBagConstraints.HORIZONTAL;
		cc.gridy = 6;
		cc.gridx = 0;
		this.add(hintPanel, cc);
		hintPanel.setBorder(createTitledBorder("Hinweis"));
		hintPanel.setLayout(new BorderLayout());
		hintPanel.add(new JLabel("Bitte Zahlungsnachweis einreichen."),
				BorderLayout.WEST);
		// Help topic 120 is the same one einrichten sets as helpNr.
		HelpButton helpBtn = new HelpButton("siehe Hilfe", 120);
		hintPanel.add(helpBtn, BorderLayout.EAST);
		javax.swing.JPanel btmPanel = new javax.swing.JPanel();
		cc = new java.awt.GridBagConstraints();
		cc.weighty = 1;
		// An empty filler in a far row with weighty 1 takes all extra height, keeping the sections
		// packed at the top.
		cc.gridy = 255;
		cc.gridx = 0;
		this.add(btmPanel, cc);

	}

	@Override
	public void einrichten() {
		helpNr = 120;

		SupportData rec = this.data;
		if (rec != null) {
			// The address fields are cleared before the click so the listener finds them empty and
			// hides them without the discard prompt.
			if (rec.livesTogether) {
				yesButton.setSelected(true);
				final Validatable[] compos = { streetField, cityInput,
						placeGroup, abroadCityField };
				CompoLib.clearAndUnmark(compos);
				yesButton.doClick();
			} else {
				noButton.setSelected(true);
				// doClick runs the shared listener so visibility matches Nein; its saveData call
				// is ignored because loaded is still false.
				noButton.doClick();
			}
			// -1 means no place was chosen, so both place inputs stay hidden until the user picks
			// one.
			if (rec.getPlace() == -1) {
				abroadCityField.setVisible(false);
				cityInput.setVisible(false);
				if (parentWin != null)
					parentWin.pack();
			} else if (rec.getPlace() == 1) {
				swissButton.setSelected(true);
				swissButton.doClick();
			} else if (rec.getPlace() == 0) {
				abroadButton.setSelected(true);
				abroadButton.doClick();
			}
			nameField.setText(rec.name);
			firstNameField.setText(rec.firstName);
			streetField.setText(rec.street);
			// Abroad place text is kept in zip, matching saveData, which stores the abroad field
			// there and blanks city; every other case fills the Swiss inputs.
			if (!rec.livesTogether && rec.getPlace() == 0)
				abroadCityField.setText(rec.zip);
			else {
				cityInput.cityField.setText(rec.city);
				cityInput.zipField.setText(rec.zip);
			}
			birthDateField.setText(rec.birthDate);
			reason.setContent(rec.reason);

			amountField.setValue(rec.amount);
			updateZipLabel();
			// Set last: from here on, each listener call writes the fields back into the record.
			loaded = true;
		}
	}

	/**
	 * Any place other than 1, i.e. abroad, labels the row as city-country; with place -1 the label
	 * is hidden.
	 */
	public void updateZipLabel() {
		zipLabel.setVisible(data.getPlace() != -1);
		zipLabel.setText(data.getPlace() == 1 ? "PLZ/Ort" : "Ort-Land");
	}

	/**
	 * Zip and city are overwritten only for Schweiz, or for abroad when Nein is selected; in other
	 * cases the record keeps its previous values. The place is taken from placeGroup last.
	 */
	public void saveData() {
		if (!loaded)
			return;
		SupportData rec = this.data;
		rec.livesTogether = yesButton.isSelected();
		rec.name = nameField.getText();
		rec.firstName = firstNameField.getText();
		rec.birthDate = birthDateField.getText();
		rec.amount = amountField.getLongValue();
		rec.street = streetField.getText();
		if (swissButton.isSelected()) {
			rec.zip = cityInput.zipField.getText();
			rec.city = cityInput.cityField.getText();
		} else if (noButton.isSelected() && abroadButton.isSelected()) {
			rec.zip = abroadCityField.getText();
			rec.city = "";
		}
		rec.reason = reason.getText();
		rec.amount = amountField.getLongValue();

		rec.setPlace(placeGroup.getSelectedValue());
	}

	/**
	 * Saves before validating so the record matches the fields even when validation fails. The
	 * abroad field is checked only for Nein plus abroad, otherwise that array slot is null. The
	 * Schweiz/Ausland pair is passed as an or-group only for Nein, and the condition group ties
	 * street and city input to the Schweiz button.
	 */
	@Override
	public boolean abrechnen() {
		saveData();
		Validatable[] mainGroup = {
				nameField,
				firstNameField,
				birthDateField,
				reason,
				amountField,
				(noButton.isSelected() && abroadButton.isSelected()) ? abroadCityField
						: null };
		Validatable[][] orGroups = null;
		if (noButton.isSelected())
			orGroups = new Validatable[][] { { swissButton, abroadButton } };
		Validatable[][] condGroups = { { swissButton, streetField, cityInput } };
		FormValidator validator = new FormValidator(mainGroup, orGroups, condGroups);
		return validator.validate();
	}

	/**
	 * Builds component names from the Unterstützung prefix, e.g. Unterstützung.Name for the name
	 * field.
	 */
	@Override
	public void setNames() {
		String kno = "Unterstützung";
		this.setName(kno);
		yesButton.setName(kno + ".Ja");
		noButton.setName(kno + ".Nein");
		streetField.setName(kno + ".Strasse");
		cityInput.setName(kno + ".PLZOrt");
		nameField.setName(kno + ".Name");
		firstNameField.setName(kno + ".Vorname");
		birthDateField.setName(kno + ".GebDat");
		amountField.setName(kno + ".Betrag");
		streetField.setName(kno + ".Strasse");
		reason.setName(kno + ".Grund");
		abroadButton.setName(kno + ".Nationalität.Ausland");
		swissButton.setName(kno + ".Nationalität.Schweiz");
		abroadCityField.setName(kno + "Ort.Ausland");

	}
}
