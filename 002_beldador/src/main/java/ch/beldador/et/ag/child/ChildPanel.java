/*
 * Swing form panel that edits one ChildData record. It covers the child's personal data,
 * confession, school and end of education, a child from a cohabitation and the partner's name,
 * custody and the higher-earning parent, maintenance received or paid, and third-party care with
 * who pays its cost. The constructor only builds widgets and listeners, and einrichten then loads
 * the record into them. Each listener first asks before discarding entered values, then calls
 * updateVisibility. That method copies the widgets into the model, recomputes the derived
 * deduction figures, shows or hides sections, clears hidden values and repacks the owning dialog.
 * abrechnen brings the model up to date and validates the form.
 */
package ch.beldador.et.ag.child;

import ch.beldador.compos.CheckBox;
import ch.beldador.compos.CompoLib;
import ch.beldador.compos.Item;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.combo.IdComboBox;
import ch.beldador.compos.input.DateField;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.tax.utils.Sonderkirchen;
import ch.beldador.et.tax.utils.Steueroptionen;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.person.ChildData;
import ch.beldador.et.lib.dialogs.DataPanel;
import ch.beldador.et.lib.fields.CityField;
import ch.beldador.et.lib.form.FormRenderer;
import ch.beldador.logging.Log;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The record being edited is the inherited data field, and ChildDialog is the owner. Widget
 * changes reach the model only through copyToModel, which updateVisibility calls at its start and
 * at its end. Any method that reads data after a user edit should therefore go through
 * updateVisibility or copyToModel first.
 */
public final class ChildPanel extends DataPanel<ChildData> {

    final JLabel amountDateLabel;
    final JLabel amountLabel;
    /**
     * Holds the regular and one-time payment radio buttons, so selecting one deselects the other;
     * updatePaymentMode reacts to either change.
     */
    final RadioGroup groupKidpaymentMode = new RadioGroup();

    final JPanel payPanel;
    final DateField dffEinmalDatum;
    final NumField nfdBetragEinmalig;
    final NumField nfdBetragRegelmaessig;
    /**
     * Read-only result of updateVisibility for paid maintenance: total paid minus the entered
     * amount. It can be negative, hence the negative minimum set in the constructor.
     */
    final NumField nfdDifferenzBezahlt = new NumField();
    /**
     * Read-only result of updateVisibility for paid maintenance: the total paid as returned by
     * ChildData.totalPaid(). It is shown only together with nfdDifferenzBezahlt.
     */
    private final NumField nfdAbzugBezahlt = new NumField();
    final CheckBox chkAlimenteBezahlen;
    final RadioButton radZahlungEinmalig;
    final RadioButton radZahlungRegelmaessig;
    private final CityField cityUnterhaltEmpfaenger;
    private final TextField textUnterhaltEmpfaenger;
    private final TextField et_Unterhalt_Vorname_Empfaenger;
    private final TextField textUnterhaltEmpfWinor;
    private final JLabel et_Unterhalt_Empfaenger_PLZOrt;
    private final JLabel lblNEBStrasse;
    private final JLabel lblNEBVorname;
    private final JLabel lblNEBNameEmpfaenger;
    private final JPanel pnlNEBAnschriftEmpfaenger;
    final JPanel pnlAnsprache;
    final JPanel payDetailsPanel;
    private final CityField cityUnterhaltZahlende;
    private final TextField textZahlendeStrasse;
    private final TextField textZahlendeVorname;
    private final TextField textZahlendeName;
    private final JLabel lblZahlendeOrt;
    private final JLabel lblZahlendeStrasse;
    private final JLabel lblZahlendeVorname;
    private final JLabel lblZahlendeName;
    private final JPanel pnlZahlende;
    final DateField dffAusbildungBis;
    private final DateField dffGebDatum;
    private final IdComboBox cboKonfession;
    private final JLabel lblGebDat;
    final CheckBox chkNichtImGleichenHaushalt;
    final CheckBox wArUnterhaltskinderJa;
    final NumField nfdUnterhaltJahrestotal;
    private final TextField textSchule;
    private final TextField et_Vorname;
    private final TextField tbxKindPersonName;
    JPanel pnlKindPerson = new JPanel();
    GridLayout grdKindPerson = new GridLayout(6, 0);
    JLabel lblKindPersonName = new JLabel();
    JLabel lblKindPersonVorname = new JLabel();
    JLabel lblKindPersonSchule = new JLabel();
    JLabel lblKindPersonAusbildung = new JLabel();
    JPanel pnlKindDetail = new JPanel();
    GridLayout grdKindDetail = new GridLayout(6, 0);
    JPanel pnlKind = new JPanel();
    BorderLayout lytKind = new BorderLayout(10, 0);
    JPanel pnlAnschrift = new JPanel();
    BorderLayout lytAnschrift = new BorderLayout();
    /**
     * The label and field pairs etDifferenz/nfdDifferenz and etUebertrag/AbzugJahr1 are the
     * received-maintenance counterparts of the paid figures. Both fields are disabled and are
     * shown only when updateVisibility computed them.
     */
    private final JLabel etDifferenz = new JLabel();
    private final JLabel etUebertrag = new JLabel();
    private final NumField nfdDifferenz = new NumField();
    private final NumField AbzugJahr1 = new NumField();
    JPanel pnlWerZahlt = new JPanel();
    GridBagLayout lytPayment = new GridBagLayout();
    /**
     * Receives the text of dffAusbildungBis (not of the birth date) each time that field gains
     * focus.
     */
    protected String savedBirthDate = "";
    private final JLabel lblDifferenzBezahlt = new JLabel();
    private final JLabel lblAbzugBezahlt = new JLabel();
    /**
     * Offered only while the birth year is not after the age-limit year; updateVisibility clears
     * it when it is hidden.
     */
    final CheckBox mainlyOwnCareCheck;
    final CheckBox cohabitationChildCheck;
    private final JPanel cohabitationPanel;
    private final JPanel partnerNamePanel;
    final TextField partnerFirstNameField;
    final TextField partnerNameField;
    /**
     * Shown only when data.canHaveJointCustody() is true. It holds the joint-custody box and the
     * mother/father pair, which act as a two-way choice.
     */
    private final JPanel custodyArrangementPanel = new JPanel();
    private final CheckBox jointCustodyCheck = new CheckBox();
    private final CheckBox custodyMotherCheck = new CheckBox();
    private final CheckBox custodyFatherCheck = new CheckBox();
    /**
     * These two boxes answer which parent earns more and act as a two-way choice. copyToModel
     * stores the answer as 0 for father, 1 for mother and -1 for none.
     */
    private final CheckBox higherIncomeMotherCheck = new CheckBox();
    private final CheckBox higherIncomeFatherCheck = new CheckBox();
    private final JPanel higherIncomePanel = new JPanel();
    private final CheckBox higherIncomeHintCheck = new CheckBox();
    private final JPanel custodyPanel = new JPanel();
    /**
     * Hidden while the child lives in another household or the model rules it out. Unchecking it
     * empties the care entries of dialog.careTab through updateVisibility.
     */
    private final CheckBox thirdPartyCareCheck = new CheckBox();
    private final JPanel careCostPanel = new JPanel();
    /**
     * These three boxes hold the care-cost payer, stored as 1 for father, 2 for mother, 3 for both
     * and 0 for none. They are cleared whenever third-party care or the cohabitation child box is
     * unchecked.
     */
    private final CheckBox careCostFatherCheck = new CheckBox();
    private final CheckBox careCostMotherCheck = new CheckBox();
    private final CheckBox careCostBothCheck = new CheckBox();
    /**
     * Owning dialog; the panel calls its refresh, smartPack, careTab and parentWin, so it must not
     * be null when any listener or updateVisibility runs.
     */
    private final ChildDialog dialog;

