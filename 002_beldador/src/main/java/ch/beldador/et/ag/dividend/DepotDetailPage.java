/*
 * Draws one of four detail tables of security positions onto a Graphics2D page. The variant picks
 * the headline, the column grid, the value column of each position's dividend matrix and the
 * totals block. The page shares the vertical cursor pageOffset, the page flags and the print
 * settings with TaxFormPrinter through static imports. drawPage draws the table header, then one
 * block per position starting at rowStart, then extra rows and totals for the variant. When the
 * next block would pass y = 695 it returns 1 and keeps rowStart and subRowStart, so the next call
 * resumes there. After finishing it resets rowStart, calls setActive(false) and returns 2.
 */
package ch.beldador.et.ag.dividend;

import ch.beldador.et.ag.budget.PageBase;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.positions.AktiePosition;
import ch.beldador.et.ag.utils.securities.positions.AnteilscheinPosition;
import ch.beldador.et.ag.utils.securities.positions.Bond;
import ch.beldador.et.ag.utils.securities.positions.DarlehenPosition;
import ch.beldador.et.ag.utils.securities.positions.DepotPosition;
import ch.beldador.et.ag.utils.securities.positions.FondsPosition;
import ch.beldador.et.ag.utils.securities.positions.Loan;
import ch.beldador.et.ag.utils.securities.positions.OptionPosition;
import ch.beldador.et.ag.utils.securities.positions.Security;
import ch.beldador.et.ag.utils.securities.positions.Transaction;
import ch.beldador.et.ag.utils.securities.positions.VirtualPosition;
import ch.beldador.et.tax.utils.Steueroptionen;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.kursliste.Waehrung;
import ch.beldador.et.lib.print.FontSet;
import ch.beldador.et.lib.form.FormRenderer;
import ch.beldador.et.lib.transfer.veredler.SituationenAG;
import ch.beldador.et.lib.types.SecurityTypes.SecurityType;

import java.awt.Graphics2D;

import static ch.beldador.et.ag.budget.TaxFormPrinter.firstPageDone;
import static ch.beldador.et.ag.budget.TaxFormPrinter.formatMoney;
import static ch.beldador.et.ag.budget.TaxFormPrinter.formatMoneyDigits;
import ch.beldador.et.ag.utils.securities.positions.FormData;
import ch.beldador.et.ag.utils.data.securities.positions.Position;
import ch.beldador.et.ag.utils.model.income.lottery.LotteryWinnings;
import static ch.beldador.et.ag.budget.TaxFormPrinter.lastSheet;
import static ch.beldador.et.ag.budget.TaxFormPrinter.pageFlags;
import static ch.beldador.et.ag.budget.TaxFormPrinter.pageOffset;
import static ch.beldador.et.ag.budget.TaxFormPrinter.printSettings;
import static ch.beldador.et.lib.form.FormRenderer.fitText;
import static ch.beldador.et.lib.form.FormRenderer.formatDate;
import static ch.beldador.et.lib.form.FormRenderer.textWidth;

/**
 * One instance draws one sheet across as many drawPage calls as it needs. Only rowStart and
 * subRowStart carry progress from one call to the next.
 */
public class DepotDetailPage extends PageBase
{
    /**
     * Index into entries of the first position the next drawPage call draws. It is incremented
     * only after a whole block is drawn, so a page break inside a block redraws that position from
     * its top on the next page. It returns to 0 only when the sheet is complete.
     */
    int rowStart    = 0;
    /**
     * Index into the current position's transaction list where drawing continues after a page
     * break inside that list. It is incremented after each transaction and set back to 0 when the
     * position's block is closed.
     */
    int subRowStart = 0;
    
    /**
     * Sheet selector 0 to 3, used as the index into headlines, columns and columns2, and as the
     * column read from each position's dividend matrix. Values above 3 fail at the first array
     * lookup.
     */
    final int variant;
    /**
     * Fetched once in the constructor; every later drawPage call walks the same array.
     */
    final Security[] entries;
    
    public DepotDetailPage(boolean setDone, int variant)
    {
        // setDone is passed unchanged to PageBase.
        super(setDone);
        
        this.variant = variant;
        
        // The category number passed to the store is the variant itself, so each sheet lists only
        // the positions filed under its own number.
        this.entries = TaxData.AppContext.securities.getPositionsByCategory(variant);
    }
    
