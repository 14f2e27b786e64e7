package ch.beldador.compos.table;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import ch.beldador.et.lib.data.Record;
import ch.beldador.et.lib.data.RecordList;

/**
 * Tabellenmodell über einer Liste von Datensätzen: eine Zeile je Datensatz, die Spalten
 * nach {@link #columns}.
 *
 * @param <T> Typ der Datensätze
 */
public abstract class TableModelBase<T extends Record> extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	/** Spaltentitel */
	public String[] columns;

	/** Spaltenbreiten (Anzahl Zeichen) */
	public int[] colWidths;

	/** Ausrichtung der Spalten (SwingConstants.LEFT, RIGHT, ...) */
	public int[] colAligns;

	/** die Datensätze der Zeilen */
	public RecordList<T> lst;

	/** Wert einer Spalte des Datensatzes. */
	public abstract Object getValueAt(T record, int col);

	/** Die Datensätze in der Reihenfolge der Zeilen. */
	public List<T> getDisplayedList()
	{
		return lst;
	}

	/** Total der Spalte über alle Zeilen, null wenn die Spalte keines hat. */
	public Object getTotal(int col)
	{
		return null;
	}

	@Override
	public int getRowCount()
	{
		return lst.size();
	}

	@Override
	public int getColumnCount()
	{
		return columns.length;
	}

	@Override
	public String getColumnName(int col)
	{
		return columns[col];
	}

	@Override
	public Object getValueAt(int row, int col)
	{
		return getValueAt(getDisplayedList().get(row), col);
	}
}
