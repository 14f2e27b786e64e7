package ch.beldador.et.ag.utils.data.records;

import java.io.Serializable;

import ch.beldador.et.lib.data.Record;

/**
 * Fahrtkosten zum Arbeitsort einer Erwerbstätigkeit: mit öffentlichem Verkehrsmittel oder Velo
 * die Kosten, mit Motorrad, Auto oder Geschäftsfahrzeug die gefahrenen Kilometer.
 */
public class TravelCostRecord implements Record, Serializable {

	private static final long serialVersionUID = 1L;

	/** Bezeichnungen der Verkehrsmittel, nach {@link TransportMode#getCode()} */
	public static final String[] MODE_LABELS = { "", "öffentliches Verkehrsmittel", "Velo", "Motorrad", "Auto",
			"Geschäftsfahrzeug" };

	/** Kilometer im Jahr, bis zu denen der erste Ansatz gilt */
	public static final int KM_LIMIT = 15000;

	/** Kilometeransätze (bis und über {@link #KM_LIMIT} km) für Motorrad und Auto */
	private static final double[] RATES_MOTO = { 0.40, 0.40 };
	private static final double[] RATES_AUTO = { 0.70, 0.60 };

	public TransportMode transportMode = TransportMode.UNDEFINED;
	/** Grund für das private Fahrzeug */
	public byte reason;
	/** Kosten des öffentlichen Verkehrsmittels bzw. des Velos */
	public int travelCost;
	public String fromPlace = "";
	public String toPlace = "";
	/** Kilometer pro Einzelweg */
	public double kmPerTrip;
	/** Fahrten pro Tag: 2, mit Heimfahrt über Mittag 4 */
	public byte tripsPerDay = 2;
	/** Arbeitstage */
	public short workdays;
	/** Anteil der Aussendiensttätigkeit in Prozent (Geschäftsfahrzeug) */
	public int fieldServicePercent;
	/** 100% Aussendienst: keine Fahrtkosten */
	public boolean flatRate;
	/** die Arbeitstage sind neu zu erfassen (Dauer der Erwerbstätigkeit geändert) */
	public boolean outdated;

	public int getFieldServicePercent() {
		return fieldServicePercent;
	}

	public void setFieldServicePercent(int percent) {
		fieldServicePercent = percent;
	}

	public boolean isFlatRate() {
		return flatRate;
	}

	public void setFlatRate(boolean flatRate) {
		this.flatRate = flatRate;
	}

	public void setOutdated(boolean outdated) {
		this.outdated = outdated;
	}

	/** @return Arbeitsweg nach Kilometern (Motorrad, Auto, Geschäftsfahrzeug)? */
	public boolean isCommute() {
		return transportMode == TransportMode.MOTO || transportMode == TransportMode.AUTO
				|| transportMode == TransportMode.GESCHAEFTSFAHRZEUG;
	}

	/** @return mit dem Geschäftsfahrzeug (Aussendienst)? */
	public boolean isFieldService() {
		return transportMode == TransportMode.GESCHAEFTSFAHRZEUG;
	}

	/**
	 * @param level 0 bis {@link #KM_LIMIT} km, 1 darüber
	 * @return Ansatz pro Kilometer
	 */
	public double getRatePerKm(byte level) {
		return (transportMode == TransportMode.MOTO ? RATES_MOTO : RATES_AUTO)[level];
	}

	/** @return gefahrene Kilometer im Jahr */
	public double getKm() {
		return isCommute() && !flatRate ? kmPerTrip * tripsPerDay * workdays : 0;
	}

	/** @return Kilometer der Heimfahrten über Mittag */
	public double getLunchKm() {
		return tripsPerDay > 2 ? getKm() / 2 : 0;
	}

	/** @return Fahrtkosten: die Kosten bzw. die Kilometer zu ihren Ansätzen */
	public long getAmount() {
		if (!isCommute()) {
			return travelCost;
		}
		double km = getKm();
		return Math.round(Math.min(km, KM_LIMIT) * getRatePerKm((byte) 0)
				+ Math.max(km - KM_LIMIT, 0) * getRatePerKm((byte) 1));
	}

	/** @return Anteil der Heimfahrten über Mittag an den Fahrtkosten */
	public long getLunchAmount() {
		return tripsPerDay > 2 ? getAmount() / 2 : 0;
	}
}
