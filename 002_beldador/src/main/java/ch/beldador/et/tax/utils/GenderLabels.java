package ch.beldador.et.tax.utils;

/**
 * Beschriftung der beiden Personen einer Erklärung (Wahl der Person in den Masken).
 */
public final class GenderLabels {

	/** Einzelperson, Ehemann oder PartnerIn */
	public static final String MAN_LABEL = AppSettings.PERSON_TYPE_0;
	/** Ehefrau oder PartnerIn */
	public static final String WOMAN_LABEL = AppSettings.PERSON_TYPE_1;

	private GenderLabels() {
	}
}
