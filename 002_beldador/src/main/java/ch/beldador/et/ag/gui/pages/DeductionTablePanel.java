package ch.beldador.et.ag.gui.pages;

import ch.beldador.compos.input.NumField;
import ch.beldador.et.ag.utils.data.records.DeductionEntry;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.table.EditableTablePanel;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableCellEditor;

/**
 * Tabelle der Positionen eines Abzugs mit der Frage, ob es solche gibt: Bezeichnung und Betrag
 * je Zeile, direkt in der Tabelle erfasst.
 */
public class DeductionTablePanel extends EditableTablePanel<DeductionEntry> {

	private static final long serialVersionUID = 1L;

	private final RecordList<DeductionEntry> list;
	private final String title;
	private final String column;

	class EntriesModel extends EditableTableModel {
		private static final long serialVersionUID = 1L;

		EntriesModel() {
			columns = new String[] { column, "Betrag", "" };
			lst = list;
			cellEditors = new TableCellEditor[] { new FieldCellEditor(new FieldCell(), table),
					new FieldCellEditor(new ListFieldCell(), table), deleteEditor };
		}

		@Override
		public Object getValueAt(DeductionEntry entry, int col) {
			switch (col) {
			case 0: return entry.description;
			case 1: return Long.valueOf(Math.round(entry.amount));
			default: return null;
			}
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			DeductionEntry entry = lst.get(row);
			if (col == 0) {
				entry.description = value.toString();
			} else if (col == 1) {
				try {
					entry.amount = NumField.parseNumber(value.toString());
				} catch (Exception e) {
					entry.amount = 0;
				}
			}
			fireTableRowsUpdated(row, row);
		}

		@Override
		public int getStatus(DeductionEntry entry) {
			return !entry.description.isEmpty() && entry.amount != 0 ? STATE_MODIFIED : entry.isBlank() ? STATE_DELETED : STATE_NEW;
		}
	}

	/**
	 * @param list die Positionen in den Daten
	 * @param question Frage, ob es Positionen gibt
	 * @param title Titel der Tabelle
	 * @param column Titel der Spalte der Bezeichnung
	 */
	public DeductionTablePanel(RecordList<DeductionEntry> list, String question, String title, String column) {
		this.list = list;
		this.title = title;
		this.column = column;
		// der Rahmen der Tabelle entstand vor dem Titel; die Frage steht im Rahmen der Ja/Nein-Felder
		((TitledBorder) contentPanel.getBorder()).setTitle(title);
		((TitledBorder) ((JComponent) jaButton.getParent()).getBorder()).setTitle(question);
		setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.CENTER);
	}

	@Override
	public EntriesModel createModel() {
		return new EntriesModel();
	}

	@Override
	public RecordList<DeductionEntry> getRecordList() {
		return list;
	}

	@Override
	public DeductionEntry createRecord() {
		return new DeductionEntry();
	}

	@Override
	public String getTitle() {
		return title;
	}

	/** @return Summe der Beträge */
	public static double sum(RecordList<DeductionEntry> list) {
		double sum = 0;
		for (DeductionEntry entry : list) {
			sum += entry.amount;
		}
		return sum;
	}
}
