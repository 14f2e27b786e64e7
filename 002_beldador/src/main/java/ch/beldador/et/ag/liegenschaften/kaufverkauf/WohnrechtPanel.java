/*
 * Swing panel inside a property dialog that edits whether a Wohnrecht is granted, the
 * beneficiary's name and address, and the yearly rental values for Kanton and Bund. einrichten
 * copies the dialog's PropertyRecord into the fields, and abrechnen validates the fields (only
 * when "Ja" is chosen) and writes them back, returning false to keep the user on the panel. A
 * listener on the radio group clears both detail sections when the user switches to "Nein" and
 * then forwards the event to the dialog. A focus listener on the Kanton field offers to copy its
 * value into the Bund field.
 */
package ch.beldador.et.ag.liegenschaften.kaufverkauf;

import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.CompoLib;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.et.lib.fields.CityField;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.ag.utils.data.records.property.PropertyRecord;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel for the details of the Wohnrecht.
 * 
 */
public class WohnrechtPanel extends ActionSets {
	/**
	 * Holds both answer buttons so only one can be selected; initListeners attaches a single
	 * listener to the group rather than one to each button.
	 */
	private final RadioGroup radioGroup = new RadioGroup();
	
	/**
	 * Supplies the record for einrichten and abrechnen, receives forwarded radio events and is the
	 * parent of the copy confirmation.
	 */
	protected PropertyDialog dialog;

	private final JPanel gewaehrenPanel = new JPanel();
	/**
	 * hasWohnrecht reads only this button, so a Wohnrecht counts as granted exactly when "Ja" is
	 * selected.
	 */
	final RadioButton j_ja = new RadioButton();

	final RadioButton j_nein = new RadioButton();

	// Wohnrechtsbeguenstigter
	final JPanel beguenstigterPanel = new JPanel();

	private final JLabel nameLabel = new JLabel();

	private final TextField j_name = new TextField();

	private final JLabel vornameLabel = new JLabel();

	private final TextField j_vorname = new TextField();

	private final JLabel strasseLabel = new JLabel();

	private final TextField j_strasse = new TextField();

	private final JLabel plzOrtLabel = new JLabel();

	private final CityField j_plzOrt = new CityField();

	private final JPanel beguenstigterSpacer = new JPanel();

	// Jahreswert
	final JPanel mietwertPanel = new JPanel();

	private final JLabel kantonLabel = new JLabel();

	/**
	 * Loaded from and saved to mietwerte[1], while j_bund uses mietwerte[2]; index 0 is not
	 * touched by this panel.
	 */
	final NumField j_kanton = new NumField();

	private final JLabel bundLabel = new JLabel();

	final NumField j_bund = new NumField();

	private final JPanel mietwertFiller = new JPanel();

	private final JPanel mietwertSpacer = new JPanel();

	private final JPanel bottomFiller = new JPanel();

