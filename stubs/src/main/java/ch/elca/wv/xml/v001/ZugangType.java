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
@XmlType(name = "ZugangType", propOrder = { "datum", "zugangstyp", "anzahlOderBetrag" })
public class ZugangType {
	@XmlElement(name = "Datum")
	protected XMLGregorianCalendar datum;
	@XmlElement(name = "Zugangstyp")
	protected String zugangstyp;
	@XmlElement(name = "AnzahlOderBetrag")
	protected BigDecimal anzahlOderBetrag;

	public void setDatum(XMLGregorianCalendar value) {
		this.datum = value;
	}

	public void setZugangstyp(String value) {
		this.zugangstyp = value;
	}

	public void setAnzahlOderBetrag(BigDecimal value) {
		this.anzahlOderBetrag = value;
	}
}
