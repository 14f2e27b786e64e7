package ch.beldador.et.lib.dialogs;

import ch.beldador.et.lib.panels.ActionSets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JTabbedPane;

/**
 * Register-Container eines Datensatzes: die Unterklasse legt ihre Register in
 * {@link #buildTabs()} an; eingerichtet werden sie beim Einrichten.
 *
 * @param <T> Typ des Datensatzes
 */
public abstract class TabContainer<T> extends DataPanel<T> {

	private static final long serialVersionUID = 1L;

	/** Register; eines mit fehlenden Eingaben wird rot beschriftet */
	public static class Tabs extends JTabbedPane {

		private static final long serialVersionUID = 1L;

		/** Markiert das Register als unvollständig. */
		public void disableTab(int index) {
			if (index >= 0 && index < getTabCount())
				setForegroundAt(index, Color.RED);
		}

		/** Nimmt die Markierung des Registers weg. */
		public void enableTab(int index) {
			if (index >= 0 && index < getTabCount())
				setForegroundAt(index, null);
		}
	}

	public final Tabs tabs = new Tabs();

	protected TabContainer(Object data) {
		super(data);
		setLayout(new BorderLayout());
		add(tabs, BorderLayout.CENTER);
	}

	/** Legt die Register an. */
	protected abstract void buildTabs();

	@Override
	public void einrichten() {
		buildTabs();
	}

	@Override
	public boolean abrechnen() {
		return validateData();
	}

	/** @return sind die Register, die Masken sind, vollständig? */
	public boolean validateData() {
		boolean ok = true;
		for (Component tab : tabs.getComponents()) {
			if (tab instanceof ActionSets)
				ok &= ((ActionSets) tab).abrechnen();
		}
		return ok;
	}
}
