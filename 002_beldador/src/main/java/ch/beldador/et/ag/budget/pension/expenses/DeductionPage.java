/*
 * Prints one person's travel cost deduction from the ExpenseRecord2 that ExpenseRecords.getRecord
 * returns for offset. ExpensesSummaryPage reads the same record and getters, so its travel rows
 * match these.
 */
package ch.beldador.et.ag.budget.pension.expenses;

import ch.beldador.et.ag.budget.TaxFormPrinter;
import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.data.expenses.ExpenseRecord2;
import ch.beldador.et.ag.utils.data.expenses.ExpenseRecords;

import java.util.List;

/**
 * Fahrtkostenabzug der Person: Kosten mit Motorrad, Auto und Geschäftsfahrzeug und die Abzüge, begrenzt für Bund und
 * Kanton.
 */
public class DeductionPage extends ValuesSection {

	private final int offset;

	public DeductionPage(boolean active, int offset) {
		super(active, "Fahrtkostenabzug " + ExpensesPage.person(offset));
		this.offset = offset;
	}

	@Override
	protected void values(List<String[]> rows) {
		final ExpenseRecord2 r = ExpenseRecords.getRecord(offset);
		// The kilometre count in the label is formatted with formatMoney, so it uses the same
		// number format as the amounts.
		rows.add(money("Motorrad, Auto, Geschäftsfahrzeug (" + TaxFormPrinter.formatMoney(r.driveTotalKm()) + " km)", r.driveAmount()));
		rows.add(money("Fahrtkosten total", r.totalOtherKm()));
		rows.add(money("Abzug Bund", r.midKm()));
		rows.add(money("Abzug Kanton", r.otherAmount()));
	}
}
