/*
 * Immutable issuer record of the price list, identified by its number; toString returns the name,
 * so wherever it is shown as text the name appears.
 */
package ch.beldador.et.lib.kursliste;

import ch.beldador.et.lib.data.Record;

import java.io.Serializable;

/**
 * Gesellschaft (Emittent) der Kursliste.
 */
public class Gesellschaft implements Record, Serializable {

	private static final long serialVersionUID = 1L;

	public final int id;
	public final String titel;

	public Gesellschaft(int id, String titel) {
		this.id = id;
		this.titel = titel;
	}

	@Override
	public String toString() {
		return titel;
	}
}
