/*
 * Tables one training statement's course costs by cost kind. There is one row per entry of
 * Training.KINDS, with the amount read from line.training at the same index and
 * line.training.getTotal() as the total. The offset only chooses the title wording: 0 gives the
 * taxpayer, any other value the spouse.
 */
package ch.beldador.et.ag.budget.deductions;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.data.deductions.WeiterbildungAufstellung;

/**
 * Kosten einer Weiterbildung der Person (offset 0 steuerpflichtige Person, 1 Partner/in), je Kostenart.
 */
public class TrainingCostsPage extends TableSection {

	private final WeiterbildungAufstellung line;

	public TrainingCostsPage(boolean active, int offset, WeiterbildungAufstellung line) {
		super(active, "Weiterbildungskosten " + (offset == 0 ? "steuerpflichtige Person" : "Ehepartner/in") + ": "
				+ line.description, new int[] { 0, 420, 535 }, "Kostenart", "Betrag");
		this.line = line;
	}

	@Override
	protected int rowCount() {
		// The row count is fixed by KINDS, so every kind shows even when its amount is zero.
		return WeiterbildungAufstellung.Training.KINDS.length;
	}

	@Override
	protected String[] row(int index) {
		return new String[] { WeiterbildungAufstellung.Training.KINDS[index], money(line.training.get(index)) };
	}

	@Override
	protected String[] total() {
		return new String[] { "Total", money(line.training.getTotal()) };
	}
}
