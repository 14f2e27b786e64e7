/*
 * Builds and drives the Swing form for one property record: business flags, property type,
 * location, domestic or foreign address and years, self-use, tax value and rental income, stacked
 * as titled sub-panels in rows 0 to 8 of one GridBagLayout. The host dialog owns the record and
 * the sibling tabs; einrichten copies the record into the fields, and abrechnen validates the
 * fields and writes them back, returning false to keep the dialog open. The listeners added once
 * by the constructor ask before discarding dependent data and can undo a radio choice through the
 * location and property-type bytes and their previous values. The federal, pro-rata cantonal and
 * pro-rata federal rental values are not typed in: updateRentalValues derives them from the
 * cantonal value whenever that value, the self-use date or the location changes.
 */
package ch.beldador.et.ag.liegenschaften.kaufverkauf;

import ch.beldador.logging.Log;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.CheckBox;
import ch.beldador.compos.CompoLib;
import ch.beldador.compos.ConfirmAction;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.compos.input.DateField;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.input.YearField;
import ch.beldador.et.ag.utils.data.records.entries.SecurityEntry;
import ch.beldador.et.ag.utils.data.records.property.PropertyRecord;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.fields.CityField;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.tax.utils.AddressPlaces;
import ch.beldador.et.ag.utils.data.TaxData.AppSettings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Eingabepanel für die Immobiliendaten im Liegenschaften-Dialog
 * Befüllt durch das PropertyDialog
 */
public class PropertyPanel extends ActionSets {
    /**
     * Every record, sibling tab, dialog and listener factory used below is reached through this
     * reference, so the panel cannot work before the host is built.
     */
    protected PropertyDialog host;         // Host-Dialog
    /**
     * Height 0 lets the layout choose the height; only the scaled width counts. It is used as the
     * preferred size of the tax-value indent panel.
     */
    protected final Dimension narrowSize = new Dimension(AppUtils.scaleInt(240), 0);
    /**
     * Preferred size of the bottom filler panel; its scaled width sets the minimum width of the
     * single outer column.
     */
    protected final Dimension wideSize = new Dimension(AppUtils.scaleInt(620), 0);  // Breite des Panels
    /**
     * Groups make each set of radio buttons mutually exclusive. Only the property-type buttons
     * carry byte values; location is worked out from which buttons are selected.
     */
    private final RadioGroup selfUseGroup = new RadioGroup();
    private final RadioGroup foreignLocationGroup = new RadioGroup();
    private final RadioGroup locationGroup = new RadioGroup();
    /**
     * getSelectedValue on this group yields 1 to 5, matching the setValue calls in the
     * constructor.
     */
    private final RadioGroup propertyTypeGroup = new RadioGroup();
    private final JPanel businessPanel = new JPanel();
    final private CheckBox businessAssetsBox = new CheckBox();			// 'Geschäftsvermögen'
    /**
     * Package-visible so other classes in the package can read or change it directly.
     */
    final CheckBox inBookkeepingBox = new CheckBox();
    private final JPanel propertyTypePanel = new JPanel();
    /**
     * Value 1 in propertyTypeGroup.
     */
    private final RadioButton singleFamilyBox = new RadioButton();		// 'Einfamilienhaus'
    /**
     * Value 2.
     */
    private final RadioButton condominiumBox = new RadioButton();		// 'Stockwerk'
    /**
     * Value 3.
     */
    private final RadioButton multiFamilyBox = new RadioButton();		// 'Mehrfamilienhaus'
    /**
     * Value 4; every "propertyType == 4" test in this class refers to this button.
     */
    private final RadioButton landOnlyBox = new RadioButton();		// 'nur Boden'
    /**
     * Value 5.
     */
    private final RadioButton garageBox = new RadioButton();		// 'Garage / Parkplatz'
    private final JPanel locationPanel = new JPanel();
    /**
     * Selected alone means location 1 in getLocationType.
     */
    private final RadioButton cantonLocationBox = new RadioButton();		// 'AG'
    /**
     * Selected with one of the two buttons below gives location 2 or 3.
     */
    private final RadioButton outsideCantonBox = new RadioButton();		// 'ausserhalb AG'
    /**
     * Sits inside locationPanel next to outsideCantonBox, so the in-Switzerland or abroad choice
     * appears on the same line; setForeignLocationVisible shows or hides it.
     */
    private final JPanel foreignLocationPanel = new JPanel();				// Panel für Standort ausserhalb des Kantons
    private final RadioButton swissBox = new RadioButton();		// 'in CH'
    private final RadioButton abroadBox = new RadioButton();		// 'im Ausland'
    private final JPanel spacerPanel = new JPanel();
    private final JPanel buildingDataPanel = new JPanel();
    private final JLabel buildYearLabel = new JLabel();
    /**
     * Year limits are 1000 up to AppSettings.getMaxYear(); the value is shared with
     * foreignBuildYearField through the record.
     */
    final YearField buildYearField = new YearField();        // Baujahr
    private final YearField purchaseYearField = new YearField();
    private final JLabel cantonLabel = new JLabel();
    /**
     * Limited to two characters; the PLZ focus listener fills it from the postal code when the
     * location is outside the canton in Switzerland.
     */
    final TextField cantonField = new TextField();			// Kanton ausserhalb AG
    private final JLabel streetLabel = new JLabel();
    final TextField streetField = new TextField();		// Strasse
    private final JLabel postalCodeLabel = new JLabel();
    /**
     * Combines the postal code (zipField) and the place name; its entries come from
     * AddressPlaces.getPlaces().
     */
    final CityField postalCityField = new CityField();
    private final JPanel foreignBuildingPanel = new JPanel();
    private final JLabel foreignBuildYearLabel = new JLabel();
    /**
     * Domestic and foreign year and street fields are filled from the same record values; the
     * getters choose which one to read based on the location.
     */
    final YearField foreignBuildYearField = new YearField();		// Baujahr Immobilie im Ausland
    final TextField foreignCountryField = new TextField();	// Fremdland
    private final JLabel foreignPurchaseYearLabel = new JLabel();
    private final YearField foreignPurchaseYearField = new YearField();	// Kaufjahr Immobilie im Ausland
    final TextField foreignCityField = new TextField();	// Ort im Ausland
    private final JLabel foreignStreetLabel = new JLabel();
    final TextField foreignStreetField = new TextField();	// Strasse im Ausland
    private final JPanel selfUsePanel = new JPanel();
    private final JPanel selfUseChoicePanel = new JPanel();
    final RadioButton selfUseYesBox = new RadioButton();		// 'Ja'
    final RadioButton selfUseNoBox = new RadioButton();		// 'Nein'
    private final JLabel selfUseSinceLabel = new JLabel();
    /**
     * Its year feeds updateProRataVisible, and its date feeds getProRataBase.
     */
    final DateField selfUseSinceField = new DateField();        // Anfang der Selbstnutzung
    private final JPanel selfUseFiller = new JPanel();   // Filler
    private final JLabel taxValueLabel = new JLabel();
    private final JPanel taxValuePanel = new JPanel();
    /**
     * Not listed for validation when taxValueZeroBox is checked or the purchase tab reports no
     * rental use.
     */
    final NumField taxValueField = new NumField();           // Steuerwert
    private final JPanel taxValueIndentPanel = new JPanel();
    private final JPanel taxValueFiller = new JPanel();   // Filler
    private final JLabel cantonRentalLabel = new JLabel();
    private final JLabel federalRentalLabel = new JLabel();
    /**
     * The only rental value the user types; the federal and both pro-rata fields are computed from
     * it in updateRentalValues.
     */
    final NumField cantonRentalField = new NumField();          // Eigenmietwert Kanton
    /**
     * Disabled in the constructor because updateRentalValues overwrites it from the cantonal
     * value.
     */
    final NumField federalRentalField = new NumField();
    private final JLabel cantonProRataLabel = new JLabel();
    /**
     * Disabled and shown only when updateProRataVisible returns true; a value above 0 switches
     * abrechnen to the pro-rata storage branch.
     */
    private final NumField cantonProRataField = new NumField();
    private final JLabel federalProRataLabel = new JLabel();
    /**
     * Computed from the cantonal pro-rata value with the same location rule as federalRentalField.
     */
    private final NumField federalProRataField = new NumField();
    private final JPanel incomePanel = new JPanel();
    final NumField rentField = new NumField();
    private final JLabel rentLabel = new JLabel();
    /**
     * Records that a tax value of zero was chosen on purpose, which removes taxValueField from
     * validation.
     */
    final CheckBox taxValueZeroBox = new CheckBox();
    /**
     * Records that a rental value of zero was chosen on purpose, which removes cantonRentalField
     * from validation.
     */
    final CheckBox rentalValueZeroBox = new CheckBox();
    final CheckBox totalWithExtrasBox = new CheckBox();        // Mietzins inkl. Nebenkosten
    // Erlös Photovoltaik
    private final JLabel photovoltaicLabel = new JLabel("Erlös aus Stromverkauf Photovoltaikanlage");
    /**
     * Set to signed in the constructor, so negative amounts are accepted.
     */
    final NumField photovoltaicField = new NumField();      // Erlös für Verkauf von Strom aus PV
    private final JLabel grossYieldLabel = new JLabel("(Bruttoertrag)");
    private final JPanel bottomPanel = new JPanel();
    /**
     * Values 1 = AG, 2 = outside AG in Switzerland, 3 = abroad. The previous value is kept so the
     * location listener's revert can restore it after a declined confirmation.
     */
    byte location, previousLocation;                    // location: aktuelle/zuletzt gesicherte Werte
    /**
     * Values 1 to 5 as set on the radio buttons; previousPropertyType serves the property-type
     * listener's revert.
     */
    byte propertyType, previousPropertyType;           // ebenso

