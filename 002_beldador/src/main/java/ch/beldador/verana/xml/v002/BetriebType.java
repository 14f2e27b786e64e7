/*
 * JAXB binding for one Betrieb element inside AdressNr, a flat record of eighteen optional text
 * fields written in propOrder sequence. Every value is a String, so the class does no parsing,
 * formatting or range check, and whatever text the caller sets appears unchanged in the XML.
 * Fields left null are left out of the output.
 */
package ch.beldador.verana.xml.v002;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Verana-Schnittstelle (e-tax XML) v002: BetriebType.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BetriebType", propOrder = { "erwerbsArt", "eigentum", "von", "bis", "firma", "nameVorname", "strasse", "plz", "ort", "bfs", "reingewinnVerlust", "verlustvortraege", "kapitalgewinn", "bvgBeitraegeVerbucht", "bvgEinkaufVerbucht", "familienzulagen", "familienzulagenVerbucht", "mitarbeit" })
public class BetriebType {
	// Output order follows propOrder, not the order of these declarations; the two agree here. A
	// new field must also be added to propOrder, or building the JAXB context fails.
	@XmlElement(name = "ErwerbsArt")
	protected String erwerbsArt;
	@XmlElement(name = "Eigentum")
	protected String eigentum;
	@XmlElement(name = "Von")
	protected String von;
	@XmlElement(name = "Bis")
	protected String bis;
	@XmlElement(name = "Firma")
	protected String firma;
	@XmlElement(name = "NameVorname")
	protected String nameVorname;
	@XmlElement(name = "Strasse")
	protected String strasse;
	// The Java field is plz while the element and the setter use PLZ; propOrder has to name the
	// field, plz.
	@XmlElement(name = "PLZ")
	protected String plz;
	@XmlElement(name = "Ort")
	protected String ort;
	@XmlElement(name = "BFS")
	protected String bfs;
	@XmlElement(name = "ReingewinnVerlust")
	protected String reingewinnVerlust;
	@XmlElement(name = "Verlustvortraege")
	protected String verlustvortraege;
	@XmlElement(name = "Kapitalgewinn")
	protected String kapitalgewinn;
	@XmlElement(name = "BVGBeitraegeVerbucht")
	protected String bvgBeitraegeVerbucht;
	@XmlElement(name = "BVGEinkaufVerbucht")
	protected String bvgEinkaufVerbucht;
	@XmlElement(name = "Familienzulagen")
	protected String familienzulagen;
	@XmlElement(name = "FamilienzulagenVerbucht")
	protected String familienzulagenVerbucht;
	@XmlElement(name = "Mitarbeit")
	protected String mitarbeit;

	public void setErwerbsArt(String value) {
		this.erwerbsArt = value;
	}

	public void setEigentum(String value) {
		this.eigentum = value;
	}

	public void setVon(String value) {
		this.von = value;
	}

	public void setBis(String value) {
		this.bis = value;
	}

	public void setFirma(String value) {
		this.firma = value;
	}

	public void setNameVorname(String value) {
		this.nameVorname = value;
	}

	public void setStrasse(String value) {
		this.strasse = value;
	}

	// Setter names keep the element's capitals (setPLZ, setBFS, setBVG...), and each one only
	// assigns; with FIELD access JAXB reads the field, not the setter.
	public void setPLZ(String value) {
		this.plz = value;
	}

	public void setOrt(String value) {
		this.ort = value;
	}

	public void setBFS(String value) {
		this.bfs = value;
	}

	// Stores the text unchanged; nothing here converts a sign or number format, so the caller
	// supplies it as it should appear.
	public void setReingewinnVerlust(String value) {
		this.reingewinnVerlust = value;
	}

	public void setVerlustvortraege(String value) {
		this.verlustvortraege = value;
	}

	public void setKapitalgewinn(String value) {
		this.kapitalgewinn = value;
	}

	public void setBVGBeitraegeVerbucht(String value) {
		this.bvgBeitraegeVerbucht = value;
	}

	public void setBVGEinkaufVerbucht(String value) {
		this.bvgEinkaufVerbucht = value;
	}

	public void setFamilienzulagen(String value) {
		this.familienzulagen = value;
	}

	public void setFamilienzulagenVerbucht(String value) {
		this.familienzulagenVerbucht = value;
	}

	public void setMitarbeit(String value) {
		this.mitarbeit = value;
	}
}
