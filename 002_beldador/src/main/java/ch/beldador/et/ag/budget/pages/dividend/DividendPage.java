/*
 * Draws the heading block of one of several Aargau tax form sheets onto a Graphics2D, picking
 * title, mark and sheet id from formKind. drawPage reads taxpayer data from TaxData and
 * ValueStore. It moves the shared vertical cursor TaxFormPrinter.pageOffset down as it draws, so
 * whatever is drawn next starts below this block. It first checks that room remains, then records
 * the sheet id in printSettings and clears pageFlags. It then draws the title line, the payout or
 * summary block for the kind, and the taxpayer's address, returning 1 without drawing when space
 * is short and 2 after drawing and deactivating itself.
 */
package ch.beldador.et.ag.budget.pages.dividend;

import ch.beldador.et.ag.budget.PageBase;
import ch.beldador.et.ag.budget.TaxFormPrinter;
import ch.beldador.et.tax.utils.MunicipalityRegistry;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.tax.utils.TaxFormCodes;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.print.FontSet;
import ch.beldador.et.lib.form.FormRenderer;
import ch.beldador.et.lib.transfer.veredler.SituationenAG;
import ch.beldador.et.lib.form.ValueStore;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

public class DividendPage extends PageBase {
	
	/**
	 * Static, so shared by every instance; the heading is drawn only while it is 0, it is
	 * incremented after drawing, and it is reset to 0 before drawPage returns.
	 */
	static int drawCount = 0;
	
	/**
	 * Indexes header and mark, so it must be 0 to 4; 0 also indents by defaultMargin, 0 alone gets
	 * the payout block, and 2 and 3 select their own sheet ids and blocks.
	 */
	int formKind;
	
	/**
	 * dummy goes to PageBase unchanged and k becomes formKind.
	 */
	public DividendPage(boolean dummy, int k) {
		super(dummy);
		this.formKind = k;
	}

