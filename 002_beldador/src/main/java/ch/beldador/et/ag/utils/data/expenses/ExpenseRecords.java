/*
 * Builds a fresh ExpenseRecord2 for one person from the trips of that person's income entries in
 * TaxData.Accounts.incomes. Each trip is sorted into one of three groups: business vehicle,
 * commute with its lunch share, or other means. The totals and the weekly-stay costs are filled in
 * after the loop.
 */
package ch.beldador.et.ag.utils.data.expenses;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.TransportMode;
import ch.beldador.et.ag.utils.data.records.TravelCostRecord;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;

/**
 * Fasst die Fahrtkosten aus den Lohnerfassungen je Person zusammen.
 */
public final class ExpenseRecords {

	private ExpenseRecords() {
	}

	/** @return die Fahrtkosten der Person (0 Einzelperson/Ehemann/PartnerIn, 1 Ehefrau/PartnerIn) */
	public static ExpenseRecord2 getRecord(int person) {
		ExpenseRecord2 record = new ExpenseRecord2();
		for (AllowanceIncome income : TaxData.Accounts.incomes) {
			// Entries of the other person are skipped, so a person number with no entries yields
			// an all-zero record.
			if (income.gender != person) {
				continue;
			}
			for (TravelCostRecord trip : income.trips) {
				if (trip.transportMode == TransportMode.GESCHAEFTSFAHRZEUG) {
					record.businessKm += trip.getKm();
					record.businessAmount += trip.getAmount();
				} else if (trip.isCommute()) {
					// The lunch share is taken out here, so commute and lunch never count the same
					// kilometres twice; totalKm adds them back below.
					record.commuteKm += trip.getKm() - trip.getLunchKm();
					record.lunchKm += trip.getLunchKm();
					record.commuteAmount += trip.getAmount() - trip.getLunchAmount();
					record.lunchAmount += trip.getLunchAmount();
				} else {
					// Other trips add their amount, not kilometres, to otherKm.
					record.otherKm += trip.getAmount();
				}
			}
		}
		record.totalKm = record.commuteKm + record.lunchKm;
		record.totalAmount = record.commuteAmount + record.lunchAmount;
		record.weeklyStayCosts = TaxData.Accounts.drivingRules.getExtraKm(person);
		return record;
	}
}
