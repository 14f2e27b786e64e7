/*
 * Edits the employee-share part of the AllowanceIncome model held by the parent WageDetailsPanel.
 * The parts are a yes/no choice on whether a supplementary sheet exists, an amount, a yes/no on
 * whether that amount is already in the net wage, and the inherited list of ShareSettings rows.
 * einrichten copies the model into the controls, abrechnen copies the controls back and validates
 * them, and resetToDefaults resets both. An action on either radio group runs updateVisibility,
 * which clears the side about to be hidden once the user agrees, then shows either the options
 * panel or the inherited notExistingPanel.
 */
package ch.beldador.et.ag.income;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

import ch.beldador.compos.CompoLib;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.table.TableModelBase;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.ag.utils.data.records.ShareSettings;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;
import ch.beldador.et.ag.utils.tables.SharesTableModel;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.table.RecordListPanel;

/**
 * Mitarbeiteraktien
 */
final class EmployeeStockPanel extends RecordListPanel<ShareSettings> {
	/**
	 * Pairs radioButton3 (Ja) with zinsfreiNein (Nein); radioButton3 being selected is what gets
	 * stored as includedInNet.
	 */
	private final RadioGroup	bonusGroup = new RadioGroup();
	/**
	 * Pairs beteiligungJa with beteiligungNein; beteiligungJa being selected is stored as existing
	 * and decides which section is visible.
	 */
	private final RadioGroup	beteiligungGroup = new RadioGroup();
	private final JLabel			beteiligungLabel = new JLabel();
	private final RadioButton	beteiligungJa = new RadioButton();
	private final RadioButton	beteiligungNein = new RadioButton();
	private final JPanel panel1 = new JPanel();
	/**
	 * Empty filler placed in the last grid row; with weighty 1 it takes the leftover height while
	 * the options are shown, and it is hidden when "nicht vorhanden" is chosen.
	 */
	private final JPanel panel = new JPanel();
	/**
	 * Holds the amount and the included-in-net question; visible only while beteiligungJa is
	 * selected and cleared when the user switches away.
	 */
	private final JPanel mitarbeiterOptionenPanel;
	private final JLabel label2 = new JLabel();
	private final NumField veraeusserungsgewinn = new NumField();
	private final JLabel label1 = new JLabel();
	private final RadioButton radioButton3 = new RadioButton();
	private final RadioButton zinsfreiNein = new RadioButton();
	/**
	 * Shown only while zinsfreiNein is selected.
	 */
	private final JLabel label3 = new JLabel();
	/**
	 * Every model access in this class casts parent.model to AllowanceIncome, so the parent must
	 * hold that type or a ClassCastException follows.
	 */
	final WageDetailsPanel parent;

