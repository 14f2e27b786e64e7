package ch.beldador.et.ag.utils.data.records.property;

import java.io.Serializable;
import java.util.GregorianCalendar;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.entries.SecurityEntry;
import ch.beldador.et.lib.data.Record;

/**
 * Eine Liegenschaft: Immobilie, Kauf/Verkauf/Eigentum, Hypotheken, Unterhalt und Wohnrecht.
 */
public class PropertyRecord implements Record, Serializable {

	private static final long serialVersionUID = 1L;

	/** vollständig erfasst */
	public boolean valid = false;
	/** Bemerkungen */
	public String note1 = "";
	public String note2 = "";
	/** Gebäudeversicherungswert; keine Maske erfasst den Wert */
	public double buildingValue;

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	/** Faktor vom kantonalen zum Eigenmietwert des Bundes (Aargau) */
	public static final double FEDERAL_RENTAL_FACTOR = 1.167;

	// Immobilie
	public boolean businessAssets;
	public boolean inBookkeeping;
	/** geschäftliche Mietzinsen */
	public long businessRent;
	/** Geschäftsvermögen: Hypotheken, in der Buchhaltung verbuchte Zinsen */
	public SecurityEntry businessData = new SecurityEntry();
	/** 1 Einfamilienhaus, 2 Stockwerk, 3 Mehrfamilienhaus, 4 nur Boden, 5 Garage / Parkplatz */
	public byte propertyType = 1;
	/** 1 AG, 2 ausserhalb AG in CH, 3 im Ausland */
	public byte location = 1;
	public String buildYear = "";
	public String purchaseYear = "";
	public String canton = "";
	public String street = "";
	public String postalCode = "";
	public String city = "";
	public String country = "";
	public boolean selfUse;
	public String selfUseSince = "";
	public long taxValue;
	public boolean taxValueZero;
	/** Eigenmietwerte: [1] Kanton, [2] Bund (bei Selbstnutzung während eines Teils des Jahres pro rata) */
	public double[] rentalValues = new double[3];
	/** voller kantonaler Eigenmietwert, wenn pro rata gerechnet wird, sonst 0 */
	public double rentalValue;
	/** Mietzinsen */
	public long rentValue;
	public boolean rentalValueZero;
	public boolean totalWithExtras;
	/** Erlös aus Stromverkauf der Photovoltaikanlage (brutto) */
	public long photovoltaic;

	// Kauf/Verkauf/Eigentum
	/** 0 Erfasser, 10 gemeinsam, 1 Ehepartner */
	public byte eigentum;
	/** ID der Herkunft (Erbschaft), 0 ohne */
	public byte herkunft;
	public boolean kaufVerkauf;
	public String antritt = "";
	public String aufgabe = "";
	/** 1 Kauf, 2 Erbschaft, 3 Schenkung */
	public byte antrittsGrund;
	/** 1 Verkauf, 2 Schenkung, 3 Erbteilung */
	public byte aufgabeGrund;
	public boolean zweitwohnung;
	public boolean landwirtschaft;
	public double kaufpreis;
	public double verkaufspreis;
	/** Art der Erbschaft, mit der die Liegenschaft verbunden ist, 0 ohne */
	public byte inheritanceKind;
	/** Nummer der Liegenschaft in der Liste (Ankoppeln an eine Erbschaft) */
	public byte id;
	/** Reihenfolge in der Liste der Liegenschaften */
	public byte sortOrder;

	public PropertyRecord() {
	}

	/** @param id Nummer der Liegenschaft */
	public PropertyRecord(byte id) {
		this.id = id;
	}

	// Unterhalt
	public UpkeepList upkeepItems = new UpkeepList();
	public boolean lumpSumChosen = true;
	/** Abzug für den Unterhalt (pauschal oder effektiv) */
	public double totalAmount;

	// Wohnrecht
	public boolean wohnrecht;
	public Beneficiary beguenstigter = new Beneficiary();
	/** jährlicher Mietwert des Wohnrechts: [1] Kanton, [2] Bund */
	public double[] mietwerte = new double[3];

	/** Wohnrechtsbegünstigter */
	public static class Beneficiary implements Serializable {
		private static final long serialVersionUID = 1L;

		public String name = "";
		public String vorname = "";
		public String strasse = "";
		public String plz = "";
		public String ort = "";
	}

	public boolean isTotalWithExtras() {
		return totalWithExtras;
	}

	public void setTotalWithExtras(boolean totalWithExtras) {
		this.totalWithExtras = totalWithExtras;
	}

	public long getPhotovoltaic() {
		return photovoltaic;
	}

	public void setPhotovoltaic(long photovoltaic) {
		this.photovoltaic = photovoltaic;
	}

	/** @return der erfasste kantonale Eigenmietwert (voller Wert, auch wenn pro rata gerechnet wird) */
	public double getCantonRental() {
		return rentalValue > 0 ? rentalValue : rentalValues[1];
	}

	/** @return der kantonale Eigenmietwert pro rata, 0 ohne */
	public double getCantonProRata() {
		return rentalValue > 0 ? rentalValues[1] : 0;
	}

	/**
	 * Eigenmietwert des Bundes: im Aargau der kantonale Wert mal {@link #FEDERAL_RENTAL_FACTOR},
	 * ausserhalb des Kantons gilt der Wert des Liegenschaftskantons.
	 */
	public double calculateRentalValue(byte location, double cantonValue) {
		return location == 1 ? Math.round(cantonValue * FEDERAL_RENTAL_FACTOR) : cantonValue;
	}

