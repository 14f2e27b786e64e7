// Stellvertreter für die JAXB-Typen der ELCA-Schnittstelle des Wertschriftenverzeichnisses (XML-Schema wv v001,
// nicht frei erhältlich): nur die Elemente, die das Programm setzt; JAXB (Maven Central) schreibt das XML.
package ch.elca.wv.xml.v001;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AuszahlungsinformationVSTType")
@XmlEnum
public enum AuszahlungsinformationVSTType {
	@XmlEnumValue("Konto")
	KONTO,
	@XmlEnumValue("FI-V")
	FI_V,
	@XmlEnumValue("unbekannt")
	UNBEKANNT;
}