	public EmployeeStockPanel(final WageDetailsPanel parent) {
		super();
		this.parent = parent;
		setLayout(new GridBagLayout());
		{
			// setNames later replaces this name with "Mitarbeiteraktien".
			setName("Aktien");
			final GridBagConstraints gridBagConstraints_2_ = new GridBagConstraints();
			gridBagConstraints_2_.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints_2_.weightx = 1.0;
			gridBagConstraints_2_.gridy = 0;
			gridBagConstraints_2_.gridx = 0;
			add(panel1, gridBagConstraints_2_);
			panel1.setLayout(new GridBagLayout());
			{
				final GridBagConstraints gridBagConstraints_3_ = new GridBagConstraints();
				gridBagConstraints_3_.insets = new Insets(10, 10, 0, 0);
				gridBagConstraints_3_.gridwidth = 2;
				gridBagConstraints_3_.anchor = GridBagConstraints.WEST;
				gridBagConstraints_3_.gridy = 0;
				gridBagConstraints_3_.gridx = 0;
				panel1.add(beteiligungLabel, gridBagConstraints_3_);
				beteiligungLabel
						.setText("Ist ein Zusatzblatt zum Lohnausweis (Zuteilung Mitarbeiteraktien/-optionen)");
			}
			{
				final GridBagConstraints gridBagConstraints_3_ = new GridBagConstraints();
				gridBagConstraints_3_.insets = new Insets(0, 10, 5, 0);
				gridBagConstraints_3_.ipadx = 20;
				gridBagConstraints_3_.anchor = GridBagConstraints.WEST;
				gridBagConstraints_3_.gridy = 1;
				gridBagConstraints_3_.gridx = 0;

				final GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.anchor = GridBagConstraints.WEST;
				gridBagConstraints.weightx = 1.0;
				gridBagConstraints.gridy = 1;
				gridBagConstraints.gridx = 1;
				panel1.add(beteiligungNein, gridBagConstraints);
				beteiligungNein.setText("nicht vorhanden");
				// beteiligungJa is added after beteiligungNein but sits at gridx 0, so "vorhanden"
				// appears to the left; GridBagLayout places components by grid cell, not by the
				// order they are added.
				panel1.add(beteiligungJa, gridBagConstraints_3_);
				beteiligungJa.setText("vorhanden (bitte beilegen)");
			}
		}
		{
			final GridBagConstraints gridBagConstraints_1_ = new GridBagConstraints();
			gridBagConstraints_1_.weighty = 1.0;
			// GridBagLayout only orders rows, so the empty rows 3 to 19 take no space; row 20 just
			// keeps the filler below everything else.
			gridBagConstraints_1_.gridy = 20;
			gridBagConstraints_1_.gridx = 0;
			add(panel, gridBagConstraints_1_);
			panel.setLayout(new GridBagLayout());
		}
		mitarbeiterOptionenPanel = new JPanel();
		mitarbeiterOptionenPanel.setLayout(new GridBagLayout());
		{
			final GridBagConstraints gridBagConstraints_2_ = new GridBagConstraints();
			gridBagConstraints_2_.insets = new Insets(0, 0, 0, 0);
			gridBagConstraints_2_.anchor = GridBagConstraints.WEST;
			gridBagConstraints_2_.fill = GridBagConstraints.BOTH;
			gridBagConstraints_2_.weightx = 1.0;
			gridBagConstraints_2_.gridx = 0;
			gridBagConstraints_2_.gridy = 1;
			add(mitarbeiterOptionenPanel, gridBagConstraints_2_);
			mitarbeiterOptionenPanel.setBorder(createTitledBorder(""));
			{
				final GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.anchor = GridBagConstraints.WEST;
				gridBagConstraints.gridwidth = 3;
				gridBagConstraints.ipadx = 50;
				gridBagConstraints.gridy = 0;
				gridBagConstraints.gridx = 0;
				mitarbeiterOptionenPanel.add(label2, gridBagConstraints);
				label2.setText("geldwerte Leistung");
			}
			{
				final GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.anchor = GridBagConstraints.WEST;
				gridBagConstraints.weightx = 1.0;
				gridBagConstraints.gridy = 0;
				gridBagConstraints.gridx = 3;
				mitarbeiterOptionenPanel.add(veraeusserungsgewinn, gridBagConstraints);
				// Caps the entered amount at 99,999,999.
				veraeusserungsgewinn.setMax(99999999);
			}
			{
				final GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.insets = new Insets(10, 0, 5, 0);
				gridBagConstraints.anchor = GridBagConstraints.WEST;
				gridBagConstraints.gridwidth = 4;
				gridBagConstraints.gridy = 1;
				gridBagConstraints.gridx = 0;
				mitarbeiterOptionenPanel.add(label1, gridBagConstraints);
				label1.setText("Ist diese geldwerte Leistung im Nettolohn bereits enthalten?");
			}
			{
				final GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.anchor = GridBagConstraints.WEST;
				gridBagConstraints.gridy = 2;
				gridBagConstraints.gridx = 1;
				mitarbeiterOptionenPanel.add(radioButton3, gridBagConstraints);
				radioButton3.setText("Ja");
			}
			{
				final GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.ipadx = 30;
				gridBagConstraints.gridy = 3;
				gridBagConstraints.gridx = 1;
				mitarbeiterOptionenPanel.add(zinsfreiNein, gridBagConstraints);
				zinsfreiNein.setText("Nein");
			}
			{
				final GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.anchor = GridBagConstraints.WEST;
				gridBagConstraints.gridwidth = 2;
				gridBagConstraints.gridy = 3;
				gridBagConstraints.gridx = 2;
				mitarbeiterOptionenPanel.add(label3, gridBagConstraints);
			}
		}
		{
			final GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 2;
			// Row 2 also has weighty 1; updateVisibility shows either this panel or the filler, so
			// one of them takes the spare height.
			add(notExistingPanel, gridBagConstraints);
		}

		beteiligungGroup.add(beteiligungJa);
		beteiligungGroup.add(beteiligungNein);

		// The group's listener runs after each user choice, so a choice can be reverted inside
		// updateVisibility before the panels are shown or hidden.
		beteiligungGroup.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				updateVisibility();
			}
		});

		bonusGroup.add(zinsfreiNein);
		bonusGroup.add(radioButton3);

		bonusGroup.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				updateVisibility();
			}
		});
	}

	@Override
	public boolean abrechnen() {
		((AllowanceIncome) parent.model).existing = beteiligungJa.isSelected();
		((AllowanceIncome) parent.model).amount = (long) veraeusserungsgewinn.getValue();
		((AllowanceIncome) parent.model).includedInNet = radioButton3.isSelected();
		updateState(); // Total der Liste neu berechnen: das Einrichten kann es geleert haben
		// Checks the amount together with the inherited otherAmountField; when either fails,
		// makeYellow marks the form and false tells the caller the input was not accepted.
		if (new FormValidator(null, new Validatable[][] {
				{ veraeusserungsgewinn, otherAmountField }
				}).isValid()) {
			return true;
		}
		super.makeYellow();
		return false;
	}

	@Override
	public void einrichten() {
		// The inherited setup runs first, then the model values are loaded. Each group gets
		// exactly one selection, so neither is left empty.
		super.einrichten();
		if (((AllowanceIncome) parent.model).existing) {
			beteiligungJa.setSelected(true);
		} else {
			beteiligungNein.setSelected(true);
		}

		veraeusserungsgewinn.setValue(((AllowanceIncome) parent.model).amount);

		if (((AllowanceIncome) parent.model).includedInNet) {
			radioButton3.setSelected(true);
		} else {
			zinsfreiNein.setSelected(true);
		}
		// Runs last so the visible section matches the loaded choice.
		updateVisibility();
	}

	public void resetToDefaults() {
		// Clears every control first. After this only beteiligungJa is set again, while the model
		// holds 0 for amount and false for includedInNet.
		CompoLib.clearAllIn(this);
		((AllowanceIncome) parent.model).existing = true;
		((AllowanceIncome) parent.model).amount = 0;
		((AllowanceIncome) parent.model).includedInNet = false;
		// The list's ja flag is reset before its rows are removed.
		getList().ja = false;
		getList().clear();
		beteiligungJa.setSelected(true);
	}

	@Override
	public RecordPanel<ShareSettings> createDialog(final ShareSettings someData) {
		return new EmployeeSharesPanel(someData);
	}

	@Override
	public RecordList<ShareSettings> getList() {
		// Returns the model's own shares list, so rows added or edited through this panel change
		// the model directly, and createModel wraps that same list.
		return ((AllowanceIncome) parent.model).shares;
	}

	@Override
	public ShareSettings createItem() {
		return new ShareSettings();
	}

	@Override
	public String getDialogTitle() {
		return "Mitarbeiteraktien/-optionen";
	}
	
	@Override
	public String getListTitle() {
		return "Liste der Mitarbeiteraktien/-optionen";
	}

	@Override
	public TableModelBase<ShareSettings> createModel() {
		return new SharesTableModel(getList());
	}

	@Override
	public String getEmptyText() {
		return "";
	}

	void updateVisibility() {
		// Example: with 500 in the amount field, choosing "nicht vorhanden" finds the options
		// panel not clear and asks for confirmation. If the user declines, "vorhanden" is
		// reselected and nothing is cleared; otherwise the panel is cleared and then hidden.
		if (beteiligungNein.isSelected()) {
			if (!CompoLib.isAllClear(mitarbeiterOptionenPanel) && !MessageDialog.confirmDiscardDefault()) {
				beteiligungJa.setSelected(true);
			} else {
				CompoLib.clearAllIn(mitarbeiterOptionenPanel);
			}
		} else if (!otherAmountField.isClear() && !MessageDialog.confirmDiscardDefault()) {
			beteiligungNein.setSelected(true);
		} else {
			otherAmountField.clearValue();
		}
		// The visibility is read after any revert above, so the panels follow the final selection,
		// not the click that was refused.
		mitarbeiterOptionenPanel.setVisible(beteiligungJa.isSelected());
		notExistingPanel.setVisible(beteiligungNein.isSelected());
		panel.setVisible(!beteiligungNein.isSelected());
		label3.setVisible(zinsfreiNein.isSelected());
	}

	@Override
	public int getPreferredHeight() {
		// Fixed preferred height reported to the enclosing layout.
		return 104;
	}

	@Override
	protected String getSubtitle() {
		return null;
	}

	@Override
	public void setNames() {
		// Used as a prefix so each control gets a dotted name, for example
		// "Mitarbeiteraktien.Betrag" for the amount field.
		final String beteiligungPanelName = "Mitarbeiteraktien";
		setName(beteiligungPanelName);

		beteiligungJa.setName(beteiligungPanelName + ".Vorhanden");
		beteiligungNein.setName(beteiligungPanelName + ".NichtVorhanden");
		veraeusserungsgewinn.setName(beteiligungPanelName + ".Betrag");
		radioButton3.setName(beteiligungPanelName + ".Ja");
		zinsfreiNein.setName(beteiligungPanelName + ".Nein");

		// The inherited naming runs after the panel's own names are set.
		super.setNames();
	}
}
