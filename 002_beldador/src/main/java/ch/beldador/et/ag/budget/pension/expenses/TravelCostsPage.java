/*
 * Prints one person's travel costs as a labelled block with a total. The rows come from the
 * expense record at offset, fetched afresh on each drawPage call because ValuesSection rebuilds
 * the rows every time.
 */
package ch.beldador.et.ag.budget.pension.expenses;

import ch.beldador.et.ag.budget.TaxFormPrinter;
import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.data.expenses.ExpenseRecord2;
import ch.beldador.et.ag.utils.data.expenses.ExpenseRecords;

import java.util.List;

/**
 * Fahrtkosten der Person: Kilometer und Kosten mit Motorrad und Auto (morgens/abends, über Mittag), Geschäftsfahrzeug,
 * übrige Verkehrsmittel und Wochenaufenthalt.
 */
public class TravelCostsPage extends ValuesSection {

	private final int offset;

	public TravelCostsPage(boolean active, int offset) {
		super(active, "Fahrtkosten " + ExpensesPage.person(offset));
		this.offset = offset;
	}

	@Override
	protected void values(List<String[]> rows) {
		final ExpenseRecord2 r = ExpenseRecords.getRecord(offset);
		// The kilometre figures are shown inside the labels and use the same formatting as the
		// amounts. The right-hand column holds only the costs.
		rows.add(money("Motorrad/Auto morgens und abends (" + TaxFormPrinter.formatMoney(r.commuteKm) + " km)", r.commuteAmount));
		rows.add(money("Motorrad/Auto über Mittag (" + TaxFormPrinter.formatMoney(r.lunchKm) + " km)", r.lunchAmount));
		rows.add(money("Geschäftsfahrzeug (" + TaxFormPrinter.formatMoney(r.businessKm) + " km)", r.businessAmount));
		rows.add(money("Übrige Verkehrsmittel", r.otherKm));
		rows.add(money("Wochenaufenthalt", r.weeklyStayCosts));
		rows.add(money("Total", r.totalOtherKm()));
	}
}
