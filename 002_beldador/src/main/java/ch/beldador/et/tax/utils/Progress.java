package ch.beldador.et.tax.utils;

import ch.beldador.logging.Log;

/**
 * Fortschritt beim Aufbau der XML-Daten der Erklärung (eTax-, VEST- und Verana-Export): die Schritte werden
 * im Protokoll festgehalten.
 */
public final class Progress {

	/** zuletzt erreichter Schritt */
	private static int current;

	private Progress() {
	}

	/** hält den erreichten Schritt fest */
	public static void step(int step) {
		current = step;
		Log.info("XML-Export: Schritt " + current);
	}
}
