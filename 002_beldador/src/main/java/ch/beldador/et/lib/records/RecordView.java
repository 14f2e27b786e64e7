package ch.beldador.et.lib.records;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

/**
 * Die Datensätze einer Liste in der Reihenfolge, in der eine Tabelle sie zeigt.
 *
 * @param <T> Typ der Datensätze
 */
public class RecordView<T> {

	private final Supplier<T[]> source;
	private List<T> rows;

	/** @param source liefert die Datensätze in der Reihenfolge der Anzeige */
	public RecordView(Supplier<T[]> source) {
		this.source = source;
		reload();
	}

	/** Liest die Datensätze neu (nach einer Änderung der Liste). */
	public void reload() {
		rows = Arrays.asList(source.get());
	}

	public T get(int row) {
		return rows.get(row);
	}

	public int size() {
		return rows.size();
	}

	public List<T> asList() {
		return rows;
	}
}
