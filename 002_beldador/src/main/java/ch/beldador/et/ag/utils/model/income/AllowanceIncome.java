package ch.beldador.et.ag.utils.model.income;

import java.io.Serializable;
import java.util.GregorianCalendar;

import ch.beldador.et.ag.utils.data.records.ShareSettings;
import ch.beldador.et.ag.utils.data.records.TravelCostList;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.data.DataManager;
import ch.beldador.et.lib.data.Record;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.tax.utils.AppSettings;

/**
 * Tag- und Sitzungsgelder, Spesen und Ersatzeinkommen.
 */
public class AllowanceIncome implements Record, Serializable {

	private static final long serialVersionUID = 1L;

	/** vollständig erfasst (wie CareRecipient/ExSpouse) */
	public boolean valid = false;
	/** Stand des Eintrags (1 übernommen); keine Maske erfasst den Wert */
	public int status;
	/** fester Lohn; keine Maske erfasst den Wert */
	public boolean fixedPay;

	/** Person: 0 Einzelperson/Ehemann/PartnerIn, 1 Ehefrau/PartnerIn */
	public byte gender;
	/** Beginn und Ende der Tätigkeit bzw. des Bezugs (TT.MM.JJJJ) */
	public String from = "";
	public String to = "";
	/** Nettolohn bzw. Betrag */
	public long netSalary;
	/** Art: 0 noch nicht gewählt, 1 Haupterwerb, 2 Nebenerwerb, 5 Bruttolöhne im vereinfachten Verfahren */
	public byte typeCode;
	/** Tag- und Sitzungsgelder, Ersatzeinkommen: Art ({@code Steueroptionen.ENTSCHAEDIGUNGSARTEN}) */
	public String typeName = "";
	/** Versicherung des Ersatzeinkommens (1..4, Ziffern 211-214; 0 keine; Art 4), aus der Art der Entschädigung */
	public byte insuranceKind;
	/** regelmässige (statt unregelmässige) Tätigkeit */
	public boolean regular = true;
	/** Tätigkeit und Arbeitsort */
	public String job = "";
	public String locationPostcode = "";
	public String locationCity = "";
	/** Arbeitgeber */
	public String companyName = "";
	public String employeeName = "";
	public String street = "";
	public String cityPostcode = "";
	public String cityName = "";
	public String phone = "";
	/** Pensum in Prozent und Arbeitstage der Woche */
	public int percent;
	public boolean mondayChecked;
	public boolean tuesdayChecked;
	public boolean wednesdayChecked;
	public boolean thursdayChecked;
	public boolean fridayChecked;
	public boolean saturdayChecked;
	public boolean sundayChecked;
	/** ordentliche Pensionskassenbeiträge */
	public boolean pensionPaid;
	/** Pauschalspesen und ihr Betrag (unregelmässiger Nebenerwerb) */
	public boolean lumpSum;
	public long lumpSumAmount;
	/** Arbeitgeber stellt Geschäftsauto zur Verfügung */
	public boolean companyCar;
	/** Verpflegung: 0 keine Unterstützung, 1 Verbilligung durch Arbeitgeber/Kantine; Arbeits- und Schichttage */
	public byte subsidy;
	public int workDays;
	public int shiftDays;
	/** Wochenaufenthalt: Postleitzahl und Ort */
	public String plz = "";
	public String city = "";
	/** Mitarbeiteraktien/-optionen: Zusatzblatt vorhanden, geldwerte Leistung, im Nettolohn enthalten */
	public boolean employeeShare;
	public boolean existing = true;
	public long amount;
	public boolean includedInNet;
	public RecordList<ShareSettings> shares = new RecordList<>();
	/** Fahrtkosten zum Arbeitsort */
	public TravelCostList trips = new TravelCostList();
	/** Kosten des Wochenaufenthalts */
	public RecordList<AllowanceEntry> entries = new RecordList<>();

	/**
	 * @return Verpflegungsabzug: je Arbeitstag 15 Franken (bei Verbilligung 7.50), je Schichttag
	 *         15 Franken, höchstens 3200 Franken (bei Verbilligung für die Arbeitstage 1600)
	 */
	public double getMealDeduction() {
		double workdayDeduction = Math.min(workDays * (subsidy == 0 ? 15 : 7.5), subsidy == 0 ? 3200 : 1600);
		return Math.min(workdayDeduction + Math.min(shiftDays * 15, 3200), 3200);
	}

