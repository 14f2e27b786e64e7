/*
 * Prints the calculation for one training statement from the line's getters: course total, travel
 * total, meal costs with the day count in the label, gross, third-party contributions and the
 * deductible net value.
 */
package ch.beldador.et.ag.budget.deductions;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.data.deductions.WeiterbildungAufstellung;

import java.util.List;

/**
 * Aufstellung einer Weiterbildung: Kurskosten, Fahrtkosten, Verpflegung, Beiträge Dritter und
 * abzugsfähige Kosten.
 */
public class TrainingStatementPage extends ValuesSection {

	private final WeiterbildungAufstellung line;

	public TrainingStatementPage(boolean active, int offset, WeiterbildungAufstellung line) {
		super(active, "Aufstellung Weiterbildung: " + line.description);
		this.line = line;
	}

	@Override
	protected void values(List<String[]> rows) {
		rows.add(money("Kurskosten", line.training.getTotal()));
		rows.add(money("Fahrtkosten", line.getTravelTotal()));
		// mealDays is concatenated into the label, so 12 days reads as Mehrkosten der Verpflegung
		// (12 Tage).
		rows.add(money("Mehrkosten der Verpflegung (" + line.mealDays + " Tage)", line.mealCosts));
		rows.add(money("Gesamtkosten", line.getGross()));
		rows.add(money("./. Beiträge Dritter", line.deduction));
		rows.add(money("Abzugsfähige Kosten", line.getNet()));
	}
}
