/*
 * Builds a panel that asks whether the account was opened or closed in the tax year, using a
 * yes/no radio pair and two date fields limited to the tax period. einrichten copies the owner's
 * record into the controls, and abrechnen writes them back and validates them. The radio group
 * listener keeps the record's new-account flag in step and shows the date fields only for "yes".
 * Switching to "no" while dates are filled asks for confirmation through resetIfConfirmed. When
 * the owner enables focus validation, focus loss on either date field re-validates silently and
 * marks the current tab.
 */
package ch.beldador.et.ag.balancedetail;

import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.compos.input.DateField;
import ch.beldador.et.ag.utils.securities.positions.FormData;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.ag.utils.data.TaxData;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class OpeningClosingPanel extends ActionSets {

	final RadioButton yesCheck = new RadioButton();

	final RadioButton noCheck = new RadioButton();

	private final JLabel openDateLabel = new JLabel();

	final DateField openDateField = new DateField();

	private final JLabel closeDateLabel = new JLabel();

	final DateField closeDateField = new DateField();

	private final JPanel datePanel = new JPanel();

	final RadioGroup toggleGroup = new RadioGroup();
	
	/**
	 * The two date fields are checked together as one group, both by the focus listener and by
	 * abrechnen.
	 */
	final Validatable[][] validationGroups = {{openDateField, closeDateField}};

	/**
	 * Supplies the record this panel reads and writes, the focusValidation flag, and the tabbed
	 * pane whose selected tab gets marked.
	 */
	protected final BalanceDetailTabs owner;

	public OpeningClosingPanel(final BalanceDetailTabs owner) {
		this.owner = owner;
		setLayout(new GridBagLayout());
		datePanel.setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.weighty = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 1;
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		add(datePanel, gridBagConstraints1);
		datePanel.setBorder(ActionSets.createTitledBorder("Haben Sie dieses Konto im Jahr " + TaxData.AppSettings.getTaxYear()
		                + " neu eröffnet bzw. saldiert?"));

		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridwidth = 5;
		gridBagConstraints2.anchor = GridBagConstraints.WEST;
		gridBagConstraints2.weightx = 1;
		gridBagConstraints2.gridy = 0;
		gridBagConstraints2.gridx = 0;
		datePanel.add(yesCheck, gridBagConstraints2);
		yesCheck.setText("Ja");

		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.ipadx = 20;
		gridBagConstraints3.anchor = GridBagConstraints.WEST;
		gridBagConstraints3.gridy = 1;
		gridBagConstraints3.gridx = 0;
		datePanel.add(noCheck, gridBagConstraints3);
		noCheck.setText("Nein");

		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.ipadx = 10;
		gridBagConstraints4.gridy = 1;
		gridBagConstraints4.gridx = 1;
		datePanel.add(openDateLabel, gridBagConstraints4);
		openDateLabel.setText("Eröffnungsdatum");

		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.anchor = GridBagConstraints.WEST;
		gridBagConstraints5.gridy = 1;
		gridBagConstraints5.gridx = 2;
		// Dates outside the period from the application settings are out of range; the closing
		// date field uses the same limits.
		openDateField.setRange(
				TaxData.AppSettings.getPeriodStart(),
				TaxData.AppSettings.getPeriodEnd());
		datePanel.add(openDateField, gridBagConstraints5);

		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.anchor = GridBagConstraints.WEST;
		gridBagConstraints6.insets = new Insets(0, 10, 0, 10);
		gridBagConstraints6.gridy = 1;
		gridBagConstraints6.gridx = 3;
		datePanel.add(closeDateLabel, gridBagConstraints6);
		closeDateLabel.setText("Saldierungsdatum");

		GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.anchor = GridBagConstraints.WEST;
		gridBagConstraints7.gridy = 1;
		gridBagConstraints7.gridx = 4;
		closeDateField.setRange(TaxData.AppSettings.getPeriodStart(),
				TaxData.AppSettings.getPeriodEnd());
		datePanel.add(closeDateField, gridBagConstraints7);
		wireListeners();
	}

	void wireListeners() {
		toggleGroup.add(yesCheck);
		toggleGroup.add(noCheck);
		toggleGroup.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent ae) {
			    FormData record = OpeningClosingPanel.this.owner.record;
				// When the record flag already matches the "yes" state, nothing has changed, so
				// the record is left untouched.
				if (record.isNewAccount() == yesCheck.isSelected()) {
				    return;
				}

				// is 'no' -> confirm if filled.
				if (noCheck.isSelected()) {
					// If the user declines to discard the dates, "yes" is selected again and the
					// record keeps its flag. If the user confirms, resetIfConfirmed has already
					// cleared the dates and saved through abrechnen.
					if (!resetIfConfirmed(true)) {
						yesCheck.setSelected(true);
						return;
					}
				}
				record.setNewAccount(yesCheck.isSelected());
				updateFieldVisibility();
			}
		});
		FocusAdapter fa = new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Runs unless "no" is selected. Errors are not shown as dialogs; the selected tab
				// is marked only when validate returns false.
				if (!noCheck.isSelected() && OpeningClosingPanel.this.owner.focusValidation) {
					FormValidator checker = new FormValidator(null, validationGroups);
					checker.showErrors = false;
					OpeningClosingPanel.this.owner.tabbedPane.setTabMarked(OpeningClosingPanel.this.owner.tabbedPane.getSelectedIndex(), !checker.validate());
				}
			}
		};
		openDateField.addFocusListener(fa);
		closeDateField.addFocusListener(fa);
	}
	
	/**
	 * doIt is true when both dates are empty, when no acknowledgement is required, or when the
	 * user confirms. Because of short-circuiting, the dialog appears only when a date is filled
	 * and acknowledgement is required. A reset clears both dates, selects "no", and saves that
	 * state through abrechnen.
	 */
	public boolean resetIfConfirmed(boolean acknowledgementRequired) {
		boolean doIt = (openDateField.isClear() && closeDateField.isClear())
		        || !acknowledgementRequired
		        || MessageDialog.confirmDiscardDefault();
		if (doIt) {
			openDateField.clearValue();
			closeDateField.clearValue();
			yesCheck.setSelected(false);
			noCheck.setSelected(true);
			abrechnen();
			updateFieldVisibility();
		}
		return doIt;
	}

	@Override
	public void einrichten() {
		FormData record = owner.record;
		yesCheck.setSelected(record.isNewAccount());
		noCheck.setSelected(!record.isNewAccount());
		openDateField.setText(record.getOpeningDate());
		closeDateField.setText(record.getClosingDate());
		// Called after loading the record so the date fields are hidden when the record is not a
		// new account.
		updateFieldVisibility();
	}

	@Override
	public boolean abrechnen() {
		try {
			// The order check applies only when "yes" is selected and both dates are non-empty. An
			// opening date later than the closing date shows a notice and returns false before the
			// record is written.
			if (yesCheck.isSelected()
					&& !"".equals(openDateField.getText())
					&& !"".equals(closeDateField.getText())
					&& AppUtils.parseGermanDate(openDateField.getText()).after(
							AppUtils.parseGermanDate(closeDateField.getText()))) {
				MessageDialog
						.showNotice(this,
								"Das Eröffnungsdatum muss kleiner sein als das Saldierungsdatum.");
				return false;
			}
		} catch (Exception e) {
			MessageDialog.showNotice(this,
					"Fehler: Bitte überprüfen Sie Eröffnungsdatum und Saldierungsdatum.");
		}
		
		FormData record = owner.record;
		record.setNewAccount(yesCheck.isSelected());
		record.setOpeningDate(openDateField.getText());
		record.setClosingDate(closeDateField.getText());

		// With "no" selected the panel is always valid; otherwise the result comes from validating
		// the date group.
		return noCheck.isSelected() || new FormValidator(null, validationGroups).validate();
	}
	
	protected void updateFieldVisibility() {
	    Component[] cmps = {openDateLabel, openDateField, closeDateLabel, closeDateField};
        // selected is 1 only while "yes" is selected, so all four date components are shown
        // together or hidden together.
        for (int i = 0, s = cmps.length, selected = (yesCheck.isSelected() ? 1 : 0); i < s; i++) {
            cmps[i].setVisible(selected == 1);
        }
	}

	@Override
	public void setNames() {
		// The panel gets the bare prefix, and each child gets the prefix, a dot and its own
		// suffix.
		String prefix = "AnteileAnGemeinsamenGuthaben";
		setName(prefix);
		yesCheck.setName(prefix + ".Ja");
		noCheck.setName(prefix + ".Nein");
		openDateField.setName(prefix + ".Eröffnungsdatum");
		closeDateField.setName(prefix + ".Ablaufdatum");
	}
}
