/*
 * Holds three text values that JAXB reads from the fields and writes as Laufnummer, Transfercode
 * and BelegeElektronisch, in that order. Each has only a setter, and an unset value produces no
 * element.
 */
package ch.beldador.verana.xml.v002;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Verana-Schnittstelle (e-tax XML) v002: TransferType.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransferType", propOrder = { "laufnummer", "transfercode", "belegeElektronisch" })
public class TransferType {
	@XmlElement(name = "Laufnummer")
	protected String laufnummer;
	@XmlElement(name = "Transfercode")
	protected String transfercode;
	@XmlElement(name = "BelegeElektronisch")
	protected String belegeElektronisch;

	public void setLaufnummer(String value) {
		this.laufnummer = value;
	}

	// The value is kept exactly as passed, with no check on its length or characters.
	public void setTransfercode(String value) {
		this.transfercode = value;
	}

	public void setBelegeElektronisch(String value) {
		this.belegeElektronisch = value;
	}
}
