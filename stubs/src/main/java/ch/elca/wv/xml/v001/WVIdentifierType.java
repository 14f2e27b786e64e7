// Stellvertreter für die JAXB-Typen der ELCA-Schnittstelle des Wertschriftenverzeichnisses (XML-Schema wv v001,
// nicht frei erhältlich): nur die Elemente, die das Programm setzt; JAXB (Maven Central) schreibt das XML.
package ch.elca.wv.xml.v001;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WVIdentifierType", propOrder = { "adressnummer", "folgenummer", "steuerjahr", "namePerson1", "namePerson2", "wohnort", "gemeinde" })
public class WVIdentifierType {
	@XmlElement(name = "Adressnummer")
	protected String adressnummer;
	@XmlElement(name = "Folgenummer")
	protected String folgenummer;
	@XmlElement(name = "Steuerjahr")
	protected int steuerjahr;
	@XmlElement(name = "NamePerson1")
	protected String namePerson1;
	@XmlElement(name = "NamePerson2")
	protected String namePerson2;
	@XmlElement(name = "Wohnort")
	protected String wohnort;
	@XmlElement(name = "Gemeinde")
	protected String gemeinde;

	public void setAdressnummer(String value) {
		this.adressnummer = value;
	}

	public void setFolgenummer(String value) {
		this.folgenummer = value;
	}

	public void setSteuerjahr(int value) {
		this.steuerjahr = value;
	}

	public void setNamePerson1(String value) {
		this.namePerson1 = value;
	}

	public void setNamePerson2(String value) {
		this.namePerson2 = value;
	}

	public void setWohnort(String value) {
		this.wohnort = value;
	}

	public void setGemeinde(String value) {
		this.gemeinde = value;
	}
}
