/*
 * Builds and drives the Swing page where the taxpayer picks a civil status and, when married,
 * enters the spouse's personal data. Five radio buttons with byte values 1 to 5 share one
 * RadioGroup, and the value 2 button opens the spouse panel. Another status discards spouse data,
 * but only after the user confirms. einrichten copies TaxData.CivilStatus.Spouse into the widgets,
 * and abrechnen writes them back, sets the federal married deduction and returns validate.
 * Listeners on the radios, checkboxes and fields call refreshFields, validate and reloadBisher, so
 * the visible panels, the Anrede and the dependent pages follow each edit.
 */
package ch.beldador.et.ag.child;

import ch.beldador.compos.CheckBox;
import ch.beldador.compos.CompoLib;
import ch.beldador.compos.InfoLabel;
import ch.beldador.compos.Item;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.combo.ComboBoxBase;
import ch.beldador.compos.combo.IdComboBox;
import ch.beldador.compos.input.DateField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.tax.utils.Sonderkirchen;
import ch.beldador.et.tax.utils.Steueroptionen;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.tax.utils.Texts;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.form.FormRenderer;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes;
import ch.beldador.et.lib.dialogs.AbstractFraMain;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.registry.ChildRegistry;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

@SuppressWarnings({"OverridableMethodCallInConstructor", "MagicConstant"})

public class CivilStatusPanel extends ActionSets {
   TextField kantonField;
   TextField gemeindeField;
   JPanel woFieldsPanel;
   private final JLabel kantonLabel;
   JPanel woLabelsPanel;
   JPanel woQuestionPanel;
   private final JTextPane woTextPane;
   TextField anredeField;
   private final JLabel dateLabel;
   // Holds all five status buttons; getSelectedValue yields the chosen button's byte value, and
   // validate treats a negative result as nothing selected.
   private final RadioGroup radioGroup = new RadioGroup();
   final RadioButton verheiratetRadio;
   final RadioButton ledigRadio;
   final RadioButton getrenntRadio;
   final RadioButton geschiedenRadio;
   final RadioButton verwitwetRadio;
   // Enabled only while verheiratet is selected (see refreshFields); it changes the Anrede, the
   // name prefill and whether the husband hint appears.
   final CheckBox partnerschaftCheck = new CheckBox();
   final JPanel ziviRadioPanel;
   private final JPanel wahlPanel;
   private final JLabel berufLabel;
   private final JLabel konfessionLabel;
   private final JLabel geburtsdatumLabel;
   private final JLabel vornameLabel;
   private final JLabel nameLabel;
   private final JPanel persLabelsPanel;
   TextField berufField;
   DateField erwAufnahmeField;
   @SuppressWarnings("unchecked")
   IdComboBox konfessionCombo;
   DateField gebDatField;
   TextField vornameField;
   TextField nameField;
   CheckBox feuerwehrCheck = new CheckBox();
   CheckBox heiratCheck = new CheckBox();
   private final JPanel persTxtPanel;
   // Spouse data block; refreshFields hides it whenever hinweisLabel is shown by the same rule,
   // and the listener for the other statuses hides it after clearing.
   final JPanel ehepartnerPanel;
   // Holds an InfoLabel that asks for the husband as main person; shown by refreshFields in place
   // of the spouse fields.
   final JPanel hinweisLabel;

