package ch.beldador.et.ag.utils.securities.positions;

import ch.beldador.et.lib.data.Record;
import ch.beldador.et.lib.types.SecurityTypes.SecurityType;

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

	/** Bondfloor-Bewertung beim Verkauf eines Derivats (IUP) */
	public final Bondfloor bondfloor = new Bondfloor();

	/** Kauf und Verkauf eines Derivats zum Bondfloor (Preise in Franken, Kurse der Fremdwährung) */
	public static class Bondfloor implements Serializable {

		private static final long serialVersionUID = 1L;

		public String purchaseDate = "";
		public double purchasePrice;
		public double salePrice;
		public double purchaseFx;
		public double saleFx;
		/** Kauf- bzw. Verkaufswert aus der Kursliste */
		public boolean purchaseFromKursliste;
		public boolean saleFromKursliste;

		/** @return ist eine Bondfloor-Bewertung erfasst? */
		public boolean isAvailable() {
			return !purchaseDate.isEmpty();
		}

		public Boolean getPurchaseQuoteValue() {
			return purchaseFromKursliste;
		}

		public Boolean getSaleQuoteValue() {
			return saleFromKursliste;
		}
	}

	/**
	 * @param type Art der Position
	 * @param kind {@link #ZUGANG} oder {@link #ABGANG}
	 * @return Art der Bewegung im Wertschriftenverzeichnis: Konten und Guthaben werden eröffnet bzw. saldiert
	 */
	public static String toMovementType(SecurityType type, byte kind) {
		boolean account = type.isOneOf(SecurityType.WS_BANK, SecurityType.WS_GEM_GUTHABEN);
		if (kind == ABGANG) {
			return account ? "Saldierung" : "Abgang";
		}
		return account ? "Eröffnung" : "Zugang";
	}
}
