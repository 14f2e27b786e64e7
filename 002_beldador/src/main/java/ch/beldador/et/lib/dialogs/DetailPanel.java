package ch.beldador.et.lib.dialogs;

import ch.beldador.et.lib.panels.ActionSets;

/**
 * Maske eines einzelnen Eintrags (einer Liste), gezeigt in einem {@link DetailDialog}: sie bekommt
 * den Eintrag beim Erstellen, zeigt ihn in {@link #einrichten()} und schreibt ihn in
 * {@link #abrechnen()} zurück.
 *
 * @param <T> Typ des Eintrags
 */
public abstract class DetailPanel<T> extends ActionSets {

	private static final long serialVersionUID = 1L;

	/** der bearbeitete Eintrag */
	public T record;

	@SuppressWarnings("unchecked")
	protected DetailPanel(Object record) {
		this.record = (T) record;
	}

	/** Die Teile der Maske passen damit die Grösse des Dialogs an. */
	@Override
	public void smartPack() {
		super.smartPack();
	}
}
