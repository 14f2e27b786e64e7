package ch.beldador.et.lib.kursliste;

import ch.beldador.et.lib.data.Record;

import java.io.Serializable;

/**
 * Ertrag eines Titels laut Kursliste (je Stück bzw. je Nennwert), mit der erfassten Menge und dem Total.
 */
public class Ertrag implements Record, Serializable {

	private static final long serialVersionUID = 1L;

	public final String exDatum;
	public final String zahlbar;
	/** Bruttoertrag in der Währung */
	public final double brutto;
	/** steuerbarer Ertrag in Franken */
	public final double steuerbar;
	/** 0 Dividende/Zins, 1 Aktie (Wahldividende), 2 Gratisaktie, 3 Agio */
	public final byte ertragArt;
	/** Wahl zwischen Dividende und Aktie */
	public final boolean wahl;
	public final String bemerkung;
	/** erfasste Menge */
	public double menge;
	/** steuerbares Total der Menge */
	public double total;
	/** Rubrik im Wertschriftenverzeichnis: A mit, B ohne Verrechnungssteuer */
	public final String rubrik;
	/** Zeichen der Kursliste, z.B. KEP (Kapitaleinlageprinzip) */
	public final String zeichen;
	/** wird nicht ins Verzeichnis übertragen */
	public final boolean keinUebertrag;
	/** Ertrag je Stück, der der Verrechnungssteuer unterliegt (Rubrik A) */
	public final double vstUnterliegend;
	/** 1: der Ertrag fehlt in der Kursliste (noch nicht bekannt) und wird von Hand erfasst */
	public byte ertragFehlt;

	public Ertrag(String exDatum, String zahlbar, double brutto, double steuerbar, byte ertragArt, boolean wahl,
			String bemerkung, double menge, double total, String rubrik, String zeichen, boolean keinUebertrag) {
		this.exDatum = exDatum;
		this.zahlbar = zahlbar;
		this.brutto = brutto;
		this.steuerbar = steuerbar;
		this.ertragArt = ertragArt;
		this.wahl = wahl;
		this.bemerkung = bemerkung;
		this.menge = menge;
		this.total = total;
		this.rubrik = rubrik;
		this.zeichen = zeichen;
		this.keinUebertrag = keinUebertrag;
		this.vstUnterliegend = "A".equals(rubrik) ? steuerbar : 0;
	}

	/** Arten der Erträge */
	public enum ErtragArt {
		ERTRAG("Dividende / Zins", 0), AKTIE("Aktie (Wahldividende)", 1), GRATISAKTIE("Gratisaktie", 1), AGIO("Agio", 2);

		public final String bezeichnung;
		/** Ertragsart der Maske (ID in {@code Steueroptionen.ERTRAGSARTEN}: 0 Dividende, 1 Gratisaktie, 2 geldwerte Leistung) */
		public final int id;

		ErtragArt(String bezeichnung, int id) {
			this.bezeichnung = bezeichnung;
			this.id = id;
		}
	}

	public ErtragArt getErtragArt() {
		return ErtragArt.values()[ertragArt];
	}

	/** @return Rubrik als Code: 0 mit (A), 1 ohne Verrechnungssteuer (B) */
	public int getRubrik() {
		return "B".equals(rubrik) ? 1 : 0;
	}

	public String getZahlbar() {
		return zahlbar;
	}

	/** @return Ausschüttung aus Kapitaleinlagen (steuerfrei) */
	public boolean isKEP() {
		return "KEP".equals(zeichen);
	}

	public boolean isAgio() {
		return ertragArt == 3;
	}

	/** Ausschüttung aus Kapitaleinlagen: Datum, Betrag und Zeichen. */
	public static class KEP implements Serializable {
		private static final long serialVersionUID = 1L;

		public final String zahlbar;
		public final double betrag;
		public final String zeichen;

		public KEP(String zahlbar, double betrag, String zeichen) {
			this.zahlbar = zahlbar;
			this.betrag = betrag;
			this.zeichen = zeichen;
		}
	}
}
