/*
 * Builds a form page that asks whether the taxpayer issued a restricted power of attorney and, on
 * "Ja", collects the representative's company, name, address, phone and e-mail. einrichten copies
 * TaxData.CivilStatus.Representative into the widgets, and abrechnen writes them back and returns
 * the result of validateFields. The Ja/Nein radio buttons show or hide the address panel, and Nein
 * clears that panel only after the user confirms discarding any content. Focus-lost handlers on
 * the address fields revalidate silently and call reloadBisher only when the result changes, using
 * lastResult as the remembered state. The e-mail field's input verifier keeps the permission
 * checkbox consistent with whether an address is present.
 */
package ch.beldador.et.ag.child;

import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.CheckBox;
import ch.beldador.compos.CompoLib;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.compos.InfoLabel;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.fields.EmailField;
import ch.beldador.compos.fields.EmailField.EmailVerifier;
import ch.beldador.compos.fields.PhoneField;
import ch.beldador.compos.input.TextField;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.fields.CityField;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.ag.utils.data.TaxData;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

/**
 * All widgets are created once in the constructor and held in final fields, so einrichten,
 * abrechnen and setNames can reach them later.
 */
public class VertreterPage extends ActionSets {
	
	/**
	 * Company name; validateFields pairs it with nameField and with vornameField rather than
	 * requiring it alone.
	 */
	private final TextField firmaField;
	
	/**
	 * Groups Ja and Nein so that selecting one deselects the other.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();

	private final RadioButton neinButton;
	private final RadioButton jaButton;
	private final JPanel wahlPanel;
	private final JLabel telefonLabel;
	private final JLabel plzOrtLabel;
	private final JLabel strasseLabel;
	private final JLabel vornameLabel;
	private final JLabel nameLabel;
	private final JPanel persLabelPanel;
	private final PhoneField telField;

	private final CityField cityField;
	/**
	 * ortField and plzField are the city and zip subfields of cityField, kept as fields so that
	 * loading, saving and focus listeners can reach them directly.
	 */
	private final TextField ortField;
	private final TextField plzField;
	private final TextField strasseField;
	private final TextField vornameField;
	private final TextField nameField;

	private final JLabel emailLabel = new JLabel("E-Mail");
	private final EmailField emailField = new EmailField();
	
	/**
	 * Enabled only while emailField has a value; see updateEmailCheckBox.
	 */
	private final CheckBox emailCheckBox = new CheckBox("Gemeindesteueramt darf per E-Mail Kontakt aufnehmen");

	private final JPanel persTextPanel;
	/**
	 * Created at its declaration, so it already exists when the Ja/Nein listeners capture it
	 * inside the constructor.
	 */
	private final JPanel adressePanel = new JPanel();
	private final JPanel eingeschraenktPanel;
	private final JPanel generellPanel;
	
