package ch.beldador.et.ag.utils.securities.positions;

import ch.beldador.et.lib.data.RecordList;

/**
 * Die Zu- und Abgänge einer Position.
 */
public class TransactionList extends RecordList<Transaction> {

	private static final long serialVersionUID = 1L;

	/** @return Anzahl der Zu- bzw. Abgänge der Art ({@link Transaction#ZUGANG}, {@link Transaction#ABGANG}) */
	public int count(int kind) {
		int n = 0;
		for (Transaction t : this) {
			if (t.kind == kind) {
				n++;
			}
		}
		return n;
	}
}
