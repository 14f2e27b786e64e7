package ch.beldador.et.ag.utils.securities.positions;

import ch.beldador.et.lib.data.Record;
import ch.beldador.et.lib.records.EditableRecord;
import ch.beldador.et.lib.types.SecurityTypes.SecurityType;

import java.io.Serializable;

/**
 * Eine Position des Wertschriftenverzeichnisses (Konto, Wertschrift, Barschaft, Lotteriegewinn, ...).
 * Die Unterklassen tragen die Angaben ihrer Art.
 */
public class Security extends EditableRecord implements Record, Serializable {

	private static final long serialVersionUID = 1L;

	/** Art der Position */
	public SecurityType type;
	/** laufende Nummer im Verzeichnis */
	public int index;

	// Herkunft (SENG): Schenkung, Erbschaft, Nutzniessung, Geschäftsvermögen
	/** aus Schenkung */
	public boolean ordered;
	/** aus Erbschaft */
	public boolean Ordered;
	/** Nutzniessung */
	public boolean negative;
	/** Geschäftsvermögen */
	public boolean flagged;
	/** Person des Geschäftsvermögens: 0 Mann, 1 Frau */
	public byte level;
	/** ID der Schenkung bzw. Erbschaft, -1 ohne */
	public int flags = -1;

	/** pauschale Steueranrechnung (DA-1) beantragt */
	private boolean fixed;
	/** nicht rückforderbare ausländische Steuer in % */
	private double ratio;

	/** aus dem Vorjahr übernommen */
	private boolean fromPreviousYear;
	/** ausländische Position */
	private boolean foreign;

