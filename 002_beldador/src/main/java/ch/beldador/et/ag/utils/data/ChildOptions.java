package ch.beldador.et.ag.utils.data;

import ch.beldador.compos.Item;
import ch.beldador.compos.ItemList;
import ch.beldador.et.ag.utils.model.person.ChildData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Die Kinder der Erklärung zur Auswahl in den Masken (z.B. als Eigentümer oder Erbe);
 * die ID eines Kindes ist seine Nummer ab 0.
 */
public class ChildOptions implements ItemList, Serializable {

	private static final long serialVersionUID = 1L;

	/** Vornamen der Kinder */
	public final List<String> names = new ArrayList<>();
	/** gibt es Kinder zur Auswahl? */
	public boolean hasChildren;

	public void add(String name) {
		names.add(name);
		hasChildren = true;
	}

	/** Übernimmt die erfassten Kinder ({@code TaxData.CivilStatus.children}, Seite "Kinder" bzw. geöffnete Datei). */
	public void reload() {
		names.clear();
		for (ChildData child : TaxData.CivilStatus.children) {
			names.add(child.firstName);
		}
		hasChildren = !names.isEmpty();
	}

	public Item getByIndex(int index) {
		return index >= 0 && index < names.size() ? new Child(index) : null;
	}

	@Override
	public Item findById(int id) {
		return getByIndex(id);
	}

	@Override
	public Item[] copyTo(Item[] target) {
		for (int i = 0; i < target.length; i++) target[i] = getByIndex(i);
		return target;
	}

	@Override
	public int size() {
		return names.size();
	}

	@Override
	public Stream<Item> stream() {
		return Stream.of(copyTo(new Item[names.size()]));
	}

	/** ein Kind als Eintrag der Auswahl */
	class Child implements Item {
		final int index;

		Child(int index) {
			this.index = index;
		}

		@Override
		public int getId() {
			return index;
		}

		@Override
		public String toString() {
			return names.get(index);
		}
	}
}
