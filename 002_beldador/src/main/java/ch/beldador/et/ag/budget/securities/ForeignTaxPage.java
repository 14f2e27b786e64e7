/*
 * Shows three rows on non-refundable foreign withholding tax, all read from
 * TaxData.AppContext.securities: the amount, the chosen treatment, and the credit total.
 */
package ch.beldador.et.ag.budget.securities;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.data.TaxData;

import java.util.List;

/**
 * Nicht rückforderbare ausländische Quellensteuern (DA-1) und wie sie berücksichtigt werden: pauschale
 * Steueranrechnung oder Nettoabzug.
 */
public class ForeignTaxPage extends ValuesSection {

	public ForeignTaxPage(boolean active) {
		super(active, "Ausländische Quellensteuern (DA-1)");
	}

	@Override
	protected void values(List<String[]> rows) {
		rows.add(new String[] { "Nicht rückforderbare ausländische Steuern",
				formatMoneyDigits(TaxData.AppContext.securities.getNonRefundableTax()) });
		// creditGranted only picks the wording; the credit row below is printed in both cases.
		rows.add(new String[] { "Berücksichtigung", TaxData.AppContext.securities.creditGranted
				? "pauschale Steueranrechnung" : "Nettoabzug vom Bruttoertrag" });
		rows.add(new String[] { "Steueranrechnung", formatMoneyDigits(TaxData.AppContext.securities.getCreditTotal()) });
	}

	/**
	 * Delegates to TaxFormPrinter.formatMoneyDigits with two decimal places for these amounts.
	 */
	private static String formatMoneyDigits(double amount) {
		return ch.beldador.et.ag.budget.TaxFormPrinter.formatMoneyDigits(amount, 2);
	}
}
