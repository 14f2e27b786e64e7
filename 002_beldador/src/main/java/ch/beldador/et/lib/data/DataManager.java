package ch.beldador.et.lib.data;

import ch.beldador.et.ag.utils.data.TaxData;

import java.util.zip.CRC32;

/**
 * Verwaltet die Daten der geöffneten Steuererklärung.
 */
public class DataManager {

	private static final DataManager instance = new DataManager();

	/** Fingerabdruck der zuletzt gespeicherten oder geöffneten Daten */
	public static long savedFingerprint = computeFingerprint();

	public static DataManager getInstance() {
		return instance;
	}

	/** Steuerjahr der geöffneten Erklärung. */
	public int getTaxYear() {
		return TaxData.AppSettings.getTaxYear();
	}

	/** @return Fingerabdruck der aktuellen Daten; ändert sich mit jeder Änderung der Erklärung */
	public static long computeFingerprint() {
		CRC32 crc = new CRC32();
		crc.update(TaxData.toBytes());
		return crc.getValue();
	}

	/** Die Daten entsprechen nun der geöffneten bzw. gespeicherten Datei. */
	public static void fileOpened() {
		savedFingerprint = computeFingerprint();
	}
}
