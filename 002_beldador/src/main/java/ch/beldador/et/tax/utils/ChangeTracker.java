package ch.beldador.et.tax.utils;

import ch.beldador.et.lib.panels.PanelRegistry;

/**
 * Führt den Stand der Seiten nach, wenn die Daten in einer Ansicht geändert wurden: Seiten, die die Antworten
 * unsichtbar gemacht haben, gelten nicht mehr als unvollständig.
 */
public final class ChangeTracker {

	private ChangeTracker() {
	}

	/** @param view die Ansicht der Änderung: 1 Assistent, 2 Formularansicht */
	public static void update(int view) {
		PanelRegistry.refreshStatus();
	}
}
