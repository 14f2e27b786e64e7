// Stellvertreter für die JAXB-Typen der ELCA-Schnittstelle des Wertschriftenverzeichnisses (XML-Schema wv v001,
// nicht frei erhältlich): nur die Elemente, die das Programm setzt; JAXB (Maven Central) schreibt das XML.
package ch.elca.wv.xml.v001;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SteuerwertFremdwaehrungType", propOrder = { "kursFremdwaehrung", "steuerwertProEinheitFremdwaehrung", "erfassungFremdwaehrung" })
public class SteuerwertFremdwaehrungType {
	@XmlElement(name = "KursFremdwaehrung")
	protected BigDecimal kursFremdwaehrung;
	@XmlElement(name = "SteuerwertProEinheitFremdwaehrung")
	protected BigDecimal steuerwertProEinheitFremdwaehrung;
	@XmlElement(name = "ErfassungFremdwaehrung")
	protected String erfassungFremdwaehrung;

	public void setKursFremdwaehrung(BigDecimal value) {
		this.kursFremdwaehrung = value;
	}

	public void setSteuerwertProEinheitFremdwaehrung(BigDecimal value) {
		this.steuerwertProEinheitFremdwaehrung = value;
	}

	public void setErfassungFremdwaehrung(String value) {
		this.erfassungFremdwaehrung = value;
	}
}
