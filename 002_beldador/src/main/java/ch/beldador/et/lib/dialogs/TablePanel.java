package ch.beldador.et.lib.dialogs;

import ch.beldador.compos.CompoLib;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.DialogButtons;
import ch.beldador.compos.table.TableModelBase;
import ch.beldador.compos.table.TableWidget;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.data.Record;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.records.RecordView;
import ch.beldador.et.tax.utils.AppSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumn;

/**
 * Seite mit einer Liste von Datensätzen in einer Tabelle, mit den Totalen der Beträge: ein Datensatz
 * wird in der Maske seiner Art ({@link #createDetailPanel}) in einem {@link DetailDialog} erfasst,
 * bearbeitet oder kopiert; die Maske bekommt eine Kopie, die erst mit "OK" in die Liste kommt.
 *
 * @param <T> Typ der Datensätze
 */
public abstract class TablePanel<T extends Record> extends ActionSets {

	private static final long serialVersionUID = 1L;

	protected final TableWidget<T> table = new TableWidget<>();
	public final DialogButtons importButton = new DialogButtons("Neu");
	public final DialogButtons editButton = new DialogButtons("Bearbeiten");
	public final DialogButtons copyButton = new DialogButtons("Kopieren");
	public final DialogButtons deleteButton = new DialogButtons("Löschen");
	public final DialogButtons memoButton = new DialogButtons("Bemerkung");
	/** Totale der Beträge */
	public final JLabel totalLabel = new JLabel();
	protected final JPanel listPanel = new JPanel(new BorderLayout());
	protected TableModel tableModel;
	/** die Datensätze in der Reihenfolge der Tabelle */
	protected RecordView<T> detailView;

	public TablePanel() {
		setLayout(new BorderLayout());
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listPanel.add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(importButton);
		buttons.add(editButton);
		buttons.add(copyButton);
		buttons.add(deleteButton);
		buttons.add(memoButton);
		memoButton.setVisible(false);
		JPanel bottom = new JPanel(new BorderLayout());
		bottom.add(buttons, BorderLayout.NORTH);
		bottom.add(totalLabel, BorderLayout.SOUTH);
		listPanel.add(bottom, BorderLayout.SOUTH);
		add(listPanel, BorderLayout.CENTER);
		for (DialogButtons b : new DialogButtons[] {importButton, editButton, copyButton, deleteButton}) {
			b.addActionListener(this::onAction);
		}
		table.getSelectionModel().addListSelectionListener(e -> updateButtons());
		table.getTableHeader().addMouseListener(new TableWidget.SortMouseListener());
	}

	/** Die Datensätze der Seite. */
	public abstract RecordList<T> getRecordList();

	/** Neue, leere Liste der Datensätze. */
	public abstract RecordList<T> createRecordList();

	/** Die Datensätze in der Reihenfolge der Tabelle. */
	protected abstract T[] getRecordArray();

	/** Wert der Spalte eines Datensatzes. */
	protected abstract Object getFieldValue(Object record, int fieldId);

	/** Total der Spalte; {@code type}: 0 Privatvermögen, 1 Geschäftsvermögen, 2 alle. */
	protected abstract double getTotal(int id, int type);

	protected abstract double getOverallTotal();

	/** Total der Spalte im Abschnitt {@code i}. */
	protected abstract double getPartialTotal(int id, int type, int i);

	/** Total der Spalte in den Abschnitten bis {@code i}. */
	protected abstract double getCumulativeTotal(int id, int type, int i);

	protected abstract boolean isSortDescending();

	protected abstract Comparable<?> getSortKey();

	protected abstract void setSortDescending(boolean b);

	/**
	 * Die Maske, die den Datensatz bearbeitet: für "Neu" ein neuer Datensatz, sonst eine Kopie des
	 * Datensatzes der Zeile; null, wenn die Aktion abgebrochen wurde.
	 */
	protected abstract DetailPanel<? extends T> createDetailPanel(ActionEvent event, int row, RecordView<T> records);

	protected abstract String getListTitle();

	/** Nummer des Abschnitts der Erklärung, zu dem die Liste gehört. */
	public abstract int getSectionId();

	public abstract TableModel getTableModel();

	public Color getListTitleColor() {
		return AppUtils.getTextColor();
	}

	public TableWidget<T> getTable() {
		return table;
	}

	@Override
	public void einrichten() {
		detailView = new RecordView<>(this::getRecordArray);
		table.setTableModel(getTableModel());
		getTableModel().initColumns();
		updateTable();
	}

