package ch.beldador.et.ag.utils.data.income;

import java.io.Serializable;

import ch.beldador.et.lib.data.Record;

/**
 * Bezogene Leibrente: Rentengeber, Steuerwert (Vermögen) und erhaltener Betrag (Einkommen), allenfalls in
 * Fremdwährung, mit der Berechnung des steuerbaren Betrags.
 */
public class Leibrenten implements Record, Serializable {

	private static final long serialVersionUID = 1L;

	/** Art der Leibrente mit dem steuerbaren Anteil des erhaltenen Betrags. */
	public enum Art {
		/** Leibrente aus privater Versicherung: zu 40% steuerbar */
		ART_LEIBRENTE_PRIVAT((byte) 1, "Leibrente aus privater Versicherung", 0.4),
		/** Leibrente gemäss § 23 lit. k des alten Steuergesetzes: zu drei Fünfteln steuerbar */
		ART_LEIBRENTE_ALT_STGES((byte) 2, "Leibrente gemäss § 23 lit. k (altes Steuergesetz)", 0.6);

		private final byte code;
		private final String label;
		private final double steuerbarerAnteil;

		Art(byte code, String label, double steuerbarerAnteil) {
			this.code = code;
			this.label = label;
			this.steuerbarerAnteil = steuerbarerAnteil;
		}

		public byte getCode() {
			return code;
		}

		public String getLabel() {
			return label;
		}
		/** @return steuerbarer Anteil des erhaltenen Betrags */
		public double getSteuerbarerAnteil() {
			return steuerbarerAnteil;
		}

		/** @return die Art mit dem Code; ohne passende Art die private Leibrente */
		public static Art fromCode(byte code) {
			for (Art art : values()) {
				if (art.code == code) return art;
			}
			return ART_LEIBRENTE_PRIVAT;
		}
	}

	/** Ergebnis der Berechnung, alles in CHF. */
	public static class Steuerwert {
		/** erhaltener Betrag, davon der Abzug und der steuerbare Betrag */
		public final long chf, abzug, steuerbar;
		/** Steuerwert am Jahresende */
		public final long total;

		Steuerwert(long chf, long steuerbar, long total) {
			this.chf = chf;
			this.abzug = chf - steuerbar;
			this.steuerbar = steuerbar;
			this.total = total;
		}
	}

	// öffentliche Felder: TaxData speichert sie mit der Erklärung
	public Art art = Art.ART_LEIBRENTE_PRIVAT;
	/** Rentenempfänger: 0 Einzelperson/Ehemann/PartnerIn, 1 Ehefrau/PartnerIn */
	public byte personType;
	/** Anschrift des Rentengebers */
	public String line1 = "";
	public String line2 = "";
	public boolean fremdwaehrung;
	public String waehrungName = "";
	public int einheit = 1;
	/** Jahresmittelkurs (erhaltener Betrag) und Jahresendkurs (Steuerwert) */
	public double kurs;
	public double jahresendkurs;
	/** erhaltener Betrag (in der Fremdwährung, sonst in CHF) */
	public long betragFremdwaehrung;
	/** Steuerwert am 31.12. (in der Fremdwährung, sonst in CHF) */
	public long steuerwert;
	public boolean steuerwertNull;

	/** Berechnet Betrag in CHF, Abzug, steuerbaren Betrag und Steuerwert in CHF. */
	public Steuerwert getSteuerwertBerechnung() {
		long chf = fremdwaehrung ? Math.round(betragFremdwaehrung * kurs / Math.max(1, einheit)) : betragFremdwaehrung;
		long total = steuerwertNull ? 0
				: fremdwaehrung ? Math.round(steuerwert * jahresendkurs / Math.max(1, einheit)) : steuerwert;
		return new Steuerwert(chf, Math.round(chf * art.steuerbarerAnteil), total);
	}

	/** @return die Leibrenten der Art, die die Person erhält */
	public static java.util.List<Leibrenten> find(java.util.List<Leibrenten> list, Art art, int person) {
		java.util.List<Leibrenten> found = new java.util.ArrayList<>();
		for (Leibrenten rente : list) {
			if (rente.art == art && rente.personType == person) {
				found.add(rente);
			}
		}
		return found;
	}

	/** Vergisst Währung, Einheit und Kurse (Eingabe in CHF). */
	public void clearFremdwaehrung() {
		waehrungName = "";
		einheit = 1;
		kurs = 0;
		jahresendkurs = 0;
	}

	public Art getArt() { return art; }
	public void setArt(Art art) { this.art = art; }
	public byte getPersonType() { return personType; }
	public void setPersonType(byte personType) { this.personType = personType; }
	public String getLine1() { return line1; }
	public void setLine1(String line1) { this.line1 = line1; }
	public String getLine2() { return line2; }
	public void setLine2(String line2) { this.line2 = line2; }
	public boolean isFremdwaehrung() { return fremdwaehrung; }
	public void setFremdwaehrung(boolean fremdwaehrung) { this.fremdwaehrung = fremdwaehrung; }
	public String getWaehrungName() { return waehrungName; }
	public void setWaehrungName(String waehrungName) { this.waehrungName = waehrungName; }
	public int getEinheit() { return einheit; }
	public void setEinheit(int einheit) { this.einheit = einheit; }
	public double getKurs() { return kurs; }
	public void setKurs(double kurs) { this.kurs = kurs; }
	public double getJahresendkurs() { return jahresendkurs; }
	public void setJahresendkurs(double jahresendkurs) { this.jahresendkurs = jahresendkurs; }
	public long getBetragFremdwaehrung() { return betragFremdwaehrung; }
	public void setBetragFremdwaehrung(long betrag) { this.betragFremdwaehrung = betrag; }
	public long getSteuerwert() { return steuerwert; }
	public void setSteuerwert(long steuerwert) { this.steuerwert = steuerwert; }
	public boolean isSteuerwertZero() { return steuerwertNull; }
	public void setSteuerwertNull(boolean steuerwertNull) { this.steuerwertNull = steuerwertNull; }
}
