/*
 * Builds and runs a form for one condominium holding. It has a location section (community name,
 * street, postal code and town) and an own-share section (value and interest income), stacked in a
 * GridBagLayout. Data moves through the FormData held by the shared BalanceDetailTabs: einrichten
 * copies it into the inputs, and abrechnen validates the inputs and writes them back only when
 * validation passes. The tabs object also supplies the fixed panel size and the spacer dimension,
 * so it must be ready before the constructor runs. setNames gives each input a name under the
 * prefix "Stockwerkeigentum".
 */
package ch.beldador.et.ag.balancedetail;

import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.et.ag.utils.data.TaxData.AppSettings;
import ch.beldador.et.ag.utils.securities.positions.FormData;
import ch.beldador.et.lib.fields.CityField;
import ch.beldador.et.lib.panels.ActionSets;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** Unterpanel für Stockwerkeigentum */
final public class CondominiumPanel extends ActionSets {
    
    private final TextField gemeinschaftField = new TextField();
    private final JLabel strasseLabel = new JLabel();
    private final TextField strasseField = new TextField();
    private final JLabel plzOrtLabel = new JLabel();
    private final JLabel wertLabel = new JLabel();
    private final CityField plzOrtField = new CityField();
    private final JPanel spacerPanelA = new JPanel();
    private final JPanel objektstandortPanel = new JPanel();
    private final JPanel spacerPanelB = new JPanel();
    private final JPanel eigenerAnteilPanel = new JPanel();
    private final JLabel gemeinschaftLabel = new JLabel();
    private final NumField wertField = new NumField();
    private final JLabel zinsertragLabel = new JLabel();
    private final NumField zinsertragField = new NumField();
    private final JPanel spacerPanelC = new JPanel();
    private final JPanel bottomPanel = new JPanel();
    /**
     * Shared container for every method here, which reads formData, PANEL_SIZE or LABEL_DIMENSION
     * from it. A null argument already fails in the constructor, when the first spacer is sized
     * from LABEL_DIMENSION.
     */
    protected final BalanceDetailTabs tabs;

    /** Constructor for CondominiumPanel */
    public CondominiumPanel(BalanceDetailTabs tabs) {
        this.tabs = tabs;
        
        // The outer grid has one column and three rows: the location section at row 0, the
        // own-share section at row 1, and an empty bottomPanel at row 2. The bottomPanel's weighty
        // of 1.0 takes all extra height, so both sections stay at the top. The panel starts
        // hidden.
        this.setLayout(new GridBagLayout());
        this.setVisible(false);

        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridx = 0;
        objektstandortPanel.setBorder(super.createTitledBorder("Objektstandort"));
        this.add(objektstandortPanel, gridBagConstraints1);
        objektstandortPanel.setAlignmentX(0f);
        objektstandortPanel.setLayout(new GridBagLayout());
        
        // Inside the location section, labels sit in column 0 and inputs in column 1. Only the
        // column-1 constraints of rows 0 and 2 carry weightx, and that lets the input column take
        // the surplus width.
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;
        objektstandortPanel.add(gemeinschaftLabel, gridBagConstraints5);
        gemeinschaftLabel.setText("Gemeinschaft");
        
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.weightx = 1.0;
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.gridx = 1;
        objektstandortPanel.add(gemeinschaftField, gridBagConstraints2);
        gemeinschaftField.setLength(30);
        
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.anchor = GridBagConstraints.WEST;
        gridBagConstraints7.gridy = 1;
        gridBagConstraints7.gridx = 0;
        objektstandortPanel.add(strasseLabel, gridBagConstraints7);
        strasseLabel.setText("Strasse");
        
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints8.gridy = 1;
        gridBagConstraints8.gridx = 1;
        objektstandortPanel.add(strasseField, gridBagConstraints8);
        strasseField.setLength(30);
        
        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.anchor = GridBagConstraints.WEST;
        gridBagConstraints9.gridy = 2;
        gridBagConstraints9.gridx = 0;
        objektstandortPanel.add(plzOrtLabel, gridBagConstraints9);
        plzOrtLabel.setText("PLZ / Ort");
        
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.weightx = 1.0;
        gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints10.gridy = 2;
        gridBagConstraints10.gridx = 1;
        objektstandortPanel.add(plzOrtField, gridBagConstraints10);
        
        // The spacer in row 3, column 0 has LABEL_DIMENSION as its preferred size, so the label
        // column is at least that wide even when all label texts are shorter.
        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridy = 3;
        gridBagConstraints11.gridx = 0;
        objektstandortPanel.add(spacerPanelA, gridBagConstraints11);
        spacerPanelA.setPreferredSize(this.tabs.LABEL_DIMENSION);
        spacerPanelA.setLayout(new GridBagLayout());
        
        eigenerAnteilPanel.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
        gridBagConstraints14.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints14.gridy = 1;
        gridBagConstraints14.gridx = 0;
        eigenerAnteilPanel.setBorder(super.createTitledBorder("Eigener Anteil"));
        this.add(eigenerAnteilPanel, gridBagConstraints14);
        GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
        gridBagConstraints15.gridy = 0;
        gridBagConstraints15.gridx = 0;
        gridBagConstraints15.anchor = GridBagConstraints.WEST;
        eigenerAnteilPanel.add(wertLabel, gridBagConstraints15);
        // The label text is "Wert " followed by what AppSettings.getValueLabelSuffix returns at
        // construction time; nothing here refreshes it later.
        wertLabel.setText("Wert "+ AppSettings.getValueLabelSuffix());
        
        GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
        gridBagConstraints16.anchor = GridBagConstraints.WEST;
        gridBagConstraints16.weightx = 0.0;
        gridBagConstraints16.gridy = 0;
        gridBagConstraints16.gridx = 1;
        gridBagConstraints16.fill = GridBagConstraints.HORIZONTAL;
        eigenerAnteilPanel.add(wertField, gridBagConstraints16);
        wertField.setLength(8);

        GridBagConstraints gridBagConstraints7a = new GridBagConstraints();
        gridBagConstraints7a.anchor = GridBagConstraints.WEST;
        gridBagConstraints7a.gridy = 1;
        gridBagConstraints7a.gridx = 0;
        
        // spacerPanelB in column 2 of row 0 has weightx 1.0, so surplus width goes to it, and the
        // value field in column 1 (weightx 0.0) keeps its own width.
        GridBagConstraints gridBagConstraints14a = new GridBagConstraints();
        gridBagConstraints14a.weightx = 1.0;
        gridBagConstraints14a.gridy = 0;
        gridBagConstraints14a.gridx = 2;
        eigenerAnteilPanel.add(spacerPanelB, gridBagConstraints14a);
        spacerPanelB.setLayout(new GridBagLayout());
        eigenerAnteilPanel.add(zinsertragLabel, gridBagConstraints7a);
        zinsertragLabel.setText("Zinsertrag");
        
        GridBagConstraints gridBagConstraints8a = new GridBagConstraints();
        gridBagConstraints8a.anchor = GridBagConstraints.WEST;
        gridBagConstraints8a.gridy = 1;
        gridBagConstraints8a.gridx = 1;
        gridBagConstraints8a.fill = GridBagConstraints.HORIZONTAL;
        eigenerAnteilPanel.add(zinsertragField, gridBagConstraints8a);
        // Interest income takes two decimals and values up to 99999999. The value field only gets
        // a display length of 8.
        zinsertragField.setDecimals(2);
        zinsertragField.setMax(99999999);
        
        // spacerPanelC gives this section's label column the same LABEL_DIMENSION minimum as the
        // location section. If no label is wider, the inputs of both sections start at the same
        // offset.
        GridBagConstraints gridBagConstraints4ba = new GridBagConstraints();
        gridBagConstraints4ba.gridy = 2;
        gridBagConstraints4ba.gridx = 0;
        eigenerAnteilPanel.add(spacerPanelC, gridBagConstraints4ba);
        spacerPanelC.setPreferredSize(this.tabs.LABEL_DIMENSION);
        spacerPanelC.setLayout(new GridBagLayout());
        
        GridBagConstraints gridBagConstraints4bb = new GridBagConstraints();
        gridBagConstraints4bb.weighty = 1.0;
        gridBagConstraints4bb.gridy = 2;
        gridBagConstraints4bb.gridx = 0;
        this.add(bottomPanel, gridBagConstraints4bb);
    }

