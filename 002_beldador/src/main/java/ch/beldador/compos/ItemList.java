package ch.beldador.compos;

import java.util.stream.Stream;

/**
 * Liste von {@link Item}s einer Auswahl.
 */
public interface ItemList {

	Item findById(int id);

	Item[] copyTo(Item[] target);

	int size();

	Stream<Item> stream();
}
