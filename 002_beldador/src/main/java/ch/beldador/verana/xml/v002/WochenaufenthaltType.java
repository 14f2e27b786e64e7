/*
 * Holds seven text values that JAXB writes in propOrder, from Fahrtkosten to Ort. PosType keeps a
 * list of these objects and writes one Wochenaufenthalt element per item.
 */
package ch.beldador.verana.xml.v002;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Verana-Schnittstelle (e-tax XML) v002: WochenaufenthaltType.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WochenaufenthaltType", propOrder = { "fahrtkosten", "verpflegung", "unterkunft", "wert", "bfs", "plz", "ort" })
public class WochenaufenthaltType {
	// In PosType, Fahrtkosten and Verpflegung are lists of their own types, but here they are
	// single text elements with the same names, so the element name alone does not show which
	// shape is meant.
	@XmlElement(name = "Fahrtkosten")
	protected String fahrtkosten;
	@XmlElement(name = "Verpflegung")
	protected String verpflegung;
	@XmlElement(name = "Unterkunft")
	protected String unterkunft;
	@XmlElement(name = "Wert")
	protected String wert;
	@XmlElement(name = "BFS")
	protected String bfs;
	@XmlElement(name = "PLZ")
	protected String plz;
	@XmlElement(name = "Ort")
	protected String ort;

	public void setFahrtkosten(String value) {
		this.fahrtkosten = value;
	}

	public void setVerpflegung(String value) {
		this.verpflegung = value;
	}

	public void setUnterkunft(String value) {
		this.unterkunft = value;
	}

	public void setWert(String value) {
		this.wert = value;
	}

	public void setBFS(String value) {
		this.bfs = value;
	}

	public void setPLZ(String value) {
		this.plz = value;
	}

	public void setOrt(String value) {
		this.ort = value;
	}
}
