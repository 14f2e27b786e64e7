/*
 * Provides the editable table of description and amount lines inside the disability entry being
 * edited, backed by the static DisabilityCostsPanel.model.entries list. The EditableTablePanel
 * base builds the table through createModel, and EntriesModel binds to that list when it is
 * constructed. The model parses typed amounts, and getStatus judges from each row's content
 * whether the row counts as modified, new or deleted. The usual yes/no question is hidden, so the
 * table is always shown.
 */
package ch.beldador.et.ag.disability;

import ch.beldador.compos.input.NumField;
import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.utils.data.records.DisabilityEntry;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.table.EditableTablePanel;

import javax.swing.table.TableCellEditor;

/**
 * Tabelle der effektiven behinderungsbedingten Kosten des Eintrags, den
 * {@link DisabilityCostsPanel} bearbeitet: Bezeichnung und Betrag je Zeile.
 */
class EntriesPanel extends EditableTablePanel<DisabilityEntry.Entry> {

	private static final long serialVersionUID = 1L;

	class EntriesModel extends EditableTableModel {
		private static final long serialVersionUID = 1L;

		EntriesModel() {
			columns = new String[] { "Bezeichnung", "Betrag", "" };
			// The list is read once, when the model is built, so DisabilityCostsPanel.model must
			// already hold the entry being edited.
			lst = getRecordList();
			// One editor per column: a text cell for the description, a list cell for the amount,
			// and the base's delete editor for the third column, which has no header.
			cellEditors = new TableCellEditor[] { new FieldCellEditor(new FieldCell(), table),
					new FieldCellEditor(new ListFieldCell(), table), deleteEditor };
		}

		@Override
		public Object getValueAt(DisabilityEntry.Entry entry, int col) {
			switch (col) {
			case 0: return entry.description;
			// The amount is cast to long for display, which drops the decimals: 12.70 shows 12.
			case 1: return Long.valueOf((long) entry.amount);
			default: return null;
			}
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			DisabilityEntry.Entry entry = lst.get(row);
			if (col == 0) {
				entry.description = value.toString();
			} else if (col == 1) {
				try {
					// Input that cannot be parsed, such as "abc", stores 0 instead of raising an
					// error.
					entry.amount = NumField.parseNumber(value.toString());
				} catch (Exception e) {
					entry.amount = 0;
				}
			}
		}

		@Override
		public int getStatus(DisabilityEntry.Entry entry) {
			// A row with both a description and a nonzero amount counts as modified, a blank row
			// as deleted, and a half-filled row, such as a description with amount 0, as new.
			return !entry.description.isEmpty() && entry.amount != 0 ? STATE_MODIFIED : entry.isBlank() ? STATE_DELETED : STATE_NEW;
		}

		/** @return Betrag der Zeile */
		public double amountAt(int row) {
			// Returns the stored amount with its decimals, unlike the column 1 display.
			return lst.get(row).amount;
		}
	}

	EntriesPanel() {
		// die Tabelle steht ohne Ja/Nein-Frage
		jaButton.getParent().setVisible(false);
		mainPanel.setVisible(true);
		// The layout is replaced and mainPanel is placed in the centre alone.
		setLayout(new java.awt.BorderLayout());
		add(mainPanel, java.awt.BorderLayout.CENTER);
	}

	@Override
	public boolean hasJaNeinOption() {
		return false;
	}

	@Override
	public EntriesModel createModel() {
		return new EntriesModel();
	}

	public EntriesModel getModel() {
		// The cast holds because createModel always builds an EntriesModel.
		return (EntriesModel) table.getModel();
	}

	@Override
	public RecordList<DisabilityEntry.Entry> getRecordList() {
		return DisabilityCostsPanel.model.entries;
	}

	@Override
	public DisabilityEntry.Entry createRecord() {
		return new DisabilityEntry.Entry();
	}

	/** @return neue, leere Zeile */
	public DisabilityEntry.Entry newEntry() {
		return createRecord();
	}

	@Override
	public String getTitle() {
		return "Effektive Kosten (Arztzeugnis und Belege beilegen)";
	}

	/** Zeigt die Tabelle nach einer zurückgewiesenen Übernahme wieder mit allen Zeilen. */
	public void reset() {
		// The table is refreshed first, then the surrounding view.
		table.refresh();
		refreshView();
	}

	/** @return Breite aller Spalten */
	public int getContentWidth() {
		return table.getColumnModel().getTotalColumnWidth();
	}
}