    /**
     * Lays out the sections top to bottom in the outer grid (row 0 business, 1 type, 2 location, 3
     * domestic data, 4 foreign data, 5 self-use, 6 tax value, 7 income, 8 vertical filler). It
     * calls addListeners last, because the listeners refer to components that must already exist
     * and be configured.
     */
    public PropertyPanel(PropertyDialog host) {
        this.host = host;
        businessPanel.setBorder(createTitledBorder());
        propertyTypePanel.setBorder(createTitledBorder());
        locationPanel.setBorder(createTitledBorder("Standort"));
        foreignBuildingPanel.setBorder(createTitledBorder());
        buildingDataPanel.setBorder(createTitledBorder());
        foreignLocationPanel.setBorder(createTitledBorder());
        selfUsePanel.setBorder(createTitledBorder("Selbstnutzung"));
        taxValuePanel.setBorder(createTitledBorder());
        incomePanel.setBorder(createTitledBorder("Einkommen"));
        this.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        // Row 0 gets horizontal weight, so the whole single column stretches with the dialog
        // width.
        gridBagConstraints6.weightx = 1.0;
        gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 0;

        this.add(businessPanel, gridBagConstraints6);
        FlowLayout contactTabLayout5 = new FlowLayout();
        contactTabLayout5.setVgap(0);
        contactTabLayout5.setAlignment(FlowLayout.LEFT);
        businessPanel.setLayout(contactTabLayout5);
        businessPanel.add(businessAssetsBox);
        businessAssetsBox.setText("Geschäftsvermögen");
        businessPanel.add(inBookkeepingBox);
        inBookkeepingBox.setText("In der Buchhaltung enthalten");

        {
            GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
            gridBagConstraints16.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints16.gridy = 1;
            gridBagConstraints16.gridx = 0;
            this.add(propertyTypePanel, gridBagConstraints16);
            FlowLayout contactTabLayout3 = new FlowLayout();
            contactTabLayout3.setVgap(0);
            contactTabLayout3.setAlignment(FlowLayout.LEFT);
            propertyTypePanel.setLayout(contactTabLayout3);
            propertyTypePanel.add(singleFamilyBox);
            // The byte values 1 to 5 set here are what getPropertyType returns and what
            // setPropertyType looks up.
            singleFamilyBox.setValue((byte) 1);
            propertyTypeGroup.add(singleFamilyBox);
            singleFamilyBox.setText("Einfamilienhaus");
            propertyTypePanel.add(condominiumBox);
            condominiumBox.setValue((byte) 2);
            propertyTypeGroup.add(condominiumBox);
            condominiumBox.setText("Stockwerk");
            propertyTypePanel.add(multiFamilyBox);
            multiFamilyBox.setValue((byte) 3);
            propertyTypeGroup.add(multiFamilyBox);
            multiFamilyBox.setText("Mehrfamilienhaus");
            propertyTypePanel.add(landOnlyBox);
            landOnlyBox.setValue((byte) 4);
            propertyTypeGroup.add(landOnlyBox);
            landOnlyBox.setText("nur Boden");
            propertyTypePanel.add(garageBox);
            garageBox.setValue((byte) 5);
            propertyTypeGroup.add(garageBox);
            garageBox.setText("Garage / Parkplatz");
            GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
            gridBagConstraints17.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints17.gridy = 2;
            gridBagConstraints17.gridx = 0;
            this.add(locationPanel, gridBagConstraints17);
            FlowLayout contactTabLayout4 = new FlowLayout();
            contactTabLayout4.setVgap(0);
            contactTabLayout4.setAlignment(FlowLayout.LEFT);
            locationPanel.setLayout(contactTabLayout4);
            locationPanel.add(cantonLocationBox);
            locationGroup.add(cantonLocationBox);
            cantonLocationBox.setText("AG");
            locationPanel.add(outsideCantonBox);
            locationGroup.add(outsideCantonBox);
            outsideCantonBox.setText("ausserhalb AG");
            // Nesting the sub-choice panel in locationPanel keeps it on the same row as the
            // top-level location buttons.
            locationPanel.add(foreignLocationPanel);
            FlowLayout contactTabLayout8 = new FlowLayout();
            contactTabLayout8.setVgap(0);
            foreignLocationPanel.setLayout(contactTabLayout8);
            foreignLocationPanel.add(swissBox);
            foreignLocationGroup.add(swissBox);
            swissBox.setText("in CH");
            foreignLocationPanel.add(abroadBox);
            foreignLocationGroup.add(abroadBox);
            abroadBox.setText("im Ausland");
            GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
            gridBagConstraints18.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints18.gridy = 3;
            gridBagConstraints18.gridx = 0;
            this.add(buildingDataPanel, gridBagConstraints18);
            // Own grid: row 0 holds years, row 1 the street, row 2 the postal code and place,
            // followed by the canton label and field in columns 5 and 6.
            buildingDataPanel.setLayout(new GridBagLayout());
            GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
            gridBagConstraints19.anchor = GridBagConstraints.WEST;
            gridBagConstraints19.gridy = 0;
            gridBagConstraints19.gridx = 0;
            buildingDataPanel.add(buildYearLabel, gridBagConstraints19);
            buildYearLabel.setText("Baujahr / Kaufjahr");
            GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
            gridBagConstraints20.gridy = 0;
            gridBagConstraints20.gridx = 1;
            buildingDataPanel.add(buildYearField, gridBagConstraints20);
            // The lower bound 1000 and the upper bound from AppSettings are applied the same way
            // to all four year fields.
            buildYearField.setMaxYear(AppSettings.getMaxYear());
            buildYearField.setMinYear(1000);
            GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
            gridBagConstraints21.gridy = 0;
            gridBagConstraints21.gridx = 2;
            buildingDataPanel.add(purchaseYearField, gridBagConstraints21);
            purchaseYearField.setMinYear(1000);
            purchaseYearField.setMaxYear(AppSettings.getMaxYear());
            GridBagConstraints gridBagConstraints37 = new GridBagConstraints();
            gridBagConstraints37.insets = new Insets(0, 8, 0, 8);
            gridBagConstraints37.anchor = GridBagConstraints.EAST;
            gridBagConstraints37.gridy = 2;
            gridBagConstraints37.gridx = 5;
            buildingDataPanel.add(cantonLabel, gridBagConstraints37);
            cantonLabel.setText("Kanton");
            GridBagConstraints gridBagConstraints38 = new GridBagConstraints();
            gridBagConstraints38.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints38.anchor = GridBagConstraints.EAST;
            gridBagConstraints38.gridy = 2;
            gridBagConstraints38.gridx = 6;
            buildingDataPanel.add(cantonField, gridBagConstraints38);
            cantonField.setLength(2);
            GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
            gridBagConstraints22.insets = new Insets(0, 0, 0, 8);
            gridBagConstraints22.anchor = GridBagConstraints.WEST;
            gridBagConstraints22.gridy = 1;
            gridBagConstraints22.gridx = 0;
            buildingDataPanel.add(streetLabel, gridBagConstraints22);
            streetLabel.setText("Örtl. Bez. / Strasse");
            GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
            gridBagConstraints23.weightx = 1.0;
            gridBagConstraints23.fill = GridBagConstraints.HORIZONTAL;
            // gridwidth 0 is GridBagConstraints.REMAINDER, so the street field fills the rest of
            // row 1.
            gridBagConstraints23.gridwidth = 0;
            gridBagConstraints23.gridy = 1;
            gridBagConstraints23.gridx = 1;
            buildingDataPanel.add(streetField, gridBagConstraints23);
            streetField.setLength(30);
            GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
            gridBagConstraints24.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints24.gridy = 2;
            gridBagConstraints24.gridx = 0;
            buildingDataPanel.add(postalCodeLabel, gridBagConstraints24);
            postalCodeLabel.setText("PLZ / Gemeinde");
            GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
            gridBagConstraints25.fill = GridBagConstraints.HORIZONTAL;
            // Spans columns 1 to 4, so the canton label and field that follow start at column 5 on
            // the same row.
            gridBagConstraints25.gridwidth = 4;
            gridBagConstraints25.weightx = 1.0;
            gridBagConstraints25.gridy = 2;
            gridBagConstraints25.gridx = 1;
            buildingDataPanel.add(postalCityField, gridBagConstraints25);
            postalCityField.setPlaces(AddressPlaces.getPlaces());
            // Fills the canton from the postal code when the zip field loses focus. lastText holds
            // the zip as it was when focus arrived. The canton is overwritten only when it is
            // empty or the zip changed, so tabbing through an unchanged zip keeps a canton the
            // user typed.
            postalCityField.zipField.addFocusListener(new FocusAdapter() {
                // Übernahme des Kantons
                String lastText = "";

                @Override
                public void focusLost(FocusEvent e) {
                    try {
                        // Only the outside-AG, in-Switzerland location uses the canton field; in
                        // the other locations the zip field's focus changes leave it alone.
                        if (outsideCantonBox.isSelected() && swissBox.isSelected()) {
                            String location = postalCityField.getCantonByPostalCode();
                            if (cantonField.isClear() || !Objects.equals(lastText, postalCityField.zipField.getText())) {
                                cantonField.setText(location);
                            }
                        }
                    } catch (Exception ex) {
                        // Any failure during the lookup is logged and swallowed, so a bad postal
                        // code cannot break focus handling.
                        Log.error("Fehler im onFocusLost-Trigger in PLZ Immobilien", PropertyPanel.class, ex);
                    }
                }

                @Override
                public void focusGained(FocusEvent e) {
                    // Snapshot taken on entry and compared in focusLost to detect an edited zip.
                    lastText = postalCityField.zipField.getText();
                }
            });

            GridBagConstraints gridBagConstraints42 = new GridBagConstraints();
            gridBagConstraints42.gridy = 3;
            gridBagConstraints42.gridx = 4;
            buildingDataPanel.add(spacerPanel, gridBagConstraints42);
            // Fixed 30-pixel spacer in column 4, below the postal-code row.
            spacerPanel.setPreferredSize(new Dimension(30, 0));
            FlowLayout contactTabLayout9 = new FlowLayout();
            contactTabLayout9.setVgap(0);
            contactTabLayout9.setHgap(0);
            spacerPanel.setLayout(contactTabLayout9);
            GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
            gridBagConstraints26.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints26.gridy = 4;
            gridBagConstraints26.gridx = 0;
            // Alternates with buildingDataPanel through setDomesticDataVisible; only one of the
            // two is shown at a time.
            this.add(foreignBuildingPanel, gridBagConstraints26);
            foreignBuildingPanel.setLayout(new GridBagLayout());
            GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
            gridBagConstraints27.anchor = GridBagConstraints.NORTHWEST;
            // These constraints leave gridx and gridy at RELATIVE; as the first component it lands
            // in cell (0,0).
            foreignBuildingPanel.add(foreignBuildYearLabel, gridBagConstraints27);
            foreignBuildYearLabel.setText("Baujahr / Land");
            GridBagConstraints gridBagConstraints28 = new GridBagConstraints();
            gridBagConstraints28.gridy = 0;
            gridBagConstraints28.gridx = 1;
            foreignBuildingPanel.add(foreignBuildYearField, gridBagConstraints28);
            foreignBuildYearField.setMinYear(1000);
            foreignBuildYearField.setMaxYear(AppSettings.getMaxYear());
            GridBagConstraints gridBagConstraints29 = new GridBagConstraints();
            gridBagConstraints29.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints29.weightx = 1.0;
            gridBagConstraints29.gridy = 0;
            gridBagConstraints29.gridx = 2;
            foreignBuildingPanel.add(foreignCountryField, gridBagConstraints29);
            foreignCountryField.setLength(30);
            GridBagConstraints gridBagConstraints30 = new GridBagConstraints();
            gridBagConstraints30.anchor = GridBagConstraints.WEST;
            gridBagConstraints30.gridy = 1;
            gridBagConstraints30.gridx = 0;
            foreignBuildingPanel.add(foreignPurchaseYearLabel, gridBagConstraints30);
            foreignPurchaseYearLabel.setText("Kaufjahr / Ort");
            GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
            gridBagConstraints31.gridy = 1;
            gridBagConstraints31.gridx = 1;
            foreignBuildingPanel.add(foreignPurchaseYearField, gridBagConstraints31);
            foreignPurchaseYearField.setMinYear(1000);
            foreignPurchaseYearField.setMaxYear(AppSettings.getMaxYear());
            GridBagConstraints gridBagConstraints32 = new GridBagConstraints();
            gridBagConstraints32.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints32.gridy = 1;
            gridBagConstraints32.gridx = 2;
            foreignBuildingPanel.add(foreignCityField, gridBagConstraints32);
            foreignCityField.setLength(30);
            GridBagConstraints gridBagConstraints34 = new GridBagConstraints();
            gridBagConstraints34.insets = new Insets(0, 0, 0, 8);
            gridBagConstraints34.anchor = GridBagConstraints.WEST;
            gridBagConstraints34.gridy = 2;
            gridBagConstraints34.gridx = 0;
            foreignBuildingPanel.add(foreignStreetLabel, gridBagConstraints34);
            foreignStreetLabel.setText("Örtl. Bez. / Strasse");
            GridBagConstraints gridBagConstraints35 = new GridBagConstraints();
            gridBagConstraints35.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints35.gridwidth = 2;
            gridBagConstraints35.gridy = 2;
            gridBagConstraints35.gridx = 1;
            foreignBuildingPanel.add(foreignStreetField, gridBagConstraints35);
            foreignStreetField.setLength(30);
            GridBagConstraints gridBagConstraints36 = new GridBagConstraints();
            gridBagConstraints36.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints36.gridy = 5;
            gridBagConstraints36.gridx = 0;
            this.add(selfUsePanel, gridBagConstraints36);
            selfUsePanel.setLayout(new GridBagLayout());
            GridBagConstraints gridBagConstraints43 = new GridBagConstraints();
            gridBagConstraints43.anchor = GridBagConstraints.WEST;
            gridBagConstraints43.gridx = 0;
            gridBagConstraints43.gridy = 0;
            selfUsePanel.add(selfUseChoicePanel, gridBagConstraints43);
            FlowLayout contactTabLayout12 = new FlowLayout();
            contactTabLayout12.setVgap(0);
            selfUseChoicePanel.setLayout(contactTabLayout12);
            selfUseChoicePanel.add(selfUseYesBox);
            selfUseGroup.add(selfUseYesBox);
            selfUseYesBox.setText("Ja");
            selfUseChoicePanel.add(selfUseNoBox);
            selfUseGroup.add(selfUseNoBox);
            selfUseNoBox.setText("Nein");
            GridBagConstraints gridBagConstraints44 = new GridBagConstraints();
            gridBagConstraints44.insets = new Insets(0, 0, 0, 5);
            gridBagConstraints44.anchor = GridBagConstraints.EAST;
            gridBagConstraints44.gridx = 1;
            gridBagConstraints44.gridy = 0;
            selfUsePanel.add(selfUseSinceLabel, gridBagConstraints44);
            selfUseSinceLabel.setText("seit");
            GridBagConstraints gridBagConstraints45 = new GridBagConstraints();
            gridBagConstraints45.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints45.gridy = 0;
            gridBagConstraints45.gridx = 2;
            selfUsePanel.add(selfUseSinceField, gridBagConstraints45);
            // Self-use start dates range from 1.1.1900 up to AppSettings.getMaxDate().
            selfUseSinceField.setMinDate("1.1.1900");
            selfUseSinceField.setMaxDate(AppSettings.getMaxDate());
            selfUseSinceField.setToolTipText("Antrittsdatum der Selbstnutzung");
            GridBagConstraints gridBagConstraints48 = new GridBagConstraints();
            gridBagConstraints48.weightx = 1.0;
            gridBagConstraints48.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints48.gridy = 0;
            gridBagConstraints48.gridx = 3;
            selfUsePanel.add(selfUseFiller, gridBagConstraints48);
            GridBagConstraints gridBagConstraints46 = new GridBagConstraints();
            gridBagConstraints46.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints46.gridy = 6;
            gridBagConstraints46.gridx = 0;
            this.add(taxValuePanel, gridBagConstraints46);
            taxValuePanel.setLayout(new GridBagLayout());
            GridBagConstraints gridBagConstraints47 = new GridBagConstraints();
            gridBagConstraints47.insets = new Insets(0, 0, 5, 5);
            gridBagConstraints47.anchor = GridBagConstraints.WEST;
            gridBagConstraints47.gridy = 0;
            gridBagConstraints47.gridx = 0;
            taxValuePanel.add(taxValueLabel, gridBagConstraints47);
            taxValueLabel.setText("Steuerwert gemäss Schätzung");
            GridBagConstraints gridBagConstraints49 = new GridBagConstraints();
            gridBagConstraints49.insets = new Insets(0, 0, 5, 5);
            gridBagConstraints49.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints49.gridy = 0;
            gridBagConstraints49.gridx = 1;
            taxValuePanel.add(taxValueField, gridBagConstraints49);
            taxValueField.setLength(8);
            // The same length and decimals settings are used for cantonRentalField.
            taxValueField.setDecimals(9);
            taxValueField.setToolTipText("Kataster- / Steuerwert des Liegenschaftskantones in CHF (bei Verkauf keine Zuweisung)");
            GridBagConstraints gridBagConstraints52 = new GridBagConstraints();
            gridBagConstraints52.insets = new Insets(0, 0, 5, 5);
            gridBagConstraints52.gridx = 2;
            gridBagConstraints52.gridy = 0;
            taxValueZeroBox.setText("Steuerwert = 0");
            taxValuePanel.add(taxValueZeroBox, gridBagConstraints52);
            GridBagConstraints gridBagConstraints54 = new GridBagConstraints();
            gridBagConstraints54.insets = new Insets(0, 0, 5, 0);
            gridBagConstraints54.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints54.weightx = 1.0;
            gridBagConstraints54.gridy = 0;
            gridBagConstraints54.gridx = 3;
            taxValuePanel.add(taxValueFiller, gridBagConstraints54);
            GridBagConstraints gridBagConstraints50 = new GridBagConstraints();
            gridBagConstraints50.insets = new Insets(0, 0, 0, 5);
            gridBagConstraints50.gridy = 1;
            gridBagConstraints50.gridx = 0;
            // An empty row-1 cell whose preferred width (narrowSize) keeps column 0, the label
            // column, at least that wide, so the label column has a set minimum width.
            taxValuePanel.add(taxValueIndentPanel, gridBagConstraints50);
            FlowLayout contactTabLayout13 = new FlowLayout();
            contactTabLayout13.setVgap(0);
            contactTabLayout13.setHgap(0);
            taxValueIndentPanel.setLayout(contactTabLayout13);
            taxValueIndentPanel.setPreferredSize(narrowSize);
            GridBagConstraints gridBagConstraints51 = new GridBagConstraints();
            gridBagConstraints51.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints51.gridy = 7;
            gridBagConstraints51.gridx = 0;
            this.add(incomePanel, gridBagConstraints51);
            incomePanel.setLayout(new GridBagLayout());
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.insets = new Insets(0, 0, 5, 5);
            gridBagConstraints1.anchor = GridBagConstraints.WEST;
            gridBagConstraints1.gridy = 0;
            gridBagConstraints1.gridx = 0;
            incomePanel.add(cantonRentalLabel, gridBagConstraints1);
            cantonRentalLabel.setText("Eigenmietwert Kanton");
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.insets = new Insets(0, 0, 5, 5);
            gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints2.gridy = 0;
            gridBagConstraints2.gridx = 1;
            incomePanel.add(cantonRentalField, gridBagConstraints2);
            cantonRentalField.setLength(8);
            cantonRentalField.setDecimals(9);
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.anchor = GridBagConstraints.WEST;
            gridBagConstraints3.insets = new Insets(0, 8, 5, 8);
            gridBagConstraints3.gridy = 0;
            gridBagConstraints3.gridx = 2;
            incomePanel.add(cantonProRataLabel, gridBagConstraints3);
            cantonProRataLabel.setText("pro rata");
            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.insets = new Insets(0, 0, 5, 5);
            gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints4.gridy = 0;
            gridBagConstraints4.gridx = 3;
            incomePanel.add(cantonProRataField, gridBagConstraints4);
            // Display only; updateRentalValues writes it.
            cantonProRataField.setEnabled(false);
            GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
            gridBagConstraints14.insets = new Insets(0, 0, 5, 5);
            gridBagConstraints14.gridx = 4;
            gridBagConstraints14.gridy = 0;
            gridBagConstraints14.anchor = GridBagConstraints.FIRST_LINE_START;
            rentalValueZeroBox.setText("Eigenmietwert = 0");
            incomePanel.add(rentalValueZeroBox, gridBagConstraints14);
            GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
            gridBagConstraints5.insets = new Insets(0, 0, 5, 5);
            gridBagConstraints5.anchor = GridBagConstraints.WEST;
            gridBagConstraints5.gridy = 1;
            gridBagConstraints5.gridx = 0;
            incomePanel.add(federalRentalLabel, gridBagConstraints5);
            federalRentalLabel.setText("Eigenmietwert Bund");
            GridBagConstraints gridBagConstraints6a = new GridBagConstraints();
            gridBagConstraints6a.insets = new Insets(0, 0, 5, 5);
            gridBagConstraints6a.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints6a.gridy = 1;
            gridBagConstraints6a.gridx = 1;
            incomePanel.add(federalRentalField, gridBagConstraints6a);
            federalRentalField.setLength(8);
            // Computed field; the user cannot edit it.
            federalRentalField.setEnabled(false);
            GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
            gridBagConstraints7.insets = new Insets(4, 0, 5, 5);
            gridBagConstraints7.anchor = GridBagConstraints.FIRST_LINE_START;
            gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints7.gridy = 0;
            gridBagConstraints7.gridx = 5;
            gridBagConstraints7.gridwidth = 0;
            gridBagConstraints7.gridheight = 2;
            GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
            gridBagConstraints8.anchor = GridBagConstraints.WEST;
            gridBagConstraints8.insets = new Insets(0, 8, 5, 8);
            gridBagConstraints8.gridy = 1;
            gridBagConstraints8.gridx = 2;
            incomePanel.add(federalProRataLabel, gridBagConstraints8);
            federalProRataLabel.setText("pro rata");
            GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
            gridBagConstraints9.insets = new Insets(0, 0, 5, 5);
            gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints9.gridy = 1;
            gridBagConstraints9.gridx = 3;
            incomePanel.add(federalProRataField, gridBagConstraints9);
            federalProRataField.setEnabled(false);
            GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
            gridBagConstraints10.insets = new Insets(0, 0, 5, 5);
            gridBagConstraints10.anchor = GridBagConstraints.WEST;
            gridBagConstraints10.gridy = 2;
            gridBagConstraints10.gridx = 0;
            incomePanel.add(rentLabel, gridBagConstraints10);
            rentLabel.setText("Mietzinsen");
            GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
            gridBagConstraints11.insets = new Insets(0, 0, 5, 5);
            gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints11.gridy = 2;
            gridBagConstraints11.gridx = 1;
            incomePanel.add(rentField, gridBagConstraints11);
            rentField.setLength(8);
            rentField.setToolTipText("Inkl. Pacht- und Baurechtszinsen");
            GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
            gridBagConstraints13.insets = new Insets(0, 0, 5, 5);
            gridBagConstraints13.weightx = 1.0;
            gridBagConstraints13.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints13.gridy = 2;
            gridBagConstraints13.gridx = 2;
            // REMAINDER width with weight 1 lets the checkbox take the remaining width of row 2.
            gridBagConstraints13.gridwidth = 0;
            incomePanel.add(totalWithExtrasBox, gridBagConstraints13);
            totalWithExtrasBox.setText("Betrag inkl. Nebenkosten");
            GridBagConstraints gridBagConstraints14a = new GridBagConstraints();
            gridBagConstraints14a.insets = new Insets(0, 0, 5, 5);
            gridBagConstraints14a.anchor = GridBagConstraints.WEST;
            gridBagConstraints14a.gridy = 3;
            gridBagConstraints14a.gridx = 0;
            incomePanel.add(photovoltaicLabel, gridBagConstraints14a);
            GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
            gridBagConstraints15.insets = new Insets(0, 0, 5, 5);
            gridBagConstraints15.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints15.gridy = 3;
            gridBagConstraints15.gridx = 1;
            incomePanel.add(photovoltaicField, gridBagConstraints15);
            // Signed so the photovoltaic amount can be negative.
            photovoltaicField.setSigned(true);
            photovoltaicField.setLength(8);
            GridBagConstraints gridBagConstraints16a = new GridBagConstraints();
            gridBagConstraints16a.insets = new Insets(0, 0, 5, 5);
            gridBagConstraints16a.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints16a.gridwidth = 0;
            gridBagConstraints16a.gridy = 3;
            gridBagConstraints16a.gridx = 2;
            incomePanel.add(grossYieldLabel, gridBagConstraints16a);
            GridBagConstraints gridBagConstraints53 = new GridBagConstraints();
            // The only component with vertical weight; it takes up extra height so the sections
            // stay packed at the top.
            gridBagConstraints53.weighty = 1.0;
            gridBagConstraints53.fill = GridBagConstraints.VERTICAL;
            gridBagConstraints53.gridy = 8;
            gridBagConstraints53.gridx = 0;
            this.add(bottomPanel, gridBagConstraints53);
            bottomPanel.setPreferredSize(wideSize);

            // Runs once, from the constructor; calling it again would register every listener a
            // second time.
            addListeners();
        }
    }

