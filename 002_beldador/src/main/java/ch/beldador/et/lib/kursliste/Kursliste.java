package ch.beldador.et.lib.kursliste;

import ch.beldador.et.lib.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Die Kursliste der Eidgenössischen Steuerverwaltung.
 */
public final class Kursliste {

	/** die mitgelieferte Liste (Ressource) */
	public static final String RESOURCE = "kursliste.csv";

	private static KLAdapter offline;
	/** Abfrage im Internet statt der mitgelieferten Liste (Menü "Kursliste im Internet") */
	private static boolean internet;

	private Kursliste() {
	}

	/** @return Zugang zur Kursliste nach den Einstellungen des Programms */
	public static KLAdapter getKLAdapter() {
		return AppUtils.getGlobals().getKlAdapterFactory().createAdapter();
	}

	public static void setInternet(boolean enabled) {
		internet = enabled;
	}

	/** @return der Zugang zur Kursliste nach der Wahl im Menü: im Internet oder die mitgelieferte Liste */
	public static KLAdapter getSelectedList() {
		return internet ? new KurslisteInternet(System.getProperty("easytax.kurslisteUrl")) : getOfflineList();
	}

	/** @return ist eine Kursliste verfügbar: die im Internet gewählt oder die mitgelieferte lesbar? */
	public static boolean isAnyAvailable() {
		if (internet) {
			return true;
		}
		try {
			return getOfflineList() != null;
		} catch (IllegalStateException e) {
			return false;
		}
	}

	/** Menü "Offline-Kursliste": die Liste aus der Datei statt der mitgelieferten (leer: die mitgelieferte) */
	public static synchronized void setOfflineFile(String path) {
		offline = null;
		if (!path.isEmpty()) {
			try (java.io.Reader in = java.nio.file.Files.newBufferedReader(java.nio.file.Path.of(path), StandardCharsets.UTF_8)) {
				offline = new KurslisteDaten(in);
			} catch (IOException | RuntimeException e) {
				throw new IllegalStateException("Die Kursliste '" + path + "' kann nicht gelesen werden.", e);
			}
		}
	}

	/** @return die mitgelieferte Kursliste */
	public static synchronized KLAdapter getOfflineList() {
		if (offline == null) {
			try (InputStream in = Kursliste.class.getResourceAsStream(RESOURCE)) {
				offline = new KurslisteDaten(new InputStreamReader(in, StandardCharsets.UTF_8));
			} catch (IOException | RuntimeException e) {
				throw new IllegalStateException("Die mitgelieferte Kursliste kann nicht gelesen werden.", e);
			}
		}
		return offline;
	}
}
