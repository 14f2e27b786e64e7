/*
 * Prints the result figures of one self-employment IncomeData, with its company name in the title.
 * The values come straight from the income's fields and getters in a fixed row order.
 */
package ch.beldador.et.ag.budget.pension;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.model.data.IncomeData;

import java.util.List;

/**
 * Ergebnis der selbständigen Erwerbstätigkeit: Reingewinn/Verlust, davon Ausland, Verlustvortrag, Kapitalgewinn,
 * Familienzulagen und die verbuchten BVG-Beiträge.
 */
public class SideIncomeDetailsPage extends ValuesSection {

	private final IncomeData income;

	public SideIncomeDetailsPage(boolean active, IncomeData income) {
		super(active, "Ergebnis " + income.company);
		this.income = income;
	}

	@Override
	protected void values(List<String[]> rows) {
		rows.add(money("Reingewinn/Verlust", income.total));
		rows.add(money("davon Ausland", income.abroad));
		rows.add(money("Verlustvortrag", income.lossCarryforward));
		rows.add(money("Kapitalgewinn", income.capitalGain));
		// The family allowance is labelled as booked only when getBookingState returns 1. Any
		// other state keeps the plain label and prints the same amount.
		rows.add(money("Familienzulagen" + (income.getBookingState() == 1 ? " (verbucht)" : ""), income.getFamilyAllowance()));
		rows.add(money("Beiträge BVG (verbucht)", income.getBvgOrdinary()));
		rows.add(money("Einkauf BVG (verbucht)", income.getBvgPurchase()));
	}
}