    /**
     * Registers the change logic. Most handlers are ConfirmAction objects wrapped by the host:
     * canProceed may ask the user and clear dependent data, and returns false when the user
     * declines; revert puts the changed selection back. Plain listeners are used where the handler
     * undoes the change itself.
     */
    protected void addListeners() {
//******** LISTENERS ********
//------------- Geschäftsvermögen

        businessAssetsBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Selecting the box needs no check; only the deselection path can discard data.
                if (!businessAssetsBox.isSelected()) {    // es wurde abgewählt
                    // gibt es Daten oder ist in der Buchhaltung enthalten?
                    if ((((SecurityEntry) host.mortgageTab.getSecurityEntry()).hasData() || inBookkeepingBox.isSelected()) &&
                            !MessageDialog.confirmDiscardDefault()) {
                        // setSelected undoes the click directly; this handler has no ConfirmAction
                        // and no revert.
                        businessAssetsBox.setSelected(true);    // Abwahl zurücknehmen
                    } else {
                        ((SecurityEntry) host.mortgageTab.getSecurityEntry()).clearData();  // Daten löschen
                        inBookkeepingBox.setSelected(false);
                    }
                }
                // Forwarded in every case, including after the deselection was undone, so the host
                // refreshes from whatever state the box is now in.
                host.getActionListener().actionPerformed(e);
            }
        });