    @Override
    public Dimension getPreferredSize() {
        // Always returns tabs.PANEL_SIZE, independent of the components added, so the parent sizes
        // this panel to that fixed value.
        return this.tabs.PANEL_SIZE;
    }
    
    /** einlesen */
    @Override
    public void einrichten() {
        // Postal code and town are set separately on the combined CityField. linkYellowClear is
        // called only after the value and interest fields hold their loaded values.
        FormData fd = this.tabs.formData;
        
        this.gemeinschaftField.setText(fd.getBezeichnung());
        this.strasseField.setText(fd.getStrasse());
        this.plzOrtField.setZip(fd.getPlz());
        this.plzOrtField.setCity(fd.getOrt());

        this.wertField.setValue(fd.getWert());
        this.zinsertragField.setValue(fd.getZinsertrag());
        
        this.tabs.linkYellowClear(this.wertField, this.zinsertragField);
    }
    
    /** validieren, speichern */
    @Override
    public boolean abrechnen() {
        // The four location inputs are checked one by one, with the zip and city subfields listed
        // instead of the CityField itself. Value and interest income are passed together as one
        // group.
        FormValidator validator = new FormValidator(
            new Validatable[]{
                this.gemeinschaftField, this.strasseField, this.plzOrtField.zipField, this.plzOrtField.cityField
            },
            new Validatable[][]{
                { this.wertField, this.zinsertragField }
            }
        );
        // A failed validation returns false before any setter runs, so formData keeps its previous
        // content.
        if (!validator.validate()) {
            return false;
        }
        FormData fd = this.tabs.formData;
        fd.setBezeichnung(this.gemeinschaftField.getText());
        fd.setStrasse(this.strasseField.getText());
        fd.setPlz(this.plzOrtField.getZip());
        fd.setOrt(this.plzOrtField.getCity());

        // The value is read with getLongValue, so it is stored as a whole number. Interest income
        // is read with getValue, which matches its two decimals.
        fd.setWert(this.wertField.getLongValue());
        fd.setZinsertrag(this.zinsertragField.getValue());
        return true;
    }
    /** Komponentennamen setzen */
    @Override
    public void setNames(){
        // Each input is named as prefix plus dot plus field, for example "Stockwerkeigentum.Wert".
        // The panel itself gets the bare prefix, and the labels get no name.
        final String prefix = "Stockwerkeigentum";
        this.setName(prefix);
        this.gemeinschaftField.setName(prefix+".Gemeinschaft");
        this.strasseField.setName(prefix+".Strasse");
        this.plzOrtField.setName(prefix+".PlzOrt");
        this.wertField.setName(prefix+".Wert");
        this.zinsertragField.setName(prefix+".Zinsertrag");
    }
}
