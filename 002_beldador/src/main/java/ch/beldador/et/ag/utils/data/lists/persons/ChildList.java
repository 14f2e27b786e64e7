package ch.beldador.et.ag.utils.data.lists.persons;

import ch.beldador.compos.Item;
import ch.beldador.et.ag.utils.data.TaxData;

/**
 * Die Kinder der Erklärung zur Auswahl; die ID eines Kindes ist seine Nummer ab 0.
 */
public final class ChildList {

	private ChildList() {
	}

	/** @return das Kind mit der Nummer, null wenn es keines gibt */
	public static Item getItem(int index) {
		return TaxData.CivilStatus.childOptions.getByIndex(index);
	}
}
