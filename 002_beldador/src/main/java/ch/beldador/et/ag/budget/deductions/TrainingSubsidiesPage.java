/*
 * Prints a one-row block with the third-party contributions (line.deduction) of one training
 * statement, titled with the statement's description.
 */
package ch.beldador.et.ag.budget.deductions;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.data.deductions.WeiterbildungAufstellung;

import java.util.List;

/**
 * Beiträge Dritter (Arbeitgeber usw.) an eine Weiterbildung der Person.
 */
public class TrainingSubsidiesPage extends ValuesSection {

	private final WeiterbildungAufstellung line;

	public TrainingSubsidiesPage(boolean active, int offset, WeiterbildungAufstellung line) {
		super(active, "Beiträge Dritter an die Weiterbildung: " + line.description);
		this.line = line;
	}

	@Override
	protected void values(List<String[]> rows) {
		// This is the same value as the ./. Beiträge Dritter row on TrainingStatementPage.
		rows.add(money("Beiträge Dritter (Arbeitgeber usw.)", line.deduction));
	}
}
