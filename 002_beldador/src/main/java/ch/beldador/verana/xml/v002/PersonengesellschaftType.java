/*
 * Carries nine text values that JAXB reads from the fields and writes as child elements in
 * propOrder sequence, from Art to ErtragVerlust. The class has only setters, so it is filled and
 * then marshalled, and any field still null leaves its element out.
 */
package ch.beldador.verana.xml.v002;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Verana-Schnittstelle (e-tax XML) v002: PersonengesellschaftType.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PersonengesellschaftType", propOrder = { "art", "eigentum", "name", "strasse", "plz", "ort", "bfs", "anteil", "ertragVerlust" })
public class PersonengesellschaftType {
	// The order of the fields does not decide the XML order; propOrder does. A new mapped field
	// must also be added to that list, or JAXB rejects the class when it builds its context.
	@XmlElement(name = "Art")
	protected String art;
	@XmlElement(name = "Eigentum")
	protected String eigentum;
	@XmlElement(name = "Name")
	protected String name;
	@XmlElement(name = "Strasse")
	protected String strasse;
	@XmlElement(name = "PLZ")
	protected String plz;
	@XmlElement(name = "Ort")
	protected String ort;
	@XmlElement(name = "BFS")
	protected String bfs;
	@XmlElement(name = "Anteil")
	protected String anteil;
	@XmlElement(name = "ErtragVerlust")
	protected String ertragVerlust;

	public void setArt(String value) {
		this.art = value;
	}

	public void setEigentum(String value) {
		this.eigentum = value;
	}

	public void setName(String value) {
		this.name = value;
	}

	public void setStrasse(String value) {
		this.strasse = value;
	}

	public void setPLZ(String value) {
		this.plz = value;
	}

	public void setOrt(String value) {
		this.ort = value;
	}

	public void setBFS(String value) {
		this.bfs = value;
	}

	public void setAnteil(String value) {
		this.anteil = value;
	}

	public void setErtragVerlust(String value) {
		this.ertragVerlust = value;
	}
}