	/**
	 * @return Abzug bei unregelmässigem Nebenerwerb: die Pauschalspesen, sonst 20% des Nettolohns,
	 *         mindestens 800 und höchstens 2400 Franken, nie mehr als der Lohn
	 */
	public long getDeduction() {
		if (typeCode != 2 || regular) {
			return 0;
		}
		if (lumpSum) {
			return lumpSumAmount;
		}
		long deduction = Math.max(AppSettings.LONG_800, Math.min(AppSettings.LONG_2400_A, Math.round(netSalary * 0.2)));
		return Math.min(deduction, netSalary);
	}

	/** @return Summe der Kosten des Wochenaufenthalts */
	public long getEntriesTotal() {
		long sum = 0;
		for (AllowanceEntry entry : entries) {
			sum += entry.amount;
		}
		return sum;
	}

	/** @return Summe der Kosten des Wochenaufenthalts der Art ({@link AllowanceEntry#FAHRTKOSTEN}, ...) */
	public long getEntriesTotal(int typeId) {
		long sum = 0;
		for (AllowanceEntry entry : entries) {
			if (entry.typeId == typeId) {
				sum += entry.amount;
			}
		}
		return sum;
	}

	/** @return geldwerte Leistung aus Mitarbeiteraktien/-optionen laut den erfassten Zuteilungen */
	public double getSharesTotal() {
		double sum = 0;
		for (ShareSettings share : shares) {
			sum += share.getAmount();
		}
		return sum;
	}

	/** @return Ende der Tätigkeit (TT.MM.JJJJ); ohne Datum das Ende des Steuerjahres */
	public String period() {
		return to.isEmpty() ? "31.12." + DataManager.getInstance().getTaxYear() : to;
	}

	/** @return Arbeitgeber */
	public String employer() {
		return companyName;
	}

	/** @return Arbeitsort */
	public String workplace() {
		return locationCity;
	}

	/** @return Tage der Beschäftigung im Steuerjahr (von/bis; ohne Datum ab 1.1. bzw. bis 31.12.) */
	public int getWorkingDays() {
		GregorianCalendar start = period(from, 0, 1);
		GregorianCalendar end = period(to, 11, 31);
		long days = (end.getTimeInMillis() - start.getTimeInMillis()) / (24L * 60 * 60 * 1000) + 1;
		return (int) Math.max(0, days);
	}

	/** @return Monate der Beschäftigung im Steuerjahr */
	public int getWorkMonths() {
		GregorianCalendar start = period(from, 0, 1);
		GregorianCalendar end = period(to, 11, 31);
		return Math.max(0, end.get(GregorianCalendar.MONTH) - start.get(GregorianCalendar.MONTH) + 1);
	}

	/** Datum im Steuerjahr; ohne gültiges Datum der gegebene Tag (12 Uhr, damit die Zeitumstellung nicht zählt). */
	private static GregorianCalendar period(String date, int month, int day) {
		int year = DataManager.getInstance().getTaxYear();
		GregorianCalendar parsed = AppUtils.parseGermanDate(date);
		GregorianCalendar result = parsed != null && parsed.get(GregorianCalendar.YEAR) == year ? parsed
				: new GregorianCalendar(year, month, day);
		result.set(GregorianCalendar.HOUR_OF_DAY, 12);
		return result;
	}

	/** Ein Spesenposten. */
	public static class AllowanceEntry implements Record, Serializable {
		private static final long serialVersionUID = 1L;

		/** Datum (TT.MM.JJJJ) */
		public String date = "";
		/** Art, eine der Konstanten unten */
		public int typeId = FAHRTKOSTEN;
		public String description = "";
		public long amount;

		/** Arten der Spesen */
		public static final int FAHRTKOSTEN = 1;
		public static final int VERPFLEGUNG = 2;
		public static final int UNTERKUNFT = 3;

		/** @return Kürzel der Art im Ausdruck: F Fahrtkosten, V Verpflegung, U Unterkunft */
		public String type() {
			return typeId == VERPFLEGUNG ? "V" : typeId == UNTERKUNFT ? "U" : "F";
		}
	}
}
