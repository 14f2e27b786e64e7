package ch.beldador.et.lib.kursliste;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Suche in der Kursliste und ihr Ergebnis: gesucht wird nach Valor, ISIN oder Titel in den Wertschriftenarten;
 * der gewählte Titel wird mit der erfassten Bestandeserfassung übernommen.
 */
public class Kurslistendaten implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Steuerjahr der Kursliste */
	public static int steuerjahr;

	private final Set<KLDataType> klDataTypes;
	public int valorNr;
	public String isin = "";
	public String titel1 = "";
	public String titel2 = "";
	/** Höchstzahl der Erträge, die die Maske aufnimmt */
	public final int maxErtraege;
	/** Nachkommastellen der Anzahl und des Steuerwerts */
	public int decAnz = 0;
	public int decStw = 2;
	/** Art des gewählten Titels */
	public KLDataType gruppe;
	/** Steuerwert nicht publiziert (1) */
	public int steuerwertFehlt;
	public boolean gesperrteMitarbeiteraktie;
	public Bestandeserfassung bestErf;

	/** Suche nach Valor (0: keine) oder ISIN und Titel. */
	public Kurslistendaten(Set<KLDataType> types, int valorNr, String isin, String titel, int maxErtraege, int jahr) {
		this.klDataTypes = EnumSet.copyOf(types);
		this.valorNr = valorNr;
		this.isin = isin == null ? "" : isin.trim();
		this.titel1 = titel == null ? "" : titel.trim();
		this.maxErtraege = maxErtraege;
		steuerjahr = jahr;
	}

	/** Suche nach Valor und Titel. */
	public Kurslistendaten(Set<KLDataType> types, int valorNr, String titel, int maxErtraege, int jahr) {
		this(types, valorNr, "", titel, maxErtraege, jahr);
	}

	public Set<KLDataType> getKlDataTypes() {
		return klDataTypes;
	}

	/** Bestand am Stichtag und Erträge des gewählten Titels. */
	public static class Bestandeserfassung implements Serializable {

		private static final long serialVersionUID = 1L;

		public final boolean chf;
		public final String waehrung;
		public final String land;
		public final double wKurs;
		public final double wFaktor;
		/** Steuerwert je Stück in Franken, sonst in % des Nennwerts */
		public final boolean stwInFr;
		public final double nominalwert;
		public final double zins;
		public final double steuerwert;
		public final double stwESTV;
		public final String bezeichnung;
		/** Erträge laut Kursliste */
		public final Ertrag[] ertraege1;
		public final int unterArt;
		public final String ausgabe;
		public final String verfall;
		public final boolean inland;
		public final boolean iup;
		public final boolean bfp;
		public final boolean keinVerfall;

		/** Anzahl bzw. Nennwert am Stichtag */
		public double menge;
		/** Steuerwert des Bestands */
		public double total;
		public boolean gesperrteMitarbeiteraktie;
		/** übernommene Erträge; e2case: 3 alle, 2 nur die erfassten, 1 ein Sammelertrag */
		public Ertrag[] ertraege2 = new Ertrag[0];
		public int e2case;
		/** Ausschüttungen aus Kapitaleinlagen */
		public final List<Ertrag.KEP> kapitaleinlageprinzip = new ArrayList<>();

		public Bestandeserfassung(boolean chf, String waehrung, String land, double wKurs, double wFaktor,
				boolean stwInFr, double nominalwert, double zins, double steuerwert, double stwESTV, String bezeichnung,
				Ertrag[] ertraege1, int unterArt, String ausgabe, String verfall, boolean inland, boolean iup,
				boolean bfp, boolean keinVerfall) {
			this.chf = chf;
			this.waehrung = waehrung;
			this.land = land;
			this.wKurs = wKurs;
			this.wFaktor = wFaktor;
			this.stwInFr = stwInFr;
			this.nominalwert = nominalwert;
			this.zins = zins;
			this.steuerwert = steuerwert;
			this.stwESTV = stwESTV;
			this.bezeichnung = bezeichnung;
			this.ertraege1 = ertraege1;
			this.unterArt = unterArt;
			this.ausgabe = ausgabe;
			this.verfall = verfall;
			this.inland = inland;
			this.iup = iup;
			this.bfp = bfp;
			this.keinVerfall = keinVerfall;
		}

		/** @return Land des Titels (ID in {@code CountryRegistry}), -1 ohne bekanntes Land */
		public int getLandId() {
			ch.beldador.et.lib.CountryRegistry.Country country = ch.beldador.et.lib.CountryRegistry.findByIso(land);
			return country == null ? -1 : country.getId();
		}

		/** @return Jahr der Ausgabe (Datum TT.MM.JJJJ), 0 ohne Datum */
		public int getAusgabejahr() {
			return jahr(ausgabe);
		}

		/** @return Jahr des Verfalls (Datum TT.MM.JJJJ), 0 ohne Datum */
		public int getVerfalljahr() {
			return jahr(verfall);
		}

		private static int jahr(String datum) {
			return datum == null || datum.length() < 4 ? 0
					: ch.beldador.et.lib.AppUtils.parseIntOr(datum.substring(datum.length() - 4), 0);
		}

		/** @return der Titel hat eine Wahl zwischen Dividende und Aktie */
		public boolean isWahldividende() {
			for (Ertrag e : ertraege1) {
				if (e.wahl) {
					return true;
				}
			}
			return false;
		}
	}
}
