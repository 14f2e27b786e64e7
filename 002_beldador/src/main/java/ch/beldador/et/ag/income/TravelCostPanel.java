/*
 * Builds and drives the Swing form for one travel-cost record: choosing a transport mode, entering
 * an amount or a commute by kilometres, a commute reason and a field-service share. The
 * constructor only lays out the widgets. einrichten copies the record into them, and abrechnen
 * copies them back and validates. setTransportMode is the central switch. The transport listener,
 * the field-service percent verifier and the flat-rate checkbox listener all call it to decide
 * which panels show, to clear values when the mode moves to another category, and to preset the
 * amount field. travelRecord is shared mutable state: the listeners write reason and transportMode
 * into it directly, before abrechnen runs.
 */
package ch.beldador.et.ag.income;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ch.beldador.compos.CheckBox;
import ch.beldador.compos.CompoLib;
import ch.beldador.compos.combo.ComboBoxBase;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.ag.utils.data.TaxData.AppSettings;
import ch.beldador.et.ag.utils.data.records.TransportMode;
import ch.beldador.et.ag.utils.data.records.TravelCostRecord;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.dialogs.HelpButton;
import ch.beldador.et.lib.dialogs.RecordPanel;

/**
 * Edits exactly one TravelCostRecord handed to the constructor, and mutates it in place rather
 * than returning a new one.
 */
public class TravelCostPanel extends RecordPanel<TravelCostRecord> {
    /**
     * Holds the four commute-reason buttons; its listener writes the chosen button's value
     * straight into travelRecord.reason.
     */
    private final RadioGroup reasonGroup = new RadioGroup();
    private final NumField kmField;
    private final ComboBoxBase<String> tripsPerDayCombo;
    private final NumField workdaysField;
    private final RadioButton employerCertificateBox;
    private final RadioButton timeSavingBox;
    private final RadioButton noPublicTransportBox;
    private final RadioButton medicalCertificateBox;
    private final JPanel noticePanel;
    private final JLabel noticeLabel = new JLabel();
    private final JPanel transportPanel;
    private final RadioButton carBox = new RadioButton();
    private final RadioButton bikeBox = new RadioButton();
    private final RadioButton motorcycleBox = new RadioButton();
    private final RadioButton publicTransportBox = new RadioButton();
    private final RadioButton companyCarBox = new RadioButton();
    private final NumField travelCostField;
    private final TextField fromField = new TextField(30);
    private final TextField toField = new TextField(30);
    private final JPanel costPanel;
    private final JPanel kmPanel;
    private final JPanel commutePanel;
    private final JPanel fieldServicePanel;
    /**
     * Button values are TransportMode codes, so getSelectedValue() can be fed to
     * TransportMode.fromCode and compared with GESCHAEFTSFAHRZEUG.getCode().
     */
    private final RadioGroup transportGroup = new RadioGroup();
    private final JLabel fieldServiceLabel = new JLabel("Aussendiensttätigkeit");
    private final NumField fieldServicePercentField = new NumField();
    private final JLabel percentLabel = new JLabel("%");
    private final CheckBox fieldServiceCheck = new CheckBox();

    /**
     * Gives access to the income entry, whose companyCar flag, working days and work months shape
     * this form in einrichten and setTransportMode.
     */
    final TravelSection parent;
    /**
     * Field initializers run after super(record) returns, so this captures the inherited record
     * field as the superclass constructor left it, not the constructor parameter directly.
     */
    final TravelCostRecord travelRecord = record;

    final static String WORKDAYS_NOTE = "Arbeitstage: 1 Jahr = 220 Tage";

    /**
     * Shown instead of WORKDAYS_NOTE only while the company-car mode is selected; the underlined
     * blue line is made clickable by the mouse listener on noticeLabel.
     */
    final static String WORKDAYS_NOTE_HTML = "<html>" + WORKDAYS_NOTE
            + ", es dürfen nur die Kosten deklariert werden, welche <strong>keine Aussendiensttätigkeit betreffen</strong>."
            + "<br/><u><font color ='blue'>Beispiele zur Erfassung Arbeitsweg mit Geschäftsfahrzeug</font></html></u>";

