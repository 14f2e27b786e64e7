/*
 * Draws the table of second-pillar pension rents onto the current print page, using
 * TaxFormPrinter's shared static cursor pageOffset and page state. drawPage walks
 * TaxData.Accounts.pensionInsurances from the static rowIndex and draws only entries of type 1,
 * moving pageOffset down by each row's height from rowHeight. When space runs out it returns 1 and
 * leaves rowIndex at the next entry, so a later call continues the table. After the last entry it
 * resets rowIndex, draws the legend and returns 2.
 */
package ch.beldador.et.ag.report.pension;

import static ch.beldador.et.ag.budget.TaxFormPrinter.defaultMargin;
import static ch.beldador.et.ag.budget.TaxFormPrinter.lastSheet;
import static ch.beldador.et.ag.budget.TaxFormPrinter.pageFlags;
import static ch.beldador.et.ag.budget.TaxFormPrinter.pageOffset;
import static ch.beldador.et.ag.budget.TaxFormPrinter.printSettings;

import ch.beldador.et.ag.budget.PageBase;
import ch.beldador.et.ag.budget.TaxFormPrinter;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.entries.PensionEntry;
import ch.beldador.et.lib.print.FontSet;
import ch.beldador.et.lib.form.FormRenderer;
import ch.beldador.et.lib.transfer.veredler.SituationenAG;

import java.awt.Graphics2D;

public class PensionPage extends PageBase {

	// Row to resume from when the table continues on the next page.
	static int rowIndex = 0;

	public PensionPage(boolean continuation) {
		super(continuation);
	}

