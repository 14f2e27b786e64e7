package ch.beldador.et.ag.utils.model.result;

import java.io.Serializable;

/**
 * Ergebnis der Steuerberechnung (Seite "Steuerberechnung") und die Steuerfüsse, die der Benutzer
 * dort eingibt. Die Werte {@link #values}: 0 steuerbares Einkommen, 1 Tarifsatz Einkommen (%),
 * 2 einfache Einkommenssteuer, 3 steuerbares Vermögen, 4 Tarifsatz Vermögen (‰), 5 einfache
 * Vermögenssteuer, 6 Total einfache Steuer, 7 Kantonssteuer, 8 Steuerfuss Gemeinde, 9-11
 * Steuerfüsse Kirche 1-3, 12 Feuerwehrsteuer, 13 Total Kantons- und Gemeindesteuern, 14
 * steuerbares Einkommen Bund, 15 direkte Bundessteuer, 16 Total, 17/18 Entlastung qualifizierter
 * Beteiligungen Privat/Geschäft, 19 steuerbares Einkommen Bund nach Entlastung, 20/21 Einkommenssteuer
 * normal/privilegiert.
 */
public class TaxValues implements Serializable {

	private static final long serialVersionUID = 1L;

	public double[] values = new double[22];
	/** steuerbares Einkommen Kanton (Ziffer 600) */
	public int year;
	/** steuerbares Einkommen Bund */
	public int federalIncome;
	/** steuerbares Vermögen (Ziffer 800) */
	public int wealthKey;
	/** Tarif Einkommen und Vermögen: "A" Grundtarif, "B" Verheiratete und Alleinstehende mit Kindern */
	public String incomeTariff = "A";
	public String wealthTariff = "A";
	/** Steuerfüsse in Prozent der einfachen Steuer */
	public int municipalityPercent;
	public int churchPercent1;
	public int churchPercent2;
	public int churchPercent3;
	/** Konfession der Kirchensteuer 1-3 (0 röm.-kath., 1 ref., 2 christkath., Sonderkirche; -1 keine) */
	public int type1 = -1;
	public int type2 = -1;
	public int type3 = -1;
}
