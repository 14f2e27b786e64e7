/*
 * Holds three text values that JAXB reads straight from the fields and writes as the elements
 * Gewinn, EinsatzKanton and EinsatzBund, in that order; a field left null gives no element.
 */
package ch.beldador.verana.xml.v002;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Verana-Schnittstelle (e-tax XML) v002: LottoType.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LottoType", propOrder = { "gewinn", "einsatzKanton", "einsatzBund" })
public class LottoType {
	@XmlElement(name = "Gewinn")
	protected String gewinn;
	@XmlElement(name = "EinsatzKanton")
	protected String einsatzKanton;
	@XmlElement(name = "EinsatzBund")
	protected String einsatzBund;

	// Stores the text unchanged and checks nothing, so the caller must pass it already in the form
	// the XML expects.
	public void setGewinn(String value) {
		this.gewinn = value;
	}

	public void setEinsatzKanton(String value) {
		this.einsatzKanton = value;
	}

	public void setEinsatzBund(String value) {
		this.einsatzBund = value;
	}
}
