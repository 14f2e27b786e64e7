/*
 * Shows six kinds of professional costs as rows, with one money column per person. costs(kind)
 * maps a row index to a two-element array from TaxData.Accounts.professional. total calls costs
 * again for every kind and adds the two columns separately.
 */
package ch.beldador.et.ag.budget.personalien;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.expenses.ProfessionalCosts;

/**
 * Übersicht der Berufsauslagen je Person: Fahrtkosten, Verpflegung, übrige Berufskosten, Verbände und übrige
 * Auslagen, Behördenmitglieder, Weiterbildung, mit Total.
 */
public class ProfessionalCostsPage extends TableSection {

	/**
	 * The order must match the case numbers in costs: index 0 is travel, and index 5 reaches the
	 * default training branch.
	 */
	private static final String[] KINDS = { "Fahrtkosten", "Verpflegung", "Übrige Berufskosten",
			"Berufsverbände und übrige Auslagen", "Abzug Behördenmitglieder", "Weiterbildung" };

	public ProfessionalCostsPage(boolean active) {
		super(active, "Berufsauslagen", new int[] { 0, 335, 435, 535 }, "Art", "Steuerpflichtige Person", "Ehepartner/in");
	}

	@Override
	protected int rowCount() {
		return KINDS.length;
	}

	@Override
	protected String[] row(int index) {
		final long[] costs = costs(index);
		return new String[] { KINDS[index], money(costs[0]), money(costs[1]) };
	}

	@Override
	protected String[] total() {
		final long[] sums = new long[2];
		// costs is called twice per kind and re-reads the data each time; travel {100, 50} and
		// meals {20, 0}, with all other kinds zero, give totals 120 and 50.
		for (int i = 0; i < KINDS.length; i++) {
			sums[0] += costs(i)[0];
			sums[1] += costs(i)[1];
		}
		return new String[] { "Total", money(sums[0]), money(sums[1]) };
	}

	@Override
	protected boolean isNumber(int column) {
		// Only column 0, the kind label, is text.
		return column > 0;
	}

	private static long[] costs(int kind) {
		final ProfessionalCosts p = TaxData.Accounts.professional;
		switch (kind) {
		case 0:
			return p.getTravelCosts();
		case 1:
			return p.getMealCosts();
		case 2:
			return p.getToolCosts();
		case 3:
			return p.getOtherCosts();
		case 4:
			return p.getHomeOfficeCosts();
		default:
			// Any index not matched by the cases lands here, so only the six-entry label list
			// keeps this to a single training row; the per-person totals for index 0 and 1 are
			// packed into a new array.
			return new long[] { p.getTrainingTotal(0), p.getTrainingTotal(1) };
		}
	}
}
