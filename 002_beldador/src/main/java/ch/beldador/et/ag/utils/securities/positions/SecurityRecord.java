package ch.beldador.et.ag.utils.securities.positions;

import ch.beldador.et.lib.kursliste.Waehrung;

/**
 * Kryptowährung im Wertschriftenverzeichnis: eine Kryptowährung der Kursliste (oder eine andere,
 * frei bezeichnete) mit Anzahl und Steuerwert je Stück in Franken. Werte: 0 Anzahl, 1 Steuerwert je Stück.
 */
public class SecurityRecord extends Security {

	private static final long serialVersionUID = 1L;

	/** Code der Kryptowährung der Kursliste, null für eine andere */
	private String currency;
	/** eine Kryptowährung, die nicht in der Kursliste steht */
	private boolean other;
	/** Steuerwert 0 (z.B. wertlose Token) */
	private boolean zeroTaxValue;
	/** importiert und noch nicht bearbeitet */
	private boolean uneditedImport;

	/** Kryptowährungen haben eine Unterart (Zeile der Art im Verzeichnis) */
	public SecurityRecord() {
		variant = 1;
	}

	/** die Bezeichnung ist die der Position (labels[0]) */
	public void setDescription(String description) {
		labels[0] = description;
	}

	public double getCount() {
		return values[0];
	}

	public void setCount(double count) {
		values[0] = count;
	}

	public double getUnitValue() {
		return values[1];
	}

	public void setUnitValue(double unitValue) {
		values[1] = unitValue;
	}

	public boolean isZeroTaxValue() {
		return zeroTaxValue;
	}

	public void setZeroTaxValue(boolean zeroTaxValue) {
		this.zeroTaxValue = zeroTaxValue;
	}

	public boolean isOther() {
		return other;
	}

	public void setOther(boolean other) {
		this.other = other;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	/** @return ID der Währung ({@link Waehrung#getId()}), 0 ohne */
	public int getCurrencyId() {
		return currency == null ? 0 : Waehrung.getWaehrung(currency).getId();
	}

	public boolean isUneditedImport() {
		return uneditedImport;
	}

	/** @return Abschnitt B: Kryptowährungen tragen keine Verrechnungssteuer */
	@Override
	public int getCategory() {
		return 1;
	}

	/** @return Steuerwert in Franken: Anzahl mal Steuerwert je Stück (der schon in Franken ist) */
	@Override
	public double getTaxValue() {
		return zeroTaxValue ? 0 : getCount() * getUnitValue();
	}
}
