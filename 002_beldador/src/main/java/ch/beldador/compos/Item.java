package ch.beldador.compos;

/**
 * Eintrag einer Auswahlliste mit einer ID; angezeigt wird {@link #toString()}.
 */
public interface Item {

	int getId();
}
