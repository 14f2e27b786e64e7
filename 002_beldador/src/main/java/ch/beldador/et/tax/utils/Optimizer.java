package ch.beldador.et.tax.utils;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.expenses.LumpSumSettings;

/**
 * Prüft vor dem Druck die Wahl zwischen Pauschalabzug und effektiven übrigen Berufsauslagen: ist die
 * Pauschale einer Person höher als die geltend gemachten effektiven Kosten, weist der Ausdruck darauf hin.
 */
public final class Optimizer {

	private static final boolean[] optimized = new boolean[2];

	private Optimizer() {
	}

	/** Prüft die Abzüge der ersten Personen (1 steuerpflichtige Person, 2 auch Ehepartner/in). */
	public static void optimize(int persons) {
		final LumpSumSettings settings = TaxData.Accounts.lumpSumSettings;
		for (int person = 0; person < optimized.length; person++) {
			optimized[person] = person < persons && settings.lumpSumFlags[person]
					&& settings.getDefaultAmount(person) > settings.lumpSumAmounts[person];
		}
	}

	/** @return ist der Pauschalabzug der Person höher als ihre effektiven Kosten (nach {@link #optimize(int)})? */
	public static boolean isOptimized(int person) {
		return optimized[person];
	}
}
