/*
 * Edits one club share held in the shared tabs.formData. einrichten copies the name, the value and
 * the two income amounts into the fields, abrechnen validates them and writes them back, and
 * setNames gives each component a dotted name under "Investmentclub". The panel is created hidden
 * and always reports the fixed size BalanceDetailTabs.PANEL_SIZE as its preferred size.
 */
package ch.beldador.et.ag.balancedetail;

import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.ag.utils.data.TaxData.AppSettings;
import ch.beldador.et.ag.utils.securities.positions.FormData;
import ch.beldador.et.lib.panels.ActionSets;

import java.awt.Dimension;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

/** Unterpanel für den Anteil an einem Investmentclub (Art {@link BalanceDetailTabs#ART_EXPIRED}) */
final public class ExpiredAccountPanel extends ActionSets {

    private final TextField clubField = new TextField();
    private final NumField wertField = new NumField();
    private final NumField mitVstField = new NumField();
    private final NumField ohneVstField = new NumField();
    protected final BalanceDetailTabs tabs;

    public ExpiredAccountPanel(BalanceDetailTabs tabs) {
        this.tabs = tabs;
        setVisible(false);

        JPanel clubPanel = new JPanel(new GridBagLayout());
        clubPanel.setBorder(createTitledBorder("Investmentclub"));
        addFieldRow(clubPanel, 0, "Bezeichnung", clubField);
        clubField.setLength(30);

        JPanel sharePanel = new JPanel(new GridBagLayout());
        sharePanel.setBorder(createTitledBorder("Eigener Anteil"));
        addFieldRow(sharePanel, 0, "Wert " + AppSettings.getValueLabelSuffix(), wertField);
        addFieldRow(sharePanel, 1, "Ertrag mit Verrechnungssteuer", mitVstField);
        addFieldRow(sharePanel, 2, "Ertrag ohne Verrechnungssteuer", ohneVstField);
        wertField.setLength(10);
        mitVstField.setDecimals(2);
        ohneVstField.setDecimals(2);

        addSections(clubPanel, sharePanel);
    }

    @Override
    public Dimension getPreferredSize() {
        return BalanceDetailTabs.PANEL_SIZE;
    }

    /** einlesen */
    @Override
    public void einrichten() {
        FormData fd = this.tabs.formData;
        clubField.setText(fd.getBezeichnung());
        wertField.setValue(fd.getWert());
        mitVstField.setValue(fd.getMitVst());
        ohneVstField.setValue(fd.getOhneVst());
    }

    /** validieren, speichern */
    @Override
    public boolean abrechnen() {
        // The name field goes to FormValidator on its own and the three amount fields go as one
        // group; if validation fails, formData keeps its previous values.
        if (!new FormValidator(new Validatable[] {clubField},
                new Validatable[][] {{wertField, mitVstField, ohneVstField}}).validate()) {
            return false;
        }
        FormData fd = this.tabs.formData;
        fd.setBezeichnung(clubField.getText());
        // The value is stored as a whole number through getLongValue, while both income fields
        // keep the two decimals set in the constructor.
        fd.setWert(wertField.getLongValue());
        fd.setMitVst(mitVstField.getValue());
        fd.setOhneVst(ohneVstField.getValue());
        return true;
    }

    /** Komponentennamen setzen */
    @Override
    public void setNames() {
        final String prefix = "Investmentclub";
        setName(prefix);
        // Each name is the prefix joined with a dotted path, for example
        // "Investmentclub.WertschriftenErtrag.MitVST" for the income with withholding tax.
        clubField.setName(prefix + ".Bezeichnung");
        wertField.setName(prefix + ".Wert");
        mitVstField.setName(prefix + ".WertschriftenErtrag.MitVST");
        ohneVstField.setName(prefix + ".WertschriftenErtrag.OhneVST");
    }
}
