/*
 * JAXB binding for one Liegenschaft element in AdressNr: forty optional text fields followed by a
 * repeated Details list. Every scalar is a String and is only stored, so no value is derived from
 * or checked against another. The Kanton and Bund variants, Zaehler and Nenner, and the three
 * Unterhalt fields are independent elements that the caller fills. JAXB writes the fields directly
 * in propOrder sequence and leaves out any that are null.
 */
package ch.beldador.verana.xml.v002;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Verana-Schnittstelle (e-tax XML) v002: LiegenschaftType.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LiegenschaftType", propOrder = { "pg", "eigentum", "herkunft", "typ", "bezeichnung", "art", "zweitwohnung", "kanton", "land", "plz", "ort", "bfs", "kaufjahr", "baujahr", "selbstnutzungSeit", "steuerwert", "eigenmietwertJahr", "eigenmietwertKanton", "eigenmietwertBund", "pachtzinsen", "mietzinsen", "erloesStromverkauf", "wohnrechtKanton", "wohnrechtBund", "schulden", "schuldzinsen", "baurechtszinsen", "baukredit", "baukreditZinsen", "antritt", "aufgabe", "antrittGrund", "aufgabeGrund", "kaufpreis", "verkaufspreis", "zaehler", "nenner", "unterhaltPauschal", "unterhaltProzent", "unterhaltEffektiv", "details" })
public class LiegenschaftType {
	// Field pg maps to element PG and to setter setPG, while propOrder names it pg; a rename must
	// change both places, or the JAXB context fails to build.
	@XmlElement(name = "PG")
	protected String pg;
	@XmlElement(name = "Eigentum")
	protected String eigentum;
	@XmlElement(name = "Herkunft")
	protected String herkunft;
	@XmlElement(name = "Typ")
	protected String typ;
	@XmlElement(name = "Bezeichnung")
	protected String bezeichnung;
	@XmlElement(name = "Art")
	protected String art;
	@XmlElement(name = "Zweitwohnung")
	protected String zweitwohnung;
	@XmlElement(name = "Kanton")
	protected String kanton;
	@XmlElement(name = "Land")
	protected String land;
	@XmlElement(name = "PLZ")
	protected String plz;
	@XmlElement(name = "Ort")
	protected String ort;
	@XmlElement(name = "BFS")
	protected String bfs;
	@XmlElement(name = "Kaufjahr")
	protected String kaufjahr;
	@XmlElement(name = "Baujahr")
	protected String baujahr;
	@XmlElement(name = "SelbstnutzungSeit")
	protected String selbstnutzungSeit;
	@XmlElement(name = "Steuerwert")
	protected String steuerwert;
	// EigenmietwertJahr, EigenmietwertKanton and EigenmietwertBund are independent elements;
	// setting one leaves the others null and omitted.
	@XmlElement(name = "EigenmietwertJahr")
	protected String eigenmietwertJahr;
	@XmlElement(name = "EigenmietwertKanton")
	protected String eigenmietwertKanton;
	@XmlElement(name = "EigenmietwertBund")
	protected String eigenmietwertBund;
	@XmlElement(name = "Pachtzinsen")
	protected String pachtzinsen;
	@XmlElement(name = "Mietzinsen")
	protected String mietzinsen;
	@XmlElement(name = "ErloesStromverkauf")
	protected String erloesStromverkauf;
	@XmlElement(name = "WohnrechtKanton")
	protected String wohnrechtKanton;
	@XmlElement(name = "WohnrechtBund")
	protected String wohnrechtBund;
	@XmlElement(name = "Schulden")
	protected String schulden;
	@XmlElement(name = "Schuldzinsen")
	protected String schuldzinsen;
	@XmlElement(name = "Baurechtszinsen")
	protected String baurechtszinsen;
	@XmlElement(name = "Baukredit")
	protected String baukredit;
	@XmlElement(name = "BaukreditZinsen")
	protected String baukreditZinsen;
	// Antritt, Aufgabe and their Grund fields are four separate elements, written in the order
	// Antritt, Aufgabe, AntrittGrund, AufgabeGrund rather than in pairs.
	@XmlElement(name = "Antritt")
	protected String antritt;
	@XmlElement(name = "Aufgabe")
	protected String aufgabe;
	@XmlElement(name = "AntrittGrund")
	protected String antrittGrund;
	@XmlElement(name = "AufgabeGrund")
	protected String aufgabeGrund;
	@XmlElement(name = "Kaufpreis")
	protected String kaufpreis;
	@XmlElement(name = "Verkaufspreis")
	protected String verkaufspreis;
	// Zaehler and Nenner are separate text elements, and the class computes nothing from them, so
	// a zero or empty Nenner is written exactly as given.
	@XmlElement(name = "Zaehler")
	protected String zaehler;
	@XmlElement(name = "Nenner")
	protected String nenner;
	// The three Unterhalt fields are written side by side in the order Pauschal, Prozent,
	// Effektiv. The class does not choose between them, so every one that is set appears in the
	// output.
	@XmlElement(name = "UnterhaltPauschal")
	protected String unterhaltPauschal;
	@XmlElement(name = "UnterhaltProzent")
	protected String unterhaltProzent;
	@XmlElement(name = "UnterhaltEffektiv")
	protected String unterhaltEffektiv;
	// Details come last in the element, after all scalar fields, because propOrder ends with
	// details; each DetailsType added becomes one Details element in list order.
	@XmlElement(name = "Details")
	protected List<DetailsType> details;

