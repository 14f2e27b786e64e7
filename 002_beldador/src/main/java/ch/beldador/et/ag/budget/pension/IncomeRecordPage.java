/*
 * Draws one row of the wage-statement table below IncomeRecordsHeader and adds its net salary to
 * the static total. IncomeRecordsHeader resets that total and IncomeRecordsFooter prints it, so
 * the calls run header, records, footer. A record drawn before its header adds to the previous
 * table's sum.
 */
package ch.beldador.et.ag.budget.pension;

import static ch.beldador.et.ag.budget.TaxFormPrinter.defaultMargin;
import static ch.beldador.et.ag.budget.TaxFormPrinter.pageFlags;
import static ch.beldador.et.ag.budget.TaxFormPrinter.pageOffset;

import ch.beldador.et.ag.budget.PageBase;
import ch.beldador.et.ag.budget.TaxFormPrinter;
import ch.beldador.et.ag.budget.common.SectionPrinter;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;
import ch.beldador.et.lib.form.FormRenderer;
import ch.beldador.et.lib.print.FontSet;

import java.awt.Graphics2D;

/**
 * Eine Zeile der Tabelle der Lohnausweise und Taggelder (siehe {@link IncomeRecordsHeader}).
 */
public class IncomeRecordPage extends PageBase {

	/** Summe der Nettolöhne seit dem Kopf der Tabelle */
	static long total = 0;
	private final AllowanceIncome income;
	private final int number;

	public IncomeRecordPage(boolean active, AllowanceIncome income, int number) {
		super(active);
		this.income = income;
		this.number = number;
	}

	@Override
	public byte drawPage(Graphics2D g2d) {
		// If one more row would pass SectionPrinter.BOTTOM, the page returns PAGE_FULL before
		// touching total, so a row retried on the next page is counted once.
		if (pageOffset + FormRenderer.ROW_HEIGHT > SectionPrinter.BOTTOM) {
			return PAGE_FULL;
		}
		final int[] c = IncomeRecordsHeader.COLUMNS;
		final String[] cells = { "" + number, income.companyName, income.locationCity, income.from, income.to,
				TaxFormPrinter.formatWhole(income.netSalary) };
		FormRenderer.drawRules(g2d, pageOffset, 1, pageFlags, c);
		g2d.setFont(FontSet.bodyFont);
		// The first five cells are text, each fitted to its column width minus 6 and drawn 3
		// points in from the left edge. The loop stops before the last cell.
		for (int i = 0; i < cells.length - 1; i++) {
			g2d.drawString(FormRenderer.fitText(g2d, cells[i], c[i + 1] - c[i] - 6), defaultMargin + c[i] + 3, pageOffset + 12);
		}
		g2d.setFont(FontSet.numberFont);
		// The net salary is right-aligned between c[5] and c[6], 475 to 535, with 3 points of
		// padding.
		g2d.drawString(cells[5], defaultMargin + c[5] + FormRenderer.rightOffset(g2d, cells[5], c[6] - c[5] - 3), pageOffset + 12);
		pageOffset += FormRenderer.ROW_HEIGHT;
		total += income.netSalary;
		setActive(false);
		return DONE;
	}
}
