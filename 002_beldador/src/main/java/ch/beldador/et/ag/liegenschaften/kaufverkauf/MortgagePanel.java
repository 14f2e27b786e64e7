/*
 * Edits one MortgageRecord: the debt type (four radio buttons), the creditor's name, first name
 * and zip/city, the debt amount and the interest, plus a booked flag when the panel is built as
 * deductible. einrichten copies the record into the controls and abrechnen validates the input and
 * only then writes it back. Radio changes reach actionPerformed through the group listener.
 * actionPerformed keeps selectedRadio as the last accepted choice so that a refused switch to
 * Baurecht can be undone, and it calls updateLabels. updateLabels hides the debt for type 3 and
 * renames the interest label.
 */
package ch.beldador.et.ag.liegenschaften.kaufverkauf;

import ch.beldador.compos.CheckBox;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.ag.utils.tax.model.records.MortgageRecord;
import ch.beldador.et.ag.utils.data.TaxData.TaxPeriod;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.data.Record;
import ch.beldador.et.lib.fields.CityField;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class MortgagePanel extends RecordPanel<MortgageRecord> implements ActionListener
{
  private final RadioButton hypothekRadio = new RadioButton();
  private final RadioButton baukreditRadio = new RadioButton();
  private final RadioButton baurechtRadio = new RadioButton();
  private final RadioButton darlehenRadio = new RadioButton();
  private final JPanel addressPanel = new JPanel();
  private final TextField nameField = new TextField();
  private final TextField vornameField = new TextField();
  private final CityField plzOrtField = new CityField();
  private final JLabel schuldbetragLabel = new JLabel();
  final NumField schuldbetragField = new NumField();
  private final JLabel zinsLabel = new JLabel();
  final NumField zinsField = new NumField();
  final CheckBox buchhaltungCheckBox = new CheckBox();
  private final RadioGroup bindingGroup = new RadioGroup();
  /**
   * The radio the user last switched to without objection; actionPerformed reselects it when the
   * user refuses to discard the debt. It is null after construction until einrichten reads the
   * group's selection.
   */
  private RadioButton selectedRadio;
  private final JPanel spacerPanel = new JPanel();
  final boolean enabled;

  /**
   * When deductible is false, the booking checkbox is hidden and never added to a layout.
   * einrichten and abrechnen test its visibility, so it then neither shows nor changes the
   * record's booked flag.
   */
  public MortgagePanel(Record ind, boolean enabled, boolean deductible)
  {
    super((Object) ind);
    this.enabled = enabled;
    setLayout(new GridBagLayout());

    JPanel typePanel = new JPanel();
    typePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.weightx = 1.0;
    gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.gridx = 0;
    add(typePanel, gridBagConstraints1);

    hypothekRadio.setText("Hypothek");
    typePanel.add(hypothekRadio);
    typePanel.add(baukreditRadio);
    baukreditRadio.setText("Baukredit");
    baurechtRadio.setText("Baurecht");
    typePanel.add(baurechtRadio);
    darlehenRadio.setText("Darlehen");
    typePanel.add(darlehenRadio);

    addressPanel.setLayout(new GridBagLayout());
    GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
    gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints3.gridy = 1;
    gridBagConstraints3.gridx = 0;
    add(addressPanel, gridBagConstraints3);

    JLabel nameLabel = new JLabel();
    nameLabel.setText("Name");
    GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
    gridBagConstraints4.insets = new Insets(0, 0, 0, 8);
    gridBagConstraints4.anchor = GridBagConstraints.WEST;
    gridBagConstraints4.gridy = 0;
    gridBagConstraints4.gridx = 0;
    addressPanel.add(nameLabel, gridBagConstraints4);

    nameField.setMaxLength(30);
    GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
    gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints5.weightx = 1.0;
    gridBagConstraints5.gridy = 0;
    gridBagConstraints5.gridx = 1;
    addressPanel.add(nameField, gridBagConstraints5);

    vornameField.setMaxLength(30);
    GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
    gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints6.gridy = 1;
    gridBagConstraints6.gridx = 1;
    addressPanel.add(vornameField, gridBagConstraints6);

    JLabel plzOrtLabel = new JLabel();
    plzOrtLabel.setText("PLZ/Ort");
    GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
    gridBagConstraints7.insets = new Insets(0, 0, 0, 8);
    gridBagConstraints7.anchor = GridBagConstraints.WEST;
    gridBagConstraints7.gridy = 2;
    gridBagConstraints7.gridx = 0;
    addressPanel.add(plzOrtLabel, gridBagConstraints7);

    GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
    gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints8.gridy = 2;
    gridBagConstraints8.gridx = 1;
    addressPanel.add(plzOrtField, gridBagConstraints8);

    JPanel amountPanel = new JPanel();
    amountPanel.setLayout(new GridBagLayout());
    GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
    gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints10.gridy = 2;
    gridBagConstraints10.gridx = 0;
    add(amountPanel, gridBagConstraints10);

    // The label and tooltip name the end date of the tax period, because the debt is entered as of
    // that day.
    schuldbetragLabel.setText("Schuldbetrag " + TaxPeriod.getEnd());
    GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
    gridBagConstraints12.insets = new Insets(0, 0, 0, 8);
    gridBagConstraints12.anchor = GridBagConstraints.WEST;
    gridBagConstraints12.gridy = 0;
    gridBagConstraints12.gridx = 0;
    amountPanel.add(schuldbetragLabel, gridBagConstraints12);

    schuldbetragField.setMaxLength(8);
    schuldbetragField.setLength(8);
    schuldbetragField.setToolTipText("Schuldbetrag am " + TaxPeriod.getEnd() + " in CHF");
    GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
    gridBagConstraints13.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints13.gridy = 0;
    gridBagConstraints13.gridx = 1;
    amountPanel.add(schuldbetragField, gridBagConstraints13);

    // This empty panel takes all extra width (weightx 1 in column 3), so the label, field and
    // checkbox columns stay packed on the left.
    JPanel panel = new JPanel();
    GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
    gridBagConstraints24.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints24.weightx = 1.0;
    gridBagConstraints24.gridy = 1;
    gridBagConstraints24.gridx = 3;
    amountPanel.add(panel, gridBagConstraints24);

    zinsLabel.setText("Hypothekarzins");
    GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
    gridBagConstraints16.insets = new Insets(0, 0, 0, 8);
    gridBagConstraints16.anchor = GridBagConstraints.WEST;
    gridBagConstraints16.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints16.gridy = 1;
    gridBagConstraints16.gridx = 0;
    amountPanel.add(zinsLabel, gridBagConstraints16);

    zinsField.setMaxLength(8);
    zinsField.setToolTipText("Zinsbetrag für das Jahr 20## in CHF");
    GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
    gridBagConstraints17.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints17.gridy = 1;
    gridBagConstraints17.gridx = 1;
    amountPanel.add(zinsField, gridBagConstraints17);

    // In row 1 the checkbox sits in column 2, right of the interest field.
    if (deductible)
    {
      buchhaltungCheckBox.setText("in Buchhaltung verbucht");
      GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
      gridBagConstraints20.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints20.gridy = 1;
      gridBagConstraints20.gridx = 2;
      amountPanel.add(buchhaltungCheckBox, gridBagConstraints20);
    }
    else
      buchhaltungCheckBox.setVisible(false);

    // An empty filler in row 3 with weighty 1 absorbs the spare height, so the three bordered
    // panels stay at the top.
    JPanel panel1 = new JPanel();
    GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
    gridBagConstraints23.weighty = 1.0;
    gridBagConstraints23.gridy = 3;
    gridBagConstraints23.gridx = 0;
    add(panel1, gridBagConstraints23);

    // All four radios share one group, and a single listener on the group sends each selection
    // change to actionPerformed.
    bindingGroup.add(hypothekRadio);
    bindingGroup.add(baukreditRadio);
    bindingGroup.add(baurechtRadio);
    bindingGroup.add(darlehenRadio);
    bindingGroup.addActionListener(this);

    typePanel.setBorder(createTitledBorder());
    addressPanel.setBorder(createTitledBorder("Adresse des Gläubigers"));
    amountPanel.setBorder(createTitledBorder());
    GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
    gridBagConstraints25.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints25.gridy = 2;
    gridBagConstraints25.gridx = 0;
    amountPanel.add(spacerPanel, gridBagConstraints25);

    FlowLayout flowLayout1 = new FlowLayout();
    flowLayout1.setVgap(0);
    flowLayout1.setHgap(0);
    spacerPanel.setLayout(flowLayout1);


    // The debt and interest fields form one validation group in abrechnen. As soon as either field
    // has a value after losing focus, the marking on its partner is cleared.
    schuldbetragField.addFocusListener(new FocusAdapter()
    {
      @Override
      public void focusLost(FocusEvent e)
      {
        if (schuldbetragField.hasValue())
          zinsField.notYellow();
      } // focusLost
    });

    zinsField.addFocusListener(new FocusAdapter()
    {
      @Override
      public void focusLost(FocusEvent e)
      {
        if (zinsField.hasValue())
          schuldbetragField.notYellow();
      } // focusLost
    });

    // The real starting choice is known only in einrichten, once the record's type has been
    // applied to the radios.
    selectedRadio  = null;
  } // MortgagePanel(BasicEntity,boolean,boolean)

  @Override
  public void einrichten()
  {
    helpNr = 129;
    MortgageRecord h = record;
    // The values 1 to 4 select exactly one radio. For any other value no radio is selected, and
    // updateLabels then fails: getHypothekArt throws "Ungültige Hypothek-Art".
    hypothekRadio.setSelected (h.art==1);
    baukreditRadio.setSelected (h.art==2);
    baurechtRadio.setSelected (h.art==3);
    darlehenRadio.setSelected (h.art==4);
    // Taken after the radios are set, so a later refused switch to Baurecht returns to the
    // record's stored type.
    selectedRadio = bindingGroup.getSelectedButton();
    nameField.setText(h.creditor.name);
    vornameField.setText(h.creditor.firstName);
    plzOrtField.setZip(h.creditor.zip);
    plzOrtField.setCity(h.creditor.city);
    schuldbetragField.setValue(h.debt);
    zinsField.setValue(h.interest);
    if (buchhaltungCheckBox.isVisible())
      buchhaltungCheckBox.setSelected(h.isBooked());
    // Without this call the label and the debt visibility would still match the type shown before
    // the record was loaded.
    updateLabels();
  } // einrichten

  @Override
  public boolean abrechnen()
  {
    // The type is read before validation. If no radio is selected, this throws before any check or
    // change to the record.
    byte art = getHypothekArt();
    // Name and zip/city are checked as plain fields. The two amounts go to the validator as a
    // separate group. The first-name field is not checked.
    Validatable[] fields = { nameField, plzOrtField };
    Validatable[] numbers = { schuldbetragField, zinsField };
    Validatable[][] special = { numbers };
    FormValidator fv = new FormValidator(fields, special);
    // If validation fails, the record is left unchanged, because every assignment comes after this
    // return.
    if (!fv.validate())
    	return false;

    MortgageRecord h = record;
    h.art = art;
    h.creditor.name = nameField.getText();
    h.creditor.firstName = vornameField.getText();
    h.creditor.zip = plzOrtField.getZip();
    h.creditor.city = plzOrtField.getCity();
    // For a Baurecht the debt field is hidden but is still read. The discard prompt in
    // actionPerformed is what keeps it empty when the user switches to that type.
    h.debt = schuldbetragField.getValue();
    h.interest = zinsField.getValue();
    if (buchhaltungCheckBox.isVisible())
      h.setBooked(buchhaltungCheckBox.isSelected());
    return true;
  } // abrechnen

  // 1 = Hypothek, 2 = Baukredit, 3 = Baurecht, 4 = Darlehen
  public byte getHypothekArt()
  {
    // The radios are checked in a fixed order, so if several were selected the lowest type would
    // win. If none is selected, the method throws instead of returning a default.
    if (hypothekRadio.isSelected ())
      return 1;
    if (baukreditRadio.isSelected ())
      return 2;
    if (baurechtRadio.isSelected ())
      return 3;
    if (darlehenRadio.isSelected ())
      return 4;
    throw new RuntimeException("Ungültige Hypothek-Art");
  } // getHypothekArt

  public void updateLabels()
  {
    // Example: for type 3 (Baurecht) the debt label and field are hidden and the interest label
    // becomes "Baurechtszins". For type 1 both are shown and the label reads "Hypothekarzins".
    byte han = getHypothekArt();
    schuldbetragLabel.setVisible(han !=3);
    schuldbetragField.setVisible(han !=3);
    switch(han)
    {
      case 1:
        zinsLabel.setText("Hypothekarzins");
        break;
      case 2:
        zinsLabel.setText("Baukreditzins");
        break;
      case 3:
        zinsLabel.setText("Baurechtszins");
        break;
      case 4:
        zinsLabel.setText("Darlehenszins");
        break;
    }
  } // updateLabels

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Switching to Baurecht would hide a debt that has been entered, so the user must first agree
    // to discard it. The else belongs to the inner if: on refusal, the previous radio is
    // reselected. The early return then skips both the update of selectedRadio and updateLabels,
    // so the display keeps the old type.
    if (e.getSource() == baurechtRadio && !schuldbetragField.isClear())
      if (MessageDialog.confirmDiscardDefault())
        schuldbetragField.clearValue();
      else
      {
        // While selectedRadio is still null, nothing can be restored and Baurecht stays selected.
        if (selectedRadio!=null)
          selectedRadio.setSelected(true);
        return;
      }

    // The source is checked because the group listener could in principle receive events from a
    // non-radio source. Only radio sources become the choice that a later refusal returns to.
    if (e.getSource() instanceof RadioButton)
      selectedRadio = (RadioButton)e.getSource();

    updateLabels();
  } // actionPerformed

  @Override
  public void setNames()
  {
    // Each control's name extends the panel's "Hypo" name, which gives every component a distinct,
    // stable identifier.
    setName("Hypo");
    hypothekRadio.setName("Hypo.Art.Hypothek");
    baukreditRadio.setName("Hypo.Art.Baukredit");
    baurechtRadio.setName("Hypo.Art.Baurecht");
    darlehenRadio.setName("Hypo.Art.Darlehen");
    nameField.setName("Hypo.Name");
    vornameField.setName("Hypo.Vorname");
    plzOrtField.setName("Hypo.PlzOrt");
    schuldbetragField.setName("Hypo.Schuldbetrag");
    zinsField.setName("Hypo.Zins");
    buchhaltungCheckBox.setName("Hypo.InBuchhaltungVerbucht");
  } // setNames

} // MortgagePanel
