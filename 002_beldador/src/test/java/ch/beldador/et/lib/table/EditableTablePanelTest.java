/*
 * Drives EditableTablePanel through a small subclass with date, description and amount columns,
 * the way a user does: clicking cells, typing and tabbing, double-clicking below the table,
 * pressing delete, and switching between Ja and Nein. Every action runs through step() on the
 * event thread, and abrechnen decides at the end which rows are kept, using the status that
 * getStatus gives each row.
 */
package ch.beldador.et.lib.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableCellEditor;

import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.compos.input.NumField;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.records.EditableRecord;

class EditableTablePanelTest {

	/** Unterhaltskosten wie in der Liegenschaftsmaske: Datum, Leistung, Betrag. */
	static class Upkeep extends EditableRecord {
		/**
		 * Start empty, not null, so isBlank and getStatus can call isEmpty directly.
		 */
		String date = "", service = "";
		double amount;

		@Override
		public boolean isBlank() {
			return date.isEmpty() && service.isEmpty() && amount == 0;
		}
	}

	/** Liste der Unterhaltskosten, gebaut wie die Unterklassen des Programms. */
	static class UpkeepPanel extends EditableTablePanel<Upkeep> {
		final RecordList<Upkeep> list = new RecordList<>();

		class UpkeepModel extends EditableTableModel {
			UpkeepModel() {
				// The fourth, unnamed column is the delete column, served by deleteEditor.
				columns = new String[] { "Datum", "Leistung", "Betrag", "" };
				lst = list;
				cellEditors = new TableCellEditor[] { new FieldCellEditor(new TextFieldCell(), table),
						new FieldCellEditor(new FieldCell(), table), new FieldCellEditor(new ListFieldCell(), table),
						deleteEditor };
			}

			@Override
			public Object getValueAt(Upkeep u, int col) {
				switch (col) {
					case 0: return u.date;
					case 1: return u.service;
					// Shown as a whole number; the cast drops any fraction.
					case 2: return Long.valueOf((long) u.amount);
				}
				return null;
			}

			@Override
			public void setValueAt(Object value, int row, int col) {
				Upkeep u = lst.get(row);
				switch (col) {
					case 0: u.date = value.toString(); break;
					case 1: u.service = value.toString(); break;
					case 2:
						try {
							// Unparsable text becomes 0, which getStatus then treats as a missing
							// amount.
							u.amount = NumField.parseNumber(value.toString());
						} catch (Exception e) {
							u.amount = 0;
						}
						break;
				}
			}

			@Override
			public int getStatus(Upkeep u) {
				// Example: 28.02.2024, Dachreparatur, 0 is neither complete nor blank, so it is
				// STATE_NEW, which makes abrechnen fail in the second test; an all-empty row is
				// STATE_DELETED and is dropped.
				boolean complete = AppUtils.parseGermanDate(u.date) != null && !u.service.isEmpty() && u.amount != 0;
				return complete ? STATE_MODIFIED : u.isBlank() ? STATE_DELETED : STATE_NEW;
			}
		}

		UpkeepPanel() {
			// The list starts answered with Ja, so the table is usable at once.
			list.ja = true;
		}

		@Override
		public UpkeepModel createModel() {
			return new UpkeepModel();
		}

		@Override
		public RecordList<Upkeep> getRecordList() {
			return list;
		}

		@Override
		public Upkeep createRecord() {
			return new Upkeep();
		}

		@Override
		public String getTitle() {
			return "Liste der effektiven Liegenschaftsunterhaltskosten";
		}

		/** Klickt in die Zelle, wie der Benutzer eine Eingabe beginnt. */
		void click(int row, int col) {
			// Selecting the row and column first makes GoRight move on from this cell.
			table.setRowSelectionInterval(row, row);
			table.setColumnSelectionInterval(col, col);
			table.editCellAt(row, col);
		}

		/** Tippt den Text in die Zelle in Bearbeitung und geht mit Tab zur nächsten. */
		void enter(String text) {
			((JTextField) table.getEditorComponent()).setText(text);
			// The table's own Tab action stores the typed text and starts editing the next cell.
			table.getActionMap().get("GoRight").actionPerformed(null);
		}
	}

	/** Jeder Schritt auf dem Event-Thread; was er dort anstösst (invokeLater), läuft vor dem nächsten. */
	private static void step(Runnable step) throws Exception {
		SwingUtilities.invokeAndWait(step);
		// Two empty rounds let a task posted from inside a posted task also run.
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
	}

