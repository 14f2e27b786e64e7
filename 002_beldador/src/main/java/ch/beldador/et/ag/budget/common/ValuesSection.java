package ch.beldador.et.ag.budget.common;

import static ch.beldador.et.ag.budget.TaxFormPrinter.defaultMargin;
import static ch.beldador.et.ag.budget.TaxFormPrinter.pageOffset;

import ch.beldador.et.ag.budget.PageBase;
import ch.beldador.et.ag.budget.TaxFormPrinter;
import ch.beldador.et.lib.form.CodeDefinition;
import ch.beldador.et.lib.form.FormRenderer;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.print.FontSet;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Sektion als Block beschrifteter Werte: Titel, dann je Zeile Beschriftung links und Wert rechts.
 * Die Sektionen nennen nur Titel und ihre Zeilen ({@link #values(List)}).
 */
public abstract class ValuesSection extends PageBase {

	private static final int[] COLUMNS = { 0, 300, 535 };
	private final String title;

	protected ValuesSection(boolean active, String title) {
		super(active);
		this.title = title;
	}

	/** Füllt die Zeilen des Blocks: je Zeile { Beschriftung, Wert } */
	protected abstract void values(List<String[]> rows);

	@Override
	public byte drawPage(Graphics2D g2d) {
		final List<String[]> rows = new ArrayList<String[]>();
		values(rows);
		if (pageOffset + 26 + (rows.size() + 1) * FormRenderer.ROW_HEIGHT > SectionPrinter.BOTTOM
				&& TaxFormPrinter.pageOffset > SectionPrinter.TOP) {
			return PAGE_FULL;
		}
		pageOffset += 20;
		g2d.setFont(FontSet.sectionFont);
		g2d.drawString(title, defaultMargin, pageOffset);
		pageOffset += 6;
		for (String[] row : rows) {
			FormRenderer.drawRules(g2d, pageOffset, 1, TaxFormPrinter.pageFlags, COLUMNS);
			g2d.setFont(FontSet.labelFont);
			g2d.drawString(FormRenderer.fitText(g2d, row[0], COLUMNS[1] - 6), defaultMargin + 3, pageOffset + 12);
			g2d.setFont(FontSet.numberFont);
			final String value = FormRenderer.fitText(g2d, row[1], COLUMNS[2] - COLUMNS[1] - 6);
			g2d.drawString(value, defaultMargin + COLUMNS[1]
					+ FormRenderer.rightOffset(g2d, value, COLUMNS[2] - COLUMNS[1] - 3), pageOffset + 12);
			pageOffset += FormRenderer.ROW_HEIGHT;
		}
		setActive(false);
		return DONE;
	}

	/** Zeile mit Betrag (ohne Rappen) */
	protected static String[] money(String label, double amount) {
		return new String[] { label, TaxFormPrinter.formatMoney(amount) };
	}

	/** Zeile mit dem Wert einer Position des Steuerformulars in der Zeile (0 Vorjahr, 1 Steuerjahr) */
	protected static String[] position(String label, int row, CodeDefinition code) {
		return money(label, ValueStore.getValue(row, code));
	}
}
