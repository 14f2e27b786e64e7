package ch.beldador.et.ag.otherassets;

import java.awt.Component;

/**
 * Die Eingabefelder, die eine Art von Guthaben zeigt (Maske {@link OtherAssetsPanel}), mit der
 * Beschriftung des Namens und des Werts und ob Verrechnungssteuer abgezogen sein kann.
 */
public class FieldGroup {

    private final Component[] components;
    private final String label;
    private final String valueTitle;
    /** Guthaben mit Verrechnungssteuerabzug möglich (sonst: Belege beilegen) */
    public final boolean withholdingAllowed;

    /**
     * @param valueOptional Wert freiwillig (Festgeld, Treuhandanlagen und Geldmarktbuchforderungen verlangen
     *            ihn: {@link OtherAssetsPanel#abrechnen()})
     * @param panel die Maske der Felder
     */
    public FieldGroup(Component[] components, String label, String valueTitle,
            boolean withholdingAllowed, boolean valueOptional, OtherAssetsPanel panel) {
        this.components = components;
        this.label = label;
        this.valueTitle = valueTitle;
        this.withholdingAllowed = withholdingAllowed;
    }

    public Component[] getComponents() {
        return components;
    }

    public int getComponentCount() {
        return components.length;
    }

    public Component getComponent(int i) {
        return components[i];
    }

    /** zeigt das Feld der Art */
    public void activate(int i) {
        components[i].setVisible(true);
    }

    /** @return Beschriftung des Namens (Schuldner) */
    public String getLabel() {
        return label;
    }

    /** @return Beschriftung des Werts ("Steuerwert" bzw. "Wert") */
    public String getValueTitle() {
        return valueTitle;
    }

    public boolean isWithholdingAllowed() {
        return withholdingAllowed;
    }
}
