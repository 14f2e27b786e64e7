/*
 * Lists the kinds of lottery and gambling games as an enum, each with a fixed numeric id and a
 * display label; getId returns that id through the Item interface, and fromId turns a stored id
 * back into its constant.
 */
package ch.beldador.et.ag.utils.model.income.lottery;

import ch.beldador.compos.Item;

/**
 * Gewinne aus Lotterien und Geldspielen.
 */
public class LotteryWinnings {

	/** Art des Spiels. */
	public enum GameType implements Item {
		/**
		 * The ids run from 1 to 11; fromId returns the first constant whose id matches, so each id
		 * must stay unique.
		 */
		ZAHLENLOTTO(1, "Zahlenlotto"),
		TOTO(2, "Toto"),
		SWISSLOS(3, "Swisslos"),
		HAPPY_DAY(4, "Happy Day"),
		MILLIONENLOS(5, "Millionenlos"),
		PFERDEWETTEN(6, "Pferdewetten"),
		EURO_MILLIONS(7, "Euro Millions"),
		ONLINE_SPIELBANKEN(8, "Online-Spielbanken"),
		UEBRIGE(9, "übrige"),
		GELDWERTER_EINSATZ(10, "Wettbewerb mit geldwertem Einsatz"),
		GRATISWETTBEWERBE(11, "Gratiswettbewerb");

		private final int id;
		private final String label;

		GameType(int id, String label) {
			this.id = id;
			this.label = label;
		}

		public int id() {
			return id;
		}

		public String label() {
			return label;
		}

		@Override
		public int getId() {
			return id;
		}

		/** @return die Art mit der ID, null für eine unbekannte ID */
		public static GameType fromId(int id) {
			for (GameType type : values()) {
				if (type.id == id) {
					return type;
				}
			}
			// An id outside 1 to 11, such as 0 or 12, gives null, so callers must check the
			// result.
			return null;
		}
	}
}
