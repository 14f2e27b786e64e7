package ch.beldador.et.ag.utils.data.records;

/**
 * Verkehrsmittel einer Fahrt (Arbeitsweg, Weiterbildung); der Code ist der Index in den
 * Bezeichnungen der Verkehrsmittel.
 */
public enum TransportMode {
	UNDEFINED((byte) 0), OEV((byte) 1), VELO((byte) 2), MOTO((byte) 3), AUTO((byte) 4), GESCHAEFTSFAHRZEUG((byte) 5);

	private final byte code;

	TransportMode(byte code) {
		this.code = code;
	}

	public byte getCode() {
		return code;
	}

	/** @return das Verkehrsmittel zum Code, {@link #UNDEFINED} für einen unbekannten */
	public static TransportMode fromCode(byte code) {
		for (TransportMode mode : values()) {
			if (mode.code == code) {
				return mode;
			}
		}
		return UNDEFINED;
	}
}
