package ch.beldador.et.lib.panels;

import ch.beldador.et.lib.dialogs.RecordPanel;

/**
 * Maske zu einem Datensatz, der in ihr {@link #model} heisst (derselbe wie {@link #record}).
 *
 * @param <T> Typ des Datensatzes
 */
public abstract class ModelPanel<T> extends RecordPanel<T> {

	private static final long serialVersionUID = 1L;

	/** der bearbeitete Datensatz */
	protected final T model;

	public ModelPanel(Object model) {
		super(model);
		this.model = record;
	}
}
