/*
 * Lets a user edit a list of records in a table, with keyboard navigation between cells, a
 * delete-button column and an optional Ja/Nein question that shows or hides the table. The
 * constructor builds the layout and key bindings, and einrichten must run afterwards to install
 * the model from createModel, which has to be an EditableTableModel, together with its editors,
 * renderers and listeners. moveSelection, focusEditor and the delete button keep a blank row at
 * the end by calling addRow, which appends to the shared record list from getRecordList. abrechnen
 * commits the table: it drops rows with status 0, clears modified flags and reports whether any
 * row or the Ja/Nein answer is invalid.
 */
package ch.beldador.et.lib.table;

import ch.beldador.compos.HelpLink;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.combo.ComboBoxBase;
import ch.beldador.compos.buttons.DialogButtons;
import ch.beldador.compos.input.DateField;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.table.TableModelBase;
import ch.beldador.compos.table.TableWidget;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.records.EditableRecord;
import ch.beldador.et.lib.data.Record;
import ch.beldador.et.lib.data.RecordList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A panel for editing a list of records in a
 * table.
 * As an implementation detail, a EditableTablePanel contains a TableWidget and
 * is therefore rather tightly coupled to that class.
 *
 * @param <DATA> the type of data
 */
public abstract class EditableTablePanel<DATA extends Record> extends PanelBase<DATA> implements EditableCompo<DATA> {

	/** Frage, Hinweise und Tabelle; die Maske, die das Panel enthält, zeigt es */
	public JPanel mainPanel = new JPanel();
	/**
	 * Holds the Ja/Nein radio buttons in grid row 1 of mainPanel; the constructor shows it only
	 * when hasJaNeinOption is true.
	 */
	JPanel checkPanel = new JPanel();
	/**
	 * Groups both radio buttons; its action listener routes every change to onJaNeinChanged.
	 */
	public final RadioGroup toggleGroup = new RadioGroup();
	public final RadioButton neinButton = new RadioButton();
	public final RadioButton jaButton = new RadioButton();
	/**
	 * Filled by showInfo with text and a link taken from the tooltip text.
	 */
	protected HelpLink hintLabel = new HelpLink();

