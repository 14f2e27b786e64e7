package ch.beldador.et.ag.utils.data.securities.positions.metals;

import ch.beldador.compos.Item;
import ch.beldador.compos.ItemArray;
import ch.beldador.compos.ItemList;
import ch.beldador.et.ag.utils.securities.positions.BarschaftPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * Steuerwerte (Richtwerte) von Edelmetall und Goldmünzen am 31.12.2019 (vgl. Merkblatt
 * "Steuerwert Goldmünzen und Edelmetalle"): je Metall die Einheiten, in denen es erfasst wird.
 */
public final class MetalCatalog {

	/** Einheit eines Edelmetalls (Barren nach Gewicht oder Münze nach Stück) mit ihrem Steuerwert. */
	public static final class MetalUnit implements Item {
		private final int code;
		private final MetalType metal;
		private final String name;
		private final boolean pieces;
		private final double standardPrice;

		MetalUnit(int code, MetalType metal, String name, boolean pieces, double standardPrice) {
			this.code = code;
			this.metal = metal;
			this.name = name;
			this.pieces = pieces;
			this.standardPrice = standardPrice;
		}

		@Override
		public int getId() {
			return code;
		}

		public int getCode() {
			return code;
		}

		/** @return Beschriftung der Menge: Gewicht in kg oder Anzahl Stück */
		public String getQuantityText() {
			return pieces ? "Anzahl Stück" : "Gewicht in kg";
		}

		/** @return Beschriftung des Steuerwerts je Einheit */
		public String getTaxText() {
			return pieces ? "Steuerwert / Stk. in CHF" : "Steuerwert / kg in CHF";
		}

		/** @return Steuerwert je Stück bzw. kg in Franken */
		public double getStandardPrice() {
			return standardPrice;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	private static final MetalUnit[] UNITS = {
		new MetalUnit(11, MetalType.GOLD, "Gold (Barren, Feingewicht)", false, 48640.00),
		new MetalUnit(21, MetalType.SILBER, "Silber (Barren, Feingewicht)", false, 554.00),
		new MetalUnit(31, MetalType.PLATIN, "Platin (Barren, Feingewicht)", false, 30245.00),
		new MetalUnit(41, MetalType.PALLADIUM, "Palladium (Barren, Feingewicht)", false, 61480.00),
		new MetalUnit(51, MetalType.GOLD_MUENZ, "Vreneli 20 Fr.", true, 283.00),
		new MetalUnit(52, MetalType.GOLD_MUENZ, "Vreneli 10 Fr.", true, 150.00),
		new MetalUnit(53, MetalType.GOLD_MUENZ, "Krügerrand 1 Unze", true, 1532.00),
		new MetalUnit(54, MetalType.GOLD_MUENZ, "Maple Leaf 1 Unze", true, 1532.00),
		new MetalUnit(55, MetalType.GOLD_MUENZ, "Vreneli 100 Fr.", true, 1426.00),
		new MetalUnit(56, MetalType.GOLD_MUENZ, "Sovereign", true, 361.00),
	};

	private MetalCatalog() {
	}

	/** @return die Arten von Edelmetall */
	public static ItemList getMetalTypes() {
		return new ItemArray(MetalType.values());
	}

	/** @return die Einheiten des Metalls */
	public static ItemList getUnits(MetalType metal) {
		List<Item> units = new ArrayList<>();
		for (MetalUnit unit : UNITS) {
			if (unit.metal == metal) {
				units.add(unit);
			}
		}
		return new ItemArray(units);
	}

	/** @return die in der Position gespeicherte Einheit, null wenn sie nicht in der Liste steht */
	public static MetalUnit findUnit(BarschaftPosition position, ItemList units) {
		return units == null ? null : (MetalUnit) units.stream()
				.filter(unit -> String.valueOf(((MetalUnit) unit).getCode()).equals(position.getUnitText()))
				.findFirst().orElse(null);
	}
}
