/*
 * Edit form for the main taxpayer's address and personal details, read from and written back to
 * the static TaxData.CivilStatus.TaxpayerAddress object. einrichten fills the Swing components
 * from that object, and abrechnen copies every value back, resolves a change of political
 * municipality against stored receipts, clears church parishes the new municipality rejects and
 * recomputes the personal deductions. Five header fields are also written back as soon as they
 * lose focus, so the main frame sees them before the page is left. Listeners on the checkboxes and
 * combo boxes show or hide dependent fields and ask before discarding entered values. A validity
 * flag shared by the focus listeners triggers reloadBisher only when the form's overall validity
 * flips.
 */
package ch.beldador.et.ag.child;

import ch.beldador.compos.CheckBox;
import ch.beldador.compos.ComboItem;
import ch.beldador.compos.CompoLib;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.dialog.DialogListener;
import ch.beldador.compos.combo.ComboBoxBase;
import ch.beldador.compos.combo.IdComboBox;
import ch.beldador.compos.input.DateField;
import ch.beldador.compos.fields.EmailField;
import ch.beldador.compos.fields.PhoneField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.tax.utils.MunicipalityRegistry;
import ch.beldador.et.tax.utils.MunicipalityRegistry.Municipality;
import ch.beldador.et.tax.utils.ReportRenderer;
import ch.beldador.et.tax.utils.Sonderkirchen;
import ch.beldador.et.tax.utils.Steueroptionen;
import ch.beldador.et.ag.utils.model.person.ChildData;
import ch.beldador.et.ag.utils.data.TaxData.AppSettings;
import ch.beldador.et.ag.utils.data.state.DataStore;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.dialogs.AbstractFraMain;
import ch.beldador.et.lib.dialogs.DataPanel;
import ch.beldador.et.lib.fields.CityField;
import ch.beldador.et.lib.form.FormRenderer;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Page for the DataPanel contract: einrichten loads the page, abrechnen saves and validates it,
 * and setNames assigns component names.
 */
public final class PersonPage extends DataPanel<TaxData.Person> {

	private final TextField zuzugLand = new TextField();
	private final DateField erwerbsaufnahme = new DateField();

	private final CheckBox feuerwehr = new CheckBox();

	private final ComboBoxBase<String> zuzugVon = new ComboBoxBase<String>();

	private final CityField plzOrt2 = new CityField();

	private final CityField plzOrt1 = new CityField();

	private final CheckBox zuzugImJahr = new CheckBox();

	/**
	 * Holds the move-in origin, place or country and date, and is visible only while zuzugImJahr
	 * is selected.
	 */
	private final JPanel zuzugHiddenPanel = new JPanel();

	private final ComboBoxBase<String> zusatz = new ComboBoxBase<String>();

	private final JPanel adressNummerPanel = new JPanel();

	private final JLabel telefonLabel = new JLabel("Telefon P/G");

	private final JLabel adressNrLabel = new JLabel("Adress-Nr.");

	private final JLabel vornameLabel = new JLabel("Vorname");

	private final JLabel anredeLabel = new JLabel("Anrede");

	private final JLabel gemeindeLabel = new JLabel("Politische Gemeinde");

	private final JLabel nameLabel = new JLabel("Name");

	private final JLabel strasseLabel = new JLabel("Strasse");

	private final JLabel emailLabel = new JLabel("E-Mail");

	private final JLabel plzOrtLabel = new JLabel("PLZ/Ort");

	private final JLabel geburtKonfessionLabel = new JLabel("Geb.Dat. / Konfession");

	private final JLabel berufLabel = new JLabel("Beruf/Tätigkeit");

	private final DateField geburtsdatum = new DateField();

	private final DateField zuzugAm = new DateField();

	private final TextField adressnummer = new TextField();

	private final TextField name = new TextField();

	private final TextField vorname = new TextField();

	private final TextField strasse = new TextField();

	/**
	 * Items come from the municipality registry; oldItem holds the last accepted municipality so
	 * that checkGemeindeChange can restore it if the user declines.
	 */
	private final ComboBoxBase<Municipality> gemeinde = new ComboBoxBase<Municipality>(MunicipalityRegistry.getAll());

	private final TextField beruf = new TextField();

	private final PhoneField telefonG = new PhoneField();
	private final PhoneField telefonP = new PhoneField();

	private final EmailField email = new EmailField();
	private final CheckBox mitMailEinverstanden = new CheckBox();

	/**
	 * The option list is replaced by reloadKonfession whenever the municipality changes, because
	 * the allowed denominations depend on it.
	 */
	private final IdComboBox konfession = new IdComboBox(Steueroptionen.getCurrentKonfessionOptions());

	private final ComboBoxBase<String> anrede = new ComboBoxBase<String>(ch.beldador.et.tax.utils.AppSettings.genderOptions);

	private final JPanel gebKonfPanel = new JPanel();
	private final JPanel telefonPanel = new JPanel();

	private final JPanel formPanel = new JPanel();

	private final JPanel zuzugPanel = new JPanel();

	private final JLabel zuzugOrtLabel = new JLabel();

