/*
 * Shows the DA-1 credit split into dividends, from getCredit(1), and interest, from getCredit(2),
 * plus the credit total, each formatted with two decimal places.
 */
package ch.beldador.et.ag.budget.securities.dividend;

import ch.beldador.et.ag.budget.TaxFormPrinter;
import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.data.TaxData;

import java.util.List;

/**
 * Pauschale Steueranrechnung (DA-1): die angerechnete nicht rückforderbare Steuer auf Dividenden und Zinsen.
 */
public class CreditPage extends ValuesSection {

	public CreditPage(boolean active) {
		super(active, "Pauschale Steueranrechnung (DA-1)");
	}

	@Override
	protected void values(List<String[]> rows) {
		rows.add(new String[] { "Anrechnung auf Dividenden", TaxFormPrinter.formatMoneyDigits(TaxData.AppContext.securities.getCredit(1), 2) });
		rows.add(new String[] { "Anrechnung auf Zinsen", TaxFormPrinter.formatMoneyDigits(TaxData.AppContext.securities.getCredit(2), 2) });
		// The total is fetched through getCreditTotal, not added up here from the two rows above.
		rows.add(new String[] { "Total Steueranrechnung", TaxFormPrinter.formatMoneyDigits(TaxData.AppContext.securities.getCreditTotal(), 2) });
	}
}
