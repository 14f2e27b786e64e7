package ch.beldador.et.ag.budget.common;

import static ch.beldador.et.ag.budget.TaxFormPrinter.defaultMargin;
import static ch.beldador.et.ag.budget.TaxFormPrinter.pageFlags;
import static ch.beldador.et.ag.budget.TaxFormPrinter.pageOffset;

import ch.beldador.et.ag.budget.PageBase;
import ch.beldador.et.ag.budget.TaxFormPrinter;
import ch.beldador.et.lib.form.FormRenderer;
import ch.beldador.et.lib.print.FontSet;

import java.awt.Graphics2D;

/**
 * Sektion in Tabellenform: Titel, Spaltenköpfe, eine Zeile je Eintrag einer Liste und ggf. eine
 * Totalzeile. Geht die Tabelle über die Seite hinaus, geht sie auf der nächsten mit dem Kopf weiter.
 * Die Sektionen nennen nur Titel, Spalten und die Zellen ihrer Zeilen; Zahlen (Spalten, deren Köpfe mit
 * einem Betrag stehen, siehe {@link #isNumber(int)}) sind rechtsbündig.
 */
public abstract class TableSection extends PageBase {

	private final String title;
	private final int[] columns;
	private final String[] headers;
	private int rowIndex = 0;

	/**
	 * @param columns linke Ränder der Spalten und rechter Rand der letzten Spalte
	 * @param headers Spaltenköpfe
	 */
	protected TableSection(boolean active, String title, int[] columns, String... headers) {
		super(active);
		this.title = title;
		this.columns = columns;
		this.headers = headers;
	}

	/** @return Anzahl Zeilen der Tabelle */
	protected abstract int rowCount();

	/** @return die Zellen der Zeile */
	protected abstract String[] row(int index);

	/** @return die Zellen der Totalzeile oder null, wenn die Tabelle keine hat */
	protected String[] total() {
		return null;
	}

	/** @return ob die Spalte Beträge enthält (rechtsbündig); sonst linksbündig */
	protected boolean isNumber(int column) {
		return column > 0 && column == columns.length - 2;
	}

	@Override
	public byte drawPage(Graphics2D g2d) {
		if (pageOffset + 3 * FormRenderer.ROW_HEIGHT + 20 > SectionPrinter.BOTTOM) {
			return PAGE_FULL;
		}
		pageOffset += 20;
		g2d.setFont(FontSet.sectionFont);
		g2d.drawString(rowIndex > 0 ? title + " (Fortsetzung)" : title, defaultMargin, pageOffset);
		pageOffset += 6;
		g2d.setFont(FontSet.headerFont);
		FormRenderer.drawHeader(g2d, 'z', pageOffset, columns, headers);
		pageOffset += FormRenderer.ROW_HEIGHT;

		g2d.setFont(FontSet.bodyFont);
		for (; rowIndex < rowCount(); rowIndex++) {
			if (pageOffset + FormRenderer.ROW_HEIGHT > SectionPrinter.BOTTOM) {
				return PAGE_FULL;
			}
			drawRow(g2d, row(rowIndex));
		}
		final String[] total = total();
		if (total != null) {
			if (pageOffset + FormRenderer.ROW_HEIGHT > SectionPrinter.BOTTOM) {
				return PAGE_FULL;
			}
			g2d.setFont(FontSet.boldFont);
			drawRow(g2d, total);
		}
		rowIndex = 0;
		setActive(false);
		return DONE;
	}

	private void drawRow(Graphics2D g2d, String[] cells) {
		FormRenderer.drawRules(g2d, pageOffset, 1, pageFlags, columns);
		for (int i = 0; i < cells.length && i < columns.length - 1; i++) {
			final String text = cells[i] == null ? "" : FormRenderer.fitText(g2d, cells[i], columns[i + 1] - columns[i] - 6);
			final int dx = isNumber(i) ? FormRenderer.rightOffset(g2d, text, columns[i + 1] - columns[i] - 3) : 3;
			g2d.drawString(text, defaultMargin + columns[i] + dx, pageOffset + 12);
		}
		pageOffset += FormRenderer.ROW_HEIGHT;
	}

	/** Betrag ohne Rappen, wie ihn die Sektionen drucken */
	protected static String money(double amount) {
		return TaxFormPrinter.formatMoney(amount);
	}
}
