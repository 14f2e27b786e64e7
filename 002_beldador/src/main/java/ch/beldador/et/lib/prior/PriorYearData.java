package ch.beldador.et.lib.prior;

import ch.beldador.et.lib.form.ValueStore;

/**
 * Die Daten des Vorjahres in der geöffneten Erklärung.
 */
public final class PriorYearData {

	private PriorYearData() {
	}

	/** @return ob die Erklärung Werte des Vorjahres enthält */
	public static boolean isAvailable() {
		for (String value : ValueStore.getTable()[0]) {
			if (!"0".equals(value)) {
				return true;
			}
		}
		return false;
	}
}