//-----------   In der Buchhaltung enthalten
        inBookkeepingBox.addActionListener(host.createActionListener(new ConfirmAction() {
            @Override
            public boolean canProceed(Component that) {
                if (inBookkeepingBox.isSelected()) { // ist ausgewählt
                    // Eigenmietwert, Mietzinsen oder Unterhaltsdaten vorhanden?
                    if ((!cantonRentalField.isClear() || !rentField.isClear() || !CompoLib.isAllClear(host.maintenanceTab)) &&
                            !MessageDialog.confirmDiscard(host)) { // bestätigen
                        return false;
                    }
                    //Daten löschen
                    cantonRentalField.clearValue();
                    federalRentalField.clearValue();
                    rentField.clearValue();
                    CompoLib.clearAllIn(host.maintenanceTab);
                    // Record values are reset along with the fields, because they do not live in
                    // this panel's inputs.
                    PropertyRecord record = host.getRecord();
                    record.businessRent = 0;
                    record.businessData.enabled = false;    // deaktivieren
                }
                // Runs for both check and uncheck, so the tab set always matches the new flag.
                host.rebuildTabs();
                return true;
            }

            @Override
            public void revert() {
                // Only the checking path can return false, so going back means unchecking.
                inBookkeepingBox.setSelected(false);
            }
        }));

