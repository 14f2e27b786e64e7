/*
 * Holds eight text values that JAXB reads from the fields and writes as the elements Art through
 * Immobilie in propOrder sequence. The class has setters but no getters, and any field that was
 * never set produces no element.
 */
package ch.beldador.verana.xml.v002;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Verana-Schnittstelle (e-tax XML) v002: SchenkungType.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SchenkungType", propOrder = { "art", "betrifft", "name", "vorname", "ort", "datum", "beweglich", "immobilie" })
public class SchenkungType {
	@XmlElement(name = "Art")
	protected String art;
	@XmlElement(name = "Betrifft")
	protected String betrifft;
	@XmlElement(name = "Name")
	protected String name;
	@XmlElement(name = "Vorname")
	protected String vorname;
	@XmlElement(name = "Ort")
	protected String ort;
	@XmlElement(name = "Datum")
	protected String datum;
	@XmlElement(name = "Beweglich")
	protected String beweglich;
	@XmlElement(name = "Immobilie")
	protected String immobilie;

	public void setArt(String value) {
		this.art = value;
	}

	public void setBetrifft(String value) {
		this.betrifft = value;
	}

	public void setName(String value) {
		this.name = value;
	}

	public void setVorname(String value) {
		this.vorname = value;
	}

	public void setOrt(String value) {
		this.ort = value;
	}

	// Keeps the caller's string exactly as given; there is no parsing or format check, so the
	// value reaches the XML just as it was passed.
	public void setDatum(String value) {
		this.datum = value;
	}

	public void setBeweglich(String value) {
		this.beweglich = value;
	}

	public void setImmobilie(String value) {
		this.immobilie = value;
	}
}
