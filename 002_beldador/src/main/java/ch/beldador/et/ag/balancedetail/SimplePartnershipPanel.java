/*
 * Builds and runs a form for a simple partnership or a similar asset pool. One section holds a
 * yes/no question about a separate statement, a description and a co-owner's name and address. A
 * second section holds the share percentage, the value, and securities income with and without
 * VST. Data moves through the FormData of the shared BalanceDetailTabs: einrichten loads it and
 * sets the radio buttons, and abrechnen validates the inputs and writes them back. The yes/no
 * choice hides the co-owner inputs and offers to discard their text. It also decides whether those
 * inputs are required. A closing date on the tabs' opening/closing panel switches off the check on
 * the value group.
 */
package ch.beldador.et.ag.balancedetail;

import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.et.ag.utils.data.TaxData.AppSettings;
import ch.beldador.et.ag.utils.securities.positions.FormData;
import ch.beldador.et.lib.fields.CityField;
import ch.beldador.et.lib.panels.ActionSets;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** Unterpanel für Einfache Gesellschaften und aehnliche */
final public class SimplePartnershipPanel extends ActionSets {

    // section: einfache gesellschaft
    private final RadioGroup radioGroup = new RadioGroup();
    private final JLabel questionLabel = new JLabel();
    /**
     * jaRadio, neinRadio, plzOrtField, mitbeteiligtePersonField and strasseField have package
     * access, unlike the other components, so classes in this package can reach them directly.
     */
    final RadioButton jaRadio = new RadioButton();
    final RadioButton neinRadio = new RadioButton();
    private final JPanel radioPanel = new JPanel();
    
    private final JLabel bezeichnungLabel = new JLabel();
    private final JLabel strasseLabel = new JLabel();
    private final JLabel plzOrtLabel = new JLabel();
    final CityField plzOrtField = new CityField();

    
    final TextField mitbeteiligtePersonField = new TextField();
    final TextField strasseField = new TextField();
    private final JPanel spacerPanelA = new JPanel();
    private final TextField bezeichnungField = new TextField();

    private final JPanel partnershipPanel = new JPanel();
    
    // section: share
    private final JLabel anteilLabel = new JLabel();
    private final NumField anteilField = new NumField();
    private final JLabel wertLabel = new JLabel();
    private final JPanel spacerPanelB = new JPanel();
    private final JPanel ownSharePanel = new JPanel();
    private final NumField wertField = new NumField();
    private final JLabel mitVstLabel = new JLabel();
    private final JLabel ohneVstLabel = new JLabel();
    private final NumField mitVstField = new NumField();
    private final NumField ohneVstField = new NumField();
    private final JPanel spacerPanelC = new JPanel();
    private final JLabel hinweisLabel = new JLabel();
    private final JPanel bottomPanel = new JPanel();
    private final JLabel mitbeteiligtePersonLabel = new JLabel();
    /**
     * Every method reads formData, PANEL_SIZE or LABEL_DIMENSION from this object. A null argument
     * fails during construction, when the spacers are sized.
     */
    protected final BalanceDetailTabs tabs;

