// Stellvertreter für die JAXB-Typen der ELCA-Schnittstelle des Wertschriftenverzeichnisses (XML-Schema wv v001,
// nicht frei erhältlich): nur die Elemente, die das Programm setzt; JAXB (Maven Central) schreibt das XML.
package ch.elca.wv.xml.v001;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public AbgangType createAbgangType() {
		return new AbgangType();
	}

	public AntragsdatenType createAntragsdatenType() {
		return new AntragsdatenType();
	}

	public AntragspositionType createAntragspositionType() {
		return new AntragspositionType();
	}

	public AntragstotalType createAntragstotalType() {
		return new AntragstotalType();
	}

	public BondfloorPricingType createBondfloorPricingType() {
		return new BondfloorPricingType();
	}

	public ErtragFremdwaehrungType createErtragFremdwaehrungType() {
		return new ErtragFremdwaehrungType();
	}

	public ErtragType createErtragType() {
		return new ErtragType();
	}

	public RubrikpositionType createRubrikpositionType() {
		return new RubrikpositionType();
	}

	public SteuererklaerungsdatenType createSteuererklaerungsdatenType() {
		return new SteuererklaerungsdatenType();
	}

	public SteuerwertFremdwaehrungType createSteuerwertFremdwaehrungType() {
		return new SteuerwertFremdwaehrungType();
	}

	public WVIdentifierType createWVIdentifierType() {
		return new WVIdentifierType();
	}

	public WertschriftendatenType createWertschriftendatenType() {
		return new WertschriftendatenType();
	}

	public ZugangType createZugangType() {
		return new ZugangType();
	}
}
