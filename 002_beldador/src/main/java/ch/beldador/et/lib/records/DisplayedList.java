package ch.beldador.et.lib.records;

import java.util.List;

/**
 * Die in einer Tabelle angezeigte Auswahl einer Liste von Datensätzen, mit der Antwort auf die
 * Frage der Liste und deren Sortierung.
 *
 * @param <T> Typ der Datensätze
 */
public interface DisplayedList<T> extends List<T> {

	void setJa(boolean ja);

	void setSortAsc(boolean sortAsc);

	void setSortCol(int sortCol);
}
