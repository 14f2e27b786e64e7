package ch.beldador.et.ag.utils.data.records;

import ch.beldador.et.lib.data.Record;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.records.EditableRecord;

/**
 * Behinderungsbedingte Kosten einer Person: Pauschalabzug nach Art der Behinderung oder die
 * effektiven Kosten (Einträge mit Bezeichnung und Betrag).
 */
public class DisabilityEntry implements Record {

	/** Pauschalabzüge bei Hilflosenentschädigung leichten, mittleren und schweren Grades */
	public static final int[] FLAT_RATES = { 0, 2500, 5000, 7500 };
	/** Pauschalabzug für Gehörlose und für Nierenkranke mit Dialyse */
	public static final int FLAT_RATE_DEAF_KIDNEY = 2500;

	/** 0 Steuerpflichtige/r, 1 Ehepartner/in, 2 Kind, 3 unterstützte Person; -1 noch nicht gewählt */
	public byte personType = -1;
	/** Nummer des Kindes bzw. der unterstützten Person */
	public int personIndex = -1;
	/** 1 pauschal, 2 effektiv (AppSettings.paymentOptions) */
	public byte artMode;
	/** Grad der Hilflosenentschädigung 1..3, 0 keine */
	public byte grade;
	public boolean deaf;
	public boolean kidney;
	/** Abzug */
	public double amount;
	/** effektive Kosten */
	public EntryList entries = new EntryList();
	/** Kürzungen der effektiven Kosten */
	public Details details = new Details();

	/** Kürzungen der effektiven Kosten (Lebenshaltung, Hilflosenentschädigung, Krankenkasse): keine Maske erfasst die Werte. */
	public static class Details implements java.io.Serializable {
		private static final long serialVersionUID = 1L;

		public long lebenshaltung;
		public long hilflos;
		public long kranken;
	}

	/** Eine Position der effektiven Kosten. */
	public static class Entry extends EditableRecord {
		public String description = "";
		public double amount;
		/** Datum und Rückvergütung der Position: keine Maske erfasst die Werte */
		public String datum = "";
		public double verguetung;

		@Override
		public boolean isBlank() {
			return description.isEmpty() && amount == 0;
		}
	}

	/** Die effektiven Kosten. */
	public static class EntryList extends RecordList<Entry> {
		private static final long serialVersionUID = 1L;

		/** @return hat eine Position einen Betrag? */
		public boolean hasAmounts() {
			for (Entry entry : this) {
				if (entry.amount != 0) {
					return true;
				}
			}
			return false;
		}

		public double sum() {
			double sum = 0;
			for (Entry entry : this) {
				sum += entry.amount;
			}
			return sum;
		}
	}

	/** Berechnet den Pauschalabzug aus dem Grad bzw. der Art der Behinderung. */
	public void recalculate() {
		amount = grade > 0 ? FLAT_RATES[grade] : (deaf || kidney ? FLAT_RATE_DEAF_KIDNEY : 0);
	}
}
