// Stellvertreter für die JAXB-Typen der ELCA-Schnittstelle des Wertschriftenverzeichnisses (XML-Schema wv v001,
// nicht frei erhältlich): nur die Elemente, die das Programm setzt; JAXB (Maven Central) schreibt das XML.
package ch.elca.wv.xml.v001;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AntragstotalType", propOrder = { "totalSteuerwertA", "totalErtragA", "totalSteuerwertB", "totalErtragB", "totalSteuerwertUS", "totalErtragUS", "totalSteuerwertDA1", "totalErtragDA1", "totalSteuerwert", "totalErtrag", "totalAnspruchVerrechnungssteuer", "totalAnspruchSteuerrueckbehaltUSA", "totalAnrechnungNichtRueckforderbareAuslQuellensteuer", "antragDividendenentlastungGestellt", "dA1AntragGestellt", "rusAntragGestellt" })
public class AntragstotalType {
	@XmlElement(name = "TotalSteuerwertA")
	protected BigDecimal totalSteuerwertA;
	@XmlElement(name = "TotalErtragA")
	protected BigDecimal totalErtragA;
	@XmlElement(name = "TotalSteuerwertB")
	protected BigDecimal totalSteuerwertB;
	@XmlElement(name = "TotalErtragB")
	protected BigDecimal totalErtragB;
	@XmlElement(name = "TotalSteuerwertUS")
	protected BigDecimal totalSteuerwertUS;
	@XmlElement(name = "TotalErtragUS")
	protected BigDecimal totalErtragUS;
	@XmlElement(name = "TotalSteuerwertDA1")
	protected BigDecimal totalSteuerwertDA1;
	@XmlElement(name = "TotalErtragDA1")
	protected BigDecimal totalErtragDA1;
	@XmlElement(name = "TotalSteuerwert")
	protected BigDecimal totalSteuerwert;
	@XmlElement(name = "TotalErtrag")
	protected BigDecimal totalErtrag;
	@XmlElement(name = "TotalAnspruchVerrechnungssteuer")
	protected BigDecimal totalAnspruchVerrechnungssteuer;
	@XmlElement(name = "TotalAnspruchSteuerrueckbehaltUSA")
	protected BigDecimal totalAnspruchSteuerrueckbehaltUSA;
	@XmlElement(name = "TotalAnrechnungNichtRueckforderbareAuslQuellensteuer")
	protected BigDecimal totalAnrechnungNichtRueckforderbareAuslQuellensteuer;
	@XmlElement(name = "AntragDividendenentlastungGestellt")
	protected Boolean antragDividendenentlastungGestellt;
	@XmlElement(name = "DA1AntragGestellt")
	protected Boolean dA1AntragGestellt;
	@XmlElement(name = "RUSAntragGestellt")
	protected Boolean rusAntragGestellt;

	public void setTotalSteuerwertA(BigDecimal value) {
		this.totalSteuerwertA = value;
	}

	public void setTotalErtragA(BigDecimal value) {
		this.totalErtragA = value;
	}

	public void setTotalSteuerwertB(BigDecimal value) {
		this.totalSteuerwertB = value;
	}

	public void setTotalErtragB(BigDecimal value) {
		this.totalErtragB = value;
	}

	public void setTotalSteuerwertUS(BigDecimal value) {
		this.totalSteuerwertUS = value;
	}

	public void setTotalErtragUS(BigDecimal value) {
		this.totalErtragUS = value;
	}

	public void setTotalSteuerwertDA1(BigDecimal value) {
		this.totalSteuerwertDA1 = value;
	}

	public void setTotalErtragDA1(BigDecimal value) {
		this.totalErtragDA1 = value;
	}

	public void setTotalSteuerwert(BigDecimal value) {
		this.totalSteuerwert = value;
	}

	public void setTotalErtrag(BigDecimal value) {
		this.totalErtrag = value;
	}

	public void setTotalAnspruchVerrechnungssteuer(BigDecimal value) {
		this.totalAnspruchVerrechnungssteuer = value;
	}

	public void setTotalAnspruchSteuerrueckbehaltUSA(BigDecimal value) {
		this.totalAnspruchSteuerrueckbehaltUSA = value;
	}

	public void setTotalAnrechnungNichtRueckforderbareAuslQuellensteuer(BigDecimal value) {
		this.totalAnrechnungNichtRueckforderbareAuslQuellensteuer = value;
	}

	public void setAntragDividendenentlastungGestellt(Boolean value) {
		this.antragDividendenentlastungGestellt = value;
	}

	public void setDA1AntragGestellt(Boolean value) {
		this.dA1AntragGestellt = value;
	}

	public void setRUSAntragGestellt(Boolean value) {
		this.rusAntragGestellt = value;
	}
}
