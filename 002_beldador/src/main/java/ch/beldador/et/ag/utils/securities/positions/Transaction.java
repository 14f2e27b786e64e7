package ch.beldador.et.ag.utils.securities.positions;

import ch.beldador.et.lib.data.Record;

import java.io.Serializable;

/**
 * Zu- oder Abgang einer Position im Steuerjahr (Zeile der Tabelle "Zu-/Abgänge").
 */
public class Transaction implements Record, Serializable {

	private static final long serialVersionUID = 1L;

	/** Spalten der Tabelle der Zu-/Abgänge */
	public static final String[] columnNames = {"Datum", "Zugang", "Abgang"};

	/** Art: Zugang */
	public static final int ZUGANG = 1;
	/** Art: Abgang */
	public static final int ABGANG = 2;

	/** Datum (TT.MM.JJJJ) */
	public String date = "";
	/** Art: {@link #ZUGANG} oder {@link #ABGANG} */
	public int kind;
	/** Anzahl bzw. Nennwert */
	public double quantity;

	public Transaction() {
	}

	public Transaction(String date, int kind, double quantity) {
		this.date = date;
		this.kind = kind;
		this.quantity = quantity;
	}

	/** @return Veränderung des Bestands (Zugang positiv, Abgang negativ) */
	public double getChange() {
		return kind == ABGANG ? -quantity : quantity;
	}
}
