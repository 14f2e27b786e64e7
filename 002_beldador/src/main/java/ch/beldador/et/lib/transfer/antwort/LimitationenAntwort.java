package ch.beldador.et.lib.transfer.antwort;

import java.util.Map;

/**
 * Antwort auf den Verbindungsaufbau: die Grenzen, die der Server für die Anhänge setzt.
 */
public class LimitationenAntwort extends Antwort {

	public LimitationenAntwort(Map<String, String> werte) {
		super(werte);
	}

	public int getMaxFiles() {
		return (int) getLong("maxFiles");
	}

	public long getMaxTotalFilesize() {
		return getLong("maxTotalFilesize");
	}

	public long getMaxFilezsize() {
		return getLong("maxFilesize");
	}
}
