package ch.beldador.et.ag.budget.pension;

import static ch.beldador.et.ag.budget.TaxFormPrinter.pageOffset;

import ch.beldador.et.ag.budget.PageBase;
import ch.beldador.et.ag.budget.common.SectionPrinter;
import ch.beldador.et.lib.form.FormRenderer;
import ch.beldador.et.lib.print.FontSet;

import java.awt.Graphics2D;

/**
 * Kopf der Tabelle der Lohnausweise und Taggelder einer Person; die Zeilen zeichnet je ein
 * {@link IncomeRecordPage}, das Total {@link IncomeRecordsFooter}.
 */
public class IncomeRecordsHeader extends PageBase {

	/** Spalten der Tabelle: Nr., Arbeitgeber / Zahlstelle, Arbeitsort, von, bis, Nettolohn */
	static final int[] COLUMNS = { 0, 25, 245, 355, 415, 475, 535 };

	public IncomeRecordsHeader(boolean active) {
		super(active);
	}

	@Override
	public byte drawPage(Graphics2D g2d) {
		if (pageOffset + 3 * FormRenderer.ROW_HEIGHT > SectionPrinter.BOTTOM) {
			return PAGE_FULL;
		}
		IncomeRecordPage.total = 0;
		pageOffset += 8;
		g2d.setFont(FontSet.headerFont);
		FormRenderer.drawHeader(g2d, 'z', pageOffset, COLUMNS,
				new String[] { "Nr.", "Arbeitgeber / Zahlstelle", "Arbeitsort", "von", "bis", "Nettolohn" });
		pageOffset += FormRenderer.ROW_HEIGHT;
		setActive(false);
		return DONE;
	}
}
