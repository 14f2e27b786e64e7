/*
 * Lists every commuting trip of the given wage statements in one table. The constructor copies the
 * trips of all incomes into one list, ordered by income and then by each income's trips. rowCount
 * and row read only that list.
 */
package ch.beldador.et.ag.budget.pension.expenses;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.data.records.TravelCostRecord;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;

import java.util.ArrayList;
import java.util.List;

/**
 * Fahrten zum Arbeitsort der Person: eine Zeile je Fahrt mit Verkehrsmittel, Strecke, Kilometern, Arbeitstagen und
 * Kosten.
 */
public class ExpensesDetailsPage extends TableSection {

	/**
	 * This list is filled once in the constructor, so trips added to an income afterwards do not
	 * appear.
	 */
	private final List<TravelCostRecord> trips = new ArrayList<TravelCostRecord>();

	public ExpensesDetailsPage(boolean active, int offset, AllowanceIncome[] incomes) {
		super(active, "Fahrten zum Arbeitsort", new int[] { 0, 120, 300, 365, 420, 535 }, "Verkehrsmittel", "Strecke",
				"km", "Tage", "Kosten");
		for (AllowanceIncome income : incomes) {
			trips.addAll(income.trips);
		}
	}

	@Override
	protected int rowCount() {
		return trips.size();
	}

	@Override
	protected String[] row(int index) {
		final TravelCostRecord t = trips.get(index);
		final int mode = t.transportMode.getCode();
		// A mode code at or beyond the length of MODE_LABELS prints an empty label instead of
		// throwing.
		return new String[] { mode < TravelCostRecord.MODE_LABELS.length ? TravelCostRecord.MODE_LABELS[mode] : "",
				t.fromPlace + " - " + t.toPlace, money(t.getKm()), "" + t.workdays, money(t.getAmount()) };
	}

	@Override
	protected boolean isNumber(int column) {
		// The km, days and costs columns are numeric.
		return column >= 2;
	}
}
