package ch.beldador.et.ag.utils.data.expenses;

import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.tax.utils.AppSettings;

/**
 * Die Fahrtkosten einer Person aus ihren Lohnerfassungen: Kilometer und Abzüge.
 */
public class ExpenseRecord2 {

	/** Motorrad und Auto morgens und abends */
	public double commuteKm;
	public long commuteAmount;
	/** Motorrad und Auto über Mittag */
	public double lunchKm;
	public long lunchAmount;
	/** Motorrad und Auto total */
	public double totalKm;
	public long totalAmount;
	/** Kosten der übrigen Verkehrsmittel */
	public long otherKm;
	/** Fahrten der Wochenaufenthalter nach Hause */
	public long weeklyStayCosts;
	/** Geschäftsfahrzeug */
	public double businessKm;
	public long businessAmount;

	/** @return Kilometer Motorrad, Auto und Geschäftsfahrzeug */
	public double driveTotalKm() {
		return totalKm + businessKm;
	}

	/** @return Fahrtkosten Motorrad, Auto und Geschäftsfahrzeug */
	public long driveAmount() {
		return totalAmount + businessAmount;
	}

	/** @return Fahrtkosten total */
	public long totalOtherKm() {
		return driveAmount() + otherKm + weeklyStayCosts;
	}

	/** @return Fahrtkosten begrenzt für den Bund (Art. 26 DBG) */
	public long midKm() {
		return Math.min(totalOtherKm(), ((AppSettings) AppUtils.getGlobals()).getLimitA() / 100);
	}

	/** @return Fahrtkosten begrenzt für den Kanton (§35 StG) */
	public long otherAmount() {
		return Math.min(totalOtherKm(), ((AppSettings) AppUtils.getGlobals()).getLimitB() / 100);
	}
}
