package ch.beldador.et.ag.utils.securities.positions;

import ch.beldador.et.ag.utils.data.securities.SecurityList;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.types.SecurityTypes.SecurityType;

/**
 * Anteilschein (Genossenschaft) im Wertschriftenverzeichnis; die Obligation (BondDialog) ist eine solche Position
 * mit Nennwert, Zinssatz, Ausgabe und Verfall. Ertragszeilen, Kursliste-Merkmale und Domizil wie beim Fonds.
 */
public class AnteilscheinPosition extends Bond {

	private static final long serialVersionUID = 1L;

	/** Erträge laut Kursliste: 0 steuerbar, 1 fehlen (von Hand), 2 ohne steuerbaren Betrag */
	public byte ertragMode;
	/** Steuerwert der Kursliste in Franken */
	public boolean chf;
	/** Devisenkurs der Kursliste */
	public double factor;
	/** Nennwert je Stück laut Kursliste */
	public double nominalValue;
	/** Summe der einmaligen Verzinsung (Agio) je Nennwert laut Kursliste */
	public double rate;
	/** hat eine einmalige Verzinsung laut Kursliste */
	public boolean reversed;
	public boolean ohneVerfall;
	/** in Fremdwährung erfasst (Devisenkurs von Hand) */
	public boolean fremdwaehrung;
	public String waehrung = "";
	/** Kurs je Stück statt in Prozent */
	public boolean priced;
	private int steuerwertFehlt;
	/** Zahltag der einmaligen Verzinsung */
	private String sourceText;
	private String issuer = "";
	private double zinssatz;
	private String issueValue = "";
	private String expiryValue = "";
	private int currencyId;
	private boolean steuerwertNull;
	private boolean steuerwertTrotzVerfall;
	private boolean ertragImJahr;
	private boolean oneTimeInterest;
	private double oneTimeInterestValue;
	private boolean agioVst;

	public AnteilscheinPosition() {
		type = SecurityType.WS_OBLIGATION;
	}

	/** @return Nennwert des Bestands (die Menge der Position, gegen die Zu-/Abgänge und Termine geprüft werden) */
	public double getNominal() {
		return getQuantity();
	}

	public void setNominal(double nominal) {
		setQuantity(nominal);
	}

	public int getSteuerwertFehlt() {
		return steuerwertFehlt;
	}

	public void setSteuerwertFehlt(int steuerwertFehlt) {
		this.steuerwertFehlt = steuerwertFehlt;
	}

	public String getSourceText() {
		return sourceText;
	}

	public void setSourceText(String sourceText) {
		this.sourceText = sourceText;
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	/** @return Bezeichnung der Obligation: der Emittent */
	@Override
	public String getDescription() {
		return issuer;
	}

	public double getZinssatz() {
		return zinssatz;
	}

	public void setZinssatz(double zinssatz) {
		this.zinssatz = zinssatz;
	}

	/** @return Ausgabe: Datum (Art 1) oder Jahr */
	public String getIssueValue() {
		return issueValue;
	}

	public void setIssueValue(String issueValue) {
		this.issueValue = issueValue;
	}

	/** @return Verfall: Datum (Art 1) oder Jahr */
	public String getExpiryValue() {
		return expiryValue;
	}

	public void setExpiryValue(String expiryValue) {
		this.expiryValue = expiryValue;
	}

	public int getCurrencyId() {
		return currencyId;
	}

	public void setCurrencyId(int currencyId) {
		this.currencyId = currencyId;
	}

	public boolean isSteuerwertNull() {
		return steuerwertNull;
	}

	public void setSteuerwertNull(boolean steuerwertNull) {
		this.steuerwertNull = steuerwertNull;
	}

	public boolean isSteuerwertTrotzVerfall() {
		return steuerwertTrotzVerfall;
	}

	public void setSteuerwertTrotzVerfall(boolean steuerwertTrotzVerfall) {
		this.steuerwertTrotzVerfall = steuerwertTrotzVerfall;
	}

	public boolean isErtragImJahr() {
		return ertragImJahr;
	}

	public void setErtragImJahr(boolean ertragImJahr) {
		this.ertragImJahr = ertragImJahr;
	}

	public boolean isOneTimeInterest() {
		return oneTimeInterest;
	}

	public void setOneTimeInterest(boolean oneTimeInterest) {
		this.oneTimeInterest = oneTimeInterest;
	}

	public double getOneTimeInterestValue() {
		return oneTimeInterestValue;
	}

	public void setOneTimeInterestValue(double oneTimeInterestValue) {
		this.oneTimeInterestValue = oneTimeInterestValue;
	}

	/** @return unterliegt die einmalige Verzinsung der Verrechnungssteuer? */
	public boolean isAgioVst() {
		return agioVst;
	}

	public void setAgioVst(boolean agioVst) {
		this.agioVst = agioVst;
	}

	/** @return Franken je Einheit bei Eingabe in Fremdwährung (Kurs je {@link #scale} Einheiten), sonst 1 */
	private double chfFactor(double kurs) {
		return fremdwaehrung ? kurs / scale : 1;
	}

	/** @return Steuerwert in Franken: Steuerwert (Fw) zum Devisenkurs des Steuerwerts */
	@Override
	public double getTaxValue() {
		return getTotal() * chfFactor(getCostBasis());
	}

	/**
	 * @return Bruttoertrag in Franken: die Zinsen der Termine (je auf 5 Rappen gerundet) und die einmalige
	 *         Verzinsung zum Kurs des letzten Termins mit Kurs (sonst dem des Steuerwerts)
	 */
	@Override
	public double getGrossYield() {
		double sum = 0;
		double kurs = getCostBasis();
		for (Row row : rows) {
			sum += AppUtils.roundToFiveRappen(row.getPrice() * chfFactor(row.getFactor()));
			if (row.getFactor() != 0) {
				kurs = row.getFactor();
			}
		}
		return oneTimeInterest ? sum + AppUtils.roundToFiveRappen(oneTimeInterestValue * chfFactor(kurs)) : sum;
	}

	/** @return nicht rückforderbare ausländische Steuer (DA-1): Bruttoertrag × Satz */
	public double getShareValue() {
		return SecurityList.getNonRefundableTax(this);
	}

	/** @return Zins des Termins in Franken (erfasst wird der Betrag, nicht der Zins je Stück) */
	@Override
	public double getRowValue(int row) {
		return rows[row].getPrice() * chfFactor(rows[row].getFactor());
	}

	/** @return Zins des Termins je Einheit des Nennwerts per Termin in Franken */
	@Override
	public double getPerUnit(int row) {
		return rows[row].quantity == 0 ? 0 : getRowValue(row) / rows[row].quantity;
	}

	/** @return Währung (ID) der Obligation */
	@Override
	public int getCurrency() {
		return getCurrencyId();
	}
}
