/*
 * Draws the cash, precious-metal and withholding-tax-credit section of the tax form onto a
 * Graphics2D page, one call per printed page. Each call checks that room is left, draws the
 * section heading and the column header, then prints cash rows and metal rows from
 * TaxData.AppContext.securities, followed by an optional credit row and a total row. When a row
 * leaves too little room, the call returns 1, and the indexes kept in the instance let the next
 * call resume the list. After the total, it deactivates the page and returns 2. pageOffset,
 * printSettings, lastSheet and pageFlags are state inherited from PageBase or statically imported,
 * and every draw position is computed from them.
 */
package ch.beldador.et.ag.dividend;

import static ch.beldador.et.ag.budget.TaxFormPrinter.*;

import ch.beldador.et.ag.budget.PageBase;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.positions.BarschaftPosition;
import ch.beldador.et.ag.utils.data.securities.positions.metals.MetalType;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.print.FontSet;
import ch.beldador.et.lib.form.FormRenderer;
import ch.beldador.et.lib.transfer.veredler.SituationenAG;

import java.awt.Graphics2D;
import java.util.ArrayList;

public class CashPage extends PageBase {
    /**
     * Index into the cash list where the next call resumes, with nextMetal doing the same for the
     * metal list. Neither is reset here, so both persist across calls on this instance.
     */
    private int nextCash = 0;
    private int nextMetal = 0;

    public CashPage(boolean boShowHeader) {
        super(boShowHeader);
    }

