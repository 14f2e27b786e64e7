package ch.beldador.et.ag.utils.securities.positions;

import ch.beldador.et.lib.types.SecurityTypes.SecurityType;

import ch.beldador.et.lib.CountryRegistry;

import java.io.Serializable;

/**
 * Aktie (auch Partizipations- und Genussschein) im Wertschriftenverzeichnis: Anzahl, Steuerwert je Stück
 * (in Franken oder in der Fremdwährung zum Devisenkurs) und die Dividenden je Termin wie beim Anlagefonds.
 */
public class AktiePosition extends Bond {

	private static final long serialVersionUID = 1L;

	public AktiePosition() {
		type = SecurityType.WS_AKTIE;
	}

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

	/** Satz des zusätzlichen Steuerrückbehalts USA auf US-Dividenden, die eine Bank in der Schweiz auszahlt */
	public static final double USA_RUECKBEHALT = 0.15;

	/** @return Land des Titels, null ohne */
	public CountryRegistry.Country getCountry() {
		return CountryRegistry.findById(getCurrency());
	}

	public boolean hasAdditionalUsaWithholding() {
		return getUsaRueckbehalt();
	}

	/**
	 * @param filter 0 je Stück, 1 Total
	 * @return zusätzlicher Steuerrückbehalt USA in Franken, 0 ohne
	 */
	public double getUsaWithholding(int filter) {
		if (!getUsaRueckbehalt() || filter == 0 && getQuantity() == 0) {
			return 0.0;
		}
		return (filter == 0 ? getGrossYield() / getQuantity() : getGrossYield()) * USA_RUECKBEHALT;
	}
}
