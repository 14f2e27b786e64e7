package ch.beldador.et.lib.transfer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Die Angaben, mit denen sich die Erklärung beim Einreichungsserver ausweist. Gesperrt lässt sie sich nicht mehr ändern.
 */
public class Identifizierung {

	public enum Schluessel {
		ANZAHL_ANHAENGE, ET_JAHR, ET_VERSION, ET_IMPLEMENTATION, ET_KANTON, ET_UJ, PERSON_ID, NAME, VORNAME,
		GEMEINDENAME, GEMEINDENUMMER, ID_CODE, GEBURTSDATUM, GESAMTGROESSE, DRUCK_ID, CODE_BELEG
	}

	private Map<Schluessel, String> werte = new EnumMap<>(Schluessel.class);

	public void put(Schluessel schluessel, Object wert) {
		werte.put(schluessel, String.valueOf(wert));
	}

	public void lock() {
		werte = Collections.unmodifiableMap(werte);
	}

	public Map<Schluessel, String> getWerte() {
		return werte;
	}
}
