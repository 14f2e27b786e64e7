/*
 * Lists an inheritance's income, one row per item of other income, and the summed asset-management
 * costs.
 */
package ch.beldador.et.ag.budget.securities;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.model.assets.SecurityItem;
import ch.beldador.et.ag.utils.securities.Inheritance;

import java.util.List;

/**
 * Einkommen und Kosten der unverteilten Erbschaft: Einkommen, übriges Einkommen und Vermögen je Posten,
 * Vermögensverwaltungskosten.
 */
public class InheritanceDetailsPage extends ValuesSection {

	private final Inheritance inheritance;

	public InheritanceDetailsPage(boolean active, Inheritance inheritance) {
		super(active, "Unverteilte Erbschaft: Einkommen und Kosten");
		this.inheritance = inheritance;
	}

	@Override
	protected void values(List<String[]> rows) {
		// When isNoIncome holds, the text "kein Einkommen" replaces the amount rather than showing
		// 0.
		rows.add(inheritance.isNoIncome() ? new String[] { "Einkommen der Erbschaft", "kein Einkommen" }
				: money("Einkommen der Erbschaft", inheritance.getIncome()));
		for (SecurityItem item : inheritance.incomeList()) {
			rows.add(money(item.getLabel(), item.getAmount()));
		}
		// Costs appear only as one summed row: items of 300 and 200 give 500, and an empty cost
		// list shows 0.
		long kosten = 0;
		for (SecurityItem item : inheritance.costsList()) {
			kosten += item.getAmount();
		}
		rows.add(money("Vermögensverwaltungskosten", kosten));
	}
}