	public boolean isFixed() {
		return fixed;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	public double getRatio() {
		return ratio;
	}

	public void setRatio(double ratio) {
		this.ratio = ratio;
	}

	public boolean isFromPreviousYear() {
		return fromPreviousYear;
	}

	public void setFromPreviousYear(boolean fromPreviousYear) {
		this.fromPreviousYear = fromPreviousYear;
	}

	public boolean isForeign() {
		return foreign;
	}

	public void setForeign(boolean foreign) {
		this.foreign = foreign;
	}

	// Werte der Position (Wertschriftenverzeichnis)

	/** Unterart der Position (Zeile der Art im Verzeichnis) */
	public byte variant;
	/** Depotbank (Vermerk der Depot-Bank) */
	public String name = "";
	/** qualifizierte Beteiligung (mindestens 10 % an einer börsenkotierten Gesellschaft) */
	public boolean hasDepot;
	/** Anzahl Nachkommastellen der Stückzahl */
	public int decimals;
	/** Abzug auf dem Ertrag der qualifizierten Beteiligung */
	public double adjustment;
	/**
	 * Angaben der Position; die Stellen bedeuten je nach Art etwas anderes. Wertschriften:
	 * 0 Anzahl bzw. Nennwert, 1 Steuerwert je Stück (bei Obligationen Kurs in %), 2 Bruttoertrag je Stück.
	 */
	public double[] values = new double[16];
	/** Devisenkurs der Währung der Position (1 für CHF) */
	public double exchangeRate = 1.0;
	/** Nummer der Position: Valor, Konto-Nr. bzw. IBAN */
	public String label = "";
	/** Bezeichnung der Position (und weitere Angaben ihrer Art) */
	public String[] labels = {"", ""};
	/** Zu- und Abgänge der Position im Steuerjahr */
	public final TransactionList positions = new TransactionList();

	/** @return ist noch nichts erfasst? */
	@Override
	public boolean isBlank() {
		return label.isEmpty() && labels[0].isEmpty() && getTaxValue() == 0 && getGrossYield() == 0;
	}

	/** Abschnitte des Verzeichnisses (Rubriken) nach {@link #getCategory()}; Q markiert die qualifizierte Beteiligung */
	public static final String[] RUBRIKEN = {"A", "B", "DA-1", "Q"};

	/**
	 * @return Wert der Spalte im Wertschriftenverzeichnis: 0 Rubrik, 1 Art, 2 Bezeichnung, 3 Nummer/Valor,
	 *         4 Vermögen (Steuerwert), 5 Ertrag (Bruttoertrag)
	 */
	public Object getField(int fieldId) {
		switch (fieldId) {
		case 0:
			return RUBRIKEN[hasDepot ? 3 : getCategory()];
		case 1:
			return type == null ? "" : type.getLabel();
		case 2:
			return getDescription();
		case 3:
			return getDisplayLabel();
		case 4:
			return getTaxValue();
		default:
			return getGrossYield();
		}
	}

	/** @return Faktor, mit dem Beträge in der Währung der Position in Franken umgerechnet werden */
	public double getPriceFactor() {
		return exchangeRate;
	}

	/** @return Steuerwert in Franken */
	public double getTaxValue() {
		return values[0] * values[1] * getPriceFactor();
	}

	/** @return Bruttoertrag in Franken */
	public double getGrossYield() {
		return values[0] * values[2] * getPriceFactor();
	}

	/**
	 * @return Abschnitt des Verzeichnisses: 0 mit Verrechnungssteuer (A), 1 ohne (B), 2 mit pauschaler
	 *         Steueranrechnung (DA-1); eine qualifizierte Beteiligung bleibt in ihrem Abschnitt
	 */
	public int getCategory() {
		if (fixed) {
			return 2;
		}
		return foreign ? 1 : 0;
	}

	/** @return Zeile 0 Steuerwert, Zeile 1 Bruttoertrag, je in der Spalte des Abschnitts */
	public double[][] getMatrix() {
		double[][] matrix = new double[4][4];
		matrix[0][getCategory()] = getTaxValue();
		matrix[1][getCategory()] = getGrossYield();
		return matrix;
	}

	// Angaben der Position im Wertschriftenverzeichnis als XML (SecuritiesDeclarationBuilder)

	/** Anzahl bzw. Nennwert per Ende Vorjahr */
	public double value;

	/** @return Land (Aktien) bzw. Währung (ID) der Position, -1 ohne */
	public int getCurrency() {
		return -1;
	}

	/** @return Steuerwert je Stück (in der Währung der Eingabe) */
	public double getTotal() {
		return values[1];
	}

	/** @return Devisenkurs per Ende Jahr */
	public double getCostBasis() {
		return exchangeRate;
	}

	/** @return Kursliste: Steuerwert fehlt (0 nein) */
	public int getKind() {
		return 0;
	}

	/** @return Anzahl bzw. Nennwert per Ende Jahr als Text, leer ohne */
	public String getValueText() {
		return values[0] == 0 ? "" : ch.beldador.compos.CompoLib.formatPlain(values[0], decimals);
	}

	/** @return Nennwert (Obligationen) statt Anzahl */
	public boolean isSpecial() {
		return type != null && type.isOneOf(SecurityType.WS_OBLIGATION, SecurityType.WS_KASSENOBLIGATION);
	}

	/** @return passt der Bestand zu den Zu-/Abgängen (Bestandesplausibilisierung)? */
	public boolean isValid() {
		return true;
	}

	/** @return Herkunft: S Schenkung, E Erbschaft, N Nutzniessung, G Geschäftsvermögen */
	public String getFlagsText() {
		return (ordered ? "S" : "") + (Ordered ? "E" : "") + (negative ? "N" : "") + (flagged ? "G" : "");
	}

	/** @return Valor bzw. Konto-Nr. */
	public String getDisplayLabel() {
		return label;
	}

	/** @return Bezeichnung der Position */
	public String getDescription() {
		return labels[0];
	}

	/** @return 1. Zeile der Bezeichnung im Abschnitt */
	public String getHeader(int category) {
		return getDescription();
	}

	/** @return 2. Zeile der Bezeichnung im Abschnitt */
	public String getSubtitle(int category) {
		return labels.length > 1 ? labels[1] : "";
	}

	/** @return 3. Zeile der Bezeichnung im Abschnitt: die Depotbank */
	public String getSubtitle2(int category) {
		return name;
	}

	/** @return Text statt des Betrags (Zeile 0 Steuerwert, 1 Ertrag): "0" für einen Betrag 0 im eigenen Abschnitt */
	public String getRowLabel(int category, int row) {
		return category == getCategory() && getMatrix()[row][category] == 0 ? "0" : "";
	}

	/** @return Anzahl der erfassten Ertragszeilen */
	public int countActiveRows() {
		return 0;
	}

	/** @return Abschnitt der Ertragszeile (wie die Position) */
	public int getSpan(int row) {
		return getCategory();
	}

	/**
	 * Ertragszeile einer Position (Dividenden- bzw. Coupontermin): Anzahl per Termin, Termin, Ertrag je Stück
	 * in der Währung der Position und Devisenkurs; bei Titeln aus der Kursliste deren Angaben zum Ertrag.
	 */
	public static class Row implements Serializable {

		private static final long serialVersionUID = 1L;

		/** Index der Zeile */
		public final int position;
		/** Anzahl per Termin */
		public double quantity;
		/** Termin (Datum) */
		public String unit = "";
		/** Ertrag je Stück in der Währung der Position */
		private double price;
		/** Devisenkurs am Termin */
		private double factor;
		/** Betrag mit Verrechnungssteuer */
		public double computed;
		/** steuerbarer Ertrag je Stück laut Kursliste */
		public double target;
		/** Ertrag fehlt in der Kursliste: die Zeile wird von Hand erfasst */
		public boolean closed;
		/** Termin laut Kursliste (null: Zeile nicht aus der Kursliste) */
		public String expectedUnit;
		/** Ex-Datum laut Kursliste */
		public String unitSymbol;
		/** Zeichen der Kursliste (z.B. KEP) */
		public String tag;
		/** Wahldividende */
		public boolean choice;
		/** Rubrik: 0 mit, 1 ohne Verrechnungssteuer */
		public int typeCode;
		/** Ertragsart, ID in {@code Steueroptionen.ERTRAGSARTEN} (0 Dividende) */
		public byte ertragsart;

		public Row(int position) {
			this.position = position;
		}

		public double getPrice() {
			return price;
		}

		public void setPrice(double price) {
			this.price = price;
		}

		public double getFactor() {
			return factor;
		}

		public void setFactor(double factor) {
			this.factor = factor;
		}

		/** @return wird die Zeile von Hand erfasst (nicht von der Kursliste vorgegeben)? */
		public boolean isLockedRecursive() {
			return expectedUnit == null || closed;
		}

		/** übernimmt das Zeichen der Kursliste; @return war es dasselbe? */
		public boolean matchesTag(String tag) {
			boolean same = tag == null ? this.tag == null : tag.equals(this.tag);
			this.tag = tag;
			return same;
		}

		/** Wahldividende laut Kursliste */
		public void setText(boolean choice) {
			this.choice = choice;
		}

		/** @return keine Angaben: weder Anzahl, Ertrag noch Termin (die Zeile wird nicht aufgeführt) */
		public boolean isEmpty() {
			return quantity == 0 && price == 0 && (unit == null || unit.isEmpty());
		}

		/** löscht die Angaben der Kursliste */
		public void reset() {
			target = 0;
			closed = false;
			expectedUnit = null;
			unitSymbol = null;
			tag = null;
			choice = false;
			typeCode = 0;
		}
	}
}
