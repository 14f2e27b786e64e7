package ch.beldador.et.lib.form;

/**
 * Einstellungen der Formularansicht.
 */
public final class FormConfig {

	/** Formularvariante; 'D' rückt den Vergleichswert näher an das Feld. */
	public static char variant = ' ';

	private FormConfig() {
	}
}
