package ch.beldador.et.lib.config;

/**
 * Einstellungen des Programms, die die Bibliothek abfragt; das Programm
 * setzt sie mit {@link ch.beldador.et.lib.AppUtils}.
 */
public interface Globals {

	/** Steuerjahr des Programms. */
	int getYear();

	String getFaqUrl();

	default String getVersionName() {
		return String.valueOf(getYear());
	}

	/** Wird der Status in der Statusleiste wie ein Tooltip dargestellt? */
	default boolean isStatusAsTooltip() {
		return false;
	}

	/** Ist die Kursliste der Wertschriften aktiv? */
	default boolean isSecurityListActive() {
		return true;
	}
}
