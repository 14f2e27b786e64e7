/*
 * Draws the debts section of the tax form, listing each debt position from
 * TaxData.AppContext.securities as a two-line row with a private/business flag, kind, creditor,
 * debt amount and interest. Each call first checks for room and returns 1 if the page is too full.
 * Rows are then drawn from a static resume index that advances per row, and the call returns 1
 * when the next row would not fit. Once the list is exhausted, the index is reset to 0. When
 * TaxData.AppContext.debts is empty, a heading, a total row and a legend frame the list. The page
 * is then deactivated and 2 is returned.
 */
package ch.beldador.et.ag.dividend;

import static ch.beldador.et.ag.budget.TaxFormPrinter.*;

import ch.beldador.et.ag.budget.PageBase;
import ch.beldador.et.tax.utils.Steueroptionen;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.positions.Security;
import ch.beldador.et.lib.print.FontSet;
import ch.beldador.et.lib.form.FormRenderer;
import ch.beldador.et.lib.types.SecurityTypes.SecurityType;
import ch.beldador.et.lib.transfer.veredler.SituationenAG;

import java.awt.Graphics2D;

public class DebtsPage extends PageBase {
    /**
     * The resume index is static, so every DebtsPage instance shares it. It is reset to 0 only
     * after the last position is drawn.
     */
    static int nextPosition = 0;

    public DebtsPage(boolean accumulate) {
        super(accumulate);
    }

