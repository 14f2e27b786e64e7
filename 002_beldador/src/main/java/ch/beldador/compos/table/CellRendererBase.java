package ch.beldador.compos.table;

import javax.swing.table.DefaultTableCellRenderer;

import ch.beldador.et.lib.data.Record;

/**
 * Darstellung der Zellen einer Tabelle von Datensätzen; Zahlen stehen rechtsbündig.
 *
 * @param <T> Typ der Datensätze
 */
public class CellRendererBase<T extends Record> extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;

	@Override
	protected void setValue(Object value)
	{
		setHorizontalAlignment(value instanceof Number ? RIGHT : LEFT);
		super.setValue(value);
	}
}