    // returns 1 when the output continues on the next page, 2 when done
    @Override
    public final byte drawPage(Graphics2D g2d) {
        int i;
        BarschaftPosition s;

        int[] freeCurrencyColumns = {
            0,    // start
            0 + 57,
            0 + 275,
            0 + 339,
            0 + 398,
            0 + 455
        };
        int[] transitionColumns = {
            0,    // start
            0 + 398,
            0 + 455
        };
        String[] headers = {        "Typ",           // 0
                                    "Art",      // 1
                                    "Menge/Anzahl",  // 2
                                    "Kurswert",    // 3
                                    "Betrag"     // 4
                           };

        // The call needs 71 points of headroom before anything is drawn. The heading block below
        // adds 17+11+8+17 = 53 points, and one 17-point row brings that to 70. With pageOffset at
        // 630, 630+71 = 701 > 695, so nothing is drawn and 1 is returned.
        if (pageOffset + 71 > 695) /* 695 is page bottom */ {
            return 1;
        }

        // Records which form this sheet belongs to, keyed by the current sheet number. It also
        // clears the pageFlags that every drawRules call below receives.
        printSettings.put(Integer.valueOf(lastSheet), SituationenAG.i30_Tax_WeB.formId());
        pageFlags.clear();

        pageOffset += 17;
        pageOffset += 11;
        g2d.setFont(FontSet.headerFont);
        g2d.drawString("30.2 Bargeld, Gold und andere Edelmetalle, Guthaben Verrechnungssteuer", defaultMargin + 0, pageOffset);
        g2d.setFont(FontSet.bodyFont);
        pageOffset += 8;
        g2d.setFont(FontSet.bodyFont);
        // The header uses the five-column layout, and the sixth offset, 455, is the right edge of
        // the last column.
        FormRenderer.drawHeader(g2d, 'z', pageOffset, freeCurrencyColumns, headers);
        pageOffset += 17;

        // findBarschaft category 1 supplies the cash rows and category 2 supplies the metal rows.
        // The same codes are passed to sumBarschaft for the total.
        ArrayList <BarschaftPosition>  cash =  TaxData.AppContext.securities.findBarschaft(1);
        for (i = nextCash; i < cash.size(); i++) {
            // Storing i before drawing, and incrementing it on a page break, makes the next call
            // start at the row after the last one drawn.
            nextCash = i;
            s = cash.get(i);

            FormRenderer.drawRules(g2d, pageOffset, 1, pageFlags, freeCurrencyColumns);
            // Column 1 content: type
            g2d.drawString("Barschaft", defaultMargin + freeCurrencyColumns[0] + 3, pageOffset + 12);
            // Column 2 content: description
            g2d.drawString(s.getDescription(), defaultMargin + freeCurrencyColumns[1] + 3, pageOffset + 12);
            // Column 5 (right) content: right aligned
            String output;
            g2d.setFont(FontSet.numberFont);
            // The amount is rounded to five Rappen, then right-aligned in the 57-point column
            // between offsets 398 and 455.
            output = formatMoneyDigits(AppUtils.roundToFiveRappen(s.getValue()), 2);
            g2d.drawString(output, defaultMargin + freeCurrencyColumns[4] + FormRenderer.rightOffset(g2d, output, freeCurrencyColumns[5] - freeCurrencyColumns[4]), pageOffset + 12);
            g2d.setFont(FontSet.bodyFont);

            pageOffset += 17;
            // Next row may be too large to ba printed on this page
            if (pageOffset + 71 > 695) {
                nextCash++;
                return 1;
            }
        }
        // When the loop runs to the end, this moves the index past the last drawn row, so a later
        // call skips the cash list and goes straight to the metals.
        nextCash++;

        ArrayList <BarschaftPosition>  metals =  TaxData.AppContext.securities.findBarschaft(2);
        for (i = nextMetal; i < metals.size(); i++) {
            nextMetal = i;
            s = metals.get(i);

            FormRenderer.drawRules(g2d, pageOffset, 1, pageFlags, freeCurrencyColumns);
            // Column 1 content: type
            g2d.drawString("Edelmetall", defaultMargin + freeCurrencyColumns[0] + 3, pageOffset + 12);
            // Column 2 content: description
            g2d.drawString(s.getDescription(), defaultMargin + freeCurrencyColumns[1] + 3, pageOffset + 12);
            // Column 3 content: right aligned
            if (s.getWeight() > 0) {
                String output = "";
                            if (s.getMetalType() == MetalType.GOLD_MUENZ) {
                    output = formatMoneyDigits(AppUtils.roundDecimals(s.getWeight(), 0), 0);
                }
                else output = formatMoneyDigits(AppUtils.roundDecimals(s.getWeight(), 3), 3);
                {
                g2d.drawString(output, defaultMargin + freeCurrencyColumns[2] + FormRenderer.rightOffset(g2d, output, freeCurrencyColumns[3] - freeCurrencyColumns[2]), pageOffset + 12);
            }
            }
            // Column 4 content: right aligned
            if (s.getPricePerPiece() > 0) {
                String output = formatMoneyDigits(AppUtils.roundDecimals(s.getPricePerPiece(), 2), 2);
                g2d.drawString(output, defaultMargin + freeCurrencyColumns[3] + FormRenderer.rightOffset(g2d, output, freeCurrencyColumns[4] - freeCurrencyColumns[3]), pageOffset + 12);
            }
            // Column 5 (right) content: right aligned
            String output;
            g2d.setFont(FontSet.numberFont);
            output = formatMoneyDigits(AppUtils.roundToFiveRappen(s.getValue()), 2);
            g2d.drawString(output, defaultMargin + freeCurrencyColumns[4] + FormRenderer.rightOffset(g2d, output, freeCurrencyColumns[5] - freeCurrencyColumns[4]), pageOffset + 12);
            g2d.setFont(FontSet.bodyFont);

            pageOffset += 17;
            // Next row may be too large to ba printed on this page
            if (pageOffset + 71 > 695) {
                nextMetal++;
                return 1;
            }
        }
        // The credit row appears only for a positive balance, but the same value is added to the
        // total whatever its sign.
        double d = TaxData.AppContext.securities.getBalanceValue();
        if (d > 0.0D) {
            // The credit and total rows use the three-offset layout, so the label spans up to
            // offset 398 and the amount sits in the last column.
            FormRenderer.drawRules(g2d, pageOffset, 1, pageFlags, transitionColumns);
            // Column 1 content: text intendet
            g2d.drawString("Guthaben Verrechnungssteuer", defaultMargin + transitionColumns[0] + 3, pageOffset + 12);
            // Column 2
            g2d.setFont(FontSet.numberFont);
            String fs = formatMoneyDigits(d, 2);
            g2d.drawString(fs, defaultMargin + transitionColumns[1] + FormRenderer.rightOffset(g2d, fs, transitionColumns[2] - transitionColumns[1]), pageOffset + 12);
            g2d.setFont(FontSet.bodyFont);
            //advance to next row on page corresponding to this value
            pageOffset += 17;
        }
        FormRenderer.drawRules(g2d, pageOffset, 1, pageFlags, transitionColumns);
        // total row
        g2d.setFont(FontSet.boldFont);
        g2d.drawString("Total", defaultMargin + transitionColumns[0] + 3, pageOffset + 12);
        g2d.setFont(FontSet.headerFont);
        // The total is computed from sumBarschaft for both categories plus the credit, not from
        // the rounded row amounts drawn above.
        double all = TaxData.AppContext.securities.sumBarschaft(1) + TaxData.AppContext.securities.sumBarschaft(2) + d;
        g2d.drawString(formatMoneyDigits(all, 2), defaultMargin + transitionColumns[1] + FormRenderer.rightOffset(g2d, formatMoneyDigits(all, 2), transitionColumns[2] - transitionColumns[1]), pageOffset + 12);
        g2d.setFont(FontSet.bodyFont);
        // advance to next available row
        pageOffset += 17;
        // Reached only after every cash and metal row is drawn. The page is marked inactive, and 2
        // reports completion to the caller.
        setActive(false);
        return 2;
    }
}
