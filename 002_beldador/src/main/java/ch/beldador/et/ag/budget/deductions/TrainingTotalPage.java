/*
 * Lists the net deductible amount of each training statement that belongs to one person, then
 * prints their sum.
 */
package ch.beldador.et.ag.budget.deductions;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.deductions.WeiterbildungAufstellung;

import java.util.List;

/**
 * Total der abzugsfähigen Weiterbildungskosten der Person (offset 0 steuerpflichtige Person, 1 Ehepartner/in).
 */
public class TrainingTotalPage extends ValuesSection {

	private final int offset;

	public TrainingTotalPage(boolean active, int offset) {
		super(active, "Total Weiterbildungskosten " + (offset == 0 ? "steuerpflichtige Person" : "Ehepartner/in"));
		this.offset = offset;
	}

	@Override
	protected void values(List<String[]> rows) {
		long total = 0;
		for (WeiterbildungAufstellung line : TaxData.Abzuege.weiterbildung) {
			// Only lines whose personType equals offset are shown; with no match, the block holds
			// just the total row with 0.
			if (line.personType == offset) {
				rows.add(money(line.description, line.getNet()));
				total += line.getNet();
			}
		}
		// For example, nets of 400 and 650 give a total of 1050.
		rows.add(money("Total abzugsfähig", total));
	}
}
