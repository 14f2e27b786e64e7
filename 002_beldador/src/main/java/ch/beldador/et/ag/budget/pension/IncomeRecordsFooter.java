/*
 * Draws the total row of the wage-statement table. It prints the sum that IncomeRecordPage
 * instances added up since IncomeRecordsHeader reset it, so it runs after the last record page.
 */
package ch.beldador.et.ag.budget.pension;

import static ch.beldador.et.ag.budget.TaxFormPrinter.defaultMargin;
import static ch.beldador.et.ag.budget.TaxFormPrinter.pageFlags;
import static ch.beldador.et.ag.budget.TaxFormPrinter.pageOffset;

import ch.beldador.et.ag.budget.PageBase;
import ch.beldador.et.ag.budget.TaxFormPrinter;
import ch.beldador.et.ag.budget.common.SectionPrinter;
import ch.beldador.et.lib.form.FormRenderer;
import ch.beldador.et.lib.print.FontSet;

import java.awt.Graphics2D;

/**
 * Totalzeile der Tabelle der Lohnausweise und Taggelder (siehe {@link IncomeRecordsHeader}).
 */
public class IncomeRecordsFooter extends PageBase {

	public IncomeRecordsFooter(boolean active) {
		super(active);
	}

	@Override
	public byte drawPage(Graphics2D g2d) {
		// Returns PAGE_FULL when the row does not fit, and draws nothing for the retry on the next
		// page.
		if (pageOffset + FormRenderer.ROW_HEIGHT > SectionPrinter.BOTTOM) {
			return PAGE_FULL;
		}
		// The three edges span from 0 to the net-salary column and then that column. Total
		// therefore sits in one wide cell, and the sum is right-aligned under Nettolohn, within
		// 475..535.
		final int[] c = { 0, IncomeRecordsHeader.COLUMNS[5], IncomeRecordsHeader.COLUMNS[6] };
		final String total = TaxFormPrinter.formatWhole(IncomeRecordPage.total);
		FormRenderer.drawRules(g2d, pageOffset, 1, pageFlags, c);
		g2d.setFont(FontSet.boldFont);
		g2d.drawString("Total", defaultMargin + 3, pageOffset + 12);
		g2d.drawString(total, defaultMargin + c[1] + FormRenderer.rightOffset(g2d, total, c[2] - c[1] - 3), pageOffset + 12);
		pageOffset += FormRenderer.ROW_HEIGHT;
		setActive(false);
		return DONE;
	}
}
