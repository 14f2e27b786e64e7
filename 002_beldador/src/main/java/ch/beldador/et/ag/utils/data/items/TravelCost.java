package ch.beldador.et.ag.utils.data.items;

import ch.beldador.et.ag.utils.data.records.TransportMode;
import ch.beldador.et.lib.data.Record;

/**
 * Fahrtkosten einer Weiterbildung: mit dem öffentlichen Verkehrsmittel die bezahlten Kosten,
 * mit Motorrad oder Auto die gefahrenen Kilometer (Fahrt).
 */
public class TravelCost implements Record {

	/** Bezeichnungen der Verkehrsmittel, nach {@link TransportMode#getCode()} */
	public static final String[] MODE_NAMES = { "", "öffentliches Verkehrsmittel", "Velo", "Motorrad", "Auto",
			"Geschäftsfahrzeug" };

	/** Kilometer im Jahr, bis zu denen der erste Ansatz gilt */
	public static final int KM_LIMIT = 15000;

	/** Kilometeransätze (bis und über {@link #KM_LIMIT} km) für Motorrad und Auto */
	private static final double[] RATES_MOTO = { 0.40, 0.40 };
	private static final double[] RATES_AUTO = { 0.70, 0.60 };

	public TransportMode mode = TransportMode.UNDEFINED;
	/** Kosten des öffentlichen Verkehrsmittels */
	public int cost;
	/** Kilometer pro Einzelweg */
	public double km;
	public String from = "";
	public String to = "";
	/** Anzahl Fahrten pro Tag */
	public byte tripsPerDay = 2;
	/** Weiterbildungstage */
	public short days;
	/** Grund für das private Fahrzeug */
	public byte reason;

	/** @return wird die Fahrt nach Kilometern abgerechnet (Motorrad, Auto)? */
	public boolean isTrip() {
		return mode == TransportMode.MOTO || mode == TransportMode.AUTO;
	}

	/**
	 * @param level 0 bis {@link #KM_LIMIT} km, 1 darüber
	 * @return Ansatz pro Kilometer für das Verkehrsmittel
	 */
	public double getKmRate(byte level) {
		return (mode == TransportMode.MOTO ? RATES_MOTO : RATES_AUTO)[level];
	}

	/** @return abzugsfähige Fahrtkosten: bezahlte Kosten oder gefahrene Kilometer zum Ansatz */
	public double getAmount() {
		if (!isTrip()) {
			return cost;
		}
		double total = km * tripsPerDay * days;
		return Math.min(total, KM_LIMIT) * getKmRate((byte) 0) + Math.max(total - KM_LIMIT, 0) * getKmRate((byte) 1);
	}
}
