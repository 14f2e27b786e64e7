package ch.beldador.et.ag.utils.data.securities.positions.metals;

import ch.beldador.compos.Item;

/**
 * Arten von Edelmetall in der Barschaft (Auswahl "Edelmetall").
 */
public enum MetalType implements Item {
	GOLD(1, "Gold"),
	SILBER(2, "Silber"),
	PLATIN(3, "Platin"),
	PALLADIUM(4, "Palladium"),
	GOLD_MUENZ(5, "Goldmünzen"),
	ANDERE(9, "andere Edelmetalle / Münzen");

	private final int id;
	private final String name;

	MetalType(int id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String toString() {
		return name;
	}

	/** @return die Art mit der ID, null für eine unbekannte ID */
	public static MetalType fromId(int id) {
		for (MetalType type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		return null;
	}
}
