package ch.beldador.et.lib.data;

import java.util.ArrayList;

/**
 * Liste von Datensätzen, mit der Antwort auf die Frage, ob es solche Datensätze gibt.
 *
 * @param <T> Typ der Datensätze
 */
public class RecordList<T extends Record> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	/** Die Frage der Liste ("Haben Sie ...?") wurde mit Ja beantwortet. */
	public boolean ja;

	/** Höchstzahl der Datensätze, -1 für unbeschränkt. */
	public int maxRows = -1;

	/** @return kann noch ein Datensatz angefügt werden? */
	public boolean canAdd() {
		return maxRows < 0 || size() < maxRows;
	}

	/** Liefert den Datensatz; auch eine Liste ohne Typangabe liefert ihn als {@link Record}. */
	@Override
	public T get(int index) {
		return super.get(index);
	}
}
