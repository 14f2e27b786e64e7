/*
 * Swing form for one vehicle or other-asset entry, bound to a VehicleData record: einrichten
 * copies the record into the widgets, abrechnen copies the widgets back and validates them, and
 * the listeners from setupListeners react to edits in between. The type choice (motor vehicle,
 * value 4, or other assets, value 3) decides whether the details panel is shown, with brand,
 * catalog price, year and derived value, or the short panel with a plain value and description.
 * Switching type empties the panel being left, asking first when it holds input. The motor-vehicle
 * value is recomputed from catalog price and year through VehicleData.calculateTax when either
 * field loses focus, except while the leased box is checked, which clears and disables that value.
 * data.vehicleType and data.ownerType are written at once by the radio listeners, while the
 * remaining fields reach the record only in abrechnen.
 */
package ch.beldador.et.ag.debts;

import ch.beldador.compos.CompoLib;
import ch.beldador.compos.dialog.DialogListener;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.CheckBox;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.combo.IdComboBox;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.input.YearField;
import ch.beldador.et.lib.data.Record;
import ch.beldador.et.lib.dialogs.DataPanel;
import ch.beldador.et.ag.utils.data.securities.OriginList;
import ch.beldador.et.ag.utils.data.securities.VehicleData;
import ch.beldador.et.ag.utils.data.TaxData;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The record in data, parentWin, helpNr, createTitledBorder and smartPack are not declared here
 * and come from the superclass chain.
 */
public class VehicleTaxPanel extends DataPanel<VehicleData>
{

    /**
     * typePanel and markPanel are empty GridBag panels that sit in column 2 of the type row and
     * the brand row of detailsPanel.
     */
    private final JPanel typePanel;
    private final JPanel markPanel;
    /**
     * Holds the note that leased vehicles carry no wealth tax; updateEnabledState shows it only
     * while the motor-vehicle type is selected.
     */
    private final JPanel hintPanel;
    private final JPanel vehicleTypePanel;
    private final JPanel ownershipPanel;
    private final JPanel originPanel = new JPanel();
    /**
     * detailsPanel and otherVehiclePanel are the two alternative input areas; exactly the one
     * matching the selected type button is made visible.
     */
    final JPanel detailsPanel;
    final JPanel otherVehiclePanel;
    private final JPanel footerPanel = new JPanel();
    private final JPanel ownershipSpacer = new JPanel();
    private final JPanel originSpacer;
    /**
     * Group of the two type buttons; its lastSelected is reloaded from data.vehicleType on each
     * click so a declined switch can be undone.
     */
    final RadioGroup typeGroup = new RadioGroup();
    /**
     * Group of the four owner buttons, whose values are 0, 10, 1 and 2 as assigned in
     * setupListeners.
     */
    final RadioGroup ownerGroup = new RadioGroup();
    final RadioButton motorVehicleBox = new RadioButton();
    private final RadioButton otherVehicleBox = new RadioButton();
    private final RadioButton ownerSelfBox = new RadioButton();
    private final RadioButton jointOwnerBox = new RadioButton();
    private final RadioButton spouseBox = new RadioButton();
    final RadioButton childBox = new RadioButton();
    /**
     * Lists the children from childOptions; it is visible only while children exist and the child
     * owner button is selected.
     */
    final IdComboBox childNameField = new IdComboBox(TaxData.CivilStatus.childOptions);
    private final JLabel brandLabel = new JLabel();
    private final JLabel typeLabel = new JLabel();
    private final TextField brandField = new TextField();
    private final TextField typeField = new TextField();
    /**
     * taxValueField (motor vehicle) and otherTaxValueField (other assets) both map to
     * data.taxValue; einrichten and abrechnen pick one by data.vehicleType == 4.
     */
    private final NumField taxValueField = new NumField();
    /**
     * Catalog price; together with yearField it is the input of computeTaxValue.
     */
    final NumField newValueField = new NumField();
    private final YearField yearField = new YearField();
    private final NumField otherTaxValueField = new NumField();
    private final TextField descriptionField = new TextField();
    private final IdComboBox originField = new IdComboBox();
    private final CheckBox leasedCheckBox = new CheckBox();
    /**
     * Question shown by updateTaxValue before it overwrites a tax value the user already has.
     */
    private static final String recalcPrompt = "Soll der Steuerwert neu berechnet werden?";
    /**
     * Leased state as last seen by the checkbox listener or by einrichten, so the listener acts
     * only on a real change of the box.
     */
    private boolean wasLeased;

