package ch.beldador.et.ag.utils.model.income;

/**
 * Tag- und Sitzungsgelder, Spesen und Ersatzeinkommen.
 */
public class AllowanceIncome {

	/** Ein Spesenposten. */
	public static class AllowanceEntry {
		/** Arten der Spesen */
		public static final int FAHRTKOSTEN = 1;
		public static final int VERPFLEGUNG = 2;
		public static final int UNTERKUNFT = 3;
	}
}
