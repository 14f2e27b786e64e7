package ch.beldador.et.ag.dividend;

import ch.beldador.et.ag.budget.PageBase;
import ch.beldador.et.ag.budget.TaxFormPrinter;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.Inheritance;
import ch.beldador.et.ag.utils.data.securities.Partnership;
import ch.beldador.et.lib.MoneyUtils;
import ch.beldador.et.lib.graphics.FontSet;
import ch.beldador.et.lib.graphics.FormRenderer;
import ch.beldador.et.lib.transfer.veredler.SituationenAG;

import java.awt.BasicStroke;
import java.awt.Graphics2D;

public class SummaryPage extends PageBase {

    static  int     drawCount = 0;

    public SummaryPage(boolean addPage) {
        super(addPage);
    }

    @Override
    public byte drawSummary(Graphics2D g) {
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

        int[]   posTable = {0, 247, 285, 370, 455};

        if (TaxFormPrinter.PageY+44 > 695)
            return(1);

        TaxFormPrinter.printSettings.put(TaxFormPrinter.lastSheet, SituationenAG.i60_WV1.formId());
        TaxFormPrinter.pageFlags.clear();


        if (drawCount == 0) {

            ded1 = TaxData.context.summary.deduction1();
            ded2 = TaxData.context.summary.deduction2();

            adj = TaxData.context.summary.adjustment();

            TaxFormPrinter.PageY += 34;

            g.setFont(FontSet.titleFont);
            g.drawString("Zusammenfassung", TaxFormPrinter.PageX+posTable[0], TaxFormPrinter.PageY);

            if (TaxData.civil.period.valid) {
                int  x = FormRenderer.stringWidth(g,"Zusammenfassung");
                g.setFont(FontSet.bodyFont);
                g.drawString(TaxData.civil.title(), TaxFormPrinter.PageX+posTable[0]+x+20, TaxFormPrinter.PageY);
            }

            rv = TaxData.context.summary.reserveAmount(1,1);
            isExemptFrom30Taxes = TaxData.context.summary.isExempt();

            // exempt but not withholding-free: Rubrik B also carries the USA amounts
            stateDepartmentExemption = (isExemptFrom30Taxes&&!TaxData.context.summary.withholdingFree);

            TaxFormPrinter.PageY += 14 + 14;
            g.setFont(FontSet.bodyFont);
            g.drawString("Steuerwert", TaxFormPrinter.PageX+306, TaxFormPrinter.PageY);
            g.drawString("Ertrag", TaxFormPrinter.PageX+411, TaxFormPrinter.PageY);

            TaxFormPrinter.PageY += 23;

            g.drawString("Total Rubrik A (mit Eidg. Verrechnungssteuerabzug)", posTable[0]+TaxFormPrinter.PageX, TaxFormPrinter.PageY);
            if (TaxData.context.summary.amount(2,0,0) != 0.0)
                g.drawString(TaxFormPrinter.formatMoney(TaxData.context.summary.amount(2,0,0)), posTable[2]+TaxFormPrinter.PageX+FormRenderer.alignOffset(g,TaxFormPrinter.formatMoney(TaxData.context.summary.amount(2,0,0)), posTable[3]-posTable[2]),TaxFormPrinter.PageY);
            if (TaxData.context.summary.amount(2,1,0) != 0.0)
                g.drawString(TaxFormPrinter.formatMoneyDigits(TaxData.context.summary.amount(2,1,0),2), posTable[3]+TaxFormPrinter.PageX+FormRenderer.alignOffset(g,TaxFormPrinter.formatMoneyDigits(TaxData.context.summary.amount(2,1,0),2), posTable[4]-posTable[3]),TaxFormPrinter.PageY);

            TaxFormPrinter.PageY += 23;

            g.drawString("Total Rubrik B (ohne Eidg. Verrechnungssteuerabzug)", posTable[0]+TaxFormPrinter.PageX, TaxFormPrinter.PageY);

            amount = TaxData.context.summary.amount(2,0,1);
            amount2 = TaxData.context.summary.amount(2,1,1) - ded1 - ded2 + adj;

            foreignSum_2 = TaxData.context.summary.amount(2,0,3);
            foreignSumOhne_3 = TaxData.context.summary.amount(2,1,3);

            if (!stateDepartmentExemption) {
                if (amount != 0.0)
                    g.drawString(TaxFormPrinter.formatMoney(amount), posTable[2]+TaxFormPrinter.PageX+FormRenderer.alignOffset(g,TaxFormPrinter.formatMoney(amount), posTable[3]-posTable[2]),TaxFormPrinter.PageY);
                if (amount2 != 0.0)
                    g.drawString(TaxFormPrinter.formatMoneyDigits(amount2,2), posTable[3]+TaxFormPrinter.PageX+FormRenderer.alignOffset(g,TaxFormPrinter.formatMoneyDigits(amount2,2), posTable[4]-posTable[3]),TaxFormPrinter.PageY);
            }
            else {
                taxAmountUSA = amount + foreignSum_2;
                if (taxAmountUSA != 0.0)
                    g.drawString(TaxFormPrinter.formatMoney(taxAmountUSA), posTable[2]+TaxFormPrinter.PageX+FormRenderer.alignOffset(g,TaxFormPrinter.formatMoney(taxAmountUSA), posTable[3]-posTable[2]),TaxFormPrinter.PageY);
                taxAmountUSAOhne = amount2 + foreignSumOhne_3;
                if (taxAmountUSAOhne != 0.0)
                    g.drawString(TaxFormPrinter.formatMoneyDigits(taxAmountUSAOhne,2), posTable[3]+TaxFormPrinter.PageX+FormRenderer.alignOffset(g,TaxFormPrinter.formatMoneyDigits(taxAmountUSAOhne,2), posTable[4]-posTable[3]),TaxFormPrinter.PageY);
            }

            TaxFormPrinter.PageY += 23;

            g.drawString("Total Ergänzungsblatt USA (zusätzlicher Steuerrückbehalt USA)", posTable[0]+TaxFormPrinter.PageX, TaxFormPrinter.PageY);
            if (foreignSum_2 != 0.0 && !isExemptFrom30Taxes)
                g.drawString(TaxFormPrinter.formatMoney(foreignSum_2), posTable[2]+TaxFormPrinter.PageX+FormRenderer.alignOffset(g,TaxFormPrinter.formatMoney(foreignSum_2),posTable[3]-posTable[2]),TaxFormPrinter.PageY);
            if (foreignSumOhne_3 != 0.0 && !isExemptFrom30Taxes) {
                String   fs = TaxFormPrinter.formatMoneyDigits(foreignSumOhne_3,2);
                g.drawString(fs, posTable[3]+TaxFormPrinter.PageX+FormRenderer.alignOffset(g,fs,posTable[4]-posTable[3]),TaxFormPrinter.PageY);
            }

            TaxFormPrinter.PageY += 23;

            g.drawString("Total Ergänzungsblatt DA-1 (pauschale Steueranrechnung)", posTable[0]+TaxFormPrinter.PageX, TaxFormPrinter.PageY);
            amount2 = TaxData.context.summary.amount(2,0,2);
            amount = (amount2 + TaxData.context.summary.amountOffset(2,3,0) - (isExemptFrom30Taxes?0.0:foreignSum_2));
            amount3 = TaxData.context.summary.amount(2,1,2);
            taxAmountDA1 = amount3 - ((isExemptFrom30Taxes&&!stateDepartmentExemption)?0.0:TaxData.context.summary.reserveAmount(0,0));

            String  s = TaxFormPrinter.formatMoney(amount);

            if (amount2 != 0.0)
                g.drawString(s, posTable[2]+TaxFormPrinter.PageX+FormRenderer.alignOffset(g,s, posTable[3]-posTable[2]),TaxFormPrinter.PageY);
            if (amount3 != 0.0) {
                String  s1 = TaxFormPrinter.formatMoneyDigits(taxAmountDA1,2);

                g.drawString(s1, posTable[3]+TaxFormPrinter.PageX+FormRenderer.alignOffset(g,s1, posTable[4]-posTable[3]),TaxFormPrinter.PageY);
            }
            TaxFormPrinter.PageY += 23;

            g.setFont(FontSet.headingFont);

            if (TaxData.civil.period.status == 2) {
                g.drawString("Total Steuerwert " + TaxData.civil.period.year + " / Ertrag " + TaxData.settings.getTaxYear(), posTable[0]+TaxFormPrinter.PageX, TaxFormPrinter.PageY);
            }
            else {
                g.drawString("Total Steuerwert 31.12." + TaxData.settings.getTaxYear() + " / Ertrag " + TaxData.settings.getTaxYear(), posTable[0]+TaxFormPrinter.PageX, TaxFormPrinter.PageY);
            }

            amount = TaxData.context.summary.taxValue(2,0);
            if (amount != 0.0)
                g.drawString(TaxFormPrinter.formatMoney(amount), posTable[2]+TaxFormPrinter.PageX+FormRenderer.alignOffset(g,TaxFormPrinter.formatMoney(amount), posTable[3]-posTable[2]),TaxFormPrinter.PageY);
            amount = TaxData.context.summary.taxValue(2,1);
            if (amount != 0.0) {
                amount = amount - ded1 - ded2 + adj;
                g.drawString(TaxFormPrinter.formatMoneyDigits(amount,2), posTable[3]+TaxFormPrinter.PageX+FormRenderer.alignOffset(g,TaxFormPrinter.formatMoneyDigits(amount,2), posTable[4]-posTable[3]),TaxFormPrinter.PageY);
            }
            g.setFont(FontSet.bodyFont);

            TaxFormPrinter.PageY += 51;

            g.drawString("Anspruch Eidg. Verrechnungssteuer (35% von Total Ertrag Rubrik A)", posTable[0]+TaxFormPrinter.PageX, TaxFormPrinter.PageY);
            amount = TaxData.context.summary.claim();

            if (amount > 0)
                g.drawString(TaxFormPrinter.formatMoneyDigits(amount,2), posTable[3]+TaxFormPrinter.PageX+FormRenderer.alignOffset(g,TaxFormPrinter.formatMoneyDigits(amount,2), posTable[4]-posTable[3]),TaxFormPrinter.PageY);

            TaxFormPrinter.PageY += 23;

            g.drawString("Anspruch zusätzlicher Steuerrückbehalt USA (gemäss Ergänzungsblatt)", posTable[0]+TaxFormPrinter.PageX, TaxFormPrinter.PageY);
            if (!isExemptFrom30Taxes)
                g.drawString(TaxFormPrinter.formatMoneyDigits(MoneyUtils.amountRounded(rv),2), posTable[3]+TaxFormPrinter.PageX+FormRenderer.alignOffset(g,TaxFormPrinter.formatMoneyDigits(MoneyUtils.amountRounded(rv),2), posTable[4]-posTable[3]),TaxFormPrinter.PageY);

            TaxFormPrinter.PageY += 23;

            g.drawString("Anrechnung nicht rückforderbare ausl. Quellensteuern (gemäss Ergänzungsblatt)", posTable[0]+TaxFormPrinter.PageX, TaxFormPrinter.PageY);
            if (TaxData.context.summary.foreignTax() > 0.0)
                g.drawString(TaxFormPrinter.formatMoneyDigits(MoneyUtils.amountRounded(TaxData.context.summary.foreignTax()),2), posTable[3]+TaxFormPrinter.PageX+FormRenderer.alignOffset(g,TaxFormPrinter.formatMoneyDigits(MoneyUtils.amountRounded(TaxData.context.summary.foreignTax()),2), posTable[4]-posTable[3]),TaxFormPrinter.PageY);

            if (TaxData.civil.spouse.isMarried) {
                TaxFormPrinter.PageY += 14+14;
                g.drawString("Heirat in " + TaxData.settings.getTaxYear() + ": " + TaxData.civil.spouse.firstName + " " + TaxData.civil.spouse.lastName, posTable[0]+TaxFormPrinter.PageX, TaxFormPrinter.PageY);
            }

            if (TaxData.context.partnerships.countPartners(0) > 0 || TaxData.context.partnerships.countPartners(1) > 0) {
                TaxFormPrinter.PageY += 14+14;
                g.setFont(FontSet.headingFont);
                g.drawString("Beteiligung an Kollektiv- und Kommanditgesellschaften:", posTable[0]+TaxFormPrinter.PageX, TaxFormPrinter.PageY);
                g.setFont(FontSet.bodyFont);
                for (int i=0;i<TaxData.context.partnerships.size();i++) {
                    Partnership p;
                    p = TaxData.context.partnerships.get(i);
                    if (p.kind == 0 || p.kind == 1) {
                        TaxFormPrinter.PageY += 14;

                        g.drawString(Partnership.kindLabels[p.kind] + " " + p.partnerName, posTable[0]+TaxFormPrinter.PageX, TaxFormPrinter.PageY);
                    }
                }
            }

            if (TaxData.context.inheritances.size() > 0) {
                TaxFormPrinter.PageY += 14 + 14;
                g.setFont(FontSet.headingFont);
                g.drawString("Erbschaften", posTable[0]+TaxFormPrinter.PageX, TaxFormPrinter.PageY);
                g.setFont(FontSet.bodyFont);
                for (int i=0;i<TaxData.context.inheritances.size();i++) {
                    Inheritance inheritance;
                    inheritance = TaxData.context.inheritances.get(i);
                    TaxFormPrinter.PageY += 14;
                    g.drawString(inheritance.heir + " " + inheritance.date + " " + inheritance.amount + " " + inheritance.share + " " + inheritance.percent + " " + (inheritance.distributed?"verteilt":"unverteilt") + " " + inheritance.note, posTable[0]+TaxFormPrinter.PageX, TaxFormPrinter.PageY);
                }
            }

            if (TaxData.context.summary.getBemerkung().hasText()) {

                String[]  text = FormRenderer.wrapText(g, TaxData.context.summary.getBemerkung().getText(), 455);
                StringBuffer  sb;

                // too many lines: join them into one paragraph and wrap again
                if (text.length > 9) {
                    sb = new StringBuffer();
                    for (int i=0;i<text.length;i++) {
                        sb.append(text[i]).append(" ");
                    }

                    text = FormRenderer.wrapText(g, sb.toString(), 455);
                }

                TaxFormPrinter.PageY += 14+14;
                g.setFont(FontSet.headingFont);
                g.drawString("Bemerkungen:", posTable[0]+TaxFormPrinter.PageX, TaxFormPrinter.PageY);
                g.setFont(FontSet.bodyFont);
                TaxFormPrinter.PageY += 4;

                // at most 9 lines are printed
                for (int iii = 0,index = 0; iii < text.length && iii != 9; iii++,index++) {
                    g.drawString(text[iii], posTable[0]+TaxFormPrinter.PageX, TaxFormPrinter.PageY+12+index*11);
                }
            }

            drawCount++;
        }

        final int   endPos = 564;
        final int   swapY = 609;

        // signature block: continue on the next page or move it to the bottom of this one
        if (TaxFormPrinter.PageY > endPos) {
            TaxFormPrinter.PageY = 35;
            return (1);
        }

        if (TaxFormPrinter.PageY > 300) {
            TaxFormPrinter.PageY = swapY;
        }


        g.setFont(FontSet.subheadingFont);
        g.drawString("Mit der Unterschrift wird bestätigt:", posTable[0]+TaxFormPrinter.PageX, TaxFormPrinter.PageY);
        g.setFont(FontSet.smallFont);
        TaxFormPrinter.PageY += 11;
        g.drawString("-", posTable[0]+TaxFormPrinter.PageX, TaxFormPrinter.PageY);
        g.drawString("die Richtigkeit der gemachten Angaben", posTable[0]+TaxFormPrinter.PageX+9, TaxFormPrinter.PageY);

        g.setStroke(new BasicStroke(0.1f));

        TaxFormPrinter.PageY += 11;
        g.drawString("-", posTable[0]+TaxFormPrinter.PageX, TaxFormPrinter.PageY);
        g.drawString("die Vollständigkeit des Verzeichnisses", posTable[0]+TaxFormPrinter.PageX+9, TaxFormPrinter.PageY);

        g.drawString(TaxData.civil.address.signerName + " " + TaxFormPrinter.currentDate(), posTable[1]+TaxFormPrinter.PageX, TaxFormPrinter.PageY);

        TaxFormPrinter.PageY += 11;
        g.drawString("-", posTable[0]+TaxFormPrinter.PageX, TaxFormPrinter.PageY);
        g.drawString("dass auf allen in Rubrik A aufgeführten Erträgen", posTable[0]+TaxFormPrinter.PageX+9, TaxFormPrinter.PageY);
        TaxFormPrinter.PageY += 11;

        g.drawString("35 % Verrechnungssteuer erhoben worden ist", posTable[0]+TaxFormPrinter.PageX+9, TaxFormPrinter.PageY);

        g.drawString("Unterschrift/en auf dem Datenblatt (Seite 1 der Steuererklärung)", posTable[1]+TaxFormPrinter.PageX, TaxFormPrinter.PageY);

        TaxFormPrinter.PageY += 11;
        g.drawString("-", posTable[0]+TaxFormPrinter.PageX, TaxFormPrinter.PageY);
        g.drawString("dass nur eigene Rückerstattungsansprüche", posTable[0]+TaxFormPrinter.PageX+9, TaxFormPrinter.PageY);
        g.drawString("gilt/gelten auch für dieses Formular.", posTable[1]+TaxFormPrinter.PageX, TaxFormPrinter.PageY);

        TaxFormPrinter.PageY += 11;
        g.drawString("oder solche von in der Steuerpflicht vertretenen", posTable[0]+TaxFormPrinter.PageX+9, TaxFormPrinter.PageY);
        TaxFormPrinter.PageY += 11;
        g.drawString("minderjährigen Kindern geltend gemacht wurden", posTable[0]+TaxFormPrinter.PageX+9, TaxFormPrinter.PageY);

        g.drawString("Tel P " + TaxData.civil.address.phonePrivate, posTable[1]+TaxFormPrinter.PageX, TaxFormPrinter.PageY);
        g.drawString("Tel G " + TaxData.civil.address.phoneBusiness, posTable[2]+TaxFormPrinter.PageX+FormRenderer.alignOffset(g,"Tel G " + TaxData.civil.address.phoneBusiness, posTable[4]-posTable[2]), TaxFormPrinter.PageY);

        drawCount = 0;

        setReady(false);
        return(2);
    }
}
