package ch.beldador.et.tax.utils;

/**
 * Bezeichnungen, die auf mehreren Masken gleich lauten.
 */
public final class Texts {

	private Texts() {
	}

	/** Zivilstand; der Index ist der Code des Zivilstands (1 ledig ... 5 verwitwet). */
	public static final class Zivilstand {
		public static final String[] labels = {"", "ledig", "verheiratet", "getrennt", "geschieden", "verwitwet"};

		private Zivilstand() {
		}
	}
}