//-----------   Liegenschaftstyp
        propertyTypeGroup.addActionListener(host.createActionListener(new ConfirmAction() {
            @Override
            public boolean canProceed(Component that) {
                boolean proceed = true;
                // Shift before reading the new choice so revert can restore it. Clicking the
                // button already selected leaves both values equal and changes nothing.
                previousPropertyType = propertyType;
                propertyType = getPropertyType();
                if (previousPropertyType != propertyType) {
                    if (propertyType == 4) {    // 'nur Boden': ablehnen bei Eigenmietwert und / oder Selbstnutzung
                        // 1 means go ahead, 0 means a dialog was declined; any single "no" cancels
                        // the whole switch.
                        int answer = 1;
                        boolean skipConfirm = false;
                        if (!cantonRentalField.isClear()) {      // Dialog bei EMW-Eingaben
                            if (!MessageDialog.confirm(host, "Durch diesen Wechsel wird der Katasterwert des Gebäudes gelöscht.\nWollen Sie fortfahren?")) {
                                answer = 0;
                            }
                            skipConfirm = true;
                        }
                        // Asked only when no earlier dialog ran.
                        if (!selfUseSinceField.isClear() && !skipConfirm) // Dialog bei SU-Eingaben
                        {
                            if (!MessageDialog.confirm(host, "Wollen Sie die Daten zur Selbstnutzung der Liegenschaft löschen?")) {
                                answer = 0;
                            }
                        }
                        // The lease tab is checked after the other data. Its question is skipped
                        // when one was already answered, and the tabs are rebuilt as soon as lease
                        // data exists, whatever the answer.
                        if (!CompoLib.isAllClear(host.leaseTab)) {  // Dialog bei Mieterträgen
                            if (!skipConfirm && !MessageDialog.confirmDiscardDefault()) answer = 0;
                            host.rebuildTabs();      // Registerkarte entfernen
                            skipConfirm = true;
                        }
                        // Clearing happens only after every question, so a decline leaves all data
                        // in place.
                        if (answer != 0) {
                            cantonRentalField.clearValue();
                            selfUseSinceField.clearValue();
                            CompoLib.clearAllIn(host.leaseTab);
                            CompoLib.unmarkAllIn(PropertyPanel.this);
                        } else proceed = false;
                    } else {
                        CompoLib.unmarkAllIn(PropertyPanel.this);
                    }
                }
                return proceed;
            }

            @Override
            public void revert() {
                // setPropertyType also resets the propertyType field, so the next change compares
                // against the restored type.
                setPropertyType(previousPropertyType);
                // Rebuilt again because the lease branch may have rebuilt the tabs for the
                // rejected type.
                host.rebuildTabs();
            }
        }));

//------------- Standort
        ActionListener locListener = host.createActionListener(new ConfirmAction() {
            @Override
            public boolean canProceed(Component that) {
                previousLocation = location;
                // getLocationType may select swissBox itself when only "outside AG" is chosen, so
                // location 2 results without a second click.
                location = getLocationType();
                boolean proceed = true;
                if (previousLocation != location) { // Werte nachführen
                    // Runs before the question; if the user declines, revert recalculates for the
                    // restored location.
                    updateRentalValues();
                    // All six domestic and foreign address fields are checked and cleared
                    // together, so no address from the old location survives next to the new one.
                    if (!postalCityField.isClear() ||  // Dialog bei irgendwelchen Standortdaten
                            !cantonField.isClear() ||
                            !foreignCountryField.isClear() ||
                            !foreignCityField.isClear() ||
                            !foreignStreetField.isClear() ||
                            !streetField.isClear()) {
                        if (!MessageDialog.confirm(host, "Wollen Sie die Daten des Standortes löschen?")) {
                            proceed = false;
                        } else {
                            postalCityField.clearValue();
                            cantonField.clearValue();
                            foreignCountryField.clearValue();
                            foreignCityField.clearValue();
                            foreignStreetField.clearValue();
                            streetField.clearValue();
                        }
                    }
                }
                return proceed;
            }

            @Override
            public void revert() {
                // setLocation restores both the buttons and the location field.
                setLocation(previousLocation);
                // Undoes the recalculation done in canProceed for the rejected location.
                updateRentalValues();
            }
        });
        locationGroup.addActionListener(locListener);
        foreignLocationGroup.addActionListener(locListener);

