package ch.beldador.et.lib.control.app;

import ch.beldador.et.lib.dialogs.AbstractFraMain;
import ch.beldador.et.lib.panels.PanelRegistry;

/**
 * Steuert den Ablauf des Programms: Navigation und Beenden.
 */
public enum AppController {
	INSTANCE;

	/** Der Benutzer wechselt die Seite: die Sichtbarkeit der Seiten kann sich geändert haben. */
	public void onNavigation() {
		PanelRegistry.refreshStatus();
	}

	/** Beendet das Programm: schliesst das Hauptfenster, das danach seine Einstellungen schreibt und die JVM beendet. */
	public void shutdown() {
		AbstractFraMain.disposeInstance();
	}
}
