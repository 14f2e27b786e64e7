package ch.beldador.et.lib.table;

import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.table.TableModelBase;
import ch.beldador.compos.table.TableWidget;
import ch.beldador.et.lib.data.Record;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.gui.BasePanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Register mit einer Tabelle von Einträgen: "Hinzufügen" und "Bearbeiten" zeigen einen Eintrag
 * in seiner Maske ({@link #createPanel}) in einem {@link DetailDialog}, "Löschen" entfernt ihn.
 *
 * @param <T> Typ der Einträge
 */
public abstract class TableTab<T extends Record> extends BasePanel {

	private static final long serialVersionUID = 1L;

	/** Tabelle der Einträge */
	public final TableWidget<T> table = new TableWidget<>();
	public final JButton addButton = new JButton("Hinzufügen");
	public final JButton editButton = new JButton("Bearbeiten");
	public final JButton deleteButton = new JButton("Löschen");
	private final JLabel hintLabel = new JLabel();

	/** @param sortable Zeilen nach einer Spalte sortierbar */
	protected TableTab(boolean sortable) {
		super();
		setLayout(new BorderLayout());
		setBorder(createTitledBorder(""));
		table.setAutoCreateRowSorter(sortable);
		add(hintLabel, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(addButton);
		buttons.add(editButton);
		buttons.add(deleteButton);
		add(buttons, BorderLayout.SOUTH);
		addButton.addActionListener(e -> addEntry());
		editButton.addActionListener(e -> editEntry(table.getSelectedRow()));
		deleteButton.addActionListener(e -> deleteEntry(table.getSelectedRow()));
	}

	public abstract TableModelBase<T> createTableModel();

	public abstract int getHelpNr();

	/** @return die Liste der Einträge in den Daten */
	public abstract RecordList<T> createList();

	/** @return neuer, leerer Eintrag */
	public abstract T createData();

	/** @return Maske eines Eintrags */
	public abstract RecordPanel<T> createPanel(T datum);

	protected abstract String getTitle();

	/** @return Bezeichnung der Einträge, z.B. für die Rückfrage beim Löschen */
	public abstract String getItemName();

	/** @return Hinweis über der Tabelle */
	public abstract String getHint();

	/** @return Anmerkung unter dem Hinweis, null für keine */
	protected abstract String getNote();

	/** Übernimmt die Einträge. */
	public abstract boolean abrechnen();

	/** Füllt die Tabelle aus den Daten. */
	public void einrichten() {
		((javax.swing.border.TitledBorder) getBorder()).setTitle(getTitle());
		String note = getNote();
		hintLabel.setText(note == null ? getHint() : "<html>" + getHint() + "<br>" + note + "</html>");
		TableModelBase<T> model = createTableModel();
		table.setTableModel(model);
		for (int col = 0; model.colWidths != null && col < model.colWidths.length; col++) {
			table.getColumnModel().getColumn(col).setPreferredWidth(Math.abs(model.colWidths[col]) * 8);
		}
	}

	/** Zeigt einen neuen Eintrag in seiner Maske und nimmt ihn mit "OK" in die Liste auf. */
	public void addEntry() {
		T datum = createData();
		DetailDialog dialog = new DetailDialog(SwingUtilities.getWindowAncestor(this), getTitle(), createPanel(datum), true, true);
		if (dialog.result) {
			createList().add(datum);
			table.refresh();
		}
	}

	/** Zeigt den Eintrag der Zeile in seiner Maske. */
	public void editEntry(int row) {
		if (row < 0) {
			return;
		}
		new DetailDialog(SwingUtilities.getWindowAncestor(this), getTitle(),
				createPanel(createList().get(table.convertRowIndexToModel(row))), true, false);
		table.refresh();
	}

	/** Entfernt den Eintrag der Zeile nach Rückfrage. */
	public void deleteEntry(int row) {
		if (row < 0 || !MessageDialog.confirm(this, "Möchten Sie den Eintrag \"" + getItemName() + "\" löschen?")) {
			return;
		}
		createList().remove(table.convertRowIndexToModel(row));
		table.refresh();
	}

	/** Markiert die Liste als unvollständig. */
	public void makeYellow() {
		TableWidget.setPanelEnabled(this, "", true);
	}

	public void notYellow() {
		TableWidget.setPanelEnabled(this, "", false);
	}

	public void setNames() {
		table.setName((getName() != null ? getName() : getTitle()) + ".Tabelle");
	}
}
