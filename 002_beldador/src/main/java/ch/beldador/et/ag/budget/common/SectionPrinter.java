package ch.beldador.et.ag.budget.common;

import ch.beldador.et.ag.budget.TaxFormPrinter;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.form.FormRenderer;
import ch.beldador.et.lib.print.FontSet;
import ch.beldador.et.lib.print.PrintSection;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * Druckt die Sektionen von {@link TaxFormPrinter#sections} Seite um Seite: jede Seite beginnt
 * mit der Sektion, die auf der vorigen nicht mehr Platz hatte; Sektionen, die nicht aktiv sind,
 * werden übersprungen. Unten auf jeder Seite stehen Seitenzahl, Druckdatum und Druckcode.
 */
public class SectionPrinter implements Printable {

	/** Oberer Rand des Inhalts einer Seite */
	public static final int TOP = 40;
	/** Unterer Rand des Inhalts einer Seite */
	public static final int BOTTOM = 695;

	private final boolean footer;
	private int lastPage = -1;

	/**
	 * @param footer Kopf- und Fusszeile (Seitenzahl, Druckcode) drucken
	 */
	public SectionPrinter(boolean footer) {
		this.footer = footer;
	}

	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
		if (pageIndex == 0) {
			TaxFormPrinter.currentSection = 0;
			TaxFormPrinter.firstPageDone = false;
		} else if (pageIndex == lastPage) {
			return NO_SUCH_PAGE;
		}
		// Sektionen überspringen, die nicht gedruckt werden
		while (TaxFormPrinter.currentSection < TaxFormPrinter.sections.size()
				&& !TaxFormPrinter.sections.get(TaxFormPrinter.currentSection).isEnabled()) {
			TaxFormPrinter.currentSection++;
		}
		if (TaxFormPrinter.currentSection >= TaxFormPrinter.sections.size()) {
			return NO_SUCH_PAGE;
		}
		lastPage = pageIndex;
		final Graphics2D g2d = (Graphics2D) graphics;
		FormRenderer.setQualityHints(g2d);
		TaxFormPrinter.pageOffset = TOP;
		while (TaxFormPrinter.currentSection < TaxFormPrinter.sections.size()) {
			final PrintSection section = TaxFormPrinter.sections.get(TaxFormPrinter.currentSection);
			if (section.isEnabled() && section.drawPage(g2d) == PrintSection.PAGE_FULL) {
				break;
			}
			TaxFormPrinter.currentSection++;
		}
		if (footer) {
			drawFooter(g2d, pageIndex + 1);
		}
		TaxFormPrinter.firstPageDone = true;
		return PAGE_EXISTS;
	}

	/** Fusszeile: Name, Steuerjahr, Druckdatum, Druckcode und Seitenzahl */
	private static void drawFooter(Graphics2D g2d, int page) {
		final int y = BOTTOM + 30;
		g2d.setFont(FontSet.smallFont);
		g2d.drawLine(TaxFormPrinter.defaultMargin, y - 10, TaxFormPrinter.defaultMargin + 535, y - 10);
		g2d.drawString("Steuererklärung " + TaxData.AppSettings.getTaxYear() + "  " + TaxData.CivilStatus.TaxpayerAddress.nachname
				+ " " + TaxData.CivilStatus.TaxpayerAddress.vorname, TaxFormPrinter.defaultMargin, y);
		final String right = TaxFormPrinter.printDate + "   " + TaxFormPrinter.printCode + "   Seite " + page;
		g2d.drawString(right, TaxFormPrinter.defaultMargin + FormRenderer.rightOffset(g2d, right, 535), y);
	}
}
