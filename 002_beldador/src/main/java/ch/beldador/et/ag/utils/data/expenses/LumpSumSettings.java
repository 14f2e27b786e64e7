package ch.beldador.et.ag.utils.data.expenses;

import java.io.Serializable;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.tax.utils.AppSettings;

/**
 * Pauschaler oder effektiver Berufsabzug je Person (0 Einzelperson/Ehemann/PartnerIn,
 * 1 Ehefrau/PartnerIn).
 */
public class LumpSumSettings implements Serializable {

	private static final long serialVersionUID = 1L;

	/** effektive Abzüge statt des Pauschalabzugs geltend machen */
	public boolean enabled;
	/** je Person: effektiver Abzug */
	public boolean[] lumpSumFlags = new boolean[2];
	/** je Person: Betrag des effektiven Abzugs */
	public long[] lumpSumAmounts = new long[2];

	/** @return Pauschalabzug der Person: 3% des Nettolohns, mindestens 2000, höchstens 4000 Franken */
	public long getDefaultAmount(int person) {
		long wage = TaxData.Accounts.getWage(person);
		if (wage <= 0) {
			return 0;
		}
		return Math.min(AppSettings.LONG_4000, Math.max(AppSettings.LONG_2000_A, Math.round(wage * AppSettings.RATE_003)));
	}
}
