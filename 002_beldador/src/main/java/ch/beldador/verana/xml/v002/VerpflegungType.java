/*
 * Holds four text values that JAXB writes as Verbilligung, Arbeitstage, Schichttage and Wert, in
 * that order. PosType keeps a list of these objects and writes one Verpflegung element per item.
 */
package ch.beldador.verana.xml.v002;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Verana-Schnittstelle (e-tax XML) v002: VerpflegungType.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VerpflegungType", propOrder = { "verbilligung", "arbeitstage", "schichttage", "wert" })
public class VerpflegungType {
	@XmlElement(name = "Verbilligung")
	protected String verbilligung;
	@XmlElement(name = "Arbeitstage")
	protected String arbeitstage;
	@XmlElement(name = "Schichttage")
	protected String schichttage;
	@XmlElement(name = "Wert")
	protected String wert;

	public void setVerbilligung(String value) {
		this.verbilligung = value;
	}

	public void setArbeitstage(String value) {
		this.arbeitstage = value;
	}

	public void setSchichttage(String value) {
		this.schichttage = value;
	}

	// Wert is stored as passed and is not derived from the other three fields, so the caller must
	// supply any computed value.
	public void setWert(String value) {
		this.wert = value;
	}
}
