package ch.beldador.et.ag.utils.data.deductions;

import ch.beldador.et.ag.utils.data.items.TravelCost;
import ch.beldador.et.lib.data.Record;
import ch.beldador.et.lib.data.RecordList;

/**
 * Aufstellung der Aus- und Weiterbildungskosten einer Person: Kurskosten, Fahrtkosten und
 * Verpflegung, abzüglich der Beiträge Dritter.
 */
public class WeiterbildungAufstellung implements Record {

	public String description = "";
	/** 0 Steuerpflichtige/r, 1 Ehepartner/in */
	public byte personType;
	/** Beiträge Dritter (Arbeitgeber usw.) */
	public int deduction;
	public Training training = new Training();
	public RecordList<TravelCost> travelCosts = new RecordList<>();
	/** Mehrkosten der Verpflegung */
	public double mealCosts;
	/** Tage mit auswärtiger Verpflegung */
	public int mealDays;
	/** Verpflegung verbilligt (Kantine) */
	public boolean mealReduced;

	/** Kurskosten nach Art */
	public static class Training {
		/** Arten der Kurskosten */
		public static final String[] KINDS = { "Schul- und Kursgelder", "Lehrmittel", "EDV", "Parkplatz", "Sonstiges" };

		public double schulgelder;
		public double lehrmittel;
		public double edv;
		public double parkplatz;
		public double sonstiges;

		public double get(int kind) {
			switch (kind) {
			case 0: return schulgelder;
			case 1: return lehrmittel;
			case 2: return edv;
			case 3: return parkplatz;
			default: return sonstiges;
			}
		}

		public void set(int kind, double amount) {
			switch (kind) {
			case 0: schulgelder = amount; break;
			case 1: lehrmittel = amount; break;
			case 2: edv = amount; break;
			case 3: parkplatz = amount; break;
			default: sonstiges = amount; break;
			}
		}

		public double getTotal() {
			return schulgelder + lehrmittel + edv + parkplatz + sonstiges;
		}
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public byte getPersonType() {
		return personType;
	}

	public void setPersonType(byte personType) {
		this.personType = personType;
	}

	public int getDeduction() {
		return deduction;
	}

	public void setDeduction(int deduction) {
		this.deduction = deduction;
	}

	public Training getTraining() {
		return training;
	}

	public RecordList<TravelCost> getTravelCosts() {
		return travelCosts;
	}

	/** @return Summe der Fahrtkosten, auf ganze Franken aufgerundet */
	public long getTravelTotal() {
		double sum = 0;
		for (TravelCost cost : travelCosts) {
			sum += cost.getAmount();
		}
		return (long) Math.ceil(sum);
	}

	/** @return Gesamtkosten der Weiterbildung: Kurskosten, Fahrtkosten und Verpflegung */
	public long getGross() {
		return Math.round(training.getTotal() + mealCosts) + getTravelTotal();
	}

	/** @return abzugsfähige Kosten: Gesamtkosten abzüglich Beiträge Dritter */
	public long getNet() {
		return Math.max(0, getGross() - deduction);
	}
}
