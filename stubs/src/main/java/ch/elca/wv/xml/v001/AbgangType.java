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
@XmlType(name = "AbgangType", propOrder = { "datum", "abgangstyp", "anzahlOderBetrag", "bondfloorPricing" })
public class AbgangType {
	@XmlElement(name = "Datum")
	protected XMLGregorianCalendar datum;
	@XmlElement(name = "Abgangstyp")
	protected String abgangstyp;
	@XmlElement(name = "AnzahlOderBetrag")
	protected BigDecimal anzahlOderBetrag;
	@XmlElement(name = "BondfloorPricing")
	protected BondfloorPricingType bondfloorPricing;

	public void setDatum(XMLGregorianCalendar value) {
		this.datum = value;
	}

	public void setAbgangstyp(String value) {
		this.abgangstyp = value;
	}

	public void setAnzahlOderBetrag(BigDecimal value) {
		this.anzahlOderBetrag = value;
	}

	public void setBondfloorPricing(BondfloorPricingType value) {
		this.bondfloorPricing = value;
	}
}