    /**
     * Builds the outer grid top to bottom in column 0: type row 0, ownership 1, origin 2, details
     * 3, other assets 4, hint 5, footer 6, and only then wires the listeners.
     */
    public VehicleTaxPanel(Record m)
    {
        super(m);
        setLayout(new GridBagLayout());
        vehicleTypePanel = new JPanel();
        vehicleTypePanel.setLayout(new GridBagLayout());
        {
            final GridBagConstraints gridBagConstraints = new GridBagConstraints();
            // The bottom inset of 10 separates the type row from the rows below it.
            gridBagConstraints.insets = new Insets(0, 0, 10, 0);
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.weightx = 1;
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            add(vehicleTypePanel,gridBagConstraints);
            vehicleTypePanel.setBorder(createTitledBorder(""));
            {
                final GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
                gridBagConstraints_1.ipadx = 10;
                gridBagConstraints_1.anchor = GridBagConstraints.WEST;
                gridBagConstraints_1.gridy = 0;
                gridBagConstraints_1.gridx = 0;
                vehicleTypePanel.add(motorVehicleBox,gridBagConstraints_1);
            }
            {
                final GridBagConstraints gridBagConstraints_17 = new GridBagConstraints();
                gridBagConstraints_17.anchor = GridBagConstraints.WEST;
                gridBagConstraints_17.weightx = 1;
                gridBagConstraints_17.gridy = 0;
                gridBagConstraints_17.gridx = 1;
                vehicleTypePanel.add(otherVehicleBox,gridBagConstraints_17);
                // Only this button gets its text here; the motor-vehicle text is set in
                // setupListeners.
                otherVehicleBox.setText("übrige Vermögenswerte (Sammlung, Schmuck, Pferde usw.)");
            }
        }
        ownershipPanel = new JPanel();
        ownershipPanel.setLayout(new GridBagLayout());
        {
            final GridBagConstraints gridBagConstraints_22 = new GridBagConstraints();
            gridBagConstraints_22.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints_22.gridx = 0;
            gridBagConstraints_22.gridy = 1;
            add(ownershipPanel,gridBagConstraints_22);
            ownershipPanel.setBorder(createTitledBorder("Eigentum"));
            {
                final GridBagConstraints gridBagConstraints_4 = new GridBagConstraints();
                gridBagConstraints_4.gridy = 0;
                gridBagConstraints_4.gridx = 0;
                ownershipPanel.add(ownerSelfBox,gridBagConstraints_4);
                ownerSelfBox.setText(ch.beldador.et.tax.utils.AppSettings.PERSON_TYPE_0);
            }
            {
                // These column-2 constraints are created first but used for spouseBox only after
                // jointOwnerBox has taken column 1, so the row reads self, joint, spouse, child.
                final GridBagConstraints gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridy = 0;
                gridBagConstraints.gridx = 2;
                jointOwnerBox.setText("gemeinsam");
                {
                    final GridBagConstraints gridBagConstraints_18 = new GridBagConstraints();
                    gridBagConstraints_18.gridy = 0;
                    gridBagConstraints_18.gridx = 1;
                    ownershipPanel.add(jointOwnerBox,gridBagConstraints_18);
                }
                ownershipPanel.add(spouseBox,gridBagConstraints);
                spouseBox.setText(ch.beldador.et.tax.utils.AppSettings.PERSON_TYPE_1);
            }
            {
                final GridBagConstraints gridBagConstraints_6 = new GridBagConstraints();
                gridBagConstraints_6.gridy = 0;
                gridBagConstraints_6.gridx = 3;
                ownershipPanel.add(childBox,gridBagConstraints_6);
                childBox.setText("Kind");
            }
            {
                final GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
                gridBagConstraints_2.anchor = GridBagConstraints.WEST;
                gridBagConstraints_2.weightx = 1;
                gridBagConstraints_2.gridy = 0;
                // Column 4 stays empty; GridBagLayout gives a column with no components zero
                // width, so the name field follows the child button directly.
                gridBagConstraints_2.gridx = 5;
                ownershipPanel.add(childNameField,gridBagConstraints_2);
                childNameField.setText("Kind");
            }
            {
                final GridBagConstraints gridBagConstraints_21 = new GridBagConstraints();
                gridBagConstraints_21.weightx = 1;
                gridBagConstraints_21.gridy = 0;
                // The spacer in column 21 has weightx 1 like the name field, so the two split the
                // spare width of the ownership row evenly.
                gridBagConstraints_21.gridx = 21;
                ownershipPanel.add(ownershipSpacer,gridBagConstraints_21);
                ownershipSpacer.setLayout(new GridBagLayout());
            }
        }
        {
            originPanel.setLayout(new GridBagLayout());
            {
                final GridBagConstraints gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
                gridBagConstraints.anchor = GridBagConstraints.WEST;
                gridBagConstraints.gridy = 2;
                gridBagConstraints.gridx = 0;
                add(originPanel,gridBagConstraints);
                originPanel.setBorder(createTitledBorder("Herkunft"));
                {
                    final JLabel jLabel = new JLabel();
                    final GridBagConstraints gridBagConstraints_3 = new GridBagConstraints();
                    // ipadx 76 widens the "von" label beyond its text.
                    gridBagConstraints_3.ipadx = 76;
                    gridBagConstraints_3.anchor = GridBagConstraints.WEST;
                    gridBagConstraints_3.gridx = 0;
                    gridBagConstraints_3.gridy = 0;
                    gridBagConstraints_3.insets = new Insets(0, 0, 0, 0);
                    originPanel.add(jLabel,gridBagConstraints_3);
                    jLabel.setText("von");
                }
                {
                    final GridBagConstraints gridBagConstraints_18 = new GridBagConstraints();
                    gridBagConstraints_18.insets = new Insets(0, 0, 0, 0);
                    gridBagConstraints_18.weightx = 1;
                    gridBagConstraints_18.fill = GridBagConstraints.HORIZONTAL;
                    gridBagConstraints_18.anchor = GridBagConstraints.WEST;
                    gridBagConstraints_18.gridy = 0;
                    gridBagConstraints_18.gridx = 1;
                    originPanel.add(originField,gridBagConstraints_18);
                }
                originSpacer = new JPanel();
                originSpacer.setLayout(new GridBagLayout());
                final GridBagConstraints gridBagConstraints_20 = new GridBagConstraints();
                // With weightx 10 against 1 for originField, GridBagLayout hands the spacer ten of
                // every eleven pixels of spare width, e.g. 110 spare pixels give the spacer 100
                // and the combo 10.
                gridBagConstraints_20.weightx = 10;
                gridBagConstraints_20.gridy = 0;
                gridBagConstraints_20.gridx = 2;
                originPanel.add(originSpacer,gridBagConstraints_20);
            }
        }
        // Rows of detailsPanel: 0 brand, 1 type, 2 catalog price and leased box, 3 year, 4 value
        // at the reference date.
        detailsPanel = new JPanel();
        detailsPanel.setLayout(new GridBagLayout());
        {
            final GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.insets = new Insets(0, 0, 10, 0);
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 3;
            add(detailsPanel,gridBagConstraints);
            detailsPanel.setBorder(createTitledBorder());
            {
                final GridBagConstraints gridBagConstraints_5 = new GridBagConstraints();
                gridBagConstraints_5.ipadx = 10;
                gridBagConstraints_5.anchor = GridBagConstraints.WEST;
                gridBagConstraints_5.gridy = 0;
                gridBagConstraints_5.gridx = 0;
                detailsPanel.add(brandLabel,gridBagConstraints_5);
                brandLabel.setText("Marke");
            }
            {
                final GridBagConstraints gridBagConstraints_11 = new GridBagConstraints();
                // Spans columns 1 and 2, so the brand field reaches under the column where
                // markPanel is placed.
                gridBagConstraints_11.gridwidth = 2;
                gridBagConstraints_11.fill = GridBagConstraints.HORIZONTAL;
                gridBagConstraints_11.anchor = GridBagConstraints.WEST;
                gridBagConstraints_11.weightx = 0;
                gridBagConstraints_11.gridy = 0;
                gridBagConstraints_11.gridx = 1;
                detailsPanel.add(brandField,gridBagConstraints_11);
                brandField.setLength(30);
                brandField.setWidth(24);
            }
            {
                // These typeLabel constraints are built before markPanel is created and placed,
                // and are used once that is done.
                final GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
                gridBagConstraints_2.anchor = GridBagConstraints.WEST;
                gridBagConstraints_2.gridy = 1;
                gridBagConstraints_2.gridx = 0;
                {
                    markPanel = new JPanel();
                    markPanel.setLayout(new GridBagLayout());
                    {
                        final GridBagConstraints gridBagConstraints_3 = new GridBagConstraints();
                        gridBagConstraints_3.anchor = GridBagConstraints.WEST;
                        gridBagConstraints_3.fill = GridBagConstraints.HORIZONTAL;
                        gridBagConstraints_3.gridy = 0;
                        gridBagConstraints_3.gridx = 2;
                        detailsPanel.add(markPanel,gridBagConstraints_3);
                    }
                }
                detailsPanel.add(typeLabel,gridBagConstraints_2);
                typeLabel.setText("Typ");
            }
            {
                final GridBagConstraints gridBagConstraints_13 = new GridBagConstraints();
                gridBagConstraints_13.gridwidth = 2;
                gridBagConstraints_13.fill = GridBagConstraints.HORIZONTAL;
                gridBagConstraints_13.weightx = 0;
                gridBagConstraints_13.anchor = GridBagConstraints.WEST;
                gridBagConstraints_13.gridy = 1;
                gridBagConstraints_13.gridx = 1;
                detailsPanel.add(typeField,gridBagConstraints_13);
                typeField.setWidth(24);
                typeField.setLength(30);
            }
            {
                typePanel = new JPanel();
                typePanel.setLayout(new GridBagLayout());
                {
                    final GridBagConstraints gridBagConstraints_3 = new GridBagConstraints();
                    gridBagConstraints_3.anchor = GridBagConstraints.WEST;
                    gridBagConstraints_3.gridy = 1;
                    gridBagConstraints_3.gridx = 2;
                    detailsPanel.add(typePanel,gridBagConstraints_3);
                }
            }
            {
                final JLabel jLabel = new JLabel();
                final GridBagConstraints gridBagConstraints_10 = new GridBagConstraints();
                gridBagConstraints_10.anchor = GridBagConstraints.WEST;
                gridBagConstraints_10.gridy = 2;
                gridBagConstraints_10.gridx = 0;
                detailsPanel.add(jLabel,gridBagConstraints_10);
                jLabel.setText("Katalogpreis (Neupreis)");
            }
            {
                final GridBagConstraints gridBagConstraints_15 = new GridBagConstraints();
                gridBagConstraints_15.fill = GridBagConstraints.HORIZONTAL;
                gridBagConstraints_15.anchor = GridBagConstraints.WEST;
                gridBagConstraints_15.gridy = 2;
                gridBagConstraints_15.gridx = 1;
                detailsPanel.add(newValueField,gridBagConstraints_15);
                newValueField.setLength(8);
            }
            {
                final GridBagConstraints gridBagConstraints_16 = new GridBagConstraints();
                gridBagConstraints_16.anchor = GridBagConstraints.WEST;
                gridBagConstraints_16.gridy = 2;
                gridBagConstraints_16.gridx = 2;
                leasedCheckBox.setText("geleastes Fahrzeug");
                detailsPanel.add(leasedCheckBox,gridBagConstraints_16);
                // Handles a user toggle of the leased box, keeping taxValueField consistent with
                // it.
                leasedCheckBox.addActionListener(new ActionListener()
                {
                    public void actionPerformed(final ActionEvent e)
                    {
                        // Compared with wasLeased rather than with the event alone, so an event
                        // that leaves the state as it was does nothing but resync.
                        if (wasLeased!=leasedCheckBox.isSelected())
                        {
                            // Checking the box clears the tax value, asking first if one exists;
                            // if the user refuses, the box is unchecked again and wasLeased stays
                            // false. Unchecking it recomputes the value from price and year.
                            if (leasedCheckBox.isSelected())
                            {
                                if (taxValueField.hasValue() &&
                                    !MessageDialog.confirmDiscardDefault()) leasedCheckBox.setSelected(false);
                                else taxValueField.clearValue();
                            }
                            else updateTaxValue(false);
                            // Runs after the value change so taxValueField ends up disabled
                            // exactly when the box stays checked.
                            updateEnabledState();
                        }
                        // Stored after every event, including a refused check, so the next
                        // comparison uses the state actually on screen.
                        wasLeased=leasedCheckBox.isSelected();
                    }
                });
            }
            {
                final JLabel jLabel_1 = new JLabel();
                final GridBagConstraints gridBagConstraints_4 = new GridBagConstraints();
                gridBagConstraints_4.anchor = GridBagConstraints.WEST;
                gridBagConstraints_4.gridy = 3;
                gridBagConstraints_4.gridx = 0;
                detailsPanel.add(jLabel_1,gridBagConstraints_4);
                jLabel_1.setText("Jahrgang");
            }
            {
                final GridBagConstraints gridBagConstraints_14 = new GridBagConstraints();
                gridBagConstraints_14.fill = GridBagConstraints.HORIZONTAL;
                gridBagConstraints_14.anchor = GridBagConstraints.WEST;
                gridBagConstraints_14.gridy = 3;
                gridBagConstraints_14.gridx = 1;
                detailsPanel.add(yearField,gridBagConstraints_14);
                yearField.setMinYear(1900);
                // Accepted years run from 1900 up to the current tax year, so a vehicle year after
                // the tax year is rejected.
                yearField.setMaxYear(TaxData.AppSettings.getTaxYear());
            }
            {
                final JLabel jLabel_2 = new JLabel();
                final GridBagConstraints gridBagConstraints_5 = new GridBagConstraints();
                gridBagConstraints_5.ipadx = 15;
                gridBagConstraints_5.anchor = GridBagConstraints.WEST;
                gridBagConstraints_5.gridy = 4;
                gridBagConstraints_5.gridx = 0;
                detailsPanel.add(jLabel_2,gridBagConstraints_5);
                jLabel_2.setText("Wert "+TaxData.AppSettings.getReferenceDate());
            }
            {
                final GridBagConstraints gridBagConstraints_17 = new GridBagConstraints();
                gridBagConstraints_17.fill = GridBagConstraints.HORIZONTAL;
                gridBagConstraints_17.anchor = GridBagConstraints.WEST;
                gridBagConstraints_17.gridy = 4;
                gridBagConstraints_17.gridx = 1;
                detailsPanel.add(taxValueField,gridBagConstraints_17);
                taxValueField.setLength(8);
                // The tooltip states that collector vehicles are assessed at market value.
                taxValueField.setToolTipText("für Liebhaberfahrzeuge ist der Verkehrswert massgebend");
            }
            {
                // This empty label spans columns 2–3 with weightx 20 while the other cells in
                // detailsPanel have weight 0, so it absorbs all spare width and the input columns
                // keep their preferred size.
                final JLabel jLabel_3 = new JLabel();
                final GridBagConstraints gridBagConstraints_6 = new GridBagConstraints();
                gridBagConstraints_6.gridwidth = 2;
                gridBagConstraints_6.insets = new Insets(0, 10, 0, 0);
                gridBagConstraints_6.weightx = 20;
                gridBagConstraints_6.fill = GridBagConstraints.HORIZONTAL;
                gridBagConstraints_6.anchor = GridBagConstraints.SOUTH;
                gridBagConstraints_6.gridy = 4;
                gridBagConstraints_6.gridx = 2;
                detailsPanel.add(jLabel_3,gridBagConstraints_6);
            }
        }
        // The footer constraints are prepared here but used only after rows 4 and 5 exist; weighty
        // 1 gives the footer all spare height, keeping the rows above it at the top, and ipady 30
        // adds 30 pixels to its minimum height.
        final GridBagConstraints footerConstraints = new GridBagConstraints();
        footerConstraints.ipady = 30;
        footerConstraints.weighty = 1;
        footerConstraints.gridy = 6;
        footerConstraints.gridx = 0;
        {
            // Row 4 holds the value and description used for other assets instead of the vehicle
            // details.
            otherVehiclePanel = new JPanel();
            otherVehiclePanel.setLayout(new GridBagLayout());
            {
                final GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
                gridBagConstraints_1.fill = GridBagConstraints.HORIZONTAL;
                gridBagConstraints_1.gridy = 4;
                gridBagConstraints_1.gridx = 0;
                add(otherVehiclePanel,gridBagConstraints_1);
                otherVehiclePanel.setBorder(createTitledBorder());
                {
                    final JLabel otherVehicleLabel = new JLabel();
                    otherVehicleLabel.setText("Wert "+TaxData.AppSettings.getReferenceDate());
                    final GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
                    gridBagConstraints_2.ipadx = 15;
                    gridBagConstraints_2.anchor = GridBagConstraints.WEST;
                    gridBagConstraints_2.gridy = 0;
                    gridBagConstraints_2.gridx = 0;
                    otherVehiclePanel.add(otherVehicleLabel,gridBagConstraints_2);
                }
                {
                    final GridBagConstraints gridBagConstraints_22 = new GridBagConstraints();
                    gridBagConstraints_22.anchor = GridBagConstraints.WEST;
                    gridBagConstraints_22.gridy = 0;
                    gridBagConstraints_22.gridx = 1;
                    otherVehiclePanel.add(otherTaxValueField,gridBagConstraints_22);
                    otherTaxValueField.setLength(8);
                }
                {
                    final JLabel jLabel = new JLabel();
                    jLabel.setText("Bezeichnung");
                    final GridBagConstraints gridBagConstraints_8 = new GridBagConstraints();
                    gridBagConstraints_8.anchor = GridBagConstraints.WEST;
                    gridBagConstraints_8.gridy = 1;
                    gridBagConstraints_8.gridx = 0;
                    otherVehiclePanel.add(jLabel,gridBagConstraints_8);
                }
                {
                    final GridBagConstraints gridBagConstraints_21 = new GridBagConstraints();
                    gridBagConstraints_21.weightx = 1;
                    gridBagConstraints_21.fill = GridBagConstraints.HORIZONTAL;
                    gridBagConstraints_21.gridy = 1;
                    gridBagConstraints_21.gridx = 1;
                    otherVehiclePanel.add(descriptionField,gridBagConstraints_21);
                    descriptionField.setWidth(24);
                    descriptionField.setLength(30);
                }
            }
        }
        {
            // Row 5 holds the leased-vehicle note, shown together with detailsPanel.
            hintPanel = new JPanel();
            hintPanel.setLayout(new GridBagLayout());
            {
                final GridBagConstraints gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.ipady = 5;
                gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
                gridBagConstraints.gridy = 5;
                gridBagConstraints.gridx = 0;
                add(hintPanel,gridBagConstraints);
                hintPanel.setBorder(createTitledBorder(""));
                {
                    final JLabel hintLabel = new JLabel();
                    final GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
                    gridBagConstraints_2.insets = new Insets(0, 0, 0, 0);
                    gridBagConstraints_2.weightx = 1;
                    gridBagConstraints_2.ipadx = 5;
                    gridBagConstraints_2.anchor = GridBagConstraints.WEST;
                    gridBagConstraints_2.gridy = 0;
                    gridBagConstraints_2.gridx = 0;
                    hintPanel.add(hintLabel,gridBagConstraints_2);
                    hintLabel.setText("Hinweis: geleaste Fahrzeuge sind nicht vermögenssteuerpflichtig.");
                }
            }
        }
        add(footerPanel,footerConstraints);
        footerPanel.setLayout(new GridBagLayout());
        // Runs last, when every component the listeners touch has been constructed.
        setupListeners();
    }

