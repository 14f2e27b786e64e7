package ch.beldador.et.ag.utils.securities.positions;

/**
 * Depot laut Steuerverzeichnis der Bank, als Ganzes erfasst. Werte: 0 Steuerwert, 1 Ertrag mit
 * Verrechnungssteuer, 2 Ertrag ohne Verrechnungssteuer, 13 Ertrag aus qualifizierten Beteiligungen.
 */
public class DepotPosition extends Security {

	private static final long serialVersionUID = 1L;

	/** @return Steuerwert des Depots */
	public double getBookValue() {
		return values[0];
	}

	/** @return Ertrag des Depots (nach Spesen auch negativ) */
	public double getIncome() {
		return values[1] + values[2];
	}

	/**
	 * @param filter 0 Privatvermögen, 1 Geschäftsvermögen, 2 alle
	 * @return steuerbarer Teil des Ertrags aus qualifizierten Beteiligungen
	 */
	public double getTaxableDepotIncome(int filter) {
		if (filter < 2 && (flagged ? 1 : 0) != filter) {
			return 0.0;
		}
		return values[13] * AktiePosition.TEILBESTEUERUNG;
	}

	@Override
	public double getTaxValue() {
		return getBookValue();
	}

	@Override
	public double getGrossYield() {
		return getIncome();
	}
}
