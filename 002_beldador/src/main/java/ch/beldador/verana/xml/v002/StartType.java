/*
 * Holds sixteen text values that JAXB writes as child elements in propOrder sequence, from
 * Steuerjahr to UnterstuetzungsabzuegeBund. Every field is a String with a plain setter, so the
 * caller must supply values already formatted, and nothing here validates, totals or relates them.
 * Fields that are never set stay null and their elements are left out of the XML.
 */
package ch.beldador.verana.xml.v002;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Verana-Schnittstelle (e-tax XML) v002: StartType.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StartType", propOrder = { "steuerjahr", "eingang", "zustellform", "erstellung", "arbeitstageEP", "pauschaltageEP", "erwerbslueckenEP", "arbeitstageEF", "pauschaltageEF", "erwerbslueckenEF", "nachbesteuerung", "sachbearbeiter", "ermaessigungKinderBund", "kinderabzuegeBund", "ermaessigungUnterstuetzungBund", "unterstuetzungsabzuegeBund" })
public class StartType {
	@XmlElement(name = "Steuerjahr")
	protected String steuerjahr;
	@XmlElement(name = "Eingang")
	protected String eingang;
	@XmlElement(name = "Zustellform")
	protected String zustellform;
	@XmlElement(name = "Erstellung")
	protected String erstellung;
	// The EP and EF groups each hold the same three elements (Arbeitstage, Pauschaltage,
	// Erwerbsluecken). propOrder writes all three EP elements before the EF ones rather than
	// interleaving them.
	@XmlElement(name = "ArbeitstageEP")
	protected String arbeitstageEP;
	@XmlElement(name = "PauschaltageEP")
	protected String pauschaltageEP;
	@XmlElement(name = "ErwerbslueckenEP")
	protected String erwerbslueckenEP;
	@XmlElement(name = "ArbeitstageEF")
	protected String arbeitstageEF;
	@XmlElement(name = "PauschaltageEF")
	protected String pauschaltageEF;
	@XmlElement(name = "ErwerbslueckenEF")
	protected String erwerbslueckenEF;
	@XmlElement(name = "Nachbesteuerung")
	protected String nachbesteuerung;
	@XmlElement(name = "Sachbearbeiter")
	protected String sachbearbeiter;
	// The four Bund elements close propOrder. Each is set on its own, so nothing here keeps the
	// Ermaessigung values and the abzuege values consistent with each other.
	@XmlElement(name = "ErmaessigungKinderBund")
	protected String ermaessigungKinderBund;
	@XmlElement(name = "KinderabzuegeBund")
	protected String kinderabzuegeBund;
	@XmlElement(name = "ErmaessigungUnterstuetzungBund")
	protected String ermaessigungUnterstuetzungBund;
	@XmlElement(name = "UnterstuetzungsabzuegeBund")
	protected String unterstuetzungsabzuegeBund;

	// Stores the text as given; passing null clears the value, so no Steuerjahr element is
	// written.
	public void setSteuerjahr(String value) {
		this.steuerjahr = value;
	}

	public void setEingang(String value) {
		this.eingang = value;
	}

	public void setZustellform(String value) {
		this.zustellform = value;
	}

	public void setErstellung(String value) {
		this.erstellung = value;
	}

	public void setArbeitstageEP(String value) {
		this.arbeitstageEP = value;
	}

	public void setPauschaltageEP(String value) {
		this.pauschaltageEP = value;
	}

	public void setErwerbslueckenEP(String value) {
		this.erwerbslueckenEP = value;
	}

	public void setArbeitstageEF(String value) {
		this.arbeitstageEF = value;
	}

	public void setPauschaltageEF(String value) {
		this.pauschaltageEF = value;
	}

	public void setErwerbslueckenEF(String value) {
		this.erwerbslueckenEF = value;
	}

	public void setNachbesteuerung(String value) {
		this.nachbesteuerung = value;
	}

	public void setSachbearbeiter(String value) {
		this.sachbearbeiter = value;
	}

	public void setErmaessigungKinderBund(String value) {
		this.ermaessigungKinderBund = value;
	}

	public void setKinderabzuegeBund(String value) {
		this.kinderabzuegeBund = value;
	}

	public void setErmaessigungUnterstuetzungBund(String value) {
		this.ermaessigungUnterstuetzungBund = value;
	}

	public void setUnterstuetzungsabzuegeBund(String value) {
		this.unterstuetzungsabzuegeBund = value;
	}
}