	// Like every scalar setter here, it only assigns; during marshalling JAXB reads the field, not
	// this method.
	public void setPG(String value) {
		this.pg = value;
	}

	public void setEigentum(String value) {
		this.eigentum = value;
	}

	public void setHerkunft(String value) {
		this.herkunft = value;
	}

	public void setTyp(String value) {
		this.typ = value;
	}

	public void setBezeichnung(String value) {
		this.bezeichnung = value;
	}

	public void setArt(String value) {
		this.art = value;
	}

	public void setZweitwohnung(String value) {
		this.zweitwohnung = value;
	}

	public void setKanton(String value) {
		this.kanton = value;
	}

	public void setLand(String value) {
		this.land = value;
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

	public void setKaufjahr(String value) {
		this.kaufjahr = value;
	}

	public void setBaujahr(String value) {
		this.baujahr = value;
	}

	public void setSelbstnutzungSeit(String value) {
		this.selbstnutzungSeit = value;
	}

	public void setSteuerwert(String value) {
		this.steuerwert = value;
	}

	public void setEigenmietwertJahr(String value) {
		this.eigenmietwertJahr = value;
	}

	public void setEigenmietwertKanton(String value) {
		this.eigenmietwertKanton = value;
	}

	public void setEigenmietwertBund(String value) {
		this.eigenmietwertBund = value;
	}

	public void setPachtzinsen(String value) {
		this.pachtzinsen = value;
	}

	public void setMietzinsen(String value) {
		this.mietzinsen = value;
	}

	public void setErloesStromverkauf(String value) {
		this.erloesStromverkauf = value;
	}

	public void setWohnrechtKanton(String value) {
		this.wohnrechtKanton = value;
	}

	public void setWohnrechtBund(String value) {
		this.wohnrechtBund = value;
	}

	public void setSchulden(String value) {
		this.schulden = value;
	}

	public void setSchuldzinsen(String value) {
		this.schuldzinsen = value;
	}

	public void setBaurechtszinsen(String value) {
		this.baurechtszinsen = value;
	}

	public void setBaukredit(String value) {
		this.baukredit = value;
	}

	public void setBaukreditZinsen(String value) {
		this.baukreditZinsen = value;
	}

	public void setAntritt(String value) {
		this.antritt = value;
	}

	public void setAufgabe(String value) {
		this.aufgabe = value;
	}

	public void setAntrittGrund(String value) {
		this.antrittGrund = value;
	}

	public void setAufgabeGrund(String value) {
		this.aufgabeGrund = value;
	}

	// Kaufpreis and Verkaufspreis are stored as given, and no difference between them is computed.
	public void setKaufpreis(String value) {
		this.kaufpreis = value;
	}

	public void setVerkaufspreis(String value) {
		this.verkaufspreis = value;
	}

	public void setZaehler(String value) {
		this.zaehler = value;
	}

	public void setNenner(String value) {
		this.nenner = value;
	}

	public void setUnterhaltPauschal(String value) {
		this.unterhaltPauschal = value;
	}

	public void setUnterhaltProzent(String value) {
		this.unterhaltProzent = value;
	}

	public void setUnterhaltEffektiv(String value) {
		this.unterhaltEffektiv = value;
	}

	// Creates the list on the first call and returns it live. Callers add DetailsType entries here
	// because there is no setter. A list never requested stays null and writes nothing, and so
	// does an empty one.
	public List<DetailsType> getDetails() {
		if (details == null) details = new ArrayList<>();
		return details;
	}
}
