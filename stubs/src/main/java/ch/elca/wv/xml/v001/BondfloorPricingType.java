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
@XmlType(name = "BondfloorPricingType", propOrder = { "kaufDatum", "kaufPreisCHF", "verkaufsPreisCHF", "gesamtErtragCHF", "kaufWertAusKursliste", "kursKaufFremdwaehrung", "kursVerkaufFremdwaehrung", "verkaufWertAusKursliste" })
public class BondfloorPricingType {
	@XmlElement(name = "KaufDatum")
	protected XMLGregorianCalendar kaufDatum;
	@XmlElement(name = "KaufPreisCHF")
	protected BigDecimal kaufPreisCHF;
	@XmlElement(name = "VerkaufsPreisCHF")
	protected BigDecimal verkaufsPreisCHF;
	@XmlElement(name = "GesamtErtragCHF")
	protected BigDecimal gesamtErtragCHF;
	@XmlElement(name = "KaufWertAusKursliste")
	protected Boolean kaufWertAusKursliste;
	@XmlElement(name = "KursKaufFremdwaehrung")
	protected BigDecimal kursKaufFremdwaehrung;
	@XmlElement(name = "KursVerkaufFremdwaehrung")
	protected BigDecimal kursVerkaufFremdwaehrung;
	@XmlElement(name = "VerkaufWertAusKursliste")
	protected Boolean verkaufWertAusKursliste;

	public void setKaufDatum(XMLGregorianCalendar value) {
		this.kaufDatum = value;
	}

	public void setKaufPreisCHF(BigDecimal value) {
		this.kaufPreisCHF = value;
	}

	public void setVerkaufsPreisCHF(BigDecimal value) {
		this.verkaufsPreisCHF = value;
	}

	public void setGesamtErtragCHF(BigDecimal value) {
		this.gesamtErtragCHF = value;
	}

	public void setKaufWertAusKursliste(Boolean value) {
		this.kaufWertAusKursliste = value;
	}

	public void setKursKaufFremdwaehrung(BigDecimal value) {
		this.kursKaufFremdwaehrung = value;
	}

	public void setKursVerkaufFremdwaehrung(BigDecimal value) {
		this.kursVerkaufFremdwaehrung = value;
	}

	public void setVerkaufWertAusKursliste(Boolean value) {
		this.verkaufWertAusKursliste = value;
	}
}
