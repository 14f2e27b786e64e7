package ch.beldador.et.lib.dialogs;

import ch.beldador.et.lib.panels.ActionSets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Maske eines Datensatzes mit Registerkarten: jede Karte ist eine Maske ({@link ActionSets}),
 * die denselben Datensatz bearbeitet. Die Unterklasse legt in {@link #rebuildTabs()} fest,
 * welche Karten gezeigt werden; eingerichtet und abgerechnet werden die gezeigten Karten.
 *
 * @param <T> Typ des Datensatzes
 */
public abstract class TabbedRecordDialog<T> extends RecordPanel<T> {

	private static final long serialVersionUID = 1L;

	/** Registerkarten, eine mit fehlenden Eingaben ist rot beschriftet */
	public static class Tabs extends JTabbedPane {

		private static final long serialVersionUID = 1L;

		/** @return Index der Karte, -1 wenn sie nicht gezeigt wird */
		public int findTab(Component tab) {
			return tab == null ? -1 : indexOfComponent(tab);
		}

		public void setTabError(int index, boolean error) {
			if (index >= 0 && index < getTabCount())
				setForegroundAt(index, error ? Color.RED : null);
		}
	}

	public final Tabs tabs = new Tabs();
	/** hat der Benutzer seit dem Einrichten etwas geändert? */
	protected boolean modified;

	private final DocumentListener changeListener = new DocumentListener() {
		@Override
		public void insertUpdate(DocumentEvent e) {
			modified = true;
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			modified = true;
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			modified = true;
		}
	};

	public TabbedRecordDialog(Object record) {
		super(record);
		setLayout(new BorderLayout());
		add(tabs, BorderLayout.CENTER);
	}

	/** Legt die gezeigten Karten fest. */
	protected abstract void rebuildTabs();

	@Override
	public void einrichten() {
		rebuildTabs();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			ActionSets tab = (ActionSets) tabs.getComponentAt(i);
			tab.parentWin = parentWin;
			tab.einrichten();
			watch(tab);
		}
		modified = false;
	}

	/** Zeigt die Karten nach dem Stand des Datensatzes; die gewählte Karte bleibt gewählt. */
	public void refresh() {
		Component selected = tabs.getSelectedComponent();
		rebuildTabs();
		int index = tabs.findTab(selected);
		if (index >= 0) tabs.setSelectedIndex(index);
		smartPack();
	}

	/** Jede Eingabe in der Karte gilt als Änderung. */
	private void watch(Container container) {
		for (Component c : container.getComponents()) {
			if (c instanceof JTextComponent) {
				((JTextComponent) c).getDocument().removeDocumentListener(changeListener);
				((JTextComponent) c).getDocument().addDocumentListener(changeListener);
			} else if (c instanceof AbstractButton) {
				((AbstractButton) c).addActionListener(e -> modified = true);
			}
			if (c instanceof Container) watch((Container) c);
		}
	}

	/** Rechnet die gezeigten Karten ab; die erste unvollständige wird gezeigt und rot markiert. */
	@Override
	public boolean abrechnen() {
		for (int i = 0; i < tabs.getTabCount(); i++) {
			boolean ok = ((ActionSets) tabs.getComponentAt(i)).abrechnen();
			tabs.setTabError(i, !ok);
			if (!ok) {
				tabs.setSelectedIndex(i);
				return false;
			}
		}
		return true;
	}
}
