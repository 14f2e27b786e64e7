package ch.beldador.et.lib.panels;

import ch.beldador.et.lib.gui.BasePanel;
import ch.beldador.et.lib.wizard.WizardPage;

import java.awt.Window;

/**
 * Grundlage der Masken (Seiten) der Steuererklärung: das Hauptfenster richtet die Maske ein,
 * zeigt sie und rechnet sie beim Verlassen ab. Die laufende Aktion ({@link ActionId}) sagt der
 * Maske, warum sie verlassen wird.
 */
public abstract class ActionSets extends BasePanel implements WizardPage {

	private static final long serialVersionUID = 1L;

	/** Aktion, die gerade ausgeführt wird */
	public enum ActionId {
		DEFAULT, SAVE, HISTORY, FWD, BAK, EXIT, OK, PRINT, ANSICHT
	}

	private static ActionId action = ActionId.DEFAULT;

	/** Fenster, das die Maske zeigt (Hauptfenster oder Dialog) */
	public Window parentWin;
	/** Nummer der Hilfeseite */
	public int helpNr = 0;

	public static ActionId getAction() {
		return action;
	}

	public static void setAction(ActionId value) {
		action = value;
	}

	public static boolean isActionSet(ActionId id) {
		return action == id;
	}

	public static boolean isAnyActionSet(ActionId... ids) {
		for (ActionId id : ids) {
			if (action == id) {
				return true;
			}
		}
		return false;
	}

	/** Richtet die Maske ein, bevor sie gezeigt wird (Daten in die Felder). */
	public void einrichten() {
	}

	/**
	 * Übernimmt die Eingaben in die Daten.
	 *
	 * @return ob die Maske vollständig ausgefüllt ist
	 */
	public boolean abrechnen() {
		return true;
	}

	/** Die Antworten der Maske können die Sichtbarkeit weiterer Seiten ändern. */
	protected void reloadBisher() {
		PanelRegistry.refreshStatus();
	}

	/** Passt die Grösse des Dialogs an, der die Maske zeigt (auch auf Anstoss eines Teils der Maske). */
	public void smartPack() {
		if (parentWin != null && !(parentWin instanceof java.awt.Frame)) {
			parentWin.pack();
		}
	}

	/** Benennt die Felder der Maske nach ihren Variablen. */
	public void setNames() {
		ch.beldador.compos.CompoLib.scanPanelNames(this);
	}
}
