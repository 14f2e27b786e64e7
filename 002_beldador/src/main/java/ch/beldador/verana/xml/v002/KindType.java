/*
 * JAXB binding for one Kind element in AdressNr: thirteen text fields followed by three optional
 * nested blocks, ErhalteUnterhalt, BezahleUnterhalt and Betreuung, each declared as a static inner
 * class. The inner classes have an empty type name, so the schema treats them as anonymous types
 * local to their element rather than as named, reusable types. Calling code creates a block, fills
 * it with its setters and attaches it with the matching setter on KindType. A block left null
 * writes no element.
 */
package ch.beldador.verana.xml.v002;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Verana-Schnittstelle (e-tax XML) v002: KindType.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "KindType", propOrder = { "name", "vorname", "geburtstag", "gleicherHaushalt", "gemeinsamKonkubinat", "abzugKanton", "abzugBund", "freibetragKanton", "ermaessigungBund", "hoeheresEinkommen", "sorgerecht", "selbstversorger", "endeAusbildung", "erhalteUnterhalt", "bezahleUnterhalt", "betreuung" })
public class KindType {
	@XmlElement(name = "Name")
	protected String name;
	@XmlElement(name = "Vorname")
	protected String vorname;
	// Geburtstag is plain text; nothing here checks or formats a date, so the caller's text is
	// written as is.
	@XmlElement(name = "Geburtstag")
	protected String geburtstag;
	@XmlElement(name = "GleicherHaushalt")
	protected String gleicherHaushalt;
	@XmlElement(name = "GemeinsamKonkubinat")
	protected String gemeinsamKonkubinat;
	@XmlElement(name = "AbzugKanton")
	protected String abzugKanton;
	@XmlElement(name = "AbzugBund")
	protected String abzugBund;
	@XmlElement(name = "FreibetragKanton")
	protected String freibetragKanton;
	@XmlElement(name = "ErmaessigungBund")
	protected String ermaessigungBund;
	@XmlElement(name = "HoeheresEinkommen")
	protected String hoeheresEinkommen;
	@XmlElement(name = "Sorgerecht")
	protected String sorgerecht;
	@XmlElement(name = "Selbstversorger")
	protected String selbstversorger;
	@XmlElement(name = "EndeAusbildung")
	protected String endeAusbildung;
	// Each nested block is a single optional element, not a list, so setting it again replaces the
	// earlier block.
	@XmlElement(name = "ErhalteUnterhalt")
	protected KindType.ErhalteUnterhalt erhalteUnterhalt;
	@XmlElement(name = "BezahleUnterhalt")
	protected KindType.BezahleUnterhalt bezahleUnterhalt;
	@XmlElement(name = "Betreuung")
	protected KindType.Betreuung betreuung;

	public void setName(String value) {
		this.name = value;
	}

	public void setVorname(String value) {
		this.vorname = value;
	}

	public void setGeburtstag(String value) {
		this.geburtstag = value;
	}

	public void setGleicherHaushalt(String value) {
		this.gleicherHaushalt = value;
	}

	public void setGemeinsamKonkubinat(String value) {
		this.gemeinsamKonkubinat = value;
	}

	public void setAbzugKanton(String value) {
		this.abzugKanton = value;
	}

	public void setAbzugBund(String value) {
		this.abzugBund = value;
	}

	public void setFreibetragKanton(String value) {
		this.freibetragKanton = value;
	}

	public void setErmaessigungBund(String value) {
		this.ermaessigungBund = value;
	}

	public void setHoeheresEinkommen(String value) {
		this.hoeheresEinkommen = value;
	}

	public void setSorgerecht(String value) {
		this.sorgerecht = value;
	}

	public void setSelbstversorger(String value) {
		this.selbstversorger = value;
	}

	public void setEndeAusbildung(String value) {
		this.endeAusbildung = value;
	}

	// Takes the nested class type; passing null removes the block from the output.
	public void setErhalteUnterhalt(KindType.ErhalteUnterhalt value) {
		this.erhalteUnterhalt = value;
	}

	public void setBezahleUnterhalt(KindType.BezahleUnterhalt value) {
		this.bezahleUnterhalt = value;
	}

	public void setBetreuung(KindType.Betreuung value) {
		this.betreuung = value;
	}

	// Betreuung block with five text fields, written in the order Total, Von, Bis, Pensum, Wert;
	// no value is derived from the others, so Total is whatever the caller sets.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "total", "von", "bis", "pensum", "wert" })
	public static class Betreuung {
		@XmlElement(name = "Total")
		protected String total;
		@XmlElement(name = "Von")
		protected String von;
		@XmlElement(name = "Bis")
		protected String bis;
		@XmlElement(name = "Pensum")
		protected String pensum;
		@XmlElement(name = "Wert")
		protected String wert;

		public void setTotal(String value) {
			this.total = value;
		}

		public void setVon(String value) {
			this.von = value;
		}

		public void setBis(String value) {
			this.bis = value;
		}

		public void setPensum(String value) {
			this.pensum = value;
		}

		public void setWert(String value) {
			this.wert = value;
		}
	}

	// BezahleUnterhalt has the same six fields and order as ErhalteUnterhalt but is a separate
	// class. An instance of one cannot be passed to the other's setter, and copying means setting
	// each field.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "wert", "name", "vorname", "strasse", "plz", "ort" })
	public static class BezahleUnterhalt {
		// Wert comes first in the output, ahead of the name and address fields, because propOrder
		// lists it first.
		@XmlElement(name = "Wert")
		protected String wert;
		@XmlElement(name = "Name")
		protected String name;
		@XmlElement(name = "Vorname")
		protected String vorname;
		@XmlElement(name = "Strasse")
		protected String strasse;
		@XmlElement(name = "PLZ")
		protected String plz;
		@XmlElement(name = "Ort")
		protected String ort;

		public void setWert(String value) {
			this.wert = value;
		}

		public void setName(String value) {
			this.name = value;
		}

		public void setVorname(String value) {
			this.vorname = value;
		}

		public void setStrasse(String value) {
			this.strasse = value;
		}

		// setPLZ writes field plz, which propOrder names in lower case.
		public void setPLZ(String value) {
			this.plz = value;
		}

		public void setOrt(String value) {
			this.ort = value;
		}
	}

	// ErhalteUnterhalt block, attached with setErhalteUnterhalt; it is written before
	// BezahleUnterhalt and Betreuung because propOrder lists erhalteUnterhalt first of the three.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "wert", "name", "vorname", "strasse", "plz", "ort" })
	public static class ErhalteUnterhalt {
		@XmlElement(name = "Wert")
		protected String wert;
		@XmlElement(name = "Name")
		protected String name;
		@XmlElement(name = "Vorname")
		protected String vorname;
		@XmlElement(name = "Strasse")
		protected String strasse;
		@XmlElement(name = "PLZ")
		protected String plz;
		@XmlElement(name = "Ort")
		protected String ort;

		public void setWert(String value) {
			this.wert = value;
		}

		public void setName(String value) {
			this.name = value;
		}

		public void setVorname(String value) {
			this.vorname = value;
		}

		public void setStrasse(String value) {
			this.strasse = value;
		}

		public void setPLZ(String value) {
			this.plz = value;
		}

		public void setOrt(String value) {
			this.ort = value;
		}
	}
}
