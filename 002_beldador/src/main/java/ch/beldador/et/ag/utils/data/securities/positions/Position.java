package ch.beldador.et.ag.utils.data.securities.positions;

import ch.beldador.et.ag.utils.securities.positions.Security;

/**
 * Position mit Konto bei einer Bank, z.B. ein Grabfonds: Konto, Bank, Saldo und Bruttoertrag.
 */
public class Position extends Security {

	private static final long serialVersionUID = 1L;

	private String bankOrt = "";
	private long grabAnzahl;
	/** Grabart, ID in {@code Steueroptionen.GRABARTEN} */
	private byte grabArt;
	private double saldo;
	private double bruttoertrag;

	/** @return Konto-Nr.: die Nummer der Position im Verzeichnis */
	public String getKontoNummer() {
		return label;
	}

	public void setKontoNummer(String kontoNummer) {
		label = kontoNummer;
	}

	/** @return Kontoart, ID in {@code Steueroptionen.KONTOARTEN}: die Unterart der Position im Verzeichnis */
	public byte getKontoArt() {
		return variant;
	}

	public void setKontoArt(byte kontoArt) {
		variant = kontoArt;
	}

	/** @return Bank: die Bezeichnung der Position im Verzeichnis */
	public String getBankName() {
		return labels[0];
	}

	public void setBankName(String bankName) {
		labels[0] = bankName;
	}

	public String getBankOrt() {
		return bankOrt;
	}

	public void setBankOrt(String bankOrt) {
		this.bankOrt = bankOrt;
	}

	public long getGrabAnzahl() {
		return grabAnzahl;
	}

	public void setGrabAnzahl(long grabAnzahl) {
		this.grabAnzahl = grabAnzahl;
	}

	public byte getGrabArt() {
		return grabArt;
	}

	public void setGrabArt(byte grabArt) {
		this.grabArt = grabArt;
	}

	public double getSaldo() {
		return saldo;
	}

	public void setSaldo(double saldo) {
		this.saldo = saldo;
	}

	public double getBruttoertrag() {
		return bruttoertrag;
	}

	public void setBruttoertrag(double bruttoertrag) {
		this.bruttoertrag = bruttoertrag;
	}

	/** Steuerwert: der Saldo */
	@Override
	public double getTaxValue() {
		return saldo * getPriceFactor();
	}

	@Override
	public double getGrossYield() {
		return bruttoertrag * getPriceFactor();
	}

	/** Zeile 0 Saldo, Zeile 1 Bruttoertrag: in A, in B neutralisiert (es bleibt der Verrechnungssteueranspruch) */
	@Override
	public double[][] getMatrix() {
		double[][] matrix = super.getMatrix();
		matrix[0][1] = -matrix[0][0];
		matrix[1][1] = -matrix[1][0];
		return matrix;
	}
}
