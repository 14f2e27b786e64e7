/*
 * Root element EasyTax of the exported XML, holding the list of AdressNr declarations; XmlExporter
 * adds one entry to it and then marshals it.
 */
package ch.beldador.verana.xml.v002;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Verana-Schnittstelle (e-tax XML) v002: EasyTaxType.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EasyTaxType", propOrder = { "adressNr" })
@XmlRootElement(name = "EasyTax")
public class EasyTaxType {
	@XmlElement(name = "AdressNr")
	protected List<AdressNrType> adressNr;

	// Creates the list lazily and returns it live; entries added here are marshalled in order.
	public List<AdressNrType> getAdressNr() {
		if (adressNr == null) adressNr = new ArrayList<>();
		return adressNr;
	}
}
