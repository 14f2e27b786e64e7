/*
 * Edits one GiftRecord in a Swing form. The constructor lays out four stacked rows with
 * GridBagLayout: a row of four type radio buttons, a person row, a grid of labeled detail fields,
 * and an empty filler row. It also wires the two radio groups so that a click writes the selection
 * straight into the record. einrichten copies the record into the widgets, and abrechnen copies
 * the widgets back and runs a FormValidator. updateLayout is the shared refresh step: both radio
 * listeners and einrichten call it to retitle the person and details panels from the record's type
 * and to enable or show the person choices from the civil status data.
 */
package ch.beldador.et.ag.debts;

import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.buttons.DialogButtons;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.compos.input.DateField;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.GiftRecord;
import ch.beldador.et.lib.fields.CityField;
import ch.beldador.compos.combo.IdComboBox;
import ch.beldador.et.lib.dialogs.DataPanel;
import ch.beldador.et.lib.dialogs.HelpButton;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
 * The record's typeIndex and personIndex drive both radio groups: the listeners store them as soon
 * as a button is clicked. The text and number fields reach the record only when abrechnen runs.
 */
public class GiftPanel extends DataPanel<GiftRecord> {
  private JButton infoButton;
  private CityField cityField;

  /**
   * Holds the four type radios with values 1 to 4. The listener copies the clicked value into
   * record.typeIndex, and einrichten looks the stored value up again with getButton to select it.
   */
  RadioGroup typeGroup = new RadioGroup();
  /**
   * Holds the three person radios with values 0, 1 and 2. Value 2 belongs to childRadio, the only
   * choice under which childCombo is shown.
   */
  final RadioGroup personGroup = new RadioGroup();

  /**
   * The same object handed to super, kept so that the listeners and the load and commit methods
   * read and write it directly.
   */
  final GiftRecord record;

  private final JPanel artPanel;

  private final JPanel personPanel;

  private final JPanel detailsPanel;

  private final JPanel bottomPanel = new JPanel();

  private final RadioButton giftGiverRadio = new RadioButton();

  private final RadioButton giftRecipientRadio = new RadioButton();

  private final RadioButton inheritanceGiverRadio = new RadioButton();

  private final RadioButton inheritanceRecipientRadio = new RadioButton();

  private final RadioButton recorderRadio = new RadioButton();

  private final RadioButton wifeRadio = new RadioButton();

  /**
   * updateLayout enables this radio only when childOptions.hasChildren is set, and abrechnen pairs
   * it with childCombo in the validator's conditional group.
   */
  final RadioButton childRadio = new RadioButton();

  /**
   * Lists the entries of TaxData.CivilStatus.childOptions. abrechnen stores the selected entry's
   * id as record.childIndex, and einrichten restores the text through getByIndex with that index.
   */
  IdComboBox childCombo = new IdComboBox(TaxData.CivilStatus.childOptions);

  private final JLabel firstNameLabel = new JLabel();

  private final JLabel streetLabel = new JLabel();

  private final JLabel zipLabel = new JLabel();

  private final JLabel relationshipLabel = new JLabel();

  private final JLabel subjectLabel = new JLabel();

  private final JLabel movableLabel = new JLabel();

  private final JLabel dateLabel = new JLabel();

  private final JLabel realEstateLabel = new JLabel();

  private final TextField nameField = new TextField();

  private final TextField firstNameField = new TextField();

  private final TextField streetField = new TextField();

  private final TextField relationshipField = new TextField();

  private final TextField subjectField = new TextField();

  private final DateField dateField = new DateField();

  private final NumField movableField = new NumField();

  private final NumField realEstateField = new NumField();

  private final JPanel childPanel = new JPanel();

  private final JLabel nameLabel = new JLabel();

