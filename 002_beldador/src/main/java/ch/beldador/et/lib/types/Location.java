package ch.beldador.et.lib.types;

/**
 * Sitz des Schuldners einer Position: inländisch (mit Verrechnungssteuer) oder ausländisch (ohne).
 */
public enum Location {
	INLAND((byte) 1), AUSLAND((byte) 2);

	private final byte code;

	Location(byte code) {
		this.code = code;
	}

	public byte getCode() {
		return code;
	}

	/** @return der Sitz zum Code, inländisch ohne gültigen Code */
	public static Location fromCode(byte code) {
		for (Location location : values()) {
			if (location.code == code) {
				return location;
			}
		}
		return INLAND;
	}
}
