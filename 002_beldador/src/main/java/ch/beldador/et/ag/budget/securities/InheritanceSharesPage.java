/*
 * Computes the taxpayer's part of an undivided inheritance by multiplying the
 * numerator/denominator fraction with each list's summed amount. The package-level sum helper is
 * also used by InheritanceListPage for its total row.
 */
package ch.beldador.et.ag.budget.securities;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.model.assets.SecurityItem;
import ch.beldador.et.ag.utils.securities.Inheritance;

import java.util.List;

/**
 * Anteil an der unverteilten Erbschaft: Erbanteil und der Anteil an Vermögen, Schulden, Einkommen und
 * Vermögensverwaltungskosten der Erbschaft.
 */
public class InheritanceSharesPage extends ValuesSection {

	private final Inheritance inheritance;

	public InheritanceSharesPage(boolean active, Inheritance inheritance) {
		super(active, "Anteil an der unverteilten Erbschaft");
		this.inheritance = inheritance;
	}

	@Override
	protected void values(List<String[]> rows) {
		// A zero denominator gives a share of 0 rather than an infinite or NaN value, so all four
		// share rows show 0; otherwise 1/4 of securities summing to 8000 gives 2000.
		final double share = inheritance.denominator == 0 ? 0 : (double) inheritance.numerator / inheritance.denominator;
		rows.add(new String[] { "Erbanteil", inheritance.numerator + "/" + inheritance.denominator });
		rows.add(money("Anteil Vermögen, Wertschriften und Guthaben", share * sum(inheritance.securitiesList())));
		rows.add(money("Anteil Schulden", share * sum(inheritance.debtsList())));
		rows.add(money("Anteil übriges Einkommen und Vermögen", share * sum(inheritance.incomeList())));
		rows.add(money("Anteil Vermögensverwaltungskosten", share * sum(inheritance.costsList())));
	}

	/** @return Summe der Beträge der Posten */
	static long sum(List<SecurityItem> items) {
		// The sum starts at zero, so an empty list returns 0.
		long total = 0;
		for (SecurityItem item : items) {
			total += item.getAmount();
		}
		return total;
	}
}
