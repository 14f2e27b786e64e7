/*
 * Describes one XML element made of optional text children plus five repeated children
 * (Fahrtkosten, Verpflegung, Wochenaufenthalt, Details, Leibrente) that hold other types of this
 * package. Text values go in through setters. The lists have only getters, which create each list
 * on first use, so callers fill a list by adding to the one the getter returns. JAXB reads the
 * fields directly and writes them in propOrder. Null text fields and lists that are empty or never
 * created produce no element, so an object filled with only some values writes only those
 * elements.
 */
package ch.beldador.verana.xml.v002;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Verana-Schnittstelle (e-tax XML) v002: PosType.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PosType", propOrder = { "edv", "von", "bis", "arbeitsort", "firma", "firmaOrt", "pensum", "pensionskasse", "pauschalspesen", "geschaeftsauto", "regelmaessig", "erwerbsArt", "wert", "fahrtkosten", "verpflegung", "wochenaufenthalt", "zusatz", "details", "behoerde", "behoerdeOrt", "betrifft", "ergaenzungsleistung", "hilflosenentsch1", "hilflosenentsch2", "datumVon", "datumBis", "verzugszins", "anzahlMonate", "vollBetrag", "prozent", "steuerbar", "effektiv", "art", "leibrente", "eigentum" })
public class PosType {
	@XmlElement(name = "EDV")
	protected String edv;
	@XmlElement(name = "Von")
	protected String von;
	@XmlElement(name = "Bis")
	protected String bis;
	@XmlElement(name = "Arbeitsort")
	protected String arbeitsort;
	@XmlElement(name = "Firma")
	protected String firma;
	@XmlElement(name = "FirmaOrt")
	protected String firmaOrt;
	@XmlElement(name = "Pensum")
	protected String pensum;
	@XmlElement(name = "Pensionskasse")
	protected String pensionskasse;
	@XmlElement(name = "Pauschalspesen")
	protected String pauschalspesen;
	@XmlElement(name = "Geschaeftsauto")
	protected String geschaeftsauto;
	@XmlElement(name = "Regelmaessig")
	protected String regelmaessig;
	@XmlElement(name = "ErwerbsArt")
	protected String erwerbsArt;
	@XmlElement(name = "Wert")
	protected String wert;
	// A List field with @XmlElement becomes one Fahrtkosten element per item, all placed at this
	// point of propOrder with no wrapper element around them.
	@XmlElement(name = "Fahrtkosten")
	protected List<FahrtkostenType> fahrtkosten;
	@XmlElement(name = "Verpflegung")
	protected List<VerpflegungType> verpflegung;
	@XmlElement(name = "Wochenaufenthalt")
	protected List<WochenaufenthaltType> wochenaufenthalt;
	@XmlElement(name = "Zusatz")
	protected String zusatz;
	// Each DetailsType item becomes its own Details element, written after Zusatz and before
	// Behoerde in the order of the list.
	@XmlElement(name = "Details")
	protected List<DetailsType> details;
	@XmlElement(name = "Behoerde")
	protected String behoerde;
	@XmlElement(name = "BehoerdeOrt")
	protected String behoerdeOrt;
	@XmlElement(name = "Betrifft")
	protected String betrifft;
	@XmlElement(name = "Ergaenzungsleistung")
	protected String ergaenzungsleistung;
	@XmlElement(name = "Hilflosenentsch1")
	protected String hilflosenentsch1;
	@XmlElement(name = "Hilflosenentsch2")
	protected String hilflosenentsch2;
	@XmlElement(name = "DatumVon")
	protected String datumVon;
	@XmlElement(name = "DatumBis")
	protected String datumBis;
	@XmlElement(name = "Verzugszins")
	protected String verzugszins;
	@XmlElement(name = "AnzahlMonate")
	protected String anzahlMonate;
	@XmlElement(name = "VollBetrag")
	protected String vollBetrag;
	@XmlElement(name = "Prozent")
	protected String prozent;
	@XmlElement(name = "Steuerbar")
	protected String steuerbar;
	@XmlElement(name = "Effektiv")
	protected String effektiv;
	@XmlElement(name = "Art")
	protected String art;
	@XmlElement(name = "Leibrente")
	protected List<LeibrenteType> leibrente;
	// Eigentum ends propOrder, so it is written after every Leibrente item, even though Art comes
	// just before that list.
	@XmlElement(name = "Eigentum")
	protected String eigentum;