	/**
	 * Placed in grid row 2 of mainPanel by showInfo; the fixed insets leave an 8-pixel gap below
	 * the hint.
	 */
	protected JPanel infoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)) {

		public Insets getInsets() {
			return new Insets(0, 0, 8, 0);
		}
	};

	/**
	 * Equal to the KeyEvent codes for the arrow keys; moveSelection switches on them, and the
	 * constructor passes the same literals to MoveAction.
	 */
	protected static final int KEY_UP = 38;
	protected static final int KEY_DOWN = 40;
	protected static final int KEY_LEFT = 37;
	protected static final int KEY_RIGHT = 39;

	public final EditableTableModel getTableModel() {
		// Throws ClassCastException if the installed model is not an EditableTableModel.
		return (EditableTableModel) getTable().getModel();
	}

	/**
	 * Does nothing for null text; otherwise puts the hint label into the info panel and the info
	 * panel below the Ja/Nein row.
	 */
	public void showInfo(String text, String tooltipText) {

		if (text == null)
			return;

		mainPanel.add(infoPanel, new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
		infoPanel.add(hintLabel);
		hintLabel.setLink(tooltipText);
		hintLabel.setText(text);
	}

	/**
	 * Must run after construction: it installs the model and the listeners that drive navigation,
	 * then calls super.einrichten before syncing the Ja/Nein buttons.
	 */
	@Override
	public void einrichten() {

		EditableTableModel tableModel;
		// Any failure here, including a model of the wrong type, ends in a RuntimeException.
		try {
			tableModel = (EditableTableModel) createModel();
			tableModel.nameEditorComponents();
		} catch (Exception exc) {
			throw new RuntimeException("Fataler Fehler! Ist das Model vom Typ EditableTableModel?");
		}

		table.setTableModel(tableModel);
		// An even click count triggers the action, so clicks 2 and 4 in a quick series each do and
		// click 3 does not: the selection runs along the editable cells, then a row is appended
		// unless the list refuses.
		scrollPane.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent evt) {

				if ((evt.getClickCount() % 2) == 0) {

					advanceThroughEditableCells();

					if (addRow())
						table.refresh();
					else
						MessageDialog.showNoticeTitled("Maximale Anzahl ist erreicht.", "Limit erreicht.");
				}
			}
		});
		// After Enter, Return or Tab is released, the move to the next cell is deferred with
		// invokeLater so it runs after the table has handled the key itself.
		table.addKeyListener(new KeyListener() {

			@Override
			public void keyPressed(KeyEvent keyevent) {}

			@Override
			public void keyReleased(KeyEvent keyevent) {
				char c = keyevent.getKeyChar();
				if (c == '\n' || c == '\r' || c == '\t') {
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							EditableTablePanel.this.moveSelection(KEY_RIGHT);
						}
					});
				}

			}

			@Override
			public void keyTyped(KeyEvent keyevent) {}
		});
		// Needs cellEditors to have at least as many entries as columns; an editor that is also a
		// renderer, as DeleteButtonCell is, also paints its column.
		for (int j = 0; j < tableModel.columns.length; j++) {
			table.getColumnModel().getColumn(j).setCellEditor(tableModel.cellEditors[j]);
			if (tableModel.cellEditors[j] instanceof TableCellRenderer) {
				table.getColumnModel().getColumn(j).setCellRenderer((TableCellRenderer) tableModel.cellEditors[j]);
			}
		}

		// Mode 0 is single selection, so one row at a time.
		table.setSelectionMode(0);
		// Row and column selection changes both go to focusEditor, which defers focusing and may
		// append a blank row.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent listselectionevent) {
				EditableTablePanel.this.focusEditor();
			}
		});
		table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

			@Override
			public void columnAdded(TableColumnModelEvent tablecolumnmodelevent) {}

			@Override
			public void columnRemoved(TableColumnModelEvent tablecolumnmodelevent) {}

			@Override
			public void columnMoved(TableColumnModelEvent tablecolumnmodelevent) {}

			@Override
			public void columnMarginChanged(ChangeEvent changeevent) {}

			@Override
			public void columnSelectionChanged(ListSelectionEvent listselectionevent) {
				EditableTablePanel.this.focusEditor();
			}
		});
		// Cell selection makes both the selected row and the selected column meaningful, which
		// moveSelection relies on.
		table.setCellSelectionEnabled(true);
		// The delete button is only painted as a renderer, so every mouse event on the table is
		// passed on to it here.
		table.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent mouseevent) {
				EditableTablePanel.this.forwardMouseToButton(mouseevent);
			}

			@Override
			public void mousePressed(MouseEvent mouseevent) {
				EditableTablePanel.this.forwardMouseToButton(mouseevent);
			}

			@Override
			public void mouseReleased(MouseEvent mouseevent) {
				EditableTablePanel.this.forwardMouseToButton(mouseevent);
			}

			@Override
			public void mouseEntered(MouseEvent mouseevent) {
				EditableTablePanel.this.forwardMouseToButton(mouseevent);
			}

			@Override
			public void mouseExited(MouseEvent mouseevent) {
				EditableTablePanel.this.forwardMouseToButton(mouseevent);
			}
		});
		// When the Ja flag is set and the table is empty or its last row has a status other than
		// 0, a blank row is appended so there is always a row to type into.
		if (getRecordList().ja
				&& (tableModel.getRowCount() == 0 || tableModel.getRowStatus(tableModel.getRowCount() - 1) != 0)) {
			addRow();
			table.refresh();
		}
		super.einrichten();

		// Without a Ja/Nein option the Ja button is always selected, which keeps the table visible
		// in onJaNeinChanged.
		if (this.hasJaNeinOption() && !getRecordList().ja)
			neinButton.setSelected(true);
		else
			jaButton.setSelected(true);
		if (this.hasJaNeinOption()) {
			contentPanel.setVisible(getRecordList().ja);

		}
	}

	/**
	 * Works out the cell under the mouse; the row is y divided by the fixed row height, so with
	 * height 20, y = 45 gives row 2. Only events over the last column are re-sent to the delete
	 * button, in button coordinates; any exception, for example a renderer that is not a
	 * DeleteButtonCell, is ignored.
	 */
	void forwardMouseToButton(MouseEvent evt) {

		try {
			int col = table.getColumnModel().getColumnIndexAtX(evt.getX());
			int row = evt.getY() / table.getRowHeight();

			// A point outside all columns gives column -1, which also leaves here.
			if (col != table.getColumnCount() - 1)
				return;
			if (row >= table.getRowCount() || row < 0 || col >= table.getColumnCount() || col < 0)
				return;

			DeleteButtonCell btnCell = (DeleteButtonCell) table.getColumnModel().getColumn(col).getCellRenderer();
			JButton button = btnCell.deleteButton;
			button.dispatchEvent(SwingUtilities.convertMouseEvent(table, evt, button));
		} catch (Exception exc) {}
	}

	/**
	 * Commits the table and returns true when the content is valid; on failure it leaves the table
	 * editable with a fresh row.
	 */
	public boolean abrechnen() {

		// Moving to the next cell makes the table stop the current edit first, so typed text
		// reaches the model before the checks.
		moveSelection(KEY_RIGHT);

		// Stores the answer in the list's ja flag; under the HISTORY action set it returns at
		// once, false only for Ja with an empty list, and skips the row cleanup below.
		if (hasJaNeinOption()) {
			getRecordList().ja = jaButton.isSelected();
			if (ActionSets.isActionSet(ActionSets.ActionId.HISTORY)) {
				if (jaButton.isSelected() && getRecordList().isEmpty())
					return false;
				else
					return true;
			}
		}
		boolean error = false;
		EditableTableModel tableModelEd = (EditableTableModel) getTable().getModel();
		RecordList list = getRecordList();
		// Drops any editor still open so that it cannot write into a row after the cleanup.
		TableCellEditor cellEditor = table.getCellEditor();
		if (cellEditor != null) {
			cellEditor.cancelCellEditing();
		}
		table.clearSelection();
		table.refresh();
		// Walks backwards so that removing row i does not shift rows not yet visited; with 3 rows,
		// removing index 2 leaves indices 1 and 0 valid.
		for (int i = tableModelEd.getRowCount() - 1; i >= 0; i--) {
			// Uses the same index for the record list and the model, so both must list the records
			// in the same order.
			Record rec = list.get(i);
			switch (tableModelEd.getRowStatus(i)) {
				// A row with status -1 is an error unless its record is an EditableRecord that is
				// blank, which lets the trailing blank row pass.
				case -1:
					if (!(rec instanceof EditableRecord) || !(((EditableRecord) rec).isBlank())) {
						error = true;
					}
					break;
				case 0:
					list.remove(i);
					break;
				case 1:
					if (rec instanceof EditableRecord) {
						((EditableRecord) rec).setModified(false);
					}
					break;
				default:
					break;
			}
		}
		// Answering Ja while no records remain is also an error.
		if (hasJaNeinOption()) {
			error |= list.ja && list.isEmpty();
		}
		// On error the panel is re-enabled and gets a new row, and the whole table is repainted.
		if (error) {
			enablePanel();
			addRow();
			getTableModel().fireTableDataChanged();
		}
		return !error;
	}

	/**
	 * Moves right at least once, then keeps moving while the selected cell is editable, so it
	 * stops on the first non-editable cell, such as the delete column. Because moving right from
	 * the bottom-right cell stays put, the counter caps the loop at 101 further moves.
	 */
	public void advanceThroughEditableCells() {

		int r = 1;
		moveSelection(KEY_RIGHT);
		int i = table.getSelectedRow();
		int j = table.getSelectedColumn();

		while (i > -1 && j > -1 && getTableModel().isCellEditable(table.getSelectedRow(), table.getSelectedColumn())) {
			moveSelection(KEY_RIGHT);
			i = table.getSelectedRow();
			j = table.getSelectedColumn();
			if (r++ > 100)
				break;
		}
	}

	/**
	 * Computes the target cell for an arrow-key code, selects it, opens its editor and focuses
	 * that editor. Nothing happens without a selected cell or for an unknown code, and every
	 * exception is ignored.
	 */
	protected void moveSelection(int direction) {

		try {
			int j = table.getSelectedColumn();
			int i = table.getSelectedRow();
			if (i == -1 || j == -1)
				return;
			int j1 = j;
			int i1 = i;

			switch (direction) {
				case KEY_LEFT:
					// LEFT from the top-left cell stays where it is.
					if (j == 0 && i == 0) {
						j1 = j;
						i1 = i;
					} else if (j == 0) {
						j1 = table.getColumnCount() - 1;
						i1 = i - 1;
						if (table.getRowCount() == i1)
							return;
					} else {
						j1 = j - 1;
						i1 = i;
					}
					break;
				case KEY_UP:
					j1 = j;
					// UP stops at row 0.
					i1 = i > 0 ? i - 1 : 0;
					break;
				case KEY_RIGHT:
					// RIGHT from the bottom-right cell stays where it is.
					if (j == table.getColumnCount() - 1 && i == table.getRowCount() - 1) {
						j1 = j;
						i1 = i;
					} else if (j == table.getColumnCount() - 1) {
						j1 = 0;
						i1 = i + 1;
						if (table.getRowCount() == i1)
							return;
					} else {
						j1 = j + 1;
						i1 = i;
					}
					break;
				case KEY_DOWN:
					j1 = j;
					// DOWN from the last row wraps to row 0; with 5 rows, row 4 goes to row 0.
					i1 = i < table.getRowCount() - 1 ? i + 1 : 0;
					break;
				default:
					return;
			}

			table.setColumnSelectionInterval(j1, j1);
			table.setRowSelectionInterval(i1, i1);
			// JTable stops the current edit before opening the new one; if FieldCellEditor refuses
			// to stop, the new editor is not opened.
			table.editCellAt(i1, j1);
			focusEditor();
			// Clears the modified flag of the row just left, i, when its status is 1.
			try {
				EditableTableModel tablemodelEd = (EditableTableModel) getTable().getModel();
				Object obj = tablemodelEd.getDisplayedList().get(i);
				if (obj instanceof EditableRecord && tablemodelEd.getRowStatus(i) == 1)
					((EditableRecord) obj).setModified(false);
			} catch (Exception exception) {

			}
		} catch (Exception e) {}

	}

	/**
	 * Returns false when the list refuses more records; it does not refresh the table, so callers
	 * must do that.
	 */
	public boolean addRow() {
		if (!getRecordList().canAdd())
			return false;
		Record newRecord = (createRecord());
		getRecordList().add(newRecord);
		return true;
	}

	/**
	 * Deferred with invokeLater and skipped under the PRINT action set. If the last record has
	 * status 1, it appends a blank row and repaints that row instead of focusing anything;
	 * otherwise it focuses the selected column's editor component.
	 */
	void focusEditor() {

		if (ActionSets.isActionSet(ActionSets.ActionId.PRINT)) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				try {
					RecordList recordlist = getRecordList();
					if (contentPanel.isShowing()) {
						EditableTableModel tablemodelEd = (EditableTableModel) getTable().getModel();
						// An empty list gives index -1; the exception is caught and the method
						// goes on to focus the editor.
						if (tablemodelEd.getRowStatus(recordlist.size() - 1) == 1) {
							addRow();
							// Repaints each cell of the new last row.
							for (int j = 0; j < tablemodelEd.cellEditors.length; j++)
								tablemodelEd.fireTableCellUpdated(recordlist.size() - 1, j);

							// If the user was in the last column, editing continues in the first
							// cell of the new row after a further deferral, and the call to
							// focusEditor then focuses its editor.
							if (table.getSelectedColumn() == table.getColumnCount() - 1) {
								SwingUtilities.invokeLater(new Runnable() {

									public void run() {
										table.setColumnSelectionInterval(0, 0);
										table.setRowSelectionInterval(table.getRowCount() - 1, table.getRowCount() - 1);
										table.editCellAt(table.getRowCount() - 1, 0);
										focusEditor();
									}
								});
							}
							return;
						}
					}
				} catch (Exception exc) {}

				try {

					// Only works for DefaultCellEditor columns; for the delete column, or with no
					// selected column, the cast or lookup fails and nothing is focused.
					DefaultCellEditor cellEditor = (DefaultCellEditor) table.getColumnModel()
							.getColumn(table.getSelectedColumn()).getCellEditor();
					JComponent component = (JComponent) cellEditor.getComponent();
					if (component == null)
						return;
					component.requestFocus();
					// Selecting all text lets typing replace the old value.
					if (component instanceof JTextField) {
						((JTextField) component).selectAll();
					}
					if (table.getRowCount() > 0) {
						// Scrolls to column 0 of the selected row.
						table.scrollRectToVisible(table.getCellRect(table.getSelectedRow(), 0, true));
					}
				} catch (Exception exception) {}

			}
		});
	}

	/**
	 * Builds the mainPanel grid: row 0 is the hint text, row 1 the Ja/Nein buttons, row 2 the info
	 * line and row 3 the table. It calls getHintText, hasJaNeinOption, getTitle and isWrapping,
	 * which run before any subclass fields are set.
	 */
	public EditableTablePanel() {

		mainPanel.setLayout(new GridBagLayout());
		mainPanel.add(checkPanel, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		// The hint pane is added only for non-empty hint text and is read-only and not focusable.
		if (!AppUtils.isNullOrEmpty(getHintText())) {
			JTextPane textPane = new JTextPane();
			AppUtils.stylePane(textPane);
			textPane.setFocusable(false);
			textPane.setBackground(null);
			textPane.setEditable(false);
			textPane.setText(getHintText());
			mainPanel.add(textPane, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		}

		jaButton.setMargin(new Insets(2, 2, 2, 10));
		jaButton.setText("Ja");
		jaButton.setMnemonic('j');
		neinButton.setText("Nein");
		neinButton.setMnemonic('n');
		checkPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		checkPanel.setBorder(createTitledBorder());
		checkPanel.add(jaButton);
		checkPanel.add(neinButton);
		toggleGroup.add(neinButton);
		toggleGroup.add(jaButton);
		toggleGroup.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent actionevent) {
				EditableTablePanel.this.onJaNeinChanged();
			}
		});
		checkPanel.setVisible(this.hasJaNeinOption());

		contentPanel.setBorder(createTitledBorder(getTitle()));
		contentPanel.setLayout(new BorderLayout());
		// The preferred size of 200 by 200 is scaled by AppUtils.scaleInt.
		contentPanel.setPreferredSize(new Dimension(AppUtils.scaleInt(200), AppUtils.scaleInt(200)));

		scrollPane.getViewport().add(table);
		scrollPane.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() > 1)
					return;
			}
		});
		scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));

		JPanel scrollPanel = new JPanel();
		scrollPanel.setLayout(new BorderLayout());
		String laf = UIManager.getLookAndFeel().getName();

		// Under the Windows and Aqua look and feels the outer panel reuses the scroll pane's
		// border; under all others it gets a bevel border.
		try {
			if (laf.equals("WindowsLookAndFeel") || laf.equals("AquaLookAndFeel"))
				scrollPanel.setBorder(scrollPane.getBorder());
			else
				scrollPanel.setBorder(BorderFactory.createBevelBorder(1));
		} catch (Exception ex) {}
		scrollPanel.add(scrollPane, "Center");
		contentPanel.add(scrollPanel, "Center");
		// bottomPanel sits under the scroll area, inside the same border.
		scrollPanel.add(bottomPanel, "South");
		// die Tabelle steht unter der Frage und den Hinweisen
		mainPanel.add(contentPanel, new GridBagConstraints(0, 3, 1, 1, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		bottomPanel.setLayout(new GridBagLayout());

		final String UP_ACT_NAME = "GoUp";
		final String DOWN_ACT_NAME = "GoDown";
		final String LEFT_ACT_NAME = "GoLeft";
		final String RIGHT_ACT_NAME = "GoRight";

		final KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		final KeyStroke esc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

		final KeyStroke up = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
		final KeyStroke down = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
		final KeyStroke left = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0);
		final KeyStroke right = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0);

		final KeyStroke lineDown = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
		final KeyStroke lineUp = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK);

		// The arrow keys map to MoveAction, Tab to RIGHT and Shift+Tab to LEFT.
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets these fire while a cell editor inside the table
		// has the focus.
		table.getActionMap().put(UP_ACT_NAME, new MoveAction(38));
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(up, UP_ACT_NAME);

		table.getActionMap().put(DOWN_ACT_NAME, new MoveAction(40));
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(down, DOWN_ACT_NAME);

		table.getActionMap().put(LEFT_ACT_NAME, new MoveAction(37));
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(left, LEFT_ACT_NAME);
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(lineUp, LEFT_ACT_NAME);

		table.getActionMap().put(RIGHT_ACT_NAME, new MoveAction(39));
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(right, RIGHT_ACT_NAME);
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(lineDown, RIGHT_ACT_NAME);

		// These entries use an action object as key, which has no entry in the action map, so
		// Enter and Escape find no action here in place of the table's inherited bindings.
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(enter, new NoOpAction());
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(esc, new NoOpAction());

		// Removing before adding keeps the shared static processor registered once however many
		// panels are built.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventPostProcessor(comboEnterProcessor);
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(comboEnterProcessor);

		table.setWrapping(isWrapping());
		table.refresh();
		// The panel starts disabled; abrechnen calls enablePanel when it finds an error.
		disablePanel();
	}

	/**
	 * An action whose actionPerformed does nothing.
	 */
	class NoOpAction extends AbstractAction {

		public NoOpAction() {}

		public void actionPerformed(ActionEvent actionevent) {}
	}

	/**
	 * Shared by all panels. On Enter or Space in a ComboCell it copies the highlighted entry of
	 * the popup list into the combo's selection, and it always returns false so the event is
	 * processed further.
	 */
	static final KeyEventPostProcessor comboEnterProcessor = new KeyEventPostProcessor() {

		public boolean postProcessKeyEvent(KeyEvent e) {

			try {
				if ((e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == 13
						|| e.getKeyCode() == KeyEvent.VK_SPACE) && e.getComponent() instanceof ComboCell
						&& e.getID() == 401) {
					ComboCell comboBox = (ComboCell) e.getComponent();
					// Child 0 is cast to BasicComboPopup; under other combo UIs the cast fails and
					// the exception is ignored.
					BasicComboPopup popup = (BasicComboPopup) ((BasicComboBoxUI) comboBox.getUI()).getAccessibleChild(
							comboBox, 0);
					comboBox.setSelectedIndex(popup.getList().getSelectedIndex());
				}
			} catch (Exception exc) {}

			return false;
		}
	};

	/**
	 * Binds one arrow-key code to moveSelection for the constructor's key bindings.
	 */
	class MoveAction extends AbstractAction {

		final int key;

		public MoveAction(int key) {
			this.key = key;
		}

		public void actionPerformed(ActionEvent e) {
			moveSelection(key);
		}
	}

	/**
	 * Runs on each Ja/Nein change: answering Nein clears the records unless there are changes the
	 * user declines to discard, in which case Ja is selected again. Answering Ja with no records
	 * adds a blank row; the table's visibility then follows Ja, and the last row is selected.
	 */
	public void onJaNeinChanged() {

		if (neinButton.isSelected()) {
			EditableTableModel model = (EditableTableModel) table.getModel();

			// hasChanges is true as soon as any row's status is not 0.
			if (model.hasChanges() && !MessageDialog.confirmDiscardDefault())
				jaButton.setSelected(true);
			else {
				getRecordList().clear();
				table.refresh();
				contentPanel.setVisible(false);
			}
		}
		if (jaButton.isSelected() && getRecordList().isEmpty()) {
			addRow();
			table.refresh();
		}

		contentPanel.setVisible(jaButton.isSelected());

		try {
			if (contentPanel.isVisible()) {
				// With an empty list the index is -1 and no row is selected.
				int ind = getRecordList().size() - 1;
				if (ind >= 0) {
					table.requestFocusInWindow();
					table.setRowSelectionInterval(ind, ind);
				}
			}
		} catch (Exception exc) {}

		refreshState();
		refreshView();
	}

	public void enablePanel() {
		TableWidget.setPanelEnabled(contentPanel, getTitle(), true);
	}

	public void disablePanel() {
		TableWidget.setPanelEnabled(contentPanel, getTitle(), false);
	}

	/**
	 * Erzeugt das Tabellenmodell, das die Daten, Spaltennamen, types und editors
	 * erhaelt.
	 */
	public abstract TableModelBase<DATA> createModel();

	/**
	 * Passed to the table in the constructor; subclasses override it to return true.
	 */
	public boolean isWrapping() {
		return false;
	}

	/**
	 * Gives the radio buttons fixed component names before the superclass names the rest.
	 */
	@Override
	public void setNames() {
		jaButton.setName("Tabelle.Ja");
		neinButton.setName("Tabelle.Nein");
		super.setNames();
	}

	/**
	 * Table model with many utility methods.
	 */
	public abstract class EditableTableModel extends TableModelBase<DATA> {

		/**
		 * STATE_NEW and STATE_INSERTED share -1; the panel's switch and checks use the literal
		 * values.
		 */
		public static final int STATE_NEW = -1;
		public static final int STATE_INSERTED = -1;
		public static final int STATE_DELETED = 0;
		public static final int STATE_MODIFIED = 1;

		/**
		 * Bound to the panel's table; a column whose editor is this instance counts as not
		 * editable.
		 */
		public final EditableTablePanel<DATA>.DeleteButtonCell deleteEditor = new DeleteButtonCell(table);

		public TableCellEditor[] cellEditors;

		/**
		 * Names each DefaultCellEditor component "Tabelle." followed by its column name with every
		 * character except letters, digits and umlauts removed, so "Betrag (CHF)" gives
		 * "Tabelle.BetragCHF". Other editors are skipped; a null array leaves all unnamed, and any
		 * exception only fails an assert.
		 */
		public void nameEditorComponents() {
			try {

				if (cellEditors == null)
					return;
				String prefix = "Tabelle.";
				for (int i = 0; i < cellEditors.length; i++) {
					if (!(cellEditors[i] instanceof DefaultCellEditor))
						continue;
					DefaultCellEditor editor = (DefaultCellEditor) cellEditors[i];
					String name = getColumnName(i).replaceAll("[^a-zA-Z0-9äöüÄÖÜ]+", "");
					editor.getComponent().setName(prefix + name);
				}
			} catch (Exception exc) {
				assert (false);
			}
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			// Every column except the delete column is editable; a missing array or an
			// out-of-range column throws, and those cases also return true.
			try {
				TableCellEditor editor = cellEditors[col];
				if (editor != deleteEditor)
					return true;
				else
					return false;
			} catch (Exception exc) {
				return true;
			}
		}

		/**
		 * Returns the status associated with the row
		 * @see #STATE_INSERTED
		 * @see #STATE_MODIFIED
		 * @see #STATE_DELETED
		 * @param row
		 *          the row in the visible model
		 */
		public final int getRowStatus(int row) {
			// row indexes the displayed list.
			return getStatus((DATA) getDisplayedList().get(row));
		}

		/**
		 * Returns the status of the record
		 * @see #STATE_INSERTED
		 * @see #STATE_MODIFIED
		 * @see #STATE_DELETED
		 * @param rec
		 *          the object related to that row
		 */
		public abstract int getStatus(DATA rec);

		/**
		 * Counts the rows among the model's current rows whose status equals the given code.
		 */
		public int countStatus(int status) {
			int cnt = 0;
			for (int row = 0; row < this.getRowCount(); row++) {
				if (getRowStatus(row) == status)
					cnt++;
			}
			return cnt;
		}

		/**
		 * Loops up to the record list's size but reads rows of the displayed list, so both must
		 * have the same length.
		 */
		public boolean hasChanges() {
			for (int row = 0; row < getRecordList().size(); row++) {
				if (getRowStatus(row) != 0)
					return true;
			}

			return false;
		}
	}
	/**
	 * Renderer fuer die Spalte mit dem Loeschbutton
	 *
	 */
	public final class DeleteButtonCell extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {

		final TableWidget<DATA> table;

		public final JButton deleteButton = new JButton("");

		public DeleteButtonCell(TableWidget<DATA> table) {
			this.table = table;
			setupButton();
		}

		void setupButton() {

			deleteButton.setBorder(null);
			// Icon only, since the button text is empty.
			deleteButton.setIcon(DialogButtons.loadIcon("/ch/beldador/compos/reso/cancel2.gif"));
			java.awt.Dimension buttonSize = new java.awt.Dimension(12, 12);
			deleteButton.setMinimumSize(buttonSize);
			deleteButton.setPreferredSize(buttonSize);
			deleteButton.addMouseListener(new MouseAdapter() {

				public void mouseClicked(MouseEvent e) {
					// Acts on the table's selected row: a row with status 0 is removed from the
					// list, any other is passed to markRowDeleted. Afterwards the selection moves
					// left and a blank row is added when the table is empty or its last row has a
					// status other than 0.
					int row = table.getSelectedRow();

					if ((((EditableTableModel) table.getModel()).getRowStatus(row) == 0))
						getRecordList().remove(row);
					else
						markRowDeleted(row);

					moveSelection(KEY_LEFT);
					if (getTableModel().getRowCount() == 0
							|| getTableModel().getRowStatus(getTableModel().getRowCount() - 1) != 0)
						addRow();
					getTableModel().fireTableDataChanged();
					refreshState();
				}
			});
			// A finished edit in this column refreshes the panel state.
			addCellEditorListener(new CellEditorListener() {

				public void editingCanceled(ChangeEvent changeEvent) {}

				public void editingStopped(ChangeEvent changeEvent) {
					refreshState();
				}
			});
		}

		@Override
		public boolean isCellEditable(EventObject event) {
			// Accepts any event; whether the column is editable is still decided by
			// EditableTableModel.isCellEditable.
			return true;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			return deleteButton;
		}

		public Component getTableCellEditorComponent(JTable table, Object aValue, boolean isSelected, int row,
				int column) {

			return deleteButton;
		}

		/**
		 * The editor value is always this fixed string, whatever the row.
		 */
		public Object getCellEditorValue() {

			return "Löschen";
		}
	}

	/**
	 * Marker type; the TextField constructor of FieldCellEditor rejects fields without it.
	 */
	public static interface GridColumn {}

	/** A combo box for a table */
	public static class ComboCell extends ComboBoxBase<String> implements GridColumn {

		/**
		 * Konstruktor mit Item-Array
		 * @param options
		 */
		public ComboCell(String[] options) {
			// The superclass constructor may register key listeners; all of them are removed, so
			// Enter and Space reach the combo only through comboEnterProcessor.
			super(options);
			KeyListener[] listeners = getKeyListeners();
			for (int i = 0; i < listeners.length; i++) {
				removeKeyListener(listeners[i]);
			}
		}
	}
	/** Ein-Zeillenfeld für eine Tabelle. */
	public static class FieldCell extends TextField implements GridColumn {}
	/** Ein-Zeillenfeld für Zahlen. */
	public static class ListFieldCell extends NumField implements GridColumn {}
	/** Ein-Zeillenfeld für ein Datum */
	public static class TextFieldCell extends DateField implements GridColumn {

		public TextFieldCell(String initialValue, String mask) {
			super(initialValue, mask);
		}

		public TextFieldCell() {
			super();
		}
	}
	/**
	 * Renderer für ein Eidtierfeld einer Tabelle.
	 *
	 */
	public final class FieldCellEditor extends DefaultCellEditor {

		final TableWidget<DATA> table;

		public FieldCellEditor(ComboCell component, TableWidget<DATA> table) {
			super(component);
			this.table = table;
			setupEditor();
		}

		public FieldCellEditor(TextField component, TableWidget<DATA> table) {
			super(component);
			// A TextField that does not implement GridColumn is rejected with a RuntimeException.
			if (!(component instanceof GridColumn))
				throw new RuntimeException("Fatal Error! Field is not HwiGridCompo: " + component.toString());
			this.table = table;
			setupEditor();
		}

		void setupEditor() {

			editorComponent.setBorder(null);
			// One click starts editing.
			setClickCountToStart(1);
			addCellEditorListener(new CellEditorListener() {

				public void editingCanceled(ChangeEvent changeEvent) {}

				public void editingStopped(ChangeEvent changeEvent) {
					refreshState();
				}
			});
		}

		public void cancelCellEditing() {
			super.cancelCellEditing();
		}

		/**
		 * When the component's verifier rejects its value, the method returns false, so JTable
		 * keeps the editor open and moveSelection does not move; later it selects the cell again
		 * and refocuses it. A component without a verifier throws here, which is caught, and
		 * editing stops normally.
		 */
		public boolean stopCellEditing() {

			try {
				final JComponent component = (JComponent) this.getComponent();

				if (!component.getInputVerifier().verify(component)) {
					// Deferred so that it runs after the caller has finished its current attempt
					// to change cells.
					SwingUtilities.invokeLater(new Runnable() {

						public void run() {

							table.setRowSelectionInterval(table.getEditingRow(), table.getEditingRow());
							table.setColumnSelectionInterval(table.getEditingColumn(), table.getEditingColumn());
							component.requestFocus();
						}
					});
					return false;
				}
			} catch (Exception exc) {
				// Trotzdem weitsehen...
			}
			return super.stopCellEditing();
		}
	}
}
