// Stellvertreter für die JAXB-Typen der ELCA-Schnittstelle des Wertschriftenverzeichnisses (XML-Schema wv v001,
// nicht frei erhältlich): nur die Elemente, die das Programm setzt; JAXB (Maven Central) schreibt das XML.
package ch.elca.wv.xml.v001;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AntragspositionType", propOrder = { "positionsId", "nennwertAnzahl", "nennwertAnzahllArt", "nennwertAnzahllVorjahr", "plausiBestandSteuerwert", "herkunftCode", "positionArt", "valorenNummer", "kontoNummer", "zinssatz", "beginnAusgabe", "endeVerfall", "iup", "beteiligungsquote", "laendercode", "titelWaehrung", "erfassungsWaehrung", "lotterieKaufDatum", "lotterieZiehungsDatum", "mitZusaetzlichemSteuerrückbehaltUSA", "rubrikposition", "zugangOrAbgang" })
public class AntragspositionType {
	@XmlElement(name = "PositionsId")
	protected BigDecimal positionsId;
	@XmlElement(name = "NennwertAnzahl")
	protected String nennwertAnzahl;
	@XmlElement(name = "NennwertAnzahllArt")
	protected Boolean nennwertAnzahllArt;
	@XmlElement(name = "NennwertAnzahllVorjahr")
	protected String nennwertAnzahllVorjahr;
	@XmlElement(name = "PlausiBestandSteuerwert")
	protected Boolean plausiBestandSteuerwert;
	@XmlElement(name = "HerkunftCode")
	protected String herkunftCode;
	@XmlElement(name = "PositionArt")
	protected String positionArt;
	@XmlElement(name = "ValorenNummer")
	protected String valorenNummer;
	@XmlElement(name = "KontoNummer")
	protected String kontoNummer;
	@XmlElement(name = "Zinssatz")
	protected BigDecimal zinssatz;
	@XmlElement(name = "BeginnAusgabe")
	protected String beginnAusgabe;
	@XmlElement(name = "EndeVerfall")
	protected String endeVerfall;
	@XmlElement(name = "IUP")
	protected Boolean iup;
	@XmlElement(name = "Beteiligungsquote")
	protected BigDecimal beteiligungsquote;
	@XmlElement(name = "Laendercode")
	protected String laendercode;
	@XmlElement(name = "TitelWaehrung")
	protected String titelWaehrung;
	@XmlElement(name = "ErfassungsWaehrung")
	protected String erfassungsWaehrung;
	@XmlElement(name = "LotterieKaufDatum")
	protected XMLGregorianCalendar lotterieKaufDatum;
	@XmlElement(name = "LotterieZiehungsDatum")
	protected XMLGregorianCalendar lotterieZiehungsDatum;
	@XmlElement(name = "MitZusaetzlichemSteuerrückbehaltUSA")
	protected Boolean mitZusaetzlichemSteuerrückbehaltUSA;
	@XmlElement(name = "Rubrikposition")
	protected List<RubrikpositionType> rubrikposition;
	@XmlElements({ @XmlElement(name = "Zugang", type = ZugangType.class), @XmlElement(name = "Abgang", type = AbgangType.class) })
	protected List<Object> zugangOrAbgang;

	public void setPositionsId(BigDecimal value) {
		this.positionsId = value;
	}

	public void setNennwertAnzahl(String value) {
		this.nennwertAnzahl = value;
	}

	public void setNennwertAnzahllArt(Boolean value) {
		this.nennwertAnzahllArt = value;
	}

	public void setNennwertAnzahllVorjahr(String value) {
		this.nennwertAnzahllVorjahr = value;
	}

	public void setPlausiBestandSteuerwert(Boolean value) {
		this.plausiBestandSteuerwert = value;
	}

	public void setHerkunftCode(String value) {
		this.herkunftCode = value;
	}

	public void setPositionArt(String value) {
		this.positionArt = value;
	}

	public void setValorenNummer(String value) {
		this.valorenNummer = value;
	}

	public void setKontoNummer(String value) {
		this.kontoNummer = value;
	}

	public void setZinssatz(BigDecimal value) {
		this.zinssatz = value;
	}

	public void setBeginnAusgabe(String value) {
		this.beginnAusgabe = value;
	}

	public void setEndeVerfall(String value) {
		this.endeVerfall = value;
	}

	public void setIUP(Boolean value) {
		this.iup = value;
	}

	public void setBeteiligungsquote(BigDecimal value) {
		this.beteiligungsquote = value;
	}

	public void setLaendercode(String value) {
		this.laendercode = value;
	}

	public void setTitelWaehrung(String value) {
		this.titelWaehrung = value;
	}

	public void setErfassungsWaehrung(String value) {
		this.erfassungsWaehrung = value;
	}

	public void setLotterieKaufDatum(XMLGregorianCalendar value) {
		this.lotterieKaufDatum = value;
	}

	public void setLotterieZiehungsDatum(XMLGregorianCalendar value) {
		this.lotterieZiehungsDatum = value;
	}

	public void setMitZusaetzlichemSteuerrückbehaltUSA(Boolean value) {
		this.mitZusaetzlichemSteuerrückbehaltUSA = value;
	}

	public List<RubrikpositionType> getRubrikposition() {
		if (rubrikposition == null) rubrikposition = new ArrayList<>();
		return rubrikposition;
	}

	public List<Object> getZugangOrAbgang() {
		if (zugangOrAbgang == null) zugangOrAbgang = new ArrayList<>();
		return zugangOrAbgang;
	}
}
