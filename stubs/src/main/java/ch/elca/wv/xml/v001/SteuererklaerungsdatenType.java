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
@XmlType(name = "SteuererklaerungsdatenType", propOrder = { "auszahlungsinformationVST", "satzbestimmendesEinkommenBund", "satzbestimmendesEinkommenKanton", "schuldzinsen", "steuerbaresEinkommenBund", "steuerbaresEinkommenKanton", "steuererklaerungstyp", "stichtagWertschriften", "tarif", "totalAktiven", "vermögensverwaltungskosten" })
public class SteuererklaerungsdatenType {
	@XmlElement(name = "AuszahlungsinformationVST")
	protected AuszahlungsinformationVSTType auszahlungsinformationVST;
	@XmlElement(name = "SatzbestimmendesEinkommenBund")
	protected BigDecimal satzbestimmendesEinkommenBund;
	@XmlElement(name = "SatzbestimmendesEinkommenKanton")
	protected BigDecimal satzbestimmendesEinkommenKanton;
	@XmlElement(name = "Schuldzinsen")
	protected BigDecimal schuldzinsen;
	@XmlElement(name = "SteuerbaresEinkommenBund")
	protected BigDecimal steuerbaresEinkommenBund;
	@XmlElement(name = "SteuerbaresEinkommenKanton")
	protected BigDecimal steuerbaresEinkommenKanton;
	@XmlElement(name = "Steuererklaerungstyp")
	protected SteuererklaerungstypType steuererklaerungstyp;
	@XmlElement(name = "StichtagWertschriften")
	protected XMLGregorianCalendar stichtagWertschriften;
	@XmlElement(name = "Tarif")
	protected TarifType tarif;
	@XmlElement(name = "TotalAktiven")
	protected BigDecimal totalAktiven;
	@XmlElement(name = "Vermögensverwaltungskosten")
	protected BigDecimal vermögensverwaltungskosten;

	public void setAuszahlungsinformationVST(AuszahlungsinformationVSTType value) {
		this.auszahlungsinformationVST = value;
	}

	public void setSatzbestimmendesEinkommenBund(BigDecimal value) {
		this.satzbestimmendesEinkommenBund = value;
	}

	public void setSatzbestimmendesEinkommenKanton(BigDecimal value) {
		this.satzbestimmendesEinkommenKanton = value;
	}

	public void setSchuldzinsen(BigDecimal value) {
		this.schuldzinsen = value;
	}

	public void setSteuerbaresEinkommenBund(BigDecimal value) {
		this.steuerbaresEinkommenBund = value;
	}

	public void setSteuerbaresEinkommenKanton(BigDecimal value) {
		this.steuerbaresEinkommenKanton = value;
	}

	public void setSteuererklaerungstyp(SteuererklaerungstypType value) {
		this.steuererklaerungstyp = value;
	}

	public void setStichtagWertschriften(XMLGregorianCalendar value) {
		this.stichtagWertschriften = value;
	}

	public void setTarif(TarifType value) {
		this.tarif = value;
	}

	public void setTotalAktiven(BigDecimal value) {
		this.totalAktiven = value;
	}

	public void setVermögensverwaltungskosten(BigDecimal value) {
		this.vermögensverwaltungskosten = value;
	}
}
