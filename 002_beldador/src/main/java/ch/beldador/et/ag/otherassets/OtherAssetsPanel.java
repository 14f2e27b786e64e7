/*
 * Edits one loan or other-claim position held by the parent dialog. einrichten copies the position
 * into the Swing fields, the user edits them, and abrechnen validates the input and writes it back
 * to the position. The kind combo selects a FieldGroup from m_fieldGroups. refreshLayout, which
 * nearly every listener ends in, shows that group's components, hides and clears the others, and
 * keeps the currency columns, labels, maturity state and attachment panel in step. Amounts are
 * entered in CHF or a foreign currency, and updateInterestAmounts converts them into read-only CHF
 * columns. Most toggles that would drop entered data ask first and undo themselves if the user
 * declines.
 */
package ch.beldador.et.ag.otherassets;

import ch.beldador.compos.CheckBox;
import ch.beldador.compos.CompoLib;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.combo.IdComboBox;
import ch.beldador.compos.input.DateField;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.ag.gui.assets.editor.PositionHeaderPanel;
import ch.beldador.et.ag.flattax.FlatTaxPanel;
import ch.beldador.et.tax.utils.Limits;
import ch.beldador.et.tax.utils.Steueroptionen;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.positions.DarlehenPosition;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.fields.CityField;
import ch.beldador.et.lib.kursliste.Waehrung;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.types.Location;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *  This is the main screen for loans and other claims
 */
