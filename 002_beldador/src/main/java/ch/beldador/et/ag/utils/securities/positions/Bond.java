package ch.beldador.et.ag.utils.securities.positions;

import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.types.Location;
import ch.beldador.et.lib.types.SecurityTypes.SecurityType;

/**
 * Anlagefonds im Wertschriftenverzeichnis: Anzahl Anteile, Steuerwert je Anteil (in Franken oder in der
 * Fremdwährung zum Devisenkurs) und die Ausschüttungen je Termin.
 */
public class Bond extends Security {

	private static final long serialVersionUID = 1L;

	/** Anzahl Ertragszeilen (Termine) */
	public static final int ROWS = 10;

	/** Ertragszeilen (Ausschüttungen) */
	public final Row[] rows = new Row[ROWS];

	/** Kursliste: 1 ein Ertrag fehlt in der Liste, 2 kein steuerbarer Ertrag */
	public byte mark;
	/** Kursliste: IUP (Zinsen überwiegend einmalverzinslich) */
	public boolean iup;
	/** Beträge gerundet übernommen */
	public boolean rounded;
	/** Kurs in Prozent */
	public boolean percent;
	/** Steuerwert je Anteil laut Kursliste */
	public double steuerwert;
	/** Eingabe in Fremdwährung */
	public boolean hasPrice;
	/** Währung (Code) der Eingabe in Fremdwährung */
	public String remark = "";
	/** Einheit der Fremdwährung (Kurs je 1 bzw. 100 Einheiten) */
	public int scale = 1;
	/** Steuerwert = 0 */
	public boolean checked;

	private boolean fromKursliste;
	/** Kursliste: Steuerwert fehlt (0 nein) */
	private int kind;
	private String fromDate = "";
	private String toDate = "";
	private Location location = Location.INLAND;
	private boolean multipleCoupons;
	private boolean updated;

	public Bond() {
		type = SecurityType.WS_FONDS;
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new Row(i);
		}
	}

	/** löscht die Angaben der Kursliste in den Ertragszeilen */
	public void refreshRows() {
		for (Row row : rows) {
			row.reset();
		}
	}

	public boolean isFromKursliste() {
		return fromKursliste;
	}

	public void setFromKursliste(boolean fromKursliste) {
		this.fromKursliste = fromKursliste;
	}

	/** @return aus einem Import erzeugt (noch nicht bearbeitet) */
	public boolean isGenerated() {
		return isUneditedImport();
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public int getKind() {
		return kind;
	}

	public String getValorNr() {
		return label;
	}

	public void setValorNr(String valorNr) {
		label = valorNr;
	}

	public String getTitel1() {
		return labels[0];
	}

	public void setTitel1(String titel) {
		labels[0] = titel;
	}

	public String getTitel2() {
		return labels[1];
	}

	public void setTitel2(String titel) {
		labels[1] = titel;
	}

	public String getFromDate() {
		return fromDate;
	}

	public void setFromDate(String fromDate) {
		this.fromDate = fromDate;
	}

	public String getToDate() {
		return toDate;
	}

	public void setToDate(String toDate) {
		this.toDate = toDate;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
		setForeign(location == Location.AUSLAND);
	}

	/** Anzahl Anteile per Ende Jahr */
	public double getQuantity() {
		return values[0];
	}

	public void setQuantity(double quantity) {
		values[0] = quantity;
	}

	/** Devisenkurs der Fremdwährung per Ende Jahr */
	public double getCostBasis() {
		return exchangeRate;
	}

	public void setCostBasis(double rate) {
		exchangeRate = rate;
	}

	/** Steuerwert je Anteil (in der Währung der Eingabe) */
	public double getTotal() {
		return values[1];
	}

	public void setTotal(double total) {
		values[1] = total;
	}

	public boolean hasMultipleCoupons() {
		return multipleCoupons;
	}

	public void setMultipleCoupons(boolean multipleCoupons) {
		this.multipleCoupons = multipleCoupons;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	public boolean isUpdated() {
		return updated;
	}

	/** Franken je Einheit der Eingabe: Devisenkurs je Einheit der Fremdwährung, 1 in Franken */
	@Override
	public double getPriceFactor() {
		return hasPrice ? exchangeRate / scale : 1;
	}

	/** @return Summe der Ausschüttungen in Franken (je Termin auf 5 Rappen gerundet) */
	@Override
	public double getGrossYield() {
		double sum = 0;
		for (Row row : rows) {
			double factor = hasPrice ? row.getFactor() / scale : 1;
			sum += AppUtils.roundToFiveRappen(row.quantity * row.getPrice() * factor);
		}
		return sum;
	}

	/** @return Ertrag je Stück der Zeile in Franken */
	public double getPerUnit(int row) {
		return rows[row].getPrice() * (hasPrice ? rows[row].getFactor() / scale : 1);
	}

	/** @return Ertrag der Zeile in Franken */
	public double getRowValue(int row) {
		return rows[row].quantity * getPerUnit(row);
	}

	/** @return Anzahl der Ertragszeilen mit einem Betrag mit Verrechnungssteuer (im Ausdruck eine Zeile mehr) */
	public int countNonZeroRows() {
		int count = 0;
		for (Row row : rows) {
			if (row.computed != 0) {
				count++;
			}
		}
		return count;
	}

	/** @return Anzahl der Ertragszeilen bis zur letzten erfassten */
	@Override
	public int countActiveRows() {
		int count = 0;
		for (int i = 0; i < rows.length; i++) {
			if (rows[i].quantity != 0 || rows[i].getPrice() != 0 || rows[i].unit != null && !rows[i].unit.isEmpty()) {
				count = i + 1;
			}
		}
		return count;
	}

	/** @return passen die Anzahl per Termin zu den Zu-/Abgängen (Bestandesplausibilisierung)? */
	@Override
	public boolean isValid() {
		try {
			return new ch.beldador.et.ag.utils.data.securities.positions.PositionCheck(this).isEmpty();
		} catch (java.text.ParseException e) {
			return false;
		}
	}

	// Aktien und Optionen (AktieOptionDialog)

	/** Kursliste: Steuerwert übernommen */
	public boolean valuesFromKursliste;
	/** Kursliste: Erträge übernommen */
	public boolean incomeFromKursliste;
	/** Land des Titels (ID in {@code CountryRegistry}), -1 ohne */
	private int currency = -1;
	/** Gratisaktien/andere geldwerte Leistungen */
	private boolean gratisaktien;
	/** mit zusätzlichem Steuerrückbehalt USA */
	private boolean usaRueckbehalt;

	/** @return Land des Titels (ID), -1 ohne */
	@Override
	public int getCurrency() {
		return currency;
	}

	public void setCurrency(short currency) {
		this.currency = currency;
	}

	public boolean getGratisaktien() {
		return gratisaktien;
	}

	public void setGratisaktien(boolean gratisaktien) {
		this.gratisaktien = gratisaktien;
	}

	public boolean getUsaRueckbehalt() {
		return usaRueckbehalt;
	}

	public void setUsaRueckbehalt(boolean usaRueckbehalt) {
		this.usaRueckbehalt = usaRueckbehalt;
	}
}
