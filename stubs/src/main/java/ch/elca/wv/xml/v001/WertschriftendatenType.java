// Stellvertreter für die JAXB-Typen der ELCA-Schnittstelle des Wertschriftenverzeichnisses (XML-Schema wv v001,
// nicht frei erhältlich): nur die Elemente, die das Programm setzt; JAXB (Maven Central) schreibt das XML.
package ch.elca.wv.xml.v001;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WertschriftendatenType", propOrder = { "xmlSchemaVersion", "easyTaxVersion", "wvIdentifier", "steuererklaerungsdaten", "antragsdaten" })
@XmlRootElement(name = "Wertschriftendaten")
public class WertschriftendatenType {
	@XmlElement(name = "XMLSchemaVersion")
	protected BigDecimal xmlSchemaVersion;
	@XmlElement(name = "EasyTaxVersion")
	protected String easyTaxVersion;
	@XmlElement(name = "WVIdentifier")
	protected WVIdentifierType wvIdentifier;
	@XmlElement(name = "Steuererklaerungsdaten")
	protected SteuererklaerungsdatenType steuererklaerungsdaten;
	@XmlElement(name = "Antragsdaten")
	protected AntragsdatenType antragsdaten;

	public void setXMLSchemaVersion(BigDecimal value) {
		this.xmlSchemaVersion = value;
	}

	public void setEasyTaxVersion(String value) {
		this.easyTaxVersion = value;
	}

	public void setWVIdentifier(WVIdentifierType value) {
		this.wvIdentifier = value;
	}

	public void setSteuererklaerungsdaten(SteuererklaerungsdatenType value) {
		this.steuererklaerungsdaten = value;
	}

	public void setAntragsdaten(AntragsdatenType value) {
		this.antragsdaten = value;
	}
}