	/**
	 * Creates the panel.
	 * 
	 * @param owner the dialog that owns this panel
	 */
	public WohnrechtPanel(PropertyDialog owner) {
		dialog = owner;
		this.gewaehrenPanel.setBorder(
				createTitledBorder("Gewähren Sie ein Wohnrecht?"));
		this.beguenstigterPanel.setBorder(
				createTitledBorder("Wohnrechtsbegünstigter"));
		this.mietwertPanel.setBorder(
				createTitledBorder("Jährlicher Mietwert des Wohnrechts"));

		// The three sections sit in column 0, rows 0 to 2, and bottomFiller in row 3 has weighty
		// 1, so it takes up any extra height and the sections stay at the top.
		this.setLayout(new GridBagLayout());

		GridBagConstraints c;

		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		this.add(gewaehrenPanel, c);

		this.gewaehrenPanel.setLayout(new GridBagLayout());

		c = new GridBagConstraints();
		c.weightx = 1;
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 0;
		c.gridx = 0;
		this.gewaehrenPanel.add(j_ja, c);
		this.j_ja.setText("Ja");

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 1;
		c.gridx = 0;
		this.gewaehrenPanel.add(j_nein, c);
		this.j_nein.setText("Nein");

		c = new GridBagConstraints();
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy = 1;
		c.gridx = 0;
		this.add(beguenstigterPanel, c);

		this.beguenstigterPanel.setLayout(new GridBagLayout());

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 0;
		c.gridx = 0;
		this.beguenstigterPanel.add(nameLabel, c);
		this.nameLabel.setText("Name");

		c = new GridBagConstraints();
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 0;
		c.gridx = 1;
		this.beguenstigterPanel.add(j_name, c);
		this.j_name.setLength(30);

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 1;
		c.gridx = 0;
		this.beguenstigterPanel.add(vornameLabel, c);
		this.vornameLabel.setText("Vorname");

		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy = 1;
		c.gridx = 1;
		this.beguenstigterPanel.add(j_vorname, c);
		this.j_vorname.setLength(30);

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 2;
		c.gridx = 0;
		this.beguenstigterPanel.add(strasseLabel, c);
		this.strasseLabel.setText("Strasse");

		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy = 2;
		c.gridx = 1;
		this.beguenstigterPanel.add(j_strasse, c);
		this.j_strasse.setLength(30);

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 3;
		c.gridx = 0;
		this.beguenstigterPanel.add(plzOrtLabel, c);
		this.plzOrtLabel.setText("PLZ/Ort");

		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy = 3;
		c.gridx = 1;
		this.beguenstigterPanel.add(j_plzOrt, c);

		c = new GridBagConstraints();
		c.gridy = 4;
		c.gridx = 0;
		this.beguenstigterPanel.add(beguenstigterSpacer, c);
		// A spacer 120 pixels wide and 0 high in column 0 gives the label column a minimum width;
		// mietwertSpacer uses the same width so the label columns of both sections line up.
		this.beguenstigterSpacer.setPreferredSize(new Dimension(120, 0));

		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy = 2;
		c.gridx = 0;
		this.add(mietwertPanel, c);

		this.mietwertPanel.setLayout(new GridBagLayout());

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 0;
		c.gridx = 0;
		this.mietwertPanel.add(kantonLabel, c);
		this.kantonLabel.setText("Kanton");

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy = 0;
		c.gridx = 1;
		this.mietwertPanel.add(j_kanton, c);
		this.j_kanton.setLength(8);

		GridBagConstraints bundLabelConstraints = new GridBagConstraints();
		bundLabelConstraints.anchor = GridBagConstraints.NORTHWEST;
		bundLabelConstraints.gridy = 1;
		bundLabelConstraints.gridx = 0;

		// This filler in column 2 has weightx 1 and takes the spare width, so the Kanton and Bund
		// fields keep their preferred width instead of stretching across the panel.
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.gridy = 0;
		c.gridx = 2;
		this.mietwertPanel.add(mietwertFiller, c);

		this.mietwertPanel.add(bundLabel, bundLabelConstraints);
		this.bundLabel.setText("Bund");

		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 1;
		c.gridx = 1;
		this.mietwertPanel.add(j_bund, c);
		this.j_bund.setLength(8);

		c = new GridBagConstraints();
		c.gridy = 2;
		c.gridx = 0;
		this.mietwertPanel.add(mietwertSpacer, c);
		this.mietwertSpacer.setPreferredSize(new Dimension(120, 0));

		c = new GridBagConstraints();
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		c.gridy = 3;
		c.gridx = 0;
		this.add(bottomFiller, c);

		// radio behavior: mutual exclusion
		radioGroup.add(j_nein);
		radioGroup.add(j_ja);
		
		// Called once from the constructor; each further call would add a second focus listener to
		// j_kanton.
		initListeners();
	}
	
