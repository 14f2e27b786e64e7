package ch.beldador.et.ag.utils.data.records;

import java.io.Serializable;
import java.util.GregorianCalendar;

import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.data.DataManager;
import ch.beldador.et.lib.data.Record;

/**
 * Zuteilung von Mitarbeiteraktien oder -optionen im Steuerjahr.
 */
public class ShareSettings implements Record, Serializable {

	private static final long serialVersionUID = 1L;

	/** Diskont je Jahr der Sperrfrist */
	public static final double DISCOUNT_RATE = 0.06;

	/** 1 Aktien, 2 Optionen */
	public byte type = 1;
	/** Sperrfrist in Jahren */
	public String lockupYears = "";
	/** Datum der Zuteilung (TT.MM.JJJJ) */
	public String allotmentDate = "";
	/** Anzahl Titel */
	public long count;
	/** Kurs und Erwerbspreis pro Titel */
	public double rate;
	public double price;

	/**
	 * @return geldwerte Leistung: der um 6% je Jahr der Sperrfrist diskontierte Kurs abzüglich des
	 *         Erwerbspreises, mal die Anzahl Titel
	 */
	public double getAmount() {
		int years;
		try {
			years = Integer.parseInt(lockupYears.trim());
		} catch (NumberFormatException e) {
			years = 0;
		}
		double value = rate / Math.pow(1 + DISCOUNT_RATE, years);
		return AppUtils.roundDecimals((value - price) * count, 2);
	}

	/** @return liegt die Zuteilung im Steuerjahr? */
	public boolean isValid() {
		GregorianCalendar date = AppUtils.parseGermanDate(allotmentDate);
		return date != null && date.get(GregorianCalendar.YEAR) == DataManager.getInstance().getTaxYear();
	}
}
