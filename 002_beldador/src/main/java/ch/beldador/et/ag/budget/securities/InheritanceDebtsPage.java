/*
 * Tables the debts of one undivided inheritance. rowCount, row and total each call
 * inheritance.debtsList() again rather than keeping a copy.
 */
package ch.beldador.et.ag.budget.securities;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.model.assets.SecurityItem;
import ch.beldador.et.ag.utils.securities.Inheritance;

/**
 * Schulden der unverteilten Erbschaft: eine Zeile je Schuld mit Bezeichnung und Betrag, Total.
 */
public class InheritanceDebtsPage extends TableSection {

	private final Inheritance inheritance;

	public InheritanceDebtsPage(boolean active, Inheritance inheritance) {
		super(active, "Schulden der unverteilten Erbschaft", new int[] { 0, 435, 535 }, "Gläubiger / Bezeichnung", "Betrag");
		this.inheritance = inheritance;
	}

	@Override
	protected int rowCount() {
		return inheritance.debtsList().size();
	}

	@Override
	protected String[] row(int index) {
		final SecurityItem item = inheritance.debtsList().get(index);
		return new String[] { item.getLabel(), money(item.getAmount()) };
	}

	@Override
	protected String[] total() {
		// The sum goes into a long starting at zero, as in InheritanceSharesPage.sum; debts of
		// 1000 and 250 give 1250, and an empty list gives 0.
		long total = 0;
		for (SecurityItem item : inheritance.debtsList()) {
			total += item.getAmount();
		}
		return new String[] { "Total", money(total) };
	}
}
