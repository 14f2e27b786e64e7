package ch.beldador.et.lib.table;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ch.beldador.compos.table.TableWidget;
import ch.beldador.et.lib.data.Record;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.panels.ActionSets;

/**
 * Grundlage der Panels, die eine Liste von Datensätzen in einer Tabelle zeigen.
 *
 * @param <DATA> Typ der Datensätze
 */
public abstract class PanelBase<DATA extends Record> extends ActionSets {

	private static final long serialVersionUID = 1L;

	/** Tabelle der Datensätze */
	public final TableWidget<DATA> table = new TableWidget<>();
	protected final JScrollPane scrollPane = new JScrollPane();
	/** Rahmen um die Tabelle */
	protected final JPanel contentPanel = new JPanel();
	/** Bereich unter der Tabelle */
	protected final JPanel bottomPanel = new JPanel();

	/** Die Datensätze, die das Panel zeigt. */
	public abstract RecordList getRecordList();

	/** Neuer, leerer Datensatz für die Liste. */
	public abstract DATA createRecord();

	/** Titel der Liste (Titel des Rahmens um die Tabelle). */
	public abstract String getTitle();

	/** Hinweistext über der Liste, null für keinen. */
	public String getHintText() {
		return null;
	}

	/** Frage der Liste ("Haben Sie ...?"); leer, wenn die Liste nicht fragt. */
	protected String getQuestion() {
		return null;
	}

	/** Fragt die Liste mit Ja/Nein, ob es solche Datensätze gibt? */
	public boolean hasJaNeinOption() {
		return !"".equals(getQuestion());
	}

	public TableWidget<DATA> getTable() {
		return table;
	}

	/** Füllt das Panel aus den Daten. */
	public void einrichten() {
		refreshState();
		refreshView();
	}

	/** Gibt den Komponenten ihre Namen. */
	public void setNames() {
		table.setName("Tabelle");
	}

	/** Entfernt den Datensatz der Zeile aus der Liste. */
	public void markRowDeleted(int row) {
		getRecordList().remove(row);
	}

	/** Nach jeder Änderung der Liste: Unterklassen aktualisieren hier, was von ihr abhängt. */
	public void refreshState() {
	}

	/** Zeichnet das Panel nach geänderter Sichtbarkeit seiner Teile neu. */
	public void refreshView() {
		revalidate();
		repaint();
	}

}
