/*
 * Edits a child's care entries in a JTable whose model reads and writes data.careEntries directly,
 * so every cell edit, addition or deletion changes the child's data at once. After each change,
 * refreshCareTab redraws the table and updates the disabled total field. abrechnen first ends any
 * open cell edit so that the last typed value reaches the list. It then stores the sum of all
 * costs in betreuungskosten and always returns true.
 */
package ch.beldador.et.ag.child;

import ch.beldador.compos.buttons.DialogButtons;
import ch.beldador.compos.input.NumField;
import ch.beldador.et.ag.utils.model.person.ChildData;
import ch.beldador.et.lib.dialogs.DataPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Karte "Drittbetreuung" des Kinderdialogs: die Betreuungsverhältnisse des Kindes (Betreuungsperson
 * bzw. Einrichtung und Kosten im Steuerjahr). Ihre Summe sind die Kosten der Drittbetreuung des
 * Kindes (Seite "Kinderbetreuungskosten").
 */
public class CareTab extends DataPanel<ChildData> {

	private static final long serialVersionUID = 1L;

	/**
	 * Column 0 is the carer's name and column 1 is the cost; getValueAt and setValueAt switch on
	 * this order.
	 */
	static final String[] COLUMNS = { "Betreuungsperson/Einrichtung", "Kosten" };

	final AbstractTableModel model = new AbstractTableModel() {
		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount() {
			return getCareEntries().size();
		}

		@Override
		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int col) {
			return COLUMNS[col];
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			// Every cell is editable, including the cost column.
			return true;
		}

		@Override
		public Object getValueAt(int row, int col) {
			ChildData.CareEntry entry = getCareEntries().get(row);
			// The cost is shown rounded to a whole number: 249.6 displays as 250, while the stored
			// value and the total keep the decimals.
			return col == 0 ? entry.betreuer : (Object) Math.round(entry.kosten);
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			ChildData.CareEntry entry = getCareEntries().get(row);
			if (col == 0) {
				entry.betreuer = value.toString();
			} else {
				try {
					// If parsing throws, the cost becomes 0 instead of keeping the previous value.
					entry.kosten = NumField.parseNumber(value.toString());
				} catch (Exception e) {
					entry.kosten = 0;
				}
			}
			// Refreshing after every cell write keeps the total field in step with the table.
			refreshCareTab();
		}
	};
	final JTable table = new JTable(model);
	final DialogButtons addButton = new DialogButtons("Neu");
	final DialogButtons deleteButton = new DialogButtons("Löschen");
	/**
	 * Display only; its value always comes from getTotal and is never read back.
	 */
	final NumField totalField = new NumField();

	public CareTab(ChildData data) {
		super(data);
		setLayout(new BorderLayout());
		JScrollPane scroll = new JScrollPane(table);
		scroll.setBorder(createTitledBorder("Betreuung durch Drittpersonen (Belege beilegen)"));
		add(scroll, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(addButton);
		buttons.add(deleteButton);
		buttons.add(new JLabel("Total Kosten"));
		// Disabled so that the total can only change through the table.
		totalField.setEnabled(false);
		buttons.add(totalField);
		add(buttons, BorderLayout.SOUTH);
		addButton.addActionListener(e -> {
			// A new entry is appended with CareEntry's default values and shown at once.
			getCareEntries().add(new ChildData.CareEntry());
			refreshCareTab();
		});
		deleteButton.addActionListener(e -> {
			int row = table.getSelectedRow();
			// Nothing happens when no row is selected, because getSelectedRow then returns -1.
			if (row >= 0) {
				getCareEntries().remove(row);
				refreshCareTab();
			}
		});
	}

	/** die Betreuungsverhältnisse des Kindes */
	public List<ChildData.CareEntry> getCareEntries() {
		// The table model and the total both read this list, so it is the single source for what
		// is shown and what is summed.
		return data.careEntries;
	}

	/** Zeigt die Betreuungsverhältnisse und ihr Total nach dem Stand des Kindes. */
	public void refreshCareTab() {
		model.fireTableDataChanged();
		// The model is notified before the total is set.
		totalField.setValue(getTotal());
	}

	/**
	 * A plain sum of all kosten; an empty list gives 0.
	 */
	double getTotal() {
		double sum = 0;
		for (ChildData.CareEntry entry : getCareEntries()) {
			sum += entry.kosten;
		}
		return sum;
	}

	@Override
	public void einrichten() {
		// Refreshing here shows the child's current entries and total every time the tab is set
		// up.
		helpNr = 119;
		refreshCareTab();
	}

	@Override
	public boolean abrechnen() {
		// Without stopping the editor, a value still being typed would not yet have passed through
		// setValueAt and would be missing from the total.
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
		// The care entries are not validated.
		data.betreuungskosten = getTotal();
		return true;
	}

	@Override
	public void setNames() {
		String prefix = "Kinder.Drittbetreuung";
		setName(prefix);
		table.setName(prefix + ".Tabelle");
		addButton.setName(prefix + ".Neu");
		deleteButton.setName(prefix + ".Löschen");
		totalField.setName(prefix + ".Total");
	}
}
