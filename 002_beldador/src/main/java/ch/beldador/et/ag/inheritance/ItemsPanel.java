/*
 * Base for the cards of an undivided inheritance, each a two-column table of label and amount
 * edited directly in its cells. Subclasses supply only getItems. The table model reads that list
 * on every call, so edits go straight into the inheritance record. The add and delete buttons
 * change the list and then refresh the table and the total label. abrechnen commits any open cell
 * edit and refuses the card while any item has a blank label.
 */
package ch.beldador.et.ag.inheritance;

import ch.beldador.compos.buttons.DialogButtons;
import ch.beldador.compos.table.TableWidget;
import ch.beldador.et.ag.utils.model.assets.SecurityItem;
import ch.beldador.et.lib.panels.ActionSets;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Karte einer unverteilten Erbschaft mit einer Liste von Positionen (Bezeichnung, Betrag), die
 * direkt in der Tabelle erfasst werden.
 */
abstract class ItemsPanel extends ActionSets {

	private static final long serialVersionUID = 1L;

	protected final InheritancePanel dialog;
	private final String name;
	final JTable table;
	final DialogButtons addButton = new DialogButtons("Neu");
	final DialogButtons deleteButton = new DialogButtons("Löschen");
	final JLabel totalLabel = new JLabel();
	/**
	 * The model keeps no rows of its own. Every call goes through getItems, so the table always
	 * reflects the record's list.
	 */
	private final AbstractTableModel model = new AbstractTableModel() {
		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount() {
			return getItems().size();
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int col) {
			return col == 0 ? "Bezeichnung" : "Betrag";
		}

		@Override
		public Class<?> getColumnClass(int col) {
			return col == 0 ? String.class : Long.class;
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			// Both columns of every row can be edited in place.
			return true;
		}

		@Override
		public Object getValueAt(int row, int col) {
			SecurityItem item = getItems().get(row);
			return col == 0 ? item.getLabel() : Long.valueOf(item.getAmount());
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			SecurityItem item = getItems().get(row);
			if (col == 0) item.setLabel((String) value);
			else item.setAmount(value == null ? 0 : ((Long) value).longValue());
			// Validity is set again after each edit from the label alone: a label of only blanks
			// marks the item invalid, which abrechnen then rejects.
			item.setValid(!item.getLabel().trim().isEmpty());
			updateTotal();
		}
	};

	ItemsPanel(InheritancePanel dialog, String name) {
		this.dialog = dialog;
		this.name = name;
		setLayout(new BorderLayout());
		table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.add(addButton);
		buttonPanel.add(deleteButton);
		buttonPanel.add(totalLabel);
		add(buttonPanel, BorderLayout.SOUTH);
		addButton.addActionListener(e -> {
			getItems().add(new SecurityItem());
			model.fireTableDataChanged();
			// The table must learn about the new row, via the fire call, before it can be
			// selected. With three items after adding, row 2 is selected.
			table.setRowSelectionInterval(getItems().size() - 1, getItems().size() - 1);
		});
		deleteButton.addActionListener(e -> {
			int row = table.getSelectedRow();
			if (row < 0) return;
			// An open cell editor is cancelled first, so it cannot write its value into a row that
			// is removed or has moved.
			if (table.isEditing()) table.getCellEditor().cancelCellEditing();
			getItems().remove(row);
			model.fireTableDataChanged();
			// The label is updated because the removed row's amount no longer counts.
			updateTotal();
		});
	}

	/** Die Positionen der Karte (im Datensatz der Erbschaft). */
	public abstract List<SecurityItem> getItems();

	/** @return Summe der Beträge */
	public long getTotal() {
		long total = 0;
		// An empty list gives 0.
		for (SecurityItem item : getItems()) total += item.getAmount();
		return total;
	}

	private void updateTotal() {
		totalLabel.setText("Total " + getTotal());
	}

	@Override
	public void einrichten() {
		model.fireTableDataChanged();
		updateTotal();
		// The card is shown with setPanelEnabled set to false. abrechnen sets it to true only when
		// it finds an invalid item.
		TableWidget.setPanelEnabled(this, null, false);
	}

	/** Jede Position braucht eine Bezeichnung. */
	@Override
	public boolean abrechnen() {
		// An open cell edit is committed first, so the typed value is stored and its validity
		// updated before the check.
		if (table.isEditing()) table.getCellEditor().stopCellEditing();
		for (SecurityItem item : getItems()) {
			if (!item.isValid()) {
				// The first invalid item stops the loop and the card returns false.
				TableWidget.setPanelEnabled(this, null, true);
				return false;
			}
		}
		TableWidget.setPanelEnabled(this, null, false);
		return true;
	}

	/** Entfernt alle Positionen der Karte. */
	public void clearValue() {
		// Editing is cancelled rather than committed, since every item is removed anyway.
		if (table.isEditing()) table.getCellEditor().cancelCellEditing();
		getItems().clear();
		model.fireTableDataChanged();
		updateTotal();
	}

	@Override
	public void setNames() {
		// Names follow the pattern "Erbschaft.<card>", for example "Erbschaft.Vermoegen.Tabelle"
		// for the assets card's table.
		String t = "Erbschaft." + name;
		setName(t);
		table.setName(t + ".Tabelle");
		addButton.setName(t + ".Neu");
		deleteButton.setName(t + ".Löschen");
		totalLabel.setName(t + ".Total");
	}
}
