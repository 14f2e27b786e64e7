// Stellvertreter für die JAXB-Typen der ELCA-Schnittstelle des Wertschriftenverzeichnisses (XML-Schema wv v001,
// nicht frei erhältlich): nur die Elemente, die das Programm setzt; JAXB (Maven Central) schreibt das XML.
package ch.elca.wv.xml.v001;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ErtragType", propOrder = { "datumAusschuettung", "bezeichnung", "ertragsArtCode", "anzahlNennwert", "ertragAusKurslisteBetrag", "plausiBestand", "ertragProEinheitCHF", "gesamtErtragCHF", "ertragswertAusKursliste", "ertragFremdwaehrung" })
public class ErtragType {
	@XmlElement(name = "DatumAusschuettung")
	protected XMLGregorianCalendar datumAusschuettung;
	@XmlElement(name = "Bezeichnung")
	protected String bezeichnung;
	@XmlElement(name = "ErtragsArtCode")
	protected String ertragsArtCode;
	@XmlElement(name = "AnzahlNennwert")
	protected BigDecimal anzahlNennwert;
	@XmlElement(name = "ErtragAusKurslisteBetrag")
	protected BigDecimal ertragAusKurslisteBetrag;
	@XmlElement(name = "PlausiBestand")
	protected Boolean plausiBestand;
	@XmlElement(name = "ErtragProEinheitCHF")
	protected BigDecimal ertragProEinheitCHF;
	@XmlElement(name = "GesamtErtragCHF")
	protected BigDecimal gesamtErtragCHF;
	@XmlElement(name = "ErtragswertAusKursliste")
	protected Boolean ertragswertAusKursliste;
	@XmlElement(name = "ErtragFremdwaehrung")
	protected ErtragFremdwaehrungType ertragFremdwaehrung;

	public void setDatumAusschuettung(XMLGregorianCalendar value) {
		this.datumAusschuettung = value;
	}

	public void setBezeichnung(String value) {
		this.bezeichnung = value;
	}

	public void setErtragsArtCode(String value) {
		this.ertragsArtCode = value;
	}

	public void setAnzahlNennwert(BigDecimal value) {
		this.anzahlNennwert = value;
	}

	public void setErtragAusKurslisteBetrag(BigDecimal value) {
		this.ertragAusKurslisteBetrag = value;
	}

	public void setPlausiBestand(Boolean value) {
		this.plausiBestand = value;
	}

	public void setErtragProEinheitCHF(BigDecimal value) {
		this.ertragProEinheitCHF = value;
	}

	public void setGesamtErtragCHF(BigDecimal value) {
		this.gesamtErtragCHF = value;
	}

	public void setErtragswertAusKursliste(Boolean value) {
		this.ertragswertAusKursliste = value;
	}

	public void setErtragFremdwaehrung(ErtragFremdwaehrungType value) {
		this.ertragFremdwaehrung = value;
	}
}
