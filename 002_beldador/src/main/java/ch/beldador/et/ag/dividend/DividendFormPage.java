/*
 * Draws the Aargau dividend-relief application (Dividendenentlastung) for the active securities,
 * spread over as many pages as needed. drawPage returns 1 as soon as TaxFormPrinter.pageOffset
 * plus 44 would pass 695, and returns 2 once every position, the legend and the signature block
 * are drawn. The static rowIndex holds the next security between calls, so a later call resumes
 * there: the address header is drawn only when it is 0, and each continuation page starts with the
 * table header. Each call stores the form id in TaxFormPrinter.printSettings under lastSheet and
 * clears pageFlags before any rules are drawn.
 */
package ch.beldador.et.ag.dividend;

import ch.beldador.et.ag.budget.PageBase;
import ch.beldador.et.ag.budget.TaxFormPrinter;
import ch.beldador.et.tax.utils.MunicipalityRegistry;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.positions.Bond;
import ch.beldador.et.ag.utils.securities.positions.OptionPosition;
import ch.beldador.et.ag.utils.securities.positions.Security;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.print.FontSet;
import ch.beldador.et.lib.form.FormRenderer;
import ch.beldador.et.lib.transfer.veredler.SituationenAG;
import ch.beldador.et.lib.types.SecurityTypes;

import java.awt.BasicStroke;
import java.awt.Graphics2D;

//
// Einkommen aus Beteiligungen
//

public class DividendFormPage extends PageBase
{
    /**
     * Index of the next active position to print, shared by all instances; it is incremented after
     * each drawn security and set back to 0 only when the table is finished.
     */
    static int rowIndex = 0;

    /**
     * Passes tryFit unchanged to PageBase.
     */
    public DividendFormPage(boolean tryFit)
    {
        super(tryFit);
    }

