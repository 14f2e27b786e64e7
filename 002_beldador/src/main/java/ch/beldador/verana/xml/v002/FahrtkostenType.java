/*
 * JAXB binding for one Fahrtkosten entry inside a Details element. It has seven optional text
 * fields, written in the order Code, Km, Fahrten, Tage, VonOrt, BisOrt, Wert. Nothing is derived
 * or checked here: Wert is not computed from Km, Fahrten or Tage, so the caller supplies it.
 */
package ch.beldador.verana.xml.v002;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Verana-Schnittstelle (e-tax XML) v002: FahrtkostenType.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FahrtkostenType", propOrder = { "code", "km", "fahrten", "tage", "vonOrt", "bisOrt", "wert" })
public class FahrtkostenType {
	// A null field is left out of the Fahrtkosten element, and an empty string writes an empty
	// one.
	@XmlElement(name = "Code")
	protected String code;
	@XmlElement(name = "Km")
	protected String km;
	@XmlElement(name = "Fahrten")
	protected String fahrten;
	@XmlElement(name = "Tage")
	protected String tage;
	@XmlElement(name = "VonOrt")
	protected String vonOrt;
	@XmlElement(name = "BisOrt")
	protected String bisOrt;
	@XmlElement(name = "Wert")
	protected String wert;

	public void setCode(String value) {
		this.code = value;
	}

	public void setKm(String value) {
		this.km = value;
	}

	public void setFahrten(String value) {
		this.fahrten = value;
	}

	public void setTage(String value) {
		this.tage = value;
	}

	public void setVonOrt(String value) {
		this.vonOrt = value;
	}

	public void setBisOrt(String value) {
		this.bisOrt = value;
	}

	public void setWert(String value) {
		this.wert = value;
	}
}