    // returns 1 when the output continues on the next page, 2 when done
    @Override
    public byte drawPage(Graphics2D g2d) {
        int i;

        int[] totalColumns = {
            00,    // start
            0 + 340,
            0 + 398,
            0 + 455
        };

        int[] listColumns = {
            0,    // start
            0 + 28,
            0 + 184,
            0 + 340,
            0 + 398,
            0 + 455
        };

        // A two-line row takes 28 points, and 44 points of headroom are required. At pageOffset
        // 660, 660+44 = 704 > 695, so the call returns 1 without drawing.
        if (pageOffset + 44 > 695) {
            return 1;
        }
        printSettings.put(Integer.valueOf(lastSheet), SituationenAG.i30_Tax_WeB.formId());
        pageFlags.clear();

        // The heading and column header are drawn only when the debts collection is empty, and the
        // same condition applies to the total and legend at the end.
        if (TaxData.AppContext.debts.size() == 0) {
            pageOffset += 17;
            pageOffset += 11;
            g2d.setFont(FontSet.headerFont);
            g2d.drawString("Kredite/Schulden/Hypotheken",
                           defaultMargin + 0, pageOffset);
            g2d.setFont(FontSet.bodyFont);
            pageOffset += 8;
            g2d.setFont(FontSet.bodyFont);
            FormRenderer.drawHeader(g2d, 'z', pageOffset, listColumns,
                               new String[] {  "P/G/E",
                                               "Art",
                                               "Gl\u00e4ubiger",
                                               "Schuldbetrag",
                                               "Zins"
                                            }
                              );
            pageOffset += 17;
        }

        Security[] sec = TaxData.AppContext.securities.getDebtPositions();
        for (i = nextPosition; i < sec.length; i++) {
            Security s = sec[i];
            FormRenderer.drawRules(g2d, pageOffset, 2, pageFlags, listColumns);
            // Column 1 content: text centered
            g2d.drawString(s.flagged ? "G" : "P",
                           defaultMargin + listColumns[0] + FormRenderer.centeredOffset(g2d, s.flagged ? "G" : "P", listColumns[1] - listColumns[0]),
                           pageOffset + 12);
            // Column 2 content:
            String sArt = "";
            // Depot statements get a fixed text, variant 3 is printed as Postkonto, and any other
            // variant is looked up in KONTOARTEN by id.
            if (s.type == SecurityType.WS_DEPOT) sArt = "steuerbewerteter Depotauszug";
            else {
                if (s.variant == 3) sArt = "Postkonto";
                else sArt = Steueroptionen.KONTOARTEN.findById(s.variant).toString();
            }
            g2d.drawString(sArt,
                           defaultMargin + listColumns[1] + 3,
                           pageOffset + 12);
            // The second line of the kind column carries the position's own label.
            g2d.drawString(s.label,
                           defaultMargin + listColumns[1] + 3,
                           pageOffset + 12 + 11);
            // Column 3 content:
            if (FormRenderer.textWidth(g2d, s.labels[0] + " " + s.labels[1]) > (listColumns[3] - listColumns[2] - 3)) {
                g2d.drawString(FormRenderer.fitText(g2d, s.labels[0], listColumns[3] - listColumns[2] - 3),
                               defaultMargin + listColumns[2] + 3,
                               pageOffset + 12);
                g2d.drawString(FormRenderer.fitText(g2d, s.labels[1], listColumns[3] - listColumns[2] - 3),
                               defaultMargin + listColumns[2] + 3,
                               pageOffset + 12 + 11);
            }
            else {
                g2d.drawString(s.labels[0] + " " + s.labels[1],
                               defaultMargin + listColumns[2] +3,
                               pageOffset + 12);
            }
            // Column 4 content: right aligned
            g2d.setFont(FontSet.numberFont);
            // a negative value is shown as a positive debt amount
            if (s.values[1] < 0) g2d.drawString(formatMoney(-1.0 * s.values[1] * s.getPriceFactor()),
                                                       defaultMargin + listColumns[3] + FormRenderer.rightOffset(g2d, formatMoney(-1.0 * s.values[1] * s.getPriceFactor()), listColumns[4] - listColumns[3]),
                                                       pageOffset + 12);
            // Column 5 content: right aligned
            double d = 0;
            // Depot statements take interest from values[9] as stored, while other kinds use
            // values[3] scaled by the price factor. For example, values[3] = 1200 with a factor of
            // 1 formats 1200.
            if (s.type == SecurityType.WS_DEPOT) d = s.values[9];
            else d = s.values[3] * s.getPriceFactor();
            g2d.drawString(formatMoney(d),
                       defaultMargin + listColumns[4] + FormRenderer.rightOffset(g2d, formatMoney(d), listColumns[5] - listColumns[4]),
                       pageOffset + 12);
            g2d.setFont(FontSet.bodyFont);
            // Each position advances pageOffset by 28 points: 17 for the row plus 11 for its
            // second line.
            pageOffset += 17;
            pageOffset += 11;
            // The index advances before the fit check, so a return of 1 resumes at the following
            // position. The last position never triggers a break, because only the optional total
            // remains after it.
            nextPosition++;
            // Next row may be too large to ba printed on this page
            if (i < (sec.length - 1) && (pageOffset + 44 > 695)) return 1;
        }
        g2d.setFont(FontSet.bodyFont);
        // Reset so that the next print of this section starts again from the first position.
        nextPosition = 0;

        if (TaxData.AppContext.debts.size() == 0) {
            // total of summary block
            FormRenderer.drawRules(g2d, pageOffset, 1, pageFlags, totalColumns);
            // The total row places sumDebtAmounts(2, 0) under the debt-amount column and
            // sumDebtAmounts(2, 1) under the interest column. It uses the four-offset layout,
            // where everything before 340 is label space.
            g2d.setFont(FontSet.boldFont);
            g2d.drawString("Total", defaultMargin + totalColumns[0] + 3, pageOffset + 12);
            g2d.setFont(FontSet.headerFont);
            // Column 2 content: total, right aligned
            g2d.drawString(formatMoney(TaxData.AppContext.securities.sumDebtAmounts(2, 0)),
                           defaultMargin + totalColumns[1] + FormRenderer.rightOffset(g2d, formatMoney(TaxData.AppContext.securities.sumDebtAmounts(2, 0)), totalColumns[2] - totalColumns[1]),
                           pageOffset + 12);
            // Column 3 content:
            g2d.drawString(formatMoney(TaxData.AppContext.securities.sumDebtAmounts(2, 1)),
                           defaultMargin + totalColumns[2] + FormRenderer.rightOffset(g2d, formatMoney(TaxData.AppContext.securities.sumDebtAmounts(2, 1)), totalColumns[3] - totalColumns[2]),
                           pageOffset + 12);
            // advance to next available row
            pageOffset += 17;
            g2d.setFont(FontSet.bodyFont);
            pageOffset += 8;
            g2d.setFont(FontSet.legendFont);
            // The legend explains the flag codes, although the rows above only ever print P or G.
            g2d.drawString("Legende: P/G/E: P: Privat, G: Gesch\u00e4ft, E: Erbschaft", defaultMargin + 0, pageOffset);
        }
        // Reached whether or not any positions exist, so an empty list still ends the section with
        // 2.
        setActive(false);
        return 2;
    }
}
