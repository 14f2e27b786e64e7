// Stellvertreter für die JAXB-Typen der ELCA-Schnittstelle des Wertschriftenverzeichnisses (XML-Schema wv v001,
// nicht frei erhältlich): nur die Elemente, die das Programm setzt; JAXB (Maven Central) schreibt das XML.
package ch.elca.wv.xml.v001;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RubrikpositionType", propOrder = { "rubriktyp", "bezeichnung1", "bezeichnung2", "bezeichnung3", "steuerwertProEinheit", "steuerwertGesamtCHF", "ertragGesamtCHF", "ertragText", "steuerwertText", "nettowert", "ertragFehltText", "steuerwertFehltText", "steuerwertAusKursliste", "dA1NichtRueckforderbarProzent", "dA1NichtRueckforderbarBetrag", "steuerrueckbehaltUSABetrag", "iup", "steuerwertFremdwaehrung", "korrekturPositionNegativerEinmalzins", "positionsId", "eStAIdentifikation", "ertrag" })
public class RubrikpositionType {
	@XmlElement(name = "Rubriktyp")
	protected RubriktypType rubriktyp;
	@XmlElement(name = "Bezeichnung1")
	protected String bezeichnung1;
	@XmlElement(name = "Bezeichnung2")
	protected String bezeichnung2;
	@XmlElement(name = "Bezeichnung3")
	protected String bezeichnung3;
	@XmlElement(name = "SteuerwertProEinheit")
	protected BigDecimal steuerwertProEinheit;
	@XmlElement(name = "SteuerwertGesamtCHF")
	protected BigDecimal steuerwertGesamtCHF;
	@XmlElement(name = "ErtragGesamtCHF")
	protected BigDecimal ertragGesamtCHF;
	@XmlElement(name = "ErtragText")
	protected String ertragText;
	@XmlElement(name = "SteuerwertText")
	protected String steuerwertText;
	@XmlElement(name = "Nettowert")
	protected Boolean nettowert;
	@XmlElement(name = "ErtragFehltText")
	protected String ertragFehltText;
	@XmlElement(name = "SteuerwertFehltText")
	protected String steuerwertFehltText;
	@XmlElement(name = "SteuerwertAusKursliste")
	protected Boolean steuerwertAusKursliste;
	@XmlElement(name = "DA1NichtRueckforderbarProzent")
	protected BigDecimal dA1NichtRueckforderbarProzent;
	@XmlElement(name = "DA1NichtRueckforderbarBetrag")
	protected BigDecimal dA1NichtRueckforderbarBetrag;
	@XmlElement(name = "SteuerrueckbehaltUSABetrag")
	protected BigDecimal steuerrueckbehaltUSABetrag;
	@XmlElement(name = "IUP")
	protected Boolean iup;
	@XmlElement(name = "SteuerwertFremdwaehrung")
	protected SteuerwertFremdwaehrungType steuerwertFremdwaehrung;
	@XmlElement(name = "KorrekturPositionNegativerEinmalzins")
	protected Boolean korrekturPositionNegativerEinmalzins;
	@XmlElement(name = "PositionsId")
	protected BigDecimal positionsId;
	@XmlElement(name = "EStAIdentifikation")
	protected String eStAIdentifikation;
	@XmlElement(name = "Ertrag")
	protected List<ErtragType> ertrag;

	public void setRubriktyp(RubriktypType value) {
		this.rubriktyp = value;
	}

	public void setBezeichnung1(String value) {
		this.bezeichnung1 = value;
	}

	public void setBezeichnung2(String value) {
		this.bezeichnung2 = value;
	}

	public void setBezeichnung3(String value) {
		this.bezeichnung3 = value;
	}

	public void setSteuerwertProEinheit(BigDecimal value) {
		this.steuerwertProEinheit = value;
	}

	public void setSteuerwertGesamtCHF(BigDecimal value) {
		this.steuerwertGesamtCHF = value;
	}

	public void setErtragGesamtCHF(BigDecimal value) {
		this.ertragGesamtCHF = value;
	}

	public void setErtragText(String value) {
		this.ertragText = value;
	}

	public void setSteuerwertText(String value) {
		this.steuerwertText = value;
	}

	public void setNettowert(Boolean value) {
		this.nettowert = value;
	}

	public void setErtragFehltText(String value) {
		this.ertragFehltText = value;
	}

	public void setSteuerwertFehltText(String value) {
		this.steuerwertFehltText = value;
	}

	public void setSteuerwertAusKursliste(Boolean value) {
		this.steuerwertAusKursliste = value;
	}

	public void setDA1NichtRueckforderbarProzent(BigDecimal value) {
		this.dA1NichtRueckforderbarProzent = value;
	}

	public void setDA1NichtRueckforderbarBetrag(BigDecimal value) {
		this.dA1NichtRueckforderbarBetrag = value;
	}

	public void setSteuerrueckbehaltUSABetrag(BigDecimal value) {
		this.steuerrueckbehaltUSABetrag = value;
	}

	public void setIUP(Boolean value) {
		this.iup = value;
	}

	public void setSteuerwertFremdwaehrung(SteuerwertFremdwaehrungType value) {
		this.steuerwertFremdwaehrung = value;
	}

	public void setKorrekturPositionNegativerEinmalzins(Boolean value) {
		this.korrekturPositionNegativerEinmalzins = value;
	}

	public void setPositionsId(BigDecimal value) {
		this.positionsId = value;
	}

	public BigDecimal getPositionsId() {
		return positionsId;
	}

	public void setEStAIdentifikation(String value) {
		this.eStAIdentifikation = value;
	}

	public List<ErtragType> getErtrag() {
		if (ertrag == null) ertrag = new ArrayList<>();
		return ertrag;
	}
}
