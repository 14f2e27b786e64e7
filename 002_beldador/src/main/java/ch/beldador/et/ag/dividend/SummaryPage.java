/*
 * Draws the closing summary of a securities listing onto a Graphics2D page: row totals (Rubrik A,
 * Rubrik B, USA supplementary sheet, DA-1 sheet and grand total) in a Steuerwert column and an
 * Ertrag column, then the refund claims, optional marriage, partnership, inheritance and remark
 * blocks, and finally a signature and contact block. The vertical cursor is the static
 * TaxFormPrinter.pageOffset, which each row advances before it draws. drawPage returns 1 when the
 * caller must start a new page and call again, and 2 when the section is finished. The static
 * drawCount records that the totals are already printed, so a repeat call after a page break draws
 * only the signature block.
 */
package ch.beldador.et.ag.dividend;

import ch.beldador.et.ag.budget.PageBase;
import ch.beldador.et.ag.budget.TaxFormPrinter;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.Inheritance;
import ch.beldador.et.ag.utils.model.assets.Partnership;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.print.FontSet;
import ch.beldador.et.lib.form.FormRenderer;
import ch.beldador.et.lib.transfer.veredler.SituationenAG;

import java.awt.BasicStroke;
import java.awt.Graphics2D;

public class SummaryPage extends PageBase {

    /**
     * Static, so it is shared by all instances: it is 0 before the totals are printed, 1 after
     * them, and is reset to 0 once the signature is drawn.
     */
    static  int     drawCount = 0;

    public SummaryPage(boolean addPage) {
        super(addPage);
    }

    @Override
    public byte drawPage(Graphics2D g) {
        double  amount = 0.0;
        double  amount2 = 0.0;
        double  amount3 = 0.0;
        double  ded1 = 0.0;
        double  ded2 = 0.0;
        double  adj = 0.0;
        double  rv = 0.0;
        double  foreignSum_2 = 0.0;
        double  foreignSumOhne_3 = 0.0;
        double  taxAmountUSA = 0.0;
        double  taxAmountDA1 = 0.0;
        double  taxAmountUSAOhne = 0.0;

        boolean isExemptFrom30Taxes = false;
        boolean stateDepartmentExemption = false;

        // Left edges relative to defaultMargin: labels at 0, right-hand signature text at 247, the
        // Steuerwert column from 285 to 370 and the Ertrag column from 370 to 455. Each numeric
        // column is therefore 85 wide, and amounts are placed inside it by rightOffset with that
        // width.
        int[]   posTable = {0, 247, 285, 370, 455};

        // Needs 44 units of room below the cursor against a limit of 695, otherwise it returns 1
        // without drawing or touching drawCount. For example, pageOffset 660 gives 704, so the
        // caller gets 1.
        if (TaxFormPrinter.pageOffset+44 > 695)
            return(1);

        // Runs on every call, including one that prints only the signature, so the last-sheet
        // setting is recorded with this form id and the page flags start empty each time.
        TaxFormPrinter.printSettings.put(TaxFormPrinter.lastSheet, SituationenAG.i60_WV1.formId());
        TaxFormPrinter.pageFlags.clear();


        // Totals are drawn only while drawCount is 0. It becomes 1 at the end of this block, so a
        // call made after the signature overflowed skips straight to the signature.
        if (drawCount == 0) {

            // ded1 and ded2 are subtracted from, and adj added to, the Ertrag of Rubrik B and of
            // the grand total. adj is the negated getNegativeTotal, so a return value of 30 makes
            // adj -30.
            ded1 = TaxData.AppContext.getMaxCosts();
            ded2 = TaxData.AppContext.securities.getVTotal();

            adj = -TaxData.AppContext.securities.getNegativeTotal();

            TaxFormPrinter.pageOffset += 34;

            g.setFont(FontSet.titleFont);
            g.drawString("Zusammenfassung", TaxFormPrinter.defaultMargin+posTable[0], TaxFormPrinter.pageOffset);

            // For part-year liability, its text is appended on the title line in the body font, 20
            // units right of the measured title width.
            if (TaxData.CivilStatus.unterjaehrig.active) {
                int  x = FormRenderer.textWidth(g,"Zusammenfassung");
                g.setFont(FontSet.bodyFont);
                g.drawString(TaxData.CivilStatus.partialLiabilityText(), TaxFormPrinter.defaultMargin+posTable[0]+x+20, TaxFormPrinter.pageOffset);
            }

            // rv is used only in the USA claim row, and only when there is no exemption.
            rv = TaxData.AppContext.securities.getUsaWithholding();
            isExemptFrom30Taxes = TaxData.AppContext.securities.isUsaWithholdingWaived();

            // exempt but not withholding-free: Rubrik B also carries the USA amounts
            stateDepartmentExemption = (isExemptFrom30Taxes&&!TaxData.AppContext.securities.creditGranted);

            TaxFormPrinter.pageOffset += 14 + 14;
            g.setFont(FontSet.bodyFont);
            g.drawString("Steuerwert", TaxFormPrinter.defaultMargin+306, TaxFormPrinter.pageOffset);
            g.drawString("Ertrag", TaxFormPrinter.defaultMargin+411, TaxFormPrinter.pageOffset);

            TaxFormPrinter.pageOffset += 23;

            g.drawString("Total Rubrik A (mit Eidg. Verrechnungssteuerabzug)", posTable[0]+TaxFormPrinter.defaultMargin, TaxFormPrinter.pageOffset);
            // The third argument of sumAmount picks the row: 0 for Rubrik A, 1 for Rubrik B, 3 for
            // the USA sheet and 2 for DA-1. The second picks the column: 0 for Steuerwert via
            // formatMoney, 1 for Ertrag with two decimals. A zero sum leaves its cell blank.
            if (TaxData.AppContext.securities.sumAmount(2,0,0) != 0.0)
                g.drawString(TaxFormPrinter.formatMoney(TaxData.AppContext.securities.sumAmount(2,0,0)), posTable[2]+TaxFormPrinter.defaultMargin+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoney(TaxData.AppContext.securities.sumAmount(2,0,0)), posTable[3]-posTable[2]),TaxFormPrinter.pageOffset);
            if (TaxData.AppContext.securities.sumAmount(2,1,0) != 0.0)
                g.drawString(TaxFormPrinter.formatMoneyDigits(TaxData.AppContext.securities.sumAmount(2,1,0),2), posTable[3]+TaxFormPrinter.defaultMargin+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoneyDigits(TaxData.AppContext.securities.sumAmount(2,1,0),2), posTable[4]-posTable[3]),TaxFormPrinter.pageOffset);