//------------- Baujahr
        buildYearField.setInputVerifier(host.createVerifier(buildYearField.getInputVerifier(), 2));

        foreignBuildYearField.setInputVerifier(host.createVerifier(foreignBuildYearField.getInputVerifier(), 2));

//------------- Kaufjahr
        purchaseYearField.setInputVerifier(host.createVerifier(purchaseYearField.getInputVerifier(), 1));
        // The purchase-year fields are wrapped the same way, with their own argument.
        foreignPurchaseYearField.setInputVerifier(host.createVerifier(foreignPurchaseYearField.getInputVerifier(), 1));

//------------- Selbstnutzung
        selfUseGroup.addActionListener(host.createActionListener(new ConfirmAction() {
            @Override
            public boolean canProceed(Component that) {
                boolean proceed = true;
                if (selfUseNoBox.isSelected() && // Dialog bei SU-Daten
                        (!selfUseSinceField.isClear() || !cantonRentalField.isClear())) {
                    if (!MessageDialog.confirm(host, "Wollen Sie die Daten zur Selbstnutzung der Liegenschaft löschen?")) {
                        proceed = false;
                    }
                }
                // The proceed check also covers "Nein" with nothing to lose, so the computed
                // federal value is cleared even without a dialog.
                if (proceed && selfUseNoBox.isSelected()) {
                    selfUseSinceField.clearValue();
                    cantonRentalField.clearValue();
                    federalRentalField.clearValue();
                }
                return proceed;
            }

            @Override
            public void revert() {
                // Only the "Nein" path can return false, so reverting means going back to "Ja".
                selfUseYesBox.setSelected(true);
            }
        }));

        selfUseSinceField.setInputVerifier(host.createVerifier(selfUseSinceField.getInputVerifier(), 4));
        // The self-use year decides whether pro rata is shown and how many days count, so derived
        // values are refreshed once the date has been edited.
        selfUseSinceField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                updateRentalValues();
            }
        });

//------------- Eigenmietwert
        cantonRentalField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent arg0) {
                updateRentalValues();
            }

            @Override
            public void removeUpdate(DocumentEvent arg0) {
                updateRentalValues();
            }

            @Override
            public void changedUpdate(DocumentEvent arg0) {
                updateRentalValues();
            }
        });

//------------- Eigenmietwert = 0
        rentalValueZeroBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Unchecking needs no dialog; only the recalculation and refresh below run.
                if (rentalValueZeroBox.isSelected()) {
                    if (!cantonRentalField.isClear() && !MessageDialog.confirmDiscardDefault()) {
                        rentalValueZeroBox.setSelected(false);
                    } else {
                        cantonRentalField.clearValue();
                    }
                }
                updateRentalValues();
                host.refreshState(null);
            }
        });

//------------- Steuerwert = 0
        taxValueZeroBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (taxValueZeroBox.isSelected()) {
                    if (!taxValueField.isClear() && !MessageDialog.confirmDiscardDefault()) {
                        taxValueZeroBox.setSelected(false);
                    } else {
                        taxValueField.clearValue();
                    }
                }
                host.refreshState(null);
            }
        });
    }

//******** HILFSMETHODEN ********

    //------------- HelpFocusListener
    class HelpFocusListener implements FocusListener {
        final int helpNr;

        public HelpFocusListener(int helpNr) {
            this.helpNr = helpNr;
        }

        @Override
        public void focusGained(FocusEvent e) {
            // The number given when the listener was built: einrichten uses 100 for self-use and
            // cantonal rental inputs and 101 for rent.
            setHelpNr(helpNr);
        }

        @Override
        public void focusLost(FocusEvent e) {
            // The same default that einrichten sets before loading data.
            setHelpNr(129);
        }
    }     //------------- HelpFocusListener --------

    // Hilfe-Nr. setzen, ohne den Fokus zu verändern
    void setHelpNr(int helpNr) {
        // The number is stored on the panel first, so it is kept even when the help button below
        // cannot be reached.
        this.helpNr = helpNr;
        // Also pushes the number to the help button of the parent window when that window is a
        // DetailDialog. Any exception, such as a cast failure or a missing button, is swallowed,
        // so focus handling carries on.
        try {
            ((DetailDialog) host.parentWin).btnHelp.helpNr = helpNr;
        } catch (Exception ex) {
        }
    }

    /**
     * Copies the host's record into the inputs and attaches help focus listeners. Each call adds
     * new listener objects to the same fields.
     */
    @Override
    public void einrichten() {       //data -> gui
        setHelpNr(129);
        PropertyRecord record = host.getRecord();
        PropertyPanel.HelpFocusListener hl = new PropertyPanel.HelpFocusListener(100);
        selfUseYesBox.addFocusListener(hl);
        selfUseNoBox.addFocusListener(hl);
        selfUseSinceField.addFocusListener(hl);
        cantonRentalField.addFocusListener(hl);

        hl = new PropertyPanel.HelpFocusListener(101);
        rentField.addFocusListener(hl);

        // Radio selections are set first and through setPropertyType and setLocation, which also
        // set the tracking bytes, so later change listeners compare against the loaded values.
        businessAssetsBox.setSelected(record.businessAssets);
        inBookkeepingBox.setSelected(record.inBookkeeping);
        setPropertyType(record.propertyType);
        setLocation(record.location);
        // Domestic and foreign year, street and city fields get the same record values; the
        // getters decide later from the location which copy is read back.
        buildYearField.setText(record.buildYear);
        foreignBuildYearField.setText(record.buildYear);
        purchaseYearField.setText(record.purchaseYear);
        foreignPurchaseYearField.setText(record.purchaseYear);
        cantonField.setText(record.canton);
        streetField.setText(record.street);
        foreignStreetField.setText(record.street);
        postalCityField.setZip(record.postalCode);
        postalCityField.setCity(record.city);
        foreignCityField.setText(record.city);
        foreignCountryField.setText(record.country);
        // Both buttons are set explicitly because the record holds one boolean for the pair.
        selfUseYesBox.setSelected(record.selfUse);
        selfUseNoBox.setSelected(!record.selfUse);
        selfUseSinceField.setText(record.selfUseSince);
        // Gives the date field the preferred size of the cantonal field so the two columns line
        // up.
        selfUseSinceField.setPreferredSize(cantonRentalField.getPreferredSize());
        taxValueField.setValue(record.taxValue);
        taxValueZeroBox.setSelected(record.taxValueZero);
        photovoltaicField.setValue(record.getPhotovoltaic());
        // Set after location, type and self-use, so a document-listener recalculation triggered by
        // a text change uses the loaded state.
        cantonRentalField.setValue(record.getCantonRental());
        cantonProRataField.setValue(record.getCantonProRata());
        rentField.setValue(record.rentValue);
        rentalValueZeroBox.setSelected(record.rentalValueZero);
        totalWithExtrasBox.setSelected(record.isTotalWithExtras());
    }

    /**
     * Checks the inputs and writes them into the host's record, returning false to keep the dialog
     * open. The steps are the self-use plausibility question, the location-specific required
     * fields, the host date check, writing the record, the rental-value split and finally the
     * postal-code check.
     */
    @Override
    public boolean abrechnen() {     // gui -> Daten
        byte propertyType = getPropertyType();
        byte location = getLocationType();
        boolean selfUse = isSelfUse();
        // A cantonal rental value without self-use triggers a question. "Yes" means the user wants
        // to correct it, so focus goes to the field and saving stops; "no" keeps the data as
        // entered.
        if (!selfUse && cantonRentalField.hasValue() &&
                MessageDialog.confirm(null, "Sie haben einen Eigenmietwert ohne Selbstnutzung erfasst.\nMöchten Sie die Angaben ändern?")) {
            cantonRentalField.requestFocusInWindow();
            return false;
        }

        // null entries in the arrays below mark fields that are not required in that case.
        Validatable validateAll[] = null;
        boolean notFree = host.purchaseTab.isNoRentalUse();
        boolean taxValueZero = taxValueZeroBox.isSelected();
        boolean mietwertZero = rentalValueZeroBox.isSelected();

        // getLocationType returns only 1, 2 or 3 or throws, so one of the three cases always fills
        // validateAll.
        switch (location) {
            case 1:     // AG
                // Example: for AG, type 1, self-use, box unchecked, not in bookkeeping and rental
                // use, the list requires build year, purchase year, street, postal code and place,
                // tax value and cantonal rental value. With type 4 both the build year and the
                // cantonal rental value drop out.
                validateAll = new Validatable[]{
                        (propertyType == 4 ? null : buildYearField),
                        purchaseYearField,
                        streetField,
                        postalCityField,
                        (notFree || taxValueZero ? null : taxValueField),
                        (notFree || propertyType == 4 ||
                                inBookkeepingBox.isSelected() ? null :
                                selfUse && !mietwertZero ? cantonRentalField : null)
                };
                break;
            case 2:     // ausserhalb AG, in CH
                // Same as AG plus the two-letter canton field.
                validateAll = new Validatable[]{
                        (propertyType == 4 ? null : buildYearField),
                        purchaseYearField,
                        cantonField,
                        streetField,
                        postalCityField,
                        (notFree || taxValueZero ? null : taxValueField),
                        (notFree || propertyType == 4 ||
                                inBookkeepingBox.isSelected() ? null :
                                selfUse && !mietwertZero ? cantonRentalField : null)
                };
                break;
            case 3:     // im Ausland
                // Abroad uses only the foreign fields and never requires a cantonal rental value;
                // the tax value rule still applies.
                validateAll = new Validatable[]{
                        (propertyType == 4 ? null : foreignBuildYearField),
                        foreignCountryField,
                        foreignPurchaseYearField,
                        foreignCityField,
                        foreignStreetField,
                        (notFree || taxValueZero ? null : taxValueField)
                };
                break;
        }

        if (!new FormValidator(validateAll).isValid()) return false;
        // Further date checks live in the host; the argument is passed through unchanged.
        if (!host.validateDates(7)) return false;

        // Reached only after every check passed; from here on the record is changed.
        PropertyRecord record = host.getRecord();
        record.businessAssets = isBusinessAssets();
        record.inBookkeeping = isInBookkeeping();
        record.propertyType = propertyType;
        record.location = location;
        record.buildYear = getBuildYear();
        record.purchaseYear = getPurchaseYear();
        record.canton = getCanton();
        record.street = getStreet();
        record.postalCode = getPostalCode();
        record.city = getCity();
        record.country = getCountry();
        record.selfUse = selfUse;
        record.selfUseSince = getSelfUseSince();
        record.taxValue = getTaxValue();
        record.taxValueZero = taxValueZeroBox.isSelected();    // Parameter: Steuerwert wurde absichtlich = 0 gesetzt
        // Refreshes the derived fields so the pro-rata values read next match the current inputs.
        updateRentalValues();
        // With pro rata above 0, slots 1 and 2 get the cantonal and federal pro-rata values, and
        // rentalValue keeps the full cantonal value. Example: cantonal 12000 with pro rata 6000
        // stores 6000 in slot 1 and 12000 in rentalValue.
        if (getCantonProRata() > 0) { // Pro rata gesetzt
            record.rentalValues[1] = getCantonProRata();
            record.rentalValues[2] = federalProRataField.getParsedValue(true);
            record.rentalValue = getCantonRentalValue();
        } else {
            record.rentalValues[1] = getCantonRentalValue();
            record.rentalValues[2] = federalRentalField.getParsedValue(true);
            record.rentalValue = getCantonProRata();
        }
        record.rentValue = getRentValue();
        record.rentalValueZero = rentalValueZeroBox.isSelected();   // Parameter: Mietwert ist absichtlich = 0
        record.setTotalWithExtras(totalWithExtrasBox.isSelected());
        record.setPhotovoltaic(photovoltaicField.getLongValue());
        // Runs after the record is written because checkPostalCode reads the record's own postal
        // code; abroad is skipped since its postal code is stored empty. A result of -1 blocks
        // saving.
        if (location != 3 && record.checkPostalCode() == -1) {
            MessageDialog.showNotice(host, "Es muss eine gültige Postleitzahl gewählt werden!");
            return false;
        }
        return true;
    }

