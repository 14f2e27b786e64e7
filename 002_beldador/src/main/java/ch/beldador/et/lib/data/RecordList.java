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

	/** Spalte, nach der die Tabelle sortiert ist, -1 unsortiert; aufsteigend? */
	private int sortCol = -1;
	private boolean sortAsc = true;

	public int getSortCol() {
		return sortCol;
	}

	public void setSortCol(int sortCol) {
		this.sortCol = sortCol;
	}

	public boolean getSortAsc() {
		return sortAsc;
	}

	public void setSortAsc(boolean sortAsc) {
		this.sortAsc = sortAsc;
	}

	/** Die angezeigte Auswahl einer Liste, mit deren Antwort und Sortierung. */
	public static class SortableRecordList<T extends Record> extends RecordList<T> implements ch.beldador.et.lib.records.DisplayedList<T> {

		private static final long serialVersionUID = 1L;

		public SortableRecordList(boolean ja) {
			this.ja = ja;
		}
	}

	public boolean isJa() {
		return ja;
	}

	public void setJa(boolean ja) {
		this.ja = ja;
	}

	/** @return kann noch ein Datensatz angefügt werden? */
	public boolean canAdd() {
		return maxRows < 0 || size() < maxRows;
	}

	/** Liefert den Datensatz; auch eine Liste ohne Typangabe liefert ihn als {@link Record}. */
	@Override
	public T get(int index) {
		return super.get(index);
	}

	/**
	 * Liste, die sich beim {@code ChildRegistry} anmelden kann, um Änderungen der Personen der
	 * Erklärung mitzubekommen (die Unterklasse meldet sich an).
	 */
	public static class Base<T extends Record> extends RecordList<T> {

		private static final long serialVersionUID = 1L;

		public Base(boolean register) {
		}

		/**
		 * Eine Person der Erklärung fällt weg; Listen ohne Bezug auf Personen behalten ihre
		 * Datensätze.
		 */
		public void resetByLevel(byte level, int index) {
		}

		/** Füllt das Feld mit den Datensätzen der Liste. */
		public T[] fillArray(T[] array) {
			return toArray(array);
		}
	}

	/**
	 * Auswahlliste aus Datensätzen (z.B. die Herkunft eines Vermögenswerts), immer nach dem
	 * aktuellen Stand der Daten gebildet.
	 */
	public static class ItemList implements ch.beldador.compos.ItemList {

		private final java.util.function.Supplier<? extends ch.beldador.compos.ItemList> items;

		public ItemList(java.util.function.Supplier<? extends ch.beldador.compos.ItemList> items) {
			this.items = items;
		}

		@Override
		public ch.beldador.compos.Item findById(int id) {
			return items.get().findById(id);
		}

		@Override
		public ch.beldador.compos.Item[] copyTo(ch.beldador.compos.Item[] target) {
			return items.get().copyTo(target);
		}

		@Override
		public int size() {
			return items.get().size();
		}

		public boolean isEmpty() {
			return size() == 0;
		}

		@Override
		public java.util.stream.Stream<ch.beldador.compos.Item> stream() {
			return items.get().stream();
		}
	}
}
