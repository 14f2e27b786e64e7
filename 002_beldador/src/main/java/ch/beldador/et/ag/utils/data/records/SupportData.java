package ch.beldador.et.ag.utils.data.records;

import ch.beldador.et.lib.data.Record;

import java.io.Serializable;

/**
 * Eine unterstützte bedürftige Person mit dem Betrag der Unterstützung im Steuerjahr.
 */
public class SupportData implements Record, Serializable {

	private static final long serialVersionUID = 1L;

	/** vollständig erfasst (wie CareRecipient/ExSpouse) */
	public boolean valid = false;
	/** Beziehung zur unterstützten Person */
	public String relation = "";

	/** lebt im gleichen Haushalt */
	public boolean livesTogether = true;
	public String name = "";
	public String firstName = "";
	public String street = "";
	/** Postleitzahl, bei einer Person im Ausland Ort und Land */
	public String zip = "";
	public String city = "";
	public String birthDate = "";
	/** Grund der Bedürftigkeit */
	public String reason = "";
	/** Betrag der Unterstützung pro Jahr in CHF */
	public long amount = 0;
	/** Wohnort ausserhalb des Haushalts: 1 Schweiz, 0 Ausland, -1 keine Angabe */
	public byte place = -1;

	public byte getPlace() {
		return place;
	}

	public void setPlace(byte place) {
		this.place = place;
	}
}
