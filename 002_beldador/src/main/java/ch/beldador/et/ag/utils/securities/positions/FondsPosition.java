/*
 * Holds a bank or postal account as a position of the securities list: the account number in the
 * inherited label, the bank name and place, and the balance, gross interest, fees and debit
 * interest in the account's currency. getPriceFactor converts those amounts into francs.
 * getTaxValue and getGrossYield multiply by it, and the inherited list columns and matrix call
 * them. The domicile is kept only in the inherited foreign flag, which also moves the account from
 * section A to B in getCategory.
 */
package ch.beldador.et.ag.utils.securities.positions;

import ch.beldador.et.lib.types.Location;

/**
 * Anteile an einem Anlagefonds im Wertschriftenverzeichnis.
 */
public class FondsPosition extends Security {

	private static final long serialVersionUID = 1L;

	/** @return Steuerwert der Fondsanteile */
	public double getFundValue() {
		// Goes through the overridden getTaxValue, so this is the converted balance, not the base
		// class's count times value per unit.
		return getTaxValue();
	}

	// Bank- oder Postkonto (Maske BankPostkontoDialog); die Kontonummer bzw. IBAN ist {@link #label}

	/** Kontoart (Steueroptionen.BANKKONTO_ARTEN; 3 Postkonto) */
	public byte bezeichnungCode;
	/** Konto in Fremdwährung, mit Währung, Einheit und Kurs */
	public boolean fremdwaehrung;
	public String waehrungCode = "";
	/**
	 * Divisor for kurs; the default 1 treats kurs as the rate for a single unit of the currency.
	 */
	public int einheit = 1;
	/** der Benutzer hat die Frage nach dem Eröffnungsdatum beantwortet */
	public boolean openingDateChecked;
	private double kurs;
	private boolean ohneIban;
	private String bankName = "";
	private String bankOrt = "";
	private boolean verrechnungssteuer;
	private double saldoFw;
	private double bruttoFw;
	private boolean kontospesenSollzins;
	private double kontospesenFw;
	private double sollzinsFw;
	private boolean saldoNull;
	private boolean neuSaldiert;
	private String eroeffnungsdatum = "";
	private String saldierungsdatum = "";

	/** Saldo (Steuerwert) in Franken */
	@Override
	public double getTaxValue() {
		// Example: saldoFw 5000 in a foreign currency with kurs 110 and einheit 100 gives 5000 *
		// 1.1 = 5500 francs.
		return saldoFw * getPriceFactor();
	}

	/** Bruttozins in Franken */
	@Override
	public double getGrossYield() {
		return bruttoFw * getPriceFactor();
	}

	/** @return Kurs je Einheit der Fremdwährung, 1 bei Franken */
	@Override
	public double getPriceFactor() {
		// Without the foreign-currency flag, kurs and einheit are ignored, so a rate left over
		// from an earlier foreign account has no effect.
		return fremdwaehrung ? kurs / einheit : 1;
	}

	public String getKontonummer() {
		return label;
	}

	public void setKontonummer(String kontonummer) {
		label = kontonummer;
	}

	public boolean isOhneIban() {
		return ohneIban;
	}

	public void setOhneIban(boolean ohneIban) {
		this.ohneIban = ohneIban;
	}

	public String getBankName() {
		return bankName;
	}

	/** @return Bezeichnung des Kontos: die Bank */
	@Override
	public String getDescription() {
		// Column 2 of getField and the section header therefore show the bank name instead of
		// labels[0].
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankOrt() {
		return bankOrt;
	}

	public void setBankOrt(String bankOrt) {
		this.bankOrt = bankOrt;
	}

	public Location getDomicile() {
		return isForeign() ? Location.AUSLAND : Location.INLAND;
	}

	public void setDomicile(Location domicile) {
		// Any value other than AUSLAND, null included, stores the account as domestic.
		setForeign(domicile == Location.AUSLAND);
	}

	public boolean isAuslandKonto() {
		return isForeign();
	}

	/** Zins höchstens 200 Franken ohne Verrechnungssteuerabzug */
	public boolean isVerrechnungssteuer() {
		return verrechnungssteuer;
	}

	public void setVerrechnungssteuer(boolean verrechnungssteuer) {
		this.verrechnungssteuer = verrechnungssteuer;
	}

	public double getKurs() {
		return kurs;
	}

	public void setKurs(double kurs) {
		this.kurs = kurs;
	}

	public double getSaldoFw() {
		return saldoFw;
	}

	public void setSaldoFw(double saldoFw) {
		this.saldoFw = saldoFw;
	}

	public double getBruttoFw() {
		return bruttoFw;
	}

	/**
	 * Setter for bruttoFw, which getBruttoFw and getGrossYield read back.
	 */
	public void setBruttoertragFw(double bruttoFw) {
		this.bruttoFw = bruttoFw;
	}

	public boolean isKontospesenSollzins() {
		return kontospesenSollzins;
	}

	public void setKontospesenSollzins(boolean kontospesenSollzins) {
		this.kontospesenSollzins = kontospesenSollzins;
	}

	public double getKontospesenFw() {
		return kontospesenFw;
	}

	public void setKontospesenFw(double kontospesenFw) {
		this.kontospesenFw = kontospesenFw;
	}

	public double getSollzinsFw() {
		return sollzinsFw;
	}

	public void setSollzinsFw(double sollzinsFw) {
		this.sollzinsFw = sollzinsFw;
	}

	public boolean isSaldoNull() {
		return saldoNull;
	}

	/**
	 * Pairs with isSaldoNull; getTaxValue does not read this flag and uses saldoFw alone.
	 */
	public void setSaldoIstNull(boolean saldoNull) {
		this.saldoNull = saldoNull;
	}

	/** im Steuerjahr eröffnet oder saldiert */
	public boolean isNeuSaldiert() {
		return neuSaldiert;
	}

	public void setNeuSaldiert(boolean neuSaldiert) {
		this.neuSaldiert = neuSaldiert;
	}

	public String getEroeffnungsdatum() {
		return eroeffnungsdatum;
	}

	public void setEroeffnungsdatum(String eroeffnungsdatum) {
		this.eroeffnungsdatum = eroeffnungsdatum;
	}

	public String getSaldierungsdatum() {
		return saldierungsdatum;
	}

	public void setSaldierungsdatum(String saldierungsdatum) {
		this.saldierungsdatum = saldierungsdatum;
	}
}
