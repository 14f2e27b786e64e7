package ch.beldador.et.ag.balancedetail;

import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.ag.utils.data.TaxData.AppSettings;
import ch.beldador.et.ag.utils.securities.positions.FormData;
import ch.beldador.et.lib.panels.ActionSets;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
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
        setLayout(new GridBagLayout());
        setVisible(false);

        JPanel clubPanel = new JPanel(new GridBagLayout());
        clubPanel.setBorder(createTitledBorder("Investmentclub"));
        addRow(clubPanel, 0, "Bezeichnung", clubField);
        clubField.setLength(30);

        JPanel sharePanel = new JPanel(new GridBagLayout());
        sharePanel.setBorder(createTitledBorder("Eigener Anteil"));
        addRow(sharePanel, 0, "Wert " + AppSettings.getValueLabelSuffix(), wertField);
        addRow(sharePanel, 1, "Ertrag mit Verrechnungssteuer", mitVstField);
        addRow(sharePanel, 2, "Ertrag ohne Verrechnungssteuer", ohneVstField);
        wertField.setLength(10);
        mitVstField.setDecimals(2);
        ohneVstField.setDecimals(2);

        JComponent[] sections = {clubPanel, sharePanel, new JPanel()};
        for (int row = 0; row < sections.length; row++) {
            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1.0;
            c.weighty = row == sections.length - 1 ? 1.0 : 0.0;
            c.gridy = row;
            add(sections[row], c);
        }
    }

    private static void addRow(JPanel panel, int row, String label, JComponent field) {
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 0, 10);
        c.gridy = row;
        panel.add(new JLabel(label), c);
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.gridx = 1;
        c.gridy = row;
        panel.add(field, c);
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
        if (!new FormValidator(new Validatable[] {clubField},
                new Validatable[][] {{wertField, mitVstField, ohneVstField}}).validate()) {
            return false;
        }
        FormData fd = this.tabs.formData;
        fd.setBezeichnung(clubField.getText());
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
        clubField.setName(prefix + ".Bezeichnung");
        wertField.setName(prefix + ".Wert");
        mitVstField.setName(prefix + ".WertschriftenErtrag.MitVST");
        ohneVstField.setName(prefix + ".WertschriftenErtrag.OhneVST");
    }
}
