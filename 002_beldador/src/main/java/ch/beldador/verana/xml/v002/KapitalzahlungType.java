/*
 * JAXB binding for one entry in AdressNr's Kapitalzahlung list. It has six optional text fields,
 * written in the order Herkunft, Betrifft, Code, Abfindung, Datum, Wert. The setters store text
 * unchanged; with FIELD access JAXB reads the fields directly and leaves out any that are null.
 */
package ch.beldador.verana.xml.v002;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Verana-Schnittstelle (e-tax XML) v002: KapitalzahlungType.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "KapitalzahlungType", propOrder = { "herkunft", "betrifft", "code", "abfindung", "datum", "wert" })
public class KapitalzahlungType {
	@XmlElement(name = "Herkunft")
	protected String herkunft;
	@XmlElement(name = "Betrifft")
	protected String betrifft;
	@XmlElement(name = "Code")
	protected String code;
	@XmlElement(name = "Abfindung")
	protected String abfindung;
	// Datum is plain text, so no date format is applied or checked here.
	@XmlElement(name = "Datum")
	protected String datum;
	@XmlElement(name = "Wert")
	protected String wert;

	public void setHerkunft(String value) {
		this.herkunft = value;
	}

	public void setBetrifft(String value) {
		this.betrifft = value;
	}

	public void setCode(String value) {
		this.code = value;
	}

	public void setAbfindung(String value) {
		this.abfindung = value;
	}

	public void setDatum(String value) {
		this.datum = value;
	}

	public void setWert(String value) {
		this.wert = value;
	}
}
