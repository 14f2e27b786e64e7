package ch.beldador.et.lib.kursliste;

import ch.admin.estv.xmlns.ictax._2_0_0.kursliste.ExchangeRateYearEnd;

import java.util.Map;
import java.util.Set;

/**
 * Zugang zur Kursliste (im Programm mitgelieferte Liste oder Abfrage im Internet).
 */
public interface KLAdapter {

	/**
	 * Sucht Titel nach Valor (0: keine), sonst nach ISIN, sonst nach dem Namen der Gesellschaft.
	 *
	 * @param types die gesuchten Wertschriftenarten
	 */
	KLSearchResult search(int valorNr, String isin, String titel, Set<KLDataType> types);

	/** @return die Kurse der Kryptowährungen am Jahresende nach ihrer Bezeichnung */
	Map<String, ExchangeRateYearEnd> getKrypto();
}
