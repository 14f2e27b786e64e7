package ch.beldador.compos;

/**
 * Zahl, die in einer Tabelle mit einer festen Anzahl Nachkommastellen gezeigt wird.
 */
public class NumberValue implements Comparable<NumberValue> {

	public final double value;
	public final int decimals;

	public NumberValue(double value, int decimals) {
		this.value = value;
		this.decimals = decimals;
	}

	@Override
	public int compareTo(NumberValue other) {
		return Double.compare(value, other.value);
	}

	@Override
	public String toString() {
		return CompoLib.formatGrouped(value, decimals);
	}
}
