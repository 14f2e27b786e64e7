package ch.beldador.et.ag.otherassets;

import ch.beldador.et.ag.utils.securities.positions.DarlehenPosition;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.dialogs.DetailPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * Maske einer Position "Darlehen / übrige Guthaben" des Wertschriftenverzeichnisses: sie zeigt die
 * Maske {@link OtherAssetsPanel} der Position.
 */
public class AssetEditorDialog extends DetailPanel<DarlehenPosition> {

    private static final long serialVersionUID = 1L;

    /** die bearbeitete Position */
    final DarlehenPosition position;
    /** Grösse der Zwischenräume der Maske */
    final Dimension panelSize = new Dimension(AppUtils.scaleInt(10), AppUtils.scaleInt(8));
    /** Grösse des Platzhalters, solange keine Art gewählt ist */
    final Dimension notAvailableSize = new Dimension(AppUtils.scaleInt(450), AppUtils.scaleInt(150));
    /** Maske der Position */
    final OtherAssetsPanel otherAssetsPanel;
    /**
     * Beträge der Maske (Nennwert, Laufzeit, Wert, Zins, Verrechnungssteuer): sie werden gelöscht, wenn zu einer
     * Art ohne Verrechnungssteuer gewechselt wird
     */
    final JPanel mainForm;

    public AssetEditorDialog(Object position) {
        super(position);
        this.position = record;
        setLayout(new BorderLayout());
        otherAssetsPanel = new OtherAssetsPanel(this);
        mainForm = otherAssetsPanel.amountPanel;
        add(otherAssetsPanel, BorderLayout.CENTER);
    }

    @Override
    public void einrichten() {
        otherAssetsPanel.parentWin = parentWin;
        otherAssetsPanel.einrichten();
    }

    @Override
    public boolean abrechnen() {
        return otherAssetsPanel.abrechnen();
    }

    @Override
    public void setNames() {
        otherAssetsPanel.setNames();
    }

    /** Die Art des Guthabens hat gewechselt: die Grösse des Dialogs wird angepasst. */
    public void notifyChanged() {
        smartPack();
    }
}
