/*
 * Lists one person's gaps in employment income as a table of start month, end month and reason.
 * The person is selected by offset into TaxData.Accounts.persons.
 */
package ch.beldador.et.ag.budget.pension;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.model.Gaps;

/**
 * Lücken im Erwerbseinkommen der Person (offset 0 steuerpflichtige Person, 1 Ehepartner/in) und ihre Begründung.
 */
public class PeriodDetailsPage extends TableSection {

	/**
	 * The array is indexed directly by the gap's month values, so months are 0-based: fromMonth 0
	 * prints Januar and 11 prints Dezember. A value outside 0 to 11 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final String[] MONTHS = { "Januar", "Februar", "März", "April", "Mai", "Juni", "Juli", "August",
			"September", "Oktober", "November", "Dezember" };
	private final int offset;

	public PeriodDetailsPage(boolean active, int offset) {
		super(active, "Lücken im Erwerbseinkommen", new int[] { 0, 90, 180, 535 }, "von", "bis", "Begründung");
		this.offset = offset;
	}

	@Override
	protected int rowCount() {
		return TaxData.Accounts.persons[offset].gaps.size();
	}

	@Override
	protected String[] row(int index) {
		final Gaps.GapEntry gap = TaxData.Accounts.persons[offset].gap(index);
		return new String[] { MONTHS[gap.fromMonth], MONTHS[gap.toMonth], gap.reason };
	}

	@Override
	protected boolean isNumber(int column) {
		return false;
	}
}
