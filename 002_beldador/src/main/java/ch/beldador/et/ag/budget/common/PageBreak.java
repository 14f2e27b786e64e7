package ch.beldador.et.ag.budget.common;

import ch.beldador.et.ag.budget.PageBase;
import ch.beldador.et.ag.budget.TaxFormPrinter;

import java.awt.Graphics2D;

/**
 * Seitenumbruch: die folgenden Sektionen beginnen auf einer neuen Seite
 * (steht die Seite noch leer, bleibt sie es nicht zweimal).
 */
public class PageBreak extends PageBase {

	public PageBreak(boolean active) {
		super(active);
	}

	@Override
	public byte drawPage(Graphics2D g2d) {
		if (TaxFormPrinter.pageOffset > SectionPrinter.TOP) {
			return PAGE_FULL;
		}
		setActive(false);
		return DONE;
	}
}
