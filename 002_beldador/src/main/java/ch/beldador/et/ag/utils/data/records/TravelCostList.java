package ch.beldador.et.ag.utils.data.records;

import ch.beldador.et.lib.data.RecordList;

/**
 * Die Fahrtkosten einer Erwerbstätigkeit.
 */
public class TravelCostList extends RecordList<TravelCostRecord> {

	private static final long serialVersionUID = 1L;

	/** @return gibt es Heimfahrten über Mittag? */
	public boolean hasLunchTrip() {
		for (TravelCostRecord trip : this) {
			if (trip.getLunchKm() > 0) {
				return true;
			}
		}
		return false;
	}

	/** @return Kosten der Heimfahrten über Mittag */
	public long getLunchTripCosts() {
		long sum = 0;
		for (TravelCostRecord trip : this) {
			sum += trip.getLunchAmount();
		}
		return sum;
	}
}
