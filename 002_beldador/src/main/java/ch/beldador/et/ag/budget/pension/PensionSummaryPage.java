/*
 * Repeats the pension and replacement income totals from PensionOverviewPage.totals in a different
 * order and adds their sum. The labels map to indexes 1, 2, 3, 4, 0 and 5 of that array.
 */
package ch.beldador.et.ag.budget.pension;

import ch.beldador.et.ag.budget.common.ValuesSection;

import java.util.List;

/**
 * Zusammenfassung der Renten und Ersatzeinkünfte: Total je Art.
 */
public class PensionSummaryPage extends ValuesSection {

	public PensionSummaryPage(boolean active) {
		super(active, "Zusammenfassung Renten und Ersatzeinkünfte");
	}

	@Override
	protected void values(List<String[]> rows) {
		final double[] total = PensionOverviewPage.totals();
		rows.add(money("Renten AHV/IV, UVG, Militärversicherung", total[1]));
		rows.add(money("Renten Pensionskasse, Säule 3a und übrige (steuerbar)", total[2]));
		rows.add(money("Leibrenten (steuerbarer Anteil)", total[3]));
		rows.add(money("Kapitalleistungen", total[4]));
		rows.add(money("Taggelder", total[0]));
		rows.add(money("Übrige Einkünfte", total[5]));
		// The sum covers all six entries; for example, {100, 200, 0, 0, 50, 10} gives 360.
		rows.add(money("Total", total[1] + total[2] + total[3] + total[4] + total[0] + total[5]));
	}
}
