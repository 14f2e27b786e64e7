package ch.beldador.compos.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import ch.beldador.et.lib.data.Record;

/**
 * Tabelle der Masken über einem {@link TableModelBase}.
 *
 * @param <T> Typ der Datensätze
 */
public class TableWidget<T extends Record> extends JTable
{
	private static final long serialVersionUID = 1L;

	private final TableCellRenderer plainRenderer = getDefaultRenderer(Object.class);

	/**
	 * Markiert ein Panel mit Titelrahmen: {@code enabled} hebt es rot hervor (seine Eingaben
	 * müssen ergänzt oder korrigiert werden), sonst zeigt es den Rahmen wieder normal.
	 *
	 * @param title neuer Titel des Rahmens; leer lässt den Titel stehen
	 */
	public static void setPanelEnabled(JComponent panel, String title, boolean enabled)
	{
		if (!(panel.getBorder() instanceof TitledBorder)) return;
		TitledBorder border = (TitledBorder)panel.getBorder();
		if (title != null && title.length() > 0) border.setTitle(title);
		border.setTitleColor(enabled ? Color.RED : UIManager.getColor("TitledBorder.titleColor"));
		panel.repaint();
	}

	public void setTableModel(TableModelBase<T> model)
	{
		setModel(model);
	}

	/** Das Modell der Tabelle (gesetzt mit {@link #setTableModel} oder setModel). */
	@SuppressWarnings("unchecked")
	public TableModelBase<T> getTableModel()
	{
		return (TableModelBase<T>)getModel();
	}

	/** Sortiert die Zeilen der Tabelle nach der Spalte, auf deren Titel geklickt wird (nochmals: umgekehrt). */
	public static class SortMouseListener extends java.awt.event.MouseAdapter
	{
		@Override
		public void mouseClicked(java.awt.event.MouseEvent e)
		{
			JTable table = ((javax.swing.table.JTableHeader)e.getSource()).getTable();
			int col = table.columnAtPoint(e.getPoint());
			if (col < 0) return;
			if (table.getRowSorter() == null) table.setRowSorter(new javax.swing.table.TableRowSorter<>(table.getModel()));
			table.getRowSorter().toggleSortOrder(table.convertColumnIndexToModel(col));
		}
	}

	/** Sortiert die Zeilen nach der gewählten Sortierung neu, nachdem sich die Datensätze geändert haben. */
	public void resort()
	{
		refresh();
		if (getRowSorter() != null) getRowSorter().allRowsChanged();
	}

	/** Zeigt die Tabelle neu an, nachdem sich die Datensätze geändert haben. */
	public void refresh()
	{
		((AbstractTableModel)getModel()).fireTableDataChanged();
	}

	/** Texte in den Zellen umbrechen (die Zeilen werden so hoch wie nötig) oder einzeilig zeigen. */
	public void setWrapping(boolean wrapping)
	{
		setDefaultRenderer(Object.class, wrapping ? new WrappingRenderer() : plainRenderer);
	}

	/** Zeichnet den Text einer Zelle mit Zeilenumbruch. */
	static class WrappingRenderer extends JTextArea implements TableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		WrappingRenderer()
		{
			setLineWrap(true);
			setWrapStyleWord(true);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column)
		{
			setText(value == null ? "" : value.toString());
			setFont(table.getFont());
			setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			setSize(table.getColumnModel().getColumn(column).getWidth(), Short.MAX_VALUE);
			int height = getPreferredSize().height;
			if (table.getRowHeight(row) < height) table.setRowHeight(row, height);
			return this;
		}
	}
}
