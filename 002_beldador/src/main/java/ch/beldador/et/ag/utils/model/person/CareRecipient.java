package ch.beldador.et.ag.utils.model.person;

import ch.beldador.et.lib.data.Record;

import java.io.Serializable;

/**
 * Eine pflegebedürftige Person, die im Haushalt der steuerpflichtigen Person betreut wird.
 */
public class CareRecipient implements Record, Serializable {

	private static final long serialVersionUID = 1L;

	/** laufende Nummer der betreuten Person */
	public int number;
	public String lastName = "";
	public String firstName = "";
	public String birthDate = "";
	/** bezieht eine Hilflosenentschädigung */
	public boolean helpless = false;
	/** wird (auch) durch die Spitex gepflegt */
	public boolean spitex = false;
	/** die Angaben sind vollständig */
	public boolean valid = false;

	/** für das Laden einer gespeicherten Erklärung */
	public CareRecipient() {
	}

	public CareRecipient(int number) {
		this.number = number;
	}
}
