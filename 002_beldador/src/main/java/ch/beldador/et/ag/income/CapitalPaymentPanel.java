/*
 * Edits one CapitalBenefit record in a Swing form. The constructor lays out three titled sections
 * (kind of payment, recipient, payment details) and wires two radio groups. einrichten copies the
 * record into the widgets, and abrechnen copies them back and runs a FormValidator. The kind
 * buttons carry byte codes 1 to 5, mirrored in data.kind, and the recipient buttons carry codes 0
 * to 2, mirrored in data.person. Each group's listener writes its code into the record only after
 * any discard prompt is accepted. updateFields then derives visibility, enabled states and the
 * designation list from data.kind and the recipient selection.
 */
package ch.beldador.et.ag.income;

import ch.beldador.compos.CompoLib;
import ch.beldador.compos.HelpLink;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.combo.ComboBoxBase;
import ch.beldador.compos.input.DateField;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.CapitalBenefit;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.dialogs.OptionField;
import ch.beldador.et.lib.dialogs.DataPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Every method reads and writes the inherited data field cast to CapitalBenefit. Kind and person
 * are written the moment a button change is accepted; the remaining fields are written only in
 * abrechnen.
 */
public class CapitalPaymentPanel extends DataPanel<CapitalBenefit> {

	/**
	 * Holds the five payment-kind buttons. Its lastSelected is recomputed from data.kind on each
	 * click, so a declined change can reselect the button that matches the record.
	 */
	RadioGroup					artGroup
								= new RadioGroup();

	/**
	 * Recipient buttons with codes 0 owner, 1 spouse and 2 child, mirrored in data.person.
	 */
	final RadioGroup			personGroup
								= new RadioGroup();

	private final JPanel		sourcePanel;

	private final JPanel		recipientPanel;

	private final JPanel		paymentPanel;

	private final JPanel		spacerPanel
								= new JPanel();

	private final RadioButton	bvgButton
								= new RadioButton();

	private final RadioButton	pillar3bButton
								= new RadioButton();

	private final RadioButton	employmentButton
								= new RadioButton();

	private final RadioButton	recurringButton
								= new RadioButton();

	private final RadioButton	ownerButton
								= new RadioButton();

	private final RadioButton	spouseButton
								= new RadioButton();

	private final RadioButton	childButton
								= new RadioButton();

	/**
	 * Lists the entries of TaxData.CivilStatus.children. abrechnen stores the picked entry's index
	 * as childIndex, and einrichten reads the same list back by that index.
	 */
	private final OptionField	childNameField
								= new OptionField(TaxData.CivilStatus.children);

	private final JLabel		payoutTypeLabel
								= new JLabel();

	private final JLabel		addressLabel
								= new JLabel();

	private final JLabel		payerLabel
								= new JLabel();

	private final JLabel		payoutDateLabel
								= new JLabel();

	private final JLabel		amountLabel
								= new JLabel();

	private final ComboBoxBase<String> designationBox
								= new ComboBoxBase<String>();

	private final TextField		address1Field
								= new TextField();

	private final TextField		address2Field
								= new TextField();

	private final DateField		payoutDateField
								= new DateField();

	private final NumField		amountField
								= new NumField();

	private final JPanel		childPanel
								= new JPanel();

	private final RadioButton	pillar3aButton
								= new RadioButton();

	private final JLabel		spacerLabel
								= new JLabel();

	/**
	 * Shown only for kind 5. abrechnen pairs the years field with recurringButton in the
	 * validator's conditional groups.
	 */
	private final JLabel		yearsLabel
								= new JLabel();

	private final NumField		yearsField
								= new NumField();

