/*
 * Prints a chapter heading once, in the title font, and then marks itself inactive.
 */
package ch.beldador.et.ag.budget.common;

import ch.beldador.et.ag.budget.PageBase;
import ch.beldador.et.ag.budget.TaxFormPrinter;
import ch.beldador.et.lib.print.FontSet;

import java.awt.Graphics2D;

/**
 * Titel eines Kapitels des Ausdrucks.
 */
public class ChapterTitle extends PageBase {

	private final String title;

	public ChapterTitle(boolean active, String title) {
		super(active);
		this.title = title;
	}

	@Override
	public byte drawPage(Graphics2D g2d) {
		// The title needs 40 points below the current offset; at 660, for example, 700 exceeds
		// BOTTOM (695), so PAGE_FULL moves it to the next page.
		if (TaxFormPrinter.pageOffset + 40 > SectionPrinter.BOTTOM) {
			return PAGE_FULL;
		}
		TaxFormPrinter.pageOffset += 20;
		g2d.setFont(FontSet.titleFont);
		g2d.drawString(title, TaxFormPrinter.defaultMargin, TaxFormPrinter.pageOffset);
		TaxFormPrinter.pageOffset += 10;
		setActive(false);
		return DONE;
	}
}
