package ch.beldador.et.lib.dialogs;

/**
 * Maske zu einem Eintrag, der in ihr {@link #entry} heisst (derselbe wie {@link #record}).
 *
 * @param <T> Typ des Eintrags
 */
public abstract class InputPanel<T> extends RecordPanel<T> {

	private static final long serialVersionUID = 1L;

	/** der bearbeitete Eintrag */
	protected final T entry;

	public InputPanel(Object entry) {
		super(entry);
		this.entry = record;
	}
}
