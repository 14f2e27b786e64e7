/*
 * Shows the course costs of one Training object as a table with one row per entry of
 * Training.KINDS. The anonymous model reads and writes the object directly through training.get
 * and training.set, so there is no copy to synchronise and commit only has to end an open cell
 * edit. einrichten fires a data-changed event so the table rereads the object after it has changed
 * elsewhere.
 */
package ch.beldador.et.ag.gaps.training;

import ch.beldador.compos.input.NumField;
import ch.beldador.compos.table.TableWidget;
import ch.beldador.et.ag.utils.data.deductions.WeiterbildungAufstellung;
import ch.beldador.et.lib.gui.BasePanel;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Register "Weiterbildung": die Kurskosten nach Art, der Betrag wird in der Tabelle erfasst.
 */
public class TrainingPanel extends BasePanel {

	private static final long serialVersionUID = 1L;

	private final WeiterbildungAufstellung.Training training;

	/** Tabelle der Kurskosten: eine Zeile je Art */
	public final JTable table;

	public TrainingPanel(WeiterbildungAufstellung.Training training) {
		this.training = training;
		table = new JTable(new AbstractTableModel() {
			private static final long serialVersionUID = 1L;

			@Override
			public int getRowCount() {
				return WeiterbildungAufstellung.Training.KINDS.length;
			}

			@Override
			public int getColumnCount() {
				return 2;
			}

			@Override
			public String getColumnName(int col) {
				return col == 0 ? "Kostenart" : "Betrag";
			}

			@Override
			public boolean isCellEditable(int row, int col) {
				// Only the amount column is editable; the kind labels stay fixed.
				return col == 1;
			}

			@Override
			public Object getValueAt(int row, int col) {
				// Amounts are shown rounded to whole units, e.g. 149.6 appears as 150, while the
				// object keeps its decimals.
				return col == 0 ? WeiterbildungAufstellung.Training.KINDS[row] : Long.valueOf(Math.round(training.get(row)));
			}

			@Override
			public void setValueAt(Object value, int row, int col) {
				// Input that parseNumber cannot read, or a null value, stores 0 instead of keeping
				// the previous amount.
				try {
					training.set(row, NumField.parseNumber(value.toString()));
				} catch (Exception e) {
					training.set(row, 0);
				}
			}
		});
		table.setCellSelectionEnabled(true);
		setLayout(new BorderLayout());
		setBorder(createTitledBorder("Kurskosten"));
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	public void einrichten() {
		((AbstractTableModel) table.getModel()).fireTableDataChanged();
	}

	/** Schliesst eine laufende Eingabe in der Tabelle ab. */
	public void prepare() {
		// A value still being typed reaches setValueAt only when the editor stops, so without this
		// it would not be in the data at commit.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
	}

	/** Übernimmt die Eingaben (die Tabelle schreibt die Beträge direkt in die Daten). */
	public void commit() {
		prepare();
	}

	public void showWarnings() {
		TableWidget.setPanelEnabled(this, "", true);
	}

	public void hideWarnings() {
		TableWidget.setPanelEnabled(this, "", false);
	}

	public void setNames() {
		setName("WB.Kurskosten");
		table.setName("WB.Kurskosten.Tabelle");
	}
}
