package ch.beldador.et.lib.view;

/**
 * Einstellungen der Anzeige.
 */
public final class ViewSettings {

	/** Vorjahreswerte einblenden */
	public static boolean showPreviousYear = false;

	private ViewSettings() {
	}
}
