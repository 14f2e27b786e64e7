/*
 * JAXB binding for a Details element, used in LiegenschaftType's details list. It carries
 * twenty-five optional text fields plus two repeated lists, Verpflegung and Fahrtkosten, which
 * propOrder places between Sonstiges and Zusatz. Callers set only the fields that apply, and those
 * left null are omitted, so a Details element contains only what was set.
 */
package ch.beldador.verana.xml.v002;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Verana-Schnittstelle (e-tax XML) v002: DetailsType.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DetailsType", propOrder = { "anzahl", "kurs", "sperrfrist", "erwerbspreis", "geldwerteLeistung", "text", "arbeitgeber", "schulgelder", "lehrmittel", "edv", "parkplatz", "sonstiges", "verpflegung", "fahrtkosten", "zusatz", "wert", "datum", "betrag", "verguetung", "art", "betrifft", "gesellschaft", "versSumme", "abschluss", "ablauf", "jahrgang", "katalogpreis" })
public class DetailsType {
	@XmlElement(name = "Anzahl")
	protected String anzahl;
	@XmlElement(name = "Kurs")
	protected String kurs;
	@XmlElement(name = "Sperrfrist")
	protected String sperrfrist;
	@XmlElement(name = "Erwerbspreis")
	protected String erwerbspreis;
	@XmlElement(name = "GeldwerteLeistung")
	protected String geldwerteLeistung;
	@XmlElement(name = "Text")
	protected String text;
	@XmlElement(name = "Arbeitgeber")
	protected String arbeitgeber;
	@XmlElement(name = "Schulgelder")
	protected String schulgelder;
	@XmlElement(name = "Lehrmittel")
	protected String lehrmittel;
	// Field edv maps to element EDV and to setter setEDV; propOrder refers to it as edv.
	@XmlElement(name = "EDV")
	protected String edv;
	@XmlElement(name = "Parkplatz")
	protected String parkplatz;
	@XmlElement(name = "Sonstiges")
	protected String sonstiges;
	// Repeated VerpflegungType entries, created lazily by the getter; their place in propOrder
	// puts all Verpflegung elements after Sonstiges and before any Fahrtkosten.
	@XmlElement(name = "Verpflegung")
	protected List<VerpflegungType> verpflegung;
	// Each FahrtkostenType added becomes one Fahrtkosten element, in list order, directly after
	// the Verpflegung elements and before Zusatz.
	@XmlElement(name = "Fahrtkosten")
	protected List<FahrtkostenType> fahrtkosten;
	@XmlElement(name = "Zusatz")
	protected String zusatz;
	@XmlElement(name = "Wert")
	protected String wert;
	@XmlElement(name = "Datum")
	protected String datum;
	@XmlElement(name = "Betrag")
	protected String betrag;
	@XmlElement(name = "Verguetung")
	protected String verguetung;
	@XmlElement(name = "Art")
	protected String art;
	@XmlElement(name = "Betrifft")
	protected String betrifft;
	@XmlElement(name = "Gesellschaft")
	protected String gesellschaft;
	@XmlElement(name = "VersSumme")
	protected String versSumme;
	@XmlElement(name = "Abschluss")
	protected String abschluss;
	@XmlElement(name = "Ablauf")
	protected String ablauf;
	@XmlElement(name = "Jahrgang")
	protected String jahrgang;
	@XmlElement(name = "Katalogpreis")
	protected String katalogpreis;

	public void setAnzahl(String value) {
		this.anzahl = value;
	}

	public void setKurs(String value) {
		this.kurs = value;
	}

	public void setSperrfrist(String value) {
		this.sperrfrist = value;
	}

	public void setErwerbspreis(String value) {
		this.erwerbspreis = value;
	}

	public void setGeldwerteLeistung(String value) {
		this.geldwerteLeistung = value;
	}

	public void setText(String value) {
		this.text = value;
	}

	public void setArbeitgeber(String value) {
		this.arbeitgeber = value;
	}

	public void setSchulgelder(String value) {
		this.schulgelder = value;
	}

	public void setLehrmittel(String value) {
		this.lehrmittel = value;
	}

	public void setEDV(String value) {
		this.edv = value;
	}

	public void setParkplatz(String value) {
		this.parkplatz = value;
	}

	public void setSonstiges(String value) {
		this.sonstiges = value;
	}

	// Returns the live list and creates it on the first call. There is no setter, so entries are
	// replaced by clearing and re-adding through this list. A list never requested stays null and
	// produces no elements, as does an empty one.
	public List<VerpflegungType> getVerpflegung() {
		if (verpflegung == null) verpflegung = new ArrayList<>();
		return verpflegung;
	}

	// Same lazy creation as getVerpflegung; the returned list is the one JAXB marshals, so changes
	// made after the export call have no effect on XML already written.
	public List<FahrtkostenType> getFahrtkosten() {
		if (fahrtkosten == null) fahrtkosten = new ArrayList<>();
		return fahrtkosten;
	}

	public void setZusatz(String value) {
		this.zusatz = value;
	}

	public void setWert(String value) {
		this.wert = value;
	}

	public void setDatum(String value) {
		this.datum = value;
	}

	// Wert, Datum and Betrag are separate elements; setting one leaves the others null and absent
	// from the output.
	public void setBetrag(String value) {
		this.betrag = value;
	}

	public void setVerguetung(String value) {
		this.verguetung = value;
	}

	public void setArt(String value) {
		this.art = value;
	}

	public void setBetrifft(String value) {
		this.betrifft = value;
	}

	public void setGesellschaft(String value) {
		this.gesellschaft = value;
	}

	public void setVersSumme(String value) {
		this.versSumme = value;
	}

	public void setAbschluss(String value) {
		this.abschluss = value;
	}

	public void setAblauf(String value) {
		this.ablauf = value;
	}

	public void setJahrgang(String value) {
		this.jahrgang = value;
	}

	public void setKatalogpreis(String value) {
		this.katalogpreis = value;
	}
}