	@Test
	void rowsAreAddedEditedAndDeleted() throws Exception {
		UpkeepPanel panel = new UpkeepPanel();
		step(panel::einrichten);
		// einrichten leaves one empty row to type into.
		assertEquals(1, panel.table.getRowCount());

		step(() -> {
			panel.click(0, 0);
			panel.enter("15.03.2024");
			panel.enter("Malerarbeiten");
			panel.enter("1200");
		});
		Upkeep painting = panel.list.get(0);
		assertEquals("15.03.2024", painting.date);
		assertEquals("Malerarbeiten", painting.service);
		assertEquals(1200, painting.amount);

		// Doppelklick unter die Tabelle fügt eine Zeile an
		step(() -> panel.scrollPane.dispatchEvent(new MouseEvent(panel.scrollPane, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false)));
		assertEquals(2, panel.table.getRowCount());
		step(() -> {
			panel.click(1, 0);
			panel.enter("20.04.2024");
			panel.enter("Heizungsservice");
			panel.enter("350");
		});

		// Löschknopf der ersten Zeile; unten bleibt eine leere Zeile zum Erfassen
		step(() -> {
			panel.table.setRowSelectionInterval(0, 0);
			Rectangle cell = panel.table.getCellRect(0, 3, false);
			// Clicks 2 pixels inside the cell of column 3, the delete column.
			panel.table.dispatchEvent(new MouseEvent(panel.table, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 2, cell.y + 2, 1, false));
		});
		assertEquals(2, panel.list.size());
		assertEquals("Heizungsservice", panel.list.get(0).service);
		assertTrue(panel.list.get(1).isBlank());

		// The blank bottom row is dropped, leaving only the complete one.
		step(() -> assertTrue(panel.abrechnen()));
		assertEquals(1, panel.list.size());
		assertEquals("20.04.2024", panel.list.get(0).date);
		assertEquals(350, panel.list.get(0).amount);
	}

	@Test
	void rejectedCellValueIsRefusedAndIncompleteRowIsNotAccepted() throws Exception {
		UpkeepPanel panel = new UpkeepPanel();
		step(panel::einrichten);

		step(() -> {
			panel.click(0, 0);
			// 31.02 is no valid date: the editor stays open on column 0 and the record is not
			// changed.
			panel.enter("31.02.2024");
		});
		assertTrue(panel.table.isEditing());
		assertEquals(0, panel.table.getEditingColumn());
		assertEquals(0, panel.table.getSelectedColumn());
		assertEquals("", panel.list.get(0).date);

		step(() -> {
			// Typing goes on in the editor that is still open.
			panel.enter("28.02.2024");
			panel.enter("Dachreparatur");
		});
		assertEquals("28.02.2024", panel.list.get(0).date);

		// ohne Betrag ist die Zeile unvollständig: die Liste wird nicht übernommen und rot markiert
		step(() -> assertFalse(panel.abrechnen()));
		assertEquals("Dachreparatur", panel.list.get(0).service);
		assertEquals(Color.RED, ((TitledBorder) panel.contentPanel.getBorder()).getTitleColor());
	}

	@Test
	void answeringNeinDiscardsTheRowsOnlyWhenConfirmed() throws Exception {
		UpkeepPanel panel = new UpkeepPanel();
		step(panel::einrichten);
		step(() -> {
			panel.click(0, 0);
			panel.enter("15.03.2024");
			panel.enter("Malerarbeiten");
		});

		DialogAnswer answer = DialogAnswer.clicking("Nein");
		// Answering Nein to the confirmation keeps Ja selected and the data intact.
		step(panel.neinButton::doClick);
		assertEquals("Beim Wechsel werden die erfassten Daten dieser Maske gelöscht!\nMöchten Sie wechseln?", answer.message());
		assertTrue(panel.jaButton.isSelected());
		assertEquals("Malerarbeiten", panel.list.get(0).service);

		DialogAnswer.clicking("Ja");
		// Confirmed with Ja, the rows are discarded.
		step(panel.neinButton::doClick);
		assertTrue(panel.list.isEmpty());
		step(() -> assertTrue(panel.abrechnen()));
		// After abrechnen the list records Nein.
		assertFalse(panel.list.ja);
	}
}
