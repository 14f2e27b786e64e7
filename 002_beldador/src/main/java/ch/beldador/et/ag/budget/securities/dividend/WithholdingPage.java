/*
 * Builds the withholding-tax table from the array returned by getWithholdingPositions, with one
 * row per position, using the TableSection hooks. rowCount and row both index into this array,
 * which is fetched once when the page is constructed. The total row fills only the last column,
 * from the securities-wide non-refundable tax.
 */
package ch.beldador.et.ag.budget.securities.dividend;

import ch.beldador.et.ag.budget.TaxFormPrinter;
import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.securities.SecurityList;
import ch.beldador.et.ag.utils.securities.positions.Security;

/**
 * Ausländische Quellensteuern der Positionen mit pauschaler Steueranrechnung (DA-1): je Position Bezeichnung,
 * Valor, Bruttoertrag, Satz der nicht rückforderbaren Steuer und deren Betrag, mit Total.
 */
public class WithholdingPage extends TableSection {

	/**
	 * Read from the shared AppContext at construction, so rowCount and row always work on the same
	 * array.
	 */
	private final Security[] positions = TaxData.AppContext.securities.getWithholdingPositions();

	public WithholdingPage(boolean active) {
		// Six column offsets for five headers.
		super(active, "Ausländische Quellensteuern (DA-1)", new int[] { 0, 195, 285, 375, 435, 535 }, "Bezeichnung",
				"Valor", "Bruttoertrag", "Satz %", "nicht rückforderbar");
	}

	@Override
	protected int rowCount() {
		return positions.length;
	}

	@Override
	protected String[] row(int index) {
		final Security s = positions[index];
		// The rate is printed with three decimals and the non-refundable tax with two, while the
		// gross yield goes through money.
		return new String[] { s.getDescription(), s.label, money(s.getGrossYield()), TaxFormPrinter.formatMoneyDigits(s.getRatio(), 3),
				TaxFormPrinter.formatMoneyDigits(SecurityList.getNonRefundableTax(s), 2) };
	}

	@Override
	protected boolean isNumber(int column) {
		// Columns 2 to 4 (gross yield, rate and tax) are numbers; the description and label are
		// text.
		return column >= 2;
	}

	@Override
	protected String[] total() {
		// The total takes the securities-wide sum from AppContext and does not add up the rows
		// shown here.
		return new String[] { "Total", "", "", "",
				TaxFormPrinter.formatMoneyDigits(TaxData.AppContext.securities.getNonRefundableTax(), 2) };
	}
}
