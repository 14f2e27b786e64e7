// Stellvertreter für die JAXB-Typen der ELCA-Schnittstelle des Wertschriftenverzeichnisses (XML-Schema wv v001,
// nicht frei erhältlich): nur die Elemente, die das Programm setzt; JAXB (Maven Central) schreibt das XML.
package ch.elca.wv.xml.v001;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AntragsdatenType", propOrder = { "antragstotal", "antragsposition" })
public class AntragsdatenType {
	@XmlElement(name = "Antragstotal")
	protected AntragstotalType antragstotal;
	@XmlElement(name = "Antragsposition")
	protected List<AntragspositionType> antragsposition;

	public void setAntragstotal(AntragstotalType value) {
		this.antragstotal = value;
	}

	public List<AntragspositionType> getAntragsposition() {
		if (antragsposition == null) antragsposition = new ArrayList<>();
		return antragsposition;
	}
}
