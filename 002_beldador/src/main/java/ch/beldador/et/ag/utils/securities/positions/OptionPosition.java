package ch.beldador.et.ag.utils.securities.positions;

import ch.beldador.et.lib.types.Location;

import java.io.Serializable;

/**
 * Option im Wertschriftenverzeichnis; auch die Beteiligung an einer nicht kotierten Gesellschaft (Aktie,
 * GmbH-, Genossenschafts-, Raiffeisenbankanteilschein, ...): Art in {@code variant}, Gesellschaft in
 * {@code labels[0]}, EStV-Nr. in {@code label}; {@code values}: 0 Anzahl, 1 Nennwert, 2 Steuerwert (je Stück,
 * in % bzw. Total Stammkapital), 3 Gesamtsteuerwert, 5 bis 8 Ertrag der Fälligkeitstermine (Termine in
 * {@code labels[1..4]}), 9 geldwerte Leistung (Datum in {@code labels[6]}).
 */
public class OptionPosition extends Security {

	private static final long serialVersionUID = 1L;

	/** Anzahl Fälligkeitstermine */
	public static final int DUE_DATES = 4;

	/** Bestand der Beteiligung am Stichtag: 2 im Bestand, 3 veräussert (gemäss den Zu-/Abgängen) */
	public final State state = new State();

	private String seat = "";
	private int currencyId;
	private boolean multipleDueDates;
	/** Beschreibung der geldwerten Leistung */
	public String benefitText = "";

	public OptionPosition() {
		labels = new String[] {"", "", "", "", "", "", ""};
	}

	/** Bestand am Stichtag, verglichen mit einer Stufe (2 im Bestand, 3 veräussert) */
	public class State implements Serializable {

		private static final long serialVersionUID = 1L;

		/** @return < 0, 0 oder > 0, wenn der Bestand unter, auf oder über der Stufe steht */
		public int compare(int level) {
			double change = 0;
			for (Transaction t : positions) {
				change += t.getChange();
			}
			boolean sold = !positions.isEmpty() && positions.get(positions.size() - 1).kind == Transaction.ABGANG
					&& change <= 0;
			return Integer.compare(sold ? 3 : 2, level);
		}
	}

	public String getCompanyName() {
		return labels[0];
	}

	public void setCompanyName(String name) {
		labels[0] = name;
	}

	public String getSeat() {
		return seat;
	}

	public void setSeat(String seat) {
		this.seat = seat;
	}

	public String getEstvNumber() {
		return label;
	}

	public void setEstvNumber(String number) {
		label = number;
	}

	public Location getDomicile() {
		return isForeign() ? Location.AUSLAND : Location.INLAND;
	}

	public void setDomicile(Location domicile) {
		setForeign(domicile == Location.AUSLAND);
	}

	public int getCurrencyId() {
		return currencyId;
	}

	public void setCurrencyId(int currencyId) {
		this.currencyId = currencyId;
	}

	public double getCount() {
		return values[0];
	}

	public void setCount(double count) {
		values[0] = count;
	}

	public double getFaceValue() {
		return values[1];
	}

	public void setFaceValue(double faceValue) {
		values[1] = faceValue;
	}

	/** @return Steuerwert je Stück (in % bei Genossenschaftsanteilscheinen, Total Stammkapital bei GmbH) */
	public double getQuotePerUnit() {
		return values[2];
	}

	public void setQuotePerUnit(double taxValue) {
		values[2] = taxValue;
	}

	/** @return Gesamtsteuerwert */
	@Override
	public double getTaxValue() {
		return getTotalTaxValue();
	}

	public long getTotalTaxValue() {
		return Math.round(values[3]);
	}

	public void setTotalTaxValue(long total) {
		values[3] = total;
	}

	/** @return kein Gesamtsteuerwert von Hand erfasst: er wird aus Anzahl und Steuerwert berechnet */
	public boolean isAutoCalculated() {
		return values[3] == 0;
	}

	public boolean hasMultipleDueDates() {
		return multipleDueDates;
	}

	public void setMultipleDueDates(boolean multiple) {
		multipleDueDates = multiple;
	}

	public String getDueDate(int i) {
		return labels[1 + i];
	}

	public void setDueDate(int i, String date) {
		labels[1 + i] = date;
	}

	/** @return Anzahl der erfassten Fälligkeitstermine (Dividenden), wie sie der Ausdruck aufführt */
	public byte getDividendCount() {
		byte count = 0;
		while (count < DUE_DATES && !getDueDate(count).isEmpty()) {
			count++;
		}
		return count;
	}

	public double getYield(int i) {
		return values[5 + i];
	}

	public void setYield(int i, double yield) {
		values[5 + i] = yield;
	}

	/** @return Ertrag aller Fälligkeitstermine */
	public double getTotalYield() {
		double total = 0;
		for (int i = 0; i < DUE_DATES; i++) {
			total += getYield(i);
		}
		return total;
	}

	/** Matrix: Zeile 0 Gesamtsteuerwert, Zeile 1 Ertrag und geldwerte Leistung, je in der Spalte des Abschnitts */
	@Override
	public double[][] getMatrix() {
		double[][] matrix = new double[4][4];
		matrix[0][getCategory()] = getTaxValue();
		matrix[1][getCategory()] = getGrossYield();
		return matrix;
	}

	@Override
	public double getGrossYield() {
		return getTotalYield() + values[9];
	}
}
