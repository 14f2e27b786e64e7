/*
 * Tables the mortgages of all properties with creditor, debt and interest. The list is fetched
 * from TaxData.AppContext.getMortgages() when the section is created, and both the rows and the
 * total read that same list.
 */
package ch.beldador.et.ag.budget.securities;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.tax.model.records.MortgageRecord;

import java.util.List;

/**
 * Hypothekarschulden aller Liegenschaften: je Hypothek Gläubiger/in, Schuld und Zins, mit Total.
 */
public class MortgagesPage extends TableSection {

	/**
	 * A field initializer runs before the constructor body, so this list reference stays fixed for
	 * the section's lifetime.
	 */
	private final List<MortgageRecord> mortgages = TaxData.AppContext.getMortgages();

	public MortgagesPage(boolean active) {
		super(active, "Hypothekarschulden", new int[] { 0, 335, 435, 535 }, "Gläubiger/in", "Schuld", "Zins");
	}

	@Override
	protected int rowCount() {
		return mortgages.size();
	}

	@Override
	protected String[] row(int index) {
		final MortgageRecord m = mortgages.get(index);
		final MortgageRecord.Creditor c = m.creditor;
		// The creditor's name is trimmed first, then the whole string again, so the comma stays
		// but outer spaces go.
		return new String[] { ((c.firstName + " " + c.name).trim() + ", " + c.zip + " " + c.city).trim(), money(m.debt),
				money(m.interest) };
	}

	@Override
	protected boolean isNumber(int column) {
		return column >= 1;
	}

	@Override
	protected String[] total() {
		// Summed as doubles; debts of 300000 and 100000 give 400000.
		double debt = 0;
		double interest = 0;
		for (MortgageRecord m : mortgages) {
			debt += m.debt;
			interest += m.interest;
		}
		return new String[] { "Total", money(debt), money(interest) };
	}
}