	/** Ja zur Frage der Liste verlangt mindestens einen Datensatz. */
	@Override
	public boolean abrechnen() {
		return !getRecordList().ja || !getRecordList().isEmpty();
	}

	/** Die Aktion wird abgebrochen: die Liste bleibt, wie sie ist. */
	protected void abortAction(ActionEvent event) {
		table.requestFocusInWindow();
	}

	/** Fragt, ob der Datensatz gelöscht werden soll. */
	protected boolean deleteRecord(Object record) {
		return MessageDialog.confirm(this, AppSettings.DELETE_CONFIRM_TEXT);
	}

	/** Zeigt die Liste nach einer Änderung neu. */
	public void updateTable() {
		if (detailView != null) {
			detailView.reload();
		}
		table.refresh();
		TitledBorder border = BorderFactory.createTitledBorder(getListTitle());
		border.setTitleColor(getListTitleColor());
		listPanel.setBorder(border);
		StringBuilder totals = new StringBuilder();
		for (int col = 0; col < tableModel.getColumnCount(); col++) {
			if (!detailView.asList().isEmpty() && getFieldValue(detailView.get(0), col) instanceof Number) {
				totals.append(totals.length() == 0 ? "Total " : ", ").append(tableModel.getColumnName(col)).append(" ")
						.append(CompoLib.formatGrouped(getTotal(col, 2), 0));
			}
		}
		totalLabel.setText(totals.toString());
		updateButtons();
	}

	private void updateButtons() {
		boolean selected = table.getSelectedRow() >= 0;
		importButton.setEnabled(getRecordList().canAdd());
		editButton.setEnabled(selected);
		copyButton.setEnabled(selected && getRecordList().canAdd());
		deleteButton.setEnabled(selected);
	}

	/** Erfassen, Bearbeiten, Kopieren und Löschen eines Datensatzes. */
	protected void onAction(ActionEvent event) {
		int row = table.getSelectedRow() < 0 ? -1 : table.convertRowIndexToModel(table.getSelectedRow());
		if (event.getSource() != importButton && row < 0) {
			return;
		}
		RecordList<T> list = getRecordList();
		if (event.getSource() == deleteButton) {
			T record = detailView.get(row);
			if (deleteRecord(record)) {
				list.remove(record);
			}
		} else {
			DetailPanel<? extends T> panel = createDetailPanel(event, row, detailView);
			if (panel == null) {
				return;
			}
			boolean edit = event.getSource() == editButton;
			String title = panel.getToolTipText() != null ? panel.getToolTipText() : getListTitle();
			if (!new DetailDialog(parentWin, title, panel, true, !edit).result) {
				return;
			}
			if (edit) {
				list.set(list.indexOf(detailView.get(row)), panel.record);
			} else {
				list.add(panel.record);
			}
			list.ja = true;
		}
		updateTable();
	}

	@Override
	public void setNames() {
		table.setName("Liste.Tabelle");
		importButton.setName("Liste.Neu");
		editButton.setName("Liste.Bearbeiten");
		copyButton.setName("Liste.Kopieren");
		deleteButton.setName("Liste.Löschen");
		memoButton.setName("Liste.Bemerkung");
	}

	/** Tabellenmodell der Liste: die Zeilen in der Reihenfolge von {@link #detailView}. */
	public class TableModel extends TableModelBase<T> {

		private static final long serialVersionUID = 1L;

		public TableModel() {
			tableModel = this;
		}

		/** Breiten (Anzahl Zeichen; negativ: feste Breite) und Ausrichtung der Spalten. */
		public void initColumns() {
			if (table.getModel() != this || colWidths == null) {
				return;
			}
			int charWidth = table.getFontMetrics(table.getFont()).charWidth('0');
			for (int col = 0; col < columns.length && col < table.getColumnCount(); col++) {
				TableColumn column = table.getColumnModel().getColumn(col);
				column.setPreferredWidth(Math.abs(colWidths[col]) * charWidth);
				if (colWidths[col] < 0) {
					column.setMaxWidth(Math.abs(colWidths[col]) * charWidth * 2);
				}
			}
		}

		@Override
		public List<T> getDisplayedList() {
			return detailView == null ? lst : detailView.asList();
		}

		@Override
		public Object getValueAt(T record, int col) {
			return getFieldValue(record, col);
		}
	}
}