	@Override
	public byte drawPage(Graphics2D g2d) {
		// pxColumnX1 splits the last header column (366–455) into three cells for the rules and
		// values: 366–388 form code, 388–416 percent, 416–455 taxable amount.
		int[] pxColumnX = { 0, 113, 145, 263, 323, 366, 455 };
		int[] pxColumnX1 = { 0, 113, 145, 263, 323, 366, 388, 416, 455 };
		int viewRow, pxRowWidth = 0, actualRow, pxTempWidth = 0;
		String schemeLabels[] = { "", "BVG" };
		int schemeIndex;

		viewRow = 0;
		// Indexed as [recipient == 1 ? 1 : 0][before1987 ? 0 : 1]; for example, recipient 1 with a
		// pre-1987 pension prints 192.
		String[][] rowLabels = {
				{ "172", "173" },
				{ "192", "193" } };

		// Heading and header need 44 pixels before the 695 limit; otherwise nothing is drawn and 1
		// is returned.
		if ((pageOffset + 44) > 695) {
			return 1;
		}

		printSettings.put(Integer.valueOf(lastSheet), SituationenAG.i50_RENT.formId());
		pageFlags.clear();
		pageFlags.set(5);

		pageOffset += 17 + 11;
		g2d.setFont(FontSet.titleFont);
		g2d.drawString("Renten aus Pensionskasse (Säule 2)", defaultMargin + 0, pageOffset);

		g2d.setFont(FontSet.headerFont);
		pageOffset += 8;
		g2d.setFont(FontSet.headerFont);

		FormRenderer.drawHeader(g2d, 'z', pageOffset, pxColumnX,
				new String[] { "Person", "Art", "Vorsorgeversicherung", "Rentenbeginn", "Betrag", "Steuerbar" });
		pageOffset += 17;
		for (actualRow = rowIndex; actualRow < TaxData.Accounts.pensionInsurances.size(); ++actualRow) {
			PensionEntry row = TaxData.Accounts.pensionInsurances.get(actualRow);
			if (row.type == 1) {
				pxTempWidth = 0;
				pxRowWidth = 0;
				String[] insurerText;
				// If the full name is wider than the 113-pixel column minus a 3-pixel inset, the
				// two name lines are fitted and drawn 11 pixels apart.
				if (FormRenderer.textWidth(g2d, row.person().name) > (pxColumnX1[1] - pxColumnX1[0] - 3)) {

					g2d.drawString(
							FormRenderer.fitText(g2d, row.person().nameLine1,
									pxColumnX1[1] - pxColumnX1[0] - 3),
							defaultMargin + pxColumnX1[0] + 3, pageOffset + 12);

					g2d.drawString(
							FormRenderer.fitText(g2d, row.person().nameLine2,
									pxColumnX1[1] - pxColumnX1[0] - 3),
							defaultMargin + pxColumnX1[0] + 3, pageOffset + 12 + 11);
				} else {
					g2d.drawString(row.person().name, defaultMargin + pxColumnX1[0] + 3,
							pageOffset + 12);
				}

				g2d.drawString(schemeLabels[row.type],
						defaultMargin + pxColumnX1[1]
								+ FormRenderer.centeredOffset(g2d, schemeLabels[row.type],
										pxColumnX1[2] - pxColumnX1[1]),
						pageOffset + 12);
				// The two address fields are wrapped to 115 pixels (263 − 145 − 3); pxRowWidth
				// counts the lines drawn.
				insurerText = FormRenderer.wrapLines(g2d, row.address1 + " " + row.address2,
						pxColumnX1[3] - pxColumnX1[2] - 3);
				for (schemeIndex = 0; schemeIndex < insurerText.length; ++schemeIndex) {
					g2d.drawString(insurerText[schemeIndex],
							defaultMargin + pxColumnX1[2] + 3,
							pageOffset + 12 + pxRowWidth++ * 11);
				}

				g2d.drawString(row.before2002 ? "vor 1.1.2002" : "1.1.2002 o. später",
						defaultMargin + pxColumnX1[3]
								+ FormRenderer.centeredOffset(g2d, row.before2002 ? "vor 1.1.2002" : "1.1.2002 o. später",
										pxColumnX1[4] - pxColumnX1[3]),
						pageOffset + 12);

				g2d.drawString(row.before1987 ? "BVG vor 1987" : "BVG 1987 o. später",
						defaultMargin + pxColumnX1[3]
								+ FormRenderer.centeredOffset(g2d, row.before1987 ? "BVG vor 1987" : "BVG 1987 o. später",
										pxColumnX1[4] - pxColumnX1[3]),
						pageOffset + 12 + 11);

				g2d.setFont(FontSet.numberFont);
				g2d.drawString(TaxFormPrinter.formatMoney(row.amount), defaultMargin + pxColumnX1[4]
						+ FormRenderer.rightOffset(g2d, TaxFormPrinter.formatMoney(row.amount),
								pxColumnX1[5] - pxColumnX1[4]),
						pageOffset + 12);

				g2d.setFont(FontSet.titleFont);
				g2d.drawString(row.calculate().percent() + "%", defaultMargin + pxColumnX1[6]
						+ FormRenderer.centeredOffset(g2d, row.calculate().percent() + "%",
								pxColumnX1[7] - pxColumnX1[6]),
						pageOffset + 12);
				g2d.drawString(TaxFormPrinter.formatMoney(row.calculate().taxable),
						defaultMargin + pxColumnX1[7]
								+ FormRenderer.rightOffset(g2d, TaxFormPrinter.formatMoney(row.calculate().taxable),
										pxColumnX1[8] - pxColumnX1[7]),
						pageOffset + 12);

				g2d.setFont(FontSet.headerFont);
				// A long insurer text can make the row taller than rowHeight: with three wrapped
				// lines and rowHeight 2, pxTempWidth is 1, the rules span 3 lines and pageOffset
				// later grows by 17 + (2 − 1 + 1) * 11 = 39.
				if (pxRowWidth > rowHeight(row)) {
					pxTempWidth = pxRowWidth - rowHeight(row);
				}
				FormRenderer.drawRules(g2d, pageOffset, rowHeight(row) + pxTempWidth, pageFlags, pxColumnX1);

				g2d.drawString(rowLabels[row.recipient == 1 ? 1 : 0][row.before1987 ? 0 : 1],
						defaultMargin + pxColumnX1[5]
								+ FormRenderer.centeredOffset(g2d, rowLabels[row.recipient == 1 ? 1 : 0][row.before1987 ? 0 : 1],
										pxColumnX1[6] - pxColumnX1[5]),
						pageOffset + 12);

				pageOffset += 17 + (rowHeight(row) - 1 + pxTempWidth) * 11;
				rowIndex = actualRow + 1;

				// For the last entry no space check is made; otherwise the next row needs 44
				// pixels, else 1 is returned with rowIndex already past this row.
				if (actualRow < TaxData.Accounts.pensionInsurances.size() - 1) {
					if ((pageOffset + 44 > 695)) {
						return 1;
					}
				}
			}

		}
		// Table finished, so the next table starts at the first entry.
		rowIndex = 0;
		g2d.setFont(FontSet.headerFont);
		pageOffset += 8;

		g2d.setFont(FontSet.legendFont);
		g2d.drawString("Legende: BVG: berufliche Vorsorge", defaultMargin + 0, pageOffset);

		setActive(false);
		return 2;
	}

	/**
	 * Gives a row's height in 11-pixel lines: 3 for type 3 entries and 2 for all others.
	 */
	public static int rowHeight(PensionEntry entry) {
		int lines = 2;
		int extraLines = 0;
		if (entry.type == 3) {
			extraLines = 2;
		}
		if (1 + extraLines > lines) {
			lines = 1 + extraLines;
		}
		return lines;
	}
}
