/*
 * Draws the heading of the printout with the tax year and "Kanton Aargau", marked "(unterjährig)"
 * for a partial year. Below it come the name, street, postcode and town, a blank line, and the
 * print date and code. It checks no remaining space and advances pageOffset by 110 points in all:
 * 30, 10, five lines of 12, and 10.
 */
package ch.beldador.et.ag.budget.common;

import static ch.beldador.et.ag.budget.TaxFormPrinter.defaultMargin;
import static ch.beldador.et.ag.budget.TaxFormPrinter.pageOffset;

import ch.beldador.et.ag.budget.PageBase;
import ch.beldador.et.ag.budget.TaxFormPrinter;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.print.FontSet;

import java.awt.Graphics2D;

/**
 * Titel des Ausdrucks: Steuererklärung, Steuerjahr, Name und Adresse der steuerpflichtigen Person,
 * Druckdatum und Druckcode.
 */
public class TitlePage extends PageBase {

	public TitlePage(boolean active) {
		super(active);
	}

	@Override
	public byte drawPage(Graphics2D g2d) {
		final TaxData.Person p = TaxData.CivilStatus.TaxpayerAddress;
		pageOffset += 30;
		g2d.setFont(FontSet.markFont);
		g2d.drawString("Steuererklärung " + TaxData.AppSettings.getTaxYear() + " Kanton Aargau"
				+ (TaxData.AppSettings.isPartialYear() ? " (unterjährig)" : ""), defaultMargin, pageOffset);
		g2d.setFont(FontSet.bodyFont);
		// Postcode and town are trimmed together so that a missing part leaves no stray space, and
		// the empty string yields a blank line between the address and the print details.
		final String[] lines = { p.getName(), p.strasse, (p.plz1 + " " + p.ort1).trim(), "",
				"Gedruckt am " + TaxFormPrinter.printDate + ", Druckcode " + TaxFormPrinter.printCode };
		pageOffset += 10;
		for (String line : lines) {
			pageOffset += 12;
			g2d.drawString(line, defaultMargin, pageOffset);
		}
		pageOffset += 10;
		setActive(false);
		return DONE;
	}
}
