/*
 * Type tab: a combo box picks one of three permanent sub-panels, keyed by ART_NEW, ART_EXPIRED and
 * ART_OTHER. All of them are added at construction, and only their visibility is toggled.
 * Switching away from a panel that holds input asks for confirmation, then either clears that
 * panel or reverts the combo box. einrichten loads the stored type from owner.record into the
 * selector and sets up the matching panel. abrechnen validates the selector, writes the type back
 * as a byte and delegates to the selected sub-panel.
 */
package ch.beldador.et.ag.balancedetail;

import ch.beldador.compos.CompoLib;
import ch.beldador.compos.FormLayout;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.combo.IdComboBox;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.et.ag.aktieoption.SengPanel;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.tax.utils.Steueroptionen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;

import info.clearthought.layout.TableLayout;

public final class BalanceTypePanel extends ActionSets {

	protected SengPanel flatTaxPanel;

	protected JPanel emptyPanel;
	
	protected IdComboBox artSelector;

	/**
	 * Holds the last accepted id. It starts at -1, which has no panel, so the first choice never
	 * prompts.
	 */
	protected int selectedArt;

	/* these are all 'permanent' panels, i.e. permanently created
	 * and added to parent. visibility is toggled.
	 */
	protected Map<Integer, ActionSets> tabPanels;

	protected final BalanceDetailTabs owner;

	public BalanceTypePanel(final BalanceDetailTabs owner) {
		this.owner = owner;
		setLayout(new FormLayout());
		add(flatTaxPanel = new SengPanel(owner.record));

		// create and put in map
		tabPanels = new HashMap<Integer, ActionSets>();
		tabPanels
		.put(BalanceDetailTabs.ART_NEW, new CondominiumPanel(this.owner));
		tabPanels
		.put(BalanceDetailTabs.ART_EXPIRED, new ExpiredAccountPanel(this.owner));
		tabPanels
		.put(BalanceDetailTabs.ART_OTHER, new SimplePartnershipPanel(this.owner));

		// Art Auswahl
		JPanel artPanel = new JPanel();
		artPanel.setLayout(new TableLayout(new double[][] {
				{BalanceDetailTabs.LABEL_WIDTH, -1 }, { TableLayout.PREFERRED }}));
		artPanel.setBorder(createTitledBorder());
		artPanel.add(new JLabel("Art"), "0, 0");
		artSelector = new IdComboBox(Steueroptionen.GESELLSCHAFTSFORMEN);
		artPanel.add(artSelector, "1, 0");
		selectedArt = -1;

		artSelector.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {

				ActionSets oldArtPanel = tabPanels.get(selectedArt);
				if (oldArtPanel == null
						|| CompoLib.isAllClear(oldArtPanel)) {
					showArt(artSelector.getSelectedId(), true);
					selectedArt = artSelector.getSelectedId();
					return;
				}

				if (MessageDialog.confirmDiscardDefault()) {
					showArt(artSelector.getSelectedId(), false);
					CompoLib.clearAllIn(oldArtPanel);
				}
				else {
					artSelector.setSelectedId(selectedArt);
				}
				selectedArt = artSelector.getSelectedId();
			}
		});
		add(artPanel);
		// add permanent panels
		for (Map.Entry<Integer, ActionSets> entry : tabPanels.entrySet()) {
			add(entry.getValue());
		}

		// Placeholder that reserves PANEL_SIZE; einrichten hides it once the stored type has a
		// panel.
		emptyPanel = new JPanel();
		emptyPanel.setPreferredSize(BalanceDetailTabs.PANEL_SIZE);
		add(emptyPanel);
	}

	/**
	 * Each panel is made visible only when its key equals id, so an id without a panel hides all
	 * three. The tab-count check adds the opening/closing tab once and prevents duplicates on
	 * later calls.
	 */
	protected void showArt(final int id, final boolean reset) {
		for (int i: tabPanels.keySet()) {
			ActionSets panel = getArtPanel(i);
			panel.setVisible(id == i);
		}
		if (owner.tabbedPane.getTabCount() == 1) {
			owner.tabbedPane.addTab("neu / abgelaufen", owner.getOpeningClosingPanel()); //$NON-NLS-1$
		}
	}

	protected ActionSets getArtPanel(final Integer id) {
		return tabPanels.get(id);
	}

	protected ActionSets getSelectedArtPanel() {
		return getArtPanel(artSelector.getSelectedId());
	}

	@Override
	public void einrichten() {
		helpNr = 147;
		int artType = owner.record.getArtType();
		artSelector.setSelectedId(artType);
		ActionSets panel = getArtPanel(artType);
		// If the stored type has no panel, nothing is set up and the empty placeholder stays
		// visible.
		if(panel != null){
		    panel.einrichten();
		    emptyPanel.setVisible(false);
		}
	}

	@Override
	public boolean abrechnen() {

		// On a failed check, false is returned before anything is written to the record.
		if (!(new FormValidator(artSelector)).validate()) {
			return false;
		}

		owner.record.setArtType((byte)artSelector.getSelectedId());

		ActionSets panel = getSelectedArtPanel();
		// A selected id with no panel is accepted without any sub-panel checks.
		if(panel == null){
		    return true;
		}
		
		if (!getSelectedArtPanel().abrechnen()) {
			return false;
		}

		return true;
	}

	@Override
	public void setNames() {
		String prefix = "AnteileAnGemeinsamenGuthaben";
		setName(prefix);
		artSelector.setName(prefix + ".Art");
		for(ActionSets panel: tabPanels.values()){
		    panel.setNames();
		}
	}
}
