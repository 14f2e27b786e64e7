package ch.beldador.et.lib.table;

import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.DialogButtons;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.table.TableModelBase;
import ch.beldador.compos.table.TableWidget;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.data.Record;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.tax.utils.AppSettings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

/**
 * Seite mit einer Liste von Datensätzen: die Frage der Seite (Ja/Nein), die Tabelle mit der
 * Zeile der Totale und die Schaltflächen zum Erfassen, Bearbeiten, Kopieren und Löschen;
 * ein Datensatz wird in seinem Dialog ({@link #createDialog}) bearbeitet.
 *
 * @param <T> Typ der Datensätze
 */
public abstract class ListPanel<T extends Record> extends ActionSets {

	private static final long serialVersionUID = 1L;

	public final TableWidget<T> table = new TableWidget<>();
	protected final RadioGroup questionGroup = new RadioGroup();
	protected final RadioButton yesButton = new RadioButton();
	protected final RadioButton noButton = new RadioButton();
	protected final DialogButtons addButton = new DialogButtons("Neu");
	protected final DialogButtons editButton = new DialogButtons("Bearbeiten");
	protected final DialogButtons copyButton = new DialogButtons("Kopieren");
	protected final DialogButtons deleteButton = new DialogButtons("Löschen");
	/** Tabelle mit Schaltflächen; nur bei "Ja" sichtbar */
	protected final JPanel contentPanel = new JPanel(new BorderLayout());
	/** Totale der Spalten */
	protected final JLabel totalLabel = new JLabel();
	private final boolean hasQuestion;
	/** Panel mit der Frage der Seite */
	protected JPanel headerPanel;

	/** Seite, die zuerst fragt, ob es solche Datensätze gibt. */
	public ListPanel() {
		this(true);
	}

	/** @param hasQuestion fragt die Seite zuerst, ob es solche Datensätze gibt? */
	public ListPanel(boolean hasQuestion) {
		this.hasQuestion = hasQuestion;
		setLayout(new BorderLayout());
		JPanel questionPanel = new JPanel(new BorderLayout());
		questionPanel.setBorder(createTitledBorder());
		questionPanel.add(new JLabel("<html>" + getQuestion() + "</html>"), BorderLayout.NORTH);
		JPanel answerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		yesButton.setText("Ja");
		noButton.setText("Nein");
		answerPanel.add(yesButton);
		answerPanel.add(noButton);
		questionGroup.add(yesButton);
		questionGroup.add(noButton);
		questionPanel.add(answerPanel, BorderLayout.CENTER);
		questionPanel.setVisible(hasQuestion);
		add(questionPanel, BorderLayout.NORTH);
		headerPanel = questionPanel;

		contentPanel.setBorder(createTitledBorder(getListTitle()));
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		contentPanel.add(new JScrollPane(table), BorderLayout.CENTER);
		if (getSubtitle() != null && !getSubtitle().isEmpty())
			contentPanel.add(new JLabel(getSubtitle()), BorderLayout.NORTH);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.add(new JLabel(getAddLabel()));
		buttonPanel.add(addButton);
		buttonPanel.add(editButton);
		buttonPanel.add(copyButton);
		buttonPanel.add(deleteButton);
		buttonPanel.add(totalLabel);
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);
		add(contentPanel, BorderLayout.CENTER);

