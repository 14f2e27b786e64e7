/*
 * Holds twelve text values that JAXB reads from the fields and writes in propOrder, from WieBisher
 * to ScanBearbeitet. The four Inhaber elements, DrittinhaberVorhanden and the four Drittinhaber
 * address elements each have an independent setter. Nothing here makes them agree with each other,
 * so the caller must set a consistent combination. Fields left null produce no element.
 */
package ch.beldador.verana.xml.v002;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Verana-Schnittstelle (e-tax XML) v002: ZAVType.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ZAVType", propOrder = { "wieBisher", "iban", "inhaberPflichtiger", "inhaberPartner", "inhaberGemeinsam", "inhaberDritte", "drittinhaberVorhanden", "drittinhaberName", "drittinhaberStrasse", "drittinhaberPLZ", "drittinhaberOrt", "scanBearbeitet" })
public class ZAVType {
	@XmlElement(name = "WieBisher")
	protected String wieBisher;
	@XmlElement(name = "IBAN")
	protected String iban;
	@XmlElement(name = "InhaberPflichtiger")
	protected String inhaberPflichtiger;
	@XmlElement(name = "InhaberPartner")
	protected String inhaberPartner;
	@XmlElement(name = "InhaberGemeinsam")
	protected String inhaberGemeinsam;
	@XmlElement(name = "InhaberDritte")
	protected String inhaberDritte;
	// DrittinhaberVorhanden is a separate element from InhaberDritte, and both are written
	// whenever both have been set.
	@XmlElement(name = "DrittinhaberVorhanden")
	protected String drittinhaberVorhanden;
	@XmlElement(name = "DrittinhaberName")
	protected String drittinhaberName;
	@XmlElement(name = "DrittinhaberStrasse")
	protected String drittinhaberStrasse;
	@XmlElement(name = "DrittinhaberPLZ")
	protected String drittinhaberPLZ;
	@XmlElement(name = "DrittinhaberOrt")
	protected String drittinhaberOrt;
	@XmlElement(name = "ScanBearbeitet")
	protected String scanBearbeitet;

	public void setWieBisher(String value) {
		this.wieBisher = value;
	}

	// The text is stored exactly as given, with no check digit, length or spacing rule applied, so
	// a value containing spaces is written with its spaces.
	public void setIBAN(String value) {
		this.iban = value;
	}

	public void setInhaberPflichtiger(String value) {
		this.inhaberPflichtiger = value;
	}

	public void setInhaberPartner(String value) {
		this.inhaberPartner = value;
	}

	public void setInhaberGemeinsam(String value) {
		this.inhaberGemeinsam = value;
	}

	public void setInhaberDritte(String value) {
		this.inhaberDritte = value;
	}

	public void setDrittinhaberVorhanden(String value) {
		this.drittinhaberVorhanden = value;
	}

	public void setDrittinhaberName(String value) {
		this.drittinhaberName = value;
	}

	public void setDrittinhaberStrasse(String value) {
		this.drittinhaberStrasse = value;
	}

	public void setDrittinhaberPLZ(String value) {
		this.drittinhaberPLZ = value;
	}

	public void setDrittinhaberOrt(String value) {
		this.drittinhaberOrt = value;
	}

	public void setScanBearbeitet(String value) {
		this.scanBearbeitet = value;
	}
}
