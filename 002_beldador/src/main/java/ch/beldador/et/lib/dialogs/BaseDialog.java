package ch.beldador.et.lib.dialogs;

import ch.beldador.et.lib.panels.ActionSets;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JTabbedPane;

/**
 * Maske einer Position mit Registerkarten (z.B. "Bezeichnung/Werte" und "Zu-/Abgänge"), gezeigt in einem
 * {@link DetailDialog}. Die Unterklasse legt ihre Karten in {@link #addTabs()} an; jede Karte ist eine
 * {@link ActionSets}-Maske, die beim Einrichten gefüllt und beim Abrechnen geprüft wird.
 *
 * @param <T> Typ der Position
 */
public abstract class BaseDialog<T> extends DetailPanel<T> {

	private static final long serialVersionUID = 1L;

	/** die bearbeitete Position */
	protected final T context;
	/** die Registerkarten */
	protected final JTabbedPane tabbedPane = new JTabbedPane();

	protected BaseDialog(Object record) {
		super(record);
		context = this.record;
		setLayout(new BorderLayout());
		add(tabbedPane, BorderLayout.CENTER);
	}

	/** legt die Registerkarten an */
	protected abstract void addTabs();

	@Override
	public void einrichten() {
		if (tabbedPane.getTabCount() == 0) {
			addTabs();
		}
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			Component tab = tabbedPane.getComponentAt(i);
			if (tab instanceof ActionSets) {
				((ActionSets) tab).parentWin = parentWin;
				((ActionSets) tab).einrichten();
			}
		}
	}

	/** @return sind alle Karten vollständig? Sonst wird die erste unvollständige gezeigt. */
	@Override
	public boolean abrechnen() {
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			Component tab = tabbedPane.getComponentAt(i);
			if (tab instanceof ActionSets && !((ActionSets) tab).abrechnen()) {
				tabbedPane.setSelectedIndex(i);
				return false;
			}
		}
		return true;
	}
}
