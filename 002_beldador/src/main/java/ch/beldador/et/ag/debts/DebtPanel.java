/*
 * Builds a Swing form that edits one DebtModel in place. The constructor lays out five bordered
 * sections and a footer in a vertical GridBag column and attaches listeners. einrichten copies the
 * model into the controls, and abrechnen copies them back and validates. The listeners on the
 * business-assets box, the ownership radios, the debt-type combo and the settled box write some
 * model fields at once and show, hide, enable or clear dependent controls. refresh derives the
 * same states again from the model and the controls. A confirmation dialog guards each change that
 * would clear or hide entered data, and the control reverts to its model value when the user
 * declines.
 */
package ch.beldador.et.ag.debts;

import ch.beldador.compos.CheckBox;
import ch.beldador.compos.CompoLib;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.combo.ComboBoxBase;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.input.DateField;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.dialogs.DataPanel;
import ch.beldador.et.lib.fields.CityField;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.tax.utils.Steueroptionen;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.DebtModel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** Input panel for a debt entry. */
public class DebtPanel extends DataPanel<DebtModel> {
    /**
     * Same object handed to the superclass. The listeners write businessAssets, ownership and
     * settled into it immediately, while every other field is written only in abrechnen.
     */
    final DebtModel model;

    /**
     * Holds the two ownership radios. ownerRadio carries value 0 and spouseRadio value 1, and the
     * group's listener stores the clicked value in model.ownership.
     */
    final RadioGroup radioGroup = new RadioGroup();

    /**
     * References to the debt-type and ownership sections, assigned in the constructor to the local
     * panels built there.
     */
    final JPanel ownershipPanel, debtTypePanel;
    /**
     * creditorPanel's visibility is switched by the debt-type rules, and abrechnen also uses it to
     * decide whether the creditor fields must be filled.
     */
    final JPanel creditorPanel = new JPanel(), footerPanel = new JPanel();

    final JLabel
            debtTypeLabel = new JLabel(),
            settlementDateLabel = new JLabel();

    final CityField cityField;
    final CheckBox
            businessAssetsBox = new CheckBox(),
            settledBox = new CheckBox();
    /**
     * Its item list depends on model.businessAssets. Each reload disables the combo first, so its
     * own listener ignores the selection events fired during the reload.
     */
    final ComboBoxBase<String> debtTypeCombo = new ComboBoxBase<>();
    final RadioButton
            ownerRadio = new RadioButton(),
            spouseRadio = new RadioButton();

    final TextField creditorNameField = new TextField();
    final NumField debtAmountField = new NumField();
    final NumField interestField = new NumField();
    final DateField settlementDateField = new DateField();
    final CheckBox bookedBox = new CheckBox();