    // Returns 1 when the page is full and drawing continues on the next page, 2 when finished.
    @Override
    public byte drawPage(Graphics2D g2d)
    {
        // X boundaries per variant; column i runs from columns0[i] to columns0[i+1]. Variants 0
        // and 1 have seven columns: H, Nennwert, Kto-Nr, T, Bezeichnung, Steuerwert, Ertrag.
        // Variant 2 adds % and a non-refundable column, and variant 3 adds Rückbehalt. For variant
        // 0 the Bezeichnung column is 390 - 156 = 234 units wide.
        final int[][] columns = 
              {{0, 17, 62, 128, 156, 390, 450, 510},
               {0, 17, 62, 128, 156, 390, 450, 510},
               {0, 14, 57, 102, 122, 316, 374, 433, 465, 510},
               {0, 14, 57, 102, 122, 330, 390, 450, 510}};
        
        // Grid for the totals rows. The first cell spans everything up to the Steuerwert column,
        // so the sums line up under the columns of the table above. Variant 3's last cell (450 to
        // 510) matches the Rückbehalt column.
        final int[][] columns2 = 
              {{0, 390, 450, 510},
               {0, 390, 450, 510},
               {0, 316, 374, 433, 465, 510},
               {0, 330, 390, 450, 510}};
        
        final int[] columns0;
        final int[] columns1;
        
        int l = 0, m = 0;
        int rowNr2 = 0;
        
        columns0 = columns[variant];
        columns1 = columns2[variant];
        
        // Headline per variant, drawn in bold above the table header.
        String[] headlines = { "Detailauflistung Rubrik A: mit Eidg. Verrechnungssteuerabzug 35%",
                               "Detailauflistung Rubrik B: ohne Eidg. Verrechnungssteuerabzug 35%",
                               "Antrag auf pauschale Steueranrechnung DA-1",
                               "Antrag auf Rückerstattung des zusätzlichen Steuerrückbehaltes USA" };
        
        String[] headlinesB = { "", "var. " };
        
        // Caption placed before a lottery position's date, looked up by the position's eventId at
        // the lottery block. Any eventId outside 0 to 12 throws ArrayIndexOutOfBoundsException.
        String[] dates = { "", "Ziehungsdatum", "Spieldatum", "Kaufdatum", "Ziehungsdatum", "Ziehungsdatum", 
                               "Spieldatum", "Ziehungs-/Spieldatum", "", "Ziehungsdatum", "Spieldatum", "Ziehungsdatum", "Ziehungsdatum" };
        
        // Estimated number of 11-unit text lines the first position's block needs. The calls to
        // this page decide from it whether to start the sheet on the current page.
        int breakSpace = 0;
        
        if(entries.length > 0)
        {
            // Estimate: active rows, plus for derivatives the non-zero rows and two more lines,
            // plus one line for the dividend relief note, plus one line per transaction. Example:
            // a share with 3 active rows, hasDepot set and 2 transactions gives 3 + 1 + 2 = 6
            // lines, or 66 units.
            int separators = entries[0].countActiveRows();
            
            if(entries[0].type ==  SecurityType.WS_DERIVAT) separators += ((Bond) entries[0]).countNonZeroRows();
            
            if(entries[0].type ==  SecurityType.WS_DERIVAT) separators += 2;
            if(entries[0].type.isOneOf(SecurityType.WS_ANTEILSCHEIN, SecurityType.WS_RAIFFEISEN, SecurityType.WS_AKTIE) && entries[0].hasDepot) separators += 1;
            
            breakSpace = (separators + entries[0].positions.size());
        }
        
        // Moves the cursor down to the headline baseline before any page-fit check.
        pageOffset += 22;
        
        // While firstPageDone is false, the sheet is not started if the headline, header and first
        // block would pass 695. Example: pageOffset 600 with breakSpace 6 gives 600 + 44 + 66 =
        // 710 > 695, so 1 is returned. Once firstPageDone is true this check is skipped.
        if(!firstPageDone && pageOffset + 44 + 11*breakSpace > 695) 
        {
            return 1;
        }
        
        // A second, lighter check on the position that resumes at rowStart, counting only its
        // active rows. It too applies only while firstPageDone is false.
        if(entries.length > 0 && rowStart < entries.length && pageOffset + 11*entries[rowStart].countActiveRows() > 695 && !firstPageDone)
        {
            return 1;
        }

        // Records under lastSheet which form this page belongs to: DA-1 for variant 2, RUS for
        // variant 3, the detail listing for 0 and 1.
        if(variant == 2)
        {
            printSettings.put(lastSheet, SituationenAG.i65_DA.formId());
        }
        
        else if(variant == 3)
        {
            printSettings.put(lastSheet, SituationenAG.i85_RUS.formId());
        }
        
        else printSettings.put(lastSheet, SituationenAG.i69_WV_Det.formId());

        // The partial-year liability text appears only on the DA-1 and USA sheets, 14 units above
        // the headline.
        if(TaxData.CivilStatus.unterjaehrig.active && (variant == 2 || variant == 3))
        {
            g2d.setFont(FontSet.bodyFont);
            
            g2d.drawString(TaxData.CivilStatus.partialLiabilityText(), columns0[0], pageOffset - 14);
        }

        // Bold is used only for the headline. The body font is set back before the column captions
        // because centeredOffset measures text with the current font of g2d.
        g2d.setFont(FontSet.boldFont);
        
        g2d.drawString(headlines[variant], columns0[0], pageOffset + 0);
        
        g2d.setFont(FontSet.bodyFont);
        
        // An 8-unit gap between the headline and the top rule of the header box.
        pageOffset += 8;
        
        // The header box is two rows high, and the cursor moves 28 units past it later. Every
        // block below uses the same scheme: 2 + t rows take 28 + t*11 units.
        FormRenderer.drawRules(g2d, pageOffset, 2, pageFlags, columns0);

        // Single-line captions sit at +17, between the +11 and +22 baselines used by the two-line
        // captions.
        g2d.drawString("H", columns0[0] + FormRenderer.centeredOffset(g2d, "H", columns0[1] - columns0[0]), pageOffset +17);

        g2d.drawString("Nennwert", columns0[1] + FormRenderer.centeredOffset(g2d, "Nennwert", columns0[2] - columns0[1]), pageOffset + 11);
        
        g2d.drawString("Stückzahl", columns0[1] + FormRenderer.centeredOffset(g2d, "Stückzahl", columns0[2] - columns0[1]), pageOffset + 11 + 11);

        g2d.drawString("Kto-Nr", columns0[2] + FormRenderer.centeredOffset(g2d, "Kto-Nr", columns0[3] - columns0[2]), pageOffset + 11);

        g2d.drawString("Valoren-Nr", columns0[2] + FormRenderer.centeredOffset(g2d, "Valoren-Nr", columns0[3] - columns0[2]), pageOffset + 11 + 11);

        g2d.drawString("T", columns0[3] + FormRenderer.centeredOffset(g2d, "T", columns0[4] - columns0[3]), pageOffset + 17);

        g2d.drawString("Bezeichnung", columns0[4] + FormRenderer.centeredOffset(g2d, "Bezeichnung", columns0[5] - columns0[4]), pageOffset + 17);

        g2d.drawString("Steuerwert", columns0[5] + FormRenderer.centeredOffset(g2d, "Steuerwert", columns0[6] - columns0[5]), pageOffset + 17);
        
        // Variants 0 and 1 label the seventh column Ertrag; variants 2 and 3 label it
        // Bruttoertrag.
        if(variant < 2)
        {
            g2d.drawString("Ertrag", columns0[6] + FormRenderer.centeredOffset(g2d, "Ertrag", columns0[7] - columns0[6]), pageOffset + 17);
        }
        
        if(variant > 1)
        {
            g2d.drawString("Bruttoertrag", columns0[6] + FormRenderer.centeredOffset(g2d, "Bruttoertrag", columns0[7] - columns0[6]), pageOffset + 17);
        }
        
        // columns0[8] and columns0[9] exist only for variants 2 and 3, so every access to them
        // must stay behind a variant check like this one.
        if(variant == 2)
        {
            g2d.drawString("%", columns0[7] + FormRenderer.centeredOffset(g2d, "%", columns0[8] - columns0[7]), pageOffset + 17);
        }

        if(variant == 3)
        {
            g2d.drawString("Rückbehalt",             columns0[7] + FormRenderer.centeredOffset(g2d, "Rückbehalt", columns0[8] - columns0[7]), pageOffset + 11);
            g2d.drawString("USA",                   columns0[7] + FormRenderer.centeredOffset(g2d, "USA", columns0[8] - columns0[7]), pageOffset + 11 + 11);
        }

        if(variant == 2)
        {
            g2d.drawString("nicht rück-", columns0[8] + FormRenderer.centeredOffset(g2d, "nicht rück-", columns0[9] - columns0[8]), pageOffset + 11);
            g2d.drawString("forderbar", columns0[8] + FormRenderer.centeredOffset(g2d, "forderbar", columns0[9] - columns0[8]), pageOffset + 11 + 11);
        }

        // Moves below the two-row header box (28 units) to the first position row.
        pageOffset += 28;


        if(entries.length > 0)
        {
            // Starts at rowStart, so a call after a page break skips the positions already drawn.
            for(int i = rowStart; i < entries.length; i++)
            {
                Security sec = entries[i];
                
                // Row 0 of the matrix holds the tax values per sheet and row 1 the incomes, with
                // the sheet as column index. This is why dividends[0][variant] goes to the
                // Steuerwert column and dividends[1][variant] to the Ertrag column. Column 3 is
                // read as the USA-sheet amount for the Rubrik B correction.
                double[][]  dividends = sec.getMatrix();

                // line counters of the Nennwert, Bezeichnung and Kto-Nr columns
                int t = 0;
                int n = 0;
                int q = 0;
                // Code text for the H column. It starts with "S " or "E " followed by flags, then
                // "G" and "NN" are appended, each separated by one space. Example: ordered true,
                // flags 3, flagged and negative gives "S 3 G NN".
                String label = "";
                
                // ordered takes precedence: a position with both ordered and Ordered set gets only
                // the "S" prefix.
                if(sec.ordered)
                {
                    String p = "S " + sec.flags;
                    
                    label += p;
                }
                
                else if(sec.Ordered)
                {
                    String p = "E " + sec.flags;
                    
                    label += p;
                }
                
                if(sec.flagged) 
                {
                    String p = "G";
                    
                    if(label.length() > 0) label += " ";
                    
                    label += p;
                }
                
                if(sec.negative) 
                {
                    String p = "NN";
                    
                    if(label.length() > 0) label += " ";
                    
                    label += p;
                }

                
                // Wrapped to the narrow H column (17 or 14 units), one fragment per 11-unit line.
                // The fragment counter s is not fed into t, n or q, so the closing block height
                // does not grow for extra H lines.
                String[] fragments = FormRenderer.wrapLines(g2d, label, columns0[1] - columns0[0]);
                
                int s = 0;
                
                for(String p : fragments)
                {
                    g2d.drawString(p, columns0[0] + FormRenderer.centeredOffset(g2d, p, columns0[1] - columns0[0]), pageOffset + 11 + s*11);
                    
                    s++;
                }
                
                // Quantity-like value, checked in this order: Bond quantity, FormData share,
                // otherwise values[1]. It is reused for the Nennwert column, the percentage of a
                // GEM_GUTHABEN share and an option's nominal.
                double d2 = (sec instanceof Bond) ? ((Bond) sec).getQuantity() : (sec instanceof FormData) ? ((FormData) sec).anteil : sec.values[1];
                
                // Only these types show d2 in the Nennwert column. Decimals: 2 for shares and
                // options, 3 for funds and crypto, 0 for the rest, including loans of variants 1
                // to 3. Zero or negative quantities are not drawn. A positive sec.value follows on
                // the next line in parentheses, with t counting that extra line.
                if(sec.type == SecurityType.WS_AKTIE || sec.type == SecurityType.WS_OPTION || sec.type == SecurityType.WS_FONDS
                        || sec.type == SecurityType.WS_DERIVAT || sec.type == SecurityType.WS_KASSENOBLIGATION 
                        || sec.type == SecurityType.WS_OBLIGATION || sec.type == SecurityType.WS_KRYPTO || (sec.type == SecurityType.WS_DARLEHEN 
                        && (sec.variant == 1 || sec.variant == 2 || sec.variant == 3)))
                {
                    int decimals = 0;
                    
                    if(sec.type == SecurityType.WS_AKTIE || sec.type == SecurityType.WS_OPTION) decimals = 2;
                    if(sec.type == SecurityType.WS_FONDS || sec.type == SecurityType.WS_KRYPTO) decimals = 3;
                    
                    if(d2 > 0.0d)
                    {
                        g2d.drawString(formatMoneyDigits(d2, decimals), (columns0[1] + FormRenderer.rightOffset(g2d, formatMoneyDigits(d2, decimals), columns0[2] - columns0[1])), pageOffset + 11);
                    }

                    if(sec.value > 0.0d)
                    {
                        t++;
                        
                        g2d.drawString("(" + formatMoneyDigits(sec.value, decimals) + ")", (columns0[1] + FormRenderer.rightOffset(g2d, "(" + formatMoneyDigits(sec.value, decimals) + ")", columns0[2] - columns0[1])), pageOffset + 11 + t*11);
                    }
                }

                // values[2] is the nominal shown for cooperative and Raiffeisen shares. Their
                // variant 3 is excluded here and drawn in the block below.
                double d3 = sec.values[2];

                if((sec.type == SecurityType.WS_ANTEILSCHEIN || sec.type == SecurityType.WS_RAIFFEISEN) && sec.variant != 3)
                {
                    if(d3 > 0.0d)
                    {
                        g2d.drawString(formatMoneyDigits(d3, 2), (columns0[1] + FormRenderer.rightOffset(g2d, formatMoneyDigits(d3, 2), columns0[2] - columns0[1])), pageOffset + 11);
                    }

                    if(sec.value > 0.0d)
                    {
                        t++;
                        
                        g2d.drawString("(" + formatMoneyDigits(sec.value, 2) + ")", (columns0[1] + FormRenderer.rightOffset(g2d, "(" + formatMoneyDigits(sec.value, 2) + ")", columns0[2] - columns0[1])), pageOffset + 11 + t*11);
                    }
                 }
                
                // Variant 3 of WS_ANTEILSCHEIN gets its Nennwert only here. Variant 4 also draws
                // d2 here, without the positive-value check used above.
                if(sec.type == SecurityType.WS_ANTEILSCHEIN)
                {
                    if(sec.variant == 4)
                    {
                        g2d.drawString(formatMoneyDigits(d2, 2), (columns0[1] + FormRenderer.rightOffset(g2d, formatMoneyDigits(d2, 2), columns0[2] - columns0[1])), pageOffset + 11);
                    }
                    
                    else if(sec.variant == 3)
                    {
                        g2d.drawString(formatMoneyDigits(d3, 2), (columns0[1] + FormRenderer.rightOffset(g2d, formatMoneyDigits(d3, 2), columns0[2] - columns0[1])), pageOffset + 11);
                    }
                }

                // The IUP marker takes the next free line in the Nennwert column and raises t, so
                // the block grows to fit it.
                if(sec instanceof Bond && ((Bond) sec).iup)
                {
                    t++;
                    
                    g2d.drawString("IUP", (columns0[1] + FormRenderer.rightOffset(g2d, "IUP", columns0[2] - columns0[1])), pageOffset + 11 + t*11);
                }
            
                // The Kto/Valor text. For shares, funds, derivatives and bonds whose label is all
                // digits (at least one), it is passed through ValorFormat.formatValor. Other
                // labels are used as they are, and a null or empty label becomes the empty string.
                String name = (!AppUtils.isNullOrEmpty(sec.label) ? ((sec.type == SecurityType.WS_AKTIE || sec.type == SecurityType.WS_FONDS || sec.type == SecurityType.WS_DERIVAT || sec.type == SecurityType.WS_OBLIGATION || sec.type == SecurityType.WS_KASSENOBLIGATION) && sec.label.matches("\\d+") ? ValorFormat.formatValor(sec.label) : sec.label) : "");
                
                // Split at dots, keeping each dot, so that a long number wraps inside the column
                // width minus 3. q counts the resulting lines.
                String[] fragments2 = FormRenderer.wrapLinesSplit(g2d, name, (columns0[3] - columns0[2] - 3), "", "\\.", ".");
                
                // Each fragment is drawn at +11 + q*11 and q is incremented after it, so after the
                // loop q equals the fragment count.
                for(int r = 0; r < fragments2.length; r++)
                {
                    g2d.drawString(fragments2[r], columns0[2] + FormRenderer.centeredOffset(g2d, fragments2[r], columns0[3] - columns0[2]), pageOffset + 11 + q*11);
                    
                    q++;
                }
                
                // Foreign positions of these types with a currency id above 0 get the currency
                // name under the Kto lines. The two conditions on getCurrency() together mean id >
                // 0.
                if(sec.type.isOneOf(SecurityType.WS_DARLEHEN, SecurityType.WS_DERIVAT, SecurityType.WS_RAIFFEISEN, SecurityType.WS_ANTEILSCHEIN, SecurityType.WS_OBLIGATION, SecurityType.WS_KASSENOBLIGATION) && sec.isForeign() && sec.getCurrency() != 0 && sec.getCurrency() > -1)
                {
                    String currency = Waehrung.getWaehrungById(sec.getCurrency()).getBezeichnung();
                    
                    // Pre-incrementing q places the currency directly below the last fragment.
                    // With one fragment at +11, q becomes 2 and the currency lands at +22, which
                    // is +11 + 1*11. q then counts the currency line too.
                    g2d.drawString(currency, columns0[2] + FormRenderer.centeredOffset(g2d, currency, columns0[3] - columns0[2]), pageOffset + ++q*11);
                }

                rowNr2 = 0;

                // A negative variant is clamped to 0 so that it can index the row-label table.
                // rowLabels must hold an entry for every type index and kind used.
                byte kind = sec.variant;
                
                if(kind < 0) kind = 0;
                
                String typeLabel = AppSettings.rowLabels[sec.type.index()][kind];
                
                g2d.drawString(typeLabel, columns0[3] + FormRenderer.centeredOffset(g2d, typeLabel, columns0[4] - columns0[3]), pageOffset + 11);
                
                // Draws the position's total right-aligned on the first line of the Bezeichnung
                // column. " k" is added when values come from the Kursliste and " B" when
                // isValid() is false. Derivatives and bonds draw their amount in their description
                // blocks instead, and crypto never gets " B".
                switch(sec.type)
                {
                    case WS_RAIFFEISEN:
                    case WS_ANTEILSCHEIN:
                    {                        
                        // Cooperative and Raiffeisen shares show values[3] here except in variant
                        // 3.
                        if(sec.variant != 3)
                        {
                            g2d.drawString(formatMoneyDigits(sec.values[3], 2), (columns0[4] + FormRenderer.rightOffset(g2d, formatMoneyDigits(sec.values[3], 2), columns0[5] - columns0[4])), pageOffset + 11);
                        }
                        
                        break;
                    }
                    
                    case WS_AKTIE:
                    case WS_OPTION:
                    {
                        if(sec.isValid())
                        {
                            g2d.drawString(formatMoneyDigits(sec.getTotal(), 2) + (isAtMarket(sec) ? " k" : ""), (columns0[4] + FormRenderer.rightOffset(g2d, formatMoneyDigits(sec.getTotal(), 2) + (isAtMarket(sec) ? " k" : ""), columns0[5] - columns0[4])), pageOffset + 11);
                        }
                        
                        else
                        {
                            g2d.drawString(formatMoneyDigits(sec.getTotal(), 2) + " B", (columns0[4] + FormRenderer.rightOffset(g2d, formatMoneyDigits(sec.getTotal(), 2) + " B", columns0[5] - columns0[4])), pageOffset + 11);
                        }
                        
                        break;
                    }
                    
                    case WS_FONDS:
                    {
                        if(sec.isValid())
                        {
                            g2d.drawString(formatMoneyDigits(sec.getTotal(), 3) + (isAtMarket(sec) ? " k" : ""), (columns0[4] + FormRenderer.rightOffset(g2d, formatMoneyDigits(sec.getTotal(), 3) + (isAtMarket(sec) ? " k" : ""), columns0[5] - columns0[4])), pageOffset + 11);
                        }
                        
                        else
                        {
                            g2d.drawString(formatMoneyDigits(sec.getTotal(), 3) + " B", (columns0[4] + FormRenderer.rightOffset(g2d, formatMoneyDigits(sec.getTotal(), 3) + " B", columns0[5] - columns0[4])), pageOffset + 11);
                        }
                        
                        break;
                    }
                    
                    case WS_KRYPTO:
                    {
                        String s2 = formatMoneyDigits(sec.getTotal(), 3) + (isAtMarket(sec) ? " k" : "");
                        
                        g2d.drawString(s2, (columns0[4] + FormRenderer.rightOffset(g2d, s2, columns0[5] - columns0[4])), pageOffset + 11);
                        
                        break;
                    }
                    
                    default:
                    {
                        break;
                    }
                }

                // augment and augment2 add the USA-sheet amounts (column 3) into a Rubrik B row.
                // This happens only when the USA withholding is waived, the sheet is variant 1 and
                // that amount is non-zero. creditGranted turns both off.
                boolean reclaim = TaxData.AppContext.securities.isUsaWithholdingWaived();
                
                boolean augment = (reclaim && variant == 1 && dividends[0][3] != 0);

                boolean augment2 = (reclaim && variant == 1 && dividends[1][3] != 0);
               
                if(TaxData.AppContext.securities.creditGranted)
                {
                    augment  = false;
                    augment2 = false;
                }
                
                // Example: a Rubrik B row with dividends[0][1] = 0 and dividends[0][3] = 1200,
                // waived and no credit, gives taxValue = 1200.
                double correction = dividends[0][3];
                
                double taxValue = dividends[0][variant] + (augment ? correction : 0.0d);
                
                // Bank positions show only positive tax values. All other types show any non-zero
                // value, negatives included.
                if((taxValue != 0.0d && sec.type != SecurityType.WS_BANK) || (taxValue > 0.0d && sec.type == SecurityType.WS_BANK))
                {
                    g2d.drawString(formatMoney(taxValue), (columns0[5] + FormRenderer.rightOffset(g2d, formatMoney(taxValue), columns0[6] - columns0[5])), pageOffset + 11);
                }
                
                else
                {
                    // Reached with augment set when the sum is zero, or for a bank whose sum is
                    // not positive. The USA correction alone is then shown.
                    if(augment)
                    {
                        g2d.drawString(formatMoney(correction), (columns0[5] + FormRenderer.rightOffset(g2d, formatMoney(correction), columns0[6] - columns0[5])), pageOffset + 11);
                    }
                }
                
                // On Rubrik A or B, a zero tax value for these position classes is replaced by the
                // position's own row text, taken from getRowLabel with index 0.
                if(taxValue == 0.0d && (variant == 0 || variant == 1) && ((sec instanceof AktiePosition) || (sec instanceof Bond) || (sec instanceof Loan) || (sec instanceof AnteilscheinPosition)))
                {
                    g2d.drawString(sec.getRowLabel(variant, 0), (columns0[5] + FormRenderer.rightOffset(g2d, sec.getRowLabel(variant, 0), columns0[6] - columns0[5])), pageOffset + 11);
                }
                
                double[] d = dividends[0];
                
                // For getKind() == 1 with nothing on this sheet, the cell names the first sheet
                // that does carry a tax value, checked in the order A, B, DA1, RUS. "Stw fehlt" is
                // shown if none does. Example: d = {0, 0, 500, 0} on sheet B shows "in DA1".
                if(sec.getKind() == 1 && d[variant] == 0 && !augment)
                {
                    String label2;
                    
                    if(d[0] != 0) label2 = "in A";
                    else if(d[1] != 0) label2 = "in B";
                    else if(d[2] != 0) label2 = "in DA1";
                    else if(d[3] != 0) label2 = "in RUS";
                    else label2 = "Stw fehlt";
                    
                    g2d.drawString(label2, (columns0[5] + FormRenderer.rightOffset(g2d, label2, columns0[6] - columns0[5])), pageOffset + 11);
                }

                // Same augmentation for the income row, using dividends[1][3] and augment2.
                double correction2 = dividends[1][3];
                
                double income = dividends[1][variant] + (augment2 ? correction2 : 0.0d);
                
                // A Bond with mark 1 and zero income shows "Ertrag fehlt", and one with mark 2
                // shows "0". Otherwise the empty string is drawn, which leaves the cell blank. The
                // actual income, if any, is drawn afterwards at the same spot.
                if(sec.type == SecurityType.WS_OBLIGATION || sec.type == SecurityType.WS_KASSENOBLIGATION || sec.type == SecurityType.WS_AKTIE || sec.type == SecurityType.WS_FONDS || sec.type == SecurityType.WS_DERIVAT)
                {
                    String undone = "";
                    
                    if(sec instanceof Bond && ((Bond) sec).mark == 1 && income == 0.0d) undone = "Ertrag fehlt";
                    else if(sec instanceof Bond && ((Bond) sec).mark == 2 && income == 0.0d) undone = "0";
                    
                    g2d.drawString(undone, (columns0[6] + FormRenderer.rightOffset(g2d, undone, columns0[7] - columns0[6])), pageOffset + 11);
                }
                
                // The USA sheet draws its gross yield in this column further down rather than the
                // matrix income.
                if(income != 0.0d && variant != 3) 
                {
                    g2d.drawString(formatMoneyDigits(income, 2), (columns0[6] + FormRenderer.rightOffset(g2d, formatMoneyDigits(income, 2), columns0[7] - columns0[6])), pageOffset + 11);
                }
                
                // Like the tax-value case above: zero income on A or B is replaced by the row text
                // from getRowLabel with index 1.
                if(income == 0.0d && (variant == 0 || variant == 1) && ((sec instanceof AktiePosition) || (sec instanceof Bond) || (sec instanceof Loan) || (sec instanceof AnteilscheinPosition)))
                {
                    g2d.drawString(sec.getRowLabel(variant, 1), (columns0[6] + FormRenderer.rightOffset(g2d, sec.getRowLabel(variant, 1), columns0[7] - columns0[6])), pageOffset + 11);
                }

                // DA-1 rows show the ratio (3 decimals) in the % column and the non-refundable tax
                // in the last column. This happens when there is income, or for a depot whose
                // values[13] is positive even without income.
                if((income != 0 || ((sec instanceof DepotPosition) && ((DepotPosition) sec).values[13] > 0)) && variant == 2)
                {
                    if(sec instanceof AktiePosition)
                    {
                        String s3 = formatMoneyDigits(sec.getRatio(), 3);
                        
                        g2d.drawString(s3, (columns0[7] + FormRenderer.centeredOffset(g2d, s3, columns0[8] - columns0[7])), pageOffset + 11);
                    }
                    
                    else if(sec instanceof FondsPosition || sec instanceof DarlehenPosition || sec instanceof AnteilscheinPosition)
                    {
                        String s3 = formatMoneyDigits(sec.getRatio(), 3);
                        
                        g2d.drawString(s3, (columns0[7] + FormRenderer.centeredOffset(g2d, s3, columns0[8] - columns0[7])), pageOffset + 11);
                    }
                    
                    if(sec instanceof AktiePosition)
                    {
                        // The per-position non-refundable tax is computed by the securities store.
                        // AnteilscheinPosition instead shows its own getShareValue below.
                        double value7 = TaxData.AppContext.securities.getNonRefundableTax(sec);
                        
                        g2d.drawString(formatMoneyDigits(value7, 2), (columns0[8] + FormRenderer.rightOffset(g2d, formatMoneyDigits(value7, 2), columns0[9] - columns0[8])), pageOffset + 11);
                    }
                    
                    if(sec instanceof DepotPosition)
                    {
                        double value7 = TaxData.AppContext.securities.getNonRefundableTax(sec);
                        
                        g2d.drawString(formatMoneyDigits(value7, 2), (columns0[8] + FormRenderer.rightOffset(g2d, formatMoneyDigits(value7, 2), columns0[9] - columns0[8])), pageOffset + 11);
                    }
                    
                    if(sec instanceof FondsPosition)
                    {
                        double value7 = TaxData.AppContext.securities.getNonRefundableTax(sec);
                        
                        g2d.drawString(formatMoneyDigits(value7, 2), (columns0[8] + FormRenderer.rightOffset(g2d, formatMoneyDigits(value7, 2), columns0[9] - columns0[8])), pageOffset + 11);
                    }
                    
                    if(sec instanceof DarlehenPosition)
                    {
                        double value7 = TaxData.AppContext.securities.getNonRefundableTax(sec);
                        
                        g2d.drawString(formatMoneyDigits(value7, 2), (columns0[8] + FormRenderer.rightOffset(g2d, formatMoneyDigits(value7, 2), columns0[9] - columns0[8])), pageOffset + 11);
                    }
                    
                    if(sec instanceof AnteilscheinPosition)
                    {
                        double value7 = ((AnteilscheinPosition) sec).getShareValue();
                        
                        g2d.drawString(formatMoneyDigits(value7, 2), (columns0[8] + FormRenderer.rightOffset(g2d, formatMoneyDigits(value7, 2), columns0[9] - columns0[8])), pageOffset + 11);
                    }
                }
                
                // USA-sheet rows with income, or depots with a positive values[13], show the gross
                // yield and the USA withholding. Shares read both from the position. A depot's
                // gross is derived as its total withholding divided by
                // AktiePosition.USA_RUECKBEHALT: a withholding W at rate R shows W/R as gross and
                // W as Rückbehalt.
                if((dividends[1][variant] != 0 && variant == 3) || (sec.type == SecurityType.WS_DEPOT && variant == 3 && sec.values[13] > 0))
                {
                    if(sec instanceof AktiePosition)
                    {
                        g2d.drawString(formatMoneyDigits(sec.getGrossYield(), 2), (columns0[6] + FormRenderer.rightOffset(g2d, formatMoneyDigits(sec.getGrossYield(), 2), columns0[7] - columns0[6])), pageOffset + 11);
                        g2d.drawString(formatMoneyDigits(((AktiePosition) (sec)).getUsaWithholding(1), 2), (columns0[7] + FormRenderer.rightOffset(g2d, formatMoneyDigits(((AktiePosition) (sec)).getUsaWithholding(1), 2), columns0[8] - columns0[7])), pageOffset + 11);
                    }
                    
                    if(sec instanceof DepotPosition)
                    {
                        g2d.drawString(formatMoneyDigits((((DepotPosition) (sec)).getUsaWithholdingTotal() / AktiePosition.USA_RUECKBEHALT), 2), (columns0[6] + FormRenderer.rightOffset(g2d, formatMoneyDigits((((DepotPosition) (sec)).getUsaWithholdingTotal() / AktiePosition.USA_RUECKBEHALT), 2), columns0[7] - columns0[6])), pageOffset + 11);
                        g2d.drawString(formatMoneyDigits(((DepotPosition) (sec)).getUsaWithholdingTotal(), 2), (columns0[7] + FormRenderer.rightOffset(g2d, formatMoneyDigits(((DepotPosition) (sec)).getUsaWithholdingTotal(), 2), columns0[8] - columns0[7])), pageOffset + 11);
                    }
                }

                // Community credit positions (FormData). Variants above 2 show the share
                // percentage with the designation and an optional co-participant. Other variants
                // show only the designation. The address follows unless separate is set, on one
                // line if it fits the column width minus 3, otherwise street and place on two
                // lines.
                if(sec.type == SecurityType.WS_GEM_GUTHABEN)
                {
                    if(sec.variant > 2)
                    {
                        g2d.drawString(fitText(g2d, formatMoney(d2) + "% Anteil " + ((FormData) sec).getBezeichnung(), columns0[5] - columns0[4] - 3), columns0[4] + 3, pageOffset + 11);

                        if(!AppUtils.isNullOrEmpty(((FormData) sec).mitbeteiligtePerson))
                        {
                            n += 1;
                            
                            g2d.drawString(fitText(g2d, "Mitbeteiligt: " + ((FormData) sec).mitbeteiligtePerson, columns0[5] - columns0[4] - 3), columns0[4] + 3, pageOffset + 11 + n*11);
                        }
                    }
                    
                    else
                    {
                        g2d.drawString(fitText(g2d, ((FormData) sec).getBezeichnung(), columns0[5] - columns0[4] - 3), columns0[4] + 3, pageOffset + 11);
                    }
                    
                    if(!((FormData) sec).separate)
                    {
                        n += 1;
                        
                        if(textWidth(g2d, ((FormData) sec).strasse + " " + ((FormData) sec).plz + " " + ((FormData) sec).ort) > (columns0[5] - columns0[4] - 3))
                        {
                            g2d.drawString(fitText(g2d, ((FormData) sec).strasse, columns0[5] - columns0[4] - 3), columns0[4] + 3, pageOffset + 11 + n*11);

                            n += 1;
                            
                            g2d.drawString(fitText(g2d, ((FormData) sec).plz + " " + ((FormData) sec).ort, columns0[5] - columns0[4] - 3), columns0[4] + 3, pageOffset + 11 + n*11);
                        }
                        
                        else
                        {
                            g2d.drawString(fitText(g2d, ((FormData) sec).strasse + " " + ((FormData) sec).plz + " " + ((FormData) sec).ort, columns0[5] - columns0[4] - 3), columns0[4] + 3, pageOffset + 11 + n*11);
                        }
                    }
                    
                    if(!AppUtils.isNullOrEmpty(((FormData) sec).openingDate)) 
                    {
                        // Only the first six characters of the date are shown. A non-empty date
                        // shorter than six characters throws StringIndexOutOfBoundsException, as
                        // at every other substring(0, 6) below.
                        String sub = ((FormData) sec).openingDate.substring(0, 6);
                        
                        n++;
                        
                        g2d.drawString("Eröffnung " + sub, columns0[4] + 3, pageOffset + 11 + n*11);
                    }
                    
                    if(!AppUtils.isNullOrEmpty(((FormData) sec).closingDate)) 
                    {
                        String sub = ((FormData) sec).closingDate.substring(0, 6);

                        n++;

                        g2d.drawString("Ablauf " + sub, columns0[4] + 3, pageOffset + 11 + n*11);
                    }
                }


                
                // Description block for these types: description, subtitle, an optional suffix and
                // the name. If the text is wider than the column minus 3, minus the width of the
                // right-aligned amount, minus a 40-unit reserve, it is spread over two or three
                // lines. Example for variant 0: 234 - 3 - 50 - 40 leaves 141 units when the amount
                // is 50 units wide.
                if(sec.type.isOneOf(SecurityType.WS_DEPOT, SecurityType.WS_BANK, SecurityType.WS_RAIFFEISEN, SecurityType.WS_AKTIE, SecurityType.WS_OPTION,
                                         SecurityType.WS_BARSCHAFT, SecurityType.WS_GRABFONDS, SecurityType.WS_FONDS, SecurityType.WS_DERIVAT, SecurityType.WS_ANTEILSCHEIN, SecurityType.WS_KRYPTO))
                {
                    String s3 = (!AppUtils.isNullOrEmpty(sec.name) ? " " + sec.name : "");
                    String s4 = "";
                    
                    int moneyLength = 0;
                    
                    // Derivatives draw their total here rather than in the switch above.
                    // moneyLength records the amount's width so that the description is fitted
                    // short of it. Zero or negative totals of valid derivatives are not drawn.
                    if(sec.type == SecurityType.WS_DERIVAT)
                    {
                        if(sec.isValid())
                        {
                            if(sec.getTotal() > 0)
                            {
                                s4 = formatMoneyDigits(sec.getTotal(), 2) + (isAtMarket(sec) ? " k" : "");
                                
                                g2d.drawString(s4, (columns0[4] + FormRenderer.rightOffset(g2d, s4, columns0[5] - columns0[4])), pageOffset + 11);
                                
                                moneyLength = textWidth(g2d, s4);
                            }
                        }
                        
                        else
                        {
                            s4 = formatMoneyDigits(sec.getTotal(), 2) + " B";
                            
                            g2d.drawString(s4, (columns0[4] + FormRenderer.rightOffset(g2d, s4, columns0[5] - columns0[4])), pageOffset + 11);
                            
                            moneyLength = textWidth(g2d, s4);
                        }
                    }
                    
                    String s2 = "";
                    
                    // Options show their nominal, except in variant 4, and in variant 3 also the
                    // total share capital from values[3]. A fund on Rubrik B with Rubrik A income
                    // gets " (Korrektur)".
                    if(sec instanceof OptionPosition && d2 > 0.0d && sec.variant != 4) s2 = " nom. " + formatMoneyDigits(d2, 2) + (sec.variant == 3 ? ", Total Stammkapital " + formatMoneyDigits(sec.values[3], 2) : "");
                    else if(sec.type == SecurityType.WS_FONDS && variant == 1 && dividends[1][0] > 0) s2 = " (Korrektur)"; 
                    
                    int space = textWidth(g2d, sec.getDescription() + " " + sec.getSubtitle(variant) + s2 + s3);
                    
                    // The first line is fitted short of the amount. The remaining text goes on one
                    // line, or on two lines when it is still too wide. Only the lines beside the
                    // amount reserve moneyLength.
                    if(space > (columns0[5] - columns0[4] - 3 - moneyLength - 40))
                    {
                        g2d.drawString(fitText(g2d, sec.getDescription(), columns0[5] - columns0[4] - 3 - moneyLength), columns0[4] + 3, pageOffset + 11 + n*11);
                        
                        n += 1;
                        
                        if(textWidth(g2d, sec.getSubtitle(variant) + s2 + s3) > (columns0[5] - columns0[4] - 3 - moneyLength - 40))
                        {
                            g2d.drawString(fitText(g2d, sec.getSubtitle(variant), columns0[5] - columns0[4] - 3 - moneyLength), columns0[4] + 3, pageOffset + 11 + n*11);

                            n++;

                            // The suffix and name are trimmed because s3 starts with a space.
                            g2d.drawString(fitText(g2d, (s2 + s3).trim(), columns0[5] - columns0[4] - 3), columns0[4] + 3, pageOffset + 11 + n*11);
                        }
                        
                        else
                        {
                            g2d.drawString(fitText(g2d, sec.getSubtitle(variant) + " " + s2 + s3, columns0[5] - columns0[4] - 3), columns0[4] + 3, pageOffset + 11 + n*11);
                        }
                        
                    }
                    
                    else
                    {
                        g2d.drawString(fitText(g2d, sec.getDescription() + " " + sec.getSubtitle(variant) + s2 + s3, columns0[5] - columns0[4] - 3), columns0[4] + 3, pageOffset + 11 + n*11);
                    }
                    
                    // Cooperative shares raise n once more here, so any lines added below for them
                    // start one line lower.
                    if(sec.type == SecurityType.WS_ANTEILSCHEIN) n++;
                }
                
                
                
                // Bonds and cash bonds follow the derivative pattern, but an invalid value is
                // printed with formatMoney and " B". The description starts with the interest rate
                // at 4 decimals plus "% ". The casts require these positions to be
                // AnteilscheinPosition and Bond.
                if(sec.type.isOneOf(SecurityType.WS_OBLIGATION, SecurityType.WS_KASSENOBLIGATION))
                {
                    String s3 = "";
                    int moneyLength = 0;
                    
                    // Unlike the block above, the name is used without a leading space, so it sits
                    // directly against the subtitle.
                    if(!AppUtils.isNullOrEmpty(sec.name)) s3 = sec.name;
                    
                    if(sec.isValid())
                    {
                        if(sec.getTotal() > 0)
                        {
                            String s2 = formatMoneyDigits(sec.getTotal(), 2) + (isAtMarket(sec) ? " k" : "");
                            
                            g2d.drawString(s2, (columns0[4] + FormRenderer.rightOffset(g2d, s2, columns0[5] - columns0[4])), pageOffset + 11);
                            
                            moneyLength = textWidth(g2d, s2);
                        }
                    }
                    
                    else
                    {
                        String s2 = formatMoney(sec.getTotal()) + " B";
                        
                        g2d.drawString(s2, (columns0[4] + FormRenderer.rightOffset(g2d, s2, columns0[5] - columns0[4])), pageOffset + 11);
                        
                        moneyLength = textWidth(g2d, s2);
                    }
                    
                    if(textWidth(g2d, formatMoneyDigits(((AnteilscheinPosition) sec).getZinssatz(), 4) + "% " + headlinesB[0] + sec.getDescription() + " " + sec.getSubtitle(variant) + s3) > (columns0[5] - columns0[4] - 3 - moneyLength))
                    {
                        g2d.drawString(fitText(g2d, formatMoneyDigits(((AnteilscheinPosition) sec).getZinssatz(), 4) + "% " + headlinesB[0] + sec.getDescription(), columns0[5] - columns0[4] - 3 - moneyLength), columns0[4] + 3, pageOffset + 11 + n*11);
                        
                        n += 1;
                        
                        g2d.drawString(fitText(g2d, sec.getSubtitle(variant) + s3, columns0[5] - columns0[4] - 3), columns0[4] + 3, pageOffset + 11 + n*11);
                    }
                    
                    else
                    {
                        g2d.drawString(fitText(g2d, formatMoneyDigits(((AnteilscheinPosition) sec).getZinssatz(), 4) + "% " + headlinesB[0] + sec.getDescription() + " " + sec.getSubtitle(variant) + s3, columns0[5] - columns0[4] - 3), columns0[4] + 3, pageOffset + 11 + n*11);
                    }
                }

                // On DA-1, a share's USA marker goes under the Kto column. It is on the second
                // line, or on the third when q shows more than one Kto line, so it stays clear of
                // the wrapped number.
                if((variant == 2) && (sec instanceof AktiePosition))
                {
                    String note = (((AktiePosition) sec).getUsaRueckbehalt() ? "USA" : "");
                    
                    g2d.drawString(note, columns0[2] + FormRenderer.centeredOffset(g2d, note, columns0[3] - columns0[2]), pageOffset + 11 + 11 + ((q > 1 ? 1 : 0)*11));
                }
                
                // In Rubrik B a depot's income is broken down only when both parts exist: plain
                // income above zero and lending or compensation income above zero. Example: income
                // 1000 with lending 200 and compensation 0 shows "Ertrag 800", then the lending
                // line with 200.
                if(sec.type == SecurityType.WS_DEPOT)
                {
                    if(variant == 1)
                    {
                        double value = 0;
                        
                        double plainIncome = dividends[1][variant] - ((DepotPosition) sec).getLendingIncome() - ((DepotPosition) sec).getCompensationIncome();
                        
                        if(plainIncome > 0 && (((DepotPosition) sec).getLendingIncome() > 0 || ((DepotPosition) sec).getCompensationIncome() > 0))
                        {
                            n += 1;
                            
                            g2d.drawString("Ertrag", columns0[4] + 3, pageOffset + 11 + n*11);
                            g2d.drawString(formatMoneyDigits(plainIncome, 2), columns0[4] + FormRenderer.rightOffset(g2d, formatMoneyDigits(plainIncome, 2), columns0[5] - columns0[4]), pageOffset + 11 + n*11);
                        }
                    }
                    
                    // The lending and compensation lines are drawn whenever their amount is
                    // positive, even without a plain-income line.
                    if(variant == 1 && ((DepotPosition) sec).getLendingIncome() > 0)
                    {
                        n += 1;
                        
                        g2d.drawString("Ertrag aus Securities Lending / Retrozessionen", columns0[4] + 3, pageOffset + 11 + n*11);
                        g2d.drawString(formatMoneyDigits(((DepotPosition) sec).getLendingIncome(), 2), columns0[4] + FormRenderer.rightOffset(g2d, formatMoneyDigits(((DepotPosition) sec).getLendingIncome(), 2), columns0[5] - columns0[4]), pageOffset + 11 + n*11);
                    }
                    
                    if(variant == 1 && ((DepotPosition) sec).getCompensationIncome() > 0)
                    {
                        n += 1;
                        
                        g2d.drawString("Ertrag aus Ausgleichszahlungen", columns0[4] + 3, pageOffset + 11 + n*11);
                        g2d.drawString(formatMoneyDigits(((DepotPosition) sec).getCompensationIncome(), 2), columns0[4] + FormRenderer.rightOffset(g2d, formatMoneyDigits(((DepotPosition) sec).getCompensationIncome(), 2), columns0[5] - columns0[4]), pageOffset + 11 + n*11);
                    }
                }
                    
                // Bank positions are read as FondsPosition for their opening and closing dates,
                // each on its own line.
                if(sec.type == SecurityType.WS_BANK)
                {
                    if(!AppUtils.isNullOrEmpty(((FondsPosition) sec).getEroeffnungsdatum())) 
                    {
                        String months = ((FondsPosition) sec).getEroeffnungsdatum().substring(0, 6);
                        
                        n++;

                        g2d.drawString("eröffnet " + months, columns0[4] + 3, pageOffset + 11 + n*11);
                    }
                    
                    if(!AppUtils.isNullOrEmpty(((FondsPosition) sec).getSaldierungsdatum())) 
                    {
                        String months = ((FondsPosition) sec).getSaldierungsdatum().substring(0, 6);
                        
                        n++;
                        
                        g2d.drawString("saldiert " + months, columns0[4] + 3, pageOffset + 11 + n*11);
                    }
                }

                // One line per non-empty share row. It shows the first six characters of the row's
                // unit, the income type name, the quantity right-aligned 57 units short of the
                // column edge and the per-unit value at the edge. The per-unit value has 2
                // decimals for foreign positions and 5 for domestic ones. " k" requires Kursliste
                // values and a row that is not locked.
                if(sec.type == SecurityType.WS_AKTIE)
                {
                    for(Security.Row row : ((Bond) sec).rows)
                    {
                        if(!row.isEmpty())
                        {
                            n++;
                            
                            String months = row.unit.substring(0, 6);
                            
                            double value = row.quantity;
                            double value2 = ((Bond) sec).getPerUnit(row.position);
                            
                            g2d.drawString(months + " " + Steueroptionen.ERTRAGSARTEN.findById(row.ertragsart), columns0[4] + 3, pageOffset + 11 + n*11);
                            g2d.drawString(formatMoneyDigits(value, 2), columns0[4] + FormRenderer.rightOffset(g2d, formatMoneyDigits(value, 2), columns0[5] - columns0[4] - 57), pageOffset + 11 + n*11);
                            
                            if(sec.isValid())
                            {
                                String s2 = "";
                                
                                if(isAtMarket(sec) && !row.isLockedRecursive()) s2 = " k";
                                
                                g2d.drawString(formatMoneyDigits(value2, 2 + (sec.isForeign() ? 0 : 3)) + s2, columns0[4] + FormRenderer.rightOffset(g2d, formatMoneyDigits(value2, 2 + (sec.isForeign() ? 0 : 3)) + s2, columns0[5] - columns0[4]), pageOffset + 11 + n*11);                            }
                            
                            else
                            {
                                // Invalid positions show the row's total value with " B" instead
                                // of the per-unit amount.
                                String s2 = " B";
                                
                                double value3 = ((Bond) sec).getRowValue(row.position);
                                
                                g2d.drawString(formatMoneyDigits(value3, 2) + " B", columns0[4] + FormRenderer.rightOffset(g2d, formatMoneyDigits(value3, 2) + " B", columns0[5] - columns0[4]), pageOffset + 11 + n*11);
                            }
                        }
                    }
                }
                
                // n is incremented for every variant, but text is drawn only on Rubrik A (count
                // and grave type) and Rubrik B (neutralisation note).
                if(sec.type == SecurityType.WS_GRABFONDS)
                {
                    n += 1;
                    
                    if(variant == 0)
                    {
                        g2d.drawString("Anzahl: " + formatMoney(((Position) sec).getGrabAnzahl()) + " Grabart: " + Steueroptionen.GRABARTEN.findById(((Position) sec).getGrabArt()), columns0[4] + 3, pageOffset + 11 + n*11);
                    }

                    if(variant == 1) g2d.drawString("(Neutralisierung Grabfonds)", columns0[4] + 3, pageOffset + 11 + n*11);
                }

                // The game name is drawn on the current line n without incrementing first, so on
                // an otherwise empty block it shares the first line with the type column. The date
                // line follows: full date on Rubrik A, first six characters elsewhere.
                if(sec.type == SecurityType.WS_LOTTO)
                {
                    if(((VirtualPosition) sec).eventId == LotteryWinnings.GameType.UEBRIGE.id())
                    {
                        String s2 = LotteryWinnings.GameType.UEBRIGE.label() + " " + ((VirtualPosition) sec).getDescription();
                        
                        g2d.drawString(fitText(g2d, s2, columns0[5] - columns0[4] - 3), columns0[4] + 3, pageOffset + 11 + n*11);
                    }
                    
                    else
                    {
                        g2d.drawString(fitText(g2d, LotteryWinnings.GameType.fromId(((VirtualPosition) sec).eventId).label(), columns0[5] - columns0[4] - 3), columns0[4] + 3, pageOffset + 11 + n*11);
                    }
                    
                    n += 1;
                    
                    if(variant == 0)
                    {
                        g2d.drawString(dates[((VirtualPosition) sec).eventId] + " " + ((VirtualPosition) sec).getDate(), columns0[4] + 3, pageOffset + 11 + n*11);
                    }

                    else g2d.drawString(dates[((VirtualPosition) sec).eventId] + " " + ((VirtualPosition) sec).getDate().substring(0, 6), columns0[4] + 3, pageOffset + 11 + n*11);
                }



                // Loans start with the description on line n. What follows depends on the variant:
                // the name for 7, the address for 4, 5 and 8, zip and city otherwise, and the name
                // again for 8. Term and new or expired markers come last. moneyLength stays 0, so
                // the address width test uses the full column width minus 3.
                if(sec.type == SecurityType.WS_DARLEHEN)
                {
                    int moneyLength = 0;
                    
                    g2d.drawString(fitText(g2d, sec.getDescription(), columns0[5] - columns0[4] - 3), columns0[4] + 3, pageOffset + 11 + (n)*11);
                    
                    if(sec.variant == 7)
                    {
                        n++;
                        
                        g2d.drawString(fitText(g2d, ((DarlehenPosition) sec).getName(), columns0[5] - columns0[4] - 3), columns0[4] + 3, pageOffset + 11 + (n)*11);
                    }
                    
                    // The address is split into street and zip/city only when the joined text is
                    // wider than the column minus 3. Otherwise it goes on one line.
                    if(sec.variant == 4 || sec.variant == 5 || sec.variant == 8)
                    {
                        if(textWidth(g2d, ((DarlehenPosition) sec).getStreet() + " " + ((DarlehenPosition) sec).getZip() + " " + ((DarlehenPosition) sec).getCity()) > (columns0[5] - columns0[4] - 3 - moneyLength))
                        {
                            n++;
                            
                            g2d.drawString(fitText(g2d, ((DarlehenPosition) sec).getStreet(), columns0[5] - columns0[4] - 3 - moneyLength), columns0[4] + 3, pageOffset + 11 + (n)*11);

                            n++;

                            g2d.drawString(fitText(g2d, ((DarlehenPosition) sec).getZip() + " " + ((DarlehenPosition) sec).getCity(), columns0[5] - columns0[4] - 3), columns0[4] + 3, pageOffset + 11 + (n)*11);
                        }
                        
                        else
                        {
                            n++;
                            
                            g2d.drawString(fitText(g2d, ((DarlehenPosition) sec).getStreet() + " " + ((DarlehenPosition) sec).getZip() + " " + ((DarlehenPosition) sec).getCity(), columns0[5] - columns0[4] - 3), columns0[4] + 3, pageOffset + 11 + (n)*11);
                        }
                    }
                    
                    else
                    {
                        // Other loan variants show zip and city only if at least one of them is
                        // non-empty. A missing half then prints as whatever getZip or getCity
                        // returns.
                        if(!AppUtils.isNullOrEmpty(((DarlehenPosition) sec).getZip()) || !AppUtils.isNullOrEmpty(((DarlehenPosition) sec).getCity()))
                        {
                            n += 1;
                            
                            g2d.drawString(fitText(g2d, ((DarlehenPosition) sec).getZip() + " " + ((DarlehenPosition) sec).getCity(), columns0[5] - columns0[4] - 3), columns0[4] + 3, pageOffset + 11 + n*11);
                        }
                    }
                    
                    if(sec.variant == 8)
                    {
                        if(!AppUtils.isNullOrEmpty(((DarlehenPosition) sec).getName()))
                        {
                            n++;
                            
                            g2d.drawString(fitText(g2d, ((DarlehenPosition) sec).getName(), columns0[5] - columns0[4] - 3), columns0[4] + 3, pageOffset + 11 + (n)*11);
                        }
                    }

                    if(!AppUtils.isNullOrEmpty(((DarlehenPosition) sec).getTermFrom())) 
                    {
                        String s2 = "";
                        String s3 = "";
                        
                        // noFixedMaturity replaces the end date with a fixed text.
                        if(((DarlehenPosition) sec).noFixedMaturity) s3 = "kein fester Verfall";
                        else s3 = ((DarlehenPosition) sec).getTermTo();
                        
                        n++;
                        
                        g2d.drawString("Laufzeit " + ((DarlehenPosition) sec).getTermFrom() + " " + s3, columns0[4] + 3, pageOffset + 11 + (n)*11);
                    }

                    // labels[1] and labels[2] mark when a loan started and ended in the period.
                    // Only their first six characters are shown.
                    if(!AppUtils.isNullOrEmpty(sec.labels[1])) 
                    {
                        String months = sec.labels[1].substring(0, 6);
                        
                        n++;
                        
                        g2d.drawString("neu " + months, columns0[4] + 3, pageOffset + 11 + (n)*11);
                    }
                    
                    if(!AppUtils.isNullOrEmpty(sec.labels[2])) 
                    {
                        String months = sec.labels[2].substring(0, 6);
                        
                        n++;
                        
                        g2d.drawString("abgelaufen " + months, columns0[4] + 3, pageOffset + 11 + (n)*11);
                    }
                }

                // Funds show a term line for variant 3, then one " Ertrag" line per non-empty row.
                // The quantity has 3 decimals and the per-unit value 4, with " k" or " B" chosen
                // as for shares.
                if(sec.type == SecurityType.WS_FONDS)
                {
                    if(sec.variant == 3)
                    {
                        n += 1;
                        
                        g2d.drawString("Laufzeit " + ((Bond) sec).getFromDate() + " " + ((Bond) sec).getToDate(), columns0[4] + 3, pageOffset + 11 + n*11);
                    }
                    
                    for(Security.Row row : ((Bond) sec).rows)
                    {
                        if(!row.isEmpty())
                        {
                            n++;
                            
                            String months = row.unit.substring(0, 6);

                            double value = row.quantity;
                            double value2 = ((Bond) sec).getPerUnit(row.position);
                            
                            g2d.drawString(months + " Ertrag", columns0[4] + 3, pageOffset + 11 + n*11);
                            g2d.drawString(formatMoneyDigits(value, 3), columns0[4] + FormRenderer.rightOffset(g2d, formatMoneyDigits(value, 3), columns0[5] - columns0[4] - 57), pageOffset + 11 + n*11);
                            
                            if(sec.isValid())
                            {
                                String s2 = "";
                                
                                if(isAtMarket(sec) && !row.isLockedRecursive()) s2 = " k";
                                
                                g2d.drawString(formatMoneyDigits(value2, 4) + s2, columns0[4] + FormRenderer.rightOffset(g2d, formatMoneyDigits(value2, 4) + s2, columns0[5] - columns0[4]), pageOffset + 11 + n*11);
                            }
                            
                            else
                            {
                                String s2 = " B";
                                
                                double value3 = ((Bond) sec).getRowValue(row.position);
                                
                                g2d.drawString(formatMoneyDigits(value3, 3) + s2, columns0[4] + FormRenderer.rightOffset(g2d, formatMoneyDigits(value3, 3) + s2, columns0[5] - columns0[4]), pageOffset + 11 + n*11);
                            }
                        }
                    }
                }

                // Derivatives always get a term line, then one " Zins" line per non-empty row. The
                // row value has " k" when at market and the row is unlocked. A positive computed
                // amount adds a " VST unterliegend" line. The estimate at the top counts these via
                // countNonZeroRows plus two.
                if(sec.type == SecurityType.WS_DERIVAT)
                {
                    n += 1;
                    
                    String string = "";
                    String s4 = "";
                    
                    // The end date is replaced when the position is an AnteilscheinPosition
                    // without maturity. Otherwise it is read through the Bond cast.
                    if(sec instanceof AnteilscheinPosition && ((AnteilscheinPosition) sec).ohneVerfall) s4 = "kein fester Verfall";
                    else s4 = ((Bond) sec).getToDate();
                    
                    
                    g2d.drawString("Laufzeit " + ((Bond) sec).getFromDate() + " " + s4, columns0[4] + 3, pageOffset + 11 + n*11);
                    
                    
                    for(Security.Row row : ((Bond) sec).rows)
                    {
                        if(!row.isEmpty())
                        {
                            n++;
                            
                            String months = row.unit.substring(0, 6);
                            
                            double value = row.quantity;
                            double value2 = ((Bond) sec).getRowValue(row.position);
                            double value3 = row.computed;

                            g2d.drawString(months + " Zins", columns0[4] + 3, pageOffset + 11 + n*11);
                            g2d.drawString(formatMoney(value), columns0[4] + FormRenderer.rightOffset(g2d, formatMoney(value), columns0[5] - columns0[4] - 57), pageOffset + 11 + n*11);
                            
                            if(sec.isValid())
                            {
                                String s2 = "";
                                
                                if(isAtMarket(sec) && !row.isLockedRecursive()) s2 = " k";
                                
                                g2d.drawString(formatMoneyDigits(value2, 2) + s2, columns0[4] + FormRenderer.rightOffset(g2d, formatMoneyDigits(value2, 2) + s2, columns0[5] - columns0[4]), pageOffset + 11 + n*11);
                            }
                            
                            else 
                            {
                                String s2 = " B";
                                
                                double value4 = ((Bond) sec).getRowValue(row.position);
                                
                                g2d.drawString(formatMoney(value4) + s2, columns0[4] + FormRenderer.rightOffset(g2d, formatMoney(value4) + s2, columns0[5] - columns0[4]), pageOffset + 11 + n*11);
                            }
                            
                            if(value3 > 0)
                            {
                                n++;
                                
                                g2d.drawString(months + " VST unterliegend", columns0[4] + 3, pageOffset + 11 + n*11);
                                g2d.drawString(formatMoney(value), columns0[4] + FormRenderer.rightOffset(g2d, formatMoney(value), columns0[5] - columns0[4] - 57), pageOffset + 11 + n*11);
                                
                                String s2 = "";
                                
                                if(isAtMarket(sec) && !row.isLockedRecursive()) s2 = " k";
                                
                                g2d.drawString(formatMoneyDigits(value3, 2) + s2, columns0[4] + FormRenderer.rightOffset(g2d, formatMoneyDigits(value3, 2) + s2, columns0[5] - columns0[4]), pageOffset + 11 + n*11);
                            }
                        }
                    }
                    
                    // A reversed position adds the one-time interest payable at repayment as its
                    // own line.
                    if(sec instanceof AnteilscheinPosition && ((AnteilscheinPosition) sec).reversed)
                    {
                        String s2 = "";
                        
                        n++;
                        
                        g2d.drawString("Einmalzins bei Rückzahlung", columns0[4] + 3, pageOffset + 11 + n*11);
                        g2d.drawString(formatMoneyDigits(((AnteilscheinPosition) sec).getOneTimeInterestValue(), 2) + s2, columns0[4] + FormRenderer.rightOffset(g2d, formatMoneyDigits(((AnteilscheinPosition) sec).getOneTimeInterestValue(), 2) + s2, columns0[5] - columns0[4]), pageOffset + 11 + n*11);
                    }
                }

                // Option dividends are stored in parallel slots. Dividend j, for j = 1 to count,
                // takes its date from labels[j] and its amount from values[4 + j]. Example: count
                // 2 reads labels[1] with values[5], then labels[2] with values[6].
                if(sec instanceof OptionPosition)
                {
                    byte count = ((OptionPosition)sec).getDividendCount();
                    
                    if(count > 0)
                    {
                        for(int j = 1; j < count + 1; j++)
                        {
                            n += 1;
                            
                            String months = sec.labels[j].substring(0, 6);

                            double value = sec.values[4 + j];
                            
                            g2d.drawString(months + " Dividende ", columns0[4] + 3, pageOffset + 11 + n*11);
                            g2d.drawString(formatMoneyDigits(value, 2), columns0[4] + FormRenderer.rightOffset(g2d, formatMoneyDigits(value, 2), columns0[5] - columns0[4]), pageOffset + 11 + n*11);
                        }
                    }
                    
                    // A non-empty labels[6] marks a monetary benefit without withholding tax. Its
                    // amount is in values[9], and benefitText is drawn on the following line.
                    if(!AppUtils.isNullOrEmpty(sec.labels[6]))
                    {
                        String months = sec.labels[6].substring(0, 6);
                        
                        n++;
                        
                        g2d.drawString(months + " geldwerte Leistung ohne VST", columns0[4] + 3, pageOffset + 11 + n*11);
                        g2d.drawString(formatMoneyDigits(sec.values[9], 2), columns0[4] + FormRenderer.rightOffset(g2d, formatMoneyDigits(sec.values[9], 2), columns0[5] - columns0[4]), pageOffset + 11 + n*11);
                    
                        n++;
                        
                        g2d.drawString(fitText(g2d, ((OptionPosition) sec).benefitText, columns0[5] - columns0[4] - 3), columns0[4] + 3, pageOffset + 11 + n*11);
                    }
                }

                // Bonds and cash bonds show a term line, then one " Zins" line per non-empty row,
                // with " k" or " B" as for derivatives.
                if(sec.type == SecurityType.WS_OBLIGATION || sec.type == SecurityType.WS_KASSENOBLIGATION)
                {
                    n += 1;
                    
                    String string = "";
                    String s4 = "";
                    
                    if(((AnteilscheinPosition) sec).ohneVerfall) s4 = "kein fester Verfall";
                    else s4 = ((AnteilscheinPosition) sec).getExpiryValue();
                    
                    g2d.drawString("Laufzeit " + ((AnteilscheinPosition) sec).getIssueValue() + " " + s4, columns0[4] + 3, pageOffset + 11 + n*11);
                    
                    for(Security.Row row : ((Bond) sec).rows)
                    {
                        if(!row.isEmpty())
                        {
                            n++;
                            
                            String months = row.unit.substring(0, 6);
                            
                            double value = row.quantity;
                            double value2 = ((Bond) sec).getRowValue(row.position);
                            
                            g2d.drawString(months + " Zins", columns0[4] + 3, pageOffset + 11 + n*11);
                            g2d.drawString(formatMoney(value), columns0[4] + FormRenderer.rightOffset(g2d, formatMoney(value), columns0[5] - columns0[4] - 57), pageOffset + 11 + n*11);

                            if(sec.isValid())
                            {
                                String s2 = "";
                                
                                if(isAtMarket(sec) && !row.isLockedRecursive()) s2 = " k";
                                
                                g2d.drawString(formatMoneyDigits(value2, 2) + s2, columns0[4] + FormRenderer.rightOffset(g2d, formatMoneyDigits(value2, 2) + s2, columns0[5] - columns0[4]), pageOffset + 11 + n*11);
                            }
                            
                            else 
                            {
                                String s2 = " B";
                                
                                double value4 = ((Bond) sec).getRowValue(row.position);
                                
                                g2d.drawString(formatMoney(value4) + s2, columns0[4] + FormRenderer.rightOffset(g2d, formatMoney(value4) + s2, columns0[5] - columns0[4]), pageOffset + 11 + n*11);
                            }
                        }
                    }
                    
                    // A non-empty source text adds a one-time interest line: its first six
                    // characters, the nominal and the one-time interest value.
                    if(!AppUtils.isNullOrEmpty(((AnteilscheinPosition) sec).getSourceText()))
                    {
                        String months = ((AnteilscheinPosition) sec).getSourceText().substring(0, 6);
                        
                        String s2 = "";
                        
                        n++;
                        
                        g2d.drawString(months + " Zins", columns0[4] + 3, pageOffset + 11 + n*11);
                        g2d.drawString(formatMoney(((AnteilscheinPosition) sec).getNominal()), columns0[4] + FormRenderer.rightOffset(g2d, formatMoney(((AnteilscheinPosition) sec).getNominal()), columns0[5] - columns0[4] - 57), pageOffset + 11 + n*11);
                        g2d.drawString(formatMoneyDigits(((AnteilscheinPosition) sec).getOneTimeInterestValue(), 2) + "", columns0[4] + FormRenderer.rightOffset(g2d, formatMoneyDigits(((AnteilscheinPosition) sec).getOneTimeInterestValue(), 2) + "", columns0[5] - columns0[4]), pageOffset + 11 + n*11);
                    }
                    
                    if(((AnteilscheinPosition) sec).reversed)
                    {
                        // Check example: nominal 10000, nominalValue 1000 and rate 25 give 250
                        // after rounding to five Rappen. If the reported one-time interest lies
                        // within 0.01 of that, " k" is added.
                        n++;
                        
                        // " k" when the computed one-time interest matches the reported amount
                        String s2 = AppUtils.isClose(AppUtils.roundToFiveRappen(((AnteilscheinPosition) sec).getNominal() / ((AnteilscheinPosition) sec).nominalValue * ((AnteilscheinPosition) sec).rate), ((AnteilscheinPosition) sec).getOneTimeInterestValue(), 0.01) ? " k" : "";
                        
                        g2d.drawString("Einmalzins bei Rückzahlung", columns0[4] + 3, pageOffset + 11 + n*11);
                        g2d.drawString(formatMoneyDigits(((AnteilscheinPosition) sec).getOneTimeInterestValue(), 2) + s2, columns0[4] + FormRenderer.rightOffset(g2d, formatMoneyDigits(((AnteilscheinPosition) sec).getOneTimeInterestValue(), 2) + s2, columns0[5] - columns0[4]), pageOffset + 11 + n*11);
                    }
                }

                // Transaction captions by idx and trade.kind. idx 0 is for all other types, 1 for
                // shares, options and funds, 2 for cooperative shares and bonds, where kind 3
                // reads as early repayment. trade.kind must be 0 to 4.
                String[][] labels2 = { {"", "Zugang", "Abgang", "Split", "Gratisaktie"}, 
                                       {"", "Zugang", "Abgang", "Split", "Gratisaktie"},
                                       {"", "Zugang", "Abgang", "vorzeitige Rückzahlung", ""} };
                
                if(!sec.positions.isEmpty())
                {
                    int idx = 0;

                    // The two ifs cover disjoint type sets, so at most one of them sets idx.
                    if(sec.type == SecurityType.WS_AKTIE || sec.type == SecurityType.WS_OPTION || sec.type == SecurityType.WS_FONDS) idx = 1;
                    if(sec.type.isOneOf(SecurityType.WS_RAIFFEISEN, SecurityType.WS_ANTEILSCHEIN, SecurityType.WS_OBLIGATION, SecurityType.WS_KASSENOBLIGATION)) idx = 2;
                     
                    // Starts at subRowStart so that after a page break only the remaining
                    // transactions are drawn. The position's other lines are redrawn in full on
                    // the new page.
                    for(int j = subRowStart; j < sec.positions.size(); j++)
                    {
                        Transaction trade = sec.positions.get(j);
                        
                        // Transactions with an empty date draw nothing, but they still advance
                        // subRowStart and are counted in the fit estimate.
                        if(!trade.date.equals(""))
                        {
                            // A sale with bondfloor data takes three lines: the income on sale
                            // (sale price minus purchase price), a purchase line and a sale line.
                            // Example: purchase 100 and sale 130 show 30 on the first line, with "
                            // k" only when both prices come from the Kursliste.
                            if(trade.bondfloor.isAvailable())
                            {
                                n++;
                                
                                g2d.drawString("Ertrag bei Verkauf", columns0[4] + 3, pageOffset + 11 + n*11);

                                String s2 = "";
                                
                                if(trade.bondfloor.purchaseFromKursliste && trade.bondfloor.saleFromKursliste) s2 = " k";
                                
                                if(trade.bondfloor.isAvailable())
                                {
                                    g2d.drawString(formatMoneyDigits((trade.bondfloor.salePrice - trade.bondfloor.purchasePrice), 2) + s2, columns0[4] + FormRenderer.rightOffset(g2d, formatMoneyDigits((trade.bondfloor.salePrice - trade.bondfloor.purchasePrice), 2) + s2, columns0[5] - columns0[4]), pageOffset + 11 + n*11);
                                }
                                
                                else
                                {
                                    g2d.drawString("Ertrag fehlt", columns0[4] + FormRenderer.rightOffset(g2d, "Ertrag fehlt", columns0[5] - columns0[4]), pageOffset + 11 + n*11);
                                }
                                
                                n++;
                                
                                g2d.drawString("Kauf", columns0[4] + 3, pageOffset + 11 + n*11);
                                
                                String s3 = (trade.bondfloor.purchaseFromKursliste ? " k" : "");
                                
                                // Fixed offsets inside the Bezeichnung column: date at +25,
                                // currency name at +65, exchange rate at +85, quantity ending 57
                                // units short of the column edge, price at the edge.
                                g2d.drawString(formatDate(trade.bondfloor.purchaseDate), columns0[4] + 3 + 22, pageOffset + 11 + n*11);
                                
                                // For non-CHF positions the purchase rate is printed alone when it
                                // comes from the Kursliste. Otherwise it is printed as rate "/"
                                // scale, both at 4 decimals.
                                if(!currency(sec).equals("CHF"))
                                {
                                    g2d.drawString(currency(sec), columns0[4] + 3 + 25 + 37, pageOffset + 11 + n*11);
                                    
                                    if(trade.bondfloor.purchaseFromKursliste)
                                    {
                                        g2d.drawString(formatMoneyDigits(trade.bondfloor.purchaseFx, 4), columns0[4] + 3 + 25 + 35 + 22, pageOffset + 11 + n*11);
                                    }
                                    
                                    else
                                    {
                                        g2d.drawString(formatMoneyDigits(trade.bondfloor.purchaseFx, 4) + "/" + formatMoneyDigits(((Bond) sec).scale, 4), columns0[4] + 3 + 25 + 35 + 22, pageOffset + 11 + n*11);
                                    }
                                }
                                
                                g2d.drawString(formatMoney(trade.quantity), columns0[4] + FormRenderer.rightOffset(g2d, formatMoney(trade.quantity), columns0[5] - columns0[4] - 57), pageOffset + 11 + n*11);
                                g2d.drawString(formatMoneyDigits(trade.bondfloor.purchasePrice, 2) + s3, columns0[4] + FormRenderer.rightOffset(g2d, formatMoneyDigits(trade.bondfloor.purchasePrice, 2) + s3, columns0[5] - columns0[4]), pageOffset + 11 + n*11);
                                
                                n++;

                                g2d.drawString("Verk.", columns0[4] + 3, pageOffset + 11 + n*11);

                                String s4 = (trade.bondfloor.saleFromKursliste ? " k" : "");

                                g2d.drawString(formatDate(trade.date), columns0[4] + 3 + 22, pageOffset + 11 + n*11);
                                
                                if(!currency(sec).equals("CHF"))
                                {
                                    g2d.drawString(currency(sec), columns0[4] + 3 + 25 + 37, pageOffset + 11 + n*11);
                                    
                                    if(trade.bondfloor.saleFromKursliste)
                                    {
                                        g2d.drawString(formatMoneyDigits(trade.bondfloor.saleFx, 4), columns0[4] + 3 + 25 + 35 + 22, pageOffset + 11 + n*11);
                                    }
                                    
                                    else
                                    {
                                        g2d.drawString(formatMoneyDigits(trade.bondfloor.saleFx, 4) + "/" + formatMoneyDigits(((Bond) sec).scale, 4), columns0[4] + 3 + 25 + 35 + 22, pageOffset + 11 + n*11);
                                    }
                                }
                                
                                g2d.drawString(formatMoney(trade.quantity), columns0[4] + FormRenderer.rightOffset(g2d, formatMoney(trade.quantity), columns0[5] - columns0[4] - 57), pageOffset + 11 + n*11);
                                g2d.drawString(formatMoneyDigits(trade.bondfloor.salePrice, 2) + s4, columns0[4] + FormRenderer.rightOffset(g2d, formatMoneyDigits(trade.bondfloor.salePrice, 2) + s4, columns0[5] - columns0[4]), pageOffset + 11 + n*11);
                            }
                            
                            else
                            {
                                // Plain transactions take one line: first six characters of the
                                // date, the caption from labels2 and the quantity, with 3 decimals
                                // for funds and 0 otherwise.
                                String months = trade.date.substring(0, 6);
                                n++;
                                
                                
                                g2d.drawString(months + " " + labels2[idx][trade.kind], columns0[4] + 3, pageOffset + 11 + n*11);
                                
                                int decimals = 0;
                                
                                if(sec.type == SecurityType.WS_FONDS) decimals = 3;
                                
                                g2d.drawString(formatMoneyDigits(trade.quantity, decimals), columns0[4] + FormRenderer.rightOffset(g2d, formatMoneyDigits(trade.quantity, decimals), columns0[5] - columns0[4] - 57), pageOffset + 11 + n*11);
                                
                            }
                        }
                        
                        // Incremented before the fit check, so a return of 1 resumes after the
                        // transaction just drawn.
                        subRowStart++;
                        
                        // After every transaction except the last, the page ends if 44 reserved
                        // units plus the lines used so far pass 695. Example: pageOffset 600 with
                        // n = 5 gives 600 + 44 + 55 = 699, so the call stops. No rules are drawn
                        // and rowStart is not advanced in that case.
                        if(j < sec.positions.size() - 1 && pageOffset + 44 + n*11 > 695) 
                        {
                            return 1;
                        }
                    }
                    
                    
                }
            
                
                // A derivative with expiry data gets the same three-line layout as a bondfloor
                // sale. The sale date is the term end and the quantity is the position's own. The
                // casts require the position to be both Loan and Bond.
                if(sec.type == SecurityType.WS_DERIVAT && ((Loan) sec).expiry.isAvailable())
                {
                    n++;
                    
                    g2d.drawString("Ertrag bei Ablauf", columns0[4] + 3, pageOffset + 11 + n*11);

                    String s2 = "";
                    
                    if(((Loan) sec).expiry.purchaseFromKursliste && ((Loan) sec).expiry.saleFromKursliste) s2 = " k";
                    
                    if(((Loan) sec).expiry.isAvailable())
                    {
                        g2d.drawString(formatMoneyDigits((((Loan) sec).expiry.salePrice - ((Loan) sec).expiry.purchasePrice), 2) + s2, columns0[4] + FormRenderer.rightOffset(g2d, formatMoneyDigits((((Loan) sec).expiry.salePrice - ((Loan) sec).expiry.purchasePrice), 2) + s2, columns0[5] - columns0[4]), pageOffset + 11 + n*11);
                    }
                    
                    else
                    {
                        g2d.drawString("Ertrag fehlt", columns0[4] + FormRenderer.rightOffset(g2d, "Ertrag fehlt", columns0[5] - columns0[4]), pageOffset + 11 + n*11);
                    }

                    n++;
                    
                    g2d.drawString("Kauf", columns0[4] + 3, pageOffset + 11 + n*11);

                    String s3 = (((Loan) sec).expiry.purchaseFromKursliste ? " k" : "");

                    g2d.drawString(formatDate(((Loan) sec).expiry.purchaseDate), columns0[4] + 3 + 22, pageOffset + 11 + n*11);
                    
                    if(!currency(sec).equals("CHF"))
                    {
                        g2d.drawString(currency(sec), columns0[4] + 3 + 25 + 37, pageOffset + 11 + n*11);
                        
                        if(((Loan) sec).expiry.purchaseFromKursliste)
                        {
                            g2d.drawString(formatMoneyDigits(((Loan) sec).expiry.purchaseFx, 4), columns0[4] + 3 + 25 + 35 + 22, pageOffset + 11 + n*11);
                        }
                        
                        else
                        {
                            g2d.drawString(formatMoneyDigits(((Loan) sec).expiry.purchaseFx, 4) + "/" + formatMoneyDigits(((Bond) sec).scale, 4), columns0[4] + 3 + 25 + 35 + 22, pageOffset + 11 + n*11);
                        }
                    }

                    g2d.drawString(formatMoney(((Bond) sec).getQuantity()), columns0[4] + FormRenderer.rightOffset(g2d, formatMoney(((Bond) sec).getQuantity()), columns0[5] - columns0[4] - 57), pageOffset + 11 + n*11);
                    g2d.drawString(formatMoneyDigits(((Loan) sec).expiry.purchasePrice, 2) + s3, columns0[4] + FormRenderer.rightOffset(g2d, formatMoneyDigits(((Loan) sec).expiry.purchasePrice, 2) + s3, columns0[5] - columns0[4]), pageOffset + 11 + n*11);

                    n++;
                    
                    g2d.drawString("Verk.", columns0[4] + 3, pageOffset + 11 + n*11);

                    String s4 = (((Loan) sec).expiry.saleFromKursliste ? " k" : "");

                    g2d.drawString(formatDate(((Bond) sec).getToDate()), columns0[4] + 3 + 22, pageOffset + 11 + n*11);
                    
                    if(!currency(sec).equals("CHF"))
                    {
                        g2d.drawString(currency(sec), columns0[4] + 3 + 25 + 37, pageOffset + 11 + n*11);
                        
                        if(((Loan) sec).expiry.saleFromKursliste)
                        {
                            g2d.drawString(formatMoneyDigits(((Loan) sec).expiry.saleFx, 4), columns0[4] + 3 + 25 + 35 + 22, pageOffset + 11 + n*11);
                        }
                        
                        else
                        {
                            g2d.drawString(formatMoneyDigits(((Loan) sec).expiry.saleFx, 4) + "/" + formatMoneyDigits(((Bond) sec).scale, 4), columns0[4] + 3 + 25 + 35 + 22, pageOffset + 11 + n*11);
                        }
                    }
                    
                    g2d.drawString(formatMoney(((Bond) sec).getQuantity()), columns0[4] + FormRenderer.rightOffset(g2d, formatMoney(((Bond) sec).getQuantity()), columns0[5] - columns0[4] - 57), pageOffset + 11 + n*11);
                    g2d.drawString(formatMoneyDigits(((Loan) sec).expiry.salePrice, 2) + s4, columns0[4] + FormRenderer.rightOffset(g2d, formatMoneyDigits(((Loan) sec).expiry.salePrice, 2) + s4, columns0[5] - columns0[4]), pageOffset + 11 + n*11);
                }
                    
                // The dividend relief line for positions with hasDepot matches the extra separator
                // counted in the fit estimate.
                if(sec.type.isOneOf(SecurityType.WS_ANTEILSCHEIN, SecurityType.WS_RAIFFEISEN, SecurityType.WS_AKTIE) && sec.hasDepot)
                {
                    n += 1;
                    
                    g2d.drawString("Dividendenentlastung: " + formatMoneyDigits(sec.adjustment, 2) + "% Beteiligung", columns0[4] + 3, pageOffset + 11 + n*11);
                }

                // t, n and q are turned into one block height. t and n are zero-based indexes of
                // the last line used, while q is a line count. So q - 1 is used, except on DA-1,
                // where q itself covers the USA note placed below the last Kto line.
                if(n > t) t = n;

                if(variant == 2 && q > t) t = q;
                else if(q > t) t = q - 1;
                
                if(t > 0) t--;

                // Rules are drawn after the text, using the height just computed, so the box fits
                // whatever the columns needed.
                FormRenderer.drawRules(g2d, pageOffset, 2 + t, pageFlags, columns0);

                pageOffset += 28 + t*11;

                // The block is done: the transaction cursor is reset and rowStart moves on, so a
                // later return of 1 resumes with the next position.
                subRowStart = 0;
                
                rowStart++;
                
                // Same line estimate as before the loop, now for the next position. A block is
                // started only when 44 units plus its estimated lines stay at or below 695.
                int breakSpace2 = 0;
                
                if(rowStart < entries.length) 
                {
                    int separators = entries[rowStart].countActiveRows();
                    
                    if(entries[rowStart].type ==  SecurityType.WS_DERIVAT) separators += ((Bond) entries[rowStart]).countNonZeroRows();
                    if(entries[rowStart].type ==  SecurityType.WS_DERIVAT) separators += 2;
                    
                    if(entries[rowStart].type.isOneOf(SecurityType.WS_ANTEILSCHEIN, SecurityType.WS_RAIFFEISEN, SecurityType.WS_AKTIE) && entries[rowStart].hasDepot) separators += 1;
                    
                    breakSpace2 = (separators + entries[rowStart].positions.size());
                }

                if(rowStart < entries.length && pageOffset + 44 + 11*breakSpace2 > 695) 
                {
                    return 1;
                }
            }
        }

        // Reserves 44 units before the closing rows. If they do not fit, the next call finds
        // rowStart past the end, skips the loop and draws only the header and the closing rows.
        if(pageOffset + 44 > 695) 
        {
            return 1;
        }

        // Rubrik B gets a deduction row for tax-free lottery winnings and stake costs. The lottery
        // total is shown negated in the Ertrag column, beside the lottery type label for kind 1.
        if(variant == 1 && TaxData.AppContext.securities.getVTotal() > 0)
        {
            g2d.drawString("Abzug steuerfreie Lotteriegewinne und Einsatzkosten", columns0[4] + 3, pageOffset + 11);
            g2d.drawString(AppSettings.rowLabels[SecurityType.WS_LOTTO.index()][1], columns0[3] + FormRenderer.centeredOffset(g2d, AppSettings.rowLabels[SecurityType.WS_LOTTO.index()][1], columns0[4] - columns0[3]), pageOffset + 11);
            g2d.drawString(formatMoneyDigits(TaxData.AppContext.securities.getVTotal() * -1.0d, 2), (columns0[6] + FormRenderer.rightOffset(g2d, formatMoneyDigits(TaxData.AppContext.securities.getVTotal() * -1.0, 2), columns0[7] - columns0[6])), pageOffset + 11);
            
            FormRenderer.drawRules(g2d, pageOffset, 2, pageFlags, columns0);

            pageOffset += 28;
        }
        
        // Rubrik B also gets one block per depot with income, showing the result of differential
        // taxation. The depot's label is split after 10 characters when it is longer and too wide
        // for the Kto column. A negative result is repeated in the Ertrag column.
        if(variant == 1 && TaxData.AppContext.securities.getDepotsWithIncome().length > 0)
        {
            for(int j = 0; j < TaxData.AppContext.securities.getDepotsWithIncome().length; j++)
            {
                Security sec = TaxData.AppContext.securities.getDepotsWithIncome()[j];
                
                int sick = 0;
                String s3 = "";
                String s4 = "";
                
                s3 = (!AppUtils.isNullOrEmpty(sec.name) ? " " + sec.name : "");

                g2d.drawString(AppSettings.rowLabels[SecurityType.WS_DEPOT.index()][0], columns0[3] + FormRenderer.centeredOffset(g2d, AppSettings.rowLabels[SecurityType.WS_DEPOT.index()][0], columns0[4] - columns0[3]), pageOffset + 11);
                
                if(sec.label.length() > 10 && textWidth(g2d, sec.label) > (columns0[3] - columns0[2] - 3))
                {
                    g2d.drawString(sec.label.substring(0, 10), columns0[2] + FormRenderer.centeredOffset(g2d, sec.label.substring(0, 10), columns0[3] - columns0[2]), pageOffset + 11);
                    g2d.drawString(sec.label.substring(10, sec.label.length()), columns0[2] + FormRenderer.centeredOffset(g2d, sec.label.substring(10, sec.label.length()), columns0[3] - columns0[2]), pageOffset + 11 + 11);
                }

                else g2d.drawString(sec.label, columns0[2] + FormRenderer.centeredOffset(g2d, sec.label, columns0[3] - columns0[2]), pageOffset + 11);
                
                
                
                int space = textWidth(g2d, sec.getDescription() + " " + sec.getSubtitle(variant) + s3);
                
                // The description and subtitle share a line unless their width exceeds the column
                // minus 3 minus a 40-unit reserve. In that case the subtitle moves to the second
                // line.
                if(space > ((columns0[5] - columns0[4] - 3 - (40))))
                {
                    g2d.drawString(fitText(g2d, sec.getDescription(), columns0[5] - columns0[4] - 3), columns0[4] + 3, pageOffset + 11 + sick*11);
                    
                    sick += 1;
                    
                    g2d.drawString(fitText(g2d, sec.getSubtitle(variant) + " " + s3, columns0[5] - columns0[4] - 3), columns0[4] + 3, pageOffset + 11 + sick*11);
                }
                
                else g2d.drawString(fitText(g2d, sec.getDescription() + " " + sec.getSubtitle(variant) + s3, columns0[5] - columns0[4] - 3), columns0[4] + 3, pageOffset + 11 + sick*11);

                // sick ends as 1 or 2. 2 means three lines, so the rules get one extra row and the
                // cursor moves an extra 11 units.
                sick += 1;

                g2d.drawString("Ergebnis aus Differenzbesteuerung", columns0[4] + 3, pageOffset + 11 + sick*11);
                
                g2d.drawString(formatMoneyDigits(((DepotPosition) sec).getDifferentialTaxIncome(), 2), columns0[4] + FormRenderer.rightOffset(g2d, formatMoneyDigits(((DepotPosition) sec).getDifferentialTaxIncome(), 2), columns0[5] - columns0[4]), pageOffset + 11 + sick*11);
                
                if(((DepotPosition) sec).getDifferentialTaxIncome() < 0)
                {
                    g2d.drawString(formatMoneyDigits(((DepotPosition) sec).getDifferentialTaxIncome(), 2), (columns0[6] + FormRenderer.rightOffset(g2d, formatMoneyDigits(((DepotPosition) sec).getDifferentialTaxIncome(), 2), columns0[7] - columns0[6])), pageOffset + 11);
                }
                
                FormRenderer.drawRules(g2d, pageOffset, 2 + (sick > 1 ? 1 : 0), pageFlags, columns0);

                pageOffset += 28 + (sick > 1 ? 1 : 0)*11;
            }
        }

        // A negative total of one-time interest is entered as a positive correction row in Rubrik
        // B, under the derivative type label.
        if(variant == 1 && TaxData.AppContext.securities.getNegativeTotal() < 0.0d)
        {
            g2d.drawString("Korrektur negativer Einmalzins Überhang", columns0[4] + 3, pageOffset + 11);
            g2d.drawString(AppSettings.rowLabels[SecurityType.WS_DERIVAT.index()][0], columns0[3] + FormRenderer.centeredOffset(g2d, AppSettings.rowLabels[SecurityType.WS_DERIVAT.index()][0], columns0[4] - columns0[3]), pageOffset + 11);
            g2d.drawString(formatMoneyDigits(TaxData.AppContext.securities.getNegativeTotal() * -1.0d, 2), (columns0[6] + FormRenderer.rightOffset(g2d, formatMoneyDigits(TaxData.AppContext.securities.getNegativeTotal() * -1.0, 2), columns0[7] - columns0[6])), pageOffset + 11);
            
            FormRenderer.drawRules(g2d, pageOffset, 2, pageFlags, columns0);

            pageOffset += 28;
        }
        
        // Totals use the same condition as the row-level augment2: waived withholding, variant 1
        // and no credit granted.
        boolean augment = TaxData.AppContext.securities.isUsaWithholdingWaived();
        
        boolean augment2 = (augment && variant == 1 && !TaxData.AppContext.securities.creditGranted);
       
        // Rubrik A and B totals. The tax value sum takes the USA correction. The income sum, on B
        // only, subtracts lottery winnings and maximum costs and adds back the negative one-time
        // interest. Example: income 5000, lottery 300, costs 100, negative total -50 gives 5000 -
        // 300 - 100 + 50 = 4650, plus corrS.
        if(variant < 2)
        {
            String[] headlinesF = { "Total Rubrik A (mit Eidg. Verrechnungssteuerabzug)",
                                "Total Rubrik B (ohne Eidg. Verrechnungssteuerabzug)" };
            
            g2d.setFont(FontSet.boldFont);
            
            double lottery1 = 0, lottery2 = 0;
            double refund2 = 0;
            
            double corrR = 0.0d;
            double corrS = 0.0d;
            
            if(variant == 1)
            {
                lottery1 = TaxData.AppContext.securities.getVTotal();
                lottery2 = TaxData.AppContext.getMaxCosts();
                
                refund2 = -TaxData.AppContext.securities.getNegativeTotal();
            }
            
            // The second argument of sumAmount is 0 for the tax value total and 1 for the income
            // total. The third selects the sheet, here 3 for the USA amounts.
            corrR = (augment2 ? TaxData.AppContext.securities.sumAmount(2, 0, 3) : 0.0d);
            corrS = (augment2 ? TaxData.AppContext.securities.sumAmount(2, 1, 3) : 0.0d);
            
            g2d.drawString(headlinesF[variant], columns1[0] + 3, pageOffset + 11);

            double value = TaxData.AppContext.securities.sumAmount(2, 0, variant) + corrR;
            
            g2d.drawString(formatMoney(value), columns1[1] + FormRenderer.rightOffset(g2d, formatMoney(value), columns1[2] - columns1[1]), pageOffset + 11);
            
            double value2 = TaxData.AppContext.securities.sumAmount(2, 1, variant) - lottery1 - lottery2 + refund2 + corrS;
            
            g2d.drawString(formatMoneyDigits(value2, 2), columns1[2] + FormRenderer.rightOffset(g2d, formatMoneyDigits(value2, 2), columns1[3] - columns1[2]), pageOffset + 11);
            
            g2d.setFont(FontSet.bodyFont);
            
            FormRenderer.drawRules(g2d, pageOffset, 2, pageFlags, columns1);

            pageOffset += 28;
        }
            
        // DA-1 totals. augment now means waived and credit granted. In that case the USA amounts
        // stay in the total; otherwise they are shown as a deduction row and taken out of the
        // total.
        if(variant == 2)
        {
            augment = augment && TaxData.AppContext.securities.creditGranted;
            g2d.setFont(FontSet.bodyFont);
            
            double value2 = TaxData.AppContext.securities.sumAmount(2, 1, variant);
            
            double corrS = (augment2 ? TaxData.AppContext.securities.sumAmount(2, 1, 3) : 0.0d);
            
            // The subtotal and deduction rows appear only when the USA sheet has a tax value or an
            // income. The fit check reserves both 28-unit rows, or only the subtotal when augment
            // is set, plus 44.
            if((TaxData.AppContext.securities.sumAmount(2, 0, 3) != 0.0d) || (TaxData.AppContext.securities.sumAmount(2, 1, 3) != 0.0d))
            {
                if(pageOffset + 28 + (augment ? 0 : 28) + 44 > 695) 
                {
                    return 1;
                }
                
                g2d.drawString("Zwischentotal", columns1[0] + 3, pageOffset + 11);
                
                double corrR = (augment2 ? TaxData.AppContext.securities.sumAmount(2, 0, 3) : 0.0d);
                
                double value = TaxData.AppContext.securities.sumAmount(2, 0, variant) + corrR;
                
                g2d.drawString(formatMoney(value), columns1[1] + FormRenderer.rightOffset(g2d, formatMoney(value), columns1[2] - columns1[1]), pageOffset + 11);

                g2d.drawString(formatMoneyDigits(value2 + corrS, 2), columns1[2] + FormRenderer.rightOffset(g2d, formatMoneyDigits(value2 + corrS, 2), columns1[3] - columns1[2]), pageOffset + 11);
                
                FormRenderer.drawRules(g2d, pageOffset, 2, pageFlags, columns1);

                pageOffset += 28;

                if(!augment)
                {
                    g2d.drawString("Abzüglich auf Ergänzungsblatt USA bereits aufgeführte Positionen", columns1[0] + 3, pageOffset + 11);
                    g2d.drawString("(ohne steuerbewerteter Depotauszug)", columns1[0] + 3, pageOffset + 11 + 11);
                    
                    // Example: USA tax values 4000 with a fund part of 500 give a deduction of
                    // -(4000 - 500) = -3500.
                    double value3 = (TaxData.AppContext.securities.sumAmount(2, 0, 3) - TaxData.AppContext.securities.sumFondsAmount(2, 3, 0)) * -1.0d;
                    
                    g2d.drawString(formatMoney(value3), columns1[1] + FormRenderer.rightOffset(g2d, formatMoney(value3), columns1[2] - columns1[1]), pageOffset + 11);
                    
                    double value5 = -TaxData.AppContext.securities.sumAmount(2, 1, 3);
                    
                    g2d.drawString(formatMoneyDigits(value5, 2), columns1[2] + FormRenderer.rightOffset(g2d, formatMoneyDigits(value5, 2), columns1[3] - columns1[2]), pageOffset + 11);
                    
                    FormRenderer.drawRules(g2d, pageOffset, 2, pageFlags, columns1);

                    pageOffset += 28;
                }
            }
            
            if(pageOffset + 44 > 695) 
            {
                return 1;
            }
            
            g2d.setFont(FontSet.boldFont);
            g2d.drawString("Total", columns1[0] + 3, pageOffset + 11);

            // With the figures above and a DA-1 sum of 10000, the total is 10000 - 4000 + 500 =
            // 6500, which equals the subtotal minus the 3500 deduction.
            double value = TaxData.AppContext.securities.sumAmount(2, 0, variant) - (augment ? 0.0d : TaxData.AppContext.securities.sumAmount(2, 0, 3)) + TaxData.AppContext.securities.sumFondsAmount(2, 3, 0);
            
            g2d.drawString(formatMoney(value), columns1[1] + FormRenderer.rightOffset(g2d, formatMoney(value), columns1[2] - columns1[1]), pageOffset + 11);

            double value3 = value2 - (augment ? 0.0d : TaxData.AppContext.securities.sumAmount(2, 1, 3)) + corrS;
            
            g2d.drawString(formatMoneyDigits(value3, 2), columns1[2] + FormRenderer.rightOffset(g2d, formatMoneyDigits(value3, 2), columns1[3] - columns1[2]), pageOffset + 11);
            // The sheet-wide non-refundable tax goes into the last column, under the per-position
            // amounts.
            g2d.drawString(formatMoneyDigits(TaxData.AppContext.securities.getNonRefundableTax(), 2), columns1[4] + FormRenderer.rightOffset(g2d, formatMoneyDigits(TaxData.AppContext.securities.getNonRefundableTax(), 2), columns1[5] - columns1[4]), pageOffset + 11);
            
            g2d.setFont(FontSet.bodyFont);
            
            FormRenderer.drawRules(g2d, pageOffset, 2, pageFlags, columns1);

            pageOffset += 28;
        }

        // USA totals: the tax value sum, the USA income sum and the total withholding, the last in
        // the Rückbehalt column (450 to 510).
        if(variant == 3)
        {
            g2d.setFont(FontSet.boldFont);
            g2d.drawString("Total", columns1[0] + 3, pageOffset + 11);

            g2d.drawString(formatMoney(TaxData.AppContext.securities.sumAmount(2, 0, variant)), columns1[1] + FormRenderer.rightOffset(g2d, formatMoney(TaxData.AppContext.securities.sumAmount(2, 0, variant)), columns1[2] - columns1[1]), pageOffset + 11);
            g2d.drawString(formatMoneyDigits(TaxData.AppContext.securities.sumAmount(2, 1, 3), 2), columns1[2] + FormRenderer.rightOffset(g2d, formatMoneyDigits(TaxData.AppContext.securities.sumAmount(2, 1, 3), 2), columns1[3] - columns1[2]), pageOffset + 11);
            g2d.drawString(formatMoneyDigits(TaxData.AppContext.securities.getUsaWithholding(), 2), columns1[3] + FormRenderer.rightOffset(g2d, formatMoneyDigits(TaxData.AppContext.securities.getUsaWithholding(), 2), columns1[4] - columns1[3]), pageOffset + 11);
            
            g2d.setFont(FontSet.bodyFont);
            
            FormRenderer.drawRules(g2d, pageOffset, 2, pageFlags, columns1);

            pageOffset += 28;
        }

        // After Rubrik A, 85 more units are left before whatever is drawn next.
        if(variant == 0) pageOffset += 85;
        
        // Resets progress so that the page object can draw the sheet again from its first
        // position.
        rowStart = 0;
        
        setActive(false);
        
        return 2;
        }

    // Wert aus der Kursliste ("k"): die Position übernimmt Steuerwert und Erträge aus der Kursliste
    private static boolean isAtMarket(Security sec)
    {
        // Only Bond positions can have Kursliste values. For every other class the " k" marker is
        // never added.
        return sec instanceof Bond && ((Bond) sec).isFromKursliste();
    }

    // Währung der Position beim Kauf und Verkauf zum Bondfloor
    private static String currency(Security sec)
    {
        // Falls back to "CHF" for CHF itself and for any id of 0 or below. Callers compare the
        // result with "CHF" to leave out the currency and exchange rate on purchase and sale
        // lines.
        return sec.getCurrency() > 0 && sec.getCurrency() != Waehrung.CHF.getId() ? Waehrung.getWaehrungById(sec.getCurrency()).getBezeichnung() : "CHF";
    }
}