public final class OtherAssetsPanel
        extends ActionSets
        implements DomesticForeignSwitch.DomesticForeignListener {

    /**
     * Tooltip placed on the nominal, tax value and interest income inputs.
     */
    private static final String HINT_LOAN_SCREEN =
        "Sollzinsen/Minussaldo erfassen Sie unter Kredite/Schulden - Maske";
    private static final String HINT_ATTACHMENTS = "Bitte Belege beilegen";

    /**
     * Maps each kind id from the kind combo to the components and titles shown for it.
     * initFieldGroups fills it once with ids 1 to 8, and several ids share one group instance. A
     * kind with no entry shows notAvailablePanel in place of the debtor and amount sections.
     */
    protected Map<Integer, FieldGroup> m_fieldGroups;
    /**
     * Kind id whose group is currently in effect. It starts at 0, which has no map entry, so the
     * first real selection counts as a change from no group. Only the kind combo listener updates
     * it, and only after any confirmation succeeds.
     */
    protected int m_kind;
    /**
     * Built from the parent dialog's position in the constructor and placed in the top row of the
     * panel.
     */
    final PositionHeaderPanel headerPanel;

    /**
     * Returns the live map rather than a copy, so changes made through it alter what refreshLayout
     * shows.
     */
    public Map<Integer, FieldGroup> getFieldGroups() {
        return m_fieldGroups;
    }

    /**
     * Returns m_kind, the kind last accepted by the combo listener. This is not read from
     * kindCombo's current selection.
     */
    public int getSelectedCategory() {
        return m_kind;
    }

    final JPanel artPanel = new JPanel();
    final JLabel artLabel = new JLabel();
    final IdComboBox kindCombo = new IdComboBox();
    final JLabel descriptionLabel = new JLabel();
    final TextField descriptionField = new TextField();
    /**
     * Domestic/foreign debtor switch, with this panel passed in as its listener; the overridden
     * onSwitched adds a guard for attachment data.
     */
    final DomesticForeignSwitch currencySwitch =
            new DomesticForeignSwitch("inländisch", "ausländisch", this) {

                // Switching to domestic makes refreshLayout clear and hide the attachment panel.
                // If that panel holds data, the user must first confirm the discard, and declining
                // flips the switch back to foreign. Switching to foreign skips the base handler
                // here. In every case the layout is refreshed afterwards.
                @Override
                protected void onSwitched() {
                    if (currencySwitch.isDomestic()) {
                        if (attachmentField.isClear()
                                || MessageDialog.confirmDiscardDefault()) {
                            super.onSwitched();
                        } else {
                            currencySwitch.setDomestic(false);
                        }
                    }
                    refreshLayout();
                }
            };
    final JPanel debtorPanel = new JPanel();
    final JPanel spacerPanel = new JPanel();
    final JLabel nameLabel = new JLabel();
    final TextField nameField = new TextField();
    final JLabel streetLabel = new JLabel();
    final CityField addressField = new CityField();
    final JLabel zipLabel = new JLabel();
    final TextField streetField = new TextField();
    final JPanel zipPanel = new JPanel();
    final JLabel taxValueLabel = new JLabel();
    final JLabel interestIncomeLabel = new JLabel();
    final JLabel rateLabel = new JLabel();
    final JLabel currencyCodeLabel = new JLabel();
    final JLabel chfLabel = new JLabel();
    final JPanel amountPanel = new JPanel();
    final JLabel nominalLabel = new JLabel();
    final NumField nominalField = new NumField();
    final JLabel termLabel = new JLabel();
    final DateField termFromField = new DateField();
    final DateField termToField = new DateField();
    CheckBox noFixedMaturityCheck = new CheckBox();
    final NumField taxValueForeignField = new NumField();
    final NumField exchangeRateField = new NumField();
    final NumField taxValueChfField = new NumField();
    final NumField interestIncomeForeignField = new NumField();
    final NumField interestRateField = new NumField();
    final NumField interestIncomeChfField = new NumField();
    final CheckBox taxValueZeroCheck = new CheckBox();
    final CheckBox withholdingTaxCheck = new CheckBox();
    final JPanel blankPanel = new JPanel();
    final JPanel fillerPanel = new JPanel();
    final JPanel notAvailablePanel = new JPanel();
    final JPanel bottomPanel = new JPanel();
    final CheckBox foreignCurrencyCheck = new CheckBox();
    final JLabel unitLabel = new JLabel();
    /**
     * Currency combo tied to the foreign-currency check box. Its oldItem field holds the
     * previously selected currency, which the combo's listener uses to decide whether a rate may
     * be overwritten.
     */
    final Waehrung.CboWaehrung currencyCombo =
            new Waehrung.CboWaehrung(foreignCurrencyCheck);
    final NumField unitField = new NumField();
    final JPanel currencyPanel = new JPanel();
    /**
     * Attachment panel for the position. refreshLayout shows it only for kind 5 with a foreign
     * debtor and a claimed flat tax credit, and clears its data in other cases.
     */
    final FlatTaxPanel<DarlehenPosition> attachmentField;
    /**
     * Owning dialog. It supplies the position, mainForm and panel sizes, and receives
     * notifyChanged and smartPack calls.
     */
    final AssetEditorDialog parentDialog;

    /**
     * Builds the full component grid and then calls initFieldGroups. parentDialog is assigned
     * first because both the attachment panel and the header are created from the parent and its
     * position.
     */
    public OtherAssetsPanel(AssetEditorDialog parent) {
        parentDialog = parent;
        attachmentField = new FlatTaxPanel<DarlehenPosition>(parent);
        headerPanel = new PositionHeaderPanel(parentDialog.position);

        // No field group is registered for 0, so the kind listener treats the first chosen kind as
        // a change from nothing.
        m_kind = 0;
        setLayout(new GridBagLayout());

        // Outer column layout: header in row 0, kind panel row 1, debtor panel row 2, currency bar
        // row 3, amounts row 4, the attachment panel and the not-available panel both in row 5,
        // and a vertically weighted bottom panel in row 6.
        GridBagConstraints grid;
        grid = new GridBagConstraints();
        grid.fill = GridBagConstraints.HORIZONTAL;
        grid.gridy = 0;
        grid.gridx = 0;
        add(headerPanel, grid);

        artPanel.setBorder(createTitledBorder());

        debtorPanel.setBorder(createTitledBorder("Schuldner"));

        grid = new GridBagConstraints();
        grid.fill = GridBagConstraints.HORIZONTAL;
        grid.anchor = GridBagConstraints.WEST;
        grid.gridx = 0;
        grid.gridy = 3;
        add(currencyPanel, grid);

        FlowLayout flowLayout1 = new FlowLayout();
        flowLayout1.setVgap(0);
        flowLayout1.setHgap(0);
        flowLayout1.setAlignment(FlowLayout.LEFT);
        currencyPanel.setLayout(flowLayout1);
        currencyPanel.setBorder(createTitledBorder());
        currencyPanel.add(foreignCurrencyCheck);
        foreignCurrencyCheck.setText("Eingabe in Fremdwährung");
        // Toggling foreign-currency entry in either direction changes the unit of every amount.
        // For that reason the currency, rate, nominal, tax value and interest entries are cleared:
        // silently when all four amount fields are empty, otherwise only after the user confirms.
        foreignCurrencyCheck.addActionListener(
                new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // && binds tighter than ||, so the discard dialog appears only when at
                        // least one of the four fields holds a value.
                        if (nominalField.isClear() && exchangeRateField.isClear()
                                && taxValueForeignField.isClear()
                                && interestIncomeForeignField.isClear()
                                || MessageDialog.confirmDiscardDefault()) {
                            currencyCombo.clearValue();
                            exchangeRateField.clearValue();
                            nominalField.clearValue();
                            taxValueForeignField.clearValue();
                            interestIncomeForeignField.clearValue();
                        } else {
                            // user declined: undo the toggle
                            foreignCurrencyCheck.setSelected(
                                    !foreignCurrencyCheck.isSelected());
                        }
                        // When a fresh foreign-currency entry starts with no currency chosen and
                        // the debtor is foreign, the switch's currency is preselected.
                        if (foreignCurrencyCheck.isSelected()
                                && currencyCombo.isClear()
                                && ! currencySwitch.isDomestic()) {
                            currencyCombo.setText(currencySwitch.getCurrencyName());
                        }
                        refreshLayout();
                    }
                });
        currencyCombo.addActionListener(
                new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // oldItem is the currency selected before this event. It is updated at the
                        // end of every call, including when foreign-currency entry is off, so it
                        // always tracks the latest selection.
                        Waehrung oldCurr = (Waehrung) currencyCombo.oldItem;
                        if (foreignCurrencyCheck.isSelected()
                                && currencyCombo.getSelectedIndex() > -1) {
                            // A rate is overwritten only if it is empty or still equals the old
                            // currency's default within 0.00001, so rates the user typed survive a
                            // currency change. Example: the field shows the old currency's
                            // year-end rate 1.10, so picking a new currency loads the new year-end
                            // rate. If the user had typed 1.12, it stays.
                            if (exchangeRateField.isClear()
                                    || (oldCurr != null
                                    && Math.abs(oldCurr.getJahresendkurs()
                                    - exchangeRateField.getValue()) < 0.00001)) {
                                exchangeRateField.setValue(
                                        currencyCombo.getWaehrung().getJahresendkurs());
                            }
                            // Same rule for the interest column, whose default is the annual
                            // average rate instead of the year-end rate.
                            if (interestRateField.isClear()
                                    || (oldCurr != null
                                    && Math.abs(oldCurr.getJahresmittelkurs()
                                    - interestRateField.getValue()) < 0.00001)) {
                                interestRateField.setValue(
                                        currencyCombo.getWaehrung().getJahresmittelkurs());
                            }
                            refreshLayout();
                        }
                        // Recorded after the rate checks so the next change compares against this
                        // currency's defaults.
                        currencyCombo.oldItem = currencyCombo.getWaehrung();
                    }
                });
        currencyPanel.add(currencyCombo);
        currencyPanel.add(unitLabel);
        unitLabel.setText(" Einheit ");
        currencyPanel.add(unitField);
        // Display-only field; updateLabels fills it with the selected currency's unit, and it is
        // blank while no currency is selected.
        unitField.setDefaultText("100");
        unitField.setEnabled(false);

        // Amount grid layout: row 0 nominal; row 1 term from/to and the no-maturity box; row 3
        // headings for currency, rate and CHF; row 4 tax value; row 5 interest income; row 6
        // spacer; row 7 the withholding and zero-value boxes.
        amountPanel.setBorder(createTitledBorder());
        grid = new GridBagConstraints();
        grid.weightx = 1;
        grid.fill = GridBagConstraints.HORIZONTAL;
        grid.gridx = 0;
        grid.gridy = 1;
        add(artPanel, grid);
        artPanel.setLayout(new GridBagLayout());
        grid = new GridBagConstraints();
        grid.anchor = GridBagConstraints.WEST;
        artPanel.add(artLabel, grid);
        artLabel.setText("Art");
        grid = new GridBagConstraints();
        grid.fill = GridBagConstraints.HORIZONTAL;
        grid.weightx = 1;
        grid.gridy = 0;
        grid.gridx = 1;
        artPanel.add(kindCombo, grid);
        grid = new GridBagConstraints();
        grid.anchor = GridBagConstraints.WEST;
        grid.gridx = 0;
        grid.gridy = 1;
        artPanel.add(descriptionLabel, grid);
        descriptionLabel.setText("Bezeichnung");
        grid = new GridBagConstraints();
        grid.fill = GridBagConstraints.HORIZONTAL;
        grid.gridx = 1;
        grid.gridy = 1;
        artPanel.add(descriptionField, grid);
        descriptionField.setLength(30);
        grid = new GridBagConstraints();
        grid.gridy = 2;
        grid.gridx = 0;
        artPanel.add(spacerPanel, grid);
        spacerPanel.setPreferredSize(parentDialog.panelSize);
        spacerPanel.setLayout(new GridBagLayout());
        grid = new GridBagConstraints();
        grid.fill = GridBagConstraints.HORIZONTAL;
        grid.gridx = 0;
        grid.gridy = 3;
        grid.gridwidth = 2;
        artPanel.add(currencySwitch, grid);
        grid = new GridBagConstraints();
        grid.anchor = GridBagConstraints.SOUTHWEST;
        grid.fill = GridBagConstraints.HORIZONTAL;
        grid.gridx = 0;
        grid.gridy = 2;
        add(debtorPanel, grid);
        debtorPanel.setLayout(new GridBagLayout());
        grid = new GridBagConstraints();
        grid.anchor = GridBagConstraints.WEST;
        grid.ipadx = 10;
        debtorPanel.add(nameLabel, grid);
        nameLabel.setText("Name");
        nameField.setLength(30);
        grid = new GridBagConstraints();
        grid.fill = GridBagConstraints.HORIZONTAL;
        grid.weightx = 1;
        grid.gridy = 0;
        grid.gridx = 1;
        debtorPanel.add(nameField, grid);
        grid = new GridBagConstraints();
        grid.anchor = GridBagConstraints.WEST;
        grid.gridy = 1;
        grid.gridx = 0;
        debtorPanel.add(streetLabel, grid);
        streetLabel.setText("Strasse");
        grid = new GridBagConstraints();
        grid.gridy = 2;
        grid.gridx = 1;
        grid.fill = GridBagConstraints.HORIZONTAL;
        debtorPanel.add(addressField, grid);
        // The zip/city label has its own constraints because it is added after the street field,
        // into row 2 beside addressField.
        GridBagConstraints zipLabelGrid = new GridBagConstraints();
        zipLabelGrid.anchor = GridBagConstraints.WEST;
        zipLabelGrid.gridy = 2;
        zipLabelGrid.gridx = 0;
        grid = new GridBagConstraints();
        grid.fill = GridBagConstraints.HORIZONTAL;
        grid.gridy = 1;
        grid.gridx = 1;
        debtorPanel.add(streetField, grid);
        debtorPanel.add(zipLabel, zipLabelGrid);
        zipLabel.setText("PLZ / Ort");
        streetField.setLength(30);
        grid = new GridBagConstraints();
        grid.gridy = 3;
        grid.gridx = 0;
        debtorPanel.add(zipPanel, grid);
        zipPanel.setPreferredSize(parentDialog.panelSize);
        zipPanel.setLayout(new GridBagLayout());
        grid = new GridBagConstraints();
        grid.fill = GridBagConstraints.HORIZONTAL;
        grid.gridy = 4;
        grid.gridx = 0;
        add(amountPanel, grid);
        amountPanel.setLayout(new GridBagLayout());
        grid = new GridBagConstraints();
        grid.fill = GridBagConstraints.HORIZONTAL;
        grid.gridy = 5;
        grid.gridx = 0;
        add(attachmentField, grid);
        grid = new GridBagConstraints();
        grid.gridy = 0;
        grid.gridx = 0;
        grid.anchor = GridBagConstraints.WEST;
        amountPanel.add(nominalLabel, grid);
        nominalLabel.setText("Nennwert");
        grid = new GridBagConstraints();
        grid.fill = GridBagConstraints.HORIZONTAL;
        grid.anchor = GridBagConstraints.WEST;
        grid.gridy = 0;
        grid.gridx = 1;
        amountPanel.add(nominalField, grid);
        nominalField.setLength(8);
        nominalField.setToolTipText(HINT_LOAN_SCREEN);
        grid = new GridBagConstraints();
        grid.anchor = GridBagConstraints.WEST;
        grid.gridy = 1;
        grid.gridx = 0;
        amountPanel.add(termLabel, grid);
        termLabel.setText("Laufzeit von/bis");
        grid = new GridBagConstraints();
        grid.anchor = GridBagConstraints.WEST;
        grid.gridy = 1;
        grid.gridx = 1;
        grid.fill = GridBagConstraints.HORIZONTAL;
        amountPanel.add(termFromField, grid);
        // Limits both term dates to the span 01.01.1900 to 01.01.2100.
        termFromField.setRange("01.01.1900", "01.01.2100");
        grid = new GridBagConstraints();
        grid.anchor = GridBagConstraints.WEST;
        grid.gridy = 1;
        grid.gridx = 2;
        amountPanel.add(termToField, grid);
        termToField.setRange("01.01.1900", "01.01.2100");

        grid = new GridBagConstraints();
        grid.fill = GridBagConstraints.HORIZONTAL;
        grid.anchor = GridBagConstraints.WEST;
        grid.gridy = 1;
        grid.gridx = 3;
        noFixedMaturityCheck.setText("kein fester Verfall");
        amountPanel.add(noFixedMaturityCheck, grid);
        // Ticking the box means there is no end date, so any term-to date is cleared, after a
        // confirmation if one was entered. Declining unticks the box and returns before the
        // refresh. Unticking only refreshes, and refreshLayout then re-enables termToField.
        noFixedMaturityCheck.addActionListener(
                new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if (noFixedMaturityCheck.isSelected()) {
                            if (termToField.isClear()
                                    || MessageDialog.confirmDiscardDefault()) {
                                termToField.clearValue();
                            } else {
                                noFixedMaturityCheck.setSelected(false);
                                return;
                            }
                        }
                        refreshLayout();
                    }
                });
        grid = new GridBagConstraints();
        grid.anchor = GridBagConstraints.WEST;
        grid.gridy = 4;
        grid.gridx = 0;
        amountPanel.add(taxValueLabel, grid);
        // Initial label. updateLabels later replaces the prefix with the active group's value
        // title while keeping the reference date.
        taxValueLabel.setText("Steuerwert " + TaxData.AppSettings.getReferenceDate());
        grid = new GridBagConstraints();
        grid.fill = GridBagConstraints.HORIZONTAL;
        grid.anchor = GridBagConstraints.WEST;
        grid.gridy = 4;
        grid.gridx = 1;
        amountPanel.add(taxValueForeignField, grid);
        taxValueForeignField.setToolTipText(HINT_LOAN_SCREEN);
        taxValueForeignField.setMax(99999999);
        // Shared by the tax value, interest income and both rate inputs. Leaving any of them
        // recomputes both CHF columns.
        FocusAdapter focusHandler =
                new FocusAdapter() {

                    @Override
                    public void focusLost(FocusEvent e) {
                        updateInterestAmounts();
                    }
                };
        taxValueForeignField.addFocusListener(focusHandler);

        grid = new GridBagConstraints();
        grid.fill = GridBagConstraints.HORIZONTAL;
        grid.anchor = GridBagConstraints.WEST;
        grid.gridy = 4;
        grid.gridx = 2;
        amountPanel.add(exchangeRateField, grid);
        // Rates carry five decimals and are capped by the shared rate limit; the interest rate
        // field gets the same settings below.
        exchangeRateField.setMaxValue(Limits.WV_KURS_MAX.getValue());
        exchangeRateField.setDecimals(5);
        exchangeRateField.addFocusListener(focusHandler);

        grid = new GridBagConstraints();
        grid.anchor = GridBagConstraints.WEST;
        grid.gridy = 5;
        grid.gridx = 0;
        amountPanel.add(interestIncomeLabel, grid);
        interestIncomeLabel.setText("Zinsertrag");
        grid = new GridBagConstraints();
        grid.fill = GridBagConstraints.HORIZONTAL;
        grid.anchor = GridBagConstraints.WEST;
        grid.gridy = 5;
        grid.gridx = 1;
        amountPanel.add(interestIncomeForeignField, grid);
        interestIncomeForeignField.setDecimals(2);
        interestIncomeForeignField.setToolTipText(HINT_LOAN_SCREEN);
        interestIncomeForeignField.setMinValue(0);
        interestIncomeForeignField.setMax(99999999);
        interestIncomeForeignField.addFocusListener(focusHandler);

        grid = new GridBagConstraints();
        grid.anchor = GridBagConstraints.EAST;
        grid.gridy = 7;
        grid.gridx = 4;
        amountPanel.add(taxValueZeroCheck, grid);
        taxValueZeroCheck.setText("Steuerwert = 0");
        // Ticking the box declares a zero tax value, so the entered tax value and rate are
        // cleared, with a confirmation if either holds a value. validateMaturityDates, reached
        // through refreshLayout, then keeps both fields disabled while the box stays ticked.
        // Declining unticks the box again.
        taxValueZeroCheck.addActionListener(
                new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if (taxValueZeroCheck.isSelected()) {
                            if (taxValueForeignField.isClear()
                                    && exchangeRateField.isClear()
                                    || MessageDialog.confirmDiscardDefault()) {
                                taxValueForeignField.clearValue();
                                exchangeRateField.clearValue();
                            } else {
                                taxValueZeroCheck.setSelected(false);
                            }
                        }
                        refreshLayout();
                    }
                });

        grid = new GridBagConstraints();
        grid.fill = GridBagConstraints.HORIZONTAL;
        grid.anchor = GridBagConstraints.WEST;
        grid.gridy = 5;
        grid.gridx = 2;
        amountPanel.add(interestRateField, grid);
        interestRateField.setDecimals(5);
        interestRateField.setMaxValue(Limits.WV_KURS_MAX.getValue());
        interestRateField.addFocusListener(focusHandler);

        // The withholding box sits in row 7 and spans three columns, leaving column 4 for the
        // zero-value box.
        GridBagConstraints withholdingGrid = new GridBagConstraints();
        withholdingGrid.anchor = GridBagConstraints.WEST;
        withholdingGrid.gridy = 7;
        withholdingGrid.gridx = 0;
        withholdingGrid.gridwidth = 3;

        GridBagConstraints blankGrid = new GridBagConstraints();
        blankGrid.gridy = 6;
        blankGrid.gridx = 0;
        grid = new GridBagConstraints();
        grid.anchor = GridBagConstraints.WEST;
        grid.gridy = 5;
        grid.gridx = 3;
        amountPanel.add(interestIncomeChfField, grid);
        interestIncomeChfField.setDecimals(2);
        // Read-only CHF interest column, filled only by updateInterestAmounts.
        interestIncomeChfField.setEnabled(false);

        grid = new GridBagConstraints();
        grid.fill = GridBagConstraints.HORIZONTAL;
        grid.weightx = 1;
        grid.gridy = 5;
        grid.gridx = 4;
        // The filler's weightx of 1 takes up extra width to the right of the CHF column, keeping
        // the amount columns left-aligned.
        amountPanel.add(fillerPanel, grid);
        amountPanel.add(blankPanel, blankGrid);
        blankPanel.setPreferredSize(parentDialog.panelSize);
        blankPanel.setLayout(new GridBagLayout());
        amountPanel.add(withholdingTaxCheck, withholdingGrid);
        withholdingTaxCheck.setText("mit Verrechnungssteuerabzug");
        // The bottom panel's vertical weight takes any spare height, so the sections above stay
        // packed at the top.
        GridBagConstraints bottomGrid = new GridBagConstraints();
        bottomGrid.fill = GridBagConstraints.VERTICAL;
        bottomGrid.weighty = 1.0;
        bottomGrid.gridy = 6;
        bottomGrid.gridx = 0;
        grid = new GridBagConstraints();
        grid.gridy = 5;
        grid.gridx = 0;
        // Shares row 5 with the attachment panel. refreshLayout shows it only when no group
        // exists, and the attachment panel only for kind 5, which has a group, so at most one of
        // the two is visible.
        add(notAvailablePanel, grid);
        notAvailablePanel.setPreferredSize(parentDialog.notAvailableSize);
        add(bottomPanel, bottomGrid);
        bottomPanel.setLayout(new GridBagLayout());

        // Completes the form by adding the heading cells, building the field groups and wiring the
        // kind and date listeners.
        initFieldGroups();
    }

    /**
     * Fills the kind list, adds the currency heading cells, builds the field groups and maps them
     * to kind ids. It also wires the kind, end-date and date-range handlers, which all lead to
     * refreshLayout or validateMaturityDates.
     */
    protected void initFieldGroups() {
        kindCombo.setList(Steueroptionen.GUTHABEN_ARTEN);

        GridBagConstraints grid = new GridBagConstraints();
        grid.gridy = 3;
        grid.gridx = 1;
        amountPanel.add(currencyCodeLabel, grid);
        // Initial text only; updateLabels overwrites it with the selected currency, CHF, or an
        // empty string.
        currencyCodeLabel.setText("XYZ");
        grid = new GridBagConstraints();
        grid.anchor = GridBagConstraints.WEST;
        grid.gridy = 3;
        grid.gridx = 3;
        amountPanel.add(chfLabel, grid);
        chfLabel.setText("CHF");
        chfLabel.setHorizontalAlignment(JLabel.CENTER);
        grid = new GridBagConstraints();
        grid.gridy = 3;
        grid.gridx = 2;
        amountPanel.add(rateLabel, grid);
        rateLabel.setText("Kurs");
        grid = new GridBagConstraints();
        grid.anchor = GridBagConstraints.WEST;
        grid.gridy = 4;
        grid.gridx = 3;
        amountPanel.add(taxValueChfField, grid);
        taxValueChfField.setEnabled(false);

        // Each group takes the components it shows, the text for nameLabel, the value title used
        // by updateLabels, and two flags, one of which is read back as withholdingAllowed. Groups
        // share the same component instances, which the kind listener relies on when it compares
        // them by identity.
        FieldGroup loanFields =
                new FieldGroup(new Component[]{nameLabel, nameField, zipLabel, addressField,
                    nominalLabel, nominalField, termLabel, termFromField, termToField,
                    noFixedMaturityCheck, taxValueLabel, taxValueForeignField,
                    interestIncomeLabel,
                    interestIncomeForeignField, withholdingTaxCheck}, "Gesellschaft", "Steuerwert",
                               true, false, this);
        // Same as loanFields but without noFixedMaturityCheck.
        FieldGroup loanFields2 =
                new FieldGroup(new Component[]{nameLabel, nameField, zipLabel, addressField,
                    nominalLabel, nominalField, termLabel, termFromField, termToField,
                    taxValueLabel, taxValueForeignField,
                    interestIncomeLabel,
                    interestIncomeForeignField, withholdingTaxCheck}, "Gesellschaft", "Steuerwert",
                               true, false, this);
        // Adds the street field and drops the nominal and term fields.
        FieldGroup shareFields = new FieldGroup(new Component[]{
                    nameLabel, nameField, streetLabel, streetField, zipLabel, addressField,
                    taxValueLabel, taxValueForeignField, interestIncomeLabel,
                    interestIncomeForeignField, withholdingTaxCheck}, "Gesellschaft", "Wert", false,
                                                true, this);
        FieldGroup accountFields2 =
                new FieldGroup(new Component[]{nameLabel, nameField, zipLabel, addressField,
                    taxValueLabel, taxValueForeignField, interestIncomeLabel,
                    interestIncomeForeignField, withholdingTaxCheck}, "Gesellschaft", "Wert", true,
                               true, this);
        // The only group that shows the description field, which abrechnen requires for kind 8.
        FieldGroup allowedFields =
                new FieldGroup(new Component[]{descriptionLabel, descriptionField, nameLabel,
                    nameField, streetLabel, streetField, zipLabel, addressField, taxValueLabel,
                    taxValueForeignField, interestIncomeLabel,
                    interestIncomeForeignField, withholdingTaxCheck}, "Name, Vorname / Gesellschaft",
                               "Wert", true, true, this);
        // The only group that lists attachmentField, and it is mapped to kind 5, matching the kind
        // test in refreshLayout.
        FieldGroup invoiceFields =
                new FieldGroup(new Component[]{nameLabel, nameField, streetLabel, streetField,
                    zipLabel, addressField, taxValueLabel, taxValueForeignField, interestIncomeLabel,
                    interestIncomeForeignField, withholdingTaxCheck, attachmentField},
                               "Name, Vorname / Gesellschaft",
                               "Wert", true, true, this);

        // Ids 1 and 2 share loanFields, and 6 and 7 share accountFields2. Switching between such a
        // pair hides nothing, so the kind listener finds every old field in the new group and asks
        // nothing.
        m_fieldGroups = new HashMap<Integer, FieldGroup>();
        m_fieldGroups.put(new Integer(1), loanFields);
        m_fieldGroups.put(new Integer(2), loanFields);
        m_fieldGroups.put(new Integer(3), loanFields2);
        m_fieldGroups.put(new Integer(4), shareFields);
        m_fieldGroups.put(new Integer(5), invoiceFields);
        m_fieldGroups.put(new Integer(6), accountFields2);
        m_fieldGroups.put(new Integer(7), accountFields2);
        m_fieldGroups.put(new Integer(8), allowedFields);

        // Guards a kind change that would hide data. Two cases are checked in order: first, filled
        // fields missing from the new group; second, entering a first group or losing withholding
        // permission.
        kindCombo.addActionListener(
                new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        int newKind = kindCombo.getSelectedId();
                        FieldGroup oldFields =
                                m_fieldGroups.get(new Integer(m_kind));
                        FieldGroup newFields = m_fieldGroups.get(new Integer(newKind));
                        // First pass: look for a filled Validatable in the old group that the new
                        // group does not contain, judged by instance identity. The first such
                        // field alone triggers the question, and either answer ends the handler.
                        if (oldFields != null && newFields != null) {
                            for (int i = 0; i < oldFields.getComponentCount(); i++) {
                                if (oldFields.getComponent(i) instanceof Validatable) {
                                    boolean exists = false;
                                    for (int o = 0; o < newFields.getComponentCount(); o++) {
                                        if (oldFields.getComponent(i) == newFields.getComponent(o)) {
                                            exists = true;
                                            break;
                                        }
                                    }
                                    if (! exists
                                            && ! ((Validatable) oldFields.getComponent(i)).isClear()) {
                                        if (MessageDialog.confirm(
                                                parentDialog,
                                                "Durch den Wechsel können Eingabefelder ausgeblendet werden.\n"
                                                + "Die darin erfassten Daten werden gelöscht.\n\n"
                                                + "Wollen Sie wechseln?")) {
                                            // On acceptance the kind is committed and the handler
                                            // returns here, so the clear-all branch below is
                                            // skipped. notifyChanged fires only when the
                                            // withholding permission differs between the two
                                            // groups.
                                            m_kind = newKind;
                                            if (oldFields.withholdingAllowed != newFields.withholdingAllowed) {
                                                parentDialog.notifyChanged();
                                            }
                                            refreshLayout();
                                            CompoLib.unmarkAllIn(OtherAssetsPanel.this);
                                            return;
                                        }

                                        // On refusal the combo is reset to the kind still in
                                        // effect.
                                        kindCombo.setSelectedId(m_kind);
                                        return;
                                    }
                                }
                            }
                        }
                        // Second case: there is no old group, as on the first selection from kind
                        // 0, or the switch moves from a group allowing withholding to one that
                        // does not. The whole main form is then cleared, after a confirmation if
                        // anything in it is filled.
                        if (oldFields == null
                                || oldFields.withholdingAllowed
                                && newFields != null && ! newFields.withholdingAllowed) {
                            if (! CompoLib.isAllClear(parentDialog.mainForm)
                                    && ! MessageDialog.confirmDiscardDefault()) {
                                kindCombo.setSelectedId(m_kind);
                                return;
                            }
                            m_kind = newKind;
                            CompoLib.clearAllIn(parentDialog.mainForm);
                            parentDialog.mainForm.revalidate();
                            refreshLayout();
                            parentDialog.notifyChanged();
                        }
                        // Common end, also reached after the clear above: commit the kind, re-lay
                        // out, tell the dialog about the change and remove validation marks left
                        // from the old kind.
                        m_kind = newKind;
                        refreshLayout();
                        parentDialog.notifyChanged();
                        CompoLib.unmarkAllIn(OtherAssetsPanel.this);
                    }
                });
        // Leaving the end date re-checks whether the position matured before the reference date.
        termToField.addFocusListener(
                new FocusAdapter() {

                    @Override
                    public void focusLost(FocusEvent e) {
                        validateMaturityDates();
                    }
                });
        // One verifier covers both term dates. Focus is released only when the base range check
        // passes and the maturity check is not refused.
        DateField.DateRangeVerifier verifier =
                new DateField.DateRangeVerifier(termFromField, termToField) {

                    @Override
                    public boolean shouldYieldFocus(JComponent input) {
                        if (super.shouldYieldFocus(input)) {
                            // The verifier is detached while validateMaturityDates may show a
                            // modal confirmation, so the dialog taking focus does not run this
                            // verifier again. A refusal returns false and keeps focus in the date
                            // field.
                            input.setInputVerifier(null);
                            boolean success = validateMaturityDates();
                            input.setInputVerifier(this);
                            return success;
                        } else {
                            return false;
                        }
                    }
                };
        termFromField.setInputVerifier(verifier);
        termToField.setInputVerifier(verifier);
        // Gives the switch access to this panel's currency combo.
        currencySwitch.currencyBox = currencyCombo;
    }

    /**
     * Re-derives the whole visible state from kindCombo's current selection, not from m_kind. It
     * is called by nearly every listener, by einrichten and by the switch callbacks. It may open a
     * confirmation dialog through validateMaturityDates, so it must run on the event thread.
     */
    protected void refreshLayout() {
        byte kind = (byte) kindCombo.getSelectedId();
        FieldGroup fieldGroup = m_fieldGroups.get(new Integer(kind));

        // A kind with no group shows only the not-available panel, but the currency bar and
        // attachment handling below still run before the early return.
        debtorPanel.setVisible(fieldGroup != null);
        amountPanel.setVisible(fieldGroup != null);
        notAvailablePanel.setVisible(fieldGroup == null);

        currencySwitch.updateView();

        // Runs before the visibility pass so a matured position's tax value fields are already
        // cleared and disabled.
        validateMaturityDates();

        boolean foreignCurrencyVisible = foreignCurrencyCheck.isSelected();
        currencyCombo.setVisible(foreignCurrencyVisible);
        unitLabel.setVisible(foreignCurrencyVisible);
        unitField.setVisible(foreignCurrencyVisible);
        rateLabel.setVisible(foreignCurrencyVisible);
        exchangeRateField.setVisible(foreignCurrencyVisible);
        interestRateField.setVisible(foreignCurrencyVisible);
        // The currency heading stays visible even in CHF mode, where updateLabels sets it to CHF.
        currencyCodeLabel.setVisible(true);
        rateLabel.setVisible(foreignCurrencyVisible);
        chfLabel.setVisible(foreignCurrencyVisible);
        taxValueChfField.setVisible(foreignCurrencyVisible);
        interestIncomeChfField.setVisible(foreignCurrencyVisible);
        // Recomputes the CHF columns now that the rate fields may have become visible or hidden.
        updateInterestAmounts();

        // Outside kind 5, or with a domestic debtor, attachment data is discarded, not just
        // hidden.
        if (kind != 5
                || currencySwitch.isDomestic()) {
            attachmentField.clearValue();
            attachmentField.updateVisibility();
        }
        // Requires kind 5, a foreign debtor and a claimed flat tax credit. It is applied here
        // because the early return below skips the second setVisible when no group exists.
        boolean attachmentVisible =
                kind == 5
                && ! currencySwitch.isDomestic() && TaxData.AppContext.securities.isFlatTaxCreditClaimed();
        attachmentField.setVisible(attachmentVisible);

        if (fieldGroup == null) {
            return;
        }
        // Every component any group can show. All of them are hidden, the group then activates its
        // own, and any Validatable still hidden afterwards is cleared. As a result, data in fields
        // the new kind does not use is dropped.
        Component[] allComponents = {
            descriptionLabel, descriptionField, nameLabel, nameField, streetLabel,
            streetField, zipLabel, addressField, nominalLabel, nominalField, termLabel,
            termFromField, termToField, noFixedMaturityCheck, taxValueLabel, taxValueForeignField,
            interestIncomeLabel, interestIncomeForeignField, withholdingTaxCheck, attachmentField
        };
        for (int i = 0; i < allComponents.length; i++) {
            allComponents[i].setVisible(false);
        }

        for (int i = 0; i < fieldGroup.getComponents().length; i++) {
            fieldGroup.activate(i);
        }
        for (int i = 0; i < allComponents.length; i++) {
            if (allComponents[i] instanceof Validatable) {
                if (! ((JComponent) allComponents[i]).isVisible()) {
                    ((Validatable) allComponents[i]).clearValue();
                }
            }
        }
        // Each group supplies its own name caption, for example a company-only caption or one that
        // also allows a person's name.
        nameLabel.setText(fieldGroup.getLabel());
        updateLabels();
        // Groups that disallow withholding also force the box off, so a hidden tick cannot reach
        // abrechnen.
        withholdingTaxCheck.setEnabled(fieldGroup.isWithholdingAllowed());
        if (! fieldGroup.isWithholdingAllowed()) {
            withholdingTaxCheck.setSelected(false);
        }
        // Gives the end-date, CHF and rate columns and the CHF heading one common width: the
        // larger of the start date's current and natural widths, or the CHF tax value field's when
        // the date row is hidden. Example: a start date 96 wide with a natural width of 88 sets
        // all five to 96.
        int labelWidth = Math.max(termFromField.getWidth(), termFromField.getFieldWidth());
        if (! termFromField.isVisible()) {
            labelWidth = Math.max(taxValueChfField.getWidth(), taxValueChfField.getFieldWidth());
        }
        termToField.setWidth(labelWidth);
        taxValueChfField.setWidth(labelWidth);
        interestIncomeChfField.setWidth(labelWidth);
        exchangeRateField.setWidth(labelWidth);
        interestRateField.setWidth(labelWidth);
        chfLabel.setPreferredSize(
                new Dimension(labelWidth, chfLabel.getPreferredSize().height));

        // The end date can be edited only while the no-maturity box is unticked.
        termToField.setEnabled(! noFixedMaturityCheck.isSelected());

        // The attachment hint appears only in groups that disallow withholding; the other groups
        // get an empty tooltip.
        String toolTip = fieldGroup.withholdingAllowed ? "" : "Bitte Belege beilegen";
        nameField.setToolTipText(toolTip);
        addressField.setToolTipText(toolTip);
        termFromField.setToolTipText(toolTip);
        termToField.setToolTipText(toolTip);
        // Applied again because activating the group may have changed the attachment panel's
        // visibility, since invoiceFields lists it.
        attachmentField.setVisible(attachmentVisible);
        // Lets the dialog fit itself to the new set of visible components.
        parentDialog.smartPack();
    }

    /**
     * Fills both read-only CHF columns. In foreign-currency mode each rate is quoted per currency
     * unit: year-end rate 95.5, unit 100 and a tax value of 1000 give 1000 × 0.955 = 955 CHF, and
     * the interest line uses the interest rate field the same way. In CHF mode the values are
     * copied unchanged. This expects a selected currency whenever the foreign-currency box is
     * ticked.
     */
    void updateInterestAmounts() {
        if (foreignCurrencyCheck.isSelected()) {
            double rate =
                    exchangeRateField.getValue() / currencyCombo.getWaehrung().getEinheit();
            taxValueChfField.setValue(taxValueForeignField.getValue() * rate);
            rate =
                    interestRateField.getValue() / currencyCombo.getWaehrung().getEinheit();
            interestIncomeChfField.setValue(interestIncomeForeignField.getValue() * rate);
        } else {
            taxValueChfField.setValue(taxValueForeignField.getValue());
            interestIncomeChfField.setValue(interestIncomeForeignField.getValue());
        }
    }

    /**
     * Sets the unit field, currency heading, nominal label and value label from the currency state
     * and from the group for kindCombo's current selection.
     */
    protected void updateLabels() {
        if (currencyCombo.getWaehrung() != null) {
            unitField.setText("" + currencyCombo.getWaehrung().getEinheit());
            currencyCodeLabel.setText(currencyCombo.getWaehrung().toString());
        } else {
            unitField.setText("");
            // With no currency chosen, the heading reads CHF in CHF mode and stays blank while
            // foreign-currency entry awaits a currency.
            if (! foreignCurrencyCheck.isSelected()) {
                currencyCodeLabel.setText("CHF");
            } else {
                currencyCodeLabel.setText("");
            }
        }
        // Nominal label cases: CHF for a domestic debtor entered in CHF; the switch's currency for
        // any foreign debtor; otherwise the combo's currency, for a domestic debtor entering a
        // foreign currency.
        if (currencySwitch.isDomestic() && ! foreignCurrencyCheck.isSelected()) {
            nominalLabel.setText("Nennwert in CHF");
        } else if (! currencySwitch.isDomestic()) {
            nominalLabel.setText("Nennwert in " + currencySwitch.getCurrencyName());
        } else {
            nominalLabel.setText(
                    "Nennwert in " + currencyCombo.getWaehrung().toString());
        }
        // The value title comes from the active group, with the generic value title and the
        // reference date as fallback when the kind has no group.
        FieldGroup fieldGroup =
                m_fieldGroups.get(new Integer(kindCombo.getSelectedId()));
        if (fieldGroup != null) {
            taxValueLabel.setText(
                    fieldGroup.getValueTitle() + " " + TaxData.AppSettings.getReferenceDate());
        } else {
            taxValueLabel.setText("Wert " + TaxData.AppSettings.getReferenceDate());
        }
    }

    // returns false if the user declined clearing the tax value
    protected boolean validateMaturityDates() {
        // Hides the tax value when the end date lies before the tax reference date, except in mode
        // 2. For example, an end date mid-year with a reference date at year end means the
        // position has matured. The tax value and rate are then cleared and disabled and the
        // zero-value box hidden. If either field held a value the user is asked first, and a
        // refusal keeps the values and makes the method return false.
        boolean returnValue = true;
        GregorianCalendar maturityDate =
                AppUtils.parseGermanDate(termToField.getText());
        boolean hideValue = false;
        if (maturityDate != null) {
            GregorianCalendar taxDate =
                    AppUtils.parseGermanDate(TaxData.AppSettings.getReferenceDate());
            if (taxDate.after(maturityDate)
                    && TaxData.AppSettings.getMode() != 2) {
                if (taxValueForeignField.isClear()
                        && exchangeRateField.isClear()) {
                    hideValue = true;
                } else {
                    hideValue =
                            MessageDialog.confirm(
                            parentDialog,
                            "Beim Wechsel wird der Steuerwert gelöscht.\nWollen Sie wechseln?");
                    if (! hideValue) {
                        returnValue = false;
                    }
                }
            }
        }
        if (hideValue) {
            taxValueForeignField.clearValue();
            taxValueForeignField.setEnabled(false);
            exchangeRateField.clearValue();
            exchangeRateField.setEnabled(false);
            taxValueZeroCheck.setVisible(false);
            // The zero-value box is unticked along with being hidden, so it cannot keep the fields
            // disabled once the date changes again.
            taxValueZeroCheck.setSelected(false);
        } else {
            // When not matured, the tax value and rate are editable unless a zero tax value is
            // declared.
            taxValueForeignField.setEnabled(! taxValueZeroCheck.isSelected());
            exchangeRateField.setEnabled(! taxValueZeroCheck.isSelected());
            interestIncomeForeignField.notYellow();
            taxValueZeroCheck.setVisible(true);
        }
        return returnValue;
    }

    @Override
    public void einrichten() {
        helpNr = 142;
        DarlehenPosition darlehen = parentDialog.position;
        // The kind is applied first so the visibility-dependent loads below run against it.
        kindCombo.setSelectedId(darlehen.variant);
        currencySwitch.setDomestic(darlehen.isForeign());
        currencySwitch.setDomestic(darlehen.isInland());
        foreignCurrencyCheck.setSelected(darlehen.foreignCurrency);
        currencyCombo.setWaehrung(darlehen.currencyCode);
        exchangeRateField.setValue(darlehen.getExchangeRate());
        interestRateField.setValue(darlehen.getInterestRate());
        descriptionField.setText(
                descriptionField.isVisible() ? darlehen.getDescription() : "");
        nameField.setText(darlehen.getName());
        streetField.setText(streetField.isVisible() ? darlehen.getStreet() : "");
        addressField.setZip(darlehen.getZip());
        addressField.setCity(darlehen.getCity());
        nominalField.setValue(nominalField.isVisible() ? darlehen.getNominal() : 0.0);
        termFromField.setText(termFromField.isVisible() ? darlehen.getTermFrom() : "");
        termToField.setText(termToField.isVisible() ? darlehen.getTermTo() : "");
        taxValueForeignField.setValue(
                taxValueForeignField.isVisible() ? darlehen.getTaxValueForeign() : 0.0);

        taxValueZeroCheck.setSelected(darlehen.taxValueZero);
        interestIncomeForeignField.setValue(darlehen.getInterestIncome());
        // Withholding is restored only when the current layout enables the box, otherwise it is
        // loaded as unticked.
        withholdingTaxCheck.setSelected(withholdingTaxCheck.isEnabled()
                ? darlehen.isWithholdingTax() : false);
        noFixedMaturityCheck.setSelected(darlehen.noFixedMaturity);
        // A date-based position that matured before the reference date, outside mode 2, drops its
        // stored tax value and rate on load, matching what validateMaturityDates enforces during
        // editing.
        if (darlehen.isDateBased()
                && TaxData.AppSettings.getMode() != 2
                && termToField.hasValue()
                && AppUtils.parseGermanDate(TaxData.AppSettings.getReferenceDate()).after(
                AppUtils.parseGermanDate(darlehen.getTermTo()))) {
            taxValueForeignField.clearValue();
            exchangeRateField.clearValue();
        }
        attachmentField.loadFromModel();

        validateMaturityDates();
        refreshLayout();
    }

    @Override
    public boolean abrechnen() {
        byte kind = (byte) kindCombo.getSelectedId();
        boolean ok = currencySwitch.validateInput();
        Validatable[] selectFields = null;
        Validatable[][] clearFields = null;
        Validatable[][] requiredFields = null;
        FormValidator validator;
        // Chooses the validator by kind. Each Condition is built from a boolean evaluated right
        // here, so the rules reflect the form state at the moment of the call, such as whether the
        // tax value field is enabled.
        switch (kind) {
            case 1:
            case 2:
            case 3:
                // Loan kinds: name, address, nominal and start date are listed first. The end date
                // is required unless the no-maturity box is ticked; the tax value when enabled and
                // not optional; interest income when the tax value is disabled; and each rate when
                // its amount is entered in a foreign currency.
                selectFields = new Validatable[]{
                    nameField, addressField, nominalField, termFromField};
                clearFields = null;
                requiredFields = new Validatable[][]{
                    {new FormValidator.Condition(! noFixedMaturityCheck.isSelected()),
                termToField},
                    {new FormValidator.Condition(taxValueForeignField.isEnabled()
                        && ! TaxData.AppSettings.isTaxValueOptional()), taxValueForeignField},
                    {new FormValidator.Condition(! taxValueForeignField.isEnabled()),
                interestIncomeForeignField},
                    {new FormValidator.Condition(taxValueForeignField.isEnabled()
                        && foreignCurrencyCheck.isSelected()
                        && taxValueForeignField.hasValue()),
                exchangeRateField},
                    {new FormValidator.Condition(interestIncomeForeignField.hasValue()
                        && foreignCurrencyCheck.isSelected()),
                interestRateField},};
                validator = new FormValidator(
                        selectFields, clearFields, requiredFields);
                break;
            // Kinds 4, 6 and 7 list only the name, plus the two rate rules for foreign-currency
            // entry.
            case 4:
            case 6:
            case 7:
                validator = new FormValidator(
                        new Validatable[]{nameField},
                        null,
                        new Validatable[][]{
                            {new FormValidator.Condition(
                        taxValueForeignField.isEnabled() && foreignCurrencyCheck.isSelected()),
                exchangeRateField},
                            {new FormValidator.Condition(interestIncomeForeignField.hasValue()
                        && foreignCurrencyCheck.isSelected()), interestRateField}});
                break;
            // Kind 5 uses the same rules as 4, 6 and 7; its attachment panel is checked separately
            // below.
            case 5:
                validator = new FormValidator(
                        new Validatable[]{nameField},
                        null,
                        new Validatable[][]{
                            {new FormValidator.Condition(
                        taxValueForeignField.isEnabled() && foreignCurrencyCheck.isSelected()),
                exchangeRateField},
                            {new FormValidator.Condition(interestIncomeForeignField.hasValue()
                        && foreignCurrencyCheck.isSelected()), interestRateField}});
                break;
            // Kind 8 also lists the description, the only field that separates it visually from
            // the others.
            case 8:
                validator = new FormValidator(
                        new Validatable[]{descriptionField, nameField},
                        null,
                        new Validatable[][]{
                            {new FormValidator.Condition(taxValueForeignField.isEnabled() && foreignCurrencyCheck.isSelected()),
                exchangeRateField},
                            {new FormValidator.Condition(interestIncomeForeignField.hasValue()
                        && foreignCurrencyCheck.isSelected()), interestRateField}});
                break;
            // With no known kind, the kind combo itself is listed, together with the rate rules.
            default:
                validator = new FormValidator(
                        new Validatable[]{kindCombo},
                        null,
                        new Validatable[][]{
                            {new FormValidator.Condition(taxValueForeignField.isEnabled()
                        && foreignCurrencyCheck.isSelected()), exchangeRateField},
                            {new FormValidator.Condition(interestIncomeForeignField.hasValue()
                        && foreignCurrencyCheck.isSelected()), interestRateField}});
        }
        // &= does not short-circuit, so the validator and the attachment save both run even after
        // an earlier check failed.
        ok &= validator.validate();

        // The attachment panel is saved only while visible, which refreshLayout limits to kind 5
        // with a foreign debtor.
        if (attachmentField.isVisible()) {
            ok &= attachmentField.saveToModel();
        }
        if (! ok) {
            return false;
        }
        DarlehenPosition position = parentDialog.position;
        // The kind comes from the combo, the same value refreshLayout and the validator used.
        position.variant = kind;
        position.setDomicile(
                currencySwitch.isDomestic() ? Location.INLAND : Location.AUSLAND);
        // Domicile and the foreign flag are both derived from the one switch, so they are written
        // together.
        position.setForeign(! currencySwitch.isDomestic());
        position.foreignCurrency = foreignCurrencyCheck.isSelected();
        position.currencyCode = currencyCombo.getText();
        // CHF entries store unit 1, while foreign-currency entries store the currency's unit, for
        // example 100.
        position.currencyUnit =
                position.foreignCurrency ? currencyCombo.getWaehrung().getEinheit() : 1;
        position.setExchangeRate(exchangeRateField.getValue());
        position.setInterestRate(interestRateField.getValue());
        position.taxValueZero = taxValueZeroCheck.isSelected();
        // Fields hidden by the current kind store empty text or 0, so values left over from
        // another kind never reach the position.
        position.setDescription(
                descriptionField.isVisible() ? descriptionField.getText() : "");
        position.setName(nameField.getText());
        position.setStreet(streetField.isVisible() ? streetField.getText() : "");
        position.setZip(addressField.getZip());
        position.setCity(addressField.getCity());
        position.setNominal(nominalField.isVisible() ? nominalField.getLongValue() : 0L);
        position.setTermFrom(termFromField.isVisible() ? termFromField.getText() : "");
        position.setTermTo(termToField.isVisible() ? termToField.getText() : "");
        // The tax value is stored as a whole number via getLongValue, while interest income keeps
        // its two decimals.
        position.setTaxValueForeign(taxValueForeignField.getLongValue());
        position.setInterestIncome(interestIncomeForeignField.getValue());
        position.setWithholdingTax(withholdingTaxCheck.isSelected());
        position.noFixedMaturity = noFixedMaturityCheck.isSelected();
        return true;
    }

    @Override
    public void updateNominalText(short unit) {
        updateLabels();
    }

    @Override
    public void storeValues(boolean foreign) {
        refreshLayout();
    }

    @Override
    public void setNames() {
        final String panelName = "ÜbrigeGuthaben";
        setName(panelName);
        kindCombo.setName(panelName + ".Bezeichnung.Wahl");
        descriptionField.setName(panelName + ".Bezeichnung.Sonstige");
        nameField.setName(panelName + ".Name");
        addressField.setName(panelName + ".PlzOrt");
        streetField.setName(panelName + ".Strasse");
        nominalField.setName(panelName + ".Nennwert");
        termFromField.setName(panelName + ".Laufzeit.Von");
        termToField.setName(panelName + ".Laufzeit.Bis");
        noFixedMaturityCheck.setName(panelName + ".KeinFesterVerfall");
        exchangeRateField.setName(panelName + ".Kurs.Stw");
        taxValueForeignField.setName(panelName + ".Steuerwert.Fw");
        taxValueChfField.setName(panelName + ".Steuerwert.CHF");
        interestRateField.setName(panelName + ".Kurs.Zins");
        interestIncomeForeignField.setName(panelName + ".ZinsErtrag.Fw");
        interestIncomeChfField.setName(panelName + ".ZinsErtrag.CHF");

        taxValueZeroCheck.setName(panelName + ".StwIstNull");
        withholdingTaxCheck.setName(panelName + ".MitVST");

        foreignCurrencyCheck.setName(panelName + ".Fremdwährung");
        currencyCombo.setName(panelName + ".Fremdwährung.Währung");
        unitField.setName(panelName + ".Fremdwährung.Einheit");
    }
}
