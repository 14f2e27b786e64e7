/*
 * Tabulates the share and option allotments of one AllowanceIncome, one row per entry in its
 * shares list, and ends with a total row. row and total both take the amount from getAmount, so
 * the total equals the sum of the last column.
 */
package ch.beldador.et.ag.budget.pension;

import ch.beldador.et.ag.budget.TaxFormPrinter;
import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.data.records.ShareSettings;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;

/**
 * Zuteilungen von Mitarbeiteraktien und -optionen eines Lohnausweises: Art, Datum, Sperrfrist, Anzahl, Kurs,
 * Erwerbspreis und geldwerte Leistung; Total.
 */
public class PremiumsPage extends TableSection {

	private final AllowanceIncome income;

	public PremiumsPage(boolean active, AllowanceIncome income) {
		super(active, "Zuteilungen", new int[] { 0, 70, 140, 200, 270, 350, 430, 535 }, "Art", "Zuteilung", "Sperrfrist",
				"Anzahl", "Kurs", "Preis", "geldwerte Leistung");
		this.income = income;
	}

	@Override
	protected int rowCount() {
		return income.shares.size();
	}

	@Override
	protected String[] row(int index) {
		final ShareSettings s = income.shares.get(index);
		// Type 2 prints as Optionen and every other type as Aktien. Rate and price are shown with
		// two decimals via formatMoneyDigits.
		return new String[] { s.type == 2 ? "Optionen" : "Aktien", s.allotmentDate, s.lockupYears, "" + s.count,
				TaxFormPrinter.formatMoneyDigits(s.rate, 2), TaxFormPrinter.formatMoneyDigits(s.price, 2), money(s.getAmount()) };
	}

	@Override
	protected boolean isNumber(int column) {
		// Count, rate, price and benefit (columns 3 to 6) are numeric.
		return column >= 3;
	}

	@Override
	protected String[] total() {
		double total = 0;
		for (ShareSettings s : income.shares) {
			total += s.getAmount();
		}
		// The total row needs seven cells, one per header; only the first and last cells are
		// filled.
		return new String[] { "Total", "", "", "", "", "", money(total) };
	}
}
