package ch.beldador.et.lib.config;

import ch.beldador.et.ag.kursliste.KlSource;
import ch.beldador.et.lib.kursliste.KLAdapterFactory;
import ch.beldador.et.lib.options.TransferOptions;
import ch.beldador.et.lib.transfer.ServerAdapterFactory;

import java.io.File;
import java.net.InetAddress;

/**
 * Einstellungen des Programms, die die Bibliothek abfragt; das Programm
 * setzt sie mit {@link ch.beldador.et.lib.AppUtils#setGlobals(Globals)}.
 */
public interface Globals {

	/** Steuerjahr des Programms. */
	int getYear();

	/** Datei der Benutzereinstellungen. */
	File getSettingsFile();

	/** Kürzel des Kantons. */
	String getProductCode();

	/** Version des Programms ({@link Object#toString()}). */
	Object getVersion();

	String getAppTitle();

	String getFullTitle();

	String getFaqUrl();

	/** Adresse der Update-Beschreibung. */
	String getUpdateUrl();

	/** Argumente beim Programmstart. */
	String[] getArguments();

	/** Update-Kanal. */
	String getChannelCode();

	TransferOptions createTransferOptions();

	boolean isTransferEnabled();

	boolean isUpdateDisabled();

	KLAdapterFactory getKlAdapterFactory();

	void setKlAdapterFactory(KLAdapterFactory factory);

	KlSource getKlSource();

	boolean isEnabled();

	void setEnabled(boolean enabled);

	boolean isActive();

	void setActive(boolean active);

	/** Einreichungsserver */
	InetAddress getServerAddress();

	int getServerPort();

	String getServerPath();

	ServerAdapterFactory getServerAdapterFactory();

	/**
	 * @param targetName Name des Servers
	 * @return ob der Server gewechselt wurde
	 */
	boolean setServerTarget(String targetName);

	long getLimitA();

	long getLimitB();

	double getRate();

	/** Kann das Programm nur ganzjährige Erklärungen erstellen (keine unterjährigen)? */
	/** Menü "Offline-Kursliste": die Kursliste aus der Datei der Startargumente ("-kursliste=") statt der mitgelieferten */
	default void setOfflineCourses(boolean enabled) {
		ch.beldador.et.lib.kursliste.Kursliste.setOfflineFile(enabled ? ch.beldador.et.lib.dialogs.LaunchArgs.current.offlineList : "");
	}

	/** Menü "Kursliste im Internet": die Suche fragt den Dienst im Internet statt der mitgelieferten Liste */
	default void setInternetCourses(boolean enabled) {
		ch.beldador.et.lib.kursliste.Kursliste.setInternet(enabled);
	}

	/** Expertenmodus: Werte der Kursliste mit allen Nachkommastellen */
	default boolean isExpertMode() {
		return false;
	}

	/** Erträge der Kursliste mit der Anzahl am Stichtag vorausfüllen */
	default boolean isAutoFillEnabled() {
		return true;
	}

	/** genauere Rechnung mit der Kursliste (Obligationen mit allen Nachkommastellen) */
	default boolean isExtendedPrecision() {
		return false;
	}

	/** grösste Anzahl bzw. grösster Nennwert einer Position */
	default int getMaxMenge() {
		return 999999999;
	}

	/** Faktor des Steuerwerts einer gesperrten Mitarbeiteraktie (Reduktion um 20 %) */
	default double getMitarbeiteraktieFaktor() {
		return 0.8;
	}

	default boolean isAnnual() {
		return false;
	}

	/** Vorjahreswerte nach einem Import einblenden? */
	default boolean showPreviousYearByDefault() {
		return false;
	}

	default String getVersionName() {
		return String.valueOf(getYear());
	}

	/** Wird der Status in der Statusleiste wie ein Tooltip dargestellt? */
	default boolean isStatusAsTooltip() {
		return false;
	}

	/** Listen ohne Höchstzahl der Einträge? */
	default boolean isUnrestricted() {
		return false;
	}

	/** Werte der Formularfelder im Ausdruck in grösserer Schrift? */
	default boolean isLargePrintFont() {
		return false;
	}

	/** Werte der Formularfelder im Ausdruck unterstrichen statt als blosser Text? */
	default boolean isAlternatePrintMode() {
		return false;
	}
}