	// Each setter stores its text unchanged and checks nothing, so any formatting must be done
	// before the call; passing null removes the element from the output again.
	public void setEDV(String value) {
		this.edv = value;
	}

	public void setVon(String value) {
		this.von = value;
	}

	public void setBis(String value) {
		this.bis = value;
	}

	public void setArbeitsort(String value) {
		this.arbeitsort = value;
	}

	public void setFirma(String value) {
		this.firma = value;
	}

	public void setFirmaOrt(String value) {
		this.firmaOrt = value;
	}

	public void setPensum(String value) {
		this.pensum = value;
	}

	public void setPensionskasse(String value) {
		this.pensionskasse = value;
	}

	public void setPauschalspesen(String value) {
		this.pauschalspesen = value;
	}

	public void setGeschaeftsauto(String value) {
		this.geschaeftsauto = value;
	}

	public void setRegelmaessig(String value) {
		this.regelmaessig = value;
	}

	public void setErwerbsArt(String value) {
		this.erwerbsArt = value;
	}

	public void setWert(String value) {
		this.wert = value;
	}

	// Creates the list on the first call and returns that same list on every later call, so the
	// items added to it are exactly what JAXB writes. There is no setter, so the list is never
	// replaced. Until the first call the field stays null, and JAXB writes nothing for it, just as
	// for an empty list.
	public List<FahrtkostenType> getFahrtkosten() {
		if (fahrtkosten == null) fahrtkosten = new ArrayList<>();
		return fahrtkosten;
	}

	public List<VerpflegungType> getVerpflegung() {
		if (verpflegung == null) verpflegung = new ArrayList<>();
		return verpflegung;
	}

	public List<WochenaufenthaltType> getWochenaufenthalt() {
		if (wochenaufenthalt == null) wochenaufenthalt = new ArrayList<>();
		return wochenaufenthalt;
	}

	public void setZusatz(String value) {
		this.zusatz = value;
	}

	// Uses the same lazy pattern as getFahrtkosten. The returned list is live, so removing an item
	// from it also drops that Details element from the output.
	public List<DetailsType> getDetails() {
		if (details == null) details = new ArrayList<>();
		return details;
	}

	public void setBehoerde(String value) {
		this.behoerde = value;
	}

	public void setBehoerdeOrt(String value) {
		this.behoerdeOrt = value;
	}

	public void setBetrifft(String value) {
		this.betrifft = value;
	}

	public void setErgaenzungsleistung(String value) {
		this.ergaenzungsleistung = value;
	}

	public void setHilflosenentsch1(String value) {
		this.hilflosenentsch1 = value;
	}

	public void setHilflosenentsch2(String value) {
		this.hilflosenentsch2 = value;
	}

	public void setDatumVon(String value) {
		this.datumVon = value;
	}

	public void setDatumBis(String value) {
		this.datumBis = value;
	}

	public void setVerzugszins(String value) {
		this.verzugszins = value;
	}

	public void setAnzahlMonate(String value) {
		this.anzahlMonate = value;
	}

	public void setVollBetrag(String value) {
		this.vollBetrag = value;
	}

	public void setProzent(String value) {
		this.prozent = value;
	}

	public void setSteuerbar(String value) {
		this.steuerbar = value;
	}

	public void setEffektiv(String value) {
		this.effektiv = value;
	}

	public void setArt(String value) {
		this.art = value;
	}

	public List<LeibrenteType> getLeibrente() {
		if (leibrente == null) leibrente = new ArrayList<>();
		return leibrente;
	}

	public void setEigentum(String value) {
		this.eigentum = value;
	}
}
