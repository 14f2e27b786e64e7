// Stellvertreter für die JAXB-Typen der ELCA-Schnittstelle des Wertschriftenverzeichnisses (XML-Schema wv v001,
// nicht frei erhältlich): nur die Elemente, die das Programm setzt; JAXB (Maven Central) schreibt das XML.
package ch.elca.wv.xml.v001;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ErtragFremdwaehrungType", propOrder = { "ertragProEinheitFremdwaehrung", "kursFremdwaehrung" })
public class ErtragFremdwaehrungType {
	@XmlElement(name = "ErtragProEinheitFremdwaehrung")
	protected BigDecimal ertragProEinheitFremdwaehrung;
	@XmlElement(name = "KursFremdwaehrung")
	protected BigDecimal kursFremdwaehrung;

	public void setErtragProEinheitFremdwaehrung(BigDecimal value) {
		this.ertragProEinheitFremdwaehrung = value;
	}

	public void setKursFremdwaehrung(BigDecimal value) {
		this.kursFremdwaehrung = value;
	}
}