	/**
	 * Lays out rows by gridy: 0 is the question, 1 the radio panel, 2 the address panel, 3 and 4
	 * the two notices, and 12 a spacer whose weighty of 1 pushes the content to the top.
	 */
	public VertreterPage() {
		setLayout(new GridBagLayout());

		final JTextPane txtVertreter = new JTextPane();
		AppUtils.stylePane(txtVertreter);
		txtVertreter.setFocusable(false);
		txtVertreter.setBackground(null);
		txtVertreter.setEditable(false);
		txtVertreter.setText("Haben Sie eine eingeschränkte Vollmacht ausgestellt?");
		GridBagConstraints gbc_txtVertreter = new GridBagConstraints();
		gbc_txtVertreter.insets = new Insets(5, 0, 5, 0);
		gbc_txtVertreter.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtVertreter.anchor = GridBagConstraints.NORTHWEST;
		gbc_txtVertreter.weightx = 1;
		gbc_txtVertreter.gridy = 0;
		gbc_txtVertreter.gridx = 0;
		add(txtVertreter, gbc_txtVertreter);
		
		 wahlPanel = new JPanel();
		wahlPanel.setBorder(BorderFactory.createEtchedBorder());
		GridBagConstraints gbc_wahlPanel = new GridBagConstraints();
		gbc_wahlPanel.fill = GridBagConstraints.HORIZONTAL;
		gbc_wahlPanel.weighty = 0;
		gbc_wahlPanel.anchor = GridBagConstraints.NORTHWEST;
		gbc_wahlPanel.gridy = 1;
		gbc_wahlPanel.gridx = 0;
		add(wahlPanel, gbc_wahlPanel);

		FlowLayout wahlLayout = new FlowLayout();
		wahlLayout.setAlignment(FlowLayout.LEFT);
		wahlPanel.setLayout(wahlLayout);

		 jaButton = new RadioButton();
		// Choosing Ja only reveals the address panel; the field contents are left as they were.
		jaButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				adressePanel.setVisible(true);
				reloadBisher();
			}
		});
		buttonGroup.add(jaButton);
		// Both buttons are set selected in turn; the group keeps the later one, so Nein starts
		// selected until einrichten sets the stored choice.
		jaButton.setSelected(true);
		jaButton.setMnemonic('j');
		jaButton.setMargin(new Insets(2, 2, 2, 10));
		jaButton.setText("Ja");
		wahlPanel.add(jaButton);
		
		 neinButton = new RadioButton();
		neinButton.addFocusListener(new FormValidator.FocusHandler());
		neinButton.setSelected(true);
		neinButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// If the address panel holds any content and the user declines to discard it, the
				// selection snaps back to Ja and the panel stays; otherwise the panel is cleared
				// and hidden. reloadBisher runs in both cases.
				if (!CompoLib.isAllClear(adressePanel) && !MessageDialog.confirmDiscardDefault()) {
					jaButton.setSelected(true);
				} else {
					CompoLib.clearAllIn(adressePanel);
					adressePanel.setVisible(false);
				}
				reloadBisher();
			}
		});
		buttonGroup.add(neinButton);
		neinButton.setMnemonic('n');
		neinButton.setText("Nein");
		wahlPanel.add(neinButton);
		
		BorderLayout adresseLayout = new BorderLayout();
		adresseLayout.setHgap(10);
		adressePanel.setLayout(adresseLayout);
		GridBagConstraints gbc_adressePanel = new GridBagConstraints();
		gbc_adressePanel.weighty = 0;
		gbc_adressePanel.anchor = GridBagConstraints.SOUTHWEST;
		gbc_adressePanel.fill = GridBagConstraints.HORIZONTAL;
		gbc_adressePanel.weightx = 1;
		gbc_adressePanel.gridx = 0;
		gbc_adressePanel.gridy = 2;
		gbc_adressePanel.insets = new Insets(0, 0, 0, 0);
		add(adressePanel, gbc_adressePanel);
		
		persTextPanel = new JPanel();
		// Seven rows, matching the seven labels in persLabelPanel, so each label lines up with its
		// field: company, name, first name, street, zip/city, phone and the e-mail row.
		persTextPanel.setLayout(new GridLayout(7, 0));
		adressePanel.add(persTextPanel, BorderLayout.CENTER);
		
		adressePanel.setBorder(createTitledBorder("Adresse"));

		firmaField = new TextField();
		firmaField.setLength(30);
		persTextPanel.add(firmaField);

		nameField = new TextField();
		nameField.setLength(30);
		persTextPanel.add(nameField);

		vornameField = new TextField();
		vornameField.setLength(30);
		persTextPanel.add(vornameField);

		strasseField = new TextField();
		strasseField.setLength(30);
		persTextPanel.add(strasseField);
				
		cityField = new CityField();
		persTextPanel.add(cityField);

		 plzField = cityField.zipField;
		 ortField = cityField.cityField;

		telField = new PhoneField();
		persTextPanel.add(telField);
		
		JPanel emailPanel = new JPanel();
		emailPanel.setLayout(new BorderLayout());
		emailPanel.setName("E-Mail-Kontakt");
		persTextPanel.add(emailPanel);

		emailField.setLength(60);
		emailPanel.add(emailField, BorderLayout.CENTER);
		emailPanel.add(emailCheckBox, BorderLayout.LINE_END);
		
		// Blocks leaving the e-mail field while the permission checkbox stays ticked for an
		// address that was erased, unless the user agrees to clear the checkbox.
		emailField.setInputVerifier(new InputVerifier() {

			final EmailVerifier validator = new EmailVerifier();
			
			public boolean verify(JComponent input) {
				return verifyAndUpdate(input, true);
			}

			public boolean verifyAndUpdate(JComponent input, boolean forFocusLost) {
				// The verifier removes itself while it runs and restores itself at the end, so
				// focus moves caused by the confirmation dialog do not run it again recursively.
				final InputVerifier me = emailField.getInputVerifier();
				emailField.setInputVerifier(null);
				boolean valid = validator.verify(input, forFocusLost);
				// Cases: a malformed address returns false; an unticked box or a non-empty address
				// passes unchanged; an empty address with a ticked box on focus loss asks for
				// confirmation, where No returns false and keeps focus and Yes clears the box.
				// Example: erase the address and tab away with the box ticked, answer Yes, and the
				// box is cleared and then disabled.
				if (!valid) {
						// do nothing
				} else if (!emailCheckBox.hasValue() || !emailField.isClear()) {
					// do nothing
				} else if (forFocusLost && !MessageDialog.confirmClearFieldsDefault()) {
						valid = false;
				} else {
					emailCheckBox.clearValue();
				}
				emailField.setInputVerifier(me);
				// Refreshes the checkbox's enabled state only after a valid result, so an address
				// that was just emptied disables it.
				if (valid) {
					updateEmailCheckBox();
				}
				return valid;
			}
		});

		persLabelPanel = new JPanel();
		persLabelPanel.setLayout(new GridLayout(7, 0));
		adressePanel.add(persLabelPanel, BorderLayout.WEST);

		final JLabel firmaLabel = new JLabel();
		firmaLabel.setText("Firma");
		persLabelPanel.add(firmaLabel);

		nameLabel = new JLabel();
		nameLabel.setText("Name");
		persLabelPanel.add(nameLabel);

		vornameLabel = new JLabel();
		vornameLabel.setText("Vorname");
		persLabelPanel.add(vornameLabel);

		strasseLabel = new JLabel();
		strasseLabel.setText("Strasse");
		persLabelPanel.add(strasseLabel);

		plzOrtLabel = new JLabel();
		plzOrtLabel.setText("PLZ/Ort");
		persLabelPanel.add(plzOrtLabel);

		telefonLabel = new JLabel();
		telefonLabel.setText("Telefon");
		persLabelPanel.add(telefonLabel);
		
        persLabelPanel.add(emailLabel);

        JPanel spacer = new JPanel();
		GridBagConstraints gbc_spacer = new GridBagConstraints();
		gbc_spacer.weighty = 1;
		gbc_spacer.gridy = 12;
		gbc_spacer.gridx = 0;
		add(spacer, gbc_spacer);

		// Validates without highlighting or messages and calls reloadBisher only when the outcome
		// flips, for example from false to true once street and city are filled.
		final FocusAdapter doFocusLost = new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				boolean newResult = validateFields(false);
				if (newResult != lastResult) {						
					reloadBisher();
				}
				lastResult = newResult;
			}
		};
		
		nameField.addFocusListener(doFocusLost);
		vornameField.addFocusListener(doFocusLost);
		strasseField.addFocusListener(doFocusLost);
		plzField.addFocusListener(doFocusLost);
		ortField.addFocusListener(doFocusLost);
		telField.addFocusListener(doFocusLost);
		
		// Rows 3 and 4 hold the two notices and share one constraint set, changing only gridy
		// between them.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.insets = new Insets(0, 0, 0, 0);

		final String EingeschraenktVollmacht = "Gilt gegenüber den Steuerbehörden als eingeschränkte Vollmacht für das Steuerveranlagungs- und Einspracheverfahren dieser und künftiger Steuerperioden bis zum Widerruf. Korrespondenzen (z.B. Aktennachforderungen) und eine Kopie der Veranlagungsverfügung werden der Vertreterin bzw. dem Vertreter zugestellt. Die Veranlagungsverfügung, die Steuerrechnung sowie die nächstfolgende Steuererklärung werden demgegenüber an Sie persönlich zugestellt.";
		eingeschraenktPanel = new InfoLabel(EingeschraenktVollmacht);
		eingeschraenktPanel.setBorder(createTitledBorder("Hinweis: Eingeschränkte Vollmacht"));

		add(eingeschraenktPanel, gbc.clone());

		final String GeneralVollmacht = "Wenn Sie eine generelle Vollmachterteilung an eine Vertreterin oder einen Vertreter wünschen, bitten wir Sie um Einreichung einer schriftlichen Vollmacht, soweit dies nicht bereits zu einem früheren Zeitpunkt erfolgt ist.";
		generellPanel = new InfoLabel(GeneralVollmacht);
		generellPanel.setBorder(createTitledBorder("Hinweis: Generelle Vollmacht"));
		
		gbc.gridy = 4;
		add(generellPanel, gbc.clone());

	}
	
	/**
	 * Sets helpNr to 59, then loads the stored choice and every field. Both radio buttons are set
	 * explicitly, and the panel's visibility follows the stored flag. updateEmailCheckBox runs
	 * last so the checkbox's enabled state matches the loaded address.
	 */
	@Override
	public void einrichten() {
		helpNr = 59;
		jaButton.setSelected(TaxData.CivilStatus.Representative.isVertreterJa());
		neinButton.setSelected(!TaxData.CivilStatus.Representative.isVertreterJa());
		adressePanel.setVisible(TaxData.CivilStatus.Representative.isVertreterJa());
		firmaField.setText(TaxData.CivilStatus.Representative.getFirma());
		nameField.setText(TaxData.CivilStatus.Representative.getName());
		vornameField.setText(TaxData.CivilStatus.Representative.getVorname());
		strasseField.setText(TaxData.CivilStatus.Representative.getStrasse());
		plzField.setText(TaxData.CivilStatus.Representative.getPlz());
		ortField.setText(TaxData.CivilStatus.Representative.getOrt());
		telField.setText(TaxData.CivilStatus.Representative.getTel());
		emailField.setText(TaxData.CivilStatus.Representative.getEmail());
		emailCheckBox.setSelected(TaxData.CivilStatus.Representative.isEmailAllowed());
		updateEmailCheckBox();
	}

	/**
	 * Stores every field whatever the Ja/Nein choice, then validates; errors are highlighted and
	 * reported unless the HISTORY action set is active. The validation result is returned.
	 */
	@Override
	public boolean abrechnen() {
		TaxData.CivilStatus.Representative.setVertreterJa(jaButton.isSelected());	
		TaxData.CivilStatus.Representative.setFirma(firmaField.getText());
		TaxData.CivilStatus.Representative.setName(nameField.getText());
		TaxData.CivilStatus.Representative.setVorname(vornameField.getText());
		TaxData.CivilStatus.Representative.setStrasse(strasseField.getText());
		TaxData.CivilStatus.Representative.setPlz(plzField.getText());
		TaxData.CivilStatus.Representative.setOrt(ortField.getText());
		TaxData.CivilStatus.Representative.setTel(telField.getText());
		TaxData.CivilStatus.Representative.setEmail(emailField.getText());
		TaxData.CivilStatus.Representative.setEmailAllowed(emailCheckBox.isSelected());
		
		return validateFields(!isActionSet(ActionId.HISTORY));
	}

	/**
	 * Starts false and is updated on each focus loss, so the first silent validation that passes
	 * triggers reloadBisher.
	 */
	boolean lastResult = false;

	/**
	 * With Nein selected it always returns true. Otherwise street and zip/city are checked on
	 * their own, and the company is checked in a pair with the name and in a pair with the first
	 * name. reportErrors switches both highlighting and error messages; when it is set, the yellow
	 * marking on the name and first-name fields is removed before validating.
	 */
	boolean validateFields(boolean reportErrors) {
		if (!jaButton.isSelected())
			return true;
		Validatable[] singles = new Validatable[] { strasseField, cityField };
		Validatable[][] pairs = new Validatable[][] { { firmaField, nameField }, { firmaField, vornameField } };
		if (reportErrors) {
			nameField.notYellow();
			vornameField.notYellow();
			nameField.notYellow();
			vornameField.notYellow();
		}
		final FormValidator v = new FormValidator(singles, pairs);
		v.highlight = reportErrors;
		v.showErrors = reportErrors;
		return v.validate();
	}

	/**
	 * Gives the page the name "Vertreter" and each component a dotted name under it, for example
	 * "Vertreter.Tel" or "Vertreter.PnlVollmacht.Generell".
	 */
	@Override
	public void setNames() {
		String ownName = "Vertreter";
		setName(ownName);

		firmaField.setName(ownName + ".Firma");
		neinButton.setName(ownName + ".Nein");
		jaButton.setName(ownName + ".Ja");
		wahlPanel.setName(ownName + ".PnlWahl");
		persLabelPanel.setName(ownName + ".PnlPersLbl");
		telField.setName(ownName + ".Tel");
		cityField.setName(ownName + ".PLZOrt");
		strasseField.setName(ownName + ".Strasse");
		vornameField.setName(ownName + ".Vorname");
		nameField.setName(ownName + ".Name");
		persTextPanel.setName(ownName + ".PnlPersTxt");
		adressePanel.setName(ownName + ".PnlAdresse");;
		emailField.setName(ownName + ".EMail");
		eingeschraenktPanel.setName(ownName + ".PnlVollmacht.Eingeschraengt");
		generellPanel.setName(ownName + ".PnlVollmacht.Generell");
	}

	/**
	 * Ticking e-mail permission is possible only while an address is entered.
	 */
	private void updateEmailCheckBox() {
		emailCheckBox.setEnabled(emailField.hasValue());		
	}

}
