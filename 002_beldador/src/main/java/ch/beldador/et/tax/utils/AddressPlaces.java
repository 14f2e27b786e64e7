package ch.beldador.et.tax.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Verzeichnis der Postleitzahlen mit Ort und Kanton, aus der Datei {@code plz.txt} bei den
 * Klassen (eine Zeile "PLZ;Ort;Kanton" je Ort). Ohne die Datei ist das Verzeichnis leer.
 */
public final class AddressPlaces {

	/** Ein Ort mit Postleitzahl und Kanton. */
	public static final class Place {
		public final String zip;
		public final String city;
		public final String canton;

		public Place(String zip, String city, String canton) {
			this.zip = zip;
			this.city = city;
			this.canton = canton;
		}
	}

	private static List<Place> places;

	private AddressPlaces() {
	}

	/**
	 * @param zip Postleitzahl (für den Kanton des Orts)
	 * @return BFS-Nummer der Aargauer Gemeinde des Orts, -1 für einen Ort ausserhalb des Kantons oder einen unbekannten
	 */
	public static int lookupBfs(int zip, String city) {
		for (Place place : getPlaces()) {
			if (place.zip.equals(String.valueOf(zip)) && !"AG".equals(place.canton)) {
				return -1;
			}
		}
		MunicipalityRegistry.Municipality municipality = MunicipalityRegistry.findByName(city == null ? "" : city.trim());
		return municipality == null ? -1 : municipality.number;
	}

	/** @return die Orte des Verzeichnisses */
	public static synchronized List<Place> getPlaces() {
		if (places == null) {
			List<Place> read = new ArrayList<>();
			try (InputStream in = AddressPlaces.class.getResourceAsStream("plz.txt")) {
				if (in != null) {
					BufferedReader lines = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
					for (String line = lines.readLine(); line != null; line = lines.readLine()) {
						String[] parts = line.split(";");
						if (parts.length == 3) read.add(new Place(parts[0].trim(), parts[1].trim(), parts[2].trim()));
					}
				}
			} catch (IOException e) {
				ch.beldador.logging.Log.error("Postleitzahlen nicht lesbar", AddressPlaces.class, e);
			}
			places = Collections.unmodifiableList(read);
		}
		return places;
	}
}
