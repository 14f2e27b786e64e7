package ch.beldador.et.lib.data;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.AppUtils;

import java.util.zip.CRC32;

/**
 * Verwaltet die Daten der geöffneten Steuererklärung: Dateiendungen, Beispielmodus und
 * den Fingerabdruck, an dem ungespeicherte Änderungen zu erkennen sind.
 */
public class DataManager {

	private static final DataManager instance = new DataManager();

	/** Fingerabdruck der zuletzt gespeicherten oder geöffneten Daten */
	public static long savedFingerprint = computeFingerprint();

	private static boolean exampleMode = false;

	private int counter = 0;

	public static DataManager getInstance() {
		return instance;
	}

	/** Steuerjahr der geöffneten Erklärung. */
	public int getTaxYear() {
		return TaxData.AppSettings.getTaxYear();
	}

	public boolean isPartialYear() {
		return TaxData.AppSettings.isPartialYear();
	}

	/**
	 * Endung der Dateien des Steuerjahres.
	 *
	 * @param kind 0 ganzjährige, 2 unterjährige Erklärung
	 */
	public static String getExtension(int kind) {
		return extension(kind, TaxData.AppSettings.getTaxYear());
	}

	/** Endungen der Dateien des Vorjahres, die importiert werden können. */
	public static String[] getImportExtensions(int kind) {
		int year = TaxData.AppSettings.getTaxYear() - 1;
		return new String[] {extension(0, year), extension(2, year)};
	}

	private static String extension(int kind, int year) {
		return (kind == 2 ? "etu" : "eta") + String.format("%02d", year % 100);
	}

	/** Endung der geöffneten Erklärung. */
	public String getFileExtension() {
		return getExtension(isPartialYear() ? 2 : 0);
	}

	public String getDefaultFileName() {
		return "Steuererklärung " + getTaxYear() + (isPartialYear() ? "uj" : "") + "." + getFileExtension();
	}

	/** Beschreibungen der Arten der Erklärung: ganzjährig, unterjährig im Steuerjahr, unterjährig im Folgejahr */
	public String[] getUjVersionTexts() {
		int year = getTaxYear();
		return new String[] {"Steuerpflicht vom 01.01." + year + " bis 31.12." + year,
				"<b>unterj\u00e4hrig " + year + ":</b> Beginn der Steuerpflicht im Jahr " + year + " (Zuzug aus dem Ausland, Tod des Ehepartners, "
						+ "Austritt aus der Quellensteuer) bis 31.12." + year,
				"<b>unterj\u00e4hrig " + (year + 1) + ":</b> Steuerpflicht ab 01.01." + (year + 1) + " bis zum Ende der Steuerpflicht im Jahr "
						+ (year + 1) + " (Wegzug ins Ausland, Tod, Eintritt in die Quellensteuer)"};
	}

	public static boolean isExampleMode() {
		return exampleMode;
	}

	/** Im Beispielmodus ist eine Beispielerklärung geöffnet; sie wird nicht gespeichert. */
	public static void setExampleMode(boolean mode) {
		exampleMode = mode;
	}

	/** Zähler der Datensätze beim Import */
	/** @return Name des Programms (Jahr und Kanton) */
	public String getProductName() {
		return AppUtils.getGlobals().getFullTitle();
	}

	/** @return Ausgabe: ganzjährige oder unterjährige Erklärung */
	public String getEdition() {
		return TaxData.AppSettings.isPartialYear() ? "unterjährig" : "ganzjährig";
	}

	public String getCopyright() {
		return "\u00a9 EasyTax AG";
	}

	public int getCounter() {
		return counter;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}

	/** @return Fingerabdruck der aktuellen Daten; ändert sich mit jeder Änderung der Erklärung */
	public static long computeFingerprint() {
		CRC32 crc = new CRC32();
		crc.update(TaxData.toBytes());
		return crc.getValue();
	}

	/** Vorjahr des Steuerjahres. */
	public int getPreviousYear() {
		return getTaxYear() - 1;
	}

	/** @return die Steuerperiode der geöffneten Erklärung */
	public int getCurrent() {
		return TaxData.AppSettings.getPeriod();
	}

	/** @return Jahr, in dem die Steuerperiode beginnt */
	public int getBeginYear(int period) {
		return period;
	}

	/** @return Stichtag (Ende) der Steuerperiode, TT.MM.JJJJ */
	public String getKeyDate(int period) {
		return "31.12." + period;
	}

	/** Die Daten entsprechen nun der geöffneten bzw. gespeicherten Datei. */
	public static void fileOpened() {
		savedFingerprint = computeFingerprint();
	}
}
