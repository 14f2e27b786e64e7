package ch.beldador.et.tax.utils;

/**
 * Grenzwerte der Eingabefelder.
 */
public enum Limits {
	/** höchster Devisenkurs (Franken je Einheit der Fremdwährung) */
	WV_KURS_MAX(99999.99999);

	private final double value;

	Limits(double value) {
		this.value = value;
	}

	public double getValue() {
		return value;
	}
}