	private final JLabel amLabel = new JLabel();
	private final JLabel fillerLabel = new JLabel();
	/**
	 * checkGemeindeChange shows this text when the municipality supports neither electronic
	 * transmission mode and receipts exist.
	 */
	private static final String STEUERDEKLARATION_WARNUNG = "Ihre Gemeinde unterstützt die elektronische Übermittlung der Steuerdeklaration nicht. Alle erfassten Belege werden entfernt.\n\n"
			+ "Bitte senden Sie die Ihre Steuerdeklaration und alle Belege im Umschlagbogen an das Gemeindesteueramt.\n\nWollen Sie die politische Gemeinde ändern?";
	/**
	 * Shown instead when the municipality supports only the declaration mode and real receipt
	 * items exist.
	 */
	private static final String BELEG_WARNUNG = "Ihre Gemeinde unterstützt die elektronische Übermittlung von Belegen nicht. Die erfassten Belege werden entfernt.\n\n"
			+ "Bitte senden Sie die Belegkopien im Umschlagbogen an das Gemeindesteueramt.\n\nWollen Sie die politische Gemeinde ändern?";
	/**
	 * Last result of the silent validateInputs run in the focus listener; it starts false, so the
	 * first focus loss with all required fields valid calls reloadBisher.
	 */
	boolean wasValid = false;

