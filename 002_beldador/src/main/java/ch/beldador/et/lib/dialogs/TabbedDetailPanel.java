package ch.beldador.et.lib.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JTabbedPane;

import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.records.EditableRecord;

/**
 * Maske eines Datensatzes mit Registern: die Unterklasse legt sie in {@link #addTabs()} an; eingerichtet
 * und geprüft werden die Register, die Masken sind.
 *
 * @param <T> Typ des Datensatzes
 */
public abstract class TabbedDetailPanel<T> extends DetailPanel<T> {

	private static final long serialVersionUID = 1L;

	/** Register; eines mit fehlenden Eingaben wird rot beschriftet */
	public static class Tabs extends JTabbedPane {
		private static final long serialVersionUID = 1L;

		public void setTabMarked(int index, boolean marked) {
			if (index >= 0 && index < getTabCount())
				setForegroundAt(index, marked ? Color.RED : null);
		}
	}

	public final Tabs tabbedPane = new Tabs();
	/** der bearbeitete Datensatz (derselbe wie {@link #record}) */
	public final T formData;
	/** Register beim Verlassen eines Feldes prüfen und markieren */
	public boolean focusValidation = true;

	protected TabbedDetailPanel(Object record) {
		super(record);
		formData = this.record;
		setLayout(new BorderLayout());
		add(tabbedPane, BorderLayout.CENTER);
	}

	/** Legt die Register an. */
	protected abstract void addTabs();

	@Override
	public void einrichten() {
		if (tabbedPane.getTabCount() == 0) addTabs();
		for (Component tab : tabbedPane.getComponents()) {
			if (tab instanceof ActionSets) ((ActionSets) tab).einrichten();
		}
	}

	/** Übernimmt die Eingaben aller Register; ein unvollständiges wird markiert und gezeigt. */
	public boolean validateInputs() {
		boolean ok = true;
		for (int i = tabbedPane.getTabCount() - 1; i >= 0; i--) {
			Component tab = tabbedPane.getComponentAt(i);
			boolean valid = !(tab instanceof ActionSets) || ((ActionSets) tab).abrechnen();
			tabbedPane.setTabMarked(i, !valid);
			if (!valid) tabbedPane.setSelectedIndex(i);
			ok &= valid;
		}
		return ok;
	}

	/** Der Datensatz ist übernommen: er gilt als geändert. */
	public boolean saveRecord() {
		if (record instanceof EditableRecord) ((EditableRecord) record).setModified(true);
		return true;
	}
}
