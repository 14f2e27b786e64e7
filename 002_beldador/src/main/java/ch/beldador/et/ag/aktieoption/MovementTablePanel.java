/*
 * Edits the movements of one security's positions list in a JTable whose model reads and writes
 * that list directly, with one extra blank row at the end for a new entry. Subclasses supply the
 * subtitle, the quantity label and the decimal places. einrichten fills the labels and redraws the
 * table, while abrechnen commits any open cell edit, drops fully empty movements and reports the
 * first incomplete one. Column 0 holds the date, and each further column index doubles as the kind
 * of a movement, so a movement shows its quantity in just one column.
 */
package ch.beldador.et.ag.aktieoption;

import ch.beldador.compos.MessageDialog;
import ch.beldador.et.ag.utils.securities.positions.Security;
import ch.beldador.et.ag.utils.securities.positions.Transaction;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.panels.ActionSets;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.text.ParseException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Registerkarte "Zu-/Abgänge" einer Position: die Zu- und Abgänge des Steuerjahres, direkt in der Tabelle
 * erfasst (Datum, Zugang, Abgang); die letzte, leere Zeile nimmt einen neuen Eintrag auf.
 */
@SuppressWarnings("serial")
public abstract class MovementTablePanel extends ActionSets {

	protected final Security security;
	final JLabel subtitleLabel = new JLabel();
	final JLabel hintLabel = new JLabel();
	final MovementModel tableModel = new MovementModel();
	/**
	 * The model's rows come straight from security.positions, so a cell edit changes the position
	 * at once, not only when abrechnen runs.
	 */
	final JTable table = new JTable(tableModel);

	public MovementTablePanel(Security security) {
		this.security = security;
		setLayout(new BorderLayout());
		JPanel north = new JPanel(new GridLayout(2, 1));
		north.add(subtitleLabel);
		north.add(hintLabel);
		add(north, BorderLayout.NORTH);
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(AppUtils.scaleDimension(500, 200));
		add(scroll, BorderLayout.CENTER);
	}

	public String[] getColumnNames() {
		return Transaction.columnNames;
	}

	/** Bezeichnung der Menge (Stückzahl, Nennwert) */
	public abstract String getAnzahlLabel();

	protected String getTabTitle() {
		return "Zu-/Abgänge";
	}

	public String getHint() {
		return "Zu-/Abgänge (Eingabe direkt in Tabelle)";
	}

	public abstract String getSubtitle();

	/** Nachkommastellen der Menge */
	public abstract int getDecimalPlaces();

	/** @return die Zu-/Abgänge der Tabelle */
	public RecordList<Transaction> getTableModel() {
		return security.positions;
	}

	/** @return Zeile, die beim Einrichten gewählt ist (-1 keine) */
	public int getDefaultSelection() {
		return -1;
	}

	@Override
	public void einrichten() {
		subtitleLabel.setText(getSubtitle());
		hintLabel.setText(getHint() + ", " + getAnzahlLabel());
		refresh();
		// A getDefaultSelection of -1, or an index beyond the rows, selects nothing; the range
		// check keeps changeSelection from getting an invalid row.
		if (getDefaultSelection() >= 0 && getDefaultSelection() < table.getRowCount()) {
			table.changeSelection(getDefaultSelection(), 0, false, false);
		}
	}

	/** zeigt die Zu-/Abgänge der Position neu */
	public void refresh() {
		tableModel.fireTableDataChanged();
	}

	/** @return sind alle Zu-/Abgänge mit Datum erfasst? Leere Zeilen werden entfernt. */
	@Override
	public boolean abrechnen() {
		// Stopping the editor first pushes a value still being typed through setValueAt, so the
		// checks below see it.
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
		// A movement with neither a date nor a quantity counts as an unused row and is dropped
		// rather than reported.
		security.positions.removeIf(t -> t.quantity == 0 && t.date.trim().isEmpty());
		for (int i = 0; i < security.positions.size(); i++) {
			Transaction t = security.positions.get(i);
			if (t.quantity <= 0 || t.date.trim().isEmpty()) {
				refresh();
				// The cursor goes to the date cell if the date is blank, and to column 1
				// otherwise.
				table.changeSelection(i, t.date.trim().isEmpty() ? 0 : 1, false, false);
				MessageDialog.showNotice(this, "Bitte bei jedem Zu-/Abgang Datum und " + getAnzahlLabel() + " erfassen.");
				return false;
			}
		}
		refresh();
		return true;
	}

	/** Zu-/Abgänge der Position und eine leere Zeile für einen neuen Eintrag */
	class MovementModel extends AbstractTableModel {

		@Override
		public int getRowCount() {
			return security.positions.size() + 1;
		}

		@Override
		public int getColumnCount() {
			return getColumnNames().length;
		}

		@Override
		public String getColumnName(int column) {
			return getColumnNames()[column];
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return true;
		}

		@Override
		public Object getValueAt(int row, int column) {
			if (row >= security.positions.size()) {
				return "";
			}
			Transaction t = security.positions.get(row);
			if (column == 0) {
				return t.date;
			}
			// The quantity appears only in the column equal to the movement's kind; for example,
			// kind 2 with quantity 5 shows "" in column 1 and the rounded 5 in column 2.
			return t.kind == column ? AppUtils.roundDecimals(t.quantity, getDecimalPlaces()) : "";
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			String text = value == null ? "" : value.toString().trim();
			// Blank input on the blank entry row is ignored, so clicking through it adds no empty
			// movement.
			if (row >= security.positions.size()) {
				if (text.isEmpty()) {
					return;
				}
			}
			double quantity = 0;
			if (column > 0 && !text.isEmpty()) {
				try {
					// Text that is not a number changes nothing, and on the entry row it adds no
					// movement, because the row is only appended after parsing succeeds.
					quantity = AppUtils.roundDecimals(AppUtils.parseGermanDouble(text), getDecimalPlaces());
				} catch (ParseException e) {
					return; // keine Zahl: Eingabe nicht übernommen
				}
			}
			if (row >= security.positions.size()) {
				security.positions.add(new Transaction());
			}
			Transaction t = security.positions.get(row);
			if (column == 0) {
				t.date = text;
			} else if (!text.isEmpty() || t.kind == column) {
				t.kind = column;
				t.quantity = quantity;
			}
			fireTableDataChanged();
		}
	}
}
