/*
 * Swing form panel where the user chooses Ja or Nein for whether queries about the tax return go
 * to another person, and with Ja enters firm, name, address, phone and e-mail. The constructor
 * stacks, in one GridBagLayout column, a title, the Ja/Nein choice panel, the address panel that
 * only Ja shows, a hint label and a filler. einrichten copies TaxData.CivilStatus.rueckfrage into
 * the widgets, and abrechnen copies them back and returns the checkFields result. When focus
 * leaves an input field, the panel re-validates silently and calls reloadBisher only when the
 * result changes. An e-mail verifier unchecks the contact box when the address is emptied.
 */
package ch.beldador.et.ag.child;

import ch.beldador.compos.CheckBox;
import ch.beldador.compos.CompoLib;
import ch.beldador.compos.InfoLabel;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.fields.EmailField;
import ch.beldador.compos.fields.PhoneField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.fields.CityField;
import ch.beldador.et.lib.panels.ActionSets;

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
 * <b>Formularen</b><br>
 * Eintrag von Firma, Namen, Adresse, Telefon und E-Mail fuer Rueckfragen zu ET.
 */
public class RueckfragenPanel extends ActionSets {
   /**
    * Member of both alternative groups in checkFields, so a filled firm satisfies the name and
    * first-name requirements.
    */
   private final TextField firma;
   private final JLabel emailLabel;
   private final ButtonGroup buttonGroup = new ButtonGroup();
   private final RadioButton neinButton;
   /**
    * Its selection is the switch for the whole panel: it shows the address panel, makes
    * checkFields validate at all, and is stored as rueckfrage.aktiv.
    */
   RadioButton jaButton;
   private final JPanel wahlPanel;
   private final JLabel telefonLabel;
   private final JLabel plzOrtLabel;
   private final JLabel strasseLabel;
   private final JLabel vornameLabel;
   private final JLabel nameLabel;
   private final JPanel labelPanel;
   private final PhoneField telefonField;
   private final EmailField emailField = new EmailField();
   /**
    * Enabled only while the e-mail field has a value, through updateKontaktEnabled.
    */
   private final CheckBox kontaktCheckBox = new CheckBox("Gemeindesteueramt darf per E-Mail Kontakt aufnehmen");
   private final CityField plzOrtField;
   private final TextField strasseField;
   private final TextField vornameField;
   private final TextField nameField;
   private final JPanel personPanel;
   private final JPanel addressPanel;
   private final JPanel hinweisField;

   /**
    * Result of the last silent check from the focus listener; it starts false, so the first focus
    * loss that validates true triggers reloadBisher.
    */
   boolean previousResult = false;

