/*
 * Edits one self-employment income entry, held in the inherited IncomeData object, through a Swing
 * form: the work period, gender, main or side activity, the business address, profit, loss and
 * capital amounts, BVG contributions, and family allowances with a booked or not-booked choice.
 * The constructor only builds the layout and the listeners that do not depend on stored values.
 * einrichten then registers the gender group, copies the data into the widgets and calls refresh.
 * abrechnen copies every widget back into the same data object and validates the form. The gender
 * and activity-type listeners write to data as soon as the user picks an option, not only in
 * abrechnen. refresh and updateBookingState keep the coworker checkbox and the booking radios in
 * line with the static marital status and the allowance amount.
 */
package ch.beldador.et.ag.income;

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

import ch.beldador.compos.CheckBox;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.input.DateField;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.fields.PhoneField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.tax.utils.AddressPlaces;
import ch.beldador.et.tax.utils.GenderLabels;
import ch.beldador.et.ag.utils.model.data.IncomeData;
import ch.beldador.et.ag.utils.data.TaxData.AppSettings;
import ch.beldador.et.ag.utils.data.TaxData.CivilStatus;
import ch.beldador.et.lib.fields.CityField;
import ch.beldador.et.lib.dialogs.DataPanel;
import ch.beldador.et.lib.gui.BasePanel;
import ch.beldador.et.lib.dialogs.DetailDialog;

/**
 * Subclass of DataPanel bound to IncomeData, so the inherited data field is read in einrichten and
 * written in abrechnen.
 */
public class SelfEmployedPanel extends DataPanel<IncomeData> {
    private final RadioButton radioWoman = new RadioButton();
    private final RadioButton radioMan = new RadioButton();
    /**
     * Package-visible group whose button values, 0 for man and 1 for woman, are assigned in
     * einrichten rather than in the constructor.
     */
    final RadioGroup sexGroup = new RadioGroup();

    private final JPanel sexPanel = new JPanel();
    private final DateField toDate = new DateField();
    private final JLabel labelTo = new JLabel("bis");
    private final DateField fromDate = new DateField();
    private final JLabel labelFrom = new JLabel("von");
    private final JPanel periodPanel = new JPanel();
    private final JPanel bottomPanel = new JPanel();
    /**
     * Assigned once in the constructor, which is why these two panels are final fields without
     * initializers.
     */
    private final JPanel artPanel;
    private final JPanel amountPanel;

    private final RadioButton radioMainJob = new RadioButton();
    private final RadioButton radioSideJob = new RadioButton();
    /**
     * Group holding the main-job and side-job radios, with button values 1 and 2 set in the
     * constructor.
     */
    final RadioGroup artGroup = new RadioGroup();

    private final JLabel labelProfit = new JLabel();
    private final JLabel labelAbroad = new JLabel();
    private final JLabel labelLossCarryforward = new JLabel();

    private final JLabel labelCompany = new JLabel();
    private final JLabel labelName = new JLabel();
    private final JLabel labelStreet = new JLabel();
    private final JLabel labelZipCity = new JLabel();
    private final JLabel labelPhone = new JLabel();
    private final JLabel labelActivity = new JLabel();
    private final TextField fieldCompany = new TextField();
    private final TextField fieldName = new TextField();
    private final TextField fieldStreet = new TextField();
    private final CityField fieldZipCity = new CityField();
    private final PhoneField fieldPhone = new PhoneField();
    private final TextField fieldActivity = new TextField();
    private final NumField amountTotal = new NumField();
    private final NumField amountAbroad = new NumField();
    private final NumField amountLossCarryforward = new NumField();
    /**
     * Shown only for married status; see refresh.
     */
    private final CheckBox checkCoworker = new CheckBox();
    private final NumField amountCapitalGain = new NumField();
    private final JLabel labelCapitalGain = new JLabel();
    private final JPanel filler = new JPanel();