    /**
     * Builds every section in grid rows 0 to 5 of column 0, then wires the listeners. Controls are
     * filled only later, in einrichten.
     */
    public DebtPanel(final DebtModel v) {
        super(v);
        setLayout(new GridBagLayout());
        model = v;
        // One constraints object is reused per child and recreated before each add, so no setting
        // leaks from one component to the next.
        GridBagConstraints c1;

        // (0) Geschäftsvermögen
        final JPanel panel31 = new JPanel();
        c1 = new GridBagConstraints();
        c1.weighty = 0F;
        c1.weightx = 1.0;
        c1.fill = GridBagConstraints.HORIZONTAL;
        c1.anchor = GridBagConstraints.WEST;
        c1.gridy = 0;
        c1.gridx = 0;
        // Row 0 stretches horizontally with weight 1.0, which lets the single column take the full
        // panel width.
        add(panel31, c1);
        panel31.setLayout(new GridBagLayout());
        panel31.setBorder(createTitledBorder(""));
        {
            // (0/0) Checkbox "Geschäftsvermögen"
            c1 = new GridBagConstraints();
            c1.weightx = 1.0;
            c1.anchor = GridBagConstraints.WEST;
            c1.gridy = 0;
            c1.gridx = 0;
            panel31.add(businessAssetsBox, c1);
            businessAssetsBox.setText("Geschäftsvermögen");
        }

        // (1) Schuldenart
        final JPanel panel32 = new JPanel();
        {
            debtTypePanel = panel32;
            panel32.setLayout(new GridBagLayout());
        }
        c1 = new GridBagConstraints();
        c1.anchor = GridBagConstraints.WEST;
        c1.fill = GridBagConstraints.HORIZONTAL;
        c1.weightx = 0.0;
        c1.gridx = 0;
        c1.gridy = 1;
        // Row 1 has weightx 0, so its width comes from the column width set by row 0 rather than
        // from extra space.
        add(panel32, c1);
        panel32.setBorder(createTitledBorder(""));
        GridBagConstraints c2;
        {
            // (1/0) Beschriftung 'Art der Schuld'
            c2 = new GridBagConstraints();
            c2.ipadx = 5;
            c2.insets = new Insets(5, 0, 5, 0);
            c2.anchor = GridBagConstraints.WEST;
            c2.gridy = 0;
            c2.gridx = 0;
            panel32.add(debtTypeLabel, c2);
            debtTypeLabel.setText("Art der Schuld");
        }
        {
            // (1/1) ComboBox als Eingabefeld
            c2 = new GridBagConstraints();
            c2.insets = new Insets(5, 0, 5, 0);
            c2.fill = GridBagConstraints.HORIZONTAL;
            c2.anchor = GridBagConstraints.WEST;
            c2.weighty = 0.0;
            c2.weightx = 1.0;
            c2.gridy = 0;
            c2.gridx = 1;
            panel32.add(debtTypeCombo, c2);
        }
        // Created here but used only at the end. Its weighty of 1.0 makes the footer in row 5
        // absorb all spare height, which keeps the sections above packed at the top.
        final GridBagConstraints footerConstraints = new GridBagConstraints();
        footerConstraints.weighty = 1.0;
        footerConstraints.gridy = 5;
        footerConstraints.gridx = 0;

        // (2) Eigentum
        final JPanel panel33 = new JPanel();
        {
            ownershipPanel = panel33;
            c1 = new GridBagConstraints();
            c1.fill = GridBagConstraints.HORIZONTAL;
            c1.anchor = GridBagConstraints.WEST;
            c1.gridy = 2;
            c1.gridx = 0;
            add(panel33, c1);
        }
        {
            panel33.setLayout(new GridBagLayout());
            panel33.setBorder(createTitledBorder("Eigentum"));
        }
        {
            // (2/0) Radio-Button: Erfasser
            c2 = new GridBagConstraints();
            c2.gridy = 0;
            c2.gridx = 0;
            panel33.add(ownerRadio, c2);
            ownerRadio.setText(AppSettings.PERSON_TYPE_0);
        }
        {
            // (2/1) Radio-Button: Ehegatte
            c2 = new GridBagConstraints();
            c2.anchor = GridBagConstraints.WEST;
            c2.weightx = 1.0;
            c2.gridy = 0;
            c2.gridx = 1;
            panel33.add(spouseRadio, c2);
            spouseRadio.setText(AppSettings.PERSON_TYPE_1);
        }
        {
            // Radio-Buttons Erfassung
            ownerRadio.setValue((byte) 0);
            radioGroup.add(ownerRadio);
            spouseRadio.setValue((byte) 1);
            // Marital status is checked once, when the panel is built, so a later change of status
            // does not re-enable the spouse option on this instance.
            spouseRadio.setEnabled(TaxData.CivilStatus.isMarried());
            radioGroup.add(spouseRadio);
        }

        // (3) Gläubiger
        creditorPanel.setLayout(new GridBagLayout());
        {
            c1 = new GridBagConstraints();
            c1.fill = GridBagConstraints.HORIZONTAL;
            c1.weightx = 0.0;
            c1.anchor = GridBagConstraints.WEST;
            c1.gridy = 3;
            c1.gridx = 0;
            add(creditorPanel, c1);
        }
        creditorPanel.setBorder(createTitledBorder("Gläubiger"));
        JLabel label;
        {
            // (3/0) Name
            label = new JLabel();
            c2 = new GridBagConstraints();
            c2.ipadx = 5;
            c2.weightx = 0.0;
            c2.anchor = GridBagConstraints.WEST;
            c2.gridx = 0;
            c2.gridy = 0;
            c2.insets = new Insets(0, 0, 0, 0);
            creditorPanel.add(label, c2);
            label.setText("Name");
        }
        {
            // (3/1) Eingabefeld für den Namen des Gläubigers
            c2 = new GridBagConstraints();
            c2.fill = GridBagConstraints.HORIZONTAL;
            c2.weightx = 0.0;
            c2.anchor = GridBagConstraints.WEST;
            c2.gridy = 0;
            // The name field sits in column 3 while the city field below spans columns 1 to 3, so
            // both fields end in the same column.
            c2.gridx = 3;
            creditorPanel.add(creditorNameField, c2);
            creditorNameField.setLength(30);
        }
        {
            // (3/2) PLZ/Ort
            label = new JLabel();
            c2 = new GridBagConstraints();
            c2.ipadx = 5;
            c2.weightx = 0.0;
            c2.anchor = GridBagConstraints.WEST;
            c2.gridy = 1;
            c2.gridx = 0;
            creditorPanel.add(label, c2);
            label.setText("PLZ/Ort");
        }
        {
            // (3/3) PLZ und Ort
            cityField = new CityField();
            c2 = new GridBagConstraints();
            c2.fill = GridBagConstraints.HORIZONTAL;
            c2.gridwidth = 3;
            c2.weightx = 1.0;
            c2.anchor = GridBagConstraints.WEST;
            c2.gridy = 1;
            c2.gridx = 1;
            creditorPanel.add(cityField, c2);
        }

        // (4) General information
        final JPanel panel35 = new JPanel();
        c1 = new GridBagConstraints();
        c1.fill = GridBagConstraints.HORIZONTAL;
        c1.anchor = GridBagConstraints.WEST;
        c1.gridy = 4;
        c1.gridx = 0;
        add(panel35, c1);
        panel35.setLayout(new GridBagLayout());
        panel35.setBorder(createTitledBorder(""));
        {
            // (4/0) Label: Schuldbetrag 20##
            label = new JLabel();
            c2 = new GridBagConstraints();
            c2.ipadx = 5;
            c2.weightx = 0.0;
            c2.anchor = GridBagConstraints.WEST;
            c2.gridx = 0;
            c2.gridy = 0;
            c2.insets = new Insets(0, 0, 0, 0);
            panel35.add(label, c2);
            // The label text includes the period end value, so the amount is read as the balance
            // at the end of the period.
            label.setText("Schuldbetrag " + TaxData.AppSettings.getPeriodEnd());
        }
        {
            // (4/1) Eingabefeld für den Schuldbetrag
            c2 = new GridBagConstraints();
            c2.fill = GridBagConstraints.HORIZONTAL;
            c2.gridy = 0;
            c2.gridx = 1;
            panel35.add(debtAmountField, c2);
            debtAmountField.setLength(8);
            debtAmountField.setToolTipText("Schuldbetrag am " + TaxData.AppSettings.getPeriodEnd() + " in CHF");
        }
        {
            // (4/2) dummy panel, um den Rest nach links zu schieben
            final JPanel filler = new JPanel();
            c2 = new GridBagConstraints();
            c2.fill = GridBagConstraints.HORIZONTAL;
            // This filler's weight of 20 takes nearly all the extra width in its row, which pushes
            // the label, amount and interest columns to the left.
            c2.weightx = 20.0;
            c2.anchor = GridBagConstraints.WEST;
            c2.gridy = 0;
            c2.gridx = 2;
            panel35.add(filler, c2);
        }
        {
            // (4/3) Label: fälliger Zins
            label = new JLabel();
            c2 = new GridBagConstraints();
            c2.anchor = GridBagConstraints.WEST;
            c2.gridy = 1;
            c2.gridx = 0;
            panel35.add(label, c2);
            label.setText("fälliger Zins");
        }
        {
            // (4/4) Eingabefeld für den Zinsaufwand
            c2 = new GridBagConstraints();
            c2.fill = GridBagConstraints.HORIZONTAL;
            c2.gridy = 1;
            c2.gridx = 1;
            panel35.add(interestField, c2);
            interestField.setLength(8);
            interestField.setToolTipText("Zinsbetrag für das Jahr 20## in CHF");
        }
        {
            // (4/5) Checkbox: "In Buchhaltung verbucht"
            c2 = new GridBagConstraints();
            c2.fill = GridBagConstraints.HORIZONTAL;
            c2.gridy = 1;
            c2.gridx = 2;
            panel35.add(bookedBox, c2);
            bookedBox.setText("In Buchhaltung verbucht");
        }
        {
            // (4/6) Checkbox: "saldiert im YYYY"
            c2 = new GridBagConstraints();
            c2.anchor = GridBagConstraints.NORTHWEST;
            c2.gridy = 2;
            c2.gridx = 0;
            panel35.add(settledBox, c2);
            final Insets margin = new Insets(2, 0, 2, 2);
            // A tighter margin on the settled box, which sits in row 2 on its own with a
            // north-west anchor.
            settledBox.setMargin(margin);
            settledBox.setText("saldiert im " + TaxData.AppSettings.getTaxYear());
        }
        {
            // (4/7) Label: Datum der Saldierung
            c2 = new GridBagConstraints();
            c2.anchor = GridBagConstraints.WEST;
            c2.gridy = 3;
            c2.gridx = 0;
            panel35.add(settlementDateLabel, c2);
            settlementDateLabel.setText("Saldierungsdatum");
        }
        {
            // (4/8) Eingabefeld: Datum der Saldierung
            c2 = new GridBagConstraints();
            c2.fill = GridBagConstraints.HORIZONTAL;
            c2.gridy = 3;
            c2.gridx = 1;
            panel35.add(settlementDateField, c2);
            // Dates outside the tax period, from period start to period end, fall outside the
            // range given to the field.
            settlementDateField.setRange(TaxData.AppSettings.getPeriodStart(), TaxData.AppSettings.getPeriodEnd());
        }

        {
            // (5) Footer etc
            add(footerPanel, footerConstraints);
            footerPanel.setLayout(new GridBagLayout());
        }

        // Switching business assets swaps the debt-type list, so the handler asks before
        // discarding a chosen type. On refusal it restores the box from model.businessAssets and
        // leaves everything else untouched.
        businessAssetsBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                if (businessAssetsBox.isSelected()) {
                    if (!debtTypeCombo.isClear())
                        if (!MessageDialog.confirmClearFieldsDefault()) {
                            businessAssetsBox.setSelected(model.businessAssets);
                            return;
                        }
                } else if (!debtTypeCombo.isClear() || bookedBox.isSelected()) {
                    if (!MessageDialog.confirmClearFieldsDefault()) {
                        businessAssetsBox.setSelected(model.businessAssets);
                        return;
                    }
                    bookedBox.clearValue();
                }
                // The model is updated before the list reload and before refresh, because both
                // choose the SCHULDENARTEN row from model.businessAssets: index 1 when selected, 0
                // otherwise.
                model.businessAssets = businessAssetsBox.isSelected();
                debtTypeCombo.setEnabled(false);
                debtTypeCombo.setItems(Steueroptionen.SCHULDENARTEN[AppUtils.boolToInt(model.businessAssets)]);
                debtTypeCombo.setEnabled(true);
                refresh();
            }
        });
        // Each radio's byte value goes straight into the model. abrechnen never reads the radios,
        // so this listener is the only path for ownership.
        radioGroup.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                final RadioButton src = (RadioButton) e.getSource();
                model.ownership = src.getValue();
            }
        });
        debtTypeCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Returns early during the item reloads in refresh and in the business-assets
                // handler, which disable the combo while replacing its items.
                if (!debtTypeCombo.isEnabled()) return;
                // for business assets, debt types 4 and 5 hide the creditor: ask before clearing it
                if (businessAssetsBox.isSelected()) {
                    // For business assets, list positions 4 and 5 are the types without a
                    // creditor. If any creditor name, zip or city text is present and the user
                    // declines, the previous item is restored; otherwise the creditor section is
                    // cleared and hidden.
                    if (debtTypeCombo.getSelectedIndex() == 4 || debtTypeCombo.getSelectedIndex() == 5) {
                        if (!(creditorNameField.isClear() && cityField.zipField.isClear() && cityField.cityField.isClear()) && !MessageDialog.confirmHideFieldsDefault()) {
                            debtTypeCombo.setSelectedItem(debtTypeCombo.oldItem);
                        } else {
                            CompoLib.clearAllIn(creditorPanel);
                            creditorPanel.setVisible(false);
                        }
                    }
                    // Visibility is recomputed from the index that is now selected. For example,
                    // after a decline restores an item at index 2, the section stays visible.
                    creditorPanel.setVisible(debtTypeCombo.getSelectedIndex() != 4 && debtTypeCombo.getSelectedIndex() != 5);
                } else {
                    // Outside business assets the creditor section is always shown, whatever the
                    // selected index.
                    creditorPanel.setVisible(true);
                }
                // Remembers the accepted selection as the item to restore after a later decline.
                debtTypeCombo.oldItem = debtTypeCombo.getSelectedItem();
            }
        });
        settledBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Asks whenever a settlement date or an amount is present, in either direction of
                // the toggle. For example, ticking the box with an amount of 5000 entered asks
                // first, and on confirmation clears and disables the amount and shows the date
                // field.
                if (settlementDateField.hasValue() || debtAmountField.hasValue())
                    if (!MessageDialog.confirmHideFieldsDefault()) {
                        settledBox.setSelected(model.settled);
                        return;
                    }
                // A settled debt keeps no period-end amount, so the amount is cleared. Unticking
                // instead clears the date, which is then hidden.
                if (settledBox.isSelected()) {
                    debtAmountField.clearValue();
                    interestField.notYellow();
                } else
                    settlementDateField.clearValue();
                debtAmountField.setEnabled(!settledBox.isSelected());
                settlementDateLabel.setVisible(settledBox.isSelected());
                settlementDateField.setVisible(settledBox.isSelected());
                model.settled = settledBox.isSelected();
            }
        });
        // Shared by both amount fields. As soon as either holds a value when focus leaves,
        // notYellow is called on both.
        FocusAdapter focusLossHandler = new FocusAdapter() {
            @Override
            public void focusLost(final FocusEvent e) {
                if (debtAmountField.hasValue() || interestField.hasValue()) {
                    debtAmountField.notYellow();
                    interestField.notYellow();
                }
            }
        };
        debtAmountField.addFocusListener(focusLossHandler);
        interestField.addFocusListener(focusLossHandler);
    }

    @Override
    public void einrichten() {
        // Loads the model into the controls. Ownership is selected through the radio whose value
        // equals model.ownership.
        helpNr = 105;
        businessAssetsBox.setSelected(model.businessAssets);
        radioGroup.getButton(model.ownership).setSelected(true);
        creditorNameField.setText(model.creditorName);
        cityField.zipField.setText(model.creditorZip);
        cityField.cityField.setText(model.creditorCity);
        debtAmountField.setValue(model.debtAmount);
        interestField.setValue(model.interest);
        settledBox.setSelected(model.settled);
        settlementDateField.setText(model.settlementDate);
        // refresh reloads the combo items from model.businessAssets before the stored debt type is
        // set, so the type text is applied to the list that matches the flag.
        smartPack();
        refresh();
        debtTypeCombo.setText(model.debtType);
        // The booked state is read through the model's accessor rather than a field, and is set
        // after refresh.
        bookedBox.setSelected(model.isBooked());
    }

    @Override
    public boolean abrechnen() {
        // Overwrites the model from the controls before validation, so the model holds the entered
        // values even when validate returns false.
        model.debtType = debtTypeCombo.getText();
        model.businessAssets = businessAssetsBox.isSelected();
        model.creditorName = creditorNameField.getText();
        model.creditorZip = cityField.zipField.getText();
        model.creditorCity = cityField.cityField.getText();
        model.debtAmount = debtAmountField.getLongValue();
        model.interest = interestField.getLongValue();
        model.settled = settledBox.isSelected();
        model.settlementDate = settlementDateField.getText();
        model.setBooked(bookedBox.isSelected());
        // Validate
        final FormValidator fc = new FormValidator();
        // The debt type is always required.
        fc.fields = new Validatable[]{debtTypeCombo};
        // The amount and interest group is checked only while the amount field is enabled, that
        // is, when the debt is not settled.
        if (debtAmountField.isEnabled())
            fc.groups = new Validatable[][]{{debtAmountField, interestField},};
        // The settlement date is tied to the settled box. The creditor name and city are tied to a
        // condition built from the creditor section's current visibility, so a hidden section
        // imposes no requirement.
        fc.conditionalGroups = new Validatable[][]{{settledBox, settlementDateField}, {FormValidator.conditional(creditorPanel.isVisible()), creditorNameField, cityField}};
        return fc.validate();
    }

    /**
     * Re-derives the list, enabled and visibility states from the model and the current control
     * values, then repacks. It is called from einrichten and after a business-assets change.
     */
    public void refresh() {
        // Schuldenart
        debtTypeCombo.setEnabled(false);
        debtTypeCombo.setItems(Steueroptionen.SCHULDENARTEN[AppUtils.boolToInt(model.businessAssets)]);
        debtTypeCombo.setEnabled(true);
        // Geschäftsvermögen
        businessAssetsBox.setEnabled(TaxData.Bookkeeping.accounts.loaded && TaxData.Bookkeeping.accounts.size() > 0);
        // Gläubiger
        creditorPanel.setVisible(debtTypeCombo.getSelectedIndex() != 4 && debtTypeCombo.getSelectedIndex() != 5);
        // Allgemeine Informationen
        settlementDateLabel.setVisible(settledBox.isSelected());
        settlementDateField.setVisible(settledBox.isSelected());
        debtAmountField.setEnabled(!settledBox.isSelected());
        // The booked box belongs to business-asset debts only, which is why the business-assets
        // handler clears it when that flag is turned off.
        bookedBox.setVisible(businessAssetsBox.isSelected());
        smartPack();
    }

    @Override
    public void setNames() {
        // Each control's name is this prefix plus a suffix, for example "Kredite-Schulden.Name"
        // for the creditor name field.
        final String s = "Kredite-Schulden";
        setName(s);
        cityField.setName(s + ".PlzOrt");
        businessAssetsBox.setName(s + ".Geschäftsvermögen");
        settledBox.setName(s + ".Saldiert");
        debtTypeCombo.setName(s + ".Bezeichnung");
        ownerRadio.setName(s + ".Erfasser");
        spouseRadio.setName(s + ".Ehepartner");
        creditorNameField.setName(s + ".Name");
        debtAmountField.setName(s + ".Schulden");
        interestField.setName(s + ".Zins");
        settlementDateField.setName(s + ".DatumSaldierung");
        bookedBox.setName(s + ".InBuchhaltungVerbucht");
    }

}
