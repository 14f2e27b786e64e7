/*
 * Edits one life-annuity income record (Leibrenten) in a Swing form. The constructor builds nested
 * GridBag panels and wires listeners. einrichten loads the model into the widgets and refreshes
 * visibility. abrechnen writes the widgets back and validates them. Every listener pushes widget
 * state into the model through copyToModel, mostly via calculateSteuerwert, which reads the
 * derived CHF, deduction, taxable and wealth totals back into read-only fields. Turning foreign
 * currency or the zero-value box on or off may ask before discarding entered values, and choosing
 * a currency fills in its average and year-end rates unless the user has typed their own.
 */
package ch.beldador.et.ag.income;

import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.CheckBox;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.input.NumberField;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.et.lib.panels.ModelPanel;
import ch.beldador.et.lib.kursliste.Waehrung;
import ch.beldador.et.ag.utils.data.income.Leibrenten;
import ch.beldador.et.ag.utils.data.income.Leibrenten.Art;
import ch.beldador.et.ag.utils.data.TaxData.CivilStatus;
import ch.beldador.et.tax.utils.AppSettings;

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

@SuppressWarnings("serial")
public final class BezogeneLeibrentenPanel
extends ModelPanel<Leibrenten> {
    /**
     * Shared caption for both exchange-rate labels: the income rate and the year-end rate.
     */
    private static final String KURS_LABEL = "Kurs";
    private final JPanel artPanel = new JPanel();
    /**
     * These radio buttons carry an Art code as their value, and copyFromModel selects by that
     * code, so every Art the model can hold needs a button with a matching value.
     */
    private final RadioButton artPrivatCheck = new RadioButton();
    private final RadioButton artGemAltemStGesCheck = new RadioButton();
    private final RadioGroup artGroup = new RadioGroup();

    private final JPanel empfaengerPanel = new JPanel();
    private final RadioButton erfasserCheck = new RadioButton();
    private final RadioButton partnerCheck = new RadioButton();
    /**
     * The button values are the bytes 0 and 1 set in buildLayout, which are what
     * model.getPersonType must return for copyFromModel to find a button.
     */
    private final RadioGroup personGroup = new RadioGroup();

    private final JPanel zahlstellePanel = new JPanel();
    private final JLabel anschriftLabel1 = new JLabel();
    private final JLabel anschriftLabel2 = new JLabel();
    private final TextField line1Field = new TextField();
    private final TextField line2Field = new TextField();

    private final JPanel fremdwaehrungPanel = new JPanel();
    private final CheckBox fremdwaehrungCheck = new CheckBox();
    /**
     * The combo is constructed with the foreign-currency check box passed in. Its oldItem field is
     * used by the combo listener to remember the last chosen currency.
     */
    private final Waehrung.CboWaehrung waehrungCombo =
            new Waehrung.CboWaehrung(fremdwaehrungCheck);
    private final JLabel kursLabel = new JLabel(KURS_LABEL);
    private final NumberField kursField = new NumberField();
    private final JLabel betragLabel = new JLabel();
    /**
     * Holds the received amount in whichever currency is active: CHF when foreign currency is off,
     * otherwise the chosen currency, as the tooltips state.
     */
    private final NumField fremdwaehrungBetragField = new NumField();
    private final JLabel einheitLabel = new JLabel();
    /**
     * Read-only display of the chosen currency's unit, the same value that calculateSteuerwert
     * divides the rate by.
     */
    private final NumField einheitField = new NumField();
    private final JLabel betragChfLabel = new JLabel("Betrag in CHF");
    /**
     * Computed received amount in CHF. It is disabled and is written only by calculateSteuerwert.
     */
    private final NumField chfField = new NumField();

    private final NumField abzugField = new NumField();
    private final JLabel abzugLabel = new JLabel("Abzug");
    private final JLabel steuerbarLabel = new JLabel("steuerbar");
    private final NumField steuerbarField = new NumField();
    private final JPanel spacerPanel = new JPanel();

    /**
     * The year is read from the settings once, when the panel is built, so the caption does not
     * follow a later change of year.
     */
    private final JLabel steuerwertLabel = new JLabel("Steuerwert 31.12." +
             AppSettings.instance.getYear());
    private final NumField steuerwertField = new NumField();
    private final JLabel steuerwertKursLabel = new JLabel(KURS_LABEL);
    private final NumField steuerwertKursField = new NumField();
    private final JLabel steuerwertChfLabel = new JLabel("Steuerwert CHF");
    private final NumField steuerwertTotalField = new NumField();
    /**
     * When selected, the wealth value counts as zero: the value and year-end rate fields are
     * disabled, and the listener clears them.
     */
    private final CheckBox steuerwertZeroCheck = new CheckBox();

    private final JPanel vermoegenPanel = new JPanel();
    private final JPanel einkommenPanel = new JPanel();

    /**
     * Only builds the widgets and the wiring. The model's values reach the widgets first in
     * einrichten.
     */
    public BezogeneLeibrentenPanel(final Leibrenten model) {
        super(model);
        setLayout(new GridBagLayout());
        buildLayout();
        registerListeners();

        /*
         * Alle Zahlenfelder verwenden die Validierungsquelle des
         * Steuerwertfelds.
         */

        kursField.setInputVerifier(steuerwertField.getInputVerifier());
        chfField.setInputVerifier(steuerwertField.getInputVerifier());
        fremdwaehrungBetragField.setInputVerifier(steuerwertField.
                getInputVerifier());
        steuerwertTotalField.setInputVerifier(steuerwertField.
                getInputVerifier());
        steuerwertKursField.setInputVerifier(steuerwertField.
                getInputVerifier());

        // The income and wealth rows sit in separate GridBag panels, so giving their first labels
        // the same preferred size lines up the value columns of both.
        betragLabel.setPreferredSize(steuerwertLabel.getPreferredSize());
    }

    @Override
    public final void einrichten() {
        // Load first, because updateVisibility reads the foreign-currency and zero flags from the
        // model and then recomputes the derived fields.
        copyFromModel();
        updateVisibility();
        helpNr = 1;
    }

    @Override
    public final boolean abrechnen() {
        // The widgets are written back before validating, so the model holds the user's input even
        // when validation fails. The validator's result is returned unchanged.
        copyToModel();

        // Feldgruppen für die Prüfung der Eingaben
        final FormValidator fv = new FormValidator();
        fv.fields = new Validatable[] { };
        fv.groups = new Validatable[][] {
                new Validatable[] { line1Field, line2Field },
                new Validatable[] { steuerwertField, steuerwertZeroCheck },
        };
        // A rate field joins this group only when the amount it converts is filled in. An empty
        // received amount puts null in place of the income rate, and an empty wealth value puts
        // null in place of the year-end rate.
        fv.conditionalGroups = new Validatable[][] { new Validatable[] {
                fremdwaehrungCheck,
                waehrungCombo,
                fremdwaehrungBetragField.isClear() ? null : kursField,
                steuerwertField.isClear() ? null : steuerwertKursField,
        } };
        return fv.validate();
    }

    /**
     * Copies widgets to the model. Art and person come from the selected radio values. Currency
     * unit, name and both rates are stored only while foreign currency is on; otherwise
     * clearFremdwaehrung is called. The received amount is written after that branch, so it is
     * stored in both modes.
     */
    public final void copyToModel() {
        model.setArt( Art.fromCode(artGroup.getSelectedValue()) );
        model.setPersonType(personGroup.getSelectedValue());
        model.setLine1(line1Field.getText());
        model.setLine2(line2Field.getText());
        model.setFremdwaehrung(fremdwaehrungCheck.isSelected());
        model.setSteuerwert(steuerwertField.getLongValue());
        model.setSteuerwertNull(steuerwertZeroCheck.isSelected());
        // Tests the flag that was written from the check box a few lines above.
        if (model.isFremdwaehrung()) {
            model.setEinheit( waehrungCombo.getWaehrung().getEinheit() );
            model.setWaehrungName(waehrungCombo.getWaehrung().toString());
            model.setKurs(kursField.getValue());
            model.setJahresendkurs(steuerwertKursField.getValue());
        } else {
            model.clearFremdwaehrung();
        }
        model.setBetragFremdwaehrung(fremdwaehrungBetragField.getLongValue());
    }

    public final void copyFromModel() {
        // Selects the button whose value equals the stored code. The code must be one given to a
        // button in buildLayout: an Art code, or person byte 0 or 1.
        artGroup.getButton(model.getArt().getCode()).setSelected(true);
        personGroup.getButton(model.getPersonType()).setSelected(true);


        line1Field.setText(model.getLine1());
        line2Field.setText(model.getLine2());
        fremdwaehrungCheck.setSelected(model.isFremdwaehrung());
        fremdwaehrungBetragField.setValue(model.getBetragFremdwaehrung());
        kursField.setValue(model.getKurs());
        steuerwertField.setValue(model.getSteuerwert());
        steuerwertZeroCheck.setSelected(model.isSteuerwertZero());
        // Amounts and rates are loaded whatever the mode. In CHF mode, updateVisibility keeps the
        // rate fields hidden.
        steuerwertKursField.setValue(model.getJahresendkurs());
        /*
         * Bei Fremdwaehrung muss einfach Text gesetzt werden.
         */
        if (model.isFremdwaehrung()) {
            waehrungCombo.setText(model.getWaehrungName());
        }
    }


    /**
     * Aktualisiert die Tooltips für die Währung und die Einheit.
     */
    private final void updateTooltips() {
        // Uses the combo's text as the currency name when foreign currency is on, and CHF
        // otherwise.
        final String w = fremdwaehrungCheck.isSelected()
                ? waehrungCombo.getText()
                : "CHF";
        fremdwaehrungBetragField.setToolTipText(
                "erhaltener Betrag f\u00fcr 20## in " + w +
                " inkl. \u00dcberbr\u00fcckungsrente, Beleg beilegen");
        // Only the combo listener calls this method, so the unit display changes only when the
        // currency changes.
        einheitField.setText("" + waehrungCombo.getWaehrung().getEinheit());
    }



    /**
     * Berechnet den Steuerwert und aktualisiert die Anzeigefelder.
     */

    private final void calculateSteuerwert() {
        // The widgets are pushed into the model first, because getSteuerwertBerechnung computes
        // from the model's stored values.
        copyToModel();
        final Leibrenten.Steuerwert sw =
                model.getSteuerwertBerechnung();
        // The CHF figure is taken from the model here and then overwritten by the local
        // computation below.
        chfField.setValue(sw.chf);
        abzugField.setValue(sw.abzug);
        steuerbarField.setValue(sw.steuerbar);
        steuerwertTotalField.setValue(sw.total);


        // Recomputes CHF locally. The rate per unit is the rate field divided by the currency
        // unit, multiplied by the received amount, and the long cast truncates toward zero.
        // Example: rate 110.5 with unit 100 gives 1.105 per unit. An amount of 2000 then gives
        // 2210 CHF, and 2000.9 gives 2210.9945, which is stored as 2210.
        try {
           final double kurs = kursField.getValue() /
                   waehrungCombo.getWaehrung().getEinheit();
           chfField.setValue( (long) ( fremdwaehrungBetragField.getValue() *
                   kurs) );
        } catch (Exception e) {
            // If anything in the computation throws, the CHF field is left empty instead of
            // keeping the model's figure.
            chfField.clearValue();
        }

    }

    /**
     * Aktualisiere Sichtbarkeit der Felder abhängig vom Modell
     */
    private final void updateVisibility() {
        // The partner choice is enabled only for married filers. The status is read from
        // CivilStatus, not from this model.
        partnerCheck.setEnabled(CivilStatus.isMarried());
        // The flags come from the model, so the model must be current. einrichten loads it first,
        // and the listeners call copyToModel first.
        final boolean showCurrency = model.isFremdwaehrung();
        final boolean zero = model.isSteuerwertZero();
        waehrungCombo.setVisible(showCurrency);
        einheitLabel.setVisible(showCurrency);
        einheitField.setVisible(showCurrency);
        kursLabel.setVisible(showCurrency);
        kursField.setVisible(showCurrency);
        betragChfLabel.setVisible(showCurrency);
        chfField.setVisible(showCurrency);
        steuerwertKursLabel.setVisible(showCurrency);
        steuerwertKursField.setVisible(showCurrency);
        steuerwertChfLabel.setVisible(showCurrency);
        steuerwertTotalField.setVisible(showCurrency);
        // A zero value only disables the wealth inputs here. Clearing them is done by the check
        // box listener.
        steuerwertField.setEnabled(!zero);
        steuerwertKursField.setEnabled(!zero);
        // Recomputes the derived fields, then calls smartPack after the set of visible rows has
        // changed.
        calculateSteuerwert();
        smartPack();
    }

    private final void registerListeners() {

        personGroup.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Stores the clicked button's value. copyToModel then writes the same group
                // selection again, together with all other fields.
                model.setPersonType(((RadioButton) e.getSource()).getValue());
                copyToModel();
            }
        });

        artGroup.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only recomputes. calculateSteuerwert copies the new Art into the model first, so
                // the computation sees it.
                calculateSteuerwert();
            }
        });

        fremdwaehrungCheck.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // && binds tighter than ||, so the discard dialog appears only when at least one
                // of the five fields holds a value. If nothing would be lost, or the user
                // confirms, all five are cleared, including the wealth value. This happens
                // whichever way the box was toggled.
                if ( waehrungCombo.isClear() && kursField.isClear() &&
                        fremdwaehrungBetragField.isClear() &&
                        steuerwertKursField.isClear() &&
                        steuerwertField.isClear()
                        || MessageDialog.confirmDiscardDefault()) {
                    waehrungCombo.clearValue();
                    kursField.clearValue();
                    fremdwaehrungBetragField.clearValue();
                    steuerwertKursField.clearValue();
                    steuerwertField.clearValue();
                } else {
                    // If the user declines the discard, the box stays selected and the entered
                    // foreign-currency values are kept.
                    fremdwaehrungCheck.setSelected(true);
                }
                // The model is updated first and visibility second, because updateVisibility reads
                // the flag from the model.
                copyToModel();
                updateVisibility();
            }
        });

        steuerwertZeroCheck.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Only switching zero on can discard values. Switching it off just re-enables the
                // fields through updateVisibility.
                if (steuerwertZeroCheck.isSelected()) {
                    if (steuerwertField.isClear() &&
                            steuerwertKursField.isClear()
                            || MessageDialog.confirmDiscardDefault()) {
                        steuerwertField.clearValue();
                        steuerwertKursField.clearValue();
                    } else {
                        // Declined: the selection is undone so the entered value and rate stay.
                        steuerwertZeroCheck.setSelected( false );
                    }
                }
                copyToModel();
                updateVisibility();
            }
        });

        waehrungCombo.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( final ActionEvent e ) {
                // The currency chosen before this event, stored at the end of this listener. Null
                // means no previous currency is known.
                final Waehrung x = (Waehrung) waehrungCombo.oldItem;

                /*
                 * Neuer Kurs verfügbar?
                 */
                if ((waehrungCombo.hasValue() && kursField.isClear()) || (x !=
                        null && Math.abs(x.getJahresmittelkurs()
                                - kursField.getValue()) < 1e-5)) {
                    kursField.setValue(waehrungCombo.getWaehrung()
                            .getJahresmittelkurs());
                }

                /*
                 * Neuer Endkurs verfügbar?
                 */

                if ((waehrungCombo.hasValue() && steuerwertKursField.isClear())
                        || x != null && Math.abs(x.getJahresendkurs()
                                - steuerwertKursField.getValue()) < 1e-5) {
                    steuerwertKursField.setValue(waehrungCombo.getWaehrung()
                            .getJahresendkurs());
                }

                kursField.notYellow();
                steuerwertKursField.notYellow();

                // The tooltips and the unit display follow the newly chosen currency.
                updateTooltips();

                calculateSteuerwert();

                // Remembers this currency so the next change can tell whether the rates are still
                // the automatic ones.
                waehrungCombo.oldItem = waehrungCombo.getWaehrung();
            }
        });


        // One shared listener recomputes whenever an editable amount or rate field loses focus, so
        // the derived fields follow typed input.
        final FocusAdapter fa = new FocusAdapter() {
            @Override
            public void focusLost(final FocusEvent e) {
                calculateSteuerwert();
            }
        };

        fremdwaehrungBetragField.addFocusListener(fa);
        kursField.addFocusListener(fa);
        abzugField.addFocusListener(fa);
        steuerwertField.addFocusListener(fa);
        steuerwertKursField.addFocusListener(fa);

    }



    /**
     * Builds the panel as a vertical stack in one GridBag column: Art at row 0, recipient at 1,
     * payer at 3, foreign currency at 4, income at 5, wealth at 6, and a spacer at row 100. Unused
     * row numbers take no space, so only their order matters. Income is added after wealth in the
     * code but shows above it.
     */
    private final void buildLayout() {

        artPanel.setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 1.0;
        gc.gridx = 0;
        gc.gridy = 0;
        add(artPanel, gc);
        artPanel.setBorder(createTitledBorder("Art"));
        gc = new GridBagConstraints();
        gc.ipadx = 10;
        gc.anchor = GridBagConstraints.WEST;
        gc.gridy = 0;
        gc.gridx = 0;
        artPanel.add(artPrivatCheck, gc);
        artPrivatCheck
                .setText(Art.ART_LEIBRENTE_PRIVAT.getLabel());
        // The button value is the Art code that artGroup.getSelectedValue returns to copyToModel.
        artPrivatCheck
                .setValue(Art.ART_LEIBRENTE_PRIVAT.getCode());
        gc = new GridBagConstraints();
        gc.ipadx = 10;
        gc.anchor = GridBagConstraints.WEST;
        gc.gridy = 0;
        gc.gridx = 1;
        gc.weightx = 1.0;
        artPanel.add(artGemAltemStGesCheck, gc);
        artGemAltemStGesCheck
                .setText(
                        Art.ART_LEIBRENTE_ALT_STGES.getLabel());
        artGemAltemStGesCheck
        .setValue(Art.ART_LEIBRENTE_ALT_STGES.getCode());
        artGroup.add(artPrivatCheck);
        artGroup.add(artGemAltemStGesCheck);

        // Panel für Rentenempfänger
        empfaengerPanel.setLayout(new GridBagLayout());
        gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;
        gc.gridx = 0;
        gc.gridy = 1;
        add(empfaengerPanel, gc);
        empfaengerPanel.setBorder(createTitledBorder(
                "Rentenempf\u00e4nger"));

        // Erfasser
        gc = new GridBagConstraints();
        gc.ipadx = 10;
        gc.anchor = GridBagConstraints.WEST;
        gc.gridy = 0;
        gc.gridx = 0;
        empfaengerPanel.add(erfasserCheck, gc);
        erfasserCheck.setText(AppSettings.PERSON_TYPE_0);
        // Person bytes 0 and 1 are the values stored as the person type in the model.
        erfasserCheck.setValue((byte) 0);

        // Partner
        gc = new GridBagConstraints();
        gc.ipadx = 10;
        gc.anchor = GridBagConstraints.WEST;
        gc.gridy = 0;
        gc.gridx = 2;
        gc.weightx = 1.0;
        empfaengerPanel.add(partnerCheck, gc);
        partnerCheck.setText(AppSettings.PERSON_TYPE_1);
        partnerCheck.setValue((byte) 1);

        personGroup.add(erfasserCheck);
        personGroup.add(partnerCheck);

        // Zahlstelle
        // ************
        zahlstellePanel.setLayout(new GridBagLayout());
        gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;
        gc.gridx = 0;
        gc.gridy = 3;
        add(zahlstellePanel, gc);
        zahlstellePanel.setBorder(createTitledBorder(
                "Zahlstelle"));

        gc = new GridBagConstraints();
        gc.ipadx = 10;
        gc.anchor = GridBagConstraints.WEST;
        gc.gridy = 0;
        gc.gridx = 0;
        zahlstellePanel.add(anschriftLabel1, gc);
        anschriftLabel1.setText("Anschrift des");

        gc = new GridBagConstraints();
        gc.ipadx = 10;
        gc.anchor = GridBagConstraints.WEST;
        gc.gridy = 1;
        gc.gridx = 0;
        zahlstellePanel.add(anschriftLabel2, gc);
        anschriftLabel2.setText("Rentengebers");

        gc = new GridBagConstraints();
        gc.gridwidth = 5;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 1.0;
        gc.gridy = 0;
        gc.gridx = 1;
        zahlstellePanel.add(line1Field, gc);
        line1Field.setLength(30);

        gc = new GridBagConstraints();
        gc.gridwidth = 5;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.gridy = 1;
        gc.gridx = 1;
        zahlstellePanel.add(line2Field, gc);
        line2Field.setLength(30);

        // Fremdwährung
        // ************
        gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;
        gc.gridx = 0;
        gc.gridy = 4;
        gc.insets = new Insets(5, 0, 5, 0);
        add(fremdwaehrungPanel, gc);

        // Zero gaps and left alignment keep the check box, combo, unit label and unit field
        // together in one tight row.
        final FlowLayout fl = new FlowLayout();
        fl.setVgap(0);
        fl.setHgap(0);
        fl.setAlignment(FlowLayout.LEFT);

        fremdwaehrungPanel.setLayout(fl);
        fremdwaehrungPanel.setBorder(createTitledBorder("Fremdw\u00e4hrung"));

        fremdwaehrungPanel.add(fremdwaehrungCheck);
        fremdwaehrungCheck.setText("Eingabe in Fremdw\u00e4hrung");
        fremdwaehrungPanel.add(waehrungCombo);
        fremdwaehrungPanel.add(einheitLabel);
        einheitLabel.setText(" Einheit: ");
        fremdwaehrungPanel.add(einheitField);
        einheitField.setText("");
        einheitField.setEnabled( false );
        // The unit field is read-only and shows only what updateTooltips writes. It starts empty,
        // with a default text.
        einheitField.setDefaultText("100");

        // Vermögenspanel
        // *******
        gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;
        gc.gridx = 0;
        gc.gridy = 6;
        gc.insets = new Insets(5, 0, 5, 0);
        add(vermoegenPanel, gc);

        vermoegenPanel.setLayout(new GridBagLayout());
        vermoegenPanel.setBorder(createTitledBorder("Verm\u00f6gen"));

        // EinkommenPanel
        // ************
        gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;
        gc.gridx = 0;
        gc.gridy = 5;
        gc.insets = new Insets(5, 0, 5, 0);
        add(einkommenPanel, gc);

        einkommenPanel.setLayout(new GridBagLayout());
        einkommenPanel.setBorder(createTitledBorder("Einkommen"));

        // /////// V e r m ö g e n s p a n e l ///////////////

        // -------- Steuerwert ----
        gc = new GridBagConstraints();
        gc.ipadx = 10;
        gc.anchor = GridBagConstraints.WEST;
        gc.gridy = 0;
        gc.gridx = 0;
        vermoegenPanel.add(steuerwertLabel, gc);

        gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.ipadx = 12;
        gc.gridy = 0;
        gc.gridx = 1;
        gc.anchor = GridBagConstraints.WEST;
        vermoegenPanel.add(steuerwertField, gc);

        // Steuerwert 0
        gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.ipadx = 12;
        gc.gridy = 0;
        gc.gridx = 2;
        gc.anchor = GridBagConstraints.WEST;
        vermoegenPanel.add(steuerwertZeroCheck, gc);
        steuerwertZeroCheck.setText("Steuerwert = 0");

        // Erweiterungsplatz
        gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.gridy = 0;
        gc.gridx = 2;
        gc.weightx = 1.0;
        gc.anchor = GridBagConstraints.WEST;
        vermoegenPanel.add(new JPanel(), gc);

        steuerwertField.setLength(8);

        // Kurs
        gc = new GridBagConstraints();
        gc.ipadx = 10;
        gc.anchor = GridBagConstraints.WEST;
        gc.gridy = 2;
        gc.gridx = 0;
        vermoegenPanel.add(steuerwertKursLabel, gc);

        gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.gridy = 2;
        gc.gridx = 1;
        gc.anchor = GridBagConstraints.WEST;
        vermoegenPanel.add(steuerwertKursField, gc);
        steuerwertKursField.setLength(8);
        // Rates take five decimals with a maximum of 999, the same limits as the income rate
        // field.
        steuerwertKursField.setDecimals(5);
        steuerwertKursField.setMax(999);

        // Steuerwert CHF
        gc = new GridBagConstraints();
        gc.ipadx = 10;
        gc.anchor = GridBagConstraints.WEST;
        gc.gridy = 3;
        gc.gridx = 0;
        vermoegenPanel.add(steuerwertChfLabel, gc);

        gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.gridy = 3;
        gc.gridx = 1;
        gc.anchor = GridBagConstraints.WEST;
        vermoegenPanel.add(steuerwertTotalField, gc);
        steuerwertTotalField.setLength(20);
        // Display only; calculateSteuerwert fills it from the model's total.
        steuerwertTotalField.setEnabled(false);

        // EinkommenPanel
        // ***************

        // erhaltener Betrag
        gc = new GridBagConstraints();
        gc.ipadx = 10;
        gc.anchor = GridBagConstraints.WEST;
        // Rows 9 to 13 fix the order in the income panel: amount, rate, CHF, deduction, taxable.
        gc.gridy = 9;
        gc.gridx = 0;
        einkommenPanel.add(betragLabel, gc);
        betragLabel.setText("erhaltener Betrag");

        // Betrag in Fremdwaehrung
        gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.WEST;
        gc.gridy = 9;
        gc.gridx = 1;
        einkommenPanel.add(fremdwaehrungBetragField, gc);
        fremdwaehrungBetragField.setLength(8);
        // Initial tooltip for entry in CHF. updateTooltips replaces it once a currency is chosen
        // in the combo.
        fremdwaehrungBetragField.setToolTipText(
                "erhaltener Betrag f\u00fcr das Jahr 20## in CHF (Belege beilegen)");

        // Erweiterungsplatz
        gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.WEST;
        gc.gridy = 9;
        gc.gridx = 2;
        gc.weightx = 1.0;
        einkommenPanel.add(new JPanel(), gc);

        // Kurs
        gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.WEST;
        gc.gridy = 10;
        gc.gridx = 0;
        einkommenPanel.add(kursLabel, gc);

        gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.WEST;
        gc.gridy = 10;
        gc.gridx = 1;
        einkommenPanel.add(kursField, gc);
        kursField.setDecimals(5);
        kursField.setMax(999);

        gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.WEST;
        gc.gridy = 11;
        gc.gridx = 0;
        einkommenPanel.add(betragChfLabel, gc);

        gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.WEST;
        gc.gridy = 11;
        gc.gridx = 1;
        einkommenPanel.add(chfField, gc);
        chfField.setEnabled(false);
        chfField.setLength(20);

        gc = new GridBagConstraints();
        gc.ipadx = 10;
        gc.anchor = GridBagConstraints.WEST;
        gc.gridy = 12;
        gc.gridx = 0;
        einkommenPanel.add(abzugLabel, gc);

        gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.gridy = 12;
        gc.gridx = 1;
        einkommenPanel.add(abzugField, gc);
        // The deduction and taxable amounts are disabled displays, written from the model's
        // computation.
        abzugField.setEnabled(false);

        gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.WEST;
        gc.gridy = 13;
        gc.gridx = 0;
        einkommenPanel.add(steuerbarLabel, gc);

        gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.gridy = 13;
        gc.gridx = 1;
        einkommenPanel.add(steuerbarField, gc);
        steuerbarField.setEnabled(false);

        // unsichtbares Panel, das allen übrigbleibenden
        // Platz schluckt.
        gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.BOTH;
        // The spacer takes all extra height, which keeps the groups at the top of the panel.
        gc.weighty = 1.0;
        gc.weightx = 1.0;
        gc.gridx = 0;
        gc.gridy = 100;
        add(spacerPanel, gc);

    }


    @Override
    public final void setNames() {
        // Each component gets a dotted name under this prefix. Labels and panels stay unnamed.
        final String N = "BezogeneLeibrenten";
        setName(N);
        artPrivatCheck.setName(N + ".Art.Privat");
        artGemAltemStGesCheck
                .setName(N + ".Art.GemAltemStGes");
        erfasserCheck.setName(N + ".Person.Erfasser");
        partnerCheck.setName(N + ".Person.Partner");
        line1Field.setName(N + ".Anschrift.Line1");
        line2Field.setName(N + ".Anschrift.Line2");
        fremdwaehrungCheck.setName(N + ".Fremdwährung.Check");
        kursField.setName(N + ".Fremdwährung.Kurs");
        waehrungCombo.setName(N + ".Fremdwährung.Währung");
        einheitField.setName(N + ".Fremdwährung.Einheit");
        fremdwaehrungBetragField.setName(N + ".Betrag.Fremdwaehrung");
        chfField.setName(N + ".Betrag.CHF");
        abzugField.setName(N + ".Betrag.Abzug");
        steuerbarField.setName(N + ".Betrag.Steuerbar");
        steuerwertField.setName(N + ".Steuerwert");
        steuerwertKursField.setName(N + ".Steuerwert.Kurs");
        steuerwertTotalField.setName(N + ".Steuerwert.Total");
    }
}
