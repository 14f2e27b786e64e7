/*
 * Shows one flat-rate disability entry. Its helplessness grade appears as a word, the deaf and
 * kidney flags as ja or nein, and the stored amount as the flat deduction. The title appends
 * FlatCostPage.person(entry).
 */
package ch.beldador.et.ag.budget.deductions;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.data.records.DisabilityEntry;

import java.util.List;

/**
 * Behinderungsbedingte Kosten, pauschal: der Pauschalabzug nach dem Grad der Hilflosenentschädigung bzw. für
 * Gehörlose und Nierenkranke.
 */
public class FormulaCostPage extends ValuesSection {

	private final DisabilityEntry entry;

	public FormulaCostPage(boolean active, DisabilityEntry entry) {
		super(active, "Behinderungsbedingte Kosten (pauschal) " + FlatCostPage.person(entry));
		this.entry = entry;
	}

	@Override
	protected void values(List<String[]> rows) {
		final String[] grade = { "keine", "leicht", "mittel", "schwer" };
		// The grade is clamped to 0..3 before indexing, so -1 shows keine and 5 shows schwer
		// instead of throwing.
		rows.add(new String[] { "Hilflosenentschädigung", grade[Math.max(0, Math.min(3, entry.grade))] });
		rows.add(new String[] { "gehörlos", entry.deaf ? "ja" : "nein" });
		rows.add(new String[] { "Nierenkrank (Dialyse)", entry.kidney ? "ja" : "nein" });
		// The amount is taken from the entry as stored; no flat rate is computed here.
		rows.add(money("Pauschalabzug", entry.amount));
	}
}