	@Override
	public byte drawPage(Graphics2D g2d) {
		
		// Column positions relative to the margin; widths come from their differences, e.g. x1[4]
		// - x1[1] = 208 for name lines and x1[4] - x1[2] = 170 for the address number.
		int[] x1 = new int[] {0, 247, 285, 370, 455};
		int x0 = 0;
		// Counts the payout lines drawn under "Auszahlung an", which sets their y positions.
		int firstCol = 0;
		
		if (formKind == 0)
			x0 = TaxFormPrinter.defaultMargin;
		
		String header[] = new String[] {"Wertschriften- und Guthabenverzeichnis",
									"Wertschriften- und Guthabenverzeichnis",
									"Ergänzungsblatt pauschale Steueranrechnung",
									"Ergänzungsblatt USA",
									"Wertschriften- und Guthabenverzeichnis"};
		
		String mark[] = new String[] {"S 164", "", "DA-1", "RUS", ""};
		
		// Not enough room left on this sheet
		if (TaxFormPrinter.pageOffset + 44 > 695)
						return(1);
		
		// Kinds 0, 1 and 4 all map to i60_WV1.
		SituationenAG pageType;
		if (formKind == 3)
			pageType = SituationenAG.i85_RUS;
		else if (formKind == 2)
				 pageType = SituationenAG.i65_DA;
		else 	 pageType = SituationenAG.i60_WV1;
		
		// Stores the id of the sheet about to be drawn under the lastSheet key.
		TaxFormPrinter.printSettings.put(TaxFormPrinter.lastSheet, pageType.formId());
		
		TaxFormPrinter.pageFlags.clear();
		
		if (drawCount == 0) {		
			
			g2d.setFont(FontSet.titleFont);
			g2d.drawString(
				header[formKind],
				x0 + x1[0], TaxFormPrinter.pageOffset +  0
			);
			
			g2d.setFont(FontSet.suffixFont);
			// The mark is shifted left by this width, so it moves only when the " ujä" suffix is
			// shown.
			int w = FormRenderer.textWidth(g2d,
					(TaxData.CivilStatus.unterjaehrig.active) ? " ujä" : "");
			
			
			g2d.setFont(FontSet.markFont);
			g2d.drawString(mark[formKind] + "  " + TaxData.AppSettings.getTaxYear(),
							TaxFormPrinter.defaultMargin + 326 - w, TaxFormPrinter.pageOffset +  0);
			
			g2d.setFont(FontSet.suffixFont);
			// The version name, with suffix when active, is right-aligned in a 55-unit column
			// starting at margin + 400.
			g2d.drawString(
				"" + AppUtils.getGlobals().getVersionName() + ((TaxData.CivilStatus.unterjaehrig.active) ? " ujä" : ""),
				TaxFormPrinter.defaultMargin + 400 +	
				FormRenderer.rightOffset(g2d,	"" + AppUtils.getGlobals().getVersionName()
									+ " " + ((TaxData.CivilStatus.unterjaehrig.active) ? " ujä" : ""),
									55),
									TaxFormPrinter.pageOffset +  0
								);
			TaxFormPrinter.pageOffset += 14;
			
			g2d.setFont(FontSet.sectionFont);
			// Both branches move pageOffset down 42 in total: kind 0 by 28 then 14 before the
			// municipality, other kinds by 14 before and 28 after it.
			if (formKind == 0) {
				g2d.drawString("Rückerstattungsantrag Eidg. Verrechnungssteuer",
							TaxFormPrinter.defaultMargin + x1[0], TaxFormPrinter.pageOffset);
				TaxFormPrinter.pageOffset += 14 + 14;
				g2d.drawString("Kanton Aargau",
								TaxFormPrinter.defaultMargin + x1[0], TaxFormPrinter.pageOffset);
				TaxFormPrinter.pageOffset += 14;
			
				MunicipalityRegistry.Municipality mb = MunicipalityRegistry.findByName(TaxData.CivilStatus.TaxpayerAddress.municipality);
				// The group is appended only when non-empty; a municipality not found by name
				// prints alone in parentheses.
				if (mb != null && mb.group != null && mb.group.length() > 0)
					g2d.drawString("(" + TaxData.CivilStatus.TaxpayerAddress.municipality + ", " + mb.group + ")",
							TaxFormPrinter.defaultMargin + x1[0], TaxFormPrinter.pageOffset);
				else
    				g2d.drawString("(" + TaxData.CivilStatus.TaxpayerAddress.municipality + ")",
    							TaxFormPrinter.defaultMargin + x1[0], TaxFormPrinter.pageOffset);
	
			} else {
				g2d.drawString("Kanton Aargau",
							x0 + x1[0], TaxFormPrinter.pageOffset);
				TaxFormPrinter.pageOffset += 14;
			
				MunicipalityRegistry.Municipality mb = MunicipalityRegistry.findByName(TaxData.CivilStatus.TaxpayerAddress.municipality);
				if (mb != null && mb.group != null && mb.group.length() > 0)
					g2d.drawString("(" + TaxData.CivilStatus.TaxpayerAddress.municipality + ", " + mb.group + ")",
							x0 + x1[0], TaxFormPrinter.pageOffset);
				else
    				g2d.drawString("(" + TaxData.CivilStatus.TaxpayerAddress.municipality + ")",
    							x0 + x1[0], TaxFormPrinter.pageOffset);
				TaxFormPrinter.pageOffset += 14 + 14;
			}

			g2d.setPaint(Color.black);
			g2d.setStroke(new BasicStroke(1.0f));
			// These two lines use fixed page coordinates, so they form a corner at the same spot
			// whatever pageOffset is.
			g2d.drawLine(TaxFormPrinter.defaultMargin + 208, 51, TaxFormPrinter.defaultMargin + 234, 51);
			g2d.drawLine(TaxFormPrinter.defaultMargin + 234, 51, TaxFormPrinter.defaultMargin + 234, 77);
			

			g2d.setFont(FontSet.labelFont);
			if (formKind == 0) {
				// Payout lines are placed relative to pageOffset + 23 but pageOffset itself is not
				// moved by this block.
				if (TaxData.AppContext.securities.getBalanceValue() > 0.0) {
					g2d.drawString("Auszahlung an",
							TaxFormPrinter.defaultMargin + x1[0], TaxFormPrinter.pageOffset + 23);
		
					g2d.setFont(FontSet.bodyFont);
			
					// Type 1 lists holder names then the IBAN, each one line lower via ++firstCol;
					// e.g. holderType 10 puts the names at +37 and +51 and the IBAN at +65. Types
					// 2 and 3 print one fixed text at +37.
					switch (TaxData.AppContext.payoutInfo.withholdingType) {
						case 1:
							switch (TaxData.AppContext.payoutInfo.holderType) {
								case 0:
									g2d.drawString(
										FormRenderer.fitText(g2d,TaxData.CivilStatus.TaxpayerAddress.getName(), 250),
										TaxFormPrinter.defaultMargin + x1[0], TaxFormPrinter.pageOffset + 23 + (++firstCol) * 14
									);
									break;
								case 1:
									g2d.drawString(
										FormRenderer.fitText(g2d,TaxData.CivilStatus.Spouse.getName(), 250),
										TaxFormPrinter.defaultMargin + x1[0], TaxFormPrinter.pageOffset + 23 + (++firstCol) * 14
									);
									break;
								case 10:
									g2d.drawString(
										FormRenderer.fitText(g2d,TaxData.CivilStatus.TaxpayerAddress.getName(), 250),
										TaxFormPrinter.defaultMargin + x1[0], TaxFormPrinter.pageOffset + 23 + (++firstCol) * 14
									);
									g2d.drawString(
										FormRenderer.fitText(g2d,TaxData.CivilStatus.Spouse.getName(), 250),
										TaxFormPrinter.defaultMargin + x1[0], TaxFormPrinter.pageOffset + 23 + (++firstCol) * 14
									);
									break;
								default:
									break;
							}
							g2d.drawString(
								FormRenderer.fitText(g2d,TaxData.AppContext.payoutInfo.iban, 250),				
								TaxFormPrinter.defaultMargin + x1[0], TaxFormPrinter.pageOffset + 23 + (++firstCol) * 14
							);
							
							break;
						case 2:
							g2d.drawString(
								"Auszahlung wie bisher",
								TaxFormPrinter.defaultMargin + x1[0], TaxFormPrinter.pageOffset + 23 + 14
							);
							break;
						case 3:
							g2d.drawString(
								"Finanzverwaltung",
								TaxFormPrinter.defaultMargin + x1[0], TaxFormPrinter.pageOffset + 23 + 14
							);
							break;
						default:
							break;
					}
					
					// For holderType 11 no name is drawn, so the IBAN is at +37 with firstCol 1;
					// the street then lands at +23 + 14 + 14 = +51 and the city line at +65.
					if (TaxData.AppContext.payoutInfo.holderType == 11
								&& TaxData.AppContext.payoutInfo.withholdingType == 1) {
						g2d.drawString(
								FormRenderer.fitText(g2d,TaxData.AppContext.payoutInfo.street, 250),				
									TaxFormPrinter.defaultMargin + x1[0], TaxFormPrinter.pageOffset + 23 + 14 + firstCol++ * 14
						);
					
						g2d.drawString(FormRenderer.fitText(g2d,
										TaxData.AppContext.payoutInfo.postalCodeCity
										+ " " + TaxData.AppContext.payoutInfo.postalCode
										+ " " + TaxData.AppContext.payoutInfo.city, 250),	
									TaxFormPrinter.defaultMargin + x1[0], TaxFormPrinter.pageOffset + 23 + 14 + firstCol * 14
						);
					}
				}
			}
			
			// Fixed y from 116, rows 9 apart (116 to 161), at x 0 without margin; each value
			// prints right-aligned in 113 units only when positive.
			if (formKind == 2 && !TaxFormPrinter.PrintOptions.provisional) {
				g2d.setFont(FontSet.labelFont);
				int yPos = 116;
				g2d.drawString("EKa", x1[0], yPos); {
					long l = ValueStore.getValue(1, TaxFormCodes.FormCode.pos_600);
					if (l > 0) {
						String m = TaxFormPrinter.formatWhole(l);
						g2d.drawString(m,
									x1[0] + FormRenderer.rightOffset(g2d, m, 113), yPos);
					}
				}
				yPos += 9;
				g2d.drawString("EDB", x1[0], yPos); {
					long l = ValueStore.getValue(1, TaxFormCodes.FormCode.pos_BundSteuerbaresEinkommen);
					if (l > 0) {
						String m = TaxFormPrinter.formatWhole(l);
						g2d.drawString(m,
								x1[0] + FormRenderer.rightOffset(g2d, m, 113), yPos);
					}
				}
				yPos += 9;
				g2d.drawString("Tarif", x1[0], yPos);
				// Tarif A when the civil status code 0 is 0, otherwise B.
				String tf = (TaxData.CivilStatus.getCode(0) == 0) ? "A" : "B";
				g2d.drawString(tf,
						x1[0] + FormRenderer.rightOffset(g2d, tf, 113), yPos);
				
				yPos += 9;
				g2d.drawString("SZ", x1[0], yPos);
				long l = ValueStore.getValue(1, TaxFormCodes.FormCode.pos_310);
				if (l > 0) {
					String m = TaxFormPrinter.formatWhole(l);
					g2d.drawString(m,
							x1[0] + FormRenderer.rightOffset(g2d, m, 113), yPos);
				}
				yPos += 9;
				g2d.drawString("VV", x1[0], yPos);
				l = ValueStore.getValue(1, TaxFormCodes.FormCode.pos_243);
				if (l > 0) {
					String m = TaxFormPrinter.formatWhole(l);
					g2d.drawString(m,
							x1[0] + FormRenderer.rightOffset(g2d, m, 113), yPos);
				}
				yPos += 9;
				g2d.drawString("TotA", x1[0], yPos);
				l = ValueStore.getValue(1, TaxFormCodes.FormCode.pos_701);
				if (l > 0) {
					String m = TaxFormPrinter.formatWhole(l);
					g2d.drawString(m,
							x1[0] + FormRenderer.rightOffset(g2d, m, 113), yPos);
				}
		
			}
			
			// Kinds 2 and 3 refer to the other form for payout; the font is still labelFont set
			// above.
			if (formKind == 2 || formKind == 3) {
				if (TaxData.AppContext.securities.getBalanceValue() > 0.0) {
					g2d.drawString(	"Die Auszahlung erfolgt gemäss den Angaben auf",
								x0 + x1[0], TaxFormPrinter.pageOffset + 23 + 0);
					g2d.drawString(	"dem Formular Wertschriften- und Guthabenverzeichnis",
								x0 + x1[0], TaxFormPrinter.pageOffset + 23 + 10);
				}
			}

			// Taxpayer name and address
			
			g2d.setFont(FontSet.titleFont);
			// Right-aligned across columns x1[2] to x1[4], i.e. 170 units ending at margin + 455.
			g2d.drawString(
				TaxData.CivilStatus.TaxpayerAddress.adressNummer,
				TaxFormPrinter.defaultMargin + x1[2] + FormRenderer.rightOffset(g2d, TaxData.CivilStatus.TaxpayerAddress.adressNummer, x1[4] - x1[2]),
				TaxFormPrinter.pageOffset
			);

			g2d.setFont(FontSet.bodyFont);
			// Together with the 14 below, this moves the cursor 48 down before the name lines.
			TaxFormPrinter.pageOffset += 34;

			String pron = "";
			String val = "";
			if (TaxData.CivilStatus.isMarried()) {
				pron = "Herr und Frau";
				val = " und " + TaxData.CivilStatus.Spouse.vorname;
			} else {
				pron = AppSettings.genderOptions[TaxData.CivilStatus.TaxpayerAddress.geschlecht];
				val = "";
			}
			TaxFormPrinter.pageOffset += 14;
		
			
			// geburtsdatum must be at least 10 characters for substring(8, 10); the name is fitted
			// to 208 minus those two digits' width minus 5, so it ends 5 units before the
			// right-aligned digits.
			if (TaxData.CivilStatus.isMarried()) {
				g2d.drawString(
					FormRenderer.fitText(g2d,TaxData.CivilStatus.TaxpayerAddress.getName(),
					x1[4] - x1[1] - FormRenderer.textWidth(g2d, TaxData.CivilStatus.TaxpayerAddress.geburtsdatum.substring(8, 10)) - 5),
					TaxFormPrinter.defaultMargin + x1[1], TaxFormPrinter.pageOffset
				);
				g2d.drawString(
					TaxData.CivilStatus.TaxpayerAddress.geburtsdatum.substring(8, 10),
					TaxFormPrinter.defaultMargin + x1[3] + FormRenderer.rightOffset(g2d, TaxData.CivilStatus.TaxpayerAddress.geburtsdatum.substring(8, 10), x1[4] - x1[3]),
					TaxFormPrinter.pageOffset
				);
				
				TaxFormPrinter.pageOffset += 14;
				// The spouse line has no birth digits, so it gets the full 208-unit width and
				// pushes street and place one line lower.
				g2d.drawString(
					FormRenderer.fitText(g2d,TaxData.CivilStatus.Spouse.getName(), x1[4] - x1[1]),
					TaxFormPrinter.defaultMargin + x1[1], TaxFormPrinter.pageOffset
				);

			} else {
				g2d.drawString(
					FormRenderer.fitText(g2d,TaxData.CivilStatus.TaxpayerAddress.getName(),
					x1[4] - x1[1] - FormRenderer.textWidth(g2d, TaxData.CivilStatus.TaxpayerAddress.geburtsdatum.substring(8, 10)) - 5),
					TaxFormPrinter.defaultMargin + x1[1], TaxFormPrinter.pageOffset
				);
				g2d.drawString(
					TaxData.CivilStatus.TaxpayerAddress.geburtsdatum.substring(8, 10),
					TaxFormPrinter.defaultMargin + x1[3] + FormRenderer.rightOffset(g2d, TaxData.CivilStatus.TaxpayerAddress.geburtsdatum.substring(8, 10), x1[4] - x1[3]),
					TaxFormPrinter.pageOffset
				);
			}
			
			TaxFormPrinter.pageOffset += 14;
			g2d.drawString(
				FormRenderer.fitText(g2d,
					TaxData.CivilStatus.TaxpayerAddress.strasse,
					x1[4] - x1[1]
				),
				TaxFormPrinter.defaultMargin + x1[1], TaxFormPrinter.pageOffset
			);
		
		
			TaxFormPrinter.pageOffset += 14;
			g2d.drawString(
				TaxData.CivilStatus.TaxpayerAddress.plz1
					+ " "
					+ TaxData.CivilStatus.TaxpayerAddress.ort1,
				TaxFormPrinter.defaultMargin + x1[1], TaxFormPrinter.pageOffset
			);
		
			drawCount++;
		}	
		// This 28-unit gap is added after every call that passed the room check.
		TaxFormPrinter.pageOffset += 28;

		// Resetting here means the next call draws the heading again.
		drawCount = 0;
		setActive(false);
		
		// 2 tells the caller the block was drawn, as opposed to 1 for lack of room.
		return(2);
	}
}
