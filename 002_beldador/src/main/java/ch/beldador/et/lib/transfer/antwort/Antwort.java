/*
 * Wraps the key-value map of a server reply and reads the status, message and numbers from it,
 * with defaults.
 */
package ch.beldador.et.lib.transfer.antwort;

import java.util.Map;

/**
 * Antwort des Einreichungsservers: Status, Meldung und die übrigen Werte der Antwort.
 */
public class Antwort {

	public enum Status {
		ACK, NACK
	}

	protected final Map<String, String> werte;

	public Antwort(Map<String, String> werte) {
		this.werte = werte;
	}

	public Status getStatus() {
		// Anything but the exact text ACK, including a missing status, counts as NACK.
		return Status.ACK.name().equals(werte.get("status")) ? Status.ACK : Status.NACK;
	}

	public String getMessage() {
		return werte.getOrDefault("message", "");
	}

	protected long getLong(String key) {
		String value = werte.get(key);
		// An absent or empty value gives 0.
		return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
	}

	@Override
	public String toString() {
		return werte.toString();
	}
}
