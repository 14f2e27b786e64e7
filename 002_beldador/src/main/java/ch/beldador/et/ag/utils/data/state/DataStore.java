package ch.beldador.et.ag.utils.data.state;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Die geöffnete Erklärung mit ihren Belegen und der Art, wie Erklärung und Belege übermittelt
 * werden (elektronisch oder auf Papier).
 */
public final class DataStore {

	private static final DataStore current = new DataStore();

	private final Belege belege = new Belege();
	/** Übermittlung der Belege: 1 elektronisch, 0 auf Papier, -1 keine */
	private byte belegModus = 1;
	/** Übermittlung der Erklärung: 1 elektronisch, -1 auf Papier */
	private byte deklarationModus = 1;

	private DataStore() {
	}

	public static DataStore getCurrent() {
		return current;
	}

	public Belege getBelege() {
		return belege;
	}

	public void setBelegModus(byte modus) {
		belegModus = modus;
	}

	public void setDeklarationModus(byte modus) {
		deklarationModus = modus;
	}

	/** Die erfassten Belege; ein Beleg ohne vorhandene Datei ist nur ein Platzhalter. */
	public static class Belege extends ArrayList<File> {

		private static final long serialVersionUID = 1L;

		/** @return die Belege, deren Datei vorhanden ist */
		public List<File> getRealItems() {
			List<File> real = new ArrayList<>();
			for (File beleg : this) {
				if (beleg.isFile()) {
					real.add(beleg);
				}
			}
			return real;
		}
	}
}