	public PersonPage() {
		super(TaxData.CivilStatus.TaxpayerAddress);

		setLayout(new GridBagLayout());

		final JPanel adressePanel = new JPanel();
		adressePanel.setBorder(createTitledBorder("Adresse des/der Einzelperson/Ehemann/PartnerIn"));
		adressePanel.setLayout(new BorderLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.gridy = 0;
		gbc.gridx = 0;
		add(adressePanel, gbc);
		// Schreibt die Kopfdaten sofort beim Verlassen des Feldes zurück
		FocusAdapter storeListener = new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				// Only these five fields are written back immediately; every other field reaches
				// TaxpayerAddress only in abrechnen.
				Object source = e.getSource();
				if (source == adressnummer) {
					TaxData.CivilStatus.TaxpayerAddress.adressNummer = adressnummer.getText();
				} else if (source == vorname) {
					TaxData.CivilStatus.TaxpayerAddress.vorname = vorname.getText();
				} else if (source == name) {
					TaxData.CivilStatus.TaxpayerAddress.nachname = name.getText();
				} else if (source == konfession) {
					TaxData.CivilStatus.TaxpayerAddress.konfession = konfession.getText();
				} else if (source == geburtsdatum) {
					TaxData.CivilStatus.TaxpayerAddress.geburtsdatum = geburtsdatum.getText();
				}
				// Runs on every focus loss of the five fields, even if the value did not change.
				AbstractFraMain.getInstance().onDataReset();
			}
		};
		adressnummer.addFocusListener(storeListener);
		adressnummer.setToolTipText("Beachten Sie das Adressfeld der Steuererklärung (Titelseite)");
		name.addFocusListener(storeListener);
		vorname.addFocusListener(storeListener);
		konfession.addFocusListener(storeListener);
		geburtsdatum.addFocusListener(storeListener);
		konfession.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The Sonderkirchen hint appears only on a change into KONFESSIONEN[3] from a
				// different previous option, and never while guides are shown.
				if (konfession.oldItem != null) {
					if (!konfession.oldItem.toString().equals(Steueroptionen.KONFESSIONEN[3]) && !FormRenderer.showGuides) {
						if (konfession.hasValue()) {
							if (konfession.getSelectedItem().toString().equals(Steueroptionen.KONFESSIONEN[3])) {
								Sonderkirchen.showHinweis(PersonPage.this);
							}
						}
					}
				}
				// Updated on every action, so re-selecting the same option does not show the hint
				// again.
				konfession.oldItem = konfession.getSelectedIdListItem();
			}
		});
		gebKonfPanel.setLayout(new BorderLayout());
		name.setLength(30);
		vorname.setLength(30);
		strasse.setLength(30);
		adressNummerPanel.setLayout(new BorderLayout());
		adressnummer.setLength(12);
		// zusatz fills the centre of the panel and the address number takes the fixed-width west
		// slot beside it.
		adressNummerPanel.add(zusatz);
		zusatz.setToolTipText("Beachten Sie das Adressfeld der Steuererklärung (Titelseite)");
		adressnummer.setMaxLength(12);
		adressNummerPanel.add(adressnummer, BorderLayout.WEST);
		// Only digits, dots and the dollar sign can be typed; the verifier then normalises the
		// number and checks its format.
		adressnummer.setAllowedChars("0123456789.$");
		adressnummer.setInputVerifier(new AddressNumberVerifier());
		email.setLength(60);
		email.setInputVerifier(new EmailField.EmailVerifier());
		geburtsdatum.setLength(10);
		// The birth date is limited to the application-wide minimum and maximum dates, while the
		// two dates below are limited to the tax period.
		geburtsdatum.setRange(AppSettings.getMinDate(), AppSettings.getMaxDate());
		beruf.setLength(30);
		formPanel.setLayout(new GridBagLayout());
		adressePanel.add(formPanel);
		gbc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0);
		formPanel.add(adressNrLabel, gbc);
		gbc.gridy++;
		formPanel.add(anredeLabel, gbc);
		gbc.gridy++;
		formPanel.add(nameLabel, gbc);
		gbc.gridy++;
		formPanel.add(vornameLabel, gbc);
		gbc.gridy++;
		formPanel.add(strasseLabel, gbc);
		gbc.gridy++;
		formPanel.add(plzOrtLabel, gbc);
		gbc.gridy++;
		formPanel.add(telefonLabel, gbc);
		gbc.gridy++;
		// Cloned after the row increment, so the e-mail consent checkbox sits in row 7 and spans
		// columns 0 and 1, below the telephone label.
		GridBagConstraints telefonGbc = (GridBagConstraints) gbc.clone();
		telefonGbc.gridwidth = 2;
		telefonGbc.weightx = 1;
		telefonGbc.fill = GridBagConstraints.NONE;
		telefonGbc.anchor = GridBagConstraints.LINE_START;
		JPanel mitMailPanel = new JPanel();
		mitMailEinverstanden.setText("Gemeindesteueramt darf per E-Mail Kontakt aufnehmen");
		formPanel.add(mitMailEinverstanden, telefonGbc);
		gbc.gridy++;
		formPanel.add(gemeindeLabel, gbc);
		gbc.gridy++;
		formPanel.add(geburtKonfessionLabel, gbc);
		gbc.gridy++;
		formPanel.add(berufLabel, gbc);
		// Value column: column 1, spanning two columns, with rows matching the labels, 0 for the
		// address number through 10 for the occupation.
		gbc = new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 2);
		formPanel.add(adressNummerPanel, gbc);
		gbc.gridy++;
		formPanel.add(anrede, gbc);
		gbc.gridy++;
		formPanel.add(name, gbc);
		gbc.gridy++;
		formPanel.add(vorname, gbc);
		gbc.gridy++;
		formPanel.add(strasse, gbc);
		gbc.gridy++;
		formPanel.add(plzOrt1, gbc);
		gbc.gridy++;
		telefonPanel.setLayout(new GridLayout());
		telefonPanel.add(telefonP);
		telefonPanel.add(telefonG);
		formPanel.add(telefonPanel, gbc);
		gbc.gridy++;
		// The e-mail panel shares row 7 with the consent checkbox but takes only column 2 to its
		// right.
		GridBagConstraints emailgbc = (GridBagConstraints) gbc.clone();
		emailgbc.gridx = 2;
		emailgbc.gridwidth = 1;
		mitMailPanel.setLayout(new BorderLayout(5, 0));
		mitMailPanel.add(emailLabel, BorderLayout.WEST);
		mitMailPanel.add(email, BorderLayout.CENTER);
		formPanel.add(mitMailPanel, emailgbc);
		gbc.gridy++;
		formPanel.add(gemeinde, gbc);
		gbc.gridy++;
		formPanel.add(gebKonfPanel, gbc);
		gebKonfPanel.add(geburtsdatum, BorderLayout.WEST);
		gebKonfPanel.add(konfession);
		gbc.gridy++;
		formPanel.add(beruf, gbc);
		// Abschnitt mit Datum Erwerbsaufnahme und Feuerwehr
		final JPanel timePanel = new JPanel();
		timePanel.setName("Person.Pnl-Erwerbsaufnahme");
		adressePanel.add(timePanel, BorderLayout.SOUTH);
		timePanel.setLayout(new BorderLayout());
		erwerbsaufnahme.setRange(AppSettings.getPeriodStart(), AppSettings.getPeriodEnd());
		timePanel.add(erwerbsaufnahme, BorderLayout.EAST);

		JLabel erwerbsaufnahmeLabel = new JLabel();
		erwerbsaufnahmeLabel.setText(("Datum bei Erwerbsaufnahme/Ende der Lehre " + AppSettings.getTaxYear()));
		timePanel.add(erwerbsaufnahmeLabel, BorderLayout.WEST);

		feuerwehr.setText("Feuerwehrdienst im " + AppSettings.getTaxYear() + " geleistet oder nicht ersatzabgabepflichtig");
		timePanel.add(feuerwehr, BorderLayout.SOUTH);
		zuzugPanel.setLayout(new GridBagLayout());
		zuzugPanel.setBorder(createTitledBorder());
		gbc = new GridBagConstraints();
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridy = 1;
		gbc.gridx = 0;
		add(zuzugPanel, gbc);
		// Unchecking the consent while an e-mail is entered asks before discarding; declining
		// re-checks the box and keeps the address, otherwise the address is cleared.
		mitMailEinverstanden.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (!mitMailEinverstanden.isSelected()) {
					if (!email.isClear() && !MessageDialog.confirmDiscardDefault()) {
						mitMailEinverstanden.setSelected(true);
					} else {
						email.clearValue();
					}
				}
				// Runs in every case, so the e-mail field's enabled state always follows the
				// checkbox's final state.
				updateEmailEnabled();
			}
		});
		zuzugImJahr.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Checking only shows the panel; validate() re-lays out the page so the newly
				// visible rows get space.
				if (zuzugImJahr.isSelected()) {
					zuzugHiddenPanel.setVisible(true);
					PersonPage.this.validate();
					return;
				}
				// Only the three fields that are switched by this checkbox are tested and cleared;
				// zuzugVon keeps its selection.
				Validatable[] fs = new Validatable[] { plzOrt2, zuzugLand, zuzugAm };
				if (!CompoLib.allClear(fs) && !MessageDialog.confirmDiscardDefault()) {
					zuzugImJahr.setSelected(true);
				} else {
					CompoLib.clearAndUnmark(fs);
					zuzugHiddenPanel.setVisible(false);
				}

				// Makes visibility match the checkbox in both branches, including when a declined
				// discard has re-selected it.
				zuzugHiddenPanel.setVisible(zuzugImJahr.isSelected());
			}
		});

		zuzugImJahr.setText("Zuzug im Jahr " + AppSettings.getTaxYear());
		gbc = new GridBagConstraints();
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 0;
		zuzugPanel.add(zuzugImJahr, gbc);
		zuzugHiddenPanel.setLayout(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.gridy = 1;
		gbc.gridx = 0;
		zuzugPanel.add(zuzugHiddenPanel, gbc);
		final JLabel vonLabel = new JLabel();
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 0;
		gbc.gridy = 0;
		zuzugHiddenPanel.add(vonLabel, gbc);
		vonLabel.setText("von");
		GridBagConstraints locationCombo;
		// Index 1 steht für einen Zuzug aus dem Ausland: dann wird statt PLZ/Ort das Land erfasst
		zuzugVon.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				ComboBoxBase<?> source = (ComboBoxBase<?>) e.getSource();
				// Switching to index 1 clears and hides plzOrt2 unless it holds data and the user
				// declines; a decline restores oldItem.
				if (source.getSelectedIndex() == 1) {
					if (CompoLib.isAllClear(plzOrt2) || MessageDialog.confirmDiscardDefault()) {
						zuzugLand.setVisible(true);
						plzOrt2.setVisible(false);
						plzOrt2.clearValue();
						zuzugOrtLabel.setText("Land");
					} else {
						// oldItem is set only in the PLZ branch, so a declined switch returns to
						// the last non-foreign selection.
						source.setSelectedItem(source.oldItem);
					}
				} else {
					// Leaving index 1 while a country is entered asks first; declining forces the
					// selection back to index 1.
					if (zuzugLand.hasValue() && !MessageDialog.confirmDiscardDefault()) {
						source.setSelectedIndex(1);
					} else {
						zuzugLand.setVisible(false);
						zuzugLand.clearValue();
						plzOrt2.setVisible(true);
						zuzugOrtLabel.setText("PLZ/Ort");
						source.oldItem = source.getSelectedItem();
					}
				}
			}
		});
		locationCombo = new GridBagConstraints();
		locationCombo.anchor = GridBagConstraints.WEST;
		locationCombo.gridx = 1;
		locationCombo.gridy = 0;
		zuzugHiddenPanel.add(zuzugVon, locationCombo);
		zuzugOrtLabel.setText("PLZ/Ort");
		// A fixed width of 60 keeps the label column steady when the text changes between
		// "PLZ/Ort" and "Land".
		zuzugOrtLabel.setPreferredSize(new Dimension(60, zuzugOrtLabel.getPreferredSize().height));
		gbc = new GridBagConstraints();
		gbc.ipadx = 10;
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridy = 1;
		gbc.gridx = 0;
		zuzugHiddenPanel.add(zuzugOrtLabel, gbc);
		gbc = new GridBagConstraints();
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = 1;
		gbc.gridy = 1;
		// plzOrt2 and zuzugLand share cell (1, 1); the zuzugVon listener keeps only one of them
		// visible.
		zuzugHiddenPanel.add(plzOrt2, gbc);
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.weightx = 1.0;
		gbc.gridy = 1;
		gbc.gridx = 1;
		zuzugHiddenPanel.add(zuzugLand, gbc);
		zuzugLand.setLength(30);
		// Hidden at start because the PLZ/Ort variant is the default layout.
		zuzugLand.setVisible(false);

		amLabel.setText("am");
		locationCombo = new GridBagConstraints();
		locationCombo.anchor = GridBagConstraints.WEST;
		locationCombo.gridx = 0;
		locationCombo.gridy = 2;
		zuzugHiddenPanel.add(amLabel, locationCombo);

		zuzugAm.setLength(10);
		zuzugAm.setMinimumSize(new Dimension(100, 20));
		gbc = new GridBagConstraints();
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = 1;
		gbc.gridy = 2;
		zuzugHiddenPanel.add(zuzugAm, gbc);
		zuzugAm.setRange(AppSettings.getPeriodStart(), AppSettings.getPeriodEnd());
		// The filler at row 98 with weight 1.0 in both directions takes up spare space, keeping
		// both sections at the top.
		add(fillerLabel, new GridBagConstraints(0, 98, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		setSize(500, 800);
		// Lädt die Übersicht neu, sobald sich die Gültigkeit der Eingaben ändert
		final FocusAdapter vid = new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				// Runs validation without messages or highlighting and calls reloadBisher only on
				// a change of validity, e.g. invalid to valid after the last required field is
				// filled.
				boolean valid = validateInputs(false);
				if (valid != wasValid) {
					reloadBisher();
				}
				wasValid = valid;
			}
		};
		adressnummer.addFocusListener(vid);
		zusatz.addFocusListener(vid);
		anrede.addFocusListener(vid);
		name.addFocusListener(vid);
		vorname.addFocusListener(vid);
		plzOrt1.addFocusListener(vid);
		gemeinde.addFocusListener(vid);
		geburtsdatum.addFocusListener(vid);
		konfession.addFocusListener(vid);
		zuzugImJahr.addFocusListener(vid);
		zuzugVon.addFocusListener(vid);
		zuzugLand.addFocusListener(vid);
		plzOrt2.addFocusListener(vid);
		zuzugAm.addFocusListener(vid);
	}

	/**
	 * Tests the checkbox's hasValue, not the e-mail text, so a stored address stays disabled while
	 * consent is off.
	 */
	private void updateEmailEnabled() {
		email.setEnabled(mitMailEinverstanden.hasValue());
	}

	/**
	 * Resolves a municipality change against stored receipts: a municipality that supports neither
	 * transmission mode conflicts with any receipts, and one supporting declarations only
	 * conflicts with real receipt items. A name not found in the registry counts as supporting
	 * neither mode.
	 */
	public void checkGemeindeChange() {
		boolean uebermittlungFehlt = !supportsAllUebermittlung() && !supportsDeklarationOnly() && !DataStore.getCurrent().getBelege().isEmpty();
		boolean belegeFehlen = supportsDeklarationOnly() && !DataStore.getCurrent().getBelege().getRealItems().isEmpty();
		if (uebermittlungFehlt || belegeFehlen) {
			String msg = uebermittlungFehlt ? STEUERDEKLARATION_WARNUNG : BELEG_WARNUNG;
			MessageDialog dlg = new MessageDialog(this, msg, "Hinweis", 2, MessageDialog.JA_NEIN);
			// A result of 1 clears all receipts and resets the modes; any other result restores
			// the previously accepted municipality.
			if (dlg.getResult() == 1) {
				DataStore.getCurrent().getBelege().clear();
				if (uebermittlungFehlt) {
					DataStore.getCurrent().setBelegModus((byte) -1);
					DataStore.getCurrent().setDeklarationModus((byte) -1);
				} else {
					DataStore.getCurrent().setBelegModus((byte) 0);
				}
			} else {
				gemeinde.setSelectedItem(gemeinde.oldItem);
			}
		}
		// Reloaded after a possible revert, so the denomination list always matches the
		// municipality that stays selected.
		reloadKonfession();
		// Recorded even when nothing was asked, so the next revert returns to this selection.
		gemeinde.oldItem = gemeinde.getSelectedItem();
	}

	/**
	 * Replaces the denomination options for the current municipality and keeps the previous choice
	 * only if the new list has an item with the same id and the same abbreviation. Example: id 3
	 * with abbreviation "x" becoming id 3 with a different abbreviation is not reselected.
	 */
	public void reloadKonfession() {
		boolean hv = konfession.hasValue();
		String keyS = "";
		int id = -1;
		if (hv) {
			ComboItem si = (ComboItem) konfession.getSelectedItem();
			keyS = si.abbreviation;
			id = si.getId();
		}
		// Looked up by the municipality's display text, so an unmatched text depends entirely on
		// getKonfessionOptions.
		konfession.setList(Steueroptionen.getKonfessionOptions(gemeinde.getText()));
		if (hv && null != konfession.getList().findById(id)) {
			ComboItem ok = (ComboItem) konfession.getList().findById(id);
			if (ok.abbreviation == null ? keyS == null : ok.abbreviation.equals(keyS)) {
				konfession.setSelectedId(id);
			}
		}
	}

	/**
	 * Loads every component from TaxpayerAddress. The order matters: the item lists of zusatz and
	 * zuzugVon are set before their texts, and the municipality is set before reloadKonfession so
	 * the stored denomination is looked up in the correct list.
	 */
	@Override
	public void einrichten() {
		helpNr = 60;
		adressnummer.setText(TaxData.CivilStatus.TaxpayerAddress.adressNummer);
		zusatz.setItems(Steueroptionen.ERWERBSART);
		zusatz.setText(TaxData.CivilStatus.TaxpayerAddress.zusatz);
		anrede.setSelectedIndex(TaxData.CivilStatus.TaxpayerAddress.geschlecht);
		// The salutation is locked only for this exact combination of stored church kind, church
		// flag and gender index.
		if (TaxData.CivilStatus.church.kind == 2 && !TaxData.CivilStatus.church.flag && TaxData.CivilStatus.TaxpayerAddress.geschlecht == 1) {
			anrede.setEnabled(false);
		}
		name.setText(TaxData.CivilStatus.TaxpayerAddress.nachname);
		vorname.setText(TaxData.CivilStatus.TaxpayerAddress.vorname);
		strasse.setText(TaxData.CivilStatus.TaxpayerAddress.strasse);
		plzOrt1.zipField.setText(TaxData.CivilStatus.TaxpayerAddress.plz1);
		plzOrt1.cityField.setText(TaxData.CivilStatus.TaxpayerAddress.ort1);
		geburtsdatum.setText(TaxData.CivilStatus.TaxpayerAddress.geburtsdatum);
		beruf.setText(TaxData.CivilStatus.TaxpayerAddress.beruf);
		telefonG.setText(TaxData.CivilStatus.TaxpayerAddress.telefonG);
		telefonP.setText(TaxData.CivilStatus.TaxpayerAddress.telefonP);
		email.setText(TaxData.CivilStatus.TaxpayerAddress.email);
		erwerbsaufnahme.setText(TaxData.CivilStatus.TaxpayerAddress.erwerbsaufnahme);
		feuerwehr.setSelected(TaxData.CivilStatus.TaxpayerAddress.feuerwehr);
		zuzugVon.setItems(Steueroptionen.WOHNSITZ);
		zuzugVon.setText(TaxData.CivilStatus.TaxpayerAddress.zuzugVon);
		plzOrt2.zipField.setText(TaxData.CivilStatus.TaxpayerAddress.plz2);
		plzOrt2.cityField.setText(TaxData.CivilStatus.TaxpayerAddress.ort2);
		zuzugLand.setText(TaxData.CivilStatus.TaxpayerAddress.zuzugLand);
		zuzugImJahr.setSelected(TaxData.CivilStatus.TaxpayerAddress.zuzugImJahr);
		zuzugAm.setText(TaxData.CivilStatus.TaxpayerAddress.zuzugAm);
		// Visibility is set directly from the stored flag, because setSelected on the checkbox
		// does not run the action listener that would normally toggle the panel.
		zuzugHiddenPanel.setVisible(TaxData.CivilStatus.TaxpayerAddress.zuzugImJahr);
		gemeinde.setText(TaxData.CivilStatus.TaxpayerAddress.municipality);
		// Seeds the revert target so a declined change in checkGemeindeChange returns to the
		// loaded municipality.
		gemeinde.oldItem = gemeinde.getSelectedItem();
		reloadKonfession();
		konfession.setText(TaxData.CivilStatus.TaxpayerAddress.konfession);
		mitMailEinverstanden.setSelected(TaxData.CivilStatus.TaxpayerAddress.getMitMail());
		updateEmailEnabled();
		adressnummer.requestFocusInWindow();
	}

	/**
	 * Saves the page and returns whether it is valid. checkGemeindeChange runs first, because it
	 * may revert the municipality before the value is written back.
	 */
	@Override
	public boolean abrechnen() {
		checkGemeindeChange();
		TaxData.CivilStatus.TaxpayerAddress.zusatz = zusatz.getText();
		TaxData.CivilStatus.TaxpayerAddress.adressNummer = adressnummer.getText();
		TaxData.CivilStatus.TaxpayerAddress.geschlecht = anrede.getSelectedIndex();
		TaxData.CivilStatus.TaxpayerAddress.nachname = name.getText();
		TaxData.CivilStatus.TaxpayerAddress.vorname = vorname.getText();
		TaxData.CivilStatus.TaxpayerAddress.strasse = strasse.getText();
		TaxData.CivilStatus.TaxpayerAddress.plz1 = plzOrt1.zipField.getText();
		TaxData.CivilStatus.TaxpayerAddress.ort1 = plzOrt1.cityField.getText();
		TaxData.CivilStatus.TaxpayerAddress.municipality = gemeinde.getText();
		TaxData.CivilStatus.TaxpayerAddress.geburtsdatum = geburtsdatum.getText();
		TaxData.CivilStatus.TaxpayerAddress.konfession = konfession.getText();
		TaxData.CivilStatus.TaxpayerAddress.beruf = beruf.getText();
		TaxData.CivilStatus.TaxpayerAddress.telefonG = telefonG.getText();
		TaxData.CivilStatus.TaxpayerAddress.telefonP = telefonP.getText();
		TaxData.CivilStatus.TaxpayerAddress.email = email.getText();
		TaxData.CivilStatus.TaxpayerAddress.erwerbsaufnahme = erwerbsaufnahme.getText();
		TaxData.CivilStatus.TaxpayerAddress.feuerwehr = feuerwehr.isSelected();
		TaxData.CivilStatus.TaxpayerAddress.zuzugImJahr = zuzugImJahr.isSelected();
		TaxData.CivilStatus.TaxpayerAddress.zuzugVon = zuzugVon.getText();
		TaxData.CivilStatus.TaxpayerAddress.plz2 = plzOrt2.zipField.getText();
		TaxData.CivilStatus.TaxpayerAddress.ort2 = plzOrt2.cityField.getText();
		TaxData.CivilStatus.TaxpayerAddress.zuzugLand = zuzugLand.getText();
		TaxData.CivilStatus.TaxpayerAddress.zuzugAm = zuzugAm.getText();
		TaxData.CivilStatus.TaxpayerAddress.setMitMail(mitMailEinverstanden.isSelected());
		// Without a selected municipality the previous gemeindeNummer is left untouched.
		if (gemeinde.hasValue()) {
			TaxData.CivilStatus.TaxpayerAddress.gemeindeNummer = ((Municipality) gemeinde.getSelectedItem()).number;
		}
		AbstractFraMain.getInstance().onDataReset();
		// Must follow the write-back, because it compares parishes against the municipality just
		// stored in TaxpayerAddress.
		clearOutdatedValues();
		positionenAbrechnen();
		// The extra report dialog is considered only on forward or back navigation, and only when
		// the inputs are valid.
		if (ActionSets.isAnyActionSet(ActionSets.ActionId.FWD, ActionSets.ActionId.BAK)) {
			if (validateInputs(false)) {
				if (needsHinweis()) {
					new MessageDialog(this, (new ReportRenderer(data)).render(), "Hinweis", 3, DialogListener.OK, true);
				}
			}
		}
		// Errors are shown and highlighted unless the HISTORY action is set; the return value
		// decides whether the page may be left.
		return validateInputs(!ActionSets.isActionSet(ActionSets.ActionId.HISTORY));
	}

	/**
	 * Required fields are always checked; each conditional group is checked only when its first
	 * element, the checkbox, is set.
	 */
	boolean validateInputs(boolean showErrors) {
		FormValidator val = new FormValidator(new Validatable[] { adressnummer, zusatz, anrede, name, vorname, plzOrt1, gemeinde, geburtsdatum, konfession });
		// Gruppen: erstes Feld ist der Schalter, die übrigen sind nur bei gesetztem Schalter zu prüfen
		val.conditionalGroups = new Validatable[][] {
				{ zuzugImJahr, zuzugVon.getSelectedIndex() == 1 ? zuzugLand : plzOrt2, zuzugAm },
				{ mitMailEinverstanden, email }};
		// With showErrors false the check is silent and unmarked, as used by the focus listener.
		val.showErrors = showErrors;
		val.highlight = showErrors;
		return val.validate();
	}

	/**
	 * Schreibt die Abzüge der Personalien (Ziffern b53, b61, 810), die vom Zivilstand und den Kindern und unterstützten
	 * Personen abhängen; auch die Seiten dieser Angaben und die Löhne (Pensionskasse) rufen sie beim Verlassen auf.
	 * Versicherungsabzug Bund (b61) nach {@code AppSettings.AMOUNTS_A}: Alleinstehende, ohne Beiträge an
	 * Pensionskasse und Säule 3a, Verheiratete, ohne Beiträge, je Kind bzw. unterstützte Person. Der kantonale
	 * Abzug (383) gilt für den Bund nicht und wird aufgerechnet (b53).
	 */
	public static void positionenAbrechnen() {
		// Stays true only if no counted person has a pension fund and none paid into pillar 3a;
		// one person is counted when single and two when married.
		boolean ohneVorsorge = true;
		for (int person = 0; person < (TaxData.CivilStatus.isMarried() ? 2 : 1); person++) {
			ohneVorsorge &= !TaxData.Accounts.isPensionKasse(person) && TaxData.Accounts.pillar3a.einbezahlt[person] == 0;
		}
		int[] abzug = ch.beldador.et.tax.utils.AppSettings.AMOUNTS_A;
		// Index = 2 if married plus 1 if no pension contributions, plus abzug[4] per dependent.
		// Example: a married couple without contributions and with two dependents gets abzug[3] +
		// 2 * abzug[4].
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_BundVersicherungSparzinsen,
				abzug[(TaxData.CivilStatus.isMarried() ? 2 : 0) + (ohneVorsorge ? 1 : 0)] + abzug[4] * TaxData.CivilStatus.countDependents());
		// b53 simply copies the current value of 383, so 383 must already be computed when this
		// runs.
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_b53, ValueStore.getValue(1, TaxFormCodes.FormCode.pos_383));
		// steuerfreier Betrag des Vermögens (810): Verheiratete 200'000, übrige 100'000
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_810, TaxData.CivilStatus.isMarried()
				? ch.beldador.et.tax.utils.AppSettings.AMOUNT_200000_A : ch.beldador.et.tax.utils.AppSettings.AMOUNT_100000_A);
	}

	// Setzt Kirchgemeinden zurück, die von der gewählten politischen Gemeinde nicht mehr akzeptiert werden
	private void clearOutdatedValues() {
		// The taxpayer's parish is checked only for church kind 2, and only when both the parish
		// and the municipality are known to Sonderkirchen. It is cleared and marked as a special
		// church when the municipality no longer lists it.
		if (TaxData.CivilStatus.church.kind == 2
				&& Sonderkirchen.getKirchgemeinde(TaxData.CivilStatus.church.kirchgemeinde) != null
				&& null != Sonderkirchen.getGemeinde(TaxData.CivilStatus.TaxpayerAddress.municipality)
				&& !Sonderkirchen.getGemeinde(TaxData.CivilStatus.TaxpayerAddress.municipality).containsKirchgemeinde(TaxData.CivilStatus.church.kirchgemeinde)) {
			TaxData.CivilStatus.church.setSonderkirche(true);
			TaxData.CivilStatus.church.kirchgemeinde = "";
		}
		// Children are checked regardless of the taxpayer's church kind, with the same three
		// conditions.
		for (ChildData d : TaxData.CivilStatus.children) {
			if (Sonderkirchen.getKirchgemeinde(d.kirchgemeinde) != null
					&& null != Sonderkirchen.getGemeinde(TaxData.CivilStatus.TaxpayerAddress.municipality)
					&& !Sonderkirchen.getGemeinde(TaxData.CivilStatus.TaxpayerAddress.municipality).containsKirchgemeinde(d.kirchgemeinde)) {
				d.setSonderkirche(true);
				d.kirchgemeinde = "";
			}
		}
	}

	@Deprecated
	private boolean needsHinweis() {
		return false;
	}

	/**
	 * Looks up the selected municipality by display text; an unknown name yields false here and in
	 * supportsDeklarationOnly.
	 */
	private boolean supportsAllUebermittlung() {
		return MunicipalityRegistry.findByName(gemeinde.getText()) != null && MunicipalityRegistry.findByName(gemeinde.getText()).isRegular();
	}

	private boolean supportsDeklarationOnly() {
		return MunicipalityRegistry.findByName(gemeinde.getText()) != null && MunicipalityRegistry.findByName(gemeinde.getText()).isSpecial();
	}

	/**
	 * Component names are formed as "Person." plus a field suffix; the employment-start panel is
	 * named separately in the constructor, and the labels stay unnamed.
	 */
	@Override
	public void setNames() {
		String prefix = "Person";
		setName(prefix);
		zuzugLand.setName(prefix + ".ZuzugLand");
		erwerbsaufnahme.setName(prefix + ".Erwerbsaufnahme");
		feuerwehr.setName(prefix + ".Feuerwehr");
		zuzugVon.setName(prefix + ".ZuzugVon");
		plzOrt2.setName(prefix + ".PlzOrt_2");
		plzOrt1.setName(prefix + ".PlzOrt_1");
		zuzugImJahr.setName(prefix + ".ZuzugImJahr");
		zuzugHiddenPanel.setName(prefix + ".PnlZuzugHidden");
		zusatz.setName(prefix + ".Zusatz");
		adressNummerPanel.setName(prefix + ".PanelAdressNummer");
		geburtsdatum.setName(prefix + ".Geburtsdatum");
		zuzugAm.setName(prefix + ".ZuzugAm");
		adressnummer.setName(prefix + ".Adressnummer");
		name.setName(prefix + ".Name");
		vorname.setName(prefix + ".Vorname");
		strasse.setName(prefix + ".Strasse");
		gemeinde.setName(prefix + ".Gemeinde");
		beruf.setName(prefix + ".Beruf");
		telefonG.setName(prefix + ".TelefonG");
		telefonP.setName(prefix + ".TelefonP");
		email.setName(prefix + ".E-Mail");
		konfession.setName(prefix + ".Konfession");
		anrede.setName(prefix + ".Anrede");
		gebKonfPanel.setName(prefix + ".PnlGebKonf");
		telefonPanel.setName(prefix + ".PnlTelefon");
		formPanel.setName(prefix + ".PnlForm");
		zuzugPanel.setName(prefix + ".PnlZuzug");
		mitMailEinverstanden.setName(prefix + ".MitMailEinverstanden");
	}

	/**
	 * Verifier for the address number: accepts an empty field, reformats ten digits entered in any
	 * grouping, and blocks focus change with an error dialog otherwise.
	 */
	public static final class AddressNumberVerifier extends InputVerifier {

		@Override
		public boolean verify(final JComponent input) {
			TextField tf = (TextField) input;
			String text = tf.getText();
			// An empty field passes, so the address number is optional at this level; the required
			// check is left to validateInputs.
			if ("".equals(text)) {
				return true;
			}
			String pattern = "^[0-9]{4}\\.[0-9]{4}\\.[0-9]{2}$";
			// Any text not already formatted is reduced to its digits, e.g. "12345678.90" becomes
			// "1234567890".
			if (!text.matches(pattern)) {
				text = text.replaceAll("[^0-9]", "");
			}
			// Zehn Ziffern werden ins Format 0000.0000.00 gebracht
			if (text.matches("^[0-9]{10}$")) {
				// The reformatted number is written back to the field, so the check below sees the
				// formatted text.
				text = text.substring(0, 4) + '.' + text.substring(4, 8) + '.' + text.substring(8, 10);
				tf.setText(text);
			}
			// Requires the exact format, the kind-20 check of AppUtils and no "0000.0000" block;
			// eleven digits, for example, stay unformatted and fail here.
			if (text.matches(pattern) && AppUtils.validateByKind((byte) 20, tf.getText()) && !text.contains("0000.0000")) {
				return true;
			}
			// Verifier während des Dialogs entfernen, damit er nicht erneut auslöst
			InputVerifier oldIverif = tf.getInputVerifier();
			tf.setInputVerifier(null);
			MessageDialog dialog = new MessageDialog(input, "Ungültige Adressnummer!"
					+ System.getProperty("line.separator") + "Die richtige Nummer finden Sie auf Seite 1 Ihrer Steuererklärung.",
					"Fehler", 4, DialogListener.OK);
			// Restored right after the modal dialog so the next focus change is verified again;
			// returning false keeps the focus in the field.
			tf.setInputVerifier(oldIverif);
			return false;
		}
	}
}