    public SimplePartnershipPanel(BalanceDetailTabs tabs) {

	this.tabs = tabs;
	
	setLayout(new GridBagLayout());
        setVisible(false);

	partnershipPanel.setBorder(super.createTitledBorder("Einfache Gesellschaft / andere Vermögensmassen"));
	ownSharePanel.setBorder(super.createTitledBorder("Eigener Anteil"));
        
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        
        partnershipPanel.setLayout(new GridBagLayout());
        
        GridBagConstraints gridBagConstraints35 = new GridBagConstraints();
        gridBagConstraints35.gridy = 0;
        gridBagConstraints35.gridx = 0;
        gridBagConstraints35.weightx = 1.0;
        gridBagConstraints35.gridwidth = 2;
        gridBagConstraints35.anchor = GridBagConstraints.WEST;
        gridBagConstraints35.fill = GridBagConstraints.HORIZONTAL;
        // The hint label spans both columns (gridwidth 2) in row 0 of the partnership section, and
        // radioPanel does the same in row 1.
        partnershipPanel.add(hinweisLabel, gridBagConstraints35);
        hinweisLabel.setText("<html>Sind mehr als 2 Beteiligte, ist eine detaillierte Aufstellung über Vermögenswerte und Erträge<br>sowie Beteiligte (Name, Adresse, Anteil) einzureichen.</html>");
        
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridwidth = 2;
        gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints10.gridy = 1;
        gridBagConstraints10.gridx = 0;
        partnershipPanel.add(radioPanel, gridBagConstraints10);
        
        FlowLayout flowLayout5 = new FlowLayout();
        flowLayout5.setHgap(0);
        flowLayout5.setAlignment(FlowLayout.LEFT);
        // A FlowLayout with no horizontal gap and left alignment keeps the question and both
        // buttons in one row, starting at the left edge.
        radioPanel.setLayout(flowLayout5);
        radioPanel.add(questionLabel);
        questionLabel.setText("Erfolgt die Deklaration aufgrund separater Aufstellung?    ");
        radioPanel.add(jaRadio);
        jaRadio.setText(" ja ");
        radioPanel.add(neinRadio);
        // "nein" is preselected. This matches the default visibility of the co-owner inputs until
        // einrichten or the listener calls updateVisibility.
        neinRadio.setSelected(true);
        neinRadio.setText(" nein ");
        radioGroup.add(neinRadio);
        radioGroup.add(jaRadio);
        
        GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
        gridBagConstraints14.anchor = GridBagConstraints.WEST;
        gridBagConstraints14.gridy = 2;
        gridBagConstraints14.gridx = 0;
      
        GridBagConstraints gridBagConstraints59 = new GridBagConstraints();
        gridBagConstraints59.insets = new Insets(8, 0, 0, 0);
        gridBagConstraints59.anchor = GridBagConstraints.WEST;
        gridBagConstraints59.gridy = 3;
        gridBagConstraints59.gridx = 0;
        // Rows of the partnership section: 2 is the description, 3 the co-owner (label and field
        // both have an 8-pixel top inset), 4 the street, 5 postal code and town, and 6 a spacer.
        // Components are added out of row order; gridy decides where they land, not the add order.
        partnershipPanel.add(mitbeteiligtePersonLabel, gridBagConstraints59);
        mitbeteiligtePersonLabel.setText("Mitbeteiligte Person");
        partnershipPanel.add(bezeichnungLabel, gridBagConstraints14);
        bezeichnungLabel.setText("Bezeichnung");
        
        GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
        gridBagConstraints18.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints18.gridy = 2;
        gridBagConstraints18.gridx = 1;
        partnershipPanel.add(bezeichnungField, gridBagConstraints18);
        bezeichnungField.setLength(30);
        
        GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
        gridBagConstraints17.anchor = GridBagConstraints.WEST;
        gridBagConstraints17.gridy = 4;
        gridBagConstraints17.gridx = 0;
        
        GridBagConstraints gridBagConstraints571 = new GridBagConstraints();
        gridBagConstraints571.anchor = GridBagConstraints.WEST;
        gridBagConstraints571.gridy = 5;
        gridBagConstraints571.gridx = 0;
        
        GridBagConstraints gridBagConstraints36 = new GridBagConstraints();
        gridBagConstraints36.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints36.gridy = 5;
        gridBagConstraints36.gridx = 1;
        partnershipPanel.add(plzOrtField, gridBagConstraints36);
      
        GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
        gridBagConstraints19.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints19.gridy = 4;
        gridBagConstraints19.gridx = 1;
        partnershipPanel.add(strasseField, gridBagConstraints19);
        strasseField.setLength(30);
        
        partnershipPanel.add(plzOrtLabel, gridBagConstraints571);
        plzOrtLabel.setText("PLZ / Ort");
        
        GridBagConstraints gridBagConstraints60 = new GridBagConstraints();
        gridBagConstraints60.insets = new Insets(8, 0, 0, 0);
        gridBagConstraints60.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints60.gridy = 3;
        gridBagConstraints60.gridx = 1;
        partnershipPanel.add(mitbeteiligtePersonField, gridBagConstraints60);
        mitbeteiligtePersonField.setLength(30);
        partnershipPanel.add(strasseLabel, gridBagConstraints17);
        strasseLabel.setText("Strasse");
        
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridy = 6;
        gridBagConstraints7.gridx = 0;
        partnershipPanel.add(spacerPanelA, gridBagConstraints7);
        // The spacer's LABEL_DIMENSION preferred size gives the label column a minimum width.
        spacerPanelA.setPreferredSize(this.tabs.LABEL_DIMENSION);
        spacerPanelA.setLayout(new GridBagLayout());
        
        GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
        gridBagConstraints21.gridx = 0;
        gridBagConstraints21.gridy = 1;
        gridBagConstraints21.anchor = GridBagConstraints.WEST;
        gridBagConstraints21.fill = GridBagConstraints.HORIZONTAL;
        
        ownSharePanel.setLayout(new GridBagLayout());
        
        // In the own-share grid, columns 0 and 1 hold share and value, and columns 2 and 3 hold
        // the income with and without VST. A 20-pixel left inset separates the income labels and
        // an 8-pixel inset separates the income fields. The column-4 spacer with weightx 1.0
        // absorbs the surplus width.
        GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
        gridBagConstraints25.anchor = GridBagConstraints.WEST;
        ownSharePanel.add(anteilLabel, gridBagConstraints25);
        anteilLabel.setText("Anteil in %");
        
        GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
        gridBagConstraints26.gridy = 0;
        gridBagConstraints26.gridx = 1;
        gridBagConstraints26.weightx = 0.0;
        gridBagConstraints26.anchor = GridBagConstraints.WEST;
        ownSharePanel.add(anteilField, gridBagConstraints26);
        // The share percentage is limited to the range 0 to 100.
        anteilField.setMin(0);
        anteilField.setMax(100);
        anteilField.setToolTipText("Sollzinsen/Minussaldo erfassen Sie unter Kredite/Schulden - Maske");
        
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.insets = new Insets(0, 20, 0, 0);
        gridBagConstraints3.anchor = GridBagConstraints.WEST;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.gridx = 2;
        ownSharePanel.add(mitVstLabel, gridBagConstraints3);
        mitVstLabel.setText("Wertschriftenertrag mit VST");
        
        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.anchor = GridBagConstraints.WEST;
        gridBagConstraints12.gridy = 1;
        gridBagConstraints12.gridx = 0;
        ownSharePanel.add(wertLabel, gridBagConstraints12);
        
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.insets = new Insets(0, 8, 0, 0);
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.gridx = 3;
        ownSharePanel.add(mitVstField, gridBagConstraints2);
        // Income with VST accepts 0 to 99999999 with two decimals. Income without VST gets the
        // decimals and the maximum but no minimum here.
        mitVstField.setMin(0);
        mitVstField.setMax(99999999);
        mitVstField.setDecimals(2);
        
        GridBagConstraints gridBagConstraints52 = new GridBagConstraints();
        gridBagConstraints52.weightx = 1.0;
        gridBagConstraints52.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints52.gridy = 0;
        gridBagConstraints52.gridx = 4;
        ownSharePanel.add(spacerPanelC, gridBagConstraints52);
        spacerPanelC.setLayout(new GridBagLayout());
        wertLabel.setText("Wert " + AppSettings.getValueLabelSuffix());
        
        GridBagConstraints gridBagConstraints52a = new GridBagConstraints();
        gridBagConstraints52a.anchor = GridBagConstraints.WEST;
        gridBagConstraints52a.gridy = 1;
        gridBagConstraints52a.gridx = 1;
        
        GridBagConstraints gridBagConstraints53a = new GridBagConstraints();
        gridBagConstraints53a.insets = new Insets(0, 20, 0, 0);
        gridBagConstraints53a.anchor = GridBagConstraints.WEST;
        gridBagConstraints53a.gridy = 1;
        gridBagConstraints53a.gridx = 2;
        ownSharePanel.add(ohneVstLabel, gridBagConstraints53a);
        ohneVstLabel.setText("Wertschriftenertrag ohne VST");
        
        ownSharePanel.add(wertField, gridBagConstraints52a);
        wertField.setLength(8);
        
        GridBagConstraints gridBagConstraints54a = new GridBagConstraints();
        gridBagConstraints54a.insets = new Insets(0, 8, 0, 0);
        gridBagConstraints54a.gridy = 1;
        gridBagConstraints54a.gridx = 3;
        ownSharePanel.add(ohneVstField, gridBagConstraints54a);
        ohneVstField.setDecimals(2);
        ohneVstField.setMax(99999999);
        
        GridBagConstraints gridBagConstraints58 = new GridBagConstraints();
        gridBagConstraints58.gridy = 2;
        gridBagConstraints58.gridx = 0;
        gridBagConstraints58.weighty = 1.0;
        
        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.weightx = 1.0;
        gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints9.anchor = GridBagConstraints.WEST;
        gridBagConstraints9.gridy = 0;
        gridBagConstraints9.gridx = 0;
        add(partnershipPanel, gridBagConstraints9);
        
        GridBagConstraints gridBagConstraints14a = new GridBagConstraints();
        gridBagConstraints14a.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints14a.anchor = GridBagConstraints.WEST;
        gridBagConstraints14a.gridy = 1;
        gridBagConstraints14a.gridx = 0;
        
        add(ownSharePanel, gridBagConstraints14a);
        
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridy = 2;
        gridBagConstraints6.gridx = 0;
        ownSharePanel.add(spacerPanelB, gridBagConstraints6);
        // spacerPanelB in row 2, column 0 of the own-share section sets that label column's
        // minimum width to LABEL_DIMENSION.
        spacerPanelB.setPreferredSize(this.tabs.LABEL_DIMENSION);
        spacerPanelB.setLayout(new GridBagLayout());
        
        add(bottomPanel, gridBagConstraints58);
	// Listeners are bound as the last step, after every component has been placed.
	this.bindListeners();
    }

