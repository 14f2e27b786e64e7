package ch.beldador.et.ag.utils.securities.positions;

import ch.beldador.et.lib.types.Location;

/**
 * Darlehen (Guthaben aus gewährtem Darlehen) im Wertschriftenverzeichnis.
 */
public class DarlehenPosition extends Security {

	private static final long serialVersionUID = 1L;

	/** @return Steuerwert des Darlehens */
	public double getLoanValue() {
		return getTaxValue();
	}

	// Angaben der Maske OtherAssetsPanel: die Art ist {@link #variant} (Steueroptionen.GUTHABEN_ARTEN), der Schuldner
	// {@link #name}, die Bezeichnung labels[0], die Laufzeit von/bis labels[3]/labels[4] (wie das Verzeichnis sie liest)

	/** Eingabe in Fremdwährung */
	public boolean foreignCurrency;
	/** Code der Fremdwährung */
	public String currencyCode = "";
	/** Einheit der Fremdwährung (Kurs je Einheit) */
	public int currencyUnit = 1;
	/** Steuerwert = 0 */
	public boolean taxValueZero;
	/** kein fester Verfall */
	public boolean noFixedMaturity;
	/** Kurs des Zinses (Jahresmittelkurs) */
	private double interestRate;
	private String street = "";
	private String zip = "";
	private String city = "";
	private long nominal;
	/** Steuerwert in der Währung des Guthabens */
	private long taxValueForeign;
	/** Zinsertrag in der Währung des Guthabens */
	private double interestIncome;
	/** mit Verrechnungssteuerabzug */
	private boolean withholdingTax;

	public DarlehenPosition() {
		labels = new String[] {"", "", "", "", ""};
		// Devisenkurs erst mit der Fremdwährung
		exchangeRate = 0;
	}

	/** Steuerwert in Franken */
	@Override
	public double getTaxValue() {
		return taxValueForeign * getPriceFactor();
	}

	/** Zinsertrag in Franken */
	@Override
	public double getGrossYield() {
		return interestIncome * (foreignCurrency ? interestRate / currencyUnit : 1);
	}

	/** @return Kurs je Einheit der Fremdwährung, 1 bei Franken */
	@Override
	public double getPriceFactor() {
		return foreignCurrency ? exchangeRate / currencyUnit : 1;
	}

	/** @return Rubrik: DA-1 mit pauschaler Steueranrechnung, sonst A mit, B ohne Verrechnungssteuer */
	@Override
	public int getCategory() {
		if (isFixed()) {
			return 2;
		}
		return withholdingTax ? 0 : 1;
	}

	/** @return Guthaben mit Laufzeit (Festgeld, Treuhandanlage, Geldmarktbuchforderung)? */
	public boolean isDateBased() {
		return variant >= 1 && variant <= 3;
	}

	public boolean isInland() {
		return !isForeign();
	}

	public void setDomicile(Location domicile) {
		setForeign(domicile == Location.AUSLAND);
	}

	public double getExchangeRate() {
		return exchangeRate;
	}

	public void setExchangeRate(double exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public double getInterestRate() {
		return interestRate;
	}

	public void setInterestRate(double interestRate) {
		this.interestRate = interestRate;
	}

	public String getDescription() {
		return labels[0];
	}

	public void setDescription(String description) {
		labels[0] = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public long getNominal() {
		return nominal;
	}

	public void setNominal(long nominal) {
		this.nominal = nominal;
	}

	public String getTermFrom() {
		return labels[3];
	}

	public void setTermFrom(String termFrom) {
		labels[3] = termFrom;
	}

	public String getTermTo() {
		return labels[4];
	}

	public void setTermTo(String termTo) {
		labels[4] = termTo;
	}

	public long getTaxValueForeign() {
		return taxValueForeign;
	}

	public void setTaxValueForeign(long taxValueForeign) {
		this.taxValueForeign = taxValueForeign;
	}

	public double getInterestIncome() {
		return interestIncome;
	}

	public void setInterestIncome(double interestIncome) {
		this.interestIncome = interestIncome;
	}

	public boolean isWithholdingTax() {
		return withholdingTax;
	}

	public void setWithholdingTax(boolean withholdingTax) {
		this.withholdingTax = withholdingTax;
	}
}