	/**
	 * Widgets are placed first, then the radio codes are assigned and both listeners attached. The
	 * listeners compare the clicked button with the code already in the record, so the record must
	 * hold codes that match the buttons.
	 */
	public CapitalPaymentPanel(CapitalBenefit cb) {
		super(cb);
		setLayout(new GridBagLayout());

		sourcePanel = new JPanel();
		sourcePanel.setLayout(new GridBagLayout());
		{
			java.awt.GridBagConstraints gridBagConstraints;
			gridBagConstraints = new java.awt.GridBagConstraints();
			gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			// Row 0 of the outer grid; it stretches horizontally with the panel.
			add(sourcePanel, gridBagConstraints);
		}
		sourcePanel.setBorder(createTitledBorder());
		{
			java.awt.GridBagConstraints gridBagConstraints;
			gridBagConstraints = new java.awt.GridBagConstraints();
			gridBagConstraints.ipadx = 10;
			gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.gridx = 0;
			// The kind buttons form two rows. Row 0 holds BVG, 3a and 3b in columns 0 to 2; row 1
			// holds employment spanning columns 0 and 1 and recurring from column 2.
			sourcePanel.add(bvgButton, gridBagConstraints);
			bvgButton.setText("aus BVG");
		}
		{
			java.awt.GridBagConstraints gridBagConstraints;
			gridBagConstraints = new java.awt.GridBagConstraints();
			gridBagConstraints.ipadx = 10;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.gridwidth = 2;
			gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.gridx = 2;
			sourcePanel.add(recurringButton, gridBagConstraints);
			recurringButton.setText("für wiederkehrende Leistungen");
		}
		{
			java.awt.GridBagConstraints gridBagConstraints;
			gridBagConstraints = new java.awt.GridBagConstraints();
			gridBagConstraints.ipadx = 10;
			gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 0);
			gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.gridx = 1;
			sourcePanel.add(pillar3aButton, gridBagConstraints);
			pillar3aButton.setText("aus Säule3a");
		}
		{
			java.awt.GridBagConstraints gridBagConstraints;
			gridBagConstraints = new java.awt.GridBagConstraints();
			gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
			gridBagConstraints.weightx = 0.0;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.gridx = 2;
			sourcePanel.add(pillar3bButton, gridBagConstraints);
			pillar3bButton.setText("aus Säule 3b (Lebensversicherungen)");
		}
		employmentButton.setText("aus Arbeitsverhältnis");
		{
			java.awt.GridBagConstraints gridBagConstraints;
			gridBagConstraints = new java.awt.GridBagConstraints();
			gridBagConstraints.ipadx = 10;
			gridBagConstraints.gridwidth = 2;
			gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.gridx = 0;
			sourcePanel.add(employmentButton, gridBagConstraints);
		}
		{
			recipientPanel = new JPanel();
			recipientPanel.setLayout(new GridBagLayout());
			{
				java.awt.GridBagConstraints gridBagConstraints;
				gridBagConstraints = new java.awt.GridBagConstraints();
				gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
				gridBagConstraints.gridx = 0;
				gridBagConstraints.gridy = 1;
				add(recipientPanel, gridBagConstraints);
			}
			recipientPanel.setBorder(createTitledBorder("Kapitalempfänger:"));
			{
				java.awt.GridBagConstraints gridBagConstraints;
				gridBagConstraints = new java.awt.GridBagConstraints();
				gridBagConstraints.gridy = 0;
				gridBagConstraints.gridx = 0;
				recipientPanel.add(ownerButton, gridBagConstraints);
				// Owner and spouse captions come from AppSettings constants; only the child
				// caption is a literal.
				ownerButton.setText(AppSettings.PERSON_TYPE_0);
			}
			{
				java.awt.GridBagConstraints gridBagConstraints;
				gridBagConstraints = new java.awt.GridBagConstraints();
				gridBagConstraints.gridy = 0;
				gridBagConstraints.gridx = 1;
				recipientPanel.add(spouseButton, gridBagConstraints);
				spouseButton.setText(AppSettings.PERSON_TYPE_1);
			}
			{
				java.awt.GridBagConstraints gridBagConstraints;
				gridBagConstraints = new java.awt.GridBagConstraints();
				gridBagConstraints.gridy = 0;
				gridBagConstraints.gridx = 2;
				recipientPanel.add(childButton, gridBagConstraints);
				childButton.setText("Kind");
			}
			{
				java.awt.GridBagConstraints gridBagConstraints;
				gridBagConstraints = new java.awt.GridBagConstraints();
				gridBagConstraints.weightx = 1.0;
				gridBagConstraints.gridy = 0;
				gridBagConstraints.gridx = 20;
				// Added empty at column 20 with weight 1, after the child name field at column 4.
				recipientPanel.add(childPanel, gridBagConstraints);
				childPanel.setLayout(new GridBagLayout());
			}
			{
				java.awt.GridBagConstraints gridBagConstraints;
				gridBagConstraints = new java.awt.GridBagConstraints();
				gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
				gridBagConstraints.weightx = 1.0;
				gridBagConstraints.gridy = 0;
				gridBagConstraints.gridx = 4;
				recipientPanel.add(childNameField, gridBagConstraints);
				// The name field starts with the caption "Kind". Whether it is visible is decided
				// in updateFields.
				childNameField.setText("Kind");
			}
		}
		{
			paymentPanel = new JPanel();
			paymentPanel.setLayout(new GridBagLayout());
			{
				java.awt.GridBagConstraints gridBagConstraints;
				gridBagConstraints = new java.awt.GridBagConstraints();
				gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
				gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
				gridBagConstraints.gridx = 0;
				gridBagConstraints.gridy = 2;
				add(paymentPanel, gridBagConstraints);
			}
			paymentPanel.setBorder(createTitledBorder());
			{
				java.awt.GridBagConstraints gridBagConstraints;
				gridBagConstraints = new java.awt.GridBagConstraints();
				gridBagConstraints.ipadx = 10;
				gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
				gridBagConstraints.gridy = 1;
				gridBagConstraints.gridx = 0;
				HelpLink helpLink = new HelpLink();
				// The link target is the path from AppUtils.getJarPath() followed by the folder
				// PDFAG, the platform separator and Saeule3b.pdf.
				helpLink.setLink(AppUtils.getJarPath() + "PDFAG" + File.separator + "Saeule3b.pdf");
				helpLink.setText("Merkblatt Besteuerung freie Vorsorge Säule 3b");
				GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
				gridBagConstraints2.gridwidth = 2;
				gridBagConstraints2.ipady = 15;
				gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
				gridBagConstraints2.gridx = 0;
				gridBagConstraints2.gridy = 0;
				paymentPanel.add(helpLink, gridBagConstraints2);
				// The help link fills row 0 across two columns. The payout type label sits in row
				// 1, to the left of designationBox.
				paymentPanel.add(payoutTypeLabel, gridBagConstraints);
				payoutTypeLabel.setText("Art der Auszahlung");
			}
			{
				java.awt.GridBagConstraints gridBagConstraints;
				gridBagConstraints = new java.awt.GridBagConstraints();
				gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
				// In this block and the next three, the inner constraints place the field for one
				// row, while the outer constraints place the label for the following row. Rows
				// line up by gridy, not by block.
				gridBagConstraints.gridy = 2;
				gridBagConstraints.gridx = 0;
				{
					java.awt.GridBagConstraints gridBagConstraints2;
					gridBagConstraints2 = new java.awt.GridBagConstraints();
					gridBagConstraints2.gridwidth = 2;
					gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
					gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
					gridBagConstraints2.weightx = 1.0;
					gridBagConstraints2.gridy = 1;
					gridBagConstraints2.gridx = 1;
					paymentPanel.add(designationBox, gridBagConstraints2);
				}
				paymentPanel.add(addressLabel, gridBagConstraints);
				addressLabel.setText("Anschrift der");
			}
			{
				java.awt.GridBagConstraints gridBagConstraints;
				gridBagConstraints = new java.awt.GridBagConstraints();
				gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
				gridBagConstraints.gridy = 3;
				gridBagConstraints.gridx = 0;
				{
					GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
					gridBagConstraints2.weightx = 1.0;
					gridBagConstraints2.gridwidth = 2;
					gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
					gridBagConstraints2.gridy = 2;
					gridBagConstraints2.gridx = 1;
					paymentPanel.add(address1Field, gridBagConstraints2);
				}
				paymentPanel.add(payerLabel, gridBagConstraints);
				payerLabel.setText("Auszahlungsstelle");
			}
			{
				java.awt.GridBagConstraints gridBagConstraints;
				gridBagConstraints = new java.awt.GridBagConstraints();
				gridBagConstraints.ipadx = 10;
				gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
				gridBagConstraints.gridy = 4;
				gridBagConstraints.gridx = 0;
				{
					java.awt.GridBagConstraints gridBagConstraints2;
					gridBagConstraints2 = new java.awt.GridBagConstraints();
					gridBagConstraints2.gridwidth = 2;
					gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
					gridBagConstraints2.gridy = 3;
					gridBagConstraints2.gridx = 1;
					paymentPanel.add(address2Field, gridBagConstraints2);
				}
				paymentPanel.add(payoutDateLabel, gridBagConstraints);
				payoutDateLabel.setText("Auszahlungsdatum");
			}
			{
				java.awt.GridBagConstraints gridBagConstraints;
				gridBagConstraints = new java.awt.GridBagConstraints();
				gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
				gridBagConstraints.gridy = 6;
				gridBagConstraints.gridx = 0;
				{
					java.awt.GridBagConstraints gridBagConstraints2;
					gridBagConstraints2 = new java.awt.GridBagConstraints();
					gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
					gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
					gridBagConstraints2.gridy = 4;
					gridBagConstraints2.gridx = 1;
					// Bounds the accepted dates to the tax period from TaxData.TaxPeriod.
					payoutDateField.setRange(TaxData.TaxPeriod.getStart(), TaxData.TaxPeriod.getEnd());
					paymentPanel.add(payoutDateField, gridBagConstraints2);
					payoutDateField.setToolTipText("Datum der Auszahlung 20##");
				}
				{
					java.awt.GridBagConstraints gridBagConstraints2;
					gridBagConstraints2 = new java.awt.GridBagConstraints();
					gridBagConstraints2.gridwidth = 2;
					gridBagConstraints2.gridy = 5;
					gridBagConstraints2.gridx = 0;
					spacerLabel.setText(" ");
					// Row 5 spacer between the date and amount rows. updateFields hides it on
					// every call.
					paymentPanel.add(spacerLabel, gridBagConstraints2);
				}
				paymentPanel.add(amountLabel, gridBagConstraints);
				amountLabel.setText("erhaltener Betrag");
				{
					java.awt.GridBagConstraints gridBagConstraints2;
					gridBagConstraints2 = new java.awt.GridBagConstraints();
					gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
					gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
					gridBagConstraints2.gridy = 6;
					gridBagConstraints2.gridx = 1;
					paymentPanel.add(amountField, gridBagConstraints2);
					// Display width and input limit (set below) are both 7 characters.
					amountField.setLength(7);
				}
			}
			address2Field.setMaxLength(40);
			amountField.setMaxLength(7);
			address1Field.setMaxLength(40);
			{
				java.awt.GridBagConstraints gridBagConstraints;
				gridBagConstraints = new java.awt.GridBagConstraints();
				gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
				gridBagConstraints.gridy = 7;
				gridBagConstraints.gridx = 0;
				paymentPanel.add(yearsLabel, gridBagConstraints);
				yearsLabel.setText("Anzahl Jahre");
			}
			{
				java.awt.GridBagConstraints gridBagConstraints;
				gridBagConstraints = new java.awt.GridBagConstraints();
				gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
				gridBagConstraints.gridy = 7;
				gridBagConstraints.gridx = 1;
				paymentPanel.add(yearsField, gridBagConstraints);
				// Caps input at two characters.
				yearsField.setMaxLength(2);
			}
		}
		{
			java.awt.GridBagConstraints gridBagConstraints;
			gridBagConstraints = new java.awt.GridBagConstraints();
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.gridy = 3;
			gridBagConstraints.gridx = 0;
			// With weighty 1 this empty panel in row 3 takes all extra vertical space, which keeps
			// the three sections at the top.
			add(spacerPanel, gridBagConstraints);
		}
		spacerPanel.setLayout(new GridBagLayout());

