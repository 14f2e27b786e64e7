package ch.beldador.et.ag.utils.data.expenses;

import java.io.Serializable;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome.AllowanceEntry;

/**
 * Was die Berechnung der Fahrtkosten einer Person aus ihren Lohnerfassungen betrifft:
 * Heimfahrten über Mittag und Fahrten der Wochenaufenthalter.
 */
public class DrivingRules implements Serializable {

	private static final long serialVersionUID = 1L;

	/** @return hat die Person Heimfahrten über Mittag erfasst (die Begrenzung gilt dann nur ungefähr)? */
	public boolean hasDrivingRule(int person) {
		for (AllowanceIncome income : TaxData.Accounts.incomes) {
			if (income.gender == person && income.trips.hasLunchTrip()) {
				return true;
			}
		}
		return false;
	}

	/** @return Fahrtkosten der Person als Wochenaufenthalter */
	public long getExtraKm(int person) {
		long sum = 0;
		for (AllowanceIncome income : TaxData.Accounts.incomes) {
			if (income.gender == person) {
				for (AllowanceEntry entry : income.entries) {
					if (entry.typeId == AllowanceEntry.FAHRTKOSTEN) {
						sum += entry.amount;
					}
				}
			}
		}
		return sum;
	}
}
