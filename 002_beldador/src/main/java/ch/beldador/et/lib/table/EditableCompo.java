package ch.beldador.et.lib.table;

import ch.beldador.et.lib.data.Record;

/**
 * Komponente, in der der Benutzer Datensätze vom Typ DATA bearbeitet.
 *
 * @param <DATA> Typ der Datensätze
 */
public interface EditableCompo<DATA extends Record> {

	/** Füllt die Komponente aus den Daten. */
	void einrichten();

	/**
	 * Prüft die Eingaben und übernimmt sie in die Daten.
	 *
	 * @return sind die Eingaben vollständig und gültig?
	 */
	boolean abrechnen();
}
