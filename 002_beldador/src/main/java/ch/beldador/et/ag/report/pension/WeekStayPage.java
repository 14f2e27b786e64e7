/*
 * Draws the detail table of one allowance income for the salary number given at construction,
 * using TaxFormPrinter's shared pageOffset cursor. drawPage prints one 17-pixel row per entry from
 * the static rowIndex and returns 1 with rowIndex advanced when the page is full, so a later call
 * resumes. Once all entries are drawn it resets rowIndex, adds the total row and the legend, and
 * returns 2.
 */
package ch.beldador.et.ag.report.pension;

import static ch.beldador.et.ag.budget.TaxFormPrinter.defaultMargin;
import static ch.beldador.et.ag.budget.TaxFormPrinter.lastSheet;
import static ch.beldador.et.ag.budget.TaxFormPrinter.pageFlags;
import static ch.beldador.et.ag.budget.TaxFormPrinter.pageOffset;
import static ch.beldador.et.ag.budget.TaxFormPrinter.printSettings;

import ch.beldador.et.ag.budget.PageBase;
import ch.beldador.et.ag.budget.TaxFormPrinter;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;
import ch.beldador.et.lib.print.FontSet;
import ch.beldador.et.lib.form.FormRenderer;
import ch.beldador.et.lib.transfer.veredler.SituationenAG;

import java.awt.Graphics2D;

public class WeekStayPage extends PageBase {

	// Row to resume from when the table continues on the next page.
	static int rowIndex = 0;
	private final AllowanceIncome week;
	private final int salaryNumber;

	public WeekStayPage(boolean continuation, AllowanceIncome week, int salaryNumber) {
		super(continuation);
		this.week = week;
		this.salaryNumber = salaryNumber;
	}

	@Override
	public byte drawPage(Graphics2D g2d) {

		// The trailing comma leaves five boundaries for four columns. pxColumnX1 merges the first
		// three, so the total row gets a label cell from 0 to 398 and an amount cell under the
		// amount column.
		int[] pxColumnX = { 0, 57, 71, 398, 455,  };
		int[] pxColumnX1 = { 0, 398, 455 };

		if ((pageOffset + 44) > 695) {
			return 1;
		}

		printSettings.put(Integer.valueOf(lastSheet), SituationenAG.i90_BA.formId());
		pageOffset += 17 + 11;
		g2d.setFont(FontSet.sectionFont);
		g2d.drawString("Wochenaufenthalt Detail Lohn " + salaryNumber, defaultMargin + 0, pageOffset);

		g2d.setFont(FontSet.headerFont);
		pageOffset += 8;
		g2d.setFont(FontSet.headerFont);
		FormRenderer.drawHeader(g2d, 'z', pageOffset, pxColumnX,
				new String[] { "Datum", "T", "Beschreibung", "Betrag" });

		pageOffset += 17;
		for (int tdWidth = rowIndex; tdWidth < week.entries.size(); ++tdWidth) {
			AllowanceIncome.AllowanceEntry row = week.entries.get(tdWidth);
			FormRenderer.drawRules(g2d, pageOffset, 1, pageFlags, pxColumnX);
			g2d.drawString(row.date, defaultMargin + pxColumnX[0]
					+ FormRenderer.rightOffset(g2d, row.date, pxColumnX[1] - pxColumnX[0]),
					pageOffset + 12);
			g2d.drawString(row.type(), defaultMargin + pxColumnX[1]
					+ FormRenderer.centeredOffset(g2d, row.type(), pxColumnX[2] - pxColumnX[1]),
					pageOffset + 12);

			g2d.drawString(FormRenderer.fitText(g2d, row.description,
					pxColumnX[3] - pxColumnX[2] - 3),
					defaultMargin + pxColumnX[2] + 3, pageOffset + 12);

			g2d.setFont(FontSet.numberFont);
			g2d.drawString(TaxFormPrinter.formatWhole(row.amount),
					defaultMargin + pxColumnX[3]
							+ FormRenderer.rightOffset(g2d, TaxFormPrinter.formatWhole(row.amount),
									pxColumnX[4] - pxColumnX[3]),
					pageOffset + 12);

			g2d.setFont(FontSet.headerFont);
			pageOffset += 17;
			// rowIndex is incremented rather than set from the loop variable, so it stays in step
			// only because the loop starts at rowIndex.
			rowIndex++;

			// Only one more 17-pixel row is checked for. If the last entry fills the page, the
			// next call redraws the heading and header, skips the loop and draws only the total
			// row.
			if ((pageOffset + 17 > 695)) {
				return 1;
			}
		}
		// rowIndex is shared by all WeekStayPage instances; resetting it lets the next table start
		// at entry 0.
		rowIndex = 0;
		g2d.setFont(FontSet.sectionFont);
		FormRenderer.drawRules(g2d, pageOffset, 1, pageFlags, pxColumnX1);
		g2d.drawString("Total", defaultMargin + pxColumnX1[0] + 3, pageOffset + 12);
		g2d.setFont(FontSet.titleFont);
		g2d.drawString(TaxFormPrinter.formatWhole(week.getEntriesTotal()),
				defaultMargin + pxColumnX1[1]
						+ FormRenderer.rightOffset(g2d, TaxFormPrinter.formatWhole(week.getEntriesTotal()),
								pxColumnX1[2] - pxColumnX1[1]),
				pageOffset + 12);
		pageOffset += 17;

		g2d.setFont(FontSet.headerFont);
		pageOffset += 8;
		g2d.setFont(FontSet.legendFont);
		g2d.drawString("Legende: T: Typ, F: Fahrtkosten, V: Verpflegung, U: Unterkunft", defaultMargin + 0, pageOffset);

		setActive(false);
		return 2;
	}
}
