package ch.beldador.et.lib.transfer.antwort;

import java.util.Map;

/**
 * Antwort auf die übermittelten Daten: die Werte, die die Quittung zeigt.
 */
public class QuittungAntwort extends Antwort {

	public QuittungAntwort(Map<String, String> werte) {
		super(werte);
	}

	/** @return ob die Antwort eine Quittung ist (mit Laufnummer) */
	public static boolean isQuittungAntwort(Antwort antwort) {
		return antwort instanceof QuittungAntwort && antwort.werte.containsKey("laufnummer");
	}

	public long getSteuerbaresEinkommen() {
		return getLong("steuerbaresEinkommen");
	}

	public long getSteuerbaresEinkommenBund() {
		return getLong("steuerbaresEinkommenBund");
	}

	public long getSteuerbaresVermoegen() {
		return getLong("steuerbaresVermoegen");
	}

	/** @return Anspruch auf Verrechnungssteuer in Rappen */
	public long getAnspruchVstRp() {
		return getLong("anspruchVstRp");
	}

	public int getLaufnummer() {
		return (int) getLong("laufnummer");
	}

	/** @return Zeitpunkt der Übermittlung (Millisekunden) */
	public long getTimestamp() {
		return getLong("timestamp");
	}
}