    @Override
    public Dimension getPreferredSize() {
        // Always returns tabs.PANEL_SIZE, whatever the components would need.
        return this.tabs.PANEL_SIZE;
    }
    
    
    /** Ja/Nein-Auswahl mit den Adressfeldern der mitbeteiligten Person verknüpfen */
    protected void bindListeners() {
        // The listener is attached to the group, not to the single buttons. It reads the current
        // state from jaRadio instead of from the event.
        this.radioGroup.add(this.neinRadio);
        this.radioGroup.add(this.jaRadio);
        this.radioGroup.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {

                boolean hintRequired;
                // Only a switch to "ja" runs the discard logic. Selecting "nein" goes straight to
                // updateVisibility, which shows the co-owner inputs again with whatever they hold.
                if (SimplePartnershipPanel.this.jaRadio.isSelected()) {
                    // leeren, falls erfasst
                    hintRequired = !SimplePartnershipPanel.this.mitbeteiligtePersonField.isClear();
                    // adresse
                    hintRequired |= !SimplePartnershipPanel.this.strasseField.isClear();
                    // hintRequired is true if any of the three co-owner inputs holds something.
                    // For example, an empty name with a filled street gives false | true = true,
                    // so the confirmation dialog appears.
                    hintRequired |= !SimplePartnershipPanel.this.plzOrtField.isClear();
                    // The dialog is shown only when something would be lost. With all three empty,
                    // the && short-circuits and the else branch clears inputs that are already
                    // empty. If the user declines, "nein" is selected again, and the return skips
                    // updateVisibility, so the inputs stay visible and keep their text.
                    if (hintRequired && !MessageDialog.confirmDiscardDefault()) {
                        // belassen
                        SimplePartnershipPanel.this.neinRadio.setSelected(true);
                        return;
                    } else {
                        // verwerfen
                        SimplePartnershipPanel.this.mitbeteiligtePersonField.clearValue();
                        SimplePartnershipPanel.this.strasseField.clearValue();
                        SimplePartnershipPanel.this.plzOrtField.clearValue();
                    }
                }
                // Reached after a "nein" selection, or after a "ja" selection once the co-owner
                // inputs have been cleared.
                SimplePartnershipPanel.this.updateVisibility();
            }
        });
    }
    
    /** Deklaration aufgrund separater Aufstellung */
    public boolean isJaSelected() {
        return this.jaRadio.isSelected();
    }

    /** bei Radiobutton anpassen */
    protected void updateVisibility() {
        // These are the label and input pairs for co-owner, street and postal code/town. The
        // description stays visible in both states.
        Component[] components = new Component[]{
            this.mitbeteiligtePersonLabel, this.mitbeteiligtePersonField,
            this.strasseLabel, this.strasseField,
            this.plzOrtLabel, this.plzOrtField
        };
        // Visibility follows neinRadio: selected shows all six components, unselected hides them.
        boolean visible = this.neinRadio.isSelected();
        for (int i = 0; i < components.length; i++) {
            components[i].setVisible(visible);
        }
    }
    
    /** einlesen */
    @Override
    public void einrichten() {
        FormData fd = this.tabs.formData;
        // Both buttons are set explicitly from isSeparate, and updateVisibility is then called
        // directly, so the visibility matches the loaded choice.
        this.jaRadio.setSelected(fd.isSeparate());
        this.neinRadio.setSelected(!fd.isSeparate());
        this.updateVisibility();

        this.bezeichnungField.setText(fd.getBezeichnung());
        this.mitbeteiligtePersonField.setText(fd.getMitbeteiligtePerson());
        this.strasseField.setText(fd.getStrasse());
        this.plzOrtField.setZip(fd.getPlz());
        this.plzOrtField.setCity(fd.getOrt());

        this.anteilField.setValue(fd.getAnteil());
        this.wertField.setValue(fd.getWert());
        // A failure while setting either income is shown as a notice with the exception message.
        // The inputs loaded before stay filled, and if mitVst fails, ohneVst is not set.
        try {
            this.mitVstField.setValue(fd.getMitVst());
            this.ohneVstField.setValue(fd.getOhneVst());
        } catch (Exception e) {
            MessageDialog.showNotice(this, e.getMessage());
        }
    }
    
    /** validieren, speichern */
    @Override
    public boolean abrechnen() {
        // Description and share percentage are checked one by one. Value and both incomes form one
        // group.
        FormValidator validator = new FormValidator();
        validator.fields = new Validatable[] {
            this.bezeichnungField, this.anteilField
        };
        validator.groups = new Validatable[][] {
            {
                this.wertField,
                this.mitVstField,
                this.ohneVstField}
        };
        // ist dort ein Wert erfasst, entfaellt die Pflicht fuer diese Gruppe
        if (this.tabs.getOpeningClosingPanel().closeDateField.hasValue()) {
            // Before the group is dropped, notYellow is called on each of its three members. With
            // groups set to null, the value group is no longer handed to validate.
            for (int i = 0; i < validator.groups[0].length; i++) {
                validator.groups[0][i].notYellow();
            }
            validator.groups = null;
        }
        // The first entry is built from !isJaSelected(), which is true while "nein" is selected.
        // The co-owner name and the town subfield follow it; street and postal code are not
        // listed.
        validator.conditionalGroups = new Validatable[][] {
            {
                FormValidator.conditional(!this.isJaSelected()),
                this.mitbeteiligtePersonField,
                this.plzOrtField.cityField}
        };
        // A failed validation returns false before formData is touched.
        if (!validator.validate()) {
            return false;
        }
        
        FormData fd = this.tabs.formData;
        // All address inputs are written whatever the radio state. After a discard they store
        // whatever the cleared inputs return.
        fd.setSeparate(this.isJaSelected());
        
        fd.setBezeichnung(this.bezeichnungField.getText());
        fd.setMitbeteiligtePerson(this.mitbeteiligtePersonField.getText());
        fd.setStrasse(this.strasseField.getText());
        fd.setPlz(this.plzOrtField.getZip());
        fd.setOrt(this.plzOrtField.getCity());

        fd.setAnteil(this.anteilField.getValue());
        // The value is stored through getLongValue; the share and both incomes go through
        // getValue.
        fd.setWert(this.wertField.getLongValue());
        // If writing an income throws, a notice is shown and the method still returns true. The
        // income that failed, and the one after it, are left as they were in formData.
        try {
            fd.setMitVst(this.mitVstField.getValue());
            fd.setOhneVst(this.ohneVstField.getValue());
        } catch (Exception e) {
            MessageDialog.showNotice(this, e.getMessage());
        }
        return true;
    }
    /** Komponentennamen setzen */
    @Override
    public void setNames(){
        // Names are prefix plus dot plus field, for example
        // "EinfacheGesellschaft.WertschriftenErtrag.MitVST". The panel gets the bare prefix and
        // the labels get no name.
        final String prefix = "EinfacheGesellschaft";
        this.setName(prefix);
        jaRadio.setName(prefix+".Ja");
        neinRadio.setName(prefix+".Nein");
        plzOrtField.setName(prefix+".PLZOrt");
        mitbeteiligtePersonField.setName(prefix+".MitbeteiligtePerson");
        strasseField.setName(prefix+".Strasse");
        bezeichnungField.setName(prefix+".Bezeichnung");
        anteilField.setName(prefix+".Anteil");
        wertField.setName(prefix+".Wert");
        mitVstField.setName(prefix+".WertschriftenErtrag.MitVST");
        ohneVstField.setName(prefix+".WertschriftenErtrag.OhneVST");
    }
}