//******** GETTER und SETTER f. Datenfelder
//------------- Geschäftsvermögen?
    public boolean isBusinessAssets() {
        return businessAssetsBox.isSelected();
    }

    public boolean isInBookkeeping() {
        return inBookkeepingBox.isSelected();
    }

    /**
     * Returns the byte value (1 to 5) set on the selected type button.
     */
    public byte getPropertyType() {
        return propertyTypeGroup.getSelectedValue();
    }

    /**
     * Sets the tracking field as well as the button, so the type listener sees this as the current
     * value.
     */
    public void setPropertyType(byte propertyType) {
        this.propertyType = propertyType;
        propertyTypeGroup.getButton(propertyType).setSelected(true);
    }

    // 1: AG, 2: ausserhalb AG in CH, 3: im Ausland
    public byte getLocationType() {
        if (cantonLocationBox.isSelected()) return 1;
        if (swissBox.isSelected()) return 2;
        if (abroadBox.isSelected()) return 3;
        if (outsideCantonBox.isSelected()) { // Schweiz ist nicht explizit gewählt
            swissBox.setSelected(true);
            return 2;
        }
        throw new RuntimeException("Falscher Standort-Status");
    }

    /**
     * 1 selects AG; 2 and 3 select outside AG plus the matching sub-choice. Any other value, for
     * example 0, selects outside AG with neither sub-choice, which getLocationType then turns into
     * 2.
     */
    public void setLocation(byte location) {
        this.location = location;
        cantonLocationBox.setSelected(location == 1);
        outsideCantonBox.setSelected(location != 1);
        swissBox.setSelected(location == 2);
        abroadBox.setSelected(location == 3);
    }

    /**
     * The foreign field is read only when both outside AG and abroad are selected; a sub-choice
     * left selected under AG still reads the domestic field.
     */
    public String getBuildYear() {
        return outsideCantonBox.isSelected() && abroadBox.isSelected() ?
                foreignBuildYearField.getText() : buildYearField.getText();
    }

    public String getPurchaseYear() {
        return outsideCantonBox.isSelected() && abroadBox.isSelected() ?
                foreignPurchaseYearField.getText() : purchaseYearField.getText();
    }

    public String getStreet() {
        return outsideCantonBox.isSelected() && abroadBox.isSelected() ?
                foreignStreetField.getText() : streetField.getText();
    }

    /**
     * Abroad has no Swiss postal code, so an empty string is stored and abrechnen skips the
     * postal-code check.
     */
    public String getPostalCode() {
        return outsideCantonBox.isSelected() && abroadBox.isSelected() ? "" : postalCityField.getZip();
    }

    public String getCity() {
        return outsideCantonBox.isSelected() && abroadBox.isSelected() ?
                foreignCityField.getText() : postalCityField.getCity();
    }

    /**
     * Only location 2 stores a canton; for AG and abroad the stored canton is empty.
     */
    public String getCanton() {
        return outsideCantonBox.isSelected() && swissBox.isSelected() ?
                cantonField.getText() : "";
    }

    /**
     * Only location 3 stores a country.
     */
    public String getCountry() {
        return outsideCantonBox.isSelected() && abroadBox.isSelected() ?
                foreignCountryField.getText() : "";
    }

//------------- Selbstnutzung
    public boolean isSelfUse() {
        return selfUseYesBox.isSelected();
    }

    /**
     * Without self-use an empty start date is stored even if the field still holds text.
     */
    public String getSelfUseSince() {
        return isSelfUse() ? selfUseSinceField.getText() : "";
    }

    /**
     * Year of the start date, or 0 without self-use.
     */
    public int getSelfUseSinceDate() {
        return isSelfUse() ? selfUseSinceField.getYear() : 0;
    }

//-------------- Steuerwert
    public long getTaxValue() {
        return taxValueField.getLongValueChecked(true);
    }

//-------------- Eigenmietwert
    public long getCantonRentalValue() {
        return cantonRentalField.getLongValueChecked(true);
    }