    //
    // Textelemente oben:
    //
    // <Titel der Vorlage: Dividendenentlastung> <Steuerjahr>
    // <Text: Kanton Aargau>
    // (<Gemeinde>)
    // <Care-Of>
    // <Name>
    // <Strasse>
    // <PLZ Ort>
    //
    @Override
    public byte drawPage(Graphics2D g)
    {
        // Left x positions for header text; col[4] - col[0] = 455 is the width that name and
        // street are shortened to.
        final int[] col = {0, 247, 285, 370, 455};
        // Boundaries of the seven table columns: Nennwert 0–45, Valoren-Nr 45–111, P/G 111–133,
        // Titel 133–351, quota 351–426, Bruttoertrag 426–486, EDV code 486–510.
        final int[] tab = {0, 45, 111, 133, 351, 426, 486, 510};
        // Signature line endpoints: first signer from 74 to 286, second from 297 to 509.
        final int[] sig = {0, 74, 286, 297, 509};
        String sal;
        // Starts empty so that, for taxpayers who are not married, nothing is inserted between
        // first and last name.
        String pnr = "";
        MunicipalityRegistry.Municipality rec;

        // check for page break
        if (TaxFormPrinter.pageOffset + 44 > 695)
        { return 1; }

        // collect sheets
        TaxFormPrinter.printSettings.put(Integer.valueOf(TaxFormPrinter.lastSheet), SituationenAG.i86_DWEnt.formId());

        // reset page flags
        TaxFormPrinter.pageFlags.clear();

        // print header
        if (DividendFormPage.rowIndex == 0)
        {
            // title
            g.setFont(FontSet.titleFont);
            g.drawString("Dividendenentlastung", col[0], TaxFormPrinter.pageOffset + 0);
            g.setFont(FontSet.numberFont);
            // The tax year is right-aligned in a 55-point box starting at x = 450, so it ends at
            // 505.
            g.drawString(TaxData.AppSettings.getTaxYear() + "", 450 + FormRenderer.rightOffset(g, TaxData.AppSettings.getTaxYear() + "", 55), TaxFormPrinter.pageOffset + 0);
            TaxFormPrinter.pageOffset += 14;

            // "Kanton", municipality
            g.setFont(FontSet.bodyFont);
            // With the increment above, the canton line sits 28 points below the title.
            TaxFormPrinter.pageOffset += 14;
            g.drawString("Kanton Aargau", col[0], TaxFormPrinter.pageOffset);
            TaxFormPrinter.pageOffset += 14;
            // rec is null when the municipality is not in the registry; the group is then left
            // out.
            rec = MunicipalityRegistry.findByName(TaxData.CivilStatus.TaxpayerAddress.municipality);
            // The group is appended only if it is non-empty, giving "(Gemeinde, Gruppe)";
            // otherwise only "(Gemeinde)" is printed.
            if (rec != null && rec.group != null && rec.group.length() > 0)
            { g.drawString("(" + TaxData.CivilStatus.TaxpayerAddress.municipality + ", " + rec.group + ")", col[0], TaxFormPrinter.pageOffset); }
            else
            { g.drawString("(" + TaxData.CivilStatus.TaxpayerAddress.municipality + ")", col[0], TaxFormPrinter.pageOffset); }

            // name & address
            g.setFont(FontSet.boldFont);
            // A 34-point gap separates the municipality line from the address block.
            TaxFormPrinter.pageOffset += 34;
            g.drawString(TaxData.CivilStatus.TaxpayerAddress.careOf, col[0], TaxFormPrinter.pageOffset);
            TaxFormPrinter.pageOffset += 14;
            // For married couples the spouse's first name follows the taxpayer's, as in "Herr und
            // Frau <Vorname> und <Vorname Partner> <Nachname>". Otherwise the salutation is taken
            // from genderOptions, indexed by geschlecht.
            if (TaxData.CivilStatus.isMarried()) { sal = "Herr und Frau"; pnr = " und " + TaxData.CivilStatus.Spouse.vorname; }
            else { sal = AppSettings.genderOptions[TaxData.CivilStatus.TaxpayerAddress.geschlecht]; }
            // fitText keeps the line within the 455-point address width.
            g.drawString(FormRenderer.fitText(g, sal + " " + TaxData.CivilStatus.TaxpayerAddress.vorname + pnr + " " + TaxData.CivilStatus.TaxpayerAddress.nachname, col[4] - col[0]), col[0], TaxFormPrinter.pageOffset);
            TaxFormPrinter.pageOffset += 14;
            g.drawString(FormRenderer.fitText(g, TaxData.CivilStatus.TaxpayerAddress.strasse, col[4] - col[0]), col[0], TaxFormPrinter.pageOffset);
            TaxFormPrinter.pageOffset += 14;
            g.drawString(TaxData.CivilStatus.TaxpayerAddress.plz1 + " " + TaxData.CivilStatus.TaxpayerAddress.ort1, col[0], TaxFormPrinter.pageOffset);
        }

        // table header
        TaxFormPrinter.pageOffset += 56;
        // The request heading lies 56 points below the address on the first page, or below the
        // current offset on continuation pages.
        g.setFont(FontSet.headerFont);
        g.drawString("Antrag", col[0], TaxFormPrinter.pageOffset);
        g.setFont(FontSet.smallFont);
        g.drawString("auf reduzierte Besteuerung von Einkommen aus Beteiligungen (§ 45a StG)", 50 + col[0], TaxFormPrinter.pageOffset);
        g.setFont(FontSet.labelFont);
        // After the 8-point step, the header box rules are drawn with their top at this offset.
        TaxFormPrinter.pageOffset += 8;

        // box
        FormRenderer.drawRules(g, TaxFormPrinter.pageOffset, 2, TaxFormPrinter.pageFlags, tab);

        // table headers
        g.drawString("Nennwert", tab[0] + FormRenderer.centeredOffset(g, "Nennwert", tab[1] - tab[0]), TaxFormPrinter.pageOffset + 11);
        // Two-line headers use baselines +11 and +22, while single-line headers use +17, so both
        // sit centred in the 28-point header box.
        g.drawString("Stückzahl", tab[0] + FormRenderer.centeredOffset(g, "Stückzahl", tab[1] - tab[0]), TaxFormPrinter.pageOffset + 11 + 11);
        g.drawString("Valoren-Nr", tab[1] + FormRenderer.centeredOffset(g, "Valoren-Nr", tab[2] - tab[1]), TaxFormPrinter.pageOffset + 17);
        g.drawString("P/G*", tab[2] + FormRenderer.centeredOffset(g, "P/G", tab[3] - tab[2]), TaxFormPrinter.pageOffset + 17);
        g.drawString("Titel", tab[3] + FormRenderer.centeredOffset(g, "Titel", tab[4] - tab[3]), TaxFormPrinter.pageOffset + 11);
        g.drawString("(genaue Bezeichnung)", tab[3] + FormRenderer.centeredOffset(g, "(genaue Bezeichnung)", tab[4] - tab[3]), TaxFormPrinter.pageOffset + 11 + 11);
        g.drawString("Beteiligungsquote", tab[4] + FormRenderer.centeredOffset(g, "Beteiligungsquote", tab[5] - tab[4]), TaxFormPrinter.pageOffset + 11);
        g.drawString("am Kapital in %", tab[4] + FormRenderer.centeredOffset(g, "am Kapital in %", tab[5] - tab[4]), TaxFormPrinter.pageOffset + 11 + 11);
        g.drawString("Bruttoertrag", tab[5] + FormRenderer.centeredOffset(g, "Bruttoertrag", tab[6] - tab[5]), TaxFormPrinter.pageOffset + 17);
        g.drawString("EDV", tab[6] + FormRenderer.centeredOffset(g, "EDV", tab[7] - tab[6]), TaxFormPrinter.pageOffset + 11);
        g.drawString("Code", tab[6] + FormRenderer.centeredOffset(g, "Code", tab[7] - tab[6]), TaxFormPrinter.pageOffset + 11 + 11);
        // Moves past the header box; each security row then starts at this offset.
        TaxFormPrinter.pageOffset += 28;

        // securities table
        if (TaxData.AppContext.securities.getActivePositions().length > 0)
        {
            // Starting at rowIndex instead of 0 lets a continuation page pick up the first
            // security not yet printed.
            for (int i = DividendFormPage.rowIndex; i < TaxData.AppContext.securities.getActivePositions().length; i++)
            {
                final Security sec = TaxData.AppContext.securities.getActivePositions()[i];
                String securityName;
                String formattedNominal = "";
                int rows = 0; // extra table rows
                int cntr = 0; // extra lines within the row
                // Reused first for the gross yield and later for each option dividend amount.
                double sum;
                // Receives the first six characters of a label or unit string; substring(0, 6)
                // throws if that string is shorter than six characters.
                String logInfo = "";
                // Indexed by a share row's ertragsart, so only values 0 to 2 are accepted.
                final String[] shareTypes = {"Dividende", "Gratisaktie", "geldw. Leistung"};

                // print data (privatvermögen / geschäftsvermögen)
                g.drawString((sec.flagged ? "G" : "P"), tab[2] + FormRenderer.centeredOffset(g, (sec.flagged ? "G" : "P"), tab[3] - tab[2]), TaxFormPrinter.pageOffset + 11);

                // participation quota
                g.drawString(TaxFormPrinter.formatMoneyDigits(sec.adjustment, 2), tab[4] + FormRenderer.rightOffset(g, TaxFormPrinter.formatMoneyFixed(sec.adjustment, 2), tab[5] - tab[4]), TaxFormPrinter.pageOffset + 11);

                // revenue
                sum = sec.getGrossYield();
                // The gross yield is right-aligned in the Bruttoertrag column, on the first line
                // of the row.
                g.drawString(TaxFormPrinter.formatMoneyDigits(sum, 2), tab[5] + FormRenderer.rightOffset(g, TaxFormPrinter.formatMoneyFixed(sum, 2), tab[6] - tab[5]), TaxFormPrinter.pageOffset + 11);

                // EDV code
                g.drawString("248", tab[6] + FormRenderer.centeredOffset(g, "248", tab[7] - tab[6]), TaxFormPrinter.pageOffset + 11);

                // product information
                if (sec instanceof OptionPosition opti)
                {
                    // For option positions other than variant 3, a positive values[2] goes on the
                    // first line of the Nennwert/Stückzahl column.
                    if (opti.values[2] > 0 && opti.variant != 3)
                    { g.drawString(TaxFormPrinter.formatMoneyDigits(opti.values[2], 2), tab[0] + FormRenderer.rightOffset(g, TaxFormPrinter.formatMoneyDigits(opti.values[2], 2), tab[1] - tab[0]), TaxFormPrinter.pageOffset + 11); }

                    // Variants 3 and 4 show two figures in that column: values[1] on the first
                    // line and values[2] on the second.
                    if (opti.variant == 3 || opti.variant == 4)
                    {
                        g.drawString(TaxFormPrinter.formatMoneyDigits(opti.values[1], 2), tab[0] + FormRenderer.rightOffset(g, TaxFormPrinter.formatMoneyDigits(opti.values[1], 2), tab[1] - tab[0]), TaxFormPrinter.pageOffset + 11);
                        g.drawString(TaxFormPrinter.formatMoneyDigits(opti.values[2], 2), tab[0] + FormRenderer.rightOffset(g, TaxFormPrinter.formatMoneyDigits(opti.values[2], 2), tab[1] - tab[0]), TaxFormPrinter.pageOffset + 22);
                    }
                }

                // shares: nominal value
                if (sec.type == SecurityTypes.SecurityType.WS_AKTIE && ((Bond) sec).getQuantity() > 0)
                { g.drawString(TaxFormPrinter.formatMoneyDigits(((Bond) sec).getQuantity(), 2), tab[0] + FormRenderer.rightOffset(g, TaxFormPrinter.formatMoneyDigits(((Bond) sec).getQuantity(), 2), tab[1] - tab[0]), TaxFormPrinter.pageOffset + 11); }

                // valor number
                securityName = "";
                // The valor column stays blank when the label is null or empty.
                if (!AppUtils.isNullOrEmpty(sec.label))
                {
                    // Only share, fund, derivative, bond and Kassenobligation labels are
                    // reformatted as valor numbers; other labels are printed as they are.
                    if (sec.type == SecurityTypes.SecurityType.WS_AKTIE || sec.type == SecurityTypes.SecurityType.WS_FONDS || sec.type == SecurityTypes.SecurityType.WS_DERIVAT || sec.type == SecurityTypes.SecurityType.WS_OBLIGATION || sec.type == SecurityTypes.SecurityType.WS_KASSENOBLIGATION)
                    { securityName = ValorFormat.formatValor(sec.label); }
                    else
                    { securityName = sec.label; }
                }
                // The 66-point column, less 3 points of margin, allows 63 points. A name longer
                // than 10 characters that exceeds this is split after its 10th character onto two
                // lines.
                if (securityName.length() > 10 && FormRenderer.textWidth(g, securityName) > tab[2] - tab[1] - 3)
                {
                    g.drawString(securityName.substring(0, 10), tab[1] + FormRenderer.centeredOffset(g, securityName.substring(0, 10), tab[2] - tab[1]), TaxFormPrinter.pageOffset + 11);
                    g.drawString(securityName.substring(10, securityName.length()), tab[1] + FormRenderer.centeredOffset(g, securityName.substring(10, securityName.length()), tab[2] - tab[1]), TaxFormPrinter.pageOffset + 11 + 11);
                }
                else
                { g.drawString(securityName, tab[1] + FormRenderer.centeredOffset(g, securityName, tab[2] - tab[1]), TaxFormPrinter.pageOffset + 11); }

                // title, split over two lines if too wide
                if (sec instanceof OptionPosition && sec.values[1] > 0.0 && sec.variant != 3 && sec.variant != 4)
                { formattedNominal = " nom. " + TaxFormPrinter.formatMoneyDigits(sec.values[1], 2); }
                // The title is tested against 218 - 3 - 40 = 175 points, narrower than the 215
                // points it is drawn in. If it is wider, the description and the subtitle with
                // nominal go on separate lines, and the row counts one extra line.
                if (FormRenderer.textWidth(g, sec.getDescription() + " " + sec.getSubtitle(sec.getCategory()) + formattedNominal) > tab[4] - tab[3] - 3 - 40)
                {
                    g.drawString(FormRenderer.fitText(g, sec.getDescription(), tab[4] - tab[3] - 3), tab[3] + 3, TaxFormPrinter.pageOffset + 11 + cntr * 11);
                    cntr++;
                    g.drawString(FormRenderer.fitText(g, sec.getSubtitle(sec.getCategory()) + " " + formattedNominal, tab[4] - tab[3] - 3), tab[3] + 3, TaxFormPrinter.pageOffset + 11 + cntr * 11);
                }
                else
                { g.drawString(FormRenderer.fitText(g, sec.getDescription() + " " + sec.getSubtitle(sec.getCategory()) + formattedNominal, tab[4] - tab[3] - 3), tab[3] + 3, TaxFormPrinter.pageOffset + 11 + cntr * 11); }

                // dividends and monetary benefits
                if (sec instanceof OptionPosition)
                {
                    // Dividende:
                    int divNum = ((OptionPosition) sec).getDividendCount();
                    // Each dividend adds one line below the title. For dividend k (from 1 to
                    // divNum), the label is labels[k] and the amount is values[4 + k]; two
                    // dividends use values[5] and values[6].
                    if (divNum > 0)
                    {
                        for (int dividend2 = 1; dividend2 < divNum + 1; dividend2++)
                        {
                            cntr++;
                            logInfo = sec.labels[dividend2].substring(0, 6);
                            sum = sec.values[4 + dividend2];
                            g.drawString(logInfo + " Dividende ", tab[3] + 3, TaxFormPrinter.pageOffset + 11 + cntr * 11);
                            g.drawString(TaxFormPrinter.formatMoneyDigits(sum, 2), tab[3] + FormRenderer.rightOffset(g, TaxFormPrinter.formatMoneyDigits(sum, 2), tab[4] - tab[3]), TaxFormPrinter.pageOffset + 11 + cntr * 11);
                        }
                    }

                    // geldwerte leistung:
                    if (!AppUtils.isNullOrEmpty(sec.labels[6]))
                    {
                        // A monetary benefit adds two lines: the first has the six-character label
                        // prefix and the amount from values[9], and the second has the benefit
                        // text shortened to the column width.
                        cntr++;
                        logInfo = sec.labels[6].substring(0, 6);
                        g.drawString(logInfo + " geldwerte Leistung ohne VST", tab[3] + 3, TaxFormPrinter.pageOffset + 11 + cntr * 11);
                        g.drawString(TaxFormPrinter.formatMoneyDigits(sec.values[9], 2), tab[3] + FormRenderer.rightOffset(g, TaxFormPrinter.formatMoneyDigits(sec.values[9], 2), tab[4] - tab[3]), TaxFormPrinter.pageOffset + 11 + cntr * 11);
                        cntr++;
                        g.drawString(FormRenderer.fitText(g, ((OptionPosition) sec).benefitText, tab[4] - tab[3] - 3), tab[3] + 3, TaxFormPrinter.pageOffset + 11 + cntr * 11);
                    }
                }

                // share entries that are not sold
                if (sec.type == SecurityTypes.SecurityType.WS_AKTIE)
                {
                    // The cast assumes share positions are Bond instances. Empty rows are skipped,
                    // and each remaining row adds one line below the title.
                    for (int ii = 0; ii < ((Bond) sec).rows.length; ii++)
                    {
                        if (!((Bond) sec).rows[ii].isEmpty())
                        {
                            cntr++;
                            logInfo = ((Bond) sec).rows[ii].unit.substring(0, 6);
                            double amount = ((Bond) sec).rows[ii].quantity;
                            double endValue = ((Bond) sec).getPerUnit(ii);
                            int kind = ((Bond) sec).rows[ii].ertragsart;
                            g.drawString(logInfo + " " + shareTypes[kind], tab[3] + 3, TaxFormPrinter.pageOffset + 11 + cntr * 11);
                            // The quantity is right-aligned 57 points before the column's end,
                            // leaving room for the per-unit value right-aligned at the column's
                            // end.
                            g.drawString(TaxFormPrinter.formatMoneyDigits(amount, 2), tab[3] + FormRenderer.rightOffset(g, TaxFormPrinter.formatMoneyDigits(amount, 2), tab[4] - tab[3] - 57), TaxFormPrinter.pageOffset + 11 + cntr * 11);
                            // " k" marks per-unit values that come from the Kursliste and whose
                            // row is not recursively locked.
                            String suffix = ((Bond) sec).isFromKursliste() && !((Bond) sec).rows[ii].isLockedRecursive() ? " k" : "";
                            // The per-unit value has 4 decimals for domestic positions and 2 for
                            // foreign ones.
                            g.drawString(TaxFormPrinter.formatMoneyDigits(endValue, 2 + (sec.isForeign() ? 0 : 2)) + suffix, tab[3] + FormRenderer.rightOffset(g, TaxFormPrinter.formatMoneyDigits(endValue, 2 + (sec.isForeign() ? 0 : 2)) + suffix, tab[4] - tab[3]), TaxFormPrinter.pageOffset + 11 + cntr * 11);
                        }
                    }
                }

                // prepare extra table rows
                if (cntr > rows) { rows = cntr; }
                // Every row already has space for two lines, so only lines beyond the first extra
                // one need more height. For example, cntr = 3 gives rows = 2, so drawRules gets 4
                // lines and the offset advances 28 + 22 = 50.
                if (rows > 0) { rows--; }

                // display extra table rows
                FormRenderer.drawRules(g, TaxFormPrinter.pageOffset, 2 + rows, TaxFormPrinter.pageFlags, tab);

                // advance to next row
                TaxFormPrinter.pageOffset += 28 + rows * 11;

                // advance to next security
                DividendFormPage.rowIndex++;

                // begin new page
                if (i < TaxData.AppContext.securities.getActivePositions().length && TaxFormPrinter.pageOffset + 44 > 695) { return 1; }
            }

            // note:
            TaxFormPrinter.pageOffset += 8;
            // The legend explains the P/G column and is drawn 8 points below the last row.
            g.setFont(FontSet.legendFont);
            g.drawString("* Angabe, ob die Beteiligung im Privatvermögen (P) oder Geschäftsvermögen (G) gehalten wird.", 0, TaxFormPrinter.pageOffset);

            // closing statement
            if (TaxFormPrinter.pageOffset < 610)
            { TaxFormPrinter.pageOffset = 610; }
            // The offset is raised to at least 610, so on short tables the signature block is
            // anchored near the page bottom.
            g.setFont(FontSet.smallFont);
            TaxFormPrinter.pageOffset += 14;
            TaxFormPrinter.pageOffset += 14;
            TaxFormPrinter.pageOffset += 14;
            // Place and date sit 42 points below that anchor, at 652 or lower.
            g.drawString(TaxData.CivilStatus.TaxpayerAddress.ort1 + ", " + TaxFormPrinter.currentShortDate(), sig[0], TaxFormPrinter.pageOffset);
            TaxFormPrinter.pageOffset += 14;
            TaxFormPrinter.pageOffset += 14;
            // The signature label sits 28 points below the date line, and the two signature lines
            // are drawn 2 points beneath its baseline.
            g.drawString("Unterschrift/en", sig[0], TaxFormPrinter.pageOffset);
            // A 0.1-point stroke keeps the signature lines thin; the stroke stays set on g after
            // this method returns.
            g.setStroke(new BasicStroke(0.1f));
            g.drawLine(sig[1], TaxFormPrinter.pageOffset + 2, sig[2], TaxFormPrinter.pageOffset + 2);
            g.drawLine(sig[3], TaxFormPrinter.pageOffset + 2, sig[4], TaxFormPrinter.pageOffset + 2);
            g.drawString("Einzelperson/Ehemann/PartnerIn", sig[1], TaxFormPrinter.pageOffset + 11);
            g.drawString("Ehefrau/PartnerIn", sig[3], TaxFormPrinter.pageOffset + 11);
        }

        // all positions printed; start again with the first one next time
        DividendFormPage.rowIndex = 0;
        // Reached also when there are no active positions; in that case no rows, legend or
        // signature block are drawn.
        setActive(false);

        // 2 means the form is complete.
        return 2;
    }
}
