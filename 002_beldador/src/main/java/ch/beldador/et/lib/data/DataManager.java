package ch.beldador.et.lib.data;

import ch.beldador.et.lib.AppUtils;

/**
 * Verwaltet die Daten der geöffneten Steuererklärung.
 */
public class DataManager {

	private static final DataManager instance = new DataManager();

	public static DataManager getInstance() {
		return instance;
	}

	/** Steuerjahr der geöffneten Erklärung. */
	public int getTaxYear() {
		return AppUtils.getGlobals().getYear();
	}
}