    /**
     * Only builds and places widgets and listeners; no record values are shown until einrichten is
     * called.
     */
    public TravelCostPanel(TravelSection parent, TravelCostRecord record) {
        super(record);
        this.parent = parent;

        final GridBagLayout gridBagLayout = new GridBagLayout();
        setLayout(gridBagLayout);

        // über allem: Feld Verkehrsmittel
        transportPanel = new JPanel();
        transportPanel.setBorder(createTitledBorder("Verkehrsmittel"));
        transportPanel.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints_4 = new GridBagConstraints();
        gridBagConstraints_4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_4.anchor = GridBagConstraints.WEST;
        gridBagConstraints_4.weightx = 1.0;
        gridBagConstraints_4.gridx = 0;
        gridBagConstraints_4.gridy = 0;
        // The main panel stacks its sections in one column by gridy: transport 0, amount 1,
        // commute reasons 3, field service 4, kilometres 5, notice 81, spacer 82, so visibility
        // changes never reorder them.
        add(transportPanel, gridBagConstraints_4);

        // Öffentliche Transport (gibt es immer)
        publicTransportBox.setValue(TransportMode.OEV.getCode());
        // Every transport button joins transportGroup with its mode code as value, which is how
        // the group listener and setTransportMode map a button back to a TransportMode.
        transportGroup.add(publicTransportBox);
        {
            publicTransportBox.setText(TravelCostRecord.MODE_LABELS[TransportMode.OEV.getCode()]);
            GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
            gridBagConstraints12.anchor = GridBagConstraints.WEST;
            gridBagConstraints12.gridy = 0;
            gridBagConstraints12.gridx = 0;
            transportPanel.add(publicTransportBox, gridBagConstraints12);
        }

        // Fahrrad
        bikeBox.setValue(TransportMode.VELO.getCode());
        transportGroup.add(bikeBox);
        {
            GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
            gridBagConstraints13.anchor = GridBagConstraints.WEST;
            gridBagConstraints13.gridy = 1;
            gridBagConstraints13.gridx = 0;
            transportPanel.add(bikeBox, gridBagConstraints13);
            bikeBox.setText(TravelCostRecord.MODE_LABELS[TransportMode.VELO.getCode()]);
        }

        // Motorrad
        motorcycleBox.setValue(TransportMode.MOTO.getCode());
        transportGroup.add(motorcycleBox);
        motorcycleBox.setText(TravelCostRecord.MODE_LABELS[TransportMode.MOTO.getCode()]);
        final GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.anchor = GridBagConstraints.WEST;
        gridBagConstraints11.gridy = 0;
        gridBagConstraints11.gridx = 1;
        transportPanel.add(motorcycleBox, gridBagConstraints11);

        // Auto
        carBox.setValue(TransportMode.AUTO.getCode());
        transportGroup.add(carBox);
        GridBagConstraints gridBagConstraints_6 = new GridBagConstraints();
        gridBagConstraints_6.anchor = GridBagConstraints.WEST;
        gridBagConstraints_6.gridy = 1;
        gridBagConstraints_6.gridx = 1;
        transportPanel.add(carBox, gridBagConstraints_6);
        carBox.setText(TravelCostRecord.MODE_LABELS[TransportMode.AUTO.getCode()]);

        // Geschäftsfahrzeug
        companyCarBox.setValue(TransportMode.GESCHAEFTSFAHRZEUG.getCode());
        transportGroup.add(companyCarBox);
        companyCarBox.setText(TravelCostRecord.MODE_LABELS[TransportMode.GESCHAEFTSFAHRZEUG.getCode()]);
        final GridBagConstraints gridBagConstraints_5 = new GridBagConstraints();
        gridBagConstraints_5.anchor = GridBagConstraints.WEST;
        gridBagConstraints_5.gridy = 0;
        gridBagConstraints_5.gridx = 2;
        transportPanel.add(companyCarBox, gridBagConstraints_5);

        GridBagConstraints gridBagConstraints_19 = new GridBagConstraints();
        gridBagConstraints_19.anchor = GridBagConstraints.WEST;
        gridBagConstraints_19.weightx = 1.0;
        gridBagConstraints_19.gridy = 1;
        gridBagConstraints_19.gridx = 2;
        // This empty panel in the last column takes weightx 1.0, so the extra width goes to it and
        // the radio buttons stay packed on the left.
        transportPanel.add(new JPanel(), gridBagConstraints_19);

        // Title and notice are refreshed on every click, but setTransportMode runs only when the
        // clicked mode differs from the record's. Re-clicking the current mode therefore does not
        // reset an amount the user already typed, which setTransportMode would overwrite for
        // non-commute modes.
        transportGroup.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                updateWindowTitle();
                updateNoticeText();
                // Assumes every event source is a RadioButton, which holds because only
                // RadioButtons are added to transportGroup.
                if (travelRecord.transportMode.getCode() != ((RadioButton) ev.getSource()).getValue())
                    setTransportMode(TransportMode.fromCode(((RadioButton) ev.getSource()).getValue()));
            }
        });

        // Panel 1: Feld Fahrtkosten als Betrag (nur ohne Arbeitsweg sichtbar)
        costPanel = new JPanel();
        costPanel.setLayout(new GridBagLayout());
        costPanel.setBorder(createTitledBorder("Fahrtkosten " + AppSettings.getTaxYear()));
        GridBagConstraints gridBagConstraints_15 = new GridBagConstraints();
        gridBagConstraints_15.weightx = 1.0;
        gridBagConstraints_15.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_15.gridy = 1;
        gridBagConstraints_15.gridx = 0;
        // Shown only for modes where travelRecord.isCommute() is false; setTransportMode toggles
        // it against kmPanel.
        add(costPanel, gridBagConstraints_15);

        JLabel caption1 = new JLabel();
        caption1.setText("Fahrtkosten des Verkehrsmittels");
        GridBagConstraints gridBagConstraints_10 = new GridBagConstraints();
        gridBagConstraints_10.ipadx = 10;
        gridBagConstraints_10.anchor = GridBagConstraints.WEST;
        gridBagConstraints_10.gridy = 0;
        gridBagConstraints_10.gridx = 0;
        costPanel.add(caption1, gridBagConstraints_10);

        travelCostField = new NumField();
        travelCostField.setToolTipText("Fahrtkosten des Verkehrsmittels Betrag CHF " + AppSettings.getTaxYear());
        GridBagConstraints gridBagConstraints_9 = new GridBagConstraints();
        gridBagConstraints_9.anchor = GridBagConstraints.WEST;
        gridBagConstraints_9.weightx = 1.0;
        gridBagConstraints_9.gridy = 0;
        gridBagConstraints_9.gridx = 1;
        costPanel.add(travelCostField, gridBagConstraints_9);

        // Panel 2: Abschnitt "Arbeitsweg"
        commutePanel = new JPanel();
        commutePanel.setBorder(createTitledBorder("Arbeitsweg"));
        commutePanel.setLayout(new GridBagLayout());

        final GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
        gridBagConstraints_1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_1.gridy = 3;
        gridBagConstraints_1.gridx = 0;
        add(commutePanel, gridBagConstraints_1);

        // Abschnitt Aussendienst (Prozent-Feld und Pauschale)
        fieldServicePanel = new JPanel();
        fieldServicePanel.setBorder(createTitledBorder("Aussendiensttätigkeit"));
        fieldServicePanel.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints_17 = new GridBagConstraints();
        gridBagConstraints_17.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_17.gridy = 4;
        gridBagConstraints_17.gridx = 0;
        add(fieldServicePanel, gridBagConstraints_17);

        GridBagConstraints gridBagConstraints_16 = new GridBagConstraints();
        gridBagConstraints_16.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_16.gridy = 0;
        gridBagConstraints_16.gridx = 0;
        fieldServicePanel.add(fieldServiceLabel, gridBagConstraints_16);

        GridBagConstraints gridBagConstraints_18 = new GridBagConstraints();
        gridBagConstraints_18.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_18.gridy = 0;
        gridBagConstraints_18.gridx = 1;
        gridBagConstraints_18.insets = new Insets(0, 10, 0, 5);
        fieldServicePanel.add(fieldServicePercentField, gridBagConstraints_18);
        fieldServicePercentField.setMin(0);
        fieldServicePercentField.setMax(100);
        fieldServicePercentField.setColumns(3);
        // Wraps the field's own range check. Plain verify() only tests the 0..100 range, while
        // shouldYieldFocus() also asks before dropping a ticked flat-rate box once the percentage
        // falls below 100, and re-applies the mode.
        fieldServicePercentField.setInputVerifier(new InputVerifier() {
            // Initialised when the anonymous verifier is created, before setInputVerifier installs
            // it, so it holds the verifier the NumField had after setMin/setMax; the cast at
            // checkInput requires that one to be a NumField.RangeVerifier.
            final InputVerifier originalVerifier = fieldServicePercentField.getInputVerifier();

            @Override
            public boolean shouldYieldFocus(JComponent input) {
                return checkInput(input, true);
            }

            @Override
            public boolean verify(JComponent input) {
                return checkInput(input, false);
            }

            public boolean checkInput(JComponent input, boolean focusYieldCheck) {
                var tmpOK = ((NumField.RangeVerifier) originalVerifier).verifyValue(input, focusYieldCheck);
                // Out-of-range values and non-focus checks return the range result at once; only a
                // valid value on focus change reaches the confirmation logic.
                if (!focusYieldCheck || !tmpOK) return tmpOK;

                boolean textOK;
                boolean confirmed = false;
                var currentVerifier = fieldServicePercentField.getInputVerifier();
                if (focusYieldCheck)
                    fieldServicePercentField.setInputVerifier(null); // Verifier während der Rückfrage deaktivieren
                // The flat-rate box is shown only at 100 % or more (see setTransportMode), so
                // lowering e.g. 100 to 80 while it is ticked would hide a still-active setting;
                // the user must confirm discarding it, and declining keeps focus in the field.
                if ((fieldServicePercentField.getValue() < 100) && fieldServiceCheck.isSelected()) {
                    confirmed = MessageDialog.confirmDiscardDefault();
                    textOK = confirmed;
                } else {
                    textOK = true;
                }
                // confirmed is true only when the dialog was shown and accepted, so the box is
                // cleared in exactly that case; at 100 % or with the box unticked nothing is
                // cleared.
                if (textOK && confirmed) {
                    fieldServiceCheck.clearValue();
                }
                // Re-applying the current mode refreshes the checkbox and kmPanel visibility for
                // the new percentage.
                if (textOK) // Verkehrsmittel neu anwenden
                    setTransportMode(TransportMode.fromCode(transportGroup.getSelectedValue()));
                // The saved verifier is put back on every path after the early return, including
                // when the user declined.
                fieldServicePercentField.setInputVerifier(currentVerifier);
                return textOK;
            }
        });

        GridBagConstraints gridBagConstraints_y = new GridBagConstraints();
        gridBagConstraints_y.gridy = 0;
        gridBagConstraints_y.gridx = 2;
        fieldServicePanel.add(percentLabel, gridBagConstraints_y);

        GridBagConstraints gridBagConstraints_z = new GridBagConstraints();
        gridBagConstraints_z.gridy = 0;
        gridBagConstraints_z.gridx = 3;
        gridBagConstraints_z.insets = new Insets(0, 20, 0, 0);
        fieldServicePanel.add(fieldServiceCheck, gridBagConstraints_z);
        fieldServiceCheck.setText("Fahrtkosten = 0");
        // Ticking the box clears kmPanel, after asking only if it holds data. A declined dialog
        // untick the box again. setTransportMode then hides kmPanel while the box is ticked and
        // shows it otherwise.
        fieldServiceCheck.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                // CompoLib.isAllClear is checked first, so the discard dialog appears only when
                // kmPanel actually holds input.
                if (fieldServiceCheck.isSelected()
                        && (CompoLib.isAllClear(kmPanel) || MessageDialog.confirmDiscardDefault())) {
                    CompoLib.clearAllIn(kmPanel);
                } else {
                    fieldServiceCheck.setSelected(false);
                }

                // Verkehrsmittel neu anwenden
                setTransportMode(TransportMode.fromCode(transportGroup.getSelectedValue()));
            }
        });

        GridBagConstraints gridBagConstraints_w = new GridBagConstraints();
        gridBagConstraints_w.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_w.weightx = 1.0;
        gridBagConstraints_w.gridy = 0;
        gridBagConstraints_w.gridx = 4;
        // Same trailing filler as in the transport row, keeping the field-service controls
        // left-aligned.
        fieldServicePanel.add(new JPanel(), gridBagConstraints_w);

        employerCertificateBox = new RadioButton();
        reasonGroup.add(employerCertificateBox);
        // These values (1, 2, 3, 5) are what ends up in travelRecord.reason and are also the keys
        // einrichten passes to reasonGroup.getButton to restore the selection.
        employerCertificateBox.setValue((byte) 1);
        employerCertificateBox.setText("erforderlich...");
        GridBagConstraints gridBagConstraints_8 = new GridBagConstraints();
        gridBagConstraints_8.anchor = GridBagConstraints.WEST;
        gridBagConstraints_8.weightx = 1.0;
        gridBagConstraints_8.gridy = 0;
        gridBagConstraints_8.gridx = 0;
        commutePanel.add(employerCertificateBox, gridBagConstraints_8);

        timeSavingBox = new RadioButton();
        reasonGroup.add(timeSavingBox);
        timeSavingBox.setValue((byte) 2);
        timeSavingBox.setText("Zeitersparnis von über einer Stunde pro Tag");
        final GridBagConstraints gridBagConstraints_23 = new GridBagConstraints();
        gridBagConstraints_23.anchor = GridBagConstraints.WEST;
        gridBagConstraints_23.gridy = 1;
        gridBagConstraints_23.gridx = 0;
        commutePanel.add(timeSavingBox, gridBagConstraints_23);

        noPublicTransportBox = new RadioButton();
        reasonGroup.add(noPublicTransportBox);
        noPublicTransportBox.setValue((byte) 3);
        noPublicTransportBox.setText("Fehlen eines öffentlichen Verkehrsmittels");
        final GridBagConstraints gridBagConstraints_24 = new GridBagConstraints();
        gridBagConstraints_24.anchor = GridBagConstraints.WEST;
        gridBagConstraints_24.gridy = 2;
        gridBagConstraints_24.gridx = 0;
        commutePanel.add(noPublicTransportBox, gridBagConstraints_24);

        medicalCertificateBox = new RadioButton();
        reasonGroup.add(medicalCertificateBox);
        medicalCertificateBox.setValue((byte) 5);
        medicalCertificateBox.setText("Gesundheitliche Gründe gemäss Arztzeugnis");
        final GridBagConstraints gridBagConstraints_7 = new GridBagConstraints();
        gridBagConstraints_7.anchor = GridBagConstraints.WEST;
        gridBagConstraints_7.gridy = 4;
        gridBagConstraints_7.gridx = 0;
        commutePanel.add(medicalCertificateBox, gridBagConstraints_7);

        // Writes the reason into the record immediately on click, unlike the text and number
        // fields, which are only copied in abrechnen.
        reasonGroup.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                travelRecord.reason = ((RadioButton) ev.getSource()).getValue();
            }
        });

        // Panel 3: KM-Panel (alternativ zum Fahrtkosten-Panel)
        kmPanel = new JPanel();
        GridBagConstraints gridBagConstraints_3 = new GridBagConstraints();
        gridBagConstraints_3.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_3.weightx = 1.0;
        gridBagConstraints_3.gridy = 5;
        gridBagConstraints_3.gridx = 0;
        add(kmPanel, gridBagConstraints_3);

        kmPanel.setLayout(new GridBagLayout());
        kmPanel.setBorder(createTitledBorder("Fahrtkosten " + AppSettings.getTaxYear()));
        JLabel caption2 = new JLabel();
        caption2.setText("Anzahl Km pro Einzelweg");
        GridBagConstraints gridBagConstraints_11 = new GridBagConstraints();
        gridBagConstraints_11.weightx = 0.0;
        gridBagConstraints_11.ipadx = 10;
        gridBagConstraints_11.anchor = GridBagConstraints.WEST;
        gridBagConstraints_11.gridy = 0;
        gridBagConstraints_11.gridx = 0;
        kmPanel.add(caption2, gridBagConstraints_11);

        kmField = new NumField();
        kmField.setDecimals(1);
        kmField.setColumns(5);
        // One decimal place and an upper bound of 99999 km per single trip.
        kmField.setMaxValue(99999d);
        GridBagConstraints gridBagConstraints_12 = new GridBagConstraints();
        gridBagConstraints_12.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_12.anchor = GridBagConstraints.WEST;
        gridBagConstraints_12.weightx = 0.1;
        gridBagConstraints_12.gridy = 0;
        gridBagConstraints_12.gridx = 1;
        kmPanel.add(kmField, gridBagConstraints_12);

        GridBagConstraints gridBagConstraints_14 = new GridBagConstraints();
        gridBagConstraints_14.anchor = GridBagConstraints.WEST;
        gridBagConstraints_14.gridy = 0;
        gridBagConstraints_14.gridx = 2;
        kmPanel.add(new JLabel("   Ort von "), gridBagConstraints_14);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridx = 3;
        kmPanel.add(fromField, gridBagConstraints);
        fromField.setColumns(15);

        GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
        gridBagConstraints_2.anchor = GridBagConstraints.WEST;
        gridBagConstraints_2.gridy = 0;
        gridBagConstraints_2.gridx = 4;
        JLabel label = new JLabel(" nach ");
        kmPanel.add(label, gridBagConstraints_2);

        GridBagConstraints gridBagConstraints_25 = new GridBagConstraints();
        gridBagConstraints_25.anchor = GridBagConstraints.WEST;
        gridBagConstraints_25.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_25.weightx = 0.0;
        gridBagConstraints_25.gridy = 0;
        gridBagConstraints_25.gridx = 5;
        kmPanel.add(toField, gridBagConstraints_25);
        toField.setColumns(15);

        GridBagConstraints gridBagConstraints_j = new GridBagConstraints();
        gridBagConstraints_j.weightx = 1.0;
        gridBagConstraints_j.gridy = 0;
        gridBagConstraints_j.gridx = 6;
        final JPanel panel = new JPanel();
        kmPanel.add(panel, gridBagConstraints_j);

        JLabel caption3 = new JLabel();
        caption3.setText("Anzahl Fahrten pro Tag");
        GridBagConstraints gridBagConstraints_13 = new GridBagConstraints();
        gridBagConstraints_13.anchor = GridBagConstraints.WEST;
        gridBagConstraints_13.gridy = 1;
        gridBagConstraints_13.gridx = 0;
        kmPanel.add(caption3, gridBagConstraints_13);

        // Offers only 2 or 4 trips per day; the text set next is replaced in einrichten by the
        // record's tripsPerDay.
        tripsPerDayCombo = new ComboBoxBase<String>(new String[] { "2", "4" });
        tripsPerDayCombo.setText("New HwiComboBox");
        GridBagConstraints gridBagConstraints_j_0 = new GridBagConstraints();
        gridBagConstraints_j_0.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_j_0.anchor = GridBagConstraints.WEST;
        gridBagConstraints_j_0.gridy = 1;
        gridBagConstraints_j_0.gridx = 1;
        kmPanel.add(tripsPerDayCombo, gridBagConstraints_j_0);

        JLabel arbeitstageLabel = new JLabel();
        arbeitstageLabel.setText("Arbeitstage");
        GridBagConstraints gridBagConstraints_20 = new GridBagConstraints();
        gridBagConstraints_20.anchor = GridBagConstraints.WEST;
        gridBagConstraints_20.gridy = 2;
        gridBagConstraints_20.gridx = 0;
        kmPanel.add(arbeitstageLabel, gridBagConstraints_20);

        workdaysField = new NumField();
        // Temporary limit; einrichten replaces it with the income entry's working days.
        workdaysField.setMax(999);
        workdaysField.setColumns(5);
        workdaysField.setToolTipText("Es wird mit 220 Arbeitstagen pro Jahr gerechnet");
        GridBagConstraints gridBagConstraints_21 = new GridBagConstraints();
        gridBagConstraints_21.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_21.anchor = GridBagConstraints.WEST;
        gridBagConstraints_21.gridy = 2;
        gridBagConstraints_21.gridx = 1;
        kmPanel.add(workdaysField, gridBagConstraints_21);

        // Panel 4: Hinweis zu den Arbeitstagen
        noticePanel = new JPanel();
        noticePanel.setBorder(createTitledBorder("Hinweis"));
        noticePanel.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints_ak = new GridBagConstraints();
        gridBagConstraints_ak.weightx = 1.0;
        gridBagConstraints_ak.fill = GridBagConstraints.HORIZONTAL;
        // Row 81 and the spacer's row 82 sit below every other section, leaving room for further
        // rows in between without renumbering.
        gridBagConstraints_ak.gridy = 81;
        gridBagConstraints_ak.gridx = 0;
        add(noticePanel, gridBagConstraints_ak);

        GridBagConstraints gridBagConstraints_al = new GridBagConstraints();
        gridBagConstraints_al.weightx = 1.0;
        gridBagConstraints_al.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_al.fill = GridBagConstraints.BOTH;
        gridBagConstraints_al.gridy = 0;
        gridBagConstraints_al.gridx = 0;
        gridBagConstraints_al.anchor = GridBagConstraints.NORTHWEST;
        noticePanel.add(noticeLabel, gridBagConstraints_al);

        noticeLabel.setFocusable(false);
        // Clicks open help only while the company-car mode is selected, matching the moment
        // updateNoticeText shows the underlined example line and hand cursor.
        noticeLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent arg0) {
                if (transportGroup.getSelectedValue() == TransportMode.GESCHAEFTSFAHRZEUG.getCode()) {
                    HelpButton b = new HelpButton(3);
                    b.doClick();
                }
            }
        });

        // Ende Panels, spacer zum Schluss und zur Kosmetischen Verbesserung
        final JPanel panel_1 = new JPanel();
        panel_1.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints_an = new GridBagConstraints();
        gridBagConstraints_an.weighty = 1.0D;
        gridBagConstraints_an.gridx = 0;
        // weighty 1.0 on this empty last row absorbs all extra height, so the sections stay at the
        // top of the dialog.
        gridBagConstraints_an.gridy = 82;

        add(panel_1, gridBagConstraints_an);
    }

    @Override
    public final void einrichten() {
        helpNr = 104;

        // Geschäftsfahrzeug nur anbieten, wenn erlaubt
        if (!parent.income.companyCar) {
            // Without a company car the company-car option is hidden and an undefined mode
            // defaults to public transport; with one, the field-service values are loaded and the
            // default is the company car. The percent field and flat-rate box are filled only in
            // that case.
            companyCarBox.setVisible(false);
            if (travelRecord.transportMode == TransportMode.UNDEFINED)
                travelRecord.transportMode = TransportMode.OEV; // Vorgabe
        } else {
            fieldServicePercentField.setValue(travelRecord.getFieldServicePercent());
            fieldServiceCheck.setSelected(travelRecord.isFlatRate());
            if (travelRecord.transportMode == TransportMode.UNDEFINED)
                travelRecord.transportMode = TransportMode.GESCHAEFTSFAHRZEUG; // Vorgabe
        }
        // If no button matches the stored mode code, getButton may throw, and the group's default
        // button is selected instead, leaving travelRecord.transportMode unchanged.
        try {
            transportGroup.getButton(travelRecord.transportMode.getCode()).setSelected(true);
        } catch (Exception e) {
            transportGroup.getDefaultButton().setSelected(true);
        }

        // A missing or unknown reason falls back to the default button, and that default is also
        // written back so record and form agree.
        try {
            reasonGroup.getButton(travelRecord.reason).setSelected(true);
        } catch (Exception e) {
            reasonGroup.getDefaultButton().setSelected(true);
            travelRecord.reason = reasonGroup.getDefaultButton().getValue();
        }
        // Panel sichtbar machen abhängig von isCommute() / isFieldService()
        setTransportMode(travelRecord.transportMode);

        // Runs after setTransportMode, which presets the amount for non-commute modes; only a
        // stored amount above 0 overrides that preset, so e.g. a stored 0 for a bike keeps the
        // pro-rated value.
        if (travelRecord.travelCost > 0)
            travelCostField.setValue(travelRecord.travelCost);
        fromField.setText(travelRecord.fromPlace);
        toField.setText(travelRecord.toPlace);
        kmField.setValue(travelRecord.kmPerTrip);
        tripsPerDayCombo.setText(String.valueOf(travelRecord.tripsPerDay));
        // The stored workdays are capped to the income entry's working days before the limit is
        // set, e.g. stored 240 with 200 available shows 200.
        int maxWorkdays = parent.income.getWorkingDays();
        workdaysField.setValue(Math.min(maxWorkdays, travelRecord.workdays));
        workdaysField.setMax(maxWorkdays);
        // Only a hint: values above 220 raise a notice on leaving the field but are still accepted
        // up to the maximum; any exception while reading the value is ignored so focus handling
        // continues.
        workdaysField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Im Normalfall wird mit 220 Tagen gerechnet
                try {
                    if (((NumField) e.getSource()).getValue() > 220.0) {
                        MessageDialog.showNotice(e.getComponent(),
                                "Im Normalfall wird mit 220 Tagen gerechnet.");
                    }
                } catch (Exception ex) {
                }
            }
        });

        updateNoticeText();
        updateWindowTitle();
    }

    @Override
    public boolean abrechnen() {
        // Eingaben in den Datensatz übernehmen
        travelRecord.travelCost = (int) travelCostField.getValue();
        // Values are copied before validating, so the record holds the edited data even when
        // validation fails; the casts drop the fraction from the amount and narrow workdays to a
        // short.
        travelRecord.fromPlace = fromField.getText();
        travelRecord.toPlace = toField.getText();
        travelRecord.kmPerTrip = kmField.getValue();
        try {
            // A non-numeric trip count becomes 0 rather than an error; validation of
            // tripsPerDayCombo then decides whether that is accepted.
            travelRecord.tripsPerDay = Byte.valueOf(tripsPerDayCombo.getText());
        } catch (Exception e) {
            travelRecord.tripsPerDay = 0;
        }
        travelRecord.workdays = (short) workdaysField.getValue();
        travelRecord.setFieldServicePercent((int) fieldServicePercentField.getLongValue());
        travelRecord.setFlatRate(fieldServiceCheck.isSelected());

        FormValidator validator = new FormValidator();
        // Commute entries without the flat rate must supply kilometres, trips and workdays;
        // non-commute entries only the amount. With the flat rate set, no fields are assigned to
        // the validator.
        if (travelRecord.isCommute()) {
            if (!travelRecord.isFlatRate()) {
                validator.fields = new Validatable[] { kmField, tripsPerDayCombo, workdaysField };
            }
        } else {
            validator.fields = new Validatable[] { travelCostField };
        }
        return validator.validate();
    }

    final void setTransportMode(TransportMode newMode) {
        // The category flags are read before the mode changes so a switch between commute,
        // non-commute and field-service layouts can be detected.
        var oldIsCommute = travelRecord.isCommute();
        var oldIsService = travelRecord.isFieldService();
        if (travelRecord.transportMode != newMode) {
            travelRecord.transportMode = newMode;
            // Changing mode within the same category keeps all entries; crossing categories clears
            // all four input panels so values from one layout cannot be saved under another.
            if ((oldIsCommute != travelRecord.isCommute()) || (oldIsService != travelRecord.isFieldService())) {
                CompoLib.clearAllIn(costPanel);
                CompoLib.clearAllIn(kmPanel);
                CompoLib.clearAllIn(commutePanel);
                CompoLib.clearAllIn(fieldServicePanel);
            }
        }

        // Visibility follows the record, not the buttons: commute shows kilometres, notice and
        // reasons (reasons only without field service); non-commute shows only the amount panel;
        // field service adds its own panel.
        boolean panelsOdd = travelRecord.isCommute();
        boolean serviceOdd = travelRecord.isFieldService();
        costPanel.setVisible(!panelsOdd);
        kmPanel.setVisible(panelsOdd);
        commutePanel.setVisible(panelsOdd && !serviceOdd);
        noticePanel.setVisible(panelsOdd);
        fieldServicePanel.setVisible(serviceOdd);
        // With field service shown, the flat-rate box appears only at 100 % or more, and a ticked
        // box hides kmPanel because no kilometres are needed then.
        if (fieldServicePanel.isVisible()) {
            fieldServiceCheck.setVisible(fieldServicePercentField.getValue() >= 100);
            kmPanel.setVisible(!fieldServiceCheck.isSelected());
        }
        // The reason text names the car for AUTO and the motorcycle for every other mode.
        employerCertificateBox
                .setText((travelRecord.transportMode == TransportMode.AUTO ? "Auto" : "Motorrad") + " laut Arbeitgeberbescheinigung für die Arbeit erforderlich");

        // The tooltip shows the two per-km rates from the record, one for distances up to 15000 km
        // and one above.
        kmField.setToolTipText("bis 15000Km " + travelRecord.getRatePerKm((byte) 0) + " Fr., darüber "
                + travelRecord.getRatePerKm((byte) 1) + " Fr.");

        // Called after all visibility changes so the window resizes to the panels now shown.
        smartPack();

        // nummerische eigabe auf maximum-wert setzen...
        if (!travelRecord.isCommute()) {
            // For non-commute modes the amount is preset from the group's current selection, so
            // callers must select the matching button first. Public transport and other modes
            // start at 0 with a 9999 ceiling; a bike is pro-rated and capped at 700.
            travelCostField.setMax(9999);
            switch (TransportMode.fromCode(transportGroup.getSelectedValue())) {
            case OEV:
                travelCostField.setValue(0.0);
                break;
            case VELO:
                // 700 Fr. pro Jahr, anteilig pro Monat
                {
                    // E.g. 6 work months give 58.333333333333336 × 6 = 350.00000000000006,
                    // truncated to 350; 12 months give 700.
                    int veloAmount = (int) (58.333333333333336 * parent.income.getWorkMonths());
                    travelCostField.setValue(veloAmount);
                    travelCostField.setMax(700);
                }
                break;
            default:
                travelCostField.setValue(0.0);
                break;
            }
        }

        // Breite skaliert setzen
        travelCostField.setPreferredSize(new Dimension(AppUtils.scaleInt(80), travelCostField.getFieldHeight()));
        // Keeps the radio group in step with the mode when this is called from einrichten or the
        // field-service handlers rather than from a click.
        transportGroup.getButton(newMode.getCode()).setSelected(true);
    }

    /**
     * Chooses between the plain workdays note and the HTML version with its clickable example
     * line, following the current selection in transportGroup.
     */
    public final void updateNoticeText() {
        if (transportGroup.getSelectedValue() == TransportMode.GESCHAEFTSFAHRZEUG.getCode()) {
            noticeLabel.setText(WORKDAYS_NOTE_HTML);
            noticeLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            noticeLabel.setText(WORKDAYS_NOTE);
            noticeLabel.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Assumes parentWin is a DetailDialog; the longer title applies only when the company-car
     * option is both offered and selected.
     */
    public final void updateWindowTitle() {
        if (companyCarBox.isVisible() && companyCarBox.isSelected()) {
            ((DetailDialog) parentWin)
                    .setTitle("Fahrtkosten und Einkommensaufrechnung (Erfassung)");
        } else {
            ((DetailDialog) parentWin)
                    .setTitle("Fahrtkosten (Erfassung)");
        }
    }

    @Override
    public final void setNames() {
        // Each component name is the prefix plus a suffix, e.g. kmField becomes "Fahrtkosten.KM"
        // and the flat-rate box "Fahrtkosten.Aussendienst100Prozent".
        String prefix = "Fahrtkosten";
        prefix += ".";
        setName("Fahrtkosten"); //$NON-NLS-1$
        travelCostField.setName(prefix + "Fahrtkosten");
        fromField.setName(prefix + "Ort.Von");
        toField.setName(prefix + "Ort.Bis");
        kmField.setName(prefix + "KM");
        tripsPerDayCombo.setName(prefix + "ProTag");
        workdaysField.setName(prefix + "Arbeitstage");

        carBox.setName(prefix + "Auto");
        employerCertificateBox.setName(prefix + "Arbeitgeberbescheinigung");
        noPublicTransportBox.setName(prefix + "KeinÖV");
        medicalCertificateBox.setName(prefix + "Arztzeugnis");
        motorcycleBox.setName(prefix + "Töff");
        publicTransportBox.setName(prefix + "ÖV");
        bikeBox.setName(prefix + "Velo");
        companyCarBox.setName(prefix + "Geschäftsfahrzeug");
        timeSavingBox.setName(prefix + "Zeitaufwand");
        fieldServiceCheck.setName(prefix + "Aussendienst100Prozent");
    }
}
