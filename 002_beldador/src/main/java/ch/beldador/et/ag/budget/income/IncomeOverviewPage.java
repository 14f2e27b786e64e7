/*
 * Tables three income kinds against the two persons. Row i takes KINDS[i] as its label and
 * amount(i, 0) and amount(i, 1) as its two money cells. Every column after the first is flagged as
 * numeric.
 */
package ch.beldador.et.ag.budget.income;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.IncomeList;

/**
 * Übersicht der Erwerbseinkünfte je Person: unselbständige und selbständige Erwerbstätigkeit, Ersatzeinkommen.
 */
public class IncomeOverviewPage extends TableSection {

	private static final String[] KINDS = { "Unselbständige Erwerbstätigkeit (Nettolohn)",
			"Selbständige Erwerbstätigkeit (Reingewinn)", "Tag- und Sitzungsgelder, Ersatzeinkommen" };

	public IncomeOverviewPage(boolean active) {
		super(active, "Einkünfte aus Erwerbstätigkeit", new int[] { 0, 335, 435, 535 }, "Art", "Steuerpflichtige Person",
				"Ehepartner/in");
	}

	@Override
	protected int rowCount() {
		return KINDS.length;
	}

	@Override
	protected String[] row(int index) {
		return new String[] { KINDS[index], money(amount(index, 0)), money(amount(index, 1)) };
	}

	@Override
	protected boolean isNumber(int column) {
		return column > 0;
	}

	/**
	 * kind 0 is the wage and kind 1 the self-employment amount. Any other value sums the person's
	 * daily-allowance records, so index 2 falls into default.
	 */
	private static long amount(int kind, int person) {
		switch (kind) {
		case 0:
			return TaxData.Accounts.getWage(person);
		case 1:
			return TaxData.Accounts.getSelbstAmount(person);
		default:
			return IncomeList.sum(TaxData.Accounts.taggeldEintraege.getRecords(person));
		}
	}
}
