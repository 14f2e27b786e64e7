package ch.beldador.et.lib.types;

/**
 * Die Arten der Positionen des Wertschriftenverzeichnisses.
 */
public interface SecurityTypes {

	/** Art einer Position; die Reihenfolge ist die des Verzeichnisses. */
	enum SecurityType {
		WS_DEPOT("Depot"), WS_BANK("Bank-/Postkonto"), WS_RAIFFEISEN("Raiffeisen-Anteilschein"),
		WS_KASSENOBLIGATION("Kassenobligation"), WS_OBLIGATION("Obligation"), WS_AKTIE("Aktie"), WS_OPTION("Option"),
		WS_FONDS("Anlagefonds"), WS_DERIVAT("Derivat"), WS_DARLEHEN("Darlehen"), WS_ANTEILSCHEIN("Anteilschein"),
		WS_GRABFONDS("Grabfonds"), WS_LOTTO("Lotteriegewinn"), WS_GEM_GUTHABEN("Guthaben Gemeinschaft"),
		WS_KRYPTO("Kryptowährung"), WS_BARSCHAFT("Bargeld/Edelmetall"), WS_S3a("Säule 3a / Freizügigkeitskonto");

		private final String label;

		SecurityType(String label) {
			this.label = label;
		}

		/** @return Bezeichnung der Art */
		public String getLabel() {
			return label;
		}

		/** @return Index der Art (Zeile der Tabellen nach Art) */
		public int index() {
			return ordinal();
		}

		/** @return Code der Art in der gespeicherten Erklärung */
		public int getCode() {
			return ordinal();
		}

		public boolean isOneOf(SecurityType... types) {
			for (SecurityType t : types) {
				if (t == this) {
					return true;
				}
			}
			return false;
		}
	}
}