    /**
     * Assigns the button values that einrichten and abrechnen test (motor vehicle 4, other assets
     * 3, owners 0, 10, 1 and 2), groups the buttons, and attaches the type, owner and
     * recalculation listeners.
     */
    private void setupListeners()
    {
        motorVehicleBox.setValue((byte)4);
        motorVehicleBox.setText("Motorfahrzeuge");
        typeGroup.add(motorVehicleBox);
        otherVehicleBox.setValue((byte)3);
        typeGroup.add(otherVehicleBox);
        ownerSelfBox.setValue((byte)0);
        ownerGroup.add(ownerSelfBox);
        jointOwnerBox.setValue((byte)10);
        ownerGroup.add(jointOwnerBox);
        spouseBox.setValue((byte)1);
        ownerGroup.add(spouseBox);
        childBox.setValue((byte)2);
        ownerGroup.add(childBox);
        // Type switch: empties the panel being left, asking first when it holds input, and reverts
        // the selection if the user declines.
        typeGroup.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                RadioButton news = (RadioButton) e.getSource();
                // The previous type is read from data.vehicleType because the group already shows
                // the new button; clicking the type already recorded returns without clearing
                // anything.
                typeGroup.lastSelected = typeGroup.getButton(data.vehicleType);
                if (typeGroup.lastSelected == news)
                {
                    return;
                }
                // Switching to other assets: detailsPanel is emptied directly when it is already
                // clear, otherwise only after the user confirms; declining reselects and focuses
                // the old button.
                if (!motorVehicleBox.isSelected())
                {
                    if (CompoLib.isAllClear(detailsPanel) || MessageDialog.confirmClearFieldsDefault())
                    {
                        CompoLib.clearAllIn(detailsPanel);
                    }
                    else
                    {
                        typeGroup.lastSelected.setSelected(true);
                        typeGroup.lastSelected.requestFocusInWindow();
                        return;
                    }
                }
                else
                {
                    // Switching to motor vehicle: the same rule applies to otherVehiclePanel,
                    // asking only when it holds input.
                    if (!CompoLib.isAllClear(otherVehiclePanel) && !MessageDialog.confirmClearFieldsDefault())
                    {
                        typeGroup.lastSelected.setSelected(true);
                        typeGroup.lastSelected.requestFocusInWindow();
                        return;
                    }
                    CompoLib.clearAllIn(otherVehiclePanel);
                }
                newValueField.clearValue();
                // The type is written into the record immediately, so abrechnen reads the tax
                // value from the field of the newly chosen type.
                data.vehicleType = news.getValue();
                updateEnabledState();
            }
        });
        ownerGroup.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                RadioButton news = (RadioButton) e.getSource();
                ownerGroup.lastSelected = ownerGroup.getButton(data.ownerType);
                // Choosing any owner other than a child clears the child selection so that no
                // child from an earlier choice remains attached.
                if (news != childBox) childNameField.clearValue();
                data.ownerType = news.getValue();
                updateEnabledState();
            }
        });
        // Shared by the price and year fields, so a change to either one triggers recalculation of
        // the tax value once the field is left.
        FocusAdapter fl = new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent e)
            {
                updateTaxValue(true);
            }
        };
        // Swing asks an InputVerifier before focus leaves its field; when it refuses, focus stays,
        // and the focusLost recalculation does not run for that input.
        newValueField.setInputVerifier(new NumField.RangeVerifier());
        yearField.setInputVerifier(new YearField.YearVerifier());
        newValueField.addFocusListener(fl);
        yearField.addFocusListener(fl);
    }

    /**
     * Loads the record into the widgets, then syncs wasLeased and the enabled and visible state;
     * getButton must find a button for the stored vehicle type and owner type.
     */
    @Override
    public void einrichten()
    {
        helpNr = 127;
        typeGroup.getButton(data.vehicleType).setSelected(true);
        ownerGroup.getButton(data.ownerType).setSelected(true);
        brandField.setText(data.brand);
        descriptionField.setText(data.description);
        typeField.setText(data.type);
        newValueField.setValue(data.newValue);
        yearField.setYear(data.year);
        // The stored value goes into the field of the matching type, mirroring the choice
        // abrechnen makes when writing it back.
        if (data.vehicleType == 4)
            taxValueField.setValue(data.taxValue);
        else
            otherTaxValueField.setValue(data.taxValue);
        // The child name is restored only for owner value 2, using data.childId as an index into
        // childOptions.
        if (data.ownerType == 2)
            childNameField.setText(TaxData.CivilStatus.childOptions.getByIndex(data.childId).toString());
        // Origins are loaded with no selection, and the origin and ownership panels are hidden;
        // updateEnabledState does not change their visibility.
        OriginList origins = new OriginList();
        originField.setList(origins);
        originField.setSelectedIndex(-1);
        originPanel.setVisible(false);
        ownershipPanel.setVisible(false);
        // The leased state is applied before recalculation, so updateTaxValue returns at once for
        // a leased record and leaves its value untouched.
        leasedCheckBox.setSelected(data.isLeasedVehicle());
        if (data.needsRecalculation()) updateTaxValue(true);
        // Synced only after the box is set, so the listener's next comparison starts from the
        // loaded state.
        wasLeased=leasedCheckBox.isSelected();
        updateEnabledState();
    }

    /**
     * Writes every widget back into data before validating, so the record is updated even when
     * validate returns false.
     */
    @Override
    public boolean abrechnen()
    {
        data.brand = brandField.getText();
        data.description = descriptionField.getText();
        data.type = typeField.getText();
        // The same test as in einrichten: type 4 reads the motor-vehicle field, any other type
        // reads the other-assets field.
        data.taxValue = (data.vehicleType == 4) ?
            taxValueField.getLongValue() : otherTaxValueField.getLongValue();
        data.year = yearField.getYear();
        data.newValue = newValueField.getLongValue();
        data.setLeasedVehicle(leasedCheckBox.isSelected());
        data.flag = 0;
        // Any exception while reading the selected child, for example with no item to read, stores
        // -1 as the child id.
        try
        { data.childId = childNameField.getSelectedIdListItem().getId(); }
        catch (Exception e)
        { data.childId = -1; }
        // fields lists the inputs that must be filled; each row of conditionalGroups starts with
        // the button it belongs to, followed by its fields: child with name, motor vehicle with
        // brand and year, other assets with value and description.
        FormValidator val = new FormValidator();
        // vehicles of the last seven tax years that are not leased need a tax value
        if (data.year>TaxData.AppSettings.getTaxYear()-7 && !data.isLeasedVehicle())
            val.fields = new Validatable[]{taxValueField};
        val.conditionalGroups = new Validatable[][]
            {
                    {childBox, childNameField},
                    {motorVehicleBox, brandField, yearField},
                    {otherVehicleBox, otherTaxValueField, descriptionField}
            };
        return val.validate();
    }

    /**
     * Recomputes enabling and visibility from civil status, the owner and type selections and the
     * leased box; every listener and einrichten call it after changing state.
     */
    public void updateEnabledState()
    {
        // Joint and spouse ownership can be chosen only while married.
        jointOwnerBox.setEnabled(TaxData.CivilStatus.isMarried());
        spouseBox.setEnabled(TaxData.CivilStatus.isMarried());
        childBox.setEnabled(TaxData.CivilStatus.childOptions.hasChildren);
        childNameField.setVisible(TaxData.CivilStatus.childOptions.hasChildren && childBox.isSelected());

        // A leased vehicle has no tax value to enter, so the field is disabled while the box is
        // checked.
        taxValueField.setEnabled(!leasedCheckBox.isSelected());

        // Each input area and the hint are tied to their type button, so with neither button
        // selected all three are hidden.
        detailsPanel.setVisible(motorVehicleBox.isSelected());
        otherVehiclePanel.setVisible(otherVehicleBox.isSelected());
        hintPanel.setVisible(motorVehicleBox.isSelected());
        smartPack();
    }

    /**
     * Fills the motor-vehicle tax value from computeTaxValue, doing nothing while leased or while
     * the price or year is empty.
     */
    public void updateTaxValue(boolean allowMsg)
    {
        if (leasedCheckBox.isSelected()) return;
        if (!newValueField.isClear() && !yearField.isClear())
        {
            double d = computeTaxValue();
            // An empty value field is filled without asking; a differing value is replaced only
            // when the yes/no dialog returns 1, and an equal value gives no prompt, e.g. 12000
            // shown and 12000 computed.
            if (taxValueField.isClear())
                taxValueField.setValue(d);
            else if (taxValueField.getValue()!=d &&
                    new MessageDialog(parentWin,
                            recalcPrompt, "Bestätigung", 1,
                            DialogListener.JA_NEIN).getResult()==1)
                taxValueField.setValue(d);
        }
    }

    /**
     * Returns 0 when price or year is empty; otherwise returns whatever VehicleData.calculateTax
     * gives for the price as a long and the year.
     */
    public double computeTaxValue()
    {
        return newValueField.isClear()||yearField.isClear() ? 0 :
                VehicleData.calculateTax(newValueField.getLongValue(), yearField.getYear());
    }

    /**
     * Gives the panel and each input a dotted name under "Fahrzeuge", with the owner buttons
     * grouped under ".Person".
     */
    @Override
    public void setNames()
    {
        String s = "Fahrzeuge";
        setName(s);
        motorVehicleBox.setName(s+".Motorfahrzeug");
        otherVehicleBox.setName(s+".Übrige");
        ownerSelfBox.setName(s+".Person.Erfasser");
        jointOwnerBox.setName(s+".Person.Gemeinsam");
        spouseBox.setName(s+".Person.Ehepertner");
        childBox.setName(s+".Person.Kind");
        childNameField.setName(s+".Person.Kind.Name");
        brandField.setName(s+".Marke");
        typeField.setName(s+".Typ");
        taxValueField.setName(s+".Steuerwert");
        otherTaxValueField.setName(s+".SteuerwertÜbrige");
        newValueField.setName(s+".Neuwert");
        yearField.setName(s+".Jahrgang");
        descriptionField.setName(s+".Bezeichnung");
        originField.setName(s+".Herkunft");
    }
}