	/**
	 * Eigenmietwert pro rata: der Jahreswert im Verhältnis der Tage der Selbstnutzung zu den
	 * Tagen der Steuerperiode.
	 *
	 * @param useDays Tage der Selbstnutzung (im Eigentum) in der Steuerperiode
	 * @param periodDays Tage der Steuerperiode
	 */
	public double calculateProRata(double cantonValue, int useDays, int periodDays) {
		return periodDays <= 0 ? 0 : Math.round(cantonValue * useDays / periodDays);
	}

	/**
	 * @param from erster Tag, null für den Beginn der Steuerperiode
	 * @param to letzter Tag, null für das Ende der Steuerperiode
	 * @return Anzahl der Tage von {@code from} bis {@code to} (beide eingeschlossen) innerhalb der
	 *         Steuerperiode, 0 wenn sie sich nicht mit ihr überschneiden
	 */
	/**
	 * Rechnet die Eigenmietwerte pro rata neu, nachdem sich Antritt, Aufgabe oder Selbstnutzung
	 * geändert haben (z.B. bei der Übernahme aus einer Erbteilung); wie PropertyPanel.updateRentalValues.
	 */
	public void recalculate() {
		if (rentalValue <= 0) return; // kein Wert pro rata
		GregorianCalendar from = ch.beldador.et.lib.AppUtils.parseGermanDate(selfUseSince);
		GregorianCalendar start = ch.beldador.et.lib.AppUtils.parseGermanDate(antritt);
		if (from == null || start != null && start.after(from)) from = start;
		int useDays = selfUse ? daysInPeriod(from, ch.beldador.et.lib.AppUtils.parseGermanDate(aufgabe)) : 0;
		rentalValues[1] = calculateProRata(rentalValue, useDays, daysInPeriod(null, null));
		rentalValues[2] = calculateRentalValue(location, rentalValues[1]);
	}

	/** @return sind Adresse und Steuerwert der Liegenschaft erfasst? */
	public boolean isComplete() {
		return !street.isEmpty() && !city.isEmpty() && (taxValue > 0 || taxValueZero);
	}

	public static int daysInPeriod(GregorianCalendar from, GregorianCalendar to) {
		int year = TaxData.AppSettings.getTaxYear();
		GregorianCalendar start = new GregorianCalendar(year, 0, 1);
		GregorianCalendar end = new GregorianCalendar(year, 11, 31);
		if (from != null && from.after(start)) start = from;
		if (to != null && to.before(end)) end = to;
		if (start.after(end)) return 0;
		long millis = end.getTimeInMillis() - start.getTimeInMillis();
		return (int) Math.round(millis / 86400000.0) + 1;
	}

	/**
	 * Pauschaler Unterhaltsabzug: 10 % des Mietwerts (Eigenmietwert, bei Vermietung zuzüglich der
	 * Mietzinsen) für Gebäude bis 10 Jahre, 20 % für ältere; kein Pauschalabzug für nur Boden,
	 * geschäftlich genutzte Liegenschaften und bei gewährtem Wohnrecht (den Unterhalt trägt der
	 * Berechtigte). Im Jahr des Erwerbs zählt das Gebäude als neu, wenn sein Alter unbekannt ist.
	 */
	public double calculateLumpSum(boolean leased, boolean landOnly, int buildingAge, boolean businessUse,
			double rentalValue, boolean leaseAdopted, double ownershipShare, boolean acquiredThisYear) {
		if (landOnly || businessUse || leaseAdopted) return 0;
		double base = rentalValue + (leased ? rentValue : 0);
		boolean young = buildingAge >= 0 ? buildingAge <= 10 : acquiredThisYear;
		return Math.round(base * (young ? 0.1 : 0.2) * ownershipShare);
	}

	/**
	 * @param column 0 Schuld, 1 Zinsen
	 * @param art 1 Hypothek, 2 Baukredit, 3 Baurecht, 4 Darlehen
	 * @return Schulden bzw. Zinsen der Art auf der Liegenschaft
	 */
	public double schuld(int column, int art) {
		double total = 0;
		for (ch.beldador.et.ag.utils.tax.model.records.MortgageRecord mortgage : businessData.mortgages) {
			if (mortgage.art == art) {
				total += column == 0 ? mortgage.debt : mortgage.interest;
			}
		}
		return total;
	}

	/** @return BFS-Nummer der Gemeinde der Liegenschaft (im Aargau), -1 ohne */
	public int bfsNr() {
		return ch.beldador.et.tax.utils.AddressPlaces.lookupBfs(checkPostalCode(), city);
	}

	/** @return Satz des Pauschalabzugs für den Unterhalt in %: 10 für Gebäude bis 10 Jahre, sonst 20 */
	public int unterhaltProzent() {
		try {
			return TaxData.AppSettings.getTaxYear() - Integer.parseInt(buildYear.trim()) <= 10 ? 10 : 20;
		} catch (NumberFormatException e) {
			return 20;
		}
	}

	/** @return die Postleitzahl als Zahl, -1 wenn sie keine gültige Schweizer Postleitzahl ist */
	public int checkPostalCode() {
		try {
			int plz = Integer.parseInt(postalCode.trim());
			return plz >= 1000 && plz <= 9999 ? plz : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