		// These codes become data.kind. updateFields tests them against 4 and 5 and uses them as
		// indexes into CapitalBenefit.designations, so they must stay in step with that array.
		bvgButton.setValue((byte) 1);
		artGroup.add(bvgButton);
		employmentButton.setValue((byte) 4);
		artGroup.add(employmentButton);
		recurringButton.setValue((byte) 5);
		artGroup.add(recurringButton);
		pillar3bButton.setValue((byte) 3);
		artGroup.add(pillar3bButton);
		pillar3aButton.setValue((byte) 2);
		artGroup.add(pillar3aButton);
		// Guards each kind change: content that the new kind would hide must be confirmed for
		// discarding, or the selection reverts.
		artGroup.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final RadioButton newButton = (RadioButton) e.getSource();
				// data.kind still holds the previous kind here, because it is overwritten only at
				// the end, after every prompt has passed.
				artGroup.lastSelected = artGroup.getButton(((CapitalBenefit) data).kind);
				if (artGroup.lastSelected == null) {
					artGroup.lastSelected = artGroup.getDefaultButton();
				}
				// Clicking the kind already in the record changes nothing.
				if (artGroup.lastSelected == newButton) {
					return;
				}
				// The new kind is 1, 2 or 3, and updateFields hides the addresses and years for
				// these kinds. Example: going from recurring with years 10 to BVG asks for
				// confirmation; declining reselects recurring and leaves the record unchanged.
				if (!recurringButton.isSelected() && !employmentButton.isSelected()) {
					Validatable[] valab = { address1Field,
							address2Field,
							yearsField
					};
					if (!CompoLib.allClear(valab)) {
						if (!MessageDialog.confirmDiscardDefault()) {
							artGroup.lastSelected.setSelected(true);
							artGroup.lastSelected.requestFocusInWindow();
							return;
						}
						// Once discarding is accepted, the designation is cleared along with the
						// hidden fields.
						CompoLib.clearAndUnmark(valab);
						designationBox.clearValue();
					}
				} else if (artGroup.lastSelected == recurringButton && employmentButton.isSelected()) {
					if (!yearsField.isClear() && !MessageDialog.confirmDiscardDefault()) {
						artGroup.lastSelected.setSelected(true);
						artGroup.lastSelected.requestFocusInWindow();
						return;
					} else {
						yearsField.clearValue();
					}
				}
				// The box is enabled only when the old kind's list has several entries and no
				// child-on-kind-5 lock applies. A fixed entry is replaced by updateFields without
				// asking.
				if (designationBox.isEnabled()) {
					if (!designationBox.isClear() && !MessageDialog.confirmDiscardDefault()) {
						artGroup.lastSelected.setSelected(true);
						artGroup.lastSelected.requestFocusInWindow();
						return;
					} else {
						designationBox.clearValue();
					}
				}
				((CapitalBenefit) data).kind = newButton.getValue();
				// Rebuilds visibility and the designation list for the new kind.
				updateFields(true);
			}
		});

		ownerButton.setValue((byte) 0);
		personGroup.add(ownerButton);
		spouseButton.setValue((byte) 1);
		personGroup.add(spouseButton);
		childButton.setValue((byte) 2);
		personGroup.add(childButton);
		personGroup.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final RadioButton newButton = (RadioButton) e.getSource();
				// Same restore scheme as the kind group, keyed on data.person.
				personGroup.lastSelected = personGroup.getButton(((CapitalBenefit) data).person);
				if (personGroup.lastSelected == null) {
					personGroup.lastSelected = personGroup.getDefaultButton();
				}
				// Any click other than the child button, including on the current owner or spouse
				// button, clears the child name after confirmation. Selecting the child keeps the
				// name.
				if (newButton != childButton) {
					if (!childNameField.isClear() && !MessageDialog.confirmDiscardDefault()) {
						personGroup.lastSelected.setSelected(true);
						personGroup.lastSelected.requestFocusInWindow();
						return;
					} else {
						childNameField.clearValue();
					}
				}
				((CapitalBenefit) data).person = newButton.getValue();
				updateFields(true);
			}
		});
	}

	@Override
	public void einrichten() {
		helpNr = 92;

		// data.kind must be 1 to 5 and data.person 0 to 2, otherwise getButton gives no button to
		// select.
		artGroup.getButton(((CapitalBenefit) data).kind).setSelected(true);
		personGroup.getButton(((CapitalBenefit) data).person).setSelected(true);
		address1Field.setText(((CapitalBenefit) data).address1);
		address2Field.setText(((CapitalBenefit) data).address2);
		payoutDateField.setText(((CapitalBenefit) data).payoutDate);
		amountField.setValue(((CapitalBenefit) data).amount);
		yearsField.setValue(((CapitalBenefit) data).years);
		// The child name is restored only for recipient code 2, and then childIndex must be a
		// valid index into the children list.
		if (((CapitalBenefit) data).person == 2) {
			childNameField.setText(TaxData.CivilStatus.children.get(((CapitalBenefit) data).childIndex).toString());
		}
		// Seeds the box with the kind 3 list before the first pack. updateFields below swaps in
		// the list for the record's kind.
		designationBox.setItems(CapitalBenefit.designations[3]);
		smartPack();
		updateFields(true);
		// Set after updateFields, because updateFields replaces the item list and restores the
		// box's earlier text or forces an index. Setting the stored designation last makes it the
		// shown value.
		designationBox.setText(((CapitalBenefit) data).designation);
	}

	@Override
	public boolean abrechnen() {
		((CapitalBenefit) data).address1 = address1Field.getText();
		((CapitalBenefit) data).address2 = address2Field.getText();
		((CapitalBenefit) data).payoutDate = payoutDateField.getText();
		((CapitalBenefit) data).amount = amountField.getValue();
		((CapitalBenefit) data).years = yearsField.getValue();
		// Any exception while reading the selection stores -1 instead of a list index.
		try {
			((CapitalBenefit) data).childIndex = childNameField
					.getSelection()
					.getIndex();
		} catch (final Exception e) {
			((CapitalBenefit) data).childIndex = -1;
		}
		((CapitalBenefit) data).designation = designationBox.getText();

		// Amount, designation and payout date are passed to the validator for every kind.
		final FormValidator fv = new FormValidator();
		fv.fields = new Validatable[] { amountField,
				designationBox,
				payoutDateField
		};
		// The address pair is grouped only for kinds 4 and 5, the only kinds for which
		// updateFields shows it.
		if (((CapitalBenefit) data).kind == 5 || ((CapitalBenefit) data).kind == 4) {
			fv.groups = new Validatable[][] { new Validatable[] { address1Field, address2Field } };
		}
		// Each pair ties a button to the field it governs: child name to the child recipient, and
		// years to recurring payments.
		fv.conditionalGroups = new Validatable[][] {
				new Validatable[] { childButton, childNameField },
				new Validatable[] { recurringButton, yearsField },
		};
		return fv.validate();
	}

	/**
	 * Adapts visibility and enabled state of the fields to the selected kind
	 * of capital payment.
	 * 
	 * @param repack whether the panel is repacked afterwards
	 */
	public void updateFields(boolean repack) {
		// The child recipient needs at least one child on file and kind 5. The name field also
		// needs the child button selected.
		childButton.setEnabled(!TaxData.CivilStatus.children.isEmpty()
				&& ((CapitalBenefit) data).kind == 5);
		childNameField.setVisible(!TaxData.CivilStatus.children.isEmpty()
				&& ((CapitalBenefit) data).kind == 5
				&& childButton.isSelected());
		// While the child is selected, every kind button except recurring is disabled, which keeps
		// the kind at 5.
		bvgButton.setEnabled(!childButton.isSelected());
		employmentButton.setEnabled(!childButton.isSelected());
		pillar3aButton.setEnabled(!childButton.isSelected());
		pillar3bButton.setEnabled(!childButton.isSelected());

		// uha is true for kinds 4 and 5. It shows the address rows and chooses the amount caption
		// and tooltip; other kinds get "Auszahlung".
		final boolean uha = ((CapitalBenefit) data).kind == 5
				|| ((CapitalBenefit) data).kind == 4;
		addressLabel.setVisible(uha);
		address1Field.setVisible(uha);
		payerLabel.setVisible(uha);
		address2Field.setVisible(uha);
		spacerLabel.setVisible(false);
		amountLabel.setText(uha ? "erhaltener Betrag" : "Auszahlung");
		amountField.setToolTipText(uha
				? "erhaltener voller Betrag CHF 20##"
				: "Abfindung erhalten CHF 20##");
		yearsLabel.setVisible(((CapitalBenefit) data).kind == 5);
		yearsField.setVisible(((CapitalBenefit) data).kind == 5);

		// The spouse can be chosen only when the civil status is married.
		spouseButton.setEnabled(TaxData.CivilStatus.isMarried());

		// The text is saved because setItems replaces the list. With a multi-entry list the text
		// is put back, so a choice can survive a kind switch.
		final String prevName = designationBox.getText();
		// The list is indexed directly by the kind code 1 to 5, so designations needs at least six
		// rows. A one-entry list is selected and locked.
		designationBox.setItems(CapitalBenefit.designations[((CapitalBenefit) data).kind]);
		if (CapitalBenefit.designations[((CapitalBenefit) data).kind].length == 1) {
			designationBox.setSelectedIndex(0);
			designationBox.setEnabled(false);
		} else {
			designationBox.setText(prevName);
			designationBox.setEnabled(true);
		}
		// A child recipient on kind 5 overrides the above: entry 1 is selected and locked, so
		// designations[5] needs at least two entries.
		if (childButton.isSelected() && ((CapitalBenefit) data).kind == 5) {
			designationBox.setSelectedIndex(1);
			designationBox.setEnabled(false);
		}
		// Passing false skips repacking; every call in this class passes true.
		if (repack) {
			smartPack();
		}
	}

	@Override
	public void setNames() {
		// Every widget is named under the common prefix "Kapitalleistungen", with dotted suffixes
		// grouped by section such as Art and Person.
		final String s = "Kapitalleistungen";
		setName(s);
		bvgButton.setName(s + ".Art.BVG");
		pillar3bButton.setName(s + ".Art.Säule3b");
		employmentButton.setName(s + ".Art.AusArbeitsverhältnis");
		recurringButton.setName(s + ".Art.FürWiederkehrendeLeistungen");
		pillar3aButton.setName(s + ".Art.Säule3a");
		ownerButton.setName(s + ".Person.Erfasser");
		spouseButton.setName(s + ".Person.Frau");
		childButton.setName(s + ".Person.Kind");
		childNameField.setName(s + ".Person.Kind.Name");
		designationBox.setName(s + ".Bezeichnung");
		address1Field.setName(s + ".Anschrift1");
		address2Field.setName(s + ".Anschrift2");
		payoutDateField.setName(s + ".Auszahlungsdatum");
		amountField.setName(s + ".Betrag");
		yearsField.setName(s + ".AnzahlJahre");
	}
}
