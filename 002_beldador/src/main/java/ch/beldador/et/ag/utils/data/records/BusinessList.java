package ch.beldador.et.ag.utils.data.records;

import java.util.ArrayList;
import java.util.List;

import ch.beldador.et.ag.utils.model.data.IncomeData;
import ch.beldador.et.lib.data.RecordList;

/**
 * Geschäfte (selbständige Erwerbstätigkeit) beider Personen, mit den Geschäften je Person für den Ausdruck.
 */
public class BusinessList extends RecordList<IncomeData> {

	private static final long serialVersionUID = 1L;

	/** @return Anzahl Geschäfte der Person (0 Einzelperson/Ehemann/PartnerIn, 1 Ehefrau/PartnerIn) */
	public int count(int person) {
		int count = 0;
		for (IncomeData entry : this) {
			if (entry.sex == person) {
				count++;
			}
		}
		return count;
	}

	/** @return Verlustvorträge aus den Geschäften der Person */
	public long loss(int person) {
		long total = 0;
		for (IncomeData entry : this) {
			if (entry.sex == person) {
				total += entry.lossCarryforward;
			}
		}
		return total;
	}

	/** @return die Geschäfte der Person der Art: 1 Haupterwerb, 2 Nebenerwerb */
	public IncomeData[] getRecords(int person, int activityType) {
		List<IncomeData> records = new ArrayList<>();
		for (IncomeData entry : this) {
			if (entry.sex == person && entry.activityType == activityType) {
				records.add(entry);
			}
		}
		return records.toArray(new IncomeData[0]);
	}
}
