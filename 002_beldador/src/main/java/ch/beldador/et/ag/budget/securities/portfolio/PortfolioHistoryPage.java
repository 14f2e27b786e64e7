/*
 * In the constructor, flattens every transaction of every position of a portfolio into prepared
 * rows, in position order and then in transaction order. rowCount and row only read this list.
 * Each row puts the formatted quantity in the third or the fourth column, depending on the
 * transaction kind.
 */
package ch.beldador.et.ag.budget.securities.portfolio;

import ch.beldador.et.ag.budget.TaxFormPrinter;
import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.model.securities.portfolio.Portfolio;
import ch.beldador.et.ag.utils.securities.positions.Security;
import ch.beldador.et.ag.utils.securities.positions.Transaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Zu- und Abgänge der Positionen der Vermögensaufstellung im Steuerjahr: je Bewegung Bezeichnung, Datum,
 * Zugang bzw. Abgang.
 */
public class PortfolioHistoryPage extends TableSection {

	/**
	 * Built once in the constructor, so later transactions are not shown on an existing page.
	 */
	private final List<String[]> rows = new ArrayList<String[]>();

	public PortfolioHistoryPage(boolean active, Portfolio portfolio) {
		super(active, "Zu- und Abgänge", new int[] { 0, 255, 335, 435, 535 }, "Bezeichnung", Transaction.columnNames[0],
				Transaction.columnNames[1], Transaction.columnNames[2]);
		for (Security s : portfolio.positions) {
			for (Transaction t : s.positions) {
				// The quantity is formatted with the position's own number of decimals.
				final String quantity = TaxFormPrinter.formatMoneyDigits(t.quantity, s.decimals);
				// A kind that is neither ZUGANG nor ABGANG leaves both quantity cells empty.
				rows.add(new String[] { s.getDescription(), t.date, t.kind == Transaction.ZUGANG ? quantity : "",
						t.kind == Transaction.ABGANG ? quantity : "" });
			}
		}
	}

	@Override
	protected int rowCount() {
		return rows.size();
	}

	@Override
	protected String[] row(int index) {
		return rows.get(index);
	}

	@Override
	protected boolean isNumber(int column) {
		// Columns 2 and 3 hold quantities; column 1, the date, stays text.
		return column >= 2;
	}
}
