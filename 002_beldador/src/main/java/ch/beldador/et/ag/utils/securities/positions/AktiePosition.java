package ch.beldador.et.ag.utils.securities.positions;

import java.io.Serializable;

/**
 * Aktie (auch Partizipations- und Genussschein) im Wertschriftenverzeichnis.
 */
public class AktiePosition extends Security {

	private static final long serialVersionUID = 1L;

	/** im Kanton Aargau steuerbarer Teil des Ertrags einer qualifizierten Beteiligung */
	public static final double TEILBESTEUERUNG = 0.5;

	/** Angaben der Kursliste zum Titel, null ohne Eintrag in der Kursliste */
	public Info info;

	/** Angaben der Kursliste zu einem Titel. */
	public static class Info implements Serializable {
		private static final long serialVersionUID = 1L;

		/** Art des Titels laut Kursliste */
		public int typeCode;
	}

	public Info getInfo() {
		return info;
	}

	/** @return Abzug auf dem Ertrag der qualifizierten Beteiligung */
	public double getOffsetAmount() {
		return adjustment;
	}

	/**
	 * @param filter 0 Privatvermögen, 1 Geschäftsvermögen, 2 alle
	 * @return steuerbarer Teil des Ertrags einer qualifizierten Beteiligung
	 */
	public double getTaxableIncome(int filter) {
		if (!hasDepot || (filter < 2 && (flagged ? 1 : 0) != filter)) {
			return 0.0;
		}
		return (getGrossYield() - getOffsetAmount()) * TEILBESTEUERUNG;
	}

	/** @return Steuerwert je Stück in Franken, Steuerwert der Position */
	public double[] getTaxValues() {
		return new double[] {values[1] * getPriceFactor(), getTaxValue()};
	}
}
