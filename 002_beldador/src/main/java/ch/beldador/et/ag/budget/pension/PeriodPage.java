package ch.beldador.et.ag.budget.pension;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.data.TaxData;

import java.util.List;

/**
 * Erwerbsdauer der Person im Steuerjahr (offset 0 steuerpflichtige Person, 1 Ehepartner/in):
 * Monate mit Erwerbs- oder Ersatzeinkommen.
 */
public class PeriodPage extends ValuesSection {

	private final int offset;

	public PeriodPage(boolean active, int offset) {
		super(active, "Erwerbsdauer " + (offset == 0 ? "steuerpflichtige Person" : "Ehepartner/in"));
		this.offset = offset;
	}

	@Override
	protected void values(List<String[]> rows) {
		rows.add(new String[] { "Monate mit Erwerbs- oder Ersatzeinkommen", "" + TaxData.Accounts.persons[offset].getMonat() });
	}
}