            TaxFormPrinter.pageOffset += 23;

            g.drawString("Total Rubrik B (ohne Eidg. Verrechnungssteuerabzug)", posTable[0]+TaxFormPrinter.defaultMargin, TaxFormPrinter.pageOffset);

            amount = TaxData.AppContext.securities.sumAmount(2,0,1);
            // Example: an Ertrag of 1000 with ded1 50, ded2 20 and adj -30 prints 900. The same
            // deductions are applied again to the grand total.
            amount2 = TaxData.AppContext.securities.sumAmount(2,1,1) - ded1 - ded2 + adj;

            // The USA sheet sums are read here because Rubrik B needs them in the exemption case,
            // and the USA row and the DA-1 row need them later.
            foreignSum_2 = TaxData.AppContext.securities.sumAmount(2,0,3);
            foreignSumOhne_3 = TaxData.AppContext.securities.sumAmount(2,1,3);

            if (!stateDepartmentExemption) {
                if (amount != 0.0)
                    g.drawString(TaxFormPrinter.formatMoney(amount), posTable[2]+TaxFormPrinter.defaultMargin+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoney(amount), posTable[3]-posTable[2]),TaxFormPrinter.pageOffset);
                if (amount2 != 0.0)
                    g.drawString(TaxFormPrinter.formatMoneyDigits(amount2,2), posTable[3]+TaxFormPrinter.defaultMargin+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoneyDigits(amount2,2), posTable[4]-posTable[3]),TaxFormPrinter.pageOffset);
            }
            else {
                // With the exemption, the USA amounts are folded into Rubrik B, so a Steuerwert of
                // 4000 plus a USA value of 2000 prints 6000. The blank-on-zero test now checks the
                // combined sum, so Rubrik B can show a figure even when its own sum is 0.
                taxAmountUSA = amount + foreignSum_2;
                if (taxAmountUSA != 0.0)
                    g.drawString(TaxFormPrinter.formatMoney(taxAmountUSA), posTable[2]+TaxFormPrinter.defaultMargin+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoney(taxAmountUSA), posTable[3]-posTable[2]),TaxFormPrinter.pageOffset);
                taxAmountUSAOhne = amount2 + foreignSumOhne_3;
                if (taxAmountUSAOhne != 0.0)
                    g.drawString(TaxFormPrinter.formatMoneyDigits(taxAmountUSAOhne,2), posTable[3]+TaxFormPrinter.defaultMargin+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoneyDigits(taxAmountUSAOhne,2), posTable[4]-posTable[3]),TaxFormPrinter.pageOffset);
            }

            TaxFormPrinter.pageOffset += 23;

            g.drawString("Total Ergänzungsblatt USA (zusätzlicher Steuerrückbehalt USA)", posTable[0]+TaxFormPrinter.defaultMargin, TaxFormPrinter.pageOffset);
            // Whenever isExemptFrom30Taxes is true this row stays empty. That covers both the case
            // folded into Rubrik B and the exempt case with creditGranted.
            if (foreignSum_2 != 0.0 && !isExemptFrom30Taxes)
                g.drawString(TaxFormPrinter.formatMoney(foreignSum_2), posTable[2]+TaxFormPrinter.defaultMargin+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoney(foreignSum_2),posTable[3]-posTable[2]),TaxFormPrinter.pageOffset);
            if (foreignSumOhne_3 != 0.0 && !isExemptFrom30Taxes) {
                String   fs = TaxFormPrinter.formatMoneyDigits(foreignSumOhne_3,2);
                g.drawString(fs, posTable[3]+TaxFormPrinter.defaultMargin+FormRenderer.rightOffset(g,fs,posTable[4]-posTable[3]),TaxFormPrinter.pageOffset);
            }

            TaxFormPrinter.pageOffset += 23;

            g.drawString("Total Ergänzungsblatt DA-1 (pauschale Steueranrechnung)", posTable[0]+TaxFormPrinter.defaultMargin, TaxFormPrinter.pageOffset);
            amount2 = TaxData.AppContext.securities.sumAmount(2,0,2);
            // The USA value is subtracted from the DA-1 value unless the holder is exempt with
            // creditGranted. Without an exemption, DA-1 5000 plus a fund amount of 1000 minus a
            // USA value of 2000 prints 4000.
            amount = (amount2 + TaxData.AppContext.securities.sumFondsAmount(2,3,0) - ((isExemptFrom30Taxes&&!stateDepartmentExemption)?0.0:foreignSum_2));
            amount3 = TaxData.AppContext.securities.sumAmount(2,1,2);
            // The Ertrag follows the same rule: the DA-1 yield minus the USA yield, read again
            // from sumAmount(2,1,3), which equals foreignSumOhne_3.
            taxAmountDA1 = amount3 - ((isExemptFrom30Taxes&&!stateDepartmentExemption)?0.0:TaxData.AppContext.securities.sumAmount(2,1,3));

            String  s = TaxFormPrinter.formatMoney(amount);

            // Visibility follows the raw DA-1 sums, not the adjusted ones. A cell can therefore
            // show 0.00 or a negative figure once the USA part is removed, and a fund amount alone
            // is not printed while amount2 is 0.
            if (amount2 != 0.0)
                g.drawString(s, posTable[2]+TaxFormPrinter.defaultMargin+FormRenderer.rightOffset(g,s, posTable[3]-posTable[2]),TaxFormPrinter.pageOffset);
            if (amount3 != 0.0) {
                String  s1 = TaxFormPrinter.formatMoneyDigits(taxAmountDA1,2);

                g.drawString(s1, posTable[3]+TaxFormPrinter.defaultMargin+FormRenderer.rightOffset(g,s1, posTable[4]-posTable[3]),TaxFormPrinter.pageOffset);
            }
            TaxFormPrinter.pageOffset += 23;

            g.setFont(FontSet.headerFont);

            // UJ mode 2 labels the value date with the part-year date instead of 31.12 of the tax
            // year.
            if (TaxData.AppSettings.getUjMode() == 2) {
                g.drawString("Total Steuerwert " + TaxData.CivilStatus.unterjaehrig.date + " / Ertrag " + TaxData.AppSettings.getTaxYear(), posTable[0]+TaxFormPrinter.defaultMargin, TaxFormPrinter.pageOffset);
            }
            else {
                g.drawString("Total Steuerwert 31.12." + TaxData.AppSettings.getTaxYear() + " / Ertrag " + TaxData.AppSettings.getTaxYear(), posTable[0]+TaxFormPrinter.defaultMargin, TaxFormPrinter.pageOffset);
            }

            amount = TaxData.AppContext.securities.sumAdjusted(2,0);
            if (amount != 0.0)
                g.drawString(TaxFormPrinter.formatMoney(amount), posTable[2]+TaxFormPrinter.defaultMargin+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoney(amount), posTable[3]-posTable[2]),TaxFormPrinter.pageOffset);
            amount = TaxData.AppContext.securities.sumAdjusted(2,1);
            // The deductions are applied only when the adjusted Ertrag is non-zero. With a zero
            // yield nothing is printed, even if ded1, ded2 or adj are set.
            if (amount != 0.0) {
                amount = amount - ded1 - ded2 + adj;
                g.drawString(TaxFormPrinter.formatMoneyDigits(amount,2), posTable[3]+TaxFormPrinter.defaultMargin+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoneyDigits(amount,2), posTable[4]-posTable[3]),TaxFormPrinter.pageOffset);
            }
            g.setFont(FontSet.bodyFont);

            TaxFormPrinter.pageOffset += 51;

            g.drawString("Anspruch Eidg. Verrechnungssteuer (35% von Total Ertrag Rubrik A)", posTable[0]+TaxFormPrinter.defaultMargin, TaxFormPrinter.pageOffset);
            amount = TaxData.AppContext.securities.getBalanceValue();

            // Only a positive balance is printed; zero or negative leaves the cell empty.
            if (amount > 0)
                g.drawString(TaxFormPrinter.formatMoneyDigits(amount,2), posTable[3]+TaxFormPrinter.defaultMargin+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoneyDigits(amount,2), posTable[4]-posTable[3]),TaxFormPrinter.pageOffset);

            TaxFormPrinter.pageOffset += 23;

            g.drawString("Anspruch zusätzlicher Steuerrückbehalt USA (gemäss Ergänzungsblatt)", posTable[0]+TaxFormPrinter.defaultMargin, TaxFormPrinter.pageOffset);
            // Printed whenever there is no exemption, even when rv is 0, after rounding with
            // roundToFiveRappen.
            if (!isExemptFrom30Taxes)
                g.drawString(TaxFormPrinter.formatMoneyDigits(AppUtils.roundToFiveRappen(rv),2), posTable[3]+TaxFormPrinter.defaultMargin+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoneyDigits(AppUtils.roundToFiveRappen(rv),2), posTable[4]-posTable[3]),TaxFormPrinter.pageOffset);

            TaxFormPrinter.pageOffset += 23;

            g.drawString("Anrechnung nicht rückforderbare ausl. Quellensteuern (gemäss Ergänzungsblatt)", posTable[0]+TaxFormPrinter.defaultMargin, TaxFormPrinter.pageOffset);
            // Printed only when positive, and rounded the same way as the USA claim.
            if (TaxData.AppContext.securities.getNonRefundableTax() > 0.0)
                g.drawString(TaxFormPrinter.formatMoneyDigits(AppUtils.roundToFiveRappen(TaxData.AppContext.securities.getNonRefundableTax()),2), posTable[3]+TaxFormPrinter.defaultMargin+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoneyDigits(AppUtils.roundToFiveRappen(TaxData.AppContext.securities.getNonRefundableTax()),2), posTable[4]-posTable[3]),TaxFormPrinter.pageOffset);

            if (TaxData.CivilStatus.Spouse.heirat) {
                TaxFormPrinter.pageOffset += 14+14;
                g.drawString("Heirat in " + TaxData.AppSettings.getTaxYear() + ": " + TaxData.CivilStatus.Spouse.vorname + " " + TaxData.CivilStatus.Spouse.name, posTable[0]+TaxFormPrinter.defaultMargin, TaxFormPrinter.pageOffset);
            }

            if (TaxData.AppContext.partnerships.size() > 0) {
                TaxFormPrinter.pageOffset += 14+14;
                g.setFont(FontSet.headerFont);
                g.drawString("Beteiligung an Kollektiv- und Kommanditgesellschaften:", posTable[0]+TaxFormPrinter.defaultMargin, TaxFormPrinter.pageOffset);
                g.setFont(FontSet.bodyFont);
                for (int i=0;i<TaxData.AppContext.partnerships.size();i++) {
                    Partnership p;
                    p = TaxData.AppContext.partnerships.get(i);
                    // Only kinds 0 and 1 get a line and index KIND_LABELS. Other kinds are skipped
                    // without moving the cursor, so the header can stand alone.
                    if (p.kind == 0 || p.kind == 1) {
                        TaxFormPrinter.pageOffset += 14;

                        g.drawString(Partnership.KIND_LABELS[p.kind] + " " + p.company, posTable[0]+TaxFormPrinter.defaultMargin, TaxFormPrinter.pageOffset);
                    }
                }
            }

            if (TaxData.AppContext.inheritances.size() > 0) {
                TaxFormPrinter.pageOffset += 14 + 14;
                g.setFont(FontSet.headerFont);
                g.drawString("Erbschaften", posTable[0]+TaxFormPrinter.defaultMargin, TaxFormPrinter.pageOffset);
                g.setFont(FontSet.bodyFont);
                for (int i=0;i<TaxData.AppContext.inheritances.size();i++) {
                    Inheritance inheritance;
                    inheritance = TaxData.AppContext.inheritances.get(i);
                    // One 14-unit line per inheritance. Fields are concatenated as stored, with
                    // distributed shown as verteilt or unverteilt.
                    TaxFormPrinter.pageOffset += 14;
                    g.drawString(inheritance.firstName + " " + inheritance.lastName + " " + inheritance.deathDate + " " + inheritance.assets + " " + inheritance.numerator + "/" + inheritance.denominator + " " + (inheritance.distributed?"verteilt":"unverteilt") + " " + inheritance.relation, posTable[0]+TaxFormPrinter.defaultMargin, TaxFormPrinter.pageOffset);
                }
            }

            if (TaxData.AppContext.securities.getBemerkung().hasText()) {

                // Wrapped to 455 units, the full width from the margin to the right end of the
                // Ertrag column.
                String[]  text = FormRenderer.wrapLines(g, TaxData.AppContext.securities.getBemerkung().getText(), 455);
                StringBuffer  sb;

                // too many lines: join them into one paragraph and wrap again
                if (text.length > 9) {
                    sb = new StringBuffer();
                    for (int i=0;i<text.length;i++) {
                        sb.append(text[i]).append(" ");
                    }

                    text = FormRenderer.wrapLines(g, sb.toString(), 455);
                }

                TaxFormPrinter.pageOffset += 14+14;
                g.setFont(FontSet.headerFont);
                g.drawString("Bemerkungen:", posTable[0]+TaxFormPrinter.defaultMargin, TaxFormPrinter.pageOffset);
                g.setFont(FontSet.bodyFont);
                TaxFormPrinter.pageOffset += 4;

                // at most 9 lines are printed
                for (int iii = 0,index = 0; iii < text.length && iii != 9; iii++,index++) {
                    g.drawString(text[iii], posTable[0]+TaxFormPrinter.defaultMargin, TaxFormPrinter.pageOffset+12+index*11);
                }
                TaxFormPrinter.pageOffset += 12 + (Math.min(text.length, 9) - 1) * 11;
            }

            drawCount++;
        }

        final int   endPos = 564;
        final int   swapY = 609;

        // signature block: continue on the next page or move it to the bottom of this one
        if (TaxFormPrinter.pageOffset > endPos) {
            // Resets the cursor to 35 for the next page and returns 1. drawCount is already 1, so
            // the next call prints only the signature block.
            TaxFormPrinter.pageOffset = 35;
            return (1);
        }

        // Up to 300, the signature follows the content directly. Content ending between 301 and
        // 564 moves it to 609, and its seven 11-unit steps end at 686.
        if (TaxFormPrinter.pageOffset > 300) {
            TaxFormPrinter.pageOffset = swapY;
        }


        g.setFont(FontSet.sectionFont);
        // The left column lists the confirmations, with each dash 9 units left of its text. The
        // right column at posTable[1] shares their baselines and carries name with date, the
        // signature note and the phone numbers.
        g.drawString("Mit der Unterschrift wird bestätigt:", posTable[0]+TaxFormPrinter.defaultMargin, TaxFormPrinter.pageOffset);
        g.setFont(FontSet.smallFont);
        TaxFormPrinter.pageOffset += 11;
        g.drawString("-", posTable[0]+TaxFormPrinter.defaultMargin, TaxFormPrinter.pageOffset);
        g.drawString("die Richtigkeit der gemachten Angaben", posTable[0]+TaxFormPrinter.defaultMargin+9, TaxFormPrinter.pageOffset);

        g.setStroke(new BasicStroke(0.1f));

        TaxFormPrinter.pageOffset += 11;
        g.drawString("-", posTable[0]+TaxFormPrinter.defaultMargin, TaxFormPrinter.pageOffset);
        g.drawString("die Vollständigkeit des Verzeichnisses", posTable[0]+TaxFormPrinter.defaultMargin+9, TaxFormPrinter.pageOffset);

        g.drawString(TaxData.CivilStatus.getFullName() + " " + TaxFormPrinter.currentDate(), posTable[1]+TaxFormPrinter.defaultMargin, TaxFormPrinter.pageOffset);

        TaxFormPrinter.pageOffset += 11;
        g.drawString("-", posTable[0]+TaxFormPrinter.defaultMargin, TaxFormPrinter.pageOffset);
        g.drawString("dass auf allen in Rubrik A aufgeführten Erträgen", posTable[0]+TaxFormPrinter.defaultMargin+9, TaxFormPrinter.pageOffset);
        TaxFormPrinter.pageOffset += 11;

        g.drawString("35 % Verrechnungssteuer erhoben worden ist", posTable[0]+TaxFormPrinter.defaultMargin+9, TaxFormPrinter.pageOffset);

        g.drawString("Unterschrift/en auf dem Datenblatt (Seite 1 der Steuererklärung)", posTable[1]+TaxFormPrinter.defaultMargin, TaxFormPrinter.pageOffset);

        TaxFormPrinter.pageOffset += 11;
        g.drawString("-", posTable[0]+TaxFormPrinter.defaultMargin, TaxFormPrinter.pageOffset);
        g.drawString("dass nur eigene Rückerstattungsansprüche", posTable[0]+TaxFormPrinter.defaultMargin+9, TaxFormPrinter.pageOffset);
        g.drawString("gilt/gelten auch für dieses Formular.", posTable[1]+TaxFormPrinter.defaultMargin, TaxFormPrinter.pageOffset);

        TaxFormPrinter.pageOffset += 11;
        g.drawString("oder solche von in der Steuerpflicht vertretenen", posTable[0]+TaxFormPrinter.defaultMargin+9, TaxFormPrinter.pageOffset);
        TaxFormPrinter.pageOffset += 11;
        g.drawString("minderjährigen Kindern geltend gemacht wurden", posTable[0]+TaxFormPrinter.defaultMargin+9, TaxFormPrinter.pageOffset);

        g.drawString("Tel P " + TaxData.CivilStatus.TaxpayerAddress.telefonP, posTable[1]+TaxFormPrinter.defaultMargin, TaxFormPrinter.pageOffset);
        // The business number is placed across both numeric columns, a width of 170, through
        // rightOffset.
        g.drawString("Tel G " + TaxData.CivilStatus.TaxpayerAddress.telefonG, posTable[2]+TaxFormPrinter.defaultMargin+FormRenderer.rightOffset(g,"Tel G " + TaxData.CivilStatus.TaxpayerAddress.telefonG, posTable[4]-posTable[2]), TaxFormPrinter.pageOffset);

        // Resetting drawCount lets the next summary draw its totals again, before setActive(false)
        // and the finished result 2.
        drawCount = 0;

        setActive(false);
        return(2);
    }
}
