/*
 * Edits one child record in a tabbed dialog: the person tab is always shown, and the third-party
 * care tab is added only while the record reports third-party care.
 */
package ch.beldador.et.ag.child;

import ch.beldador.et.lib.dialogs.TabbedRecordDialog;
import ch.beldador.et.ag.utils.model.person.ChildData;

public class ChildDialog extends TabbedRecordDialog<ChildData> {

	final ChildPanel personTab;
	final CareTab careTab;

	public ChildDialog(ChildData data) {
		super(data);
		personTab = new ChildPanel(data, this);
		personTab.setNames();
		careTab = new CareTab(data);
		careTab.setNames();
	}

	@Override
	protected void rebuildTabs() {
		// Clearing first lets einrichten rebuild the tabs on every call without adding them twice.
		tabs.removeAll();
		tabs.addTab("Kind", personTab);
		if (record.hasThirdPartyCare())
			tabs.addTab("Drittbetreuung", careTab);
	}

	@Override
	public void setNames() {
		final String kno = "Kinder.Dialog";
		this.setName(kno);

	}

	@Override
	public void einrichten() {
		super.einrichten();
		if (!personTab.isThirdPartyCare())
			careTab.einrichten();
		rebuildTabs();
	}

	@Override
	public boolean abrechnen() {
		boolean r = super.abrechnen();
		if (!personTab.isThirdPartyCare())
			careTab.abrechnen();
		return r;
	}
}
