/*
 * JAXB binding for one AdressNr element, carrying Nr, Steuerformular, the single optional blocks
 * Lotto, Transfer, Start and ZAV, and the repeated Kind, Pos, Liegenschaft, Betrieb,
 * Personengesellschaft, Kapitalzahlung, Schenkung and Erbschaft lists. With FIELD access JAXB
 * reads and writes the fields directly in propOrder sequence, so the setters and list getters
 * serve only calling code that fills the object. A field left null is left out of the XML, whereas
 * an empty string still writes an empty element.
 */
package ch.beldador.verana.xml.v002;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Verana-Schnittstelle (e-tax XML) v002: AdressNrType.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AdressNrType", propOrder = { "nr", "steuerformular", "lotto", "transfer", "start", "zav", "kind", "pos", "liegenschaft", "betrieb", "personengesellschaft", "kapitalzahlung", "schenkung", "erbschaft" })
public class AdressNrType {
	// propOrder lists field names, not element names, so renaming a field without changing
	// propOrder makes the JAXB context fail to build; the element name comes from @XmlElement.
	@XmlElement(name = "Nr")
	protected String nr;
	@XmlElement(name = "Steuerformular")
	protected String steuerformular;
	@XmlElement(name = "Lotto")
	protected LottoType lotto;
	@XmlElement(name = "Transfer")
	protected TransferType transfer;
	@XmlElement(name = "Start")
	protected StartType start;
	@XmlElement(name = "ZAV")
	protected ZAVType zav;
	// Lists have no setter: callers add to the list returned by the getter, and each entry becomes
	// one Kind element in list order.
	@XmlElement(name = "Kind")
	protected List<KindType> kind;
	@XmlElement(name = "Pos")
	protected List<PosType> pos;
	@XmlElement(name = "Liegenschaft")
	protected List<LiegenschaftType> liegenschaft;
	@XmlElement(name = "Betrieb")
	protected List<BetriebType> betrieb;
	@XmlElement(name = "Personengesellschaft")
	protected List<PersonengesellschaftType> personengesellschaft;
	@XmlElement(name = "Kapitalzahlung")
	protected List<KapitalzahlungType> kapitalzahlung;
	@XmlElement(name = "Schenkung")
	protected List<SchenkungType> schenkung;
	@XmlElement(name = "Erbschaft")
	protected List<ErbschaftType> erbschaft;

	public void setNr(String value) {
		this.nr = value;
	}

	public void setSteuerformular(String value) {
		this.steuerformular = value;
	}

	public void setLotto(LottoType value) {
		this.lotto = value;
	}

	public void setTransfer(TransferType value) {
		this.transfer = value;
	}

	public void setStart(StartType value) {
		this.start = value;
	}

	public void setZAV(ZAVType value) {
		this.zav = value;
	}

	// Creates the list on the first call and afterwards returns that same live list, so the
	// caller's additions are what gets marshalled. A list never requested stays null and writes no
	// elements, and so does an empty one.
	public List<KindType> getKind() {
		if (kind == null) kind = new ArrayList<>();
		return kind;
	}

	public List<PosType> getPos() {
		if (pos == null) pos = new ArrayList<>();
		return pos;
	}

	public List<LiegenschaftType> getLiegenschaft() {
		if (liegenschaft == null) liegenschaft = new ArrayList<>();
		return liegenschaft;
	}

	public List<BetriebType> getBetrieb() {
		if (betrieb == null) betrieb = new ArrayList<>();
		return betrieb;
	}

	public List<PersonengesellschaftType> getPersonengesellschaft() {
		if (personengesellschaft == null) personengesellschaft = new ArrayList<>();
		return personengesellschaft;
	}

	public List<KapitalzahlungType> getKapitalzahlung() {
		if (kapitalzahlung == null) kapitalzahlung = new ArrayList<>();
		return kapitalzahlung;
	}

	public List<SchenkungType> getSchenkung() {
		if (schenkung == null) schenkung = new ArrayList<>();
		return schenkung;
	}

	public List<ErbschaftType> getErbschaft() {
		if (erbschaft == null) erbschaft = new ArrayList<>();
		return erbschaft;
	}
}
