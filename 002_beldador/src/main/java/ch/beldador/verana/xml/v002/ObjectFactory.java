/*
 * Registers the bound classes of this package with JAXB through @XmlRegistry, using one factory
 * method per type. Each method simply returns a new instance, and a JAXBContext created for this
 * package learns its types from these return types. The three nested classes of KindType each get
 * their own method because JAXB handles each of them as a type in its own right.
 */
package ch.beldador.verana.xml.v002;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Erzeugt die Elemente der Verana-Schnittstelle v002.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Every method builds a new object on each call and never caches or shares one, so two calls
	 * never return the same instance.
	 */
	public AdressNrType createAdressNrType() {
		return new AdressNrType();
	}

	public BetriebType createBetriebType() {
		return new BetriebType();
	}

	public DetailsType createDetailsType() {
		return new DetailsType();
	}

	public EasyTaxType createEasyTaxType() {
		return new EasyTaxType();
	}

	public ErbschaftType createErbschaftType() {
		return new ErbschaftType();
	}

	public FahrtkostenType createFahrtkostenType() {
		return new FahrtkostenType();
	}

	public KapitalzahlungType createKapitalzahlungType() {
		return new KapitalzahlungType();
	}

	public KindType createKindType() {
		return new KindType();
	}

	/**
	 * A nested type is named through its outer class, as in KindType.Betreuung, and its method
	 * name joins the outer and inner names.
	 */
	public KindType.Betreuung createKindTypeBetreuung() {
		return new KindType.Betreuung();
	}

	public KindType.BezahleUnterhalt createKindTypeBezahleUnterhalt() {
		return new KindType.BezahleUnterhalt();
	}

	public KindType.ErhalteUnterhalt createKindTypeErhalteUnterhalt() {
		return new KindType.ErhalteUnterhalt();
	}

	public LeibrenteType createLeibrenteType() {
		return new LeibrenteType();
	}

	public LiegenschaftType createLiegenschaftType() {
		return new LiegenschaftType();
	}

	public PersonengesellschaftType createPersonengesellschaftType() {
		return new PersonengesellschaftType();
	}

	public PosType createPosType() {
		return new PosType();
	}

	public SchenkungType createSchenkungType() {
		return new SchenkungType();
	}

	public StartType createStartType() {
		return new StartType();
	}

	public TransferType createTransferType() {
		return new TransferType();
	}

	public VerpflegungType createVerpflegungType() {
		return new VerpflegungType();
	}

	public WochenaufenthaltType createWochenaufenthaltType() {
		return new WochenaufenthaltType();
	}

	public ZAVType createZAVType() {
		return new ZAVType();
	}
}