   /**
    * Gestaltung der Eingabefelder
    */
   public RueckfragenPanel() {
      // Rows are 0 title, 1 choice, 2 address, 3 hint and 6 filler; rows 4 and 5 are unused.
      setLayout(new GridBagLayout());

      JTextPane titelBox = new JTextPane();
      AppUtils.stylePane(titelBox);
      titelBox.setFocusable(false);
      titelBox.setBackground(null);
      titelBox.setEditable(false);
      titelBox.setText("Wünschen Sie, dass allfällige Rückfragen an eine andere Person gerichtet werden?");

      // titel
      GridBagConstraints c = new GridBagConstraints();
      c.insets = new Insets(5, 0, 5, 0);
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.NORTHWEST;
      c.weightx = 1;
      c.gridy = 0;
      c.gridx = 0;
      add(titelBox, c);

      // ja nein panel
      wahlPanel = new JPanel();
      wahlPanel.setBorder(BorderFactory.createEtchedBorder());
      GridBagConstraints gridBagConstraints_0 = new GridBagConstraints();
      gridBagConstraints_0.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints_0.weighty = 0.0D;
      gridBagConstraints_0.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints_0.gridy = 1;
      gridBagConstraints_0.gridx = 0;
      add(wahlPanel, gridBagConstraints_0);
      FlowLayout flowLayout_0 = new FlowLayout();
      flowLayout_0.setAlignment(FlowLayout.LEFT);
      wahlPanel.setLayout(flowLayout_0);

      // ja button
      jaButton = new RadioButton();
      // Choosing Ja shows the address fields again before reloadBisher runs.
      jaButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent actionEvent) {
            addressPanel.setVisible(true);
            reloadBisher();
         }
      });
      buttonGroup.add(jaButton);

      jaButton.setSelected(true);
      jaButton.setMnemonic('j');
      jaButton.setMargin(new Insets(2, 2, 2, 10));
      jaButton.setText("Ja");
      wahlPanel.add(jaButton);

      // nein button
      neinButton = new RadioButton();
      neinButton.addFocusListener(new FormValidator.FocusHandler());
      // Ja is already selected in the group when this button is added below, so ButtonGroup.add
      // deselects this one and Ja remains the state after construction until einrichten sets it.
      neinButton.setSelected(true);
      neinButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Switching to Nein with any address field filled asks for confirmation; a refusal
            // reselects Ja and keeps the data, otherwise all fields are cleared and hidden.
            // reloadBisher runs in both cases.
            if (!CompoLib.isAllClear(addressPanel) && !MessageDialog.confirmDiscardDefault()) {
               jaButton.setSelected(true);
            } else {
               CompoLib.clearAllIn(addressPanel);
               addressPanel.setVisible(false);
            }
            reloadBisher();
         }
      });

      buttonGroup.add(neinButton);

      neinButton.setMnemonic('n');
      neinButton.setText("Nein");
      wahlPanel.add(neinButton);

      // address panel
      addressPanel = new JPanel();

      BorderLayout borderLayout_2 = new BorderLayout();
      borderLayout_2.setHgap(10);
      addressPanel.setLayout(borderLayout_2);

      GridBagConstraints gridBagConstraints_9 = new GridBagConstraints();
      gridBagConstraints_9.weighty = 0;
      gridBagConstraints_9.anchor = GridBagConstraints.SOUTHWEST;
      gridBagConstraints_9.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints_9.weightx = 1;
      gridBagConstraints_9.gridx = 0;
      gridBagConstraints_9.gridy = 2;
      gridBagConstraints_9.insets = new Insets(0, 0, 0, 0);
      add(addressPanel, gridBagConstraints_9);

      personPanel = new JPanel();
      // Seven rows, matching the seven labels of labelPanel; fields and labels must be added in
      // the same order so each label lines up with its field.
      GridLayout gridLayout_1 = new GridLayout(7, 0);
      personPanel.setLayout(gridLayout_1);
      addressPanel.add(personPanel, BorderLayout.CENTER);
      addressPanel.setBorder(createTitledBorder("Adresse"));

      firma = new TextField();
      firma.setMaxLength(30);
      personPanel.add(firma);

      nameField = new TextField();
      nameField.setMaxLength(30);
      personPanel.add(nameField);

      vornameField = new TextField();
      vornameField.setMaxLength(30);
      personPanel.add(vornameField);

      strasseField = new TextField();
      strasseField.setMaxLength(30);
      personPanel.add(strasseField);

      plzOrtField = new CityField();
      personPanel.add(plzOrtField);

      telefonField = new PhoneField();
      personPanel.add(telefonField);

      JPanel emailPanel = new JPanel();
      emailPanel.setLayout(new BorderLayout());
      // Named here because setNames does not name this panel.
      emailPanel.setName("E-Mail-Kontakt");
      personPanel.add(emailPanel);

      emailField.setMaxLength(60);
      emailPanel.add(emailField, BorderLayout.CENTER);
      emailPanel.add(kontaktCheckBox, BorderLayout.LINE_END);

      labelPanel = new JPanel();
      GridLayout gridLayout_0 = new GridLayout(7, 0);
      labelPanel.setLayout(gridLayout_0);
      addressPanel.add(labelPanel, BorderLayout.WEST);

      JLabel firmaLabel = new JLabel();
      labelPanel.add(firmaLabel);
      firmaLabel.setText("Firma");

      nameLabel = new JLabel();
      nameLabel.setText("Name");
      labelPanel.add(nameLabel);

      vornameLabel = new JLabel();
      vornameLabel.setText("Vorname");
      labelPanel.add(vornameLabel);

      strasseLabel = new JLabel();
      strasseLabel.setText("Strasse");
      labelPanel.add(strasseLabel);

      plzOrtLabel = new JLabel();
      plzOrtLabel.setText("PLZ/Ort");
      labelPanel.add(plzOrtLabel);

      telefonLabel = new JLabel();
      telefonLabel.setText("Telefon");
      labelPanel.add(telefonLabel);

      emailLabel = new JLabel();
      emailLabel.setText("E-Mail");
      labelPanel.add(emailLabel);

      // filler
      JPanel _____ = new JPanel();
      // Weight 1 lets the filler take all spare vertical space, so the rows above stay at the top.
      GridBagConstraints gridBagConstraints_3 = new GridBagConstraints();
      gridBagConstraints_3.weighty = 1;
      gridBagConstraints_3.gridy = 6;
      gridBagConstraints_3.gridx = 0;
      add(_____, gridBagConstraints_3);

      // Checks without highlighting or messages. For example, with the address panel empty the
      // result is false; after Strasse, PLZ/Ort and Firma are filled, it turns true and
      // reloadBisher runs once, and later edits that keep it true cause no further reload.
      FocusAdapter focusAdapter = new FocusAdapter() {
         public void focusLost(final FocusEvent fe) {
            boolean result = checkFields(false);
            if (result != previousResult)
               reloadBisher();
            previousResult = result;
         }
      };
      firma.addFocusListener(focusAdapter);
      nameField.addFocusListener(focusAdapter);
      vornameField.addFocusListener(focusAdapter);
      strasseField.addFocusListener(focusAdapter);
      // The CityField's zip and city subfields get the listener separately because focus lands on
      // them rather than on the wrapper.
      plzOrtField.zipField.addFocusListener(focusAdapter);
      plzOrtField.cityField.addFocusListener(focusAdapter);
      telefonField.addFocusListener(focusAdapter);
      emailField.addFocusListener(focusAdapter);

      emailField.setInputVerifier(new InputVerifier() {
         private final EmailField.EmailVerifier inputChecker = new EmailField.EmailVerifier();

         @Override
         public boolean verify(JComponent input) {
            // Swing calls verify when focus tries to leave the field, so errors and the
            // confirmation dialog are shown in that case.
            return verifyAndClear(input, true);
         }

         public boolean verifyAndClear(JComponent input, boolean showError) {
            // The verifier is removed while it runs, so focus moves caused by its own dialogs
            // don't call it again.
            InputVerifier saved = emailField.getInputVerifier();
            emailField.setInputVerifier(null);
            boolean result = false;

            if (inputChecker.verify(input, showError)) {
               result = true;
               // An emptied address with the contact box still checked: with showError, the user
               // must confirm clearing the box, and a refusal fails verification so focus stays in
               // the field; without showError, the box is cleared silently.
               if (kontaktCheckBox.hasValue() && emailField.isClear()) {
                  if (showError && !MessageDialog.confirmClearFieldsDefault()) {
                     result = false;
                  } else {
                     kontaktCheckBox.clearValue();
                     result = true;
                  }
               }
            }

            // Restored on every path, including a failed check, so the field is never left without
            // its verifier.
            emailField.setInputVerifier(saved);
            // The checkbox is re-enabled or disabled only after a passing check, which matches the
            // final e-mail value.
            if (result)
               updateKontaktEnabled();

            return result;
         }
      });

      // footer
      GridBagConstraints c4 = new GridBagConstraints();
      c4.weighty = 0;
      c4.anchor = GridBagConstraints.SOUTHWEST;
      c4.fill = GridBagConstraints.HORIZONTAL;
      c4.weightx = 1;
      c4.gridx = 0;
      c4.gridy = 3;
      c4.insets = new Insets(0, 0, 0, 0);
      hinweisField = new InfoLabel(
            "Gilt für Rückfragen zur vorliegenden Steuererklärung. Korrespondenzen (z.B. Aktennachforderungen), die Veranlagungsverfügung sowie die Steuerrechnung und die nächstfolgende Steuererklärung werden an Sie persönlich zugestellt.");
      add(hinweisField, c4);
   }// konstruior

   // Initialise Panel mit gespeicherten Daten
   public void einrichten() {
      helpNr = 59;

      // Both buttons are set explicitly, and the panel visibility follows the same flag, so the
      // view matches the stored data whatever was selected before.
      jaButton.setSelected(TaxData.CivilStatus.rueckfrage.aktiv);
      neinButton.setSelected(!TaxData.CivilStatus.rueckfrage.aktiv);
      addressPanel.setVisible(TaxData.CivilStatus.rueckfrage.aktiv);
      firma.setText(TaxData.CivilStatus.rueckfrage.firma);
      nameField.setText(TaxData.CivilStatus.rueckfrage.name);
      vornameField.setText(TaxData.CivilStatus.rueckfrage.vorname);
      strasseField.setText(TaxData.CivilStatus.rueckfrage.strasse);
      plzOrtField.zipField.setText(TaxData.CivilStatus.rueckfrage.plz);
      plzOrtField.cityField.setText(TaxData.CivilStatus.rueckfrage.ort);
      telefonField.setText(TaxData.CivilStatus.rueckfrage.telefon);
      emailField.setText(TaxData.CivilStatus.rueckfrage.email);
      kontaktCheckBox.setSelected(TaxData.CivilStatus.rueckfrage.isEmailKontakt());

      // The checkbox state must follow the loaded e-mail, because setText alone does not go
      // through the verifier.
      updateKontaktEnabled();
   }// einrichten

   // Gibt true zurueck wenn Formularen in Ordung
   public boolean abrechnen() {
      // Values are stored before validation, so the entries are kept even when the method returns
      // false.
      TaxData.CivilStatus.rueckfrage.aktiv = jaButton.isSelected();
      TaxData.CivilStatus.rueckfrage.firma = firma.getText();
      TaxData.CivilStatus.rueckfrage.name = nameField.getText();
      TaxData.CivilStatus.rueckfrage.vorname = vornameField.getText();
      TaxData.CivilStatus.rueckfrage.strasse = strasseField.getText();
      TaxData.CivilStatus.rueckfrage.plz = plzOrtField.zipField.getText();
      TaxData.CivilStatus.rueckfrage.ort = plzOrtField.cityField.getText();
      TaxData.CivilStatus.rueckfrage.telefon = telefonField.getText();
      TaxData.CivilStatus.rueckfrage.email = emailField.getText();
      TaxData.CivilStatus.rueckfrage.setEmailKontakt(kontaktCheckBox.hasValue());

      // Errors and highlighting are shown unless the HISTORY action is set; in that case the check
      // runs silently.
      return checkFields(!ActionSets.isActionSet(ActionId.HISTORY));
   }// abrechnen

   // Prueft die Pflichtfelder, falls Rueckfragen an eine andere Person gehen:
   // Strasse und PLZ/Ort, sowie Firma oder Name und Firma oder Vorname.
   boolean checkFields(final boolean showError) {
      // With Nein, nothing is required and the form is always valid.
      if (!jaButton.isSelected())
         return true;

      // Strasse and PLZ/Ort must each be filled. Each pair needs at least one member: Firma alone
      // satisfies both pairs, while without Firma both Name and Vorname are needed.
      Validatable[] a_notNull = { strasseField, plzOrtField };
      Validatable[][] two_a_notNull = { { firma, nameField }, { firma, vornameField } };
      if (showError) {
         // Clears earlier marks on the alternative-group fields before a visible check, so only
         // the current result is shown.
         firma.notYellow();
         nameField.notYellow();
         vornameField.notYellow();
      }

      FormValidator b = new FormValidator(a_notNull, two_a_notNull);
      // Both flags follow showError, so silent checks from the focus listener leave the display
      // untouched.
      b.highlight = showError;
      b.showErrors = showError;

      boolean result = b.validate();

      return result;
   }// checkFields

   public void setNames() {
      // Every name carries the "Rueckfragen." prefix so each component can be told apart by name.
      setName("Rueckfragen");
      neinButton.setName("Rueckfragen.Nein");
      jaButton.setName("Rueckfragen.Ja");
      wahlPanel.setName("Rueckfragen.PnlWahl");
      labelPanel.setName("Rueckfragen.PnlPersLbl");
      telefonField.setName("Rueckfragen.Tel");
      emailField.setName("Rueckfragen.EMail");
      plzOrtField.setName("Rueckfragen.PLZOrt");
      strasseField.setName("Rueckfragen.Strasse");
      vornameField.setName("Rueckfragen.Vorname");
      nameField.setName("Rueckfragen.Name");
      firma.setName("Rueckfragen.Firma");
      personPanel.setName("Rueckfragen.PnlPersTxt");
      addressPanel.setName("Rueckfragen.PnlRückfragen");
      hinweisField.setName("Rueckfragen.PnlHinweis");
   }// setNames

   private void updateKontaktEnabled() {
      // Disabled while the e-mail is empty, so contact by e-mail can only be chosen once an
      // address exists.
      kontaktCheckBox.setEnabled(emailField.hasValue());
   }
}// class
