/*
 * Tables one item list of an inheritance. The title is chosen by which list was passed, and the
 * total comes from InheritanceSharesPage.sum over the same items that fill the rows.
 */
package ch.beldador.et.ag.budget.securities;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.model.assets.SecurityItem;
import ch.beldador.et.ag.utils.securities.Inheritance;

import java.util.List;

/**
 * Eine Liste der unverteilten Erbschaft (Vermögen, übriges Einkommen und Vermögen oder
 * Vermögensverwaltungskosten): je Posten Bezeichnung und Betrag, mit Total.
 */
public class InheritanceListPage extends TableSection {

	private final List<SecurityItem> items;

	public InheritanceListPage(boolean active, Inheritance inheritance, List<SecurityItem> items) {
		super(active, title(inheritance, items), new int[] { 0, 435, 535 }, "Bezeichnung", "Betrag");
		this.items = items;
	}

	private static String title(Inheritance inheritance, List<SecurityItem> items) {
		// This compares references, not contents: it matches only when securitiesList() returns
		// the same list object the caller passed, so a copy falls through to the next check.
		if (items == inheritance.securitiesList()) {
			return "Unverteilte Erbschaft: Vermögen, Wertschriften und Guthaben";
		}
		if (items == inheritance.incomeList()) {
			return "Unverteilte Erbschaft: übriges Einkommen und Vermögen";
		}
		// Any list not matched above gets this costs title.
		return "Unverteilte Erbschaft: Vermögensverwaltungskosten";
	}

	@Override
	protected int rowCount() {
		return items.size();
	}

	@Override
	protected String[] row(int index) {
		return new String[] { items.get(index).getLabel(), money(items.get(index).getAmount()) };
	}

	@Override
	protected String[] total() {
		return new String[] { "Total", money(InheritanceSharesPage.sum(items)) };
	}
}