	protected void initListeners() {
		radioGroup.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// When the user switches to "Nein" and either section holds data, the user is
				// asked to confirm the discard. If the user declines, the selection goes back to
				// "Ja" and the dialog is not told. Example: a name is entered, the user picks
				// "Nein" and cancels, so "Ja" stays selected and the name is kept. When both
				// sections are already empty, no question is asked and they are cleared anyway.
				if (j_nein.isSelected()) {
					// switching to "Nein" discards the entered data, unless the user objects
					if ((! CompoLib.isAllClear(beguenstigterPanel) || 
							! CompoLib.isAllClear(mietwertPanel)) && 
							! MessageDialog.confirmDiscardDefault()) {
						j_ja.setSelected(true);
						return;
					}
					CompoLib.clearAllIn(beguenstigterPanel);
					CompoLib.clearAllIn(mietwertPanel);
				}
				// Reached for "Ja" and for an accepted "Nein", so the dialog's listener sees every
				// selection change that was not reverted.
				dialog.getActionListener().actionPerformed(e);
			}
		});
		
		j_kanton.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Exact comparison on each focus loss. Example: Kanton 12000 and Bund 10000 opens
				// the question, and "yes" sets Bund to 12000. After "no", the question comes back
				// on every later focus loss while the two values still differ.
				if (j_kanton.getValue() != j_bund.getValue()) {
					if (MessageDialog.confirm(dialog,
							"Soll der Wert des Wohnrechts vom Kanton übernommen werden?")) {
						j_bund.setValue(j_kanton.getValue());
					}
				}
			}
		});
	}

	@Override
	public void einrichten() {
		helpNr = 129;
		
		PropertyRecord record = dialog.getRecord();

		// Both buttons are set from the single flag, so a record with wohnrecht false shows "Nein"
		// selected.
		j_ja.setSelected(record.wohnrecht);
		j_nein.setSelected(! record.wohnrecht);

		j_name.setText(record.beguenstigter.name);
		j_vorname.setText(record.beguenstigter.vorname);
		j_strasse.setText(record.beguenstigter.strasse);
		j_plzOrt.setZip(record.beguenstigter.plz);
		j_plzOrt.setCity(record.beguenstigter.ort);

		j_kanton.setValue(record.mietwerte[1]);
		j_bund.setValue(record.mietwerte[2]);
	}
	
	@Override
	public boolean abrechnen() {
		// Only name, first name, postal code, city and the Kanton value are checked; street and
		// the Bund value may stay empty. When validation fails, the method returns false before
		// the record is modified.
		if (hasWohnrecht()) {
			FormValidator validator = new FormValidator(
				new Validatable[] {
					j_name, 
					j_vorname, 
					j_plzOrt.zipField, j_plzOrt.cityField,
					j_kanton });
			if (! validator.validate()) {
				return false;
			}
		}
		
		PropertyRecord record = dialog.getRecord();

		// The flag and all field contents are written whether the answer is "Ja" or "Nein"; after
		// a UI switch to "Nein" the fields have already been cleared, so empty values are stored.
		record.wohnrecht = hasWohnrecht();
	
		record.beguenstigter.name = j_name.getText();
		record.beguenstigter.vorname = j_vorname.getText();
		record.beguenstigter.strasse = j_strasse.getText();
		record.beguenstigter.plz = j_plzOrt.getZip();
		record.beguenstigter.ort = j_plzOrt.getCity();
	
		record.mietwerte[1] = j_kanton.getValue();
		record.mietwerte[2] = j_bund.getValue();
		
		return true;
	}
	
	/**
	 * Returns false when neither button is selected.
	 */
	public boolean hasWohnrecht() {
		return j_ja.isSelected();
	}
	
	/**
	 * Returns the current, possibly unsaved field content, not the value stored in the record.
	 */
	public double getCantonValue() {
		return j_kanton.getValue();
	}
	
	/**
	 * Shows and hides all Wohnrecht fields.
	 */
	public void setWohnrechtVisible(boolean visible) {
		// The question panel stays visible, and field contents are left unchanged when the
		// sections are hidden.
		beguenstigterPanel.setVisible(visible);
		mietwertPanel.setVisible(visible);
	}
	
	@Override
	public void setNames() {
		// Each component gets a dotted name under the panel's own name, for example
		// "Wohnrecht.Kanton".
		final String inst = "Wohnrecht";
		setName(inst);

		j_ja.setName(inst + ".Ja");
		j_nein.setName(inst + ".Nein");

		j_name.setName(inst + ".Name");
		j_vorname.setName(inst + ".Vorname");
		j_strasse.setName(inst + ".Strasse");
		j_plzOrt.setName(inst + ".PlzOrt");

		j_kanton.setName(inst + ".Kanton");
		j_bund.setName(inst + ".Bund");
	}
	
}