    private final JLabel labelBvgOrdinary = new JLabel();
    private final NumField amountBvgOrdinary = new NumField();
    private final JLabel labelBvgPurchase = new JLabel();
    private final NumField amountBvgPurchase = new NumField();
    private final JLabel labelFamilyAllowance = new JLabel();
    private final NumField amountFamilyAllowance = new NumField();
    /**
     * Holds radioBooked and radioNotBooked, which are not in a RadioGroup; their exclusivity is
     * kept by listeners in the constructor.
     */
    private final JPanel bookedPanel = new JPanel();
    private final RadioButton radioBooked = new RadioButton();
    private final RadioButton radioNotBooked = new RadioButton();


    /**
     * Lays out the outer grid with the gender and period panels first, the "Art" panel on row 1,
     * the "Erwerb" amounts panel on row 2 and an empty stretch panel at the bottom. The widgets
     * are not filled from data here; that happens in einrichten.
     */
    public SelfEmployedPanel(IncomeData data) {
        super(data);

        setLayout(new GridBagLayout());

        periodPanel.setBorder(createTitledBorder());
        GridBagConstraints con = new GridBagConstraints();
        con.fill = GridBagConstraints.BOTH;
        con.gridy = 0;
        con.gridx = 1;
        add(periodPanel, con);
        FlowLayout flowLayout1 = new FlowLayout();
        flowLayout1.setAlignment(FlowLayout.LEFT);
        periodPanel.setLayout(flowLayout1);
        periodPanel.add(labelFrom);
        periodPanel.add(fromDate);
        periodPanel.add(labelTo);
        periodPanel.add(toDate);
        final String help = "Beschäftigungsdauer im Jahr 20##";
        fromDate.setToolTipText(help);
        toDate.setToolTipText(help);
        // The from-date lower bound is built from the year before AppSettings.getCurrentYear(),
        // turned into a String by concatenating it with "" because getDateOfYear takes the year as
        // text. The to-date bound starts at getYearEnd instead.
        fromDate.setRange(AppSettings.getDateOfYear(AppSettings.getCurrentYear()-1 +""),AppSettings.getMaxDate());
        toDate.setRange(AppSettings.getYearEnd(),AppSettings.getMaxDate());
        // The verifier is given fromDate before toDate, and the instance is not stored in a field.
        new DateField.DateRangeVerifier(fromDate,toDate);


        radioMan.setText(GenderLabels.MAN_LABEL);
        radioWoman.setText(GenderLabels.WOMAN_LABEL);

        sexPanel.setBorder(createTitledBorder());
        con = new GridBagConstraints();
        con.fill = GridBagConstraints.BOTH;
        // weightx 1.0 gives this cell the extra width of the top row, so the period panel keeps
        // its preferred size.
        con.weightx = 1.0;
        con.gridx = 0;
        add(sexPanel, con);
        FlowLayout flowLayout2 = new FlowLayout();
        flowLayout2.setAlignment(FlowLayout.LEFT);
        sexPanel.setLayout(flowLayout2);
        sexPanel.add(radioMan);
        sexPanel.add(radioWoman);

        artPanel = new JPanel();
        artPanel.setLayout(new GridBagLayout());
        con = new GridBagConstraints();
        con.gridwidth = 2;
        con.anchor = GridBagConstraints.WEST;
        con.fill = GridBagConstraints.BOTH;
        con.weightx = 1.0;
        con.gridx = 0;
        con.gridy = 1;
        add(artPanel, con);
        artPanel.setBorder(createTitledBorder("Art"));

        con = new GridBagConstraints();
        con.ipadx = 10;
        con.anchor = GridBagConstraints.WEST;
        con.gridy = 0;
        con.gridx = 0;
        artPanel.add(radioMainJob, con);
        radioMainJob.setText("Haupterwerb");

        con = new GridBagConstraints();
        con.anchor = GridBagConstraints.WEST;
        con.weightx = 1.0;
        con.gridy = 0;
        con.gridx = 1;
        artPanel.add(radioSideJob, con);
        radioSideJob.setText("Nebenerwerb");

        // The values 1 and 2 are what ends up in data.activityType; einrichten treats only 2 as a
        // side job.
        radioMainJob.setValue((byte)1);
        radioSideJob.setValue((byte)2);
        artGroup.add(radioMainJob);
        artGroup.add(radioSideJob);
        // Writes the selected activity type straight into data on each change and refreshes,
        // unlike the text and amount fields, which reach data only in abrechnen.
        artGroup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ((IncomeData)data).activityType = artGroup.getSelectedValue();
                refresh();
            }
        });

        amountPanel = new JPanel();
        amountPanel.setLayout(new GridBagLayout());
        con = new GridBagConstraints();
        con.gridwidth = 2;
        con.anchor = GridBagConstraints.WEST;
        con.fill = GridBagConstraints.BOTH;
        con.weightx = 1.0;
        con.gridx = 0;
        con.gridy = 2;
        add(amountPanel, con);
        amountPanel.setBorder(createTitledBorder("Erwerb"));

        // label constraints are prepared before the field next to the label is added
        GridBagConstraints profitLabelCon = new GridBagConstraints();
        profitLabelCon.ipadx = 10;
        profitLabelCon.insets = new Insets(10, 0, 0, 0);
        profitLabelCon.anchor = GridBagConstraints.WEST;
        profitLabelCon.gridy = 6;
        profitLabelCon.gridx = 0;

        con = new GridBagConstraints();
        con.anchor = GridBagConstraints.WEST;
        con.gridx = 0;
        con.gridy = 0;
        amountPanel.add(labelCompany, con);
        labelCompany.setText("Firma");

        // Same look-ahead pattern for the address rows: each labelCon targets the next row, here
        // row 1 for labelName, and is used only after the field of the current row has been added.
        GridBagConstraints labelCon = new GridBagConstraints();
        labelCon.ipadx = 10;
        labelCon.anchor = GridBagConstraints.WEST;
        labelCon.gridy = 1;
        labelCon.gridx = 0;

        con = new GridBagConstraints();
        // Address fields span columns 1 to 5, so they are as wide as the amount columns used from
        // row 6 on.
        con.gridwidth = 5;
        con.fill = GridBagConstraints.HORIZONTAL;
        con.weightx = 1.0;
        con.gridy = 0;
        con.gridx = 1;
        amountPanel.add(fieldCompany, con);
        fieldCompany.setLength(30);

        amountPanel.add(labelName, labelCon);
        labelName.setText("Name, Vorname");

        labelCon = new GridBagConstraints();
        labelCon.anchor = GridBagConstraints.WEST;
        labelCon.gridy = 2;
        labelCon.gridx = 0;

        con = new GridBagConstraints();
        con.gridwidth = 5;
        con.fill = GridBagConstraints.HORIZONTAL;
        con.gridy = 1;
        con.gridx = 1;
        amountPanel.add(fieldName, con);
        fieldName.setLength(30);

        amountPanel.add(labelStreet, labelCon);
        labelStreet.setText("Strasse");

        labelCon = new GridBagConstraints();
        labelCon.anchor = GridBagConstraints.WEST;
        labelCon.gridy = 3;
        labelCon.gridx = 0;

        con = new GridBagConstraints();
        con.gridwidth = 5;
        con.fill = GridBagConstraints.HORIZONTAL;
        con.gridy = 2;
        con.gridx = 1;
        amountPanel.add(fieldStreet, con);
        fieldStreet.setLength(30);


        amountPanel.add(labelZipCity, labelCon);
        labelZipCity.setText("PLZ/Ort");

        labelCon = new GridBagConstraints();
        labelCon.anchor = GridBagConstraints.WEST;
        labelCon.gridy = 4;
        labelCon.gridx = 0;

        con = new GridBagConstraints();
        con.gridwidth = 5;
        con.fill = GridBagConstraints.HORIZONTAL;
        con.gridy = 3;
        con.gridx = 1;
        amountPanel.add(fieldZipCity, con);
        fieldZipCity.setPlaces(AddressPlaces.getPlaces());

        amountPanel.add(labelPhone, labelCon);
        labelPhone.setText("Telefon");

        labelCon = new GridBagConstraints();
        labelCon.anchor = GridBagConstraints.WEST;
        labelCon.gridy = 5;
        labelCon.gridx = 0;

        con = new GridBagConstraints();
        con.gridwidth = 5;
        con.fill = GridBagConstraints.HORIZONTAL;
        con.gridy = 4;
        con.gridx = 1;
        amountPanel.add(fieldPhone, con);

        amountPanel.add(labelActivity, labelCon);
        labelActivity.setText("Tätigkeit");

        con = new GridBagConstraints();
        con.gridwidth = 5;
        con.fill = GridBagConstraints.HORIZONTAL;
        con.gridy = 5;
        con.gridx = 1;
        amountPanel.add(fieldActivity, con);
        fieldActivity.setLength(30);



        // profitLabelCon, prepared at the start of this panel, puts this label at column 0 of row
        // 6 with a 10-pixel top inset that separates the amounts from the address block.
        amountPanel.add(labelProfit, profitLabelCon);
        labelProfit.setText("Reingewinn/Verlust");

        // Right-aligned label cell at column 3 of row 6, between amountTotal in column 2 and
        // amountAbroad in column 4.
        labelCon = new GridBagConstraints();
        labelCon.insets = new Insets(10, 10, 0, 0);
        labelCon.ipadx = 10;
        labelCon.anchor = GridBagConstraints.EAST;
        labelCon.gridy = 6;
        labelCon.gridx = 3;


        con = new GridBagConstraints();
        con.fill = GridBagConstraints.HORIZONTAL;
        con.anchor = GridBagConstraints.WEST;
        con.insets = new Insets(10, 0, 0, 0);
        con.gridy = 6;
        con.gridx = 2;
        amountPanel.add(amountTotal, con);
        // Signed with eight digits, so the accepted range is -99,999,999 to 99,999,999, which lets
        // a loss be entered as a negative profit.
        amountTotal.setMin(-99999999);
        amountTotal.setMax(99999999);
        amountTotal.setSigned(true);
        amountTotal.setDigits(8);

        amountPanel.add(labelAbroad, labelCon);
        labelAbroad.setText("davon Ausland ");

        // Loss-carryforward label on row 7 spans columns 0 and 1, so its amount field starts at
        // column 2 like amountTotal.
        labelCon = new GridBagConstraints();
        labelCon.gridwidth = 2;
        labelCon.anchor = GridBagConstraints.WEST;
        labelCon.gridy = 7;
        labelCon.gridx = 0;

        con = new GridBagConstraints();
        con.fill = GridBagConstraints.HORIZONTAL;
        con.insets = new Insets(10, 0, 0, 0);
        con.anchor = GridBagConstraints.WEST;
        con.gridy = 6;
        con.gridx = 4;
        amountPanel.add(amountAbroad, con);
        amountAbroad.setMax(99999999);
        amountAbroad.setMin(-99999999);
        amountAbroad.setDigits(8);
        amountAbroad.setSigned(true);

        // The filler in column 5 carries weightx 1.0, so extra panel width goes to that empty
        // column and the amount fields keep their preferred size.
        con = new GridBagConstraints();
        con.weightx = 1.0;
        con.gridy = 6;
        con.gridx = 5;
        amountPanel.add(filler, con);
        filler.setLayout(new GridBagLayout());

        amountPanel.add(labelLossCarryforward, labelCon);
        labelLossCarryforward.setText("Verlustvortrag");

        con = new GridBagConstraints();
        con.ipadx = 10;
        con.gridwidth = 2;
        con.anchor = GridBagConstraints.WEST;
        con.gridy = 8;
        con.gridx = 0;

        con = new GridBagConstraints();
        con.fill = GridBagConstraints.HORIZONTAL;
        con.anchor = GridBagConstraints.WEST;
        con.gridy = 7;
        con.gridx = 2;
        amountPanel.add(amountLossCarryforward, con);
        amountLossCarryforward.setLength(8);

        // Prepared before the capital-gain label is added, then used for its field at column 2 of
        // row 9.
        GridBagConstraints capitalGainCon = new GridBagConstraints();
        capitalGainCon.fill = GridBagConstraints.HORIZONTAL;
        capitalGainCon.anchor = GridBagConstraints.WEST;
        capitalGainCon.gridy = 9;
        capitalGainCon.gridx = 2;

        con = new GridBagConstraints();
        con.anchor = GridBagConstraints.WEST;
        con.gridy = 9;
        con.gridx = 0;
        amountPanel.add(labelCapitalGain, con);
        labelCapitalGain.setText("Kapitalgewinn");

        amountPanel.add(amountCapitalGain, capitalGainCon);
        amountCapitalGain.setLength(8);

        con = new GridBagConstraints();
        con.anchor = GridBagConstraints.WEST;
        con.gridy = 10;
        con.gridx = 0;
        con.ipadx = 5;

        labelBvgOrdinary.setText("Verbuchte ordentliche Beiträge BVG");
        amountPanel.add(labelBvgOrdinary, con);

        con = new GridBagConstraints();
        con.anchor = GridBagConstraints.WEST;
        con.fill = GridBagConstraints.HORIZONTAL;
        con.gridy = 10;
        con.gridx = 2;

        // Only an upper bound is set for the BVG and allowance amounts; unlike amountTotal, no
        // minimum or signed flag is set on them here.
        amountBvgOrdinary.setMax(99999999);
        amountPanel.add(amountBvgOrdinary, con);

        con = new GridBagConstraints();
        con.anchor = GridBagConstraints.WEST;
        con.gridy = 11;
        con.gridx = 0;
        con.ipadx = 5;

        labelBvgPurchase.setText("Verbuchte Einkaufsbeiträge BVG");
        amountPanel.add(labelBvgPurchase, con);

        con = new GridBagConstraints();
        con.anchor = GridBagConstraints.WEST;
        con.fill = GridBagConstraints.HORIZONTAL;
        con.gridy = 11;
        con.gridx = 2;
        amountBvgPurchase.setMax(99999999);
        amountPanel.add(amountBvgPurchase, con);

        con = new GridBagConstraints();
        con.anchor = GridBagConstraints.WEST;
        con.gridy = 12;
        con.gridx = 0;

        labelFamilyAllowance.setText("Familienzulagen");
        amountPanel.add(labelFamilyAllowance, con);

        con = new GridBagConstraints();
        con.anchor = GridBagConstraints.WEST;
        con.fill = GridBagConstraints.HORIZONTAL;
        con.gridy = 12;
        con.gridx = 2;

        amountFamilyAllowance.setMax(99999999);
        // Leaving the allowance field re-runs updateBookingState, so clearing the amount disables
        // and clears the booked and not-booked choice at once, without waiting for refresh.
        amountFamilyAllowance.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                updateBookingState();
            }
        });
        amountPanel.add(amountFamilyAllowance, con);

        con = new GridBagConstraints();
        con.anchor = GridBagConstraints.WEST;
        con.fill = GridBagConstraints.HORIZONTAL;
        con.gridy = 12;
        con.gridx = 3;
        // REMAINDER lets the booking radios take the rest of row 12 to the right of the allowance
        // amount.
        con.gridwidth = GridBagConstraints.REMAINDER;
        amountPanel.add(bookedPanel, con);

        bookedPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        radioBooked.setText("verbucht");
        // Values 1 and 2 are stored through setBookingState; abrechnen stores 0 when neither radio
        // is selected.
        radioBooked.setValue((byte)1);
        radioNotBooked.setText("nicht verbucht");
        radioNotBooked.setValue((byte)2);
        bookedPanel.add(radioBooked);
        bookedPanel.add(radioNotBooked);

        con = new GridBagConstraints();
        con.anchor = GridBagConstraints.WEST;
        con.gridwidth = 3;
        con.gridy = 14;
        con.gridx = 0;
        amountPanel.add(checkCoworker, con);
        checkCoworker.setMargin(new Insets(2, 0, 2, 2));
        checkCoworker.setText("Mitarbeit "+GenderLabels.WOMAN_LABEL);


        // These two listeners keep the booking radios exclusive. Clicking one clears the other,
        // and if the click left the clicked one unselected, it is selected again. Example: with
        // "verbucht" selected, a click on "nicht verbucht" selects it and clears "verbucht"; a
        // second click on "nicht verbucht" keeps it selected.
        radioBooked.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (radioBooked.isSelected()) {
                    radioNotBooked.setSelected(false);
                } else {
                    radioBooked.setSelected(true);
                }
            }
        });
        radioNotBooked.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (radioNotBooked.isSelected()) {
                    radioBooked.setSelected(false);
                } else {
                    radioNotBooked.setSelected(true);
                }
            }
        });

        con = new GridBagConstraints();
        // weighty 1.0 on this empty bottom panel, at a row below all the others, takes the extra
        // height so the form stays at the top.
        con.weighty = 1.0;
        con.gridy = 20;
        con.gridx = 0;
        add(bottomPanel, con);
        bottomPanel.setLayout(new GridBagLayout());
    }

    /**
     * Called at the end of einrichten, after each activity-type change and from onRefresh. It sets
     * help number 4 on the enclosing dialog's help button. The cast to DetailDialog sits in a try
     * block with an empty catch, so a parent of another type, or none, only skips that step and
     * the rest still runs. It then updates the coworker visibility and the booking state and
     * re-packs the panel.
     */
    public void refresh() {
        try {
            helpNr = 4;
            ((DetailDialog)parentWin).btnHelp.helpNr = helpNr;
        } catch (Exception e){}

        // Only visibility changes here; einrichten already unchecks the box for unmarried status,
        // and abrechnen reads isSelected whether or not the box is shown.
        checkCoworker.setVisible(CivilStatus.isMarried());
        updateBookingState();
        smartPack();
    }

    /**
     * The booking radios can be used only while the allowance field has a value. Without one, both
     * are unselected, so abrechnen stores booking state 0 and leaves the pair out of validation.
     */
    public void updateBookingState() {
        final boolean enabled = amountFamilyAllowance.hasValue();
        radioBooked.setEnabled(enabled);
        radioNotBooked.setEnabled(enabled);

        if (!enabled) {
            radioBooked.setSelected(false);
            radioNotBooked.setSelected(false);
        }
    }

    /**
     * Registers the gender group and its listener here, then copies every data value into the
     * widgets. refresh runs last so the coworker visibility and the booking-radio state reflect
     * the loaded values, which clears a stored booking choice when the loaded allowance is empty.
     */
    @Override
    public void einrichten() {

        sexGroup.add(radioMan);
        sexGroup.add(radioWoman);
        // Woman is 1 and man is 0, matching the data.sex checks below.
        radioWoman.setValue((byte)1);
        radioMan.setValue((byte)0);
        sexGroup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ((IncomeData)data).sex = sexGroup.getSelectedValue();
            }
        });


        //------------------------werte zuweisen-----------------------------
        final IncomeData data = this.data;

        // For unmarried status, man is selected and woman disabled whatever data.sex holds.
        // Example: data.sex 1 with single status selects man and leaves woman unselected; with
        // married status and sex 1, woman is selected.
        radioMan.setSelected(data.sex == 0 || !CivilStatus.isMarried());
        radioWoman.setEnabled(CivilStatus.isMarried());
        radioWoman.setSelected(CivilStatus.isMarried() && data.sex == 1);

        fromDate.setText(data.dateFrom);
        toDate.setText(data.dateTo);

        // Any activityType other than 2, such as 0 or 1, shows the main-job option.
        radioMainJob.setSelected(data.activityType != 2);
        radioSideJob.setSelected(data.activityType == 2);

        fieldCompany.setText(data.company);
        fieldName.setText(data.name);
        fieldStreet.setText(data.street);
        fieldZipCity.zipField.setText(data.zip);
        fieldZipCity.cityField.setText(data.city);
        fieldPhone.setText(data.phone);
        fieldActivity.setText(data.activity);
        amountTotal.setValue(data.total);
        amountAbroad.setValue(data.abroad);
        amountLossCarryforward.setValue(data.lossCarryforward);
        amountCapitalGain.setValue(data.capitalGain);

        amountFamilyAllowance.setValue(data.getFamilyAllowance());
        // Each radio is selected when the stored state equals its value, so state 0 selects
        // neither and state 2 selects only "nicht verbucht".
        radioBooked.setSelected(data.getBookingState() == radioBooked.getValue());
        radioNotBooked.setSelected(data.getBookingState() == radioNotBooked.getValue());
        amountBvgPurchase.setValue(data.getBvgPurchase());
        amountBvgOrdinary.setValue(data.getBvgOrdinary());

        // A stored coworker flag shows as checked only under married status.
        checkCoworker.setSelected(data.coworker  && CivilStatus.isMarried());

        refresh();
    }

    @Override
    public boolean abrechnen() {
        final IncomeData data = this.data;

        data.dateFrom = fromDate.getText();
        data.dateTo = toDate.getText();

        data.company = fieldCompany.getText();

        data.name = fieldName.getText();

        data.street = fieldStreet.getText();
        data.zip = fieldZipCity.zipField.getText();
        data.city = fieldZipCity.cityField.getText();

        data.phone = fieldPhone.getText();

        data.activity = fieldActivity.getText();

        data.total = (long) amountTotal.getValue();
        data.abroad = (long) amountAbroad.getValue();
        data.lossCarryforward = (long) amountLossCarryforward.getValue();
        data.capitalGain = (long) amountCapitalGain.getValue();
        data.coworker = checkCoworker.isSelected();

        data.setFamilyAllowance(amountFamilyAllowance.getLongValueChecked(true));
        // Stores 1 for booked, 2 for not booked, and 0 when neither is selected, which is always
        // the case after updateBookingState has cleared both for an empty allowance.
        data.setBookingState(radioBooked.isSelected()? radioBooked.getValue():
                             radioNotBooked.isSelected()?radioNotBooked.getValue():0);
        data.setBvgPurchase(amountBvgPurchase.getLongValueChecked(true));
        data.setBvgOrdinary(amountBvgOrdinary.getLongValueChecked(true));


        Validatable[] validatables = {fromDate,toDate,fieldZipCity,fieldActivity,amountTotal};
        // When the allowance field is clear, the second inner array holds nulls instead of the
        // booking radios, so those radios reach the validator only when an allowance amount was
        // entered.
        Validatable[][] other = {{fieldCompany,fieldName},{amountFamilyAllowance.isClear() ?null:radioBooked,amountFamilyAllowance.isClear() ?null:radioNotBooked}};
        final FormValidator val = new FormValidator(validatables,other);
         if (! val.validate() ) return false;

        return true;
    }

    /**
     * Delegates to refresh, so it shares refresh's swallowed-exception handling for the help
     * button.
     */
    protected void onRefresh(ActionEvent e) {
        refresh();
    }

    @Override
    public void setNames() {
        final String pref = "Selbständig";
        this.setName(pref);

        radioWoman.setName("Selbständig.Frau");
        radioMan.setName("Selbständig.Mann");
        radioMainJob.setName("Selbständig.Haupterwerb");
        radioSideJob.setName("Selbständig.Nebenerwerb");

        fromDate.setName("Selbständig.Von");
        toDate.setName("Selbständig.Bis");

        fieldCompany.setName("Selbständig.Firma");
        fieldName.setName("Selbständig.Name");
        fieldStreet.setName("Selbständig.Strasse");
        fieldZipCity.setName("Selbständig.PLZOrt");
        fieldPhone.setName("Selbständig.Tel");
        fieldActivity.setName("Selbständig.Tätigkeit");
        amountTotal.setName("Selbständig.Erfolg.Total");
        amountAbroad.setName("Selbständig.Erfolg.Ausland");
        amountLossCarryforward.setName("Selbständig.Verlustvortrag");

        amountBvgOrdinary.setName("Selbständig.BVG.Ordentlich");
        amountBvgPurchase.setName("Selbständig.BVG.Einkauf");
        amountFamilyAllowance.setName(pref+".Familienzulagen");
        radioBooked.setName(pref+".Familienzulagen.Verbucht");
        radioNotBooked.setName(pref+".Familienzulagen.NichtVerbucht");
        amountCapitalGain.setName(pref+".Kapital");
        checkCoworker.setName(pref+".Mitarbeit");
    }
}