    /**
     * The constructor reads no model values; einrichten must run afterwards to fill the widgets,
     * and setNames assigns the component names separately.
     */
    public ChildPanel(ChildData data, ChildDialog aparent) {
        super(data);
        dialog = aparent;

        this.setSize(400, 1000);
        this.setLayout(new GridBagLayout());
        pnlWerZahlt.setBorder(createTitledBorder());

        // The outer GridBagLayout stacks sections by gridy: 0 child details, 1 cohabitation box, 2
        // partner name, 3 pnlWerZahlt, 4 payer address, 5 payment details. A weighted filler at
        // row 100 pushes them to the top.
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy = 3;
        c.gridx = 0;
        add(pnlWerZahlt, c);
        pnlWerZahlt.setLayout(lytPayment);

        // Toggles "receives maintenance". Unchecking it discards the payer address and the amount,
        // and checking it discards the payment details and the "not same household" box. In both
        // directions, existing entries are discarded only after confirmation, and a refusal
        // restores the previous state and returns before any layout update.
        wArUnterhaltskinderJa = new CheckBox();
        wArUnterhaltskinderJa.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        {
                            if (!wArUnterhaltskinderJa.isSelected())
                            {
                                // Asks only when something would be lost: any non-clear field in
                                // the address panel or a non-clear amount.
                                if (!CompoLib.isAllClear(pnlAnschrift) ||
                                        ! nfdUnterhaltJahrestotal.isClear())
                                {
                                    if (!MessageDialog.confirmDiscardDefault())
                                    {
                                        wArUnterhaltskinderJa.setSelected(true);
                                        smartPack();
                                        return;
                                    }
                                }
                                CompoLib.clearAllIn(pnlAnschrift);
                                nfdUnterhaltJahrestotal.clearValue();
                            }
                            else
                            {
                                // Receiving and paying exclude each other, so checking this box
                                // wipes the paying side; it asks only when that side holds values.
                                if (!CompoLib.isAllClear(payDetailsPanel) || ! chkNichtImGleichenHaushalt.isClear())
                                {
                                    if (!MessageDialog.confirmDiscardDefault())
                                    {
                                        wArUnterhaltskinderJa.setSelected(false);
                                        smartPack();
                                        return;
                                    }
                                }
                                CompoLib.clearAllIn(payDetailsPanel);
                                chkNichtImGleichenHaushalt.clearValue();
                            }

                            boolean visible = wArUnterhaltskinderJa.isSelected();
                            nfdUnterhaltJahrestotal.setVisible(visible);
                            pnlAnschrift.setVisible(visible);
                            // The panel is made visible here, but updateVisibility two lines below
                            // sets it again from chkAlimenteBezahlen, so its final state follows
                            // that box.
                            payDetailsPanel.setVisible(true);
                            smartPack();
                            updateVisibility();
                            dialog.refresh();
                            // After checking, focus goes to the amount to be entered; after
                            // unchecking, it returns to the checkbox itself.
                            if (wArUnterhaltskinderJa.isSelected()){
                                nfdUnterhaltJahrestotal.requestFocusInWindow();
                            }else{
                                wArUnterhaltskinderJa.requestFocus();
                            }

                        }
                    }
                });
        {
            // With a yearly display the label gets the suffix " (Jahrestotal)", so the user knows
            // the amount is an annual total; with a monthly display no suffix is added.
            String s = (TaxData.CivilStatus.display.monthly? "" : " (Jahrestotal)");
            wArUnterhaltskinderJa.setText("erhält Unterhaltsbeiträge" + s);
        }

        // pnlWerZahlt rows: 0 spacer, 1 receive box with amount and difference, 2 pay box with
        // deduction, 4 higher income, 5 own care, 6 household, 7 third-party care, 8 custody, 9
        // care cost.
        c = new GridBagConstraints();
        c.weightx = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridy = 1;
        c.gridx = 0;
        pnlWerZahlt.add(wArUnterhaltskinderJa, c);
        {
            // An empty panel in column 2 with extra internal width and all horizontal weight
            // absorbs spare width, so the checkboxes and amounts stay left-aligned.
            JPanel spc = new JPanel();
            c = new GridBagConstraints();
            c.ipadx = 100;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.weightx = 1;
            c.gridy = 0;
            c.gridx = 2;
            pnlWerZahlt.add(spc, c);
        }
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.EAST;
        c.gridy = 1;
        c.gridx = 2;
        c.insets = new java.awt.Insets(0, 20, 00, 10);
        pnlWerZahlt.add(etDifferenz, c);

        etDifferenz.setText("nicht abzugsberechtigt ");
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.gridy = 1;
        c.gridx = 3;
        nfdDifferenz.setEnabled(false);
        pnlWerZahlt.add(nfdDifferenz, c);
        // Starting value only; whenever this row is shown, updateVisibility has just overwritten
        // it with the computed difference.
        nfdDifferenz.setValue((double) -99999999);
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.EAST;
        c.gridy = 2;
        c.gridx = 2;
        c.insets = new java.awt.Insets(0, 20, 00, 10);
        pnlWerZahlt.add(etUebertrag, c);

        etUebertrag.setText("tatsächlicher Abzug ");
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.gridy = 2;
        c.gridx = 3;
        pnlWerZahlt.add(AbzugJahr1, c);
        AbzugJahr1.setEnabled(false);
        AbzugJahr1.setValue((double) -99999999);


        // Listens for the "not same household" box. Because updateVisibility hides third-party
        // care while this box is checked, checking it while care is selected forces a choice. A
        // confirmation clears the care box, and a refusal undoes this check.
        chkNichtImGleichenHaushalt = new CheckBox();
        chkNichtImGleichenHaushalt.setText("lebt nicht im gleichen Haushalt");
        chkNichtImGleichenHaushalt.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        if (chkNichtImGleichenHaushalt.isSelected() && thirdPartyCareCheck.isSelected())
                        {
                            if (MessageDialog.confirmHideFieldsDefault())
                            {
                                thirdPartyCareCheck.clearValue();
                            } else
                            {
                                chkNichtImGleichenHaushalt.clearValue();
                            }
                        }

                        updateVisibility();
                        dialog.refresh();
                        chkNichtImGleichenHaushalt.requestFocusInWindow();
                    }
                });
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridy = 6;
        c.gridx = 0;
        pnlWerZahlt.add(chkNichtImGleichenHaushalt, c);

        nfdUnterhaltJahrestotal = new NumField();
        nfdUnterhaltJahrestotal.setColumns(10);
        nfdUnterhaltJahrestotal.setLength(10);
        // When focus leaves the amount, the received figures are recomputed and the dialog is
        // relaid. Focus is then requested again for the component that received it.
        // getOppositeComponent returns null when focus leaves to another window or to none, and
        // the exception thrown then is ignored.
        nfdUnterhaltJahrestotal.addFocusListener(
                new FocusAdapter() {
                    @Override
                    public void focusLost(FocusEvent event) {
                        updateVisibility();
                        dialog.refresh();
                        try {
                            event.getOppositeComponent().requestFocusInWindow();
                        } catch (Exception e){

                        }
                    }
                });
        thirdPartyCareCheck.setText("Kinderbetreuung durch Drittperson");
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridy = 7;
        c.gridx = 0;
        pnlWerZahlt.add(thirdPartyCareCheck, c);

        // Unchecking third-party care would discard data held elsewhere: the care entries in the
        // care tab and any chosen cost payer. It asks in the parent window and re-checks the box
        // on refusal. On confirmation, updateVisibility empties the care entries and the cost
        // boxes.
        thirdPartyCareCheck.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        if (!thirdPartyCareCheck.isSelected() && (!dialog.careTab.getCareEntries().isEmpty()
                                || careCostFatherCheck.isSelected() || careCostMotherCheck.isSelected() ||
                                careCostBothCheck.isSelected()))
                        {
                            if (!MessageDialog.confirmHideFields(dialog.parentWin)) {
                                thirdPartyCareCheck.setSelected(true);
                            }
                        }

                        updateVisibility();
                        dialog.refresh();
                        thirdPartyCareCheck.requestFocusInWindow();
                    }
                });


        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 9;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        // This panel is visible only when third-party care and the cohabitation child box are both
        // selected, and each of its columns spans the full row.
        careCostPanel.setBorder(createTitledBorder("Wer kommt für die Kinderbetreuungskosten auf?"));
        pnlWerZahlt.add(careCostPanel, c);
        careCostPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEADING, 0, 0));
        careCostPanel.add(careCostFatherCheck);
        careCostFatherCheck.setText("Vater");
        careCostPanel.add(careCostMotherCheck);
        careCostMotherCheck.setText("Mutter");
        careCostPanel.add(careCostBothCheck);
        careCostBothCheck.setText("Beide");

        // Shared by the three listeners below; each entry is deselected when another entry is
        // chosen.
        final LinkedList<CheckBox> rads = new LinkedList<CheckBox>();
        rads.add(careCostFatherCheck);
        rads.add(careCostMotherCheck);
        rads.add(careCostBothCheck);

        // the three care cost boxes behave like radio buttons: exactly one stays selected
        ActionListener mW_radWAlimenteJa_actionAdapter = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CheckBox me = (CheckBox)e.getSource();
                if (!me.isSelected()){
                    me.setSelected(true);
                    return;
                }
                for (CheckBox c_ : rads){
                    if (!c_.equals(me))
                        c_.setSelected(false);
                }
            }
        };
        // The three listeners are identical. Because a click that would deselect the chosen box
        // selects it again, only a click on another box or code such as updateVisibility can clear
        // the choice.
        careCostFatherCheck.addActionListener(mW_radWAlimenteJa_actionAdapter);

        mW_radWAlimenteJa_actionAdapter = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CheckBox me = (CheckBox)e.getSource();
                if (!me.isSelected()){
                    me.setSelected(true);
                    return;
                }
                for (CheckBox c_ : rads){
                    if (!c_.equals(me))
                        c_.setSelected(false);
                }
            }
        };
        careCostMotherCheck.addActionListener(mW_radWAlimenteJa_actionAdapter);

        mW_radWAlimenteJa_actionAdapter = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CheckBox me = (CheckBox)e.getSource();
                if (!me.isSelected()){
                    me.setSelected(true);
                    return;
                }
                for (CheckBox c_ : rads){
                    if (!c_.equals(me))
                        c_.setSelected(false);
                }
            }
        };
        careCostBothCheck.addActionListener(mW_radWAlimenteJa_actionAdapter);

        mainlyOwnCareCheck = new CheckBox();
        mainlyOwnCareCheck.setText("Kind kommt hauptsächlich für sich selbst auf");
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridy = 5;
        c.gridx = 0;
        pnlWerZahlt.add(mainlyOwnCareCheck, c);

        c = new GridBagConstraints();
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridx = 0;
        c.gridy = 8;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        pnlWerZahlt.add(custodyArrangementPanel, c);
        custodyArrangementPanel.setLayout(new GridBagLayout());
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        jointCustodyCheck.setText("falls nicht gemeinsames Sorgerecht");
        custodyArrangementPanel.add(jointCustodyCheck, c);
        // Listens for the joint-custody box. Unchecking it while a custody parent is chosen asks
        // before clearing; on refusal it re-checks and returns without a layout update. On
        // confirmation, updateVisibility clears and hides the mother/father boxes.
        jointCustodyCheck.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        if (!jointCustodyCheck.isSelected())
                        {
                            if (!(custodyMotherCheck.isClear() && custodyFatherCheck.isClear()))
                            {
                                if (!MessageDialog.confirmClearFieldsDefault())
                                {
                                    jointCustodyCheck.setSelected(true);
                                    return;
                                }
                            }
                        }
                        updateVisibility();
                        dialog.refresh();
                    }
                });

        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.insets = new java.awt.Insets(0,20,0,5);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        custodyMotherCheck.setText("bei Mutter");
        // Mother and father act as a two-way choice: a click always leaves the clicked box
        // selected and deselects the other one. Nothing can become selected without a click, so
        // updateVisibility is the only place that clears both.
        custodyMotherCheck.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        if (!custodyMotherCheck.isSelected()) {
                            custodyMotherCheck.setSelected(true);
                        }
                        custodyFatherCheck.setSelected(false);
                    }
                });
        custodyArrangementPanel.add(custodyMotherCheck, c);

        c = new GridBagConstraints();
        c.gridx = 2;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        custodyFatherCheck.setText("bei Vater");
        custodyFatherCheck.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        if (!custodyFatherCheck.isSelected()) {
                            custodyFatherCheck.setSelected(true);
                        }
                        custodyMotherCheck.setSelected(false);
                    }
                });
        custodyArrangementPanel.add(custodyFatherCheck, c);

        c = new GridBagConstraints();
        c.gridx = 3;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridy = 0;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.EAST;
        custodyArrangementPanel.add(custodyPanel, c);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 4;
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        pnlWerZahlt.add(higherIncomePanel, c);

        higherIncomePanel.setLayout(new GridBagLayout());

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        // A fixed, disabled, always-ticked box with no text that serves as a marker beside the
        // question label. copyToModel never reads it.
        higherIncomePanel.add(higherIncomeHintCheck, c);
        higherIncomeHintCheck.setText("");
        higherIncomeHintCheck.setSelected(true);
        higherIncomeHintCheck.setEnabled(false);

        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        higherIncomePanel.add(new JLabel("Welcher Elternteil erzielt das höhere Einkommen"), c);

        c = new GridBagConstraints();
        c.gridx = 2;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new java.awt.Insets(0,20,0,0);
        higherIncomeMotherCheck.setText("Mutter");
        higherIncomePanel.add(higherIncomeMotherCheck, c);
        // Works like the custody pair: the clicked box stays selected and the other box is
        // cleared.
        higherIncomeMotherCheck.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        if (!higherIncomeMotherCheck.isSelected()) {
                            higherIncomeMotherCheck.setSelected(true);
                        }
                        higherIncomeFatherCheck.setSelected(false);
                    }
                });

        c = new GridBagConstraints();
        c.gridx = 3;
        c.gridy = 0;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        higherIncomeFatherCheck.setText("Vater");
        higherIncomeFatherCheck.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        if (!higherIncomeFatherCheck.isSelected()) {
                            higherIncomeFatherCheck.setSelected(true);
                        }
                        higherIncomeMotherCheck.setSelected(false);
                    }
                });
        higherIncomePanel.add(higherIncomeFatherCheck, c);

        // The positional constructor places the amount at column 1, row 1, one cell wide and high,
        // with no weight, anchored west and filled horizontally, next to the receive box.
        pnlWerZahlt.add(nfdUnterhaltJahrestotal, new GridBagConstraints(
                1, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        // Payer address: four labels in WEST and four fields in CENTER, each in a four-row
        // GridLayout, so label i lines up with field i only while both panels get their children
        // in the same order.
        pnlAnschrift.setLayout(lytAnschrift);
        lytAnschrift.setHgap(10);
        GridBagConstraints cc = new GridBagConstraints();
        cc.fill = GridBagConstraints.HORIZONTAL;
        cc.anchor = GridBagConstraints.NORTHWEST;
        cc.weightx = 1.0;
        cc.gridy = 4;
        cc.gridx = 0;
        add(pnlAnschrift, cc);
        pnlAnschrift.setBorder(createTitledBorder("Name und Anschrift des Unterhalt-Zahlenden"));

        pnlZahlende = new javax.swing.JPanel();
        pnlZahlende.setLayout(new java.awt.GridLayout(4, 0));
        pnlAnschrift.add(pnlZahlende, java.awt.BorderLayout.WEST);

        lblZahlendeName = new javax.swing.JLabel();
        lblZahlendeName.setText("Name");
        pnlZahlende.add(lblZahlendeName);

        lblZahlendeVorname = new javax.swing.JLabel();
        lblZahlendeVorname.setText("Vorname");
        pnlZahlende.add(lblZahlendeVorname);

        lblZahlendeStrasse = new javax.swing.JLabel();
        lblZahlendeStrasse.setText("Strasse");
        pnlZahlende.add(lblZahlendeStrasse);

        lblZahlendeOrt = new javax.swing.JLabel();
        lblZahlendeOrt.setText("PLZ/Ort");
        pnlZahlende.add(lblZahlendeOrt);

        javax.swing.JPanel pnlUnterhaltstitel = new javax.swing.JPanel();
        pnlUnterhaltstitel.setLayout(new java.awt.GridLayout(4, 0));
        pnlAnschrift.add(pnlUnterhaltstitel, java.awt.BorderLayout.CENTER);

        textZahlendeName = new TextField();
        textZahlendeName.setLength(30);
        pnlUnterhaltstitel.add(textZahlendeName);

        textZahlendeVorname = new TextField();
        textZahlendeVorname.setLength(30);
        pnlUnterhaltstitel.add(textZahlendeVorname);

        textZahlendeStrasse = new TextField();
        textZahlendeStrasse.setLength(30);
        pnlUnterhaltstitel.add(textZahlendeStrasse);

        cityUnterhaltZahlende = new CityField();
        pnlUnterhaltstitel.add(cityUnterhaltZahlende);

        // Empty filler at row 100 with all vertical weight keeps the sections packed at the top
        // when the panel is taller than its content.
        javax.swing.JPanel JPanel2 = new javax.swing.JPanel();
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.SOUTH;
        c.weighty = 1;
        c.gridy = 100;
        c.gridx = 0;
        add(JPanel2, c);
        // The labels in pnlKindPerson and the fields in pnlKindDetail are six-row grids matched by
        // row. The adds are spread over the constructor, so their call order, not their position
        // in the source, must stay Name, Vorname, Geburtsdatum, Konfession, Schule, Ausbildung
        // bis.
        pnlKindPerson.setLayout(grdKindPerson);
        lblKindPersonName.setText("Name");
        pnlKindPerson.add(lblKindPersonName);
        lblKindPersonVorname.setText("Vorname");
        pnlKindPerson.add(lblKindPersonVorname);
        lblGebDat = new JLabel();
        pnlKindPerson.add(lblGebDat);
        lblGebDat.setText("Geburtsdatum");
        pnlKindDetail.setLayout(grdKindDetail);
        pnlKind.setLayout(lytKind);
        pnlKind.setBorder(createTitledBorder("Angaben zum Kind"));

        tbxKindPersonName = new TextField();
        // Fixes the preferred width at 250 pixels and keeps the field's own preferred height.
        tbxKindPersonName.setPreferredSize(new java.awt.Dimension(250, tbxKindPersonName.getPreferredSize().height));
        tbxKindPersonName.setLength(30);
        et_Vorname = new TextField();
        et_Vorname.setLength(30);
        pnlKindDetail.add(tbxKindPersonName);
        pnlKindDetail.add(et_Vorname);


        dffGebDatum = new DateField();
        dffGebDatum.setRange(TaxData.AppSettings.getMinDate(),
                        TaxData.AppSettings.getMaxDate());
        pnlKindDetail.add(dffGebDatum);
        // The birth date gets the verifier defined at the end of this class, because a new date
        // can make age-dependent options invalid.
        dffGebDatum.setInputVerifier(new ChildDateVerifier());

        c = new GridBagConstraints();
        c.weighty = 0.0;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        add(pnlKind, c);
        pnlKind.add(pnlKindDetail, java.awt.BorderLayout.CENTER);

        cboKonfession = new IdComboBox(Steueroptionen.getCurrentKonfessionOptions());
        // Shows the Sonderkirchen hint only when the selection changes from another recorded item
        // to the fourth confession option, guides are off and a value is chosen. oldItem is
        // updated after every action, so the very first selection, which has no old item, never
        // shows it.
        cboKonfession.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        if (cboKonfession.oldItem != null
                                && ! cboKonfession.oldItem.toString().equals(Steueroptionen.KONFESSIONEN[3])
                                && ! FormRenderer.showGuides && cboKonfession.hasValue()
                                && cboKonfession.getSelectedItem().toString().equals(Steueroptionen.KONFESSIONEN[3]))
                        {
                            Sonderkirchen.showHinweisOnce(ChildPanel.this);
                        }
                        cboKonfession.oldItem = cboKonfession.getSelectedIdListItem();
                    }
                }
        );
        pnlKindDetail.add(cboKonfession);


        textSchule = new TextField();
        pnlKindDetail.add(textSchule);
        textSchule.setLength(30);
        // Leaving the school field triggers updateVisibility and then requests focus again for the
        // component that received it. A null opposite component throws inside the try, and that
        // exception is ignored.
        textSchule.addFocusListener(
                new FocusAdapter() {
                    public void focusLost(FocusEvent event) {
                        updateVisibility();
                        try {
                            event.getOppositeComponent().requestFocusInWindow();
                        } catch (Exception e){

                        }
                    }
                });
        dffAusbildungBis = new DateField();
        // The end of education may lie up to 1 January of the year that is twenty years after the
        // tax year; the lower bound is the application minimum date.
        dffAusbildungBis.setRange(TaxData.AppSettings.getMinDate(),
                "01.01." + (TaxData.AppSettings.getTaxYear()+ 20));
        // Losing focus recomputes visibility because isEducationDue reads this field and decides
        // whether the pay box is shown; gaining focus stores the current text in savedBirthDate.
        dffAusbildungBis.addFocusListener(
                new FocusAdapter() {
                    public void focusLost(FocusEvent event) {
                        updateVisibility();
                    }
                    public void focusGained(FocusEvent event) {
                        savedBirthDate = dffAusbildungBis.getText();
                    }
                });
        pnlKindDetail.add(dffAusbildungBis);
        pnlKind.add(pnlKindPerson, java.awt.BorderLayout.WEST);
        javax.swing.JLabel lblKonfession = new JLabel();
        lblKonfession.setText("Konfession");
        pnlKindPerson.add(lblKonfession);
        lblKindPersonSchule.setText("Schule/Lehrfirma");
        pnlKindPerson.add(lblKindPersonSchule);
        lblKindPersonAusbildung.setText("in Ausbildung bis");
        pnlKindPerson.add(lblKindPersonAusbildung);

        cohabitationPanel = new JPanel();
        cohabitationPanel.setBorder(createTitledBorder());
        cohabitationPanel.setLayout(new java.awt.BorderLayout());
        c = new GridBagConstraints();
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridy = 1;
        c.gridx = 0;
        add(cohabitationPanel, c);
        cohabitationChildCheck = new CheckBox();
        cohabitationChildCheck.setText("gemeinsames Kind aus Konkubinatsbeziehung");

        cohabitationPanel.add(cohabitationChildCheck, "West");
        // Listens for the cohabitation child box. On checking, if a cohabitation partner is
        // already recorded, the user may copy the partner's name parts: index 0 goes to first name
        // and index 1 to name. The assert runs only when assertions are enabled. On unchecking
        // with names filled, a refusal re-checks the box; otherwise the names are cleared.
        // updateVisibility then hides or shows the name panel.
        cohabitationChildCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (cohabitationChildCheck.isSelected()) {
                    String x;
                    if (TaxData.CivilStatus.cohabitation.getPartnerDisplayName().length() > 0) {
                        x = "es wurde bereits ein Konkubinatspartner erfasst: " +
                                TaxData.CivilStatus.cohabitation.getPartnerDisplayName() +
                                ". Wollen Sie diese Daten übernehmen?";

                        if (MessageDialog.confirm(ChildPanel.this, x)){
                            String[] s = TaxData.CivilStatus.cohabitation.getPartnerParts();
                            assert s.length == 2;
                            partnerNameField.setText(s[1]);
                            partnerFirstNameField.setText(s[0]);
                        }

                    }
                } else if (!CompoLib.isAllClear(partnerNamePanel) && !MessageDialog.confirmDiscardDefault()) {
                    cohabitationChildCheck.setSelected(true);
                } else {
                    CompoLib.clearAllIn(partnerNamePanel);
                }

                dialog.refresh();
                updateVisibility();
            }
        });

        // Two-row grid: labels in column 0 without weight, fields in column 1 taking all extra
        // width.
        partnerNamePanel = new javax.swing.JPanel();
        partnerNamePanel.setBorder(createTitledBorder("Name des Konkubinatspartners"));
        partnerNamePanel.setLayout(new GridBagLayout());

        partnerNameField = new TextField();
        partnerNameField.setLength(30);
        partnerFirstNameField = new TextField();
        partnerFirstNameField.setLength(30);

        {
            c = new GridBagConstraints();
            c.weightx = 0.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridy = 0;
            c.gridx = 0;
            javax.swing.JLabel l = new JLabel("Name");
            partnerNamePanel.add(l, c);
        }

        {
            c = new GridBagConstraints();
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridy = 0;
            c.gridx = 1;
            partnerNamePanel.add(partnerNameField, c);
        }

        {
            c = new GridBagConstraints();
            c.weightx = 0.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridy = 1;
            c.gridx = 0;
            c.insets = new java.awt.Insets(0,0,0, 10);
            javax.swing.JLabel l = new JLabel("Vorname");
            partnerNamePanel.add(l, c);
        }

        {
            c = new GridBagConstraints();
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridy = 1;
            c.gridx = 1;
            partnerNamePanel.add(partnerFirstNameField, c);
        }

        c = new GridBagConstraints();
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridy = 2;
        c.gridx = 0;
        add(partnerNamePanel, c);

        // Holds payPanel and the recipient panel. updateVisibility shows it only while
        // chkAlimenteBezahlen is selected and clears everything in it otherwise.
        payDetailsPanel = new JPanel();
        payDetailsPanel.setLayout(new GridBagLayout());
        payDetailsPanel.setBorder(createTitledBorder());
        c = new GridBagConstraints();
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridy = 5;
        c.gridx = 0;
        add(payDetailsPanel, c);

        // Listens for the "pays maintenance" box. togglePayment handles the confirmation and shows
        // or hides the sections, then visibility and derived figures are recomputed. The box
        // itself sits in pnlWerZahlt row 2, not in payDetailsPanel, so clearing that panel does
        // not uncheck it.
        chkAlimenteBezahlen = new CheckBox();
        chkAlimenteBezahlen.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        {
                            togglePayment();
                        }

                        updateVisibility();
                        dialog.refresh();
                        chkAlimenteBezahlen.requestFocus();
                    }
                });
        chkAlimenteBezahlen.setText("bezahle Unterhaltsbeiträge ");
        c = new GridBagConstraints();
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridy = 2;
        c.gridx = 0;
        pnlWerZahlt.add(chkAlimenteBezahlen, c);

        payPanel = new JPanel();
        payPanel.setLayout(new GridBagLayout());
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridy = 1;
        c.gridx = 0;
        c.weightx = 1;
        payDetailsPanel.add(payPanel, c);

        radZahlungRegelmaessig = new RadioButton();
        groupKidpaymentMode.add(radZahlungRegelmaessig);
        // Both payment-mode radios route to updatePaymentMode, which discards the fields of the
        // mode being left.
        radZahlungRegelmaessig.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        updatePaymentMode();
                    }
                });
        c = new GridBagConstraints();
        c.ipadx = 10;
        c.fill = GridBagConstraints.VERTICAL;
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        payPanel.add(radZahlungRegelmaessig, c);
        radZahlungRegelmaessig.setText("regelmässige Zahlungen");

        amountLabel = new JLabel();
        c = new GridBagConstraints();
        c.ipadx = 10;
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 1;
        c.gridy = 0;
        payPanel.add(amountLabel, c);
        amountLabel.setText("Betrag");

        // payPanel rows: 0 regular radio, label and amount; 1 and 2 derived paid figures; 3
        // one-time radio, label, amount and date. An empty column 4 takes the spare width.
        nfdBetragRegelmaessig = new NumField();
        amountLabel.setLabelFor(nfdBetragRegelmaessig);
        nfdBetragRegelmaessig.setLength(8);
        nfdBetragRegelmaessig.setMaxValue(99999999);
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.gridy = 0;
        c.gridx = 2;
        payPanel.add(nfdBetragRegelmaessig, c);
        nfdBetragRegelmaessig.addFocusListener(
                new FocusAdapter() {
                    @Override
                    public void focusLost(FocusEvent event) {
                        updateVisibility();
                        dialog.refresh();
                    }
                });

        {
            JPanel spc = new JPanel();
            c = new GridBagConstraints();
            c.weightx = 1;
            c.gridy = 0;
            c.gridx = 4;
            payPanel.add(spc, c);
        }

        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridy = 1;
        c.gridx = 1;
        payPanel.add(lblDifferenzBezahlt, c);
        lblDifferenzBezahlt.setText("nicht abzugsberechtigt  ");

        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy = 1;
        c.gridx = 2;
        payPanel.add(nfdDifferenzBezahlt, c);
        lblDifferenzBezahlt.setLabelFor(nfdDifferenzBezahlt);
        nfdDifferenzBezahlt.setLength(8);
        // The difference is total paid minus entered amount and is negative when less was paid, so
        // the lower bound goes below zero.
        nfdDifferenzBezahlt.setMinValue(-99999999);
        nfdDifferenzBezahlt.setEnabled(false);

        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridy = 2;
        c.gridx = 1;
        payPanel.add(lblAbzugBezahlt, c);
        lblAbzugBezahlt.setText("tatsächlicher Abzug ");

        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy = 2;
        c.gridx = 2;
        payPanel.add(nfdAbzugBezahlt, c);
        lblAbzugBezahlt.setLabelFor(nfdAbzugBezahlt);
        nfdAbzugBezahlt.setLength(8);
        nfdAbzugBezahlt.setMinValue(-99999999);
        nfdAbzugBezahlt.setEnabled(false);

        radZahlungEinmalig = new RadioButton();
        groupKidpaymentMode.add(radZahlungEinmalig);
        radZahlungEinmalig.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        updatePaymentMode();
                    }
                });
        radZahlungEinmalig.setText("einmalige Kapitalauszahlung");
        c = new GridBagConstraints();
        c.ipadx = 10;
        c.anchor = GridBagConstraints.WEST;
        c.gridy = 3;
        c.gridx = 0;
        payPanel.add(radZahlungEinmalig, c);

        amountDateLabel = new JLabel();
        amountDateLabel.setText("Betrag/Datum");
        c = new GridBagConstraints();
        c.ipadx = 10;
        c.anchor = GridBagConstraints.WEST;
        c.gridy = 3;
        c.gridx = 1;
        payPanel.add(amountDateLabel, c);

        nfdBetragEinmalig = new NumField();
        nfdBetragEinmalig.setLength(8);
        nfdBetragEinmalig.setMaxValue(99999999);
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy = 3;
        c.gridx = 2;
        payPanel.add(nfdBetragEinmalig, c);

        dffEinmalDatum = new DateField();
        dffEinmalDatum.setRange(TaxData.AppSettings.getMinDate(), TaxData.AppSettings.getMaxDate());
        c = new GridBagConstraints();
        c.gridy = 3;
        c.gridx = 3;
        payPanel.add(dffEinmalDatum, c);

        // Recipient address for paid maintenance. copyToModel stores it in the same payer fields
        // of ChildData that hold the payer address when maintenance is received; only one of the
        // two address panels is active.
        pnlAnsprache = new JPanel();
        BorderLayout lytAnsprache = new BorderLayout();
        lytAnsprache.setHgap(10);
        pnlAnsprache.setLayout(lytAnsprache);
        pnlAnsprache.setBorder(createTitledBorder("Empfänger/in"));
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy = 2;
        c.gridx = 0;
        payDetailsPanel.add(pnlAnsprache, c);

        pnlNEBAnschriftEmpfaenger = new JPanel();
        pnlNEBAnschriftEmpfaenger.setLayout(new GridLayout(4, 0));
        pnlAnsprache.add(pnlNEBAnschriftEmpfaenger, java.awt.BorderLayout.WEST);

        lblNEBNameEmpfaenger = new JLabel();
        lblNEBNameEmpfaenger.setText("Name");
        pnlNEBAnschriftEmpfaenger.add(lblNEBNameEmpfaenger);

        lblNEBVorname = new JLabel();
        lblNEBVorname.setText("Vorname");
        pnlNEBAnschriftEmpfaenger.add(lblNEBVorname);

        lblNEBStrasse = new JLabel();
        lblNEBStrasse.setText("Strasse");
        pnlNEBAnschriftEmpfaenger.add(lblNEBStrasse);

        et_Unterhalt_Empfaenger_PLZOrt = new JLabel();
        et_Unterhalt_Empfaenger_PLZOrt.setText("PLZ/Ort");
        pnlNEBAnschriftEmpfaenger.add(et_Unterhalt_Empfaenger_PLZOrt);

        JPanel pnlEmpfaengerFelder = new JPanel();
        pnlEmpfaengerFelder.setLayout(new GridLayout(4, 0));
        pnlAnsprache.add(pnlEmpfaengerFelder, java.awt.BorderLayout.CENTER);

        // Field order must match the labels in pnlNEBAnschriftEmpfaenger: name, first name,
        // street, then postcode and city.
        textUnterhaltEmpfWinor = new TextField();
        textUnterhaltEmpfWinor.setLength(30);
        pnlEmpfaengerFelder.add(textUnterhaltEmpfWinor);

        et_Unterhalt_Vorname_Empfaenger = new TextField();
        et_Unterhalt_Vorname_Empfaenger.setLength(30);
        pnlEmpfaengerFelder.add(et_Unterhalt_Vorname_Empfaenger);

        textUnterhaltEmpfaenger = new TextField();
        textUnterhaltEmpfaenger.setLength(30);
        pnlEmpfaengerFelder.add(textUnterhaltEmpfaenger);

        cityUnterhaltEmpfaenger = new CityField();
        pnlEmpfaengerFelder.add(cityUnterhaltEmpfaenger);
    }

    /**
     * Loads the record into the widgets, then calls updateVisibility, which starts with
     * copyToModel. Every model value must therefore already be in a widget by then, or that copy
     * overwrites it with the widget's current content. A null data leaves the widgets as they are.
     */
    @Override
    public void einrichten() {
        helpNr = 119;
        if (data != null) {
            tbxKindPersonName.setText(data.name);
            et_Vorname.setText(data.firstName);
            dffGebDatum.setText(data.birthDate);
            cboKonfession.setText(data.konfession);
            textSchule.setText(data.school);
            dffAusbildungBis.setText(data.educationUntil);
            mainlyOwnCareCheck.setSelected(data.mainlyOwnCare);

            // The cohabitation section is hidden when the household's cohabitation state is 2 and
            // shown for any other state.
            cohabitationPanel.setVisible(TaxData.CivilStatus.cohabitation.cohabitationState != 2);
            cohabitationChildCheck.setSelected(data.cohabitationChild);

            // higherIncomeParent 1 selects mother and 0 selects father; any other value, such as
            // -1, leaves both unchecked.
            higherIncomeMotherCheck.setSelected(data.higherIncomeParent == 1);
            higherIncomeFatherCheck.setSelected(data.higherIncomeParent == 0);

            jointCustodyCheck.setSelected(data.jointCustody);

            // The custody parent is loaded only when jointCustody is set, matching copyToModel,
            // which writes custodyParent only in that case.
            if (data.jointCustody){
                custodyFatherCheck.setSelected(data.custodyParent == 0);
                custodyMotherCheck.setSelected(data.custodyParent == 1);
            }

            // Receiving branch: the payer address comes from the payer fields and the paying
            // widgets stay hidden. The else branch loads the same payer fields into the recipient
            // widgets and enables "receives" only when nothing is paid.
            if (data.receivesMaintenance) {
                wArUnterhaltskinderJa.setEnabled(true);
                wArUnterhaltskinderJa.setSelected(true);
                chkAlimenteBezahlen.setSelected(false);
                payPanel.setVisible(false);
                nfdUnterhaltJahrestotal.setVisible(true);
                nfdUnterhaltJahrestotal.setValue(data.maintenanceAmount);
                pnlAnschrift.setVisible(true);
                payDetailsPanel.setVisible(false);
                textZahlendeName.setText(data.payerName);
                textZahlendeVorname.setText(data.payerFirstName);
                textZahlendeStrasse.setText(data.payerStreet);
                cityUnterhaltZahlende.zipField.setText(data.payerZip);
                cityUnterhaltZahlende.cityField.setText(data.payerCity);

            } else {
                wArUnterhaltskinderJa.setSelected(false);
                wArUnterhaltskinderJa.setEnabled(!data.paysMaintenance);
                chkAlimenteBezahlen.setSelected(data.paysMaintenance);
                payPanel.setVisible(data.paysMaintenance);
                nfdUnterhaltJahrestotal.setVisible(false);
                pnlAnschrift.setVisible(false);
                chkNichtImGleichenHaushalt.setSelected(data.notSameHousehold);
                payDetailsPanel.setVisible(data.notSameHousehold);
                textUnterhaltEmpfWinor.setText(data.payerName);
                et_Unterhalt_Vorname_Empfaenger.setText(data.payerFirstName);
                textUnterhaltEmpfaenger.setText(data.payerStreet);
                cityUnterhaltEmpfaenger.zipField.setText(data.payerZip);
                cityUnterhaltEmpfaenger.cityField.setText(data.payerCity);
                radZahlungRegelmaessig.setSelected(data.regularPayment);
                amountLabel.setVisible(data.regularPayment);
                nfdBetragRegelmaessig.setVisible(data.regularPayment);
                // paidAmount feeds whichever amount field belongs to the stored mode, so one
                // amount value serves both payment modes.
                if (data.regularPayment)
                    nfdBetragRegelmaessig.setValue(data.paidAmount);
                else
                    nfdBetragEinmalig.setValue(data.paidAmount);
                dffEinmalDatum.setText(data.oneTimeDate);
                radZahlungEinmalig.setSelected(!data.regularPayment);
                amountDateLabel.setVisible(!data.regularPayment);
                nfdBetragEinmalig.setVisible(!data.regularPayment);
                dffEinmalDatum.setVisible(!data.regularPayment);
            }

            // Set again outside the branches, so the household flag is loaded in the receiving
            // case too.
            chkNichtImGleichenHaushalt.setSelected(data.notSameHousehold);

            partnerNameField.setText(data.partnerName);
            partnerFirstNameField.setText(data.partnerFirstName);

            pnlAnsprache.setVisible(data.paysMaintenance);
            thirdPartyCareCheck.setSelected(data.hasThirdPartyCare());

            // careCostPayer codes: 1 father, 2 mother, 3 both; 0 selects none of the boxes.
            careCostFatherCheck.setSelected(data.careCostPayer() == 1);
            careCostMotherCheck.setSelected(data.careCostPayer() == 2);
            careCostBothCheck.setSelected(data.careCostPayer() == 3);
        }
        updateVisibility();
        dialog.refresh();
    }

    /**
     * Brings the whole panel in line with the model. It copies widgets to the model, computes the
     * paid and received deduction figures, and shows or hides each age- and choice-dependent
     * section. It clears the values of hidden parts without asking, so callers must confirm
     * discards first, then copies again and repacks the dialog. The listeners, einrichten,
     * abrechnen and the date verifier all call it.
     */
    void updateVisibility() {
        ChildData child = data;
        copyToModel();

        // last16 is true when the birth year equals the age-limit year from the settings; only
        // then are the deduction rows shown.
        boolean last16 = dffGebDatum.getYear() == TaxData.AppSettings.getAgeLimitYear();

        boolean fAlimenteBestaeticht = false;
        try {
            // For regular payments to a child in another household, the difference is total paid
            // minus the entered amount. For example, paidAmount 12000 and totalPaid() 9000 show
            // -3000 as not deductible and 9000 as the actual deduction. Any exception leaves the
            // flag false, so the rows stay hidden.
            if ( child.notSameHousehold && child.paysMaintenance && child.regularPayment
                && last16)
            {
                long total = child.paidAmount;
                long paid = child.totalPaid();
                nfdDifferenzBezahlt.setValue(paid -  total);
                nfdAbzugBezahlt.setValue(paid);
                fAlimenteBestaeticht = true;
            }
        }catch (Exception e){

        }

        lblDifferenzBezahlt.setVisible(fAlimenteBestaeticht);
        lblAbzugBezahlt.setVisible(fAlimenteBestaeticht);
        nfdDifferenzBezahlt.setVisible(fAlimenteBestaeticht);
        nfdAbzugBezahlt.setVisible(fAlimenteBestaeticht);


        boolean fAlimenteErhalten = false;

        try {
            // Same computation for received maintenance, using maintenanceAmount and
            // totalReceived(). For example, 6000 entered and 4800 received give -1200 and 4800.
            if (child.receivesMaintenance && last16){
                long total = child.maintenanceAmount;
                long received = child.totalReceived();
                nfdDifferenz.setValue(received -  total);
                AbzugJahr1.setValue(received);
                fAlimenteErhalten = true;
            }
        }catch (Exception e){

        }

        etDifferenz.setVisible(fAlimenteErhalten);
        etUebertrag.setVisible(fAlimenteErhalten);
        nfdDifferenz.setVisible(fAlimenteErhalten);
        AbzugJahr1.setVisible(fAlimenteErhalten);

        // Own care is offered up to and including the age-limit year and is cleared as soon as it
        // is hidden, so the model never keeps a value the user cannot see.
        mainlyOwnCareCheck.setVisible(dffGebDatum.getYear() <= TaxData.AppSettings.getAgeLimitYear());
        if (!mainlyOwnCareCheck.isVisible())
        {
            mainlyOwnCareCheck.clearValue();
        }


        // leq13 first holds the joint-custody eligibility of the model and is reused below for the
        // higher-income rule. The mother/father visibility set here is overridden by the
        // joint-custody check that follows.
        boolean leq13 = data.canHaveJointCustody();
        jointCustodyCheck.setVisible(leq13);
        custodyMotherCheck.setVisible(leq13);
        custodyFatherCheck.setVisible(leq13);
        custodyPanel.setVisible(leq13);
        if (!leq13)
        {
            jointCustodyCheck.clearValue();
        }

        // The custody parent boxes are shown only while joint custody is ticked; otherwise they
        // are cleared and hidden.
        if (jointCustodyCheck.isSelected()){
            custodyMotherCheck.setVisible(true);
            custodyFatherCheck.setVisible(true);
        }else{
            custodyMotherCheck.clearValue();
            custodyFatherCheck.clearValue();
            custodyMotherCheck.setVisible(false);
            custodyFatherCheck.setVisible(false);
        }

        // When the model says no higher-income question applies, both boxes and the model value
        // are cleared.
        leq13 = data.hasHigherIncome();
        higherIncomePanel.setVisible(leq13);

        if (!leq13)
        {
            higherIncomeMotherCheck.clearValue();
            higherIncomeFatherCheck.clearValue();
            data.clearHigherIncome();
        }

        // Receiving and paying exclude each other: each box is disabled while the other is
        // selected.
        wArUnterhaltskinderJa.setEnabled(!chkAlimenteBezahlen.isSelected());
        chkAlimenteBezahlen.setEnabled(!wArUnterhaltskinderJa.isSelected());

        // The pay box is offered only if isEducationDue holds. The payment details follow the box
        // and are emptied without a prompt when it is unchecked; togglePayment has already asked
        // by then.
        chkAlimenteBezahlen.setVisible(isEducationDue());
        payDetailsPanel.setVisible(chkAlimenteBezahlen.isSelected());
        if (!chkAlimenteBezahlen.isSelected())
        {
            CompoLib.clearAllIn(payDetailsPanel);
        }

        updateCohabitationPanel();

        // Third-party care needs model eligibility and the child living in the same household;
        // once hidden, it is cleared.
        thirdPartyCareCheck.setVisible(data.canHaveThirdPartyCare()
                && !chkNichtImGleichenHaushalt.isSelected());

        if (!thirdPartyCareCheck.isVisible()){
            thirdPartyCareCheck.clearValue();
        }

        careCostPanel.setVisible(thirdPartyCareCheck.isSelected()
                && cohabitationChildCheck.isSelected());

        // Care entries in the care tab are emptied whenever third-party care is off; the checkbox
        // listener and the date verifier ask before this can happen.
        if (!thirdPartyCareCheck.isSelected()){
            dialog.careTab.getCareEntries().clear();
        }


        if (!thirdPartyCareCheck.isSelected()  || !cohabitationChildCheck.isSelected())
        {
            careCostFatherCheck.setSelected(false);
            careCostMotherCheck.setSelected(false);
            careCostBothCheck.setSelected(false);
        }
        // Second copy so that the values cleared in this pass also reach the model before the
        // dialog repacks.
        copyToModel();
        dialog.smartPack();
    }

    /**
     * Writes every widget into data. Some values are written only under a condition: the partner
     * names only while the cohabitation child box is ticked, and custodyParent only with joint
     * custody and a chosen parent. Otherwise those model fields keep their previous contents.
     */
    void copyToModel(){
        ChildData ka = data;
        ka.name = tbxKindPersonName.getText();
        ka.firstName = et_Vorname.getText();
        ka.birthDate = dffGebDatum.getText();
        ka.konfession = cboKonfession.getText();
        ka.school = textSchule.getText();
        ka.educationUntil = dffAusbildungBis.getText();
        ka.mainlyOwnCare = mainlyOwnCareCheck.isSelected();
        ka.cohabitationChild = cohabitationChildCheck.isSelected();
        if (ka.cohabitationChild){
            ka.partnerName = partnerNameField.getText();
            ka.partnerFirstName = partnerFirstNameField.getText();
        }
        ka.notSameHousehold = chkNichtImGleichenHaushalt.isSelected();

        // The paying side wins. receivesMaintenance is forced false and maintenanceAmount to 0,
        // and paidAmount comes from the field of the selected mode. The recipient address goes
        // into the payer fields.
        if (this.chkAlimenteBezahlen.isSelected())
        {
            ka.receivesMaintenance = false;
            ka.paysMaintenance = chkAlimenteBezahlen.isSelected();
            if (this.radZahlungRegelmaessig.isSelected())
            {
                ka.regularPayment = true;
                ka.paidAmount = nfdBetragRegelmaessig.getLongValue();
            }else{
                ka.regularPayment = false;
                ka.paidAmount = nfdBetragEinmalig.getLongValue();
            }

            ka.regularPayment = radZahlungRegelmaessig.isSelected();
            ka.oneTimeDate = dffEinmalDatum.getText();
            ka.maintenanceAmount = 0;

            ka.payerName = textUnterhaltEmpfWinor.getText();
            ka.payerFirstName = et_Unterhalt_Vorname_Empfaenger.getText();
            ka.payerStreet = textUnterhaltEmpfaenger.getText();
            ka.payerZip = cityUnterhaltEmpfaenger.zipField.getText();
            ka.payerCity = cityUnterhaltEmpfaenger.cityField.getText();
        }else{
            ka.receivesMaintenance = this.wArUnterhaltskinderJa.isSelected();
            ka.paysMaintenance = false;
            ka.regularPayment = false;
            ka.oneTimeDate = "";
            ka.maintenanceAmount = nfdUnterhaltJahrestotal.getLongValue();
            ka.paidAmount = 0;
            ka.payerName = textZahlendeName.getText();
            ka.payerFirstName = textZahlendeVorname.getText();
            ka.payerStreet = textZahlendeStrasse.getText();
            ka.payerZip = cityUnterhaltZahlende.zipField.getText();
            ka.payerCity = cityUnterhaltZahlende.cityField.getText();
        }


        ka.jointCustody = jointCustodyCheck.isSelected();
        if (ka.jointCustody){
            if (this.custodyFatherCheck.isSelected())
            {
                ka.custodyParent = 0;
            }else if (this.custodyMotherCheck.isSelected()){
                ka.custodyParent = 1;
            }
        }

        // Father takes precedence if both were ticked; -1 marks no answer.
        if (higherIncomeFatherCheck.isSelected())
            ka.higherIncomeParent = 0;
        else if (higherIncomeMotherCheck.isSelected())
            ka.higherIncomeParent = 1;
        else
            ka.higherIncomeParent = -1;

        ka.setThirdPartyCare(thirdPartyCareCheck.isSelected());
        // Nested conditional: father gives 1, else mother gives 2, else both gives 3, else 0.
        ka.setCareCostPayer(careCostFatherCheck.isSelected()? (byte) 1:
            careCostMotherCheck.isSelected()? (byte) 2 : careCostBothCheck.isSelected()?
                    (byte) 3: (byte) 0);
    }

    /**
     * Validates before the panel's data is accepted. updateVisibility runs first, so hidden fields
     * are already cleared and the model is current. The name, first name, birth date and
     * confession always take part.
     */
    @Override
    public boolean abrechnen() {

        updateVisibility();
        ArrayList<Validatable> ls = new ArrayList<Validatable>();
        ls.add(tbxKindPersonName);
        ls.add(et_Vorname);
        ls.add(dffGebDatum);
        ls.add(cboKonfession);
        // End of education is checked only for a complete ten-character date whose year is before
        // the tax year minus 16. For tax year T, a child born in T-17 has it checked, and one born
        // in T-16 does not.
        if (dffGebDatum.getText().length() == 10 && Integer.valueOf(dffGebDatum.getText().substring(6, 10)) < (TaxData.AppSettings.getTaxYear() - 16)){
            ls.add(dffAusbildungBis);
        }
        // Each row starts with the checkbox or radio that activates it, followed by the fields
        // that belong to that choice.
        Validatable[][] vs = new Validatable[][] {
                new Validatable[]{wArUnterhaltskinderJa, nfdUnterhaltJahrestotal, textZahlendeName, textZahlendeVorname, textZahlendeStrasse, cityUnterhaltZahlende},
                new Validatable[]{chkAlimenteBezahlen, textUnterhaltEmpfWinor, et_Unterhalt_Vorname_Empfaenger, textUnterhaltEmpfaenger, cityUnterhaltEmpfaenger},
                new Validatable[]{radZahlungRegelmaessig, nfdBetragRegelmaessig},
                new Validatable[]{radZahlungEinmalig, nfdBetragEinmalig, dffEinmalDatum},
                new Validatable[]{cohabitationChildCheck, partnerNameField, partnerFirstNameField},
        };
        FormValidator v = new FormValidator(ls.toArray(new Validatable[0]));
        v.conditionalGroups = vs;

        // Groups of mutually exclusive boxes, included only while the question is active; a null
        // entry stands for a group that does not apply.
        v.groups = new Validatable[][]{
                jointCustodyCheck.isSelected()? new Validatable[]{custodyFatherCheck, custodyMotherCheck}: null,
                data.hasHigherIncome()? new Validatable[]{higherIncomeFatherCheck, higherIncomeMotherCheck} : null,
                careCostPanel.isVisible()? new Validatable[]{careCostFatherCheck, careCostMotherCheck, careCostBothCheck} : null
        };

        boolean res = v.validate();
        if (!res) return false;
        return res;
    }

    /**
     * Reacts to the pay box. Unchecking it with values in the payment details asks first; a
     * refusal re-checks it and returns before updatePaymentMode. Otherwise the details are
     * cleared, payPanel and the recipient panel follow the box, and updatePaymentMode aligns the
     * mode fields.
     */
    void togglePayment() {
        if (!chkAlimenteBezahlen.isSelected()) {
            if (!CompoLib.isAllClear(payDetailsPanel) && !MessageDialog.confirmDiscardDefault()) {
                chkAlimenteBezahlen.setSelected(true);
                smartPack();
                return;
            }
            CompoLib.clearAllIn(payDetailsPanel);
        }
        payPanel.setVisible(chkAlimenteBezahlen.isSelected());
        pnlAnsprache.setVisible(chkAlimenteBezahlen.isSelected());
        updatePaymentMode();
        smartPack();
    }

    /**
     * Discards the fields of the mode not selected, asking first if they hold values; a refusal
     * selects the other radio again and returns. When neither radio is selected, as after
     * togglePayment, the else branch runs and clears the regular amount. Afterwards, each mode's
     * label and fields are shown only with its radio.
     */
    void updatePaymentMode() {
        if (radZahlungRegelmaessig.isSelected()) {
            Validatable[] oneTimeFields = {dffEinmalDatum, nfdBetragEinmalig};
            if (!CompoLib.allClear(oneTimeFields) && !MessageDialog.confirmDiscardDefault()) {
                radZahlungEinmalig.setSelected(true);
                return;
            }
            CompoLib.clearAndUnmark(oneTimeFields);
        } else {
            Validatable[] regularFields = {nfdBetragRegelmaessig};
            if (!CompoLib.allClear(regularFields) && !MessageDialog.confirmDiscardDefault()) {
                radZahlungRegelmaessig.setSelected(true);
                return;
            }
            CompoLib.clearAndUnmark(regularFields);
        }
        amountLabel.setVisible(radZahlungRegelmaessig.isSelected());
        amountDateLabel.setVisible(radZahlungEinmalig.isSelected());
        nfdBetragRegelmaessig.setVisible(radZahlungRegelmaessig.isSelected());
        nfdBetragEinmalig.setVisible(radZahlungEinmalig.isSelected());
        dffEinmalDatum.setVisible(radZahlungEinmalig.isSelected());
        updateVisibility();
        dialog.refresh();
    }

    /**
     * Offers the pay box when the child is not older than the age limit or an end of education is
     * entered. An unreadable birth date gives -1, which fails the first test for any age-limit
     * year of zero or more.
     */
    private boolean isEducationDue() {
        return getBirthYear() >= TaxData.AppSettings.getAgeLimitYear() || !dffAusbildungBis.isClear();
    }

    // year part of the birth date (dd.mm.yyyy), -1 if it cannot be read
    private int getBirthYear() {
        try {
            return Integer.parseInt(dffGebDatum.getText().substring(6));
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Reads the checkbox directly, so it reflects a click even before copyToModel has run.
     */
    public boolean isThirdPartyCare(){
        return thirdPartyCareCheck.isSelected();
    }

    /**
     * Names every input with the prefix "Kinder." followed by a section and field path; payPanel
     * and chkAlimenteBezahlen both get "Kinder.Bezahle".
     */
    @Override
    public void setNames(){
        String lastCl = "Kinder";
        setName("Kinder");
        payPanel.setName(lastCl + ".Bezahle");
        dffEinmalDatum.setName(lastCl + ".EinmaligDatum");
        nfdBetragEinmalig.setName(lastCl + ".BetragEinmalig");
        nfdBetragRegelmaessig.setName(lastCl + ".BetragRegelmässig");
        nfdDifferenzBezahlt.setName(lastCl + ".DifferenzBezahlt");
        nfdAbzugBezahlt.setName(lastCl + ".AbzugBezahlt");
        chkAlimenteBezahlen.setName(lastCl + ".Bezahle");
        radZahlungEinmalig.setName(lastCl + ".ZahlungEinmalig");
        radZahlungRegelmaessig.setName(lastCl + ".ZahlungRegelmässig");

        cityUnterhaltEmpfaenger.setName(lastCl + ".Empfänger.PLZOrt");
        textUnterhaltEmpfaenger.setName(lastCl + ".Empfänger.Strasse");
        et_Unterhalt_Vorname_Empfaenger.setName(lastCl + ".Empfänger.Vorname");
        textUnterhaltEmpfWinor.setName(lastCl + ".Empfänger.Name");

        textZahlendeVorname.setName(lastCl + ".Unterhalt.Vorname");
        textZahlendeName.setName(lastCl + ".Unterhalt.Name");
        textZahlendeStrasse.setName(lastCl + ".Unterhalt.Strasse");
        cityUnterhaltZahlende.setName(lastCl + ".Unterhalt.PLZOrt");

        dffAusbildungBis.setName(lastCl + ".AusbildungBis");
        dffGebDatum.setName(lastCl + ".GebDat");
        cboKonfession.setName(lastCl + ".Konfession");
        chkNichtImGleichenHaushalt.setName(lastCl + ".NichtImGleichenHaushalt");
        wArUnterhaltskinderJa.setName(lastCl + ".Unterhalt");
        nfdUnterhaltJahrestotal.setName(lastCl + ".UnterhaltJahrestotal");
        textSchule.setName(lastCl + ".Schule");
        et_Vorname.setName(lastCl + ".Vorname");
        tbxKindPersonName.setName(lastCl + ".Name");
        pnlKind.setName(lastCl + ".PnlPerson");

        this.nfdDifferenz.setName(lastCl + ".DifferenzErhalten");
        this.AbzugJahr1.setName(lastCl + ".AbzugErhalten");

        mainlyOwnCareCheck.setName(lastCl + ".KindKommtFueSichSelbstAuf");
        cohabitationChildCheck.setName(lastCl + ".GemeinsamesKindKonkubinat");


        jointCustodyCheck.setName(lastCl + ".GemeinsamesSorgerecht");
        custodyMotherCheck.setName(lastCl + ".Sorgerecht.Mutter");
        custodyFatherCheck.setName(lastCl + ".Sorgerecht.Vater");

        higherIncomeHintCheck.setName(lastCl + ".HöheresEinkommen");
        higherIncomeMotherCheck.setName(lastCl + ".HöheresEinkommen.Mutter");
        higherIncomeFatherCheck.setName(lastCl + ".HöheresEinkommen.Vater");

        partnerNameField.setName(lastCl + ".Konkubinatspartner.Name");
        partnerFirstNameField.setName(lastCl + ".Konkubinatspartner.Vorname");

        thirdPartyCareCheck.setName(lastCl + ".Drittbetreuung");
        careCostFatherCheck.setName(lastCl + ".BetreuungKosten.Vater");
        careCostMotherCheck.setName(lastCl + ".BetreuungKosten.Mutter");
        careCostBothCheck.setName(lastCl + ".BetreuungKosten.Beide");
    }

    public void updateCohabitationPanel(){
        // The partner name panel is visible exactly while the cohabitation child box is ticked;
        // its values are cleared by the box's listener, not here.
        partnerNamePanel.setVisible(cohabitationChildCheck.isSelected());
    }

    /**
     * Delegates to the dialog and logs any exception instead of throwing it, so a failed relayout
     * does not abort the listener that called it.
     */
    @Override
    public void smartPack() {
        try {
            dialog.smartPack();
        } catch (Exception e) {
            Log.error("smartPack()", ChildPanel.class, e);
        }
    }

    /**
     * Birth date verifier that also guards the options that depend on age.
     */
    public class ChildDateVerifier extends DateField.DateVerifier
    {
        @Override
        public boolean validateDate(JComponent t1, boolean fWecker) {
            // The field's own verifier is removed while this runs and restored in finally. While a
            // confirmation dialog takes focus, the same field then cannot start verification
            // again.
            InputVerifier eGPositive = t1.getInputVerifier();
            try {
                t1.setInputVerifier(null);
                // When fWecker is false, only the base date check runs: no prompt, no model update
                // and no layout change.
                if (!fWecker) return super.validateDate(t1, fWecker);
                // copyToModel runs before the base check, so the model already holds the typed
                // date when canHaveJointCustody, hasHigherIncome and canHaveThirdPartyCare are
                // evaluated.
                copyToModel();
                // Asks only if a ticked option is no longer allowed for the new date; a refusal
                // rejects the date.
                if ((!data.canHaveJointCustody() && jointCustodyCheck.isSelected()) ||
                        (!data.hasHigherIncome() && (higherIncomeMotherCheck.isSelected() ||
                        higherIncomeFatherCheck.isSelected())) || (!data.canHaveThirdPartyCare() &&
                        thirdPartyCareCheck.isSelected())
                )
                {
                    if (!MessageDialog.confirmClearFieldsDefault())
                    {
                        return false;
                    }
                }

                if (!super.validateDate(t1, fWecker)) return false;

                // After a valid date, updateVisibility clears the options that are now disallowed,
                // and the care tab is refreshed because its entries may have been emptied.
                updateVisibility();
                dialog.refresh();
                dialog.careTab.refreshCareTab();

                return true;
            }finally {
                t1.setInputVerifier(eGPositive);
            }

        }

    }
}
