/*
 * Presents the supported persons in TaxData.CivilStatus.supports as an ItemList whose ids are list
 * positions. Items are built anew on each lookup.
 */
package ch.beldador.et.ag.utils.data.lists.persons;

import ch.beldador.compos.Item;
import ch.beldador.compos.ItemList;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.SupportData;

import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * Die unterstützten Personen der Erklärung zur Auswahl; die ID ist die Nummer ab 0.
 */
public final class SupportedPersonList implements ItemList {

	public static final SupportedPersonList INSTANCE = new SupportedPersonList();

	private SupportedPersonList() {
	}

	/** @return die unterstützte Person mit der Nummer, null wenn es keine gibt */
	public static Item getItem(int index) {
		// Out-of-range positions, negative ones included, give null instead of an exception.
		if (index < 0 || index >= TaxData.CivilStatus.supports.size()) {
			return null;
		}
		SupportData person = TaxData.CivilStatus.supports.get(index);
		// The item keeps the SupportData it was built with, even if the list changes later.
		return new Item() {
			@Override
			public int getId() {
				return index;
			}

			@Override
			public String toString() {
				// trim drops the separating space when either name part is empty.
				return (person.firstName + " " + person.name).trim();
			}
		};
	}

	@Override
	public Item findById(int id) {
		return getItem(id);
	}

	@Override
	public Item[] copyTo(Item[] target) {
		// Fills every slot of target; slots past the list size get null.
		for (int i = 0; i < target.length; i++) {
			target[i] = getItem(i);
		}
		return target;
	}

	@Override
	public int size() {
		return TaxData.CivilStatus.supports.size();
	}

	@Override
	public Stream<Item> stream() {
		return IntStream.range(0, size()).mapToObj(SupportedPersonList::getItem);
	}
}