//-------------- Mietzinsen
    public long getRentValue() {
        return rentField.getLongValueChecked(true);
    }

//-------------- Pro Rata
    public double getCantonProRata() {
        // Returned as a double; abrechnen tests it against 0 to choose how rental values are
        // stored.
        return cantonProRataField.getParsedValue(true);
    }

//******** WERKZEUGE

//-------------- Geschäftsvermögen
    public void setBusinessAssetsEnabled(boolean enabled) {
        businessAssetsBox.setEnabled(enabled);
        if (!enabled) businessAssetsBox.setSelected(false);
    }

//--------------Buchhaltung
    public void setInBookkeepingVisible(boolean visible) {
        inBookkeepingBox.setVisible(visible);
    }

//-------------- Standort
    public boolean setForeignLocationVisible(boolean visible) {
        if (visible != foreignLocationPanel.isVisible()) {
            foreignLocationPanel.setVisible(visible);
            return true;
        }
        return false;
    }

    public void setCantonVisible(boolean visible) {
        cantonLabel.setVisible(visible);
        cantonField.setVisible(visible);
    }

    /**
     * Shows exactly one of the domestic and foreign data panels.
     */
    public void setDomesticDataVisible(boolean visible) {
        buildingDataPanel.setVisible(visible);
        foreignBuildingPanel.setVisible(!visible);
    }

//-------------- Baujahr
    private String savedBuildYear = "";

    /**
     * Disabling blanks both build-year fields and remembers the year; enabling writes the
     * remembered year back into both. The early return matters: a second disable would otherwise
     * save the already blanked year and lose the real one.
     */
    public void setForeignDataEnabled(boolean enable) {
        // Baujahr beim Deaktivieren merken und beim Aktivieren wiederherstellen
        if (buildYearField.isEnabled() == enable) return;
        buildYearField.setEnabled(enable);
        foreignBuildYearField.setEnabled(enable);
        if (!enable) {
            // getBuildYear reads from the field that matches the current location, so the saved
            // value comes from the copy the user sees.
            savedBuildYear = getBuildYear();
            buildYearField.setText("");
            foreignBuildYearField.setText("");
        } else {
            buildYearField.setText(savedBuildYear);
            foreignBuildYearField.setText(savedBuildYear);
        }
    }

//-------------- Selbstnutzung
    public void setSelfUseYesEnabled(boolean enabled) {
        selfUseYesBox.setEnabled(enabled);
        if (!enabled) selfUseNoBox.setSelected(true);
    }

    public void setSelfUseSinceVisible(boolean visible) {
        selfUseSinceLabel.setVisible(visible);
        selfUseSinceField.setVisible(visible);
    }

//------------- ProRata-Eingabe
    public boolean updateProRataVisible() {
        boolean visible = (selfUseSinceField.getYear() == AppSettings.getMaxYear() || host.purchaseTab.hasAdditionalUse()) &&
                getPropertyType() != 4;
        federalProRataLabel.setVisible(visible);
        cantonProRataLabel.setVisible(visible);
        federalProRataField.setVisible(visible);
        cantonProRataField.setVisible(visible);
        return visible;
    }

//------------- Tage der Selbstnutzung im Eigentum während der Steuerperiode (pro rata)
    public int getProRataBase() {
        if (!isSelfUse()) return 0;
        java.util.GregorianCalendar from = selfUseSinceField.getDate();
        java.util.GregorianCalendar antritt = AppUtils.parseGermanDate(host.purchaseTab.getAntrittText());
        // && binds tighter than ||, so a missing self-use date takes Antritt unconditionally, and
        // Antritt also wins when it is later.
        if (from == null || antritt != null && antritt.after(from)) from = antritt;
        return PropertyRecord.daysInPeriod(from, AppUtils.parseGermanDate(host.purchaseTab.getAufgabeText()));
    }

//------------- Alter des Gebäudes im Steuerjahr, -1 wenn das Baujahr fehlt
    public int getBuildingAge() {
        try {
            return AppSettings.getTaxYear() - Integer.parseInt(getBuildYear());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

//------------- Anteil am Eigentum: erfasst wird der ganze Wert des Erfassers
    public double getOwnershipShare() {
        return 1;
    }

//------------- Eigenmietwert
    public void setCantonRentalEnabled(boolean enable) {
        cantonRentalField.setEnabled(enable);
    }

//------------- Mietzinsen
    public void setRentEnabled(boolean enable) {
        rentField.setEnabled(enable);
    }

    /**
     * The landlord case gives the rent field a label for lease, building-right and resource
     * income.
     */
    public void setRentLabelForLease(boolean landlord) {
        rentLabel.setText(landlord ? "Pacht- / Baurechtzinsen, Bodenschätze" : "Mietzinsen");
    }

//------------- Eigenmietwerte aktualisieren
    public void updateRentalValues() {
        PropertyRecord record = host.getRecord();
        double cantonValue = cantonRentalField.getParsedValue(true);
        federalRentalField.setValue(record.calculateRentalValue(getLocationType(), cantonValue));
        double cantonProRata = 0;
        // updateProRataVisible also sets the visibility of the four pro-rata components, so each
        // recalculation also updates what is shown.
        if (updateProRataVisible())  // pro-rata aktualisieren
            cantonProRata = record.calculateProRata(cantonValue, host.propertyTab.getProRataBase(),
                    host.purchaseTab.getProRataTotal());
        cantonProRataField.setValue(cantonProRata);
        federalProRataField.setValue(record.calculateRentalValue(
                getLocationType(), cantonProRata));
    }

    /**
     * Gives the panel and each input a dotted component name under the prefix "Immobilie", grouped
     * by section.
     */
    @Override   // Component-Namen setzen
    public void setNames() {
        String t = "Immobilie";
        setName(t);
        //** Checkbox Geschäftsvermögen
        businessAssetsBox.setName(t + ".Geschäftsvermögen");
        inBookkeepingBox.setName(t + ".InBuchhaltung");
        //** Radiobox <Art>
        singleFamilyBox.setName(t + ".Art.Einfamilienhaus");
        condominiumBox.setName(t + ".Art.Stockwerk");
        multiFamilyBox.setName(t + ".Art.Mehrfamilienhaus");
        landOnlyBox.setName(t + ".Art.NurBoden");
        garageBox.setName(t + ".Art.Garage");
        //** Radiobox <Standort>
        locationPanel.setName(t + ".Standort");
        cantonLocationBox.setName(t + ".Standort.Kanton");
        outsideCantonBox.setName(t + ".Standort.Ausserhalb");
        swissBox.setName(t + ".Standort.Schweiz");
        abroadBox.setName(t + ".Standort.Ausland");
        //** Baudaten
        buildYearField.setName(t + ".Baujahr.Inländisch");
        purchaseYearField.setName(t + ".Kaufjahr.Inländisch");
        cantonField.setName(t + ".Kanton.Inländisch");
        streetField.setName(t + ".Strasse.Inländisch");
        postalCityField.setName(t + ".PlzOrt.Inländisch");
        foreignBuildYearField.setName(t + ".Baujahr.Ausländisch");
        foreignCountryField.setName(t + ".Land.Ausländisch");
        foreignPurchaseYearField.setName(t + ".Kaufjahr.Ausländisch");
        foreignCityField.setName(t + ".Ort.Ausländisch");
        foreignStreetField.setName(t + ".Strasse.Ausländisch");
        //** Selbstbenützung, Steuerwert und Eigenmietwert
        selfUseYesBox.setName(t + ".Selbstnutzung.Ja");
        selfUseNoBox.setName(t + ".Selbstnutzung.Nein");
        selfUseSinceField.setName(t + ".Selbstnutzung.Seit");
        taxValueField.setName(t + ".Steuerwert");
        cantonRentalField.setName(t + ".Eigenmietwert.Kanton");
        federalRentalField.setName(t + ".Eigenmietwert.Bund");
        rentField.setName(t + ".Mietzinsen");
        cantonProRataField.setName(t + ".ProRata.Kanton");
        federalProRataField.setName(t + ".ProRata.Bund");
        taxValueZeroBox.setName(t + ".SteuerwertIstNull");
        rentalValueZeroBox.setName(t + ".EigenmietwertIstNull");
        totalWithExtrasBox.setName(t + ".BetragInklNebenkosten");
        photovoltaicField.setName(t + ".ErloesPhotovoltaik");
    }
}
