/*
 * Prints a table of one person's effective disability-related costs. TableSection asks for each
 * entry's row, then a bold total row, and carries rows over to the next page when needed.
 */
package ch.beldador.et.ag.budget.deductions;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.data.records.DisabilityEntry;

/**
 * Behinderungsbedingte Kosten, effektiv: eine Zeile je Position mit Bezeichnung und Betrag, Total.
 */
public class FlatCostPage extends TableSection {

	private final DisabilityEntry entry;

	public FlatCostPage(boolean active, DisabilityEntry entry) {
		// Edges 0, 440 and 535 make two columns. The inherited isNumber marks column 1 (three
		// edges minus two) as an amount, so the amount is right-aligned.
		super(active, "Behinderungsbedingte Kosten (effektiv) " + person(entry), new int[] { 0, 440, 535 }, "Bezeichnung",
				"Betrag");
		this.entry = entry;
	}

	@Override
	protected int rowCount() {
		return entry.entries.size();
	}

	@Override
	protected String[] row(int index) {
		final DisabilityEntry.Entry e = entry.entries.get(index);
		return new String[] { e.description, money(e.amount) };
	}

	@Override
	protected String[] total() {
		return new String[] { "Total", money(entry.entries.sum()) };
	}

	/** @return für wen die Kosten sind */
	static String person(DisabilityEntry entry) {
		// Children and supported persons are numbered from one, so personIndex 0 prints "Kind 1".
		// Any other type leaves the title ending in a bare space.
		switch (entry.personType) {
		case 0:
			return "steuerpflichtige Person";
		case 1:
			return "Ehepartner/in";
		case 2:
			return "Kind " + (entry.personIndex + 1);
		case 3:
			return "unterstützte Person " + (entry.personIndex + 1);
		default:
			return "";
		}
	}
}
