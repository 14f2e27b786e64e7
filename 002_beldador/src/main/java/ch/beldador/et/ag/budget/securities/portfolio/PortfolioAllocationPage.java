/*
 * In the constructor, sums matrix row 0 and row 1 of every position of one portfolio, per Rubrik.
 * Each table row then shows these two sums and the same sums multiplied by the portfolio's share.
 * The sums are computed once, so the page shows the positions as they were when it was created.
 */
package ch.beldador.et.ag.budget.securities.portfolio;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.model.securities.portfolio.Portfolio;
import ch.beldador.et.ag.utils.securities.positions.Security;

/**
 * Aufteilung der Wertschriften einer unverteilten Erbschaft nach Rubrik: Steuerwert und Ertrag der Erbschaft
 * und der Anteil daran (Erbanteil).
 */
public class PortfolioAllocationPage extends TableSection {

	/**
	 * Index 0 collects matrix row 0 of each position and index 1 collects row 1; the headers show
	 * these as Steuerwert and Ertrag.
	 */
	private final double[][] sums = new double[2][Security.RUBRIKEN.length];
	private final double share;

	public PortfolioAllocationPage(boolean active, Portfolio portfolio) {
		super(active, "Aufteilung nach Rubrik", new int[] { 0, 135, 235, 335, 435, 535 }, "Rubrik", "Steuerwert",
				"Ertrag", "Anteil Steuerwert", "Anteil Ertrag");
		// Every position must have a matrix with at least two rows and at least RUBRIKEN.length
		// columns.
		for (Security s : portfolio.positions) {
			final double[][] matrix = s.getMatrix();
			for (int i = 0; i < Security.RUBRIKEN.length; i++) {
				sums[0][i] += matrix[0][i];
				sums[1][i] += matrix[1][i];
			}
		}
		// The share is read once here and used for every row.
		share = portfolio.getShare();
	}

	@Override
	protected int rowCount() {
		return Security.RUBRIKEN.length;
	}

	@Override
	protected String[] row(int index) {
		// Example: a Steuerwert sum of 10000 with a share of 0.25 shows 10000 and then 2500 in the
		// Anteil Steuerwert column.
		return new String[] { Security.RUBRIKEN[index], money(sums[0][index]), money(sums[1][index]),
				money(sums[0][index] * share), money(sums[1][index] * share) };
	}

	@Override
	protected boolean isNumber(int column) {
		// Every column except the Rubrik name is numeric.
		return column >= 1;
	}
}
