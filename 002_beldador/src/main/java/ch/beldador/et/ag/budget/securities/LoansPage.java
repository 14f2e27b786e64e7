/*
 * Tables every debt in TaxData.AppContext.debts with person number, type, creditor, amount and
 * interest, and totals the two money columns.
 */
package ch.beldador.et.ag.budget.securities;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.DebtModel;

/**
 * Schuldenverzeichnis (Kredite, Darlehen, übrige Schulden): eine Zeile je Schuld mit Art, Gläubiger/in,
 * Schuld am Ende der Steuerperiode und Zins, mit Total.
 */
public class LoansPage extends TableSection {

	public LoansPage(boolean active) {
		super(active, "Schuldenverzeichnis", new int[] { 0, 30, 130, 385, 460, 535 }, "P", "Art", "Gläubiger/in",
				"Schuld", "Zins");
	}

	@Override
	protected int rowCount() {
		return TaxData.AppContext.debts.size();
	}

	@Override
	protected String[] row(int index) {
		final DebtModel d = TaxData.AppContext.debts.get(index);
		// ownership is shown plus one, so a value of 0 prints as 1 in the P column.
		return new String[] { "" + (d.ownership + 1), d.debtType,
				(d.creditorName + ", " + d.creditorZip + " " + d.creditorCity).trim(), money(d.debtAmount), money(d.interest) };
	}

	@Override
	protected boolean isNumber(int column) {
		// Only columns 3 and 4, debt and interest, are numeric.
		return column >= 3;
	}

	@Override
	protected String[] total() {
		// Both sums are longs; debts of 5000 and 2000 with interest of 100 and 40 give 7000 and
		// 140.
		long debt = 0;
		long interest = 0;
		for (DebtModel d : TaxData.AppContext.debts) {
			debt += d.debtAmount;
			interest += d.interest;
		}
		return new String[] { "Total", "", "", money(debt), money(interest) };
	}
}