   @SuppressWarnings({"rawtypes"})
   public CivilStatusPanel() {
      setLayout(new GridBagLayout());
      wahlPanel = new JPanel();
      wahlPanel.setLayout(new GridBagLayout());
      // The period end date goes into the title once, here, and is not refreshed later.
      wahlPanel.setBorder(createTitledBorder("Wie waren Ihre Familienverhältnisse am " + TaxData.AppSettings.getPeriodEnd() + "?"));
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weighty = 0.0;
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.gridx = 0;
      add(wahlPanel, gridBagConstraints);
      verheiratetRadio = new RadioButton();
      verheiratetRadio.setMargin(new Insets(0, 0, 0, 0));
      // Shared by the married radio and the partnership checkbox: either change can alter the
      // hint, the Anrede and the name prefill, so refreshFields runs first and reloadBisher then
      // works with the updated widgets.
      ActionListener l5 = new ActionListener() {
         @Override
         public void actionPerformed(final ActionEvent e) {
            refreshFields();
            reloadBisher();
         }
      };
      verheiratetRadio.addActionListener(l5);
      partnerschaftCheck.addActionListener(l5);
      // Value 2 is what refreshFields compares against; this button is selected by default until
      // einrichten selects the stored status.
      verheiratetRadio.setValue((byte) 2);
      radioGroup.add(verheiratetRadio);
      verheiratetRadio.setSelected(true);
      verheiratetRadio.setMnemonic('v');
      verheiratetRadio.setText(Texts.Zivilstand.labels[2]);
      GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
      gridBagConstraints9.anchor = GridBagConstraints.WEST;
      gridBagConstraints9.gridx = 0;
      gridBagConstraints9.gridy = 1;
      wahlPanel.add(verheiratetRadio, gridBagConstraints9);
      GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
      gridBagConstraints19.weightx = 1.0;
      gridBagConstraints19.anchor = GridBagConstraints.WEST;
      gridBagConstraints19.gridx = 1;
      gridBagConstraints19.gridy = 1;
      // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the checkbox takes the rest of row 1
      // beside the married radio.
      gridBagConstraints19.gridwidth = 0;
      gridBagConstraints19.insets = new Insets(0, 10, 0, 0);
      partnerschaftCheck.setText("gleichgeschlechtliche Partnerschaft (eingetragene Partnerschaft)");
      wahlPanel.add(partnerschaftCheck, gridBagConstraints19);
      ziviRadioPanel = new JPanel();
      ziviRadioPanel.setLayout(new GridBagLayout());
      GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
      gridBagConstraints17.gridx = 0;
      gridBagConstraints17.gridy = 0;
      gridBagConstraints17.gridwidth = 0;
      gridBagConstraints17.anchor = GridBagConstraints.NORTHWEST;
      // The four other statuses sit in ziviRadioPanel at row 0, above the married radio in row 1.
      wahlPanel.add(ziviRadioPanel, gridBagConstraints17);
      ledigRadio = new RadioButton();
      ledigRadio.setMargin(new Insets(0, 0, 0, 0));
      ledigRadio.addFocusListener(new FormValidator.FocusHandler());
      // leaving "verheiratet" discards the spouse data, after asking the user
      ActionListener l4 = new ActionListener() {
         @Override
         public void actionPerformed(final ActionEvent e) {
            // Every spouse input, including the wedding place fields, so one clear covers the
            // whole spouse panel.
            Validatable[] acfs = {nameField, vornameField, gebDatField, konfessionCombo, berufField, erwAufnahmeField, feuerwehrCheck, heiratCheck, gemeindeField, kantonField};
            boolean dela = TaxData.AppContext.State.statusChange == 1 || TaxData.AppContext.State.statusChange == 10;
            // cahe is true when dela holds or ChildRegistry reports an entry for (byte) 1 and -1;
            // then a stronger warning about dependent data is shown.
            boolean cahe = dela || ChildRegistry.exists((byte) 1, -1);
            boolean ok = true;
            if (cahe) {
               ok = MessageDialog.confirm(null, "Beim Wechsel werden die erfassten Daten dieser Maske gelöscht, samt allen abhängigen Daten!\nWollen Sie wechseln?");
            } else if (!CompoLib.allClear(acfs)) {
               ok = MessageDialog.confirmDiscardDefault();
            }
            if (ok) {
               if (cahe) {
                  // Registry data is deleted only after the user confirmed the stronger warning.
                  ChildRegistry.delete((byte) 1, -1);
               }
               CompoLib.clearAndUnmark(acfs);
               ehepartnerPanel.setVisible(false);
               hinweisLabel.setVisible(false);
               partnerschaftCheck.setSelected(false);
               // Partnership only applies to verheiratet, so it is unticked and disabled along
               // with the cleared spouse data.
               partnerschaftCheck.setEnabled(false);
               if (dela) {
                  // statusChange is reset only if it was 1 or 10 and so triggered the warning.
                  TaxData.AppContext.State.statusChange = 0;
               }
            } else {
               // Cancelling restores the married selection, so the spouse data stays and matches
               // the chosen status.
               verheiratetRadio.setSelected(true);
            }
            // Runs on both the confirm and cancel paths, since the selection may have changed
            // back.
            reloadBisher();
         }
      };
      ledigRadio.addActionListener(l4);
      ledigRadio.setValue((byte) 1);
      radioGroup.add(ledigRadio);
      ledigRadio.setMnemonic('l');
      ledigRadio.setText(Texts.Zivilstand.labels[1]);
      GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
      gridBagConstraints7.anchor = GridBagConstraints.WEST;
      gridBagConstraints7.gridx = 0;
      gridBagConstraints7.gridy = 0;
      ziviRadioPanel.add(ledigRadio, gridBagConstraints7);
      getrenntRadio = new RadioButton();
      getrenntRadio.setMargin(new Insets(0, 10, 0, 0));
      getrenntRadio.setValue((byte) 3);
      radioGroup.add(getrenntRadio);
      getrenntRadio.setMnemonic('t');
      getrenntRadio.setText(Texts.Zivilstand.labels[3]);
      getrenntRadio.addActionListener(l4);
      GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
      gridBagConstraints8.anchor = GridBagConstraints.WEST;
      gridBagConstraints8.gridx = 1;
      gridBagConstraints8.gridy = 0;
      ziviRadioPanel.add(getrenntRadio, gridBagConstraints8);
      geschiedenRadio = new RadioButton();
      geschiedenRadio.setMargin(new Insets(0, 10, 0, 0));
      geschiedenRadio.setValue((byte) 4);
      radioGroup.add(geschiedenRadio);
      geschiedenRadio.setMnemonic('s');
      geschiedenRadio.setText(Texts.Zivilstand.labels[4]);
      geschiedenRadio.addActionListener(l4);
      GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
      gridBagConstraints10.anchor = GridBagConstraints.WEST;
      gridBagConstraints10.gridx = 2;
      gridBagConstraints10.gridy = 0;
      ziviRadioPanel.add(geschiedenRadio, gridBagConstraints10);
      verwitwetRadio = new RadioButton();
      verwitwetRadio.setMargin(new Insets(0, 10, 0, 0));
      verwitwetRadio.setValue((byte) 5);
      radioGroup.add(verwitwetRadio);
      verwitwetRadio.setMnemonic('v');
      verwitwetRadio.setText(Texts.Zivilstand.labels[5]);
      verwitwetRadio.addActionListener(l4);
      GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
      gridBagConstraints11.anchor = GridBagConstraints.WEST;
      gridBagConstraints11.gridx = 3;
      gridBagConstraints11.gridy = 0;
      ziviRadioPanel.add(verwitwetRadio, gridBagConstraints11);
      ehepartnerPanel = new JPanel();
      ehepartnerPanel.setLayout(new GridBagLayout());
      GridBagConstraints gridBagConstraints10E = new GridBagConstraints();
      gridBagConstraints10E.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints10E.weighty = 0.0;
      gridBagConstraints10E.weightx = 1.0;
      gridBagConstraints10E.gridx = 0;
      gridBagConstraints10E.gridy = 1;
      gridBagConstraints10E.insets = new Insets(0, 0, 0, 0);
      add(ehepartnerPanel, gridBagConstraints10E);
      // The spouse block title and the wedding question below both use AppSettings.PERSON_TYPE_1.
      ehepartnerPanel.setBorder(createTitledBorder(AppSettings.PERSON_TYPE_1));
      persLabelsPanel = new JPanel();
      // Six grid rows, matched by persTxtPanel below; labels and fields are added in the same
      // order (Anrede, Name, Vorname, Geburtsdatum, Konfession, Beruf), so each label lines up
      // with its field.
      persLabelsPanel.setLayout(new GridLayout(6, 0));
      GridBagConstraints gridBagConstraints14E = new GridBagConstraints();
      gridBagConstraints14E.fill = GridBagConstraints.BOTH;
      gridBagConstraints14E.weightx = 0.15;
      gridBagConstraints14E.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints14E.gridx = 0;
      gridBagConstraints14E.gridy = 0;
      gridBagConstraints14E.insets = new Insets(0, 0, 0, 0);
      ehepartnerPanel.add(persLabelsPanel, gridBagConstraints14E);

      GridBagConstraints cELh = new GridBagConstraints();
      cELh.fill = GridBagConstraints.HORIZONTAL;
      cELh.gridx = 0;
      cELh.gridy = 2;
      cELh.weighty = 1.0;
      cELh.anchor = GridBagConstraints.NORTH;
      cELh.insets = new Insets(0, 0, 0, 0);
      hinweisLabel = new InfoLabel("<html>Bei verheirateten Paaren muss auf der Personalienmaske zwingend der Ehemann erfasst sein.<br>"
            + "Bitte ändern Sie dies oder wählen Sie \"gleichgeschlechtliche Partnerschaft\" oder einen anderen Zivilstand.</html>");
      // Placed in outer row 2, under the spouse panel; starts hidden until refreshFields decides.
      add(hinweisLabel, cELh);
      hinweisLabel.setVisible(false);

      JLabel jLabel3 = new JLabel();
      jLabel3.setText("Anrede");
      persLabelsPanel.add(jLabel3);
      nameLabel = new JLabel();
      nameLabel.setText("Name");
      persLabelsPanel.add(nameLabel);
      vornameLabel = new JLabel();
      vornameLabel.setText("Vorname");
      persLabelsPanel.add(vornameLabel);
      geburtsdatumLabel = new JLabel();
      geburtsdatumLabel.setText("Geburtsdatum");
      persLabelsPanel.add(geburtsdatumLabel);
      konfessionLabel = new JLabel();
      konfessionLabel.setText("Konfession");
      persLabelsPanel.add(konfessionLabel);
      berufLabel = new JLabel();
      berufLabel.setText("Beruf/Tätigkeit");
      persLabelsPanel.add(berufLabel);
      persTxtPanel = new JPanel();
      GridBagConstraints gridBagConstraints13E = new GridBagConstraints();
      gridBagConstraints13E.weightx = 1.0;
      gridBagConstraints13E.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints13E.gridy = 0;
      gridBagConstraints13E.gridx = 1;
      ehepartnerPanel.add(persTxtPanel, gridBagConstraints13E);
      persTxtPanel.setLayout(new GridLayout(6, 0));
      anredeField = new TextField();
      // Read only: filled from anredeTitle by refreshFields and from Spouse.getAnrede by
      // einrichten.
      anredeField.setEditable(false);
      persTxtPanel.add(anredeField);
      nameField = new TextField();
      nameField.setMaxLength(30);
      persTxtPanel.add(nameField);
      vornameField = new TextField();
      vornameField.setMaxLength(30);
      persTxtPanel.add(vornameField);
      gebDatField = new DateField();
      // Birth date input is limited to the min and max dates from the settings.
      gebDatField.setMinDate(TaxData.AppSettings.getMinDate());
      gebDatField.setMaxDate(TaxData.AppSettings.getMaxDate());
      gebDatField.setInputStyle(-1);
      persTxtPanel.add(gebDatField);
      konfessionCombo = new IdComboBox(Steueroptionen.getCurrentKonfessionOptions());
      konfessionCombo.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(final ActionEvent e) {
            // The Sonderkirchen hint is only considered when the previous item exists and was not
            // KONFESSIONEN[3] and the new selection is KONFESSIONEN[3], with
            // FormRenderer.showGuides off; a change from no item (oldItem null) never shows it.
            if (konfessionCombo.oldItem != null && !konfessionCombo.oldItem.toString().equals(Steueroptionen.KONFESSIONEN[3])) {
               if (!FormRenderer.showGuides && konfessionCombo.hasValue() && konfessionCombo.getSelectedItem().toString().equals(Steueroptionen.KONFESSIONEN[3])) {
                  Sonderkirchen.showHinweisOnce(CivilStatusPanel.this);
               }
            }
            // Updated after every action, so the next check compares against the item chosen just
            // before that change.
            konfessionCombo.oldItem = konfessionCombo.getSelectedIdListItem();
         }
      });
      persTxtPanel.add(konfessionCombo);
      berufField = new TextField();
      berufField.setMaxLength(30);
      persTxtPanel.add(berufField);
      JPanel bTEAP = new JPanel();
      bTEAP.setLayout(new GridBagLayout());
      GridBagConstraints cETEAP = new GridBagConstraints();
      cETEAP.weightx = 1.0;
      cETEAP.weighty = 1.0;
      cETEAP.fill = GridBagConstraints.BOTH;
      cETEAP.anchor = GridBagConstraints.WEST;
      cETEAP.gridwidth = 2;
      cETEAP.gridy = 1;
      cETEAP.gridx = 0;
      ehepartnerPanel.add(bTEAP, cETEAP);
      dateLabel = new JLabel();
      dateLabel.setHorizontalAlignment(SwingConstants.LEFT);
      GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
      gridBagConstraints3.weightx = 1.0;
      gridBagConstraints3.anchor = GridBagConstraints.WEST;
      gridBagConstraints3.fill = GridBagConstraints.BOTH;
      gridBagConstraints3.gridx = 0;
      gridBagConstraints3.gridy = 0;
      dateLabel.setName("label4235");
      // The label carries the tax year read at construction.
      dateLabel.setText("Datum bei Erwerbsaufnahme/Ende der Lehre " + String.valueOf(TaxData.AppSettings.getTaxYear()));
      bTEAP.add(dateLabel, gridBagConstraints3);
      // Accepts only dates within the tax period from the settings.
      erwAufnahmeField = new DateField(TaxData.AppSettings.getPeriodStart(), TaxData.AppSettings.getPeriodEnd());
      GridBagConstraints gridBagConstraints51 = new GridBagConstraints();
      gridBagConstraints51.weighty = 1.0;
      gridBagConstraints51.fill = GridBagConstraints.BOTH;
      gridBagConstraints51.anchor = GridBagConstraints.EAST;
      gridBagConstraints51.weightx = 0.0;
      gridBagConstraints51.gridy = 0;
      gridBagConstraints51.gridx = 1;
      bTEAP.add(erwAufnahmeField, gridBagConstraints51);
      JPanel cPHO = new JPanel();
      GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
      gridBagConstraints16.gridwidth = 2;
      gridBagConstraints16.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints16.gridx = 0;
      gridBagConstraints16.gridy = 3;
      gridBagConstraints16.insets = new Insets(0, 0, 0, 0);
      ehepartnerPanel.add(cPHO, gridBagConstraints16);
      cPHO.setLayout(new BorderLayout());
      cPHO.add(feuerwehrCheck, BorderLayout.NORTH);
      feuerwehrCheck.setText("Feuerwehrdienst im " + TaxData.AppSettings.getTaxYear() + " geleistet oder nicht ersatzabgabepflichtig");
      heiratCheck.setText("Heirat im " + String.valueOf(TaxData.AppSettings.getTaxYear()));
      heiratCheck.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(final ActionEvent e) {
            if (heiratCheck.isSelected()) {
               woQuestionPanel.setVisible(true);
               woLabelsPanel.setVisible(true);
               woFieldsPanel.setVisible(true);
            } else {
               Validatable[] acfs = {gemeindeField, kantonField};
               if (CompoLib.allClear(acfs) || MessageDialog.confirmDiscardDefault()) {
                  CompoLib.clearAndUnmark(acfs);
                  woQuestionPanel.setVisible(false);
                  woLabelsPanel.setVisible(false);
                  woFieldsPanel.setVisible(false);
               } else {
                  heiratCheck.setSelected(true);
               }
            }
         }
      });
      cPHO.add(heiratCheck, BorderLayout.SOUTH);
      woQuestionPanel = new JPanel();
      woQuestionPanel.setLayout(new GridLayout(1, 0));
      GridBagConstraints gridBagConstraints39 = new GridBagConstraints();
      // gridBagConstraints21 is the same object as gridBagConstraints39, not a copy; the same
      // holds for the later pairs 26/40, 31/41 and 34/44.
      GridBagConstraints gridBagConstraints21 = gridBagConstraints39;
      gridBagConstraints21.gridwidth = 2;
      gridBagConstraints21.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints21.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints21.gridy = 4;
      gridBagConstraints21.gridx = 0;
      // Spouse panel rows: 0 labels and fields, 1 employment date, 3 the two checkboxes, 4 the
      // wedding question, 5 Gemeinde and Kanton.
      ehepartnerPanel.add(woQuestionPanel, gridBagConstraints21);
      woTextPane = new JTextPane();
      woQuestionPanel.add(woTextPane);
      woTextPane.setText("Wo?");
      woTextPane.setText("Wo hat der/die " + AppSettings.PERSON_TYPE_1 + " den letzten Verrechnungssteuerantrag (Wertschriftenverzeichnis) eingereicht?");
      // A read-only text pane used as a wrapping label; with a null background Swing paints it
      // with the parent's background.
      woTextPane.setFocusable(false);
      woTextPane.setEditable(false);
      woTextPane.setBackground(null);
      woLabelsPanel = new JPanel();
      GridBagConstraints gridBagConstraints40 = new GridBagConstraints();
      GridBagConstraints gridBagConstraints26 = gridBagConstraints40;
      gridBagConstraints26.fill = GridBagConstraints.BOTH;
      gridBagConstraints26.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints26.weightx = 0.15;
      gridBagConstraints26.gridx = 0;
      gridBagConstraints26.gridy = 5;
      ehepartnerPanel.add(woLabelsPanel, gridBagConstraints26);
      woLabelsPanel.setLayout(new GridLayout(2, 0));
      JLabel label2 = new JLabel();
      label2.setText("Gemeinde");
      woLabelsPanel.add(label2);
      kantonLabel = new JLabel();
      kantonLabel.setText("Kanton");
      woLabelsPanel.add(kantonLabel);
      woFieldsPanel = new JPanel();
      woFieldsPanel.setLayout(new GridBagLayout());
      GridBagConstraints gridBagConstraints41 = new GridBagConstraints();
      GridBagConstraints gridBagConstraints31 = gridBagConstraints41;
      gridBagConstraints31.fill = GridBagConstraints.BOTH;
      gridBagConstraints31.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints31.weightx = 1.0;
      gridBagConstraints31.gridx = 1;
      gridBagConstraints31.gridy = 5;
      ehepartnerPanel.add(woFieldsPanel, gridBagConstraints31);
      gemeindeField = new TextField();
      gemeindeField.setMaxLength(30);
      GridBagConstraints gridBagConstraints44 = new GridBagConstraints();
      GridBagConstraints gridBagConstraints34 = gridBagConstraints44;
      gridBagConstraints34.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints34.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints34.weightx = 1.0;
      gridBagConstraints34.gridx = 0;
      gridBagConstraints34.gridy = 0;
      woFieldsPanel.add(gemeindeField, gridBagConstraints34);
      kantonField = new TextField();
      kantonField.setCaseMode((byte) 2);
      // Kanton accepts only ASCII letters and at most three characters.
      kantonField.setAllowedChars("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz");
      kantonField.setLength(3);
      kantonField.setMaxLength(3);
      GridBagConstraints gridBagConstraints43 = new GridBagConstraints();
      gridBagConstraints43.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints43.gridx = 0;
      gridBagConstraints43.gridy = 1;
      woFieldsPanel.add(kantonField, gridBagConstraints43);
      JPanel jPanel3 = new JPanel();
      GridBagConstraints gridBagConstraints38 = new GridBagConstraints();
      gridBagConstraints38.anchor = GridBagConstraints.SOUTH;
      gridBagConstraints38.fill = GridBagConstraints.BOTH;
      gridBagConstraints38.weighty = 1.0;
      gridBagConstraints38.gridy = 5;
      gridBagConstraints38.gridx = 0;
      // Filler in outer row 5 with weighty 1.0 that takes the spare height.
      add(jPanel3, gridBagConstraints38);
      // Validates without highlighting on each focus loss and calls reloadBisher only when the
      // result flips; previousValid starts false, so an empty form (false, false) reloads nothing,
      // while filling the last required field turns it true and triggers one reload.
      FocusAdapter l = new FocusAdapter() {
         @Override
         public void focusLost(final FocusEvent e) {
            boolean valid = validate(false);
            if (valid != previousValid) {
               reloadBisher();
            }
            previousValid = valid;
         }
      };
      nameField.addFocusListener(l);
      vornameField.addFocusListener(l);
      gebDatField.addFocusListener(l);
      konfessionCombo.addFocusListener(l);
      heiratCheck.addFocusListener(l);
      gemeindeField.addFocusListener(l);
      kantonField.addFocusListener(l);
      // Any status change reloads dependent data and refreshes the belegPanel of the main frame
      // singleton.
      radioGroup.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(final ActionEvent e) {
            reloadBisher();
            AbstractFraMain.getInstance().belegPanel.refresh();
         }
      });
   }

   @Override
   public void einrichten() {
      helpNr = 150;
      partnerschaftCheck.setSelected(TaxData.CivilStatus.Spouse.partnerschaft);
      RadioButton rb = radioGroup.getButton(TaxData.CivilStatus.Spouse.zivilstand);
      // A stored status with no matching button returns null and leaves the current selection,
      // verheiratet on a fresh panel, unchanged.
      if (rb != null) rb.setSelected(true);
      refreshFields();
      woQuestionPanel.setVisible(TaxData.CivilStatus.Spouse.heirat);
      woLabelsPanel.setVisible(TaxData.CivilStatus.Spouse.heirat);
      woFieldsPanel.setVisible(TaxData.CivilStatus.Spouse.heirat);
      // Applied after refreshFields, so the spouse panel's visibility here follows the married
      // radio alone.
      ehepartnerPanel.setVisible(verheiratetRadio.isSelected());
      anredeField.setText(TaxData.CivilStatus.Spouse.getAnrede());
      nameField.setText(TaxData.CivilStatus.Spouse.name);
      vornameField.setText(TaxData.CivilStatus.Spouse.vorname);
      gebDatField.setText(TaxData.CivilStatus.Spouse.geburtsdatum);
      konfessionCombo.setText(TaxData.CivilStatus.Spouse.konfession);
      berufField.setText(TaxData.CivilStatus.Spouse.beruf);
      erwAufnahmeField.setText(TaxData.CivilStatus.Spouse.erwerbsaufnahme);
      feuerwehrCheck.setSelected(TaxData.CivilStatus.Spouse.feuerwehr);
      heiratCheck.setSelected(TaxData.CivilStatus.Spouse.heirat);
      gemeindeField.setText(TaxData.CivilStatus.Spouse.gemeinde);
      kantonField.setText(TaxData.CivilStatus.Spouse.kanton);
   }

   @Override
   public boolean abrechnen() {
      // Stores the selected button's byte value; a negative value means no status was picked.
      TaxData.CivilStatus.Spouse.zivilstand = radioGroup.getSelectedValue();
      TaxData.CivilStatus.Spouse.partnerschaft = partnerschaftCheck.isSelected();

      TaxData.CivilStatus.Spouse.name = nameField.getText();
      TaxData.CivilStatus.Spouse.vorname = vornameField.getText();
      TaxData.CivilStatus.Spouse.geburtsdatum = gebDatField.getText();

      TaxData.CivilStatus.Spouse.konfession = konfessionCombo.getText();
      TaxData.CivilStatus.Spouse.beruf = berufField.getText();
      TaxData.CivilStatus.Spouse.erwerbsaufnahme = erwAufnahmeField.getText();
      TaxData.CivilStatus.Spouse.feuerwehr = feuerwehrCheck.isSelected();
      TaxData.CivilStatus.Spouse.heirat = heiratCheck.isSelected();
      TaxData.CivilStatus.Spouse.gemeinde = gemeindeField.getText();
      TaxData.CivilStatus.Spouse.kanton = kantonField.getText();
      // Verheiratetenabzug Bund
      ValueStore.setValue(1, TaxFormCodes.FormCode.pos_BundEhepaarAbzug, TaxData.CivilStatus.isMarried() ? AppSettings.AMOUNT_2600_A : 0);
      // Called only after every Spouse field and the deduction above are written.
      PersonPage.positionenAbrechnen();

      // Yellow highlighting is used unless the HISTORY action set is active; the returned validity
      // is the page's result.
      return validate(!ActionSets.isActionSet(ActionSets.ActionId.HISTORY));
   }

   // Uses the taxpayer's geschlecht together with the partnership tick: geschlecht 1 without
   // partnership gives "Frau", 1 with partnership gives "Herr", 0 with partnership gives "Frau",
   // and 0 without partnership or any other geschlecht value gives an empty string.
   String anredeTitle() {
      if (TaxData.CivilStatus.TaxpayerAddress.geschlecht == 1 && !partnerschaftCheck.isSelected())
         return "Frau";
      if (TaxData.CivilStatus.TaxpayerAddress.geschlecht == 1 && partnerschaftCheck.isSelected())
         return "Herr";
      if (TaxData.CivilStatus.TaxpayerAddress.geschlecht == 0 && partnerschaftCheck.isSelected())
         return "Frau";
      return "";
   }

   void refreshFields() {
      // a married couple needs the husband as main person; otherwise the hint replaces the spouse fields
      boolean h = TaxData.CivilStatus.TaxpayerAddress.geschlecht == 0 && !partnerschaftCheck.isSelected() && radioGroup.getSelectedValue() == 2;
      hinweisLabel.setVisible(h);
      ehepartnerPanel.setVisible(!h);

      // Partnership can only be ticked while verheiratet is selected.
      partnerschaftCheck.setEnabled(verheiratetRadio.isSelected());
      anredeField.setText(anredeTitle());
      // An empty name is prefilled with the taxpayer's surname unless partnership is ticked. With
      // partnership ticked, a name equal to that surname and an empty first name count as that
      // prefill and are cleared again. Example: "Muster" prefilled, then partnership ticked with
      // Vorname empty, gives an empty name.
      if (nameField.isClear() && !partnerschaftCheck.isSelected()) {
         nameField.setText(TaxData.CivilStatus.TaxpayerAddress.nachname);
      } else if (partnerschaftCheck.isSelected() && vornameField.isClear() && nameField.getText().equals(TaxData.CivilStatus.TaxpayerAddress.nachname)) {
         nameField.setText("");
      }
   }

   // Last result of validate(false) from the focus listener; starts false.
   boolean previousValid = false;

   boolean validate(boolean highlight) {
      // Reset on every call, so a yellow border from an earlier highlighted run disappears once
      // the reason is gone.
      hinweisLabel.setBorder(createTitledBorder("Hinweis"));

      // No status chosen: the group is marked yellow and validation fails at once.
      if (radioGroup.getSelectedValue() < 0) {
         radioGroup.makeYellow();
         return false;
      } else if (verheiratetRadio.isSelected()) {
         // Married is only valid when the taxpayer's geschlecht is 1 or partnership is ticked;
         // otherwise it fails, and with highlight the hint gets a yellow titled border.
         if (!((TaxData.CivilStatus.TaxpayerAddress.geschlecht == 1) || partnerschaftCheck.isSelected())) {
            if (highlight)
               hinweisLabel.setBorder(BorderFactory.createCompoundBorder(
                     new TitledBorder(
                           BorderFactory.createEtchedBorder(java.awt.Color.YELLOW, java.awt.Color.YELLOW),
                           " Hinweis ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP,
                           new java.awt.Font("Dialog", java.awt.Font.BOLD, AppUtils.scaleInt(12)), AppUtils.getTextColor()),
                     BorderFactory.createEmptyBorder(0, 6, 3, 6)
               ));
            return false;
         } else {
            // Clears old yellow marks before the validator checks again with the same highlight
            // flag.
            if (highlight) {
               gebDatField.notYellow();
               nameField.notYellow();
               vornameField.notYellow();
               konfessionCombo.notYellow();
               heiratCheck.notYellow();
               gemeindeField.notYellow();
               kantonField.notYellow();
            }
            // Name, first name, birth date and Konfession go in the first array; heiratCheck,
            // gemeinde and kanton form one group in the third. Beruf, employment date and
            // feuerwehr are not checked.
            FormValidator v = new FormValidator(
                  new Validatable[]{nameField, vornameField, gebDatField, konfessionCombo},
                  (Validatable[][]) null,
                  new Validatable[][]{{heiratCheck, gemeindeField, kantonField}}
            );
            v.highlight = highlight;
            v.highlight = highlight;
            return v.validate();
         }
      }
      // Every status other than verheiratet is valid without checking any spouse field.
      return true;
   }

   @Override
   public void setNames() {
      String prefix = "Zivilstand.";
      setName("Zivilstand");
      kantonField.setName(prefix + "Kanton");
      gemeindeField.setName(prefix + "Gemeinde");
      woFieldsPanel.setName(prefix + "WoFields");
      kantonLabel.setName(prefix + "Kant");
      woLabelsPanel.setName(prefix + "WoLbls");
      woQuestionPanel.setName(prefix + "WoFrage");
      woTextPane.setName(prefix + "Wo");
      anredeField.setName(prefix + "Anrede");
      verheiratetRadio.setName(prefix + "Verheiratet");
      ledigRadio.setName(prefix + "Ledig");
      getrenntRadio.setName(prefix + "Getrennt");
      geschiedenRadio.setName(prefix + "Geschieden");
      verwitwetRadio.setName(prefix + "Verwitwet");
      partnerschaftCheck.setName(prefix + "Partnerschaft");
      wahlPanel.setName(prefix + "Wahl");
      persLabelsPanel.setName(prefix + "PersLbls");
      berufField.setName(prefix + "Beruf");
      erwAufnahmeField.setName(prefix + "ErwAufnahme");
      konfessionCombo.setName(prefix + "Konfession");
      gebDatField.setName(prefix + "GebDat");
      vornameField.setName(prefix + "Vorname");
      nameField.setName(prefix + "Name");
      feuerwehrCheck.setName(prefix + "Feuerwehr");
      heiratCheck.setName(prefix + "Heirat");
      persTxtPanel.setName(prefix + "PersTxt");
      ehepartnerPanel.setName(prefix + "Ehepartner");
      hinweisLabel.setName(prefix + "Hinweis");
   }
}