  /**
   * Construct the form
   */
  public GiftPanel(GiftRecord f) {
    // Passes the record to DataPanel before any widget is built.
    super(f);

    record = f;

    setLayout(new GridBagLayout());

    artPanel = new JPanel();
    artPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
    artPanel.setLayout(new GridBagLayout());
    final GridBagConstraints gridBagConstraints_7 = new GridBagConstraints();
    gridBagConstraints_7.insets = new Insets(0, 2, 0, 2);
    gridBagConstraints_7.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints_7.weightx = 1.0;
    gridBagConstraints_7.gridx = 0;
    gridBagConstraints_7.gridy = 0;
    // The outer grid stacks its four rows in column 0 at gridy 0 to 3. This first row fills
    // horizontally with weightx 1.
    add(artPanel, gridBagConstraints_7);

    artPanel.add(giftGiverRadio, new GridBagConstraints());
    giftGiverRadio.setText(GiftRecord.captions[1]);

    final GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridx = 1;
    artPanel.add(giftRecipientRadio, gridBagConstraints);
    giftRecipientRadio.setText(GiftRecord.captions[2]);

    final GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
    gridBagConstraints_1.anchor = GridBagConstraints.WEST;
    gridBagConstraints_1.gridy = 0;
    gridBagConstraints_1.gridx = 2;
    artPanel.add(inheritanceGiverRadio, gridBagConstraints_1);
    inheritanceGiverRadio.setText(GiftRecord.captions[3]);

    final GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
    gridBagConstraints_2.anchor = GridBagConstraints.WEST;
    gridBagConstraints_2.weightx = 1.0;
    gridBagConstraints_2.gridy = 0;
    gridBagConstraints_2.gridx = 3;
    // Only the last type radio gets weightx 1, so its cell takes the spare width while the WEST
    // anchor keeps the four buttons packed to the left.
    artPanel.add(inheritanceRecipientRadio, gridBagConstraints_2);
    inheritanceRecipientRadio.setText(GiftRecord.captions[4]);

    personPanel = new JPanel();
    personPanel.setLayout(new GridBagLayout());
    final GridBagConstraints gridBagConstraints_17 = new GridBagConstraints();
    gridBagConstraints_17.insets = new Insets(0, 0, 0, 0);
    gridBagConstraints_17.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints_17.gridx = 0;
    gridBagConstraints_17.gridy = 1;
    add(personPanel, gridBagConstraints_17);

    final GridBagConstraints gridBagConstraints_14 = new GridBagConstraints();
    gridBagConstraints_14.gridy = 0;
    gridBagConstraints_14.gridx = 0;
    personPanel.add(recorderRadio, gridBagConstraints_14);
    recorderRadio.setText(AppSettings.PERSON_TYPE_0);

    final GridBagConstraints gridBagConstraints_15 = new GridBagConstraints();
    gridBagConstraints_15.gridy = 0;
    gridBagConstraints_15.gridx = 1;
    personPanel.add(wifeRadio, gridBagConstraints_15);
    wifeRadio.setText(AppSettings.PERSON_TYPE_1);

    final GridBagConstraints gridBagConstraints_16 = new GridBagConstraints();
    gridBagConstraints_16.gridy = 0;
    gridBagConstraints_16.gridx = 2;
    personPanel.add(childRadio, gridBagConstraints_16);
    childRadio.setText("Kind");

    final GridBagConstraints gridBagConstraints_11 = new GridBagConstraints();
    gridBagConstraints_11.anchor = GridBagConstraints.WEST;
    gridBagConstraints_11.weightx = 1.0;
    gridBagConstraints_11.gridy = 0;
    gridBagConstraints_11.gridx = 4;

    final GridBagConstraints gridBagConstraints_10 = new GridBagConstraints();
    gridBagConstraints_10.weightx = 1.0;
    gridBagConstraints_10.gridy = 0;
    gridBagConstraints_10.gridx = 20;
    // childPanel is added empty at gridx 20. GridBagLayout gives unused columns no width, so the
    // number only places it after the combo at gridx 4.
    personPanel.add(childPanel, gridBagConstraints_10);
    childPanel.setLayout(new GridBagLayout());
    // Uses the constraints built above at gridx 4, so the combo follows the three person radios.
    personPanel.add(childCombo, gridBagConstraints_11);
    childCombo.setText("Kind");

    detailsPanel = new JPanel();
    detailsPanel.setLayout(new GridBagLayout());
    final GridBagConstraints gridBagConstraints_18 = new GridBagConstraints();
    gridBagConstraints_18.insets = new Insets(0, 0, 0, 0);
    gridBagConstraints_18.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints_18.gridx = 0;
    gridBagConstraints_18.gridy = 2;
    add(detailsPanel, gridBagConstraints_18);

    final GridBagConstraints gridBagConstraints_3 = new GridBagConstraints();
    gridBagConstraints_3.weightx = 1.0;
    gridBagConstraints_3.gridwidth = 3;
    gridBagConstraints_3.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints_3.gridx = 1;
    gridBagConstraints_3.gridy = 0;
    // The details grid puts labels in column 0 and inputs from column 1, most of them spanning 3
    // columns. From top to bottom the rows hold name, first name, street, zip and city,
    // relationship, subject, date, movable assets and real estate. The statements below interleave
    // labels and fields in another order; gridy alone decides each row.
    detailsPanel.add(nameField, gridBagConstraints_3);
    nameField.setColumns(24);
    // nameField alone gets a column count, which sets the preferred width of the shared input
    // column.
    nameField.setLength(30);

    final GridBagConstraints gridBagConstraints_6 = new GridBagConstraints();
    gridBagConstraints_6.insets = new Insets(0, 0, 0, 0);
    gridBagConstraints_6.ipadx = 10;
    gridBagConstraints_6.anchor = GridBagConstraints.WEST;
    gridBagConstraints_6.gridy = 0;
    gridBagConstraints_6.gridx = 0;
    detailsPanel.add(nameLabel, gridBagConstraints_6);
    nameLabel.setText("Name");

    final GridBagConstraints gridBagConstraints_12 = new GridBagConstraints();
    gridBagConstraints_12.anchor = GridBagConstraints.WEST;
    gridBagConstraints_12.gridy = 1;
    gridBagConstraints_12.gridx = 0;
    detailsPanel.add(firstNameLabel, gridBagConstraints_12);
    firstNameLabel.setText("Vorname");

    final GridBagConstraints gridBagConstraints_13 = new GridBagConstraints();
    gridBagConstraints_13.anchor = GridBagConstraints.WEST;
    gridBagConstraints_13.gridy = 2;
    gridBagConstraints_13.gridx = 0;
    detailsPanel.add(streetLabel, gridBagConstraints_13);
    streetLabel.setText("Strasse");

    final GridBagConstraints gridBagConstraints_2_1 = new GridBagConstraints();
    gridBagConstraints_2_1.weightx = 1.0;
    gridBagConstraints_2_1.gridwidth = 3;
    gridBagConstraints_2_1.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints_2_1.gridy = 1;
    gridBagConstraints_2_1.gridx = 1;
    detailsPanel.add(firstNameField, gridBagConstraints_2_1);
    firstNameField.setLength(30);

    final GridBagConstraints gridBagConstraints_4 = new GridBagConstraints();
    gridBagConstraints_4.anchor = GridBagConstraints.WEST;
    gridBagConstraints_4.gridy = 3;
    gridBagConstraints_4.gridx = 0;
    detailsPanel.add(zipLabel, gridBagConstraints_4);
    zipLabel.setText("PLZ/Ort");

    final GridBagConstraints gridBagConstraints_5 = new GridBagConstraints();
    gridBagConstraints_5.gridwidth = 3;
    gridBagConstraints_5.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints_5.gridy = 2;
    gridBagConstraints_5.gridx = 1;
    detailsPanel.add(streetField, gridBagConstraints_5);
    streetField.setLength(30);

    final GridBagConstraints gridBagConstraints_6_1 = new GridBagConstraints();
    gridBagConstraints_6_1.ipadx = 32;
    gridBagConstraints_6_1.anchor = GridBagConstraints.WEST;
    gridBagConstraints_6_1.gridy = 4;
    gridBagConstraints_6_1.gridx = 0;
    detailsPanel.add(relationshipLabel, gridBagConstraints_6_1);
    relationshipLabel.setText("Verwandschaftsgrad");

    // Built here and placed at row 3 beside zipLabel. einrichten and abrechnen reach its zipField
    // and cityField subfields directly.
    cityField = new CityField();

    final GridBagConstraints gridBagConstraints_9 = new GridBagConstraints();
    gridBagConstraints_9.gridwidth = 3;
    gridBagConstraints_9.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints_9.anchor = GridBagConstraints.WEST;
    gridBagConstraints_9.gridy = 3;
    gridBagConstraints_9.gridx = 1;
    detailsPanel.add(cityField, gridBagConstraints_9);
    final GridBagConstraints gridBagConstraints_12_1 = new GridBagConstraints();
    gridBagConstraints_12_1.anchor = GridBagConstraints.WEST;
    gridBagConstraints_12_1.gridy = 5;
    gridBagConstraints_12_1.gridx = 0;
    detailsPanel.add(subjectLabel, gridBagConstraints_12_1);
    subjectLabel.setText("Gegenstand");

    final GridBagConstraints gridBagConstraints_8 = new GridBagConstraints();
    gridBagConstraints_8.gridwidth = 3;
    gridBagConstraints_8.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints_8.weightx = 1.0;
    gridBagConstraints_8.anchor = GridBagConstraints.WEST;
    gridBagConstraints_8.gridy = 4;
    gridBagConstraints_8.gridx = 1;
    detailsPanel.add(relationshipField, gridBagConstraints_8);
    relationshipField.setLength(30);

    final GridBagConstraints gridBagConstraints_8_1 = new GridBagConstraints();
    gridBagConstraints_8_1.gridwidth = 3;
    gridBagConstraints_8_1.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints_8_1.anchor = GridBagConstraints.WEST;
    gridBagConstraints_8_1.gridy = 5;
    gridBagConstraints_8_1.gridx = 1;
    detailsPanel.add(subjectField, gridBagConstraints_8_1);
    subjectField.setLength(30);
    subjectField.setToolTipText("z.B. Bargeld, Wertschriften, Liegenschaft, usw. ");

    final GridBagConstraints gridBagConstraints_7_1 = new GridBagConstraints();
    gridBagConstraints_7_1.anchor = GridBagConstraints.WEST;
    gridBagConstraints_7_1.gridy = 6;
    gridBagConstraints_7_1.gridx = 0;
    detailsPanel.add(dateLabel, gridBagConstraints_7_1);
    dateLabel.setText("Datum");

    final GridBagConstraints gridBagConstraints_10_2 = new GridBagConstraints();
    gridBagConstraints_10_2.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints_10_2.anchor = GridBagConstraints.WEST;
    gridBagConstraints_10_2.gridy = 6;
    gridBagConstraints_10_2.gridx = 1;
    detailsPanel.add(dateField, gridBagConstraints_10_2);
    // The allowed date range comes from the period bounds in TaxData.AppSettings. They are read
    // once, when the panel is built.
    dateField.setRange(TaxData.AppSettings.getPeriodStart(), TaxData.AppSettings.getPeriodEnd());
    final GridBagConstraints gridBagConstraints_17_2 = new GridBagConstraints();
    gridBagConstraints_17_2.anchor = GridBagConstraints.WEST;
    gridBagConstraints_17_2.gridy = 7;
    gridBagConstraints_17_2.gridx = 0;
    detailsPanel.add(movableLabel, gridBagConstraints_17_2);
    movableLabel.setText("bewegliches Vermögen");

    final GridBagConstraints gridBagConstraints_10_2_1 = new GridBagConstraints();
    gridBagConstraints_10_2_1.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints_10_2_1.anchor = GridBagConstraints.WEST;
    gridBagConstraints_10_2_1.gridy = 7;
    gridBagConstraints_10_2_1.gridx = 1;
    detailsPanel.add(movableField, gridBagConstraints_10_2_1);
    // The two amount fields take only column 1 without a span, which leaves column 3 free for the
    // info button beside them.
    movableField.setLength(8);

    final GridBagConstraints gridBagConstraints_19 = new GridBagConstraints();
    gridBagConstraints_19.ipadx = 10;
    gridBagConstraints_19.anchor = GridBagConstraints.WEST;
    gridBagConstraints_19.gridy = 8;
    gridBagConstraints_19.gridx = 0;
    detailsPanel.add(realEstateLabel, gridBagConstraints_19);
    realEstateLabel.setText("Immobilie (Grundeigentum)");

    final GridBagConstraints gridBagConstraints_10_2_2 = new GridBagConstraints();
    gridBagConstraints_10_2_2.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints_10_2_2.anchor = GridBagConstraints.WEST;
    gridBagConstraints_10_2_2.gridy = 8;
    gridBagConstraints_10_2_2.gridx = 1;
    detailsPanel.add(realEstateField, gridBagConstraints_10_2_2);
    realEstateField.setLength(8);

    // One shared tooltip text for both amount fields.
    final String s = "Keine Zuweisung auf Steuererkl\u00e4rung";
    movableField.setToolTipText(s);
    realEstateField.setToolTipText(s);

    infoButton = new JButton();
    infoButton.setMargin(new Insets(2, 2, 2, 2));
    infoButton.setIcon(DialogButtons.loadIcon("/ch/beldador/et/ag/reso/Info.gif"));
    infoButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Opens help topic 16, the same number einrichten stores in helpNr. It builds a new
        // HelpButton and clicks it in code.
        new HelpButton(16).doClick();
      }
    });
    final GridBagConstraints gridBagConstraints_20 = new GridBagConstraints();
    gridBagConstraints_20.insets = new Insets(0, 15, 0, 0);
    // gridheight 2 starting at row 7 places the button beside both amount rows.
    gridBagConstraints_20.gridheight = 2;
    gridBagConstraints_20.anchor = GridBagConstraints.WEST;
    gridBagConstraints_20.gridy = 7;
    gridBagConstraints_20.gridx = 3;
    detailsPanel.add(infoButton, gridBagConstraints_20);
    // Not focusable, so tab traversal skips the button.
    infoButton.setFocusable(false);
    infoButton.setMnemonic('n');

    final GridBagConstraints gridBagConstraints_2_2 = new GridBagConstraints();
    gridBagConstraints_2_2.weighty = 1.0;
    gridBagConstraints_2_2.gridy = 3;
    gridBagConstraints_2_2.gridx = 0;
    // The empty bottom panel takes weighty 1, absorbing all extra height so the three rows above
    // stay at the top.
    add(bottomPanel, gridBagConstraints_2_2);
    bottomPanel.setLayout(new GridBagLayout());

    // These byte values are what getValue returns and getButton searches for, so they are the
    // numbers stored in record.typeIndex and personIndex.
    giftGiverRadio.setValue((byte) 1);
    typeGroup.add(giftGiverRadio);

    giftRecipientRadio.setValue((byte) 2);
    typeGroup.add(giftRecipientRadio);

    inheritanceGiverRadio.setValue((byte) 3);
    typeGroup.add(inheritanceGiverRadio);

    inheritanceRecipientRadio.setValue((byte) 4);
    typeGroup.add(inheritanceRecipientRadio);

    typeGroup.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent evt) {
        final RadioButton button = (RadioButton) evt.getSource();

        // Marks the button of the type already stored in the record as lastSelected. If the click
        // hits that same button, the handler returns and neither the record nor the layout
        // changes.
        typeGroup.lastSelected = typeGroup.getButton(record.typeIndex);
        if (typeGroup.lastSelected == button) {
          return;
        }

        // Example: clicking inheritanceRecipientRadio stores 4, and updateLayout then retitles
        // both panels from frameTitles[4].
        record.typeIndex = button.getValue();
        updateLayout();
      }
    });

    recorderRadio.setValue((byte) 0);
    personGroup.add(recorderRadio);

    wifeRadio.setValue((byte) 1);
    personGroup.add(wifeRadio);

    childRadio.setValue((byte) 2);
    personGroup.add(childRadio);

    personGroup.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent evt) {
        final RadioButton button = (RadioButton) evt.getSource();

        // Unlike the type listener there is no early return, so clicking the current person again
        // still stores the value and reruns updateLayout.
        personGroup.lastSelected = personGroup.getButton(record.personIndex);
        // Picking any person other than the child empties childCombo, so an earlier child choice
        // does not stay in the widget that abrechnen reads.
        if (button != childRadio) {
          childCombo.clearValue();
        }

        // Example: clicking wifeRadio stores 1, and updateLayout then hides childCombo because
        // childRadio is no longer selected.
        record.personIndex = button.getValue();

        updateLayout();
      }
    });

  }

  @Override
  public void einrichten() {
    helpNr = 16;

    typeGroup.getButton(record.typeIndex).setSelected(true);
    personGroup.getButton(record.personIndex).setSelected(true);
    nameField.setText(record.name);
    firstNameField.setText(record.firstName);
    streetField.setText(record.street);
    cityField.zipField.setText(record.zipCode);
    cityField.cityField.setText(record.city);
    relationshipField.setText(record.relationship);
    subjectField.setText(record.subject);
    dateField.setText(record.date);
    movableField.setValue(record.movableAssets);
    realEstateField.setValue(record.realEstate);
    // The combo text is restored only for the child person, looked up in childOptions by
    // record.childIndex. For other persons the combo is left alone and updateLayout keeps it
    // hidden.
    if (record.personIndex == 2) {
      childCombo.setText(TaxData.CivilStatus.childOptions.getByIndex(record.childIndex).toString());
    }

    // Runs last so that the visibility checks see the radio states set just above.
    updateLayout();
  }

  @Override
  public boolean abrechnen() {

    record.name = nameField.getText();
    record.firstName = firstNameField.getText();
    record.street = streetField.getText();
    record.zipCode = cityField.zipField.getText();
    record.city = cityField.cityField.getText();
    record.relationship = relationshipField.getText();
    record.subject = subjectField.getText();
    record.date = dateField.getText();
    record.movableAssets = movableField.getLongValue();
    record.realEstate = realEstateField.getLongValue();

    try {
      // Reads the combo whatever person is selected. Any exception while getting the selected item
      // or its id stores -1 instead.
      record.childIndex = childCombo.getSelectedIdListItem().getId();
    } catch (final Exception e) {
      record.childIndex = -1;
    }

    FormValidator validator = new FormValidator();
    // These seven inputs are passed singly. relationshipField is not passed, and the two amount
    // fields go in as a group on the next line.
    validator.fields =
        new Validatable[] { nameField, firstNameField, streetField, cityField.zipField, cityField.cityField, subjectField, dateField};
    // The amount fields are passed as one group, and childRadio with childCombo as a conditional
    // group. How each kind is checked is decided inside FormValidator.validate.
    validator.groups = new Validatable[][] {{movableField, realEstateField}};
    validator.conditionalGroups = new Validatable[][] {{childRadio, childCombo}};

    return validator.validate();
  }

  /**
   * Refreshes the panel from the current record and civil status, then calls smartPack to resize
   * it. typeIndex selects the row of frameTitles: column 0 titles the person panel and column 1
   * the details panel. For example, typeIndex 2 uses frameTitles[2][0] and frameTitles[2][1].
   */
  public void updateLayout() {
    personPanel.setBorder(createTitledBorder(GiftRecord.frameTitles[record.typeIndex][0]));
    detailsPanel.setBorder(createTitledBorder(GiftRecord.frameTitles[record.typeIndex][1]));

    // The wife choice is enabled only when TaxData reports a married status, and the child choice
    // only when childOptions has children.
    wifeRadio.setEnabled(TaxData.CivilStatus.isMarried());
    childRadio.setEnabled(TaxData.CivilStatus.childOptions.hasChildren);
    // The combo is shown only when both hold: children exist and the child radio is selected.
    // Otherwise it stays hidden even if it has a value.
    childCombo.setVisible(TaxData.CivilStatus.childOptions.hasChildren && childRadio.isSelected());

    smartPack();
  }

  @Override
  public void setNames() {
    String base = "Schenkungen";
    setName(base);

    giftGiverRadio.setName(base + ".Art.Schenkung.Von");
    giftRecipientRadio.setName(base + ".Art.Schenkung.An");
    inheritanceGiverRadio.setName(base + ".Art.Erbvorbezug.Von");
    inheritanceRecipientRadio.setName(base + ".Art.Erbvorbezug.An");

    recorderRadio.setName(base + ".Person.Erfasser");
    wifeRadio.setName(base + ".Person.Frau");
    childRadio.setName(base + ".Person.Kind");
    childCombo.setName(base + ".Person.Kind.Name");
    nameField.setName(base + ".Name");
    firstNameField.setName(base + ".Vorname");
    streetField.setName(base + ".Strasse");
    cityField.setName(base + ".PlzOrt");
    relationshipField.setName(base + ".Verwantschaftsgrad");
    subjectField.setName(base + ".Gegenstand");
    dateField.setName(base + ".Datum");
    movableField.setName(base + ".BeweglichesVermögen");
    realEstateField.setName(base + ".Immobilie");
    infoButton.setName(base + ".Info");
  }
}