		questionGroup.addActionListener(e -> onAnswer());
		// die Schaltflächen richten sich nach der gewählten Zeile
		table.getSelectionModel().addListSelectionListener(e -> {
			if (table.getModel() instanceof TableModelBase) updateState();
		});
		addButton.addActionListener(this::onAction);
		editButton.addActionListener(this::onAction);
		copyButton.addActionListener(this::onAction);
		deleteButton.addActionListener(this::onAction);
	}

	/** Die Datensätze der Seite. */
	public abstract RecordList<T> getList();

	/** Neuer, leerer Datensatz. */
	public abstract T createItem();

	/** Die Maske, die den Datensatz bearbeitet. */
	public abstract RecordPanel<T> createDialog(T item);

	public abstract String getListTitle();

	public abstract TableModelBase<T> createModel();

	public abstract String getDialogTitle();

	/** Frage der Seite ("Haben Sie ...?"). */
	protected abstract String getQuestion();

	public abstract int getHelpIndex();

	/** Untertitel über der Tabelle, null für keinen. */
	protected String getSubtitle() {
		return null;
	}

	/** Beschriftung links der Schaltfläche zum Erfassen. */
	protected String getAddLabel() {
		return "";
	}

	public JTable getJTable() {
		return table;
	}

	public void addSelectionListener(ListSelectionListener listener) {
		table.getSelectionModel().addListSelectionListener(listener);
	}

	@Override
	public void einrichten() {
		helpNr = getHelpIndex();
		table.setTableModel(createModel());
		if (hasQuestion) {
			yesButton.setSelected(getList().ja || !getList().isEmpty());
			noButton.setSelected(!yesButton.isSelected());
		}
		updateState();
	}

	@Override
	public boolean abrechnen() {
		if (hasQuestion) {
			if (!yesButton.isSelected() && !noButton.isSelected()) {
				TableWidget.setPanelEnabled(contentPanel, null, true);
				return false;
			}
			getList().ja = yesButton.isSelected();
		}
		if (getList().ja && getList().isEmpty()) {
			TableWidget.setPanelEnabled(contentPanel, null, true);
			return false;
		}
		return true;
	}

	/** Markiert die Tabelle: es fehlen Einträge. */
	public void makeYellow() {
		TableWidget.setPanelEnabled(contentPanel, null, true);
	}

	/** Nimmt die Markierung fehlender Einträge zurück. */
	public void notYellow() {
		TableWidget.setPanelEnabled(contentPanel, null, false);
	}

	/** Zeigt die Tabelle, die Schaltflächen und die Totale nach dem Stand der Liste. */
	public void updateState() {
		contentPanel.setVisible(!hasQuestion || yesButton.isSelected());
		boolean selected = table.getSelectedRow() >= 0;
		addButton.setEnabled(getList().canAdd());
		editButton.setEnabled(selected);
		copyButton.setEnabled(selected && getList().canAdd());
		deleteButton.setEnabled(selected);
		StringBuilder totals = new StringBuilder();
		TableModelBase<?> model = (TableModelBase<?>) table.getModel();
		for (int col = 0; col < model.getColumnCount(); col++) {
			Object total = model.getTotal(col);
			if (total != null)
				totals.append(totals.length() == 0 ? "Total " : ", ").append(model.getColumnName(col)).append(" ").append(total);
		}
		totalLabel.setText(totals.toString());
	}

	/**
	 * Beim Wechsel auf "Nein": dürfen die erfassten Datensätze gelöscht werden? Bestätigt der
	 * Benutzer, ist die Liste danach leer.
	 */
	public boolean confirmLeave() {
		if (getList().isEmpty())
			return true;
		if (!MessageDialog.confirmDiscardDefault())
			return false;
		getList().clear();
		return true;
	}

	/** Vor dem Löschen der Zeile: bestätigt der Benutzer? */
	public boolean confirmDelete(int row) {
		return askDelete(row, AppSettings.DELETE_CONFIRM_TEXT);
	}

	protected boolean askDelete(int row, String question) {
		return MessageDialog.confirm(this, question);
	}

	/** Nach jeder Änderung der Liste (die Belege richten sich nach ihr). */
	public void showHistory() {
	}

	private void onAnswer() {
		if (noButton.isSelected()) {
			if (!confirmLeave()) {
				yesButton.setSelected(true);
				return;
			}
			table.refresh();
		}
		getList().ja = yesButton.isSelected();
		notYellow();
		updateState();
	}

	/** Erfassen, Bearbeiten, Kopieren und Löschen eines Datensatzes. */
	protected void onAction(ActionEvent e) {
		int row = table.getSelectedRow();
		RecordList<T> list = getList();
		if (e.getSource() == deleteButton) {
			if (row < 0 || !confirmDelete(row)) return;
			list.remove(row);
			row = Math.min(row, list.size() - 1);
		} else {
			T item = e.getSource() == addButton ? createItem()
					: e.getSource() == copyButton ? copyItem(list.get(row)) : AppUtils.deepCopy(list.get(row));
			RecordPanel<T> editor = createDialog(item);
			editor.listIndex = e.getSource() == editButton ? row : -1;
			if (!new DetailDialog(parentWin, getDialogTitle(), editor).result) return;
			if (e.getSource() == editButton) {
				list.set(row, editor.record);
			} else {
				row = e.getSource() == copyButton ? row + 1 : list.size();
				list.add(row, editor.record);
			}
		}
		table.refresh();
		if (row >= 0) table.setRowSelectionInterval(row, row);
		notYellow();
		updateState();
		showHistory();
	}

	@Override
	public void setNames() {
		yesButton.setName("Liste.Ja");
		noButton.setName("Liste.Nein");
		table.setName("Liste.Tabelle");
		addButton.setName("Liste.Neu");
		editButton.setName("Liste.Bearbeiten");
		copyButton.setName("Liste.Kopieren");
		deleteButton.setName("Liste.Löschen");
		totalLabel.setName("Liste.Total");
	}

	/** @return Kopie des Datensatzes für "Kopieren" (eine Liste mit Nummern gibt ihr eine eigene) */
	protected T copyItem(T item) {
		return AppUtils.deepCopy(item);
	}
}
