package ch.beldador.et.lib.dialogs;

import ch.beldador.et.lib.panels.ActionSets;

import java.awt.Window;

/**
 * Modaler Dialog mit einer Maske, die etwas ausgibt (Druck, PDF): "OK" rechnet die Maske ab,
 * schliesst den Dialog und startet die Ausgabe der Maske ({@link ContentPanel#doPrint()}).
 */
public class PanelDialog extends DetailDialog {

	private static final long serialVersionUID = 1L;

	/** Maske des Dialogs */
	public abstract static class ContentPanel extends ActionSets {

		private static final long serialVersionUID = 1L;

		/** Drucken möglich (sonst nur als PDF speichern) */
		public final boolean printEnabled;

		public ContentPanel(boolean printEnabled) {
			this.printEnabled = printEnabled;
		}

		/** Gibt aus, was in der Maske gewählt ist. */
		public abstract void doPrint();
	}

	/**
	 * Zeigt die Maske und kehrt zurück, wenn der Dialog geschlossen und die Ausgabe beendet ist.
	 */
	public PanelDialog(Window owner, ContentPanel panel) {
		super(owner, "Drucken", panel, false, false);
		setVisible(true);
		if (result) {
			panel.doPrint();
		}
	}
}
