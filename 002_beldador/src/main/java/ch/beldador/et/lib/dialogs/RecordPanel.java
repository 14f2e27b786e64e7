package ch.beldador.et.lib.dialogs;

import ch.beldador.et.lib.panels.ActionSets;

/**
 * Maske, die einen Datensatz bearbeitet: {@link #einrichten()} füllt die Felder aus
 * {@link #record}, {@link #abrechnen()} schreibt sie zurück.
 *
 * @param <T> Typ des Datensatzes
 */
public abstract class RecordPanel<T> extends ActionSets {

	private static final long serialVersionUID = 1L;

	/** der bearbeitete Datensatz */
	public T record;
	/** Zeile des Datensatzes in seiner Liste, -1 für einen neuen */
	public int listIndex = -1;

	@SuppressWarnings("unchecked")
	public RecordPanel(Object record) {
		this.record = (T) record;
	}
}
