package ch.beldador.et.lib.dialogs;

/**
 * Maske zu einem einzelnen Datensatz, meist in einem {@link DetailDialog} gezeigt: sie füllt ihre
 * Felder beim Einrichten aus dem Datensatz und schreibt sie beim Abrechnen zurück.
 *
 * @param <T> Typ des Datensatzes
 */
public class DataPanel<T> extends RecordPanel<T> {

	private static final long serialVersionUID = 1L;

	/** der bearbeitete Datensatz (derselbe wie {@link #record}) */
	protected T data;

	public DataPanel(Object data) {
		super(data);
		this.data = record;
	}
}
