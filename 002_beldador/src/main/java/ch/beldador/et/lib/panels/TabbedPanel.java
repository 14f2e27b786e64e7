package ch.beldador.et.lib.panels;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ch.beldador.et.lib.dialogs.RecordPanel;

/**
 * Maske eines Datensatzes mit Registern: jedes Register ist eine Maske ({@link ActionSets}) zum
 * selben Datensatz ({@link #model}, derselbe wie {@link #record}). Die Reiter stehen oben, das
 * gewählte Register darunter im {@link #contentPanel}; die Unterklasse legt in
 * {@link #layoutTabs()} fest, welche Register gezeigt werden.
 *
 * @param <T> Typ des Datensatzes
 */
public abstract class TabbedPanel<T> extends RecordPanel<T> implements ChangeListener {

	private static final long serialVersionUID = 1L;

	/** Reiter der Register und Platz für das gewählte Register */
	public class Tabs extends JPanel {

		private static final long serialVersionUID = 1L;

		private final JTabbedPane header = new JTabbedPane();
		private final List<Component> sections = new ArrayList<>();

		Tabs() {
			super(new BorderLayout());
			add(header, BorderLayout.NORTH);
			add(contentPanel, BorderLayout.CENTER);
		}

		public void addTab(String title, Component section) {
			sections.add(section);
			header.addTab(title, new JPanel());
		}

		/** Entfernt alle Register. */
		public void removeTabs() {
			sections.clear();
			header.removeAll();
		}

		public int getTabCount() {
			return sections.size();
		}

		/** @return Index des Registers, -1 wenn es nicht gezeigt wird */
		public int getTabIndex(Component section) {
			return sections.indexOf(section);
		}

		public Component getSelectedComponent() {
			int index = header.getSelectedIndex();
			return index < 0 ? null : sections.get(index);
		}

		public int getSelectedIndex() {
			return header.getSelectedIndex();
		}

		public void setSelectedIndex(int index) {
			header.setSelectedIndex(index);
		}

		public void setSelectedComponent(Component section) {
			setSelectedIndex(getTabIndex(section));
		}

		public void setTabEnabled(int index, boolean enabled) {
			if (index >= 0 && index < getTabCount())
				header.setEnabledAt(index, enabled);
		}

		public void addChangeListener(ChangeListener listener) {
			header.addChangeListener(listener);
		}

		@Override
		public void setFocusable(boolean focusable) {
			super.setFocusable(focusable);
			header.setFocusable(focusable);
		}
	}

	/** Wechsel des Registers: zeigt das gewählte. */
	public class TabChangeListener implements ChangeListener {
		@Override
		public void stateChanged(ChangeEvent e) {
			TabbedPanel.this.stateChanged(e);
		}
	}

	/** der bearbeitete Datensatz (derselbe wie {@link #record}) */
	public final T model;
	/** zeigt das gewählte Register */
	protected final JPanel contentPanel = new JPanel(new BorderLayout());
	public final Tabs tabs = new Tabs();
	/** das gezeigte Register */
	protected ActionSets currentTab;
	/** wurde seit dem letzten Abrechnen etwas geändert? */
	protected boolean dirty;

	public TabbedPanel(Object model) {
		super(model);
		this.model = record;
	}

	/** Legt die Register an, die zum Datensatz gehören. */
	protected abstract void layoutTabs();

	/** Zeigt das gewählte Register. */
	@Override
	public void stateChanged(ChangeEvent e) {
		ActionSets selected = (ActionSets) tabs.getSelectedComponent();
		if (selected == null || selected == currentTab)
			return;
		if (currentTab != null)
			contentPanel.remove(currentTab);
		currentTab = selected;
		contentPanel.add(currentTab, BorderLayout.CENTER);
		helpNr = currentTab.helpNr;
		contentPanel.revalidate();
		contentPanel.repaint();
		smartPack();
	}

	/** Rechnet alle Register ab; vollständig ist der Datensatz, wenn es jedes Register ist. */
	@Override
	public boolean abrechnen() {
		boolean ok = true;
		for (Component section : tabs.sections) {
			ok &= ((ActionSets) section).abrechnen();
		}
		return ok;
	}
}
