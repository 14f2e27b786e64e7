/*
 * Builds and drives a Swing form that edits one PensionEntry. The constructor lays out titled
 * sub-panels and wires listeners, einrichten copies the entry into the widgets, and abrechnen
 * copies them back and validates. Most selection changes write into the entry and call
 * refreshState, which clears sections that no longer apply, asks at most once to discard typed
 * values, reverts the type if the user refuses, and then sets visibility and enabled states.
 * updateTaxableAmounts saves the widgets to the model, runs entry.calculate() and shows the
 * resulting CHF amount, deduction and taxable amount. The static lookupDone/lookupResult pair
 * carries the discard answer between refreshState and isCompositeCheckPassed.
 */
package ch.beldador.et.ag.income;

import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.CheckBox;
import ch.beldador.compos.CompoLib;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.input.DateField;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.et.lib.dialogs.InputPanel;
import ch.beldador.et.lib.dialogs.OptionField;
import ch.beldador.et.lib.kursliste.Waehrung;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.ag.utils.data.TaxData.CivilStatus;
import ch.beldador.et.ag.utils.data.TaxData.TaxPeriod;
import ch.beldador.et.ag.utils.model.entries.PensionEntry;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Input panel bound to a PensionEntry held in the inherited field entry; the widgets mirror
 * entry.type, recipient, financing, the before-2002/1987 flags, addresses, amounts and currency.
 */
public class PensionskassenrentePanel extends InputPanel<PensionEntry> {
	private final JPanel artPanel;
	private final JPanel fillerPanel = new JPanel();
	private final RadioButton bvgButton = new RadioButton();
	private final RadioButton saule3aButton = new RadioButton();
	private final RadioButton recorderButton = new RadioButton();
	private final RadioButton spouseButton = new RadioButton();
	private final RadioButton childButton = new RadioButton();
	/**
	 * Package-private; its lastSelected button is set by the type listener before entry.type
	 * changes, so refreshState can put the previous type back.
	 */
	final RadioGroup taxTypeGroup = new RadioGroup();
	private final RadioGroup personGroup = new RadioGroup();
	private final RadioGroup financingGroup = new RadioGroup();
	private final RadioGroup before2002Group = new RadioGroup();
	private final RadioGroup before1987Group = new RadioGroup();
	private final RadioGroup lawGroup = new RadioGroup();
	private final JPanel recipientPanel = new JPanel();
	private final JLabel addressLabel = new JLabel();
	private final JLabel addressTitleLabel = new JLabel();
	private final TextField address1Field = new TextField();
	private final TextField address2Field = new TextField();
	private final JLabel pensionStartLabel = new JLabel();
	private final DateField pensionStartDateField = new DateField();
	private final JLabel receivedAmountLabel = new JLabel();
	/**
	 * Amount as received, in CHF or in the chosen foreign currency; leaving it recalculates the
	 * derived amounts.
	 */
	final NumField receivedAmountField = new NumField();
	final NumField deductionField = new NumField();
	private final JLabel deductionLabel = new JLabel();
	private final JLabel deductionUnitLabel = new JLabel();
	private final JLabel taxableLabel = new JLabel();
	private final NumField taxableAmountField = new NumField();
	private final JLabel pensionStartTitleLabel = new JLabel();
	private final JLabel existingContractLabel = new JLabel();
	RadioButton before2002Button = new RadioButton();
	private final RadioButton from2002Button = new RadioButton();
	RadioButton before1987Button = new RadioButton();
	private final RadioButton from1987Button = new RadioButton();
	private final JPanel pensionStartPanel = new JPanel();
	RadioButton privateInsuranceCheck = new RadioButton();
	private final RadioButton oldLawCheck = new RadioButton();
	private final JPanel annuityPanel = new JPanel();
	/**
	 * Toggles foreign-currency entry; the currency combo below is built with this checkbox as its
	 * constructor argument.
	 */
	final CheckBox foreignCurrencyCheck = new CheckBox();
	private final JLabel unitCaptionLabel = new JLabel();
	private final NumField unitField = new NumField();
	final Waehrung.CboWaehrung currencyCombo = new Waehrung.CboWaehrung(foreignCurrencyCheck);
	final JPanel foreignCurrencyPanel = new JPanel();
	final JLabel chfAmountLabel = new JLabel();
	/**
	 * Shows Result.chfAmount from entry.calculate(), not a deduction; it is disabled and filled
	 * only by updateTaxableAmounts.
	 */
	final NumField calculatedDeductionField = new NumField();
	final JLabel exchangeRateLabel = new JLabel();
	final NumField exchangeRateField = new NumField();
	final JPanel paymentPanel = new JPanel();
	final JLabel childNameLabel = new JLabel();
	/**
	 * Offers the children from CivilStatus.children; saveToModel stores the selected index into
	 * entry.childIndex.
	 */
	final OptionField childNameField = new OptionField(CivilStatus.children);
	final RadioButton selfFinanced20Button = new RadioButton();
	final RadioButton fullyFinancedButton = new RadioButton();
	final RadioButton selfFinancedLessButton = new RadioButton();
	final RadioButton externalFinancedButton = new RadioButton();
	final JPanel premiumFinancingPanel = new JPanel();
	private final RadioButton otherArtButton = new RadioButton();

	// the discard confirmation is asked at most once per refresh
	static boolean lookupDone = false;
	/**
	 * Static, so the cached answer is shared by every instance of this panel class; it is
	 * meaningful only while lookupDone is true.
	 */
	static boolean lookupResult = false;
	
	/**
	 * Stacks four titled panels vertically in this panel's GridBagLayout (type at row 0, recipient
	 * 1, payment 2, premium financing 3) plus a filler at row 18, then binds the radio groups to
	 * entry fields.
	 */
	public PensionskassenrentePanel(PensionEntry aModel) {
		super(aModel);
		this.setLayout(new GridBagLayout());

		// Row 0 of the outer layout; weightx 1.0 with horizontal fill lets it stretch to the panel
		// width.
		artPanel = new JPanel();
		artPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbcArtPanel = new GridBagConstraints();
		gbcArtPanel.fill = GridBagConstraints.HORIZONTAL;
		gbcArtPanel.weightx = 1.0;
		gbcArtPanel.gridx = 0;
		gbcArtPanel.gridy = 0;
		add(artPanel, gbcArtPanel);

		artPanel.setBorder(createTitledBorder("Art"));
		GridBagConstraints gbcBvgButton = new GridBagConstraints();
		gbcBvgButton.ipadx = 10;
		gbcBvgButton.anchor = GridBagConstraints.WEST;
		gbcBvgButton.gridy = 0;
		gbcBvgButton.gridx = 0;
		artPanel.add(bvgButton, gbcBvgButton);
		// The button value is the type code written to entry.type, so 1, 2 and 4 here must match
		// PensionEntry.typeNames indexes and the checks on entry.type in refreshState.
		bvgButton.setText(PensionEntry.typeNames[1]);
		bvgButton.setValue((byte) 1);

		GridBagConstraints gbcspouseCombo = new GridBagConstraints();
		gbcspouseCombo.ipadx = 10;
		gbcspouseCombo.anchor = GridBagConstraints.WEST;
		gbcspouseCombo.gridy = 0;
		gbcspouseCombo.gridx = 1;
		artPanel.add(saule3aButton, gbcspouseCombo);
		saule3aButton.setText(PensionEntry.typeNames[2]);
		saule3aButton.setValue((byte) 2);

		GridBagConstraints gbcRecorderButton = new GridBagConstraints();
		gbcRecorderButton.weightx = 0.0;
		gbcRecorderButton.ipadx = 10;
		gbcRecorderButton.anchor = GridBagConstraints.WEST;
		gbcRecorderButton.gridy = 0;
		gbcRecorderButton.gridx = 2;

		GridBagConstraints gbcOtherArtButton = new GridBagConstraints();
		gbcOtherArtButton.anchor = GridBagConstraints.WEST;
		gbcOtherArtButton.weightx = 1.0;
		gbcOtherArtButton.gridy = 0;
		gbcOtherArtButton.gridx = 3;
		// weightx 1.0 on the last column absorbs the extra width and keeps the type buttons packed
		// to the left.
		artPanel.add(otherArtButton, gbcOtherArtButton);
		otherArtButton.setText(PensionEntry.typeNames[4]);
		otherArtButton.setValue((byte) 4);

		recipientPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbcRecipientPanel = new GridBagConstraints();
		gbcRecipientPanel.anchor = GridBagConstraints.WEST;
		gbcRecipientPanel.fill = GridBagConstraints.BOTH;
		gbcRecipientPanel.weightx = 1.0;
		gbcRecipientPanel.gridx = 0;
		gbcRecipientPanel.gridy = 1;
		this.add(recipientPanel, gbcRecipientPanel);

		recipientPanel.setBorder(createTitledBorder("Rentenempf\u00e4nger"));
		GridBagConstraints gbcSelfButton = new GridBagConstraints();
		gbcSelfButton.ipadx = 10;
		gbcSelfButton.anchor = GridBagConstraints.WEST;
		gbcSelfButton.gridy = 0;
		gbcSelfButton.gridx = 0;
		recipientPanel.add(recorderButton, gbcSelfButton);
		// Recipient codes are 0, 1 and 2; code 2 (child) is the one that refreshState tests to
		// show the child name row.
		recorderButton.setText(AppSettings.PERSON_TYPE_0);
		recorderButton.setValue((byte) 0);

		GridBagConstraints gbcSpouseButton = new GridBagConstraints();
		gbcSpouseButton.ipadx = 10;
		gbcSpouseButton.anchor = GridBagConstraints.WEST;
		gbcSpouseButton.gridy = 0;
		gbcSpouseButton.gridx = 1;
		recipientPanel.add(spouseButton, gbcSpouseButton);
		spouseButton.setText(AppSettings.PERSON_TYPE_1);
		spouseButton.setValue((byte) 1);

		GridBagConstraints gbcChildButton = new GridBagConstraints();
		gbcChildButton.ipadx = 10;
		gbcChildButton.anchor = GridBagConstraints.WEST;
		gbcChildButton.weightx = 1.0;
		gbcChildButton.gridy = 0;
		gbcChildButton.gridx = 2;
		recipientPanel.add(childButton, gbcChildButton);
		childButton.setText("Kind");
		childButton.setValue((byte) 2);

		paymentPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbcPaymentPanel = new GridBagConstraints();
		gbcPaymentPanel.anchor = GridBagConstraints.WEST;
		gbcPaymentPanel.fill = GridBagConstraints.BOTH;
		gbcPaymentPanel.weightx = 1.0;
		gbcPaymentPanel.gridx = 0;
		gbcPaymentPanel.gridy = 2;
		this.add(paymentPanel, gbcPaymentPanel);

		// The payment panel's rows are: 0 child name, 1-2 address, 3 start date, 4 start-period
		// radios, 5 annuity kind, 6 currency, 7 amount, 8 rate, 9 CHF amount, 10 deduction, 11
		// taxable.
		paymentPanel.setBorder(createTitledBorder("Zahlstelle"));
		GridBagConstraints gbcChildNameLabel = new GridBagConstraints();
		gbcChildNameLabel.anchor = GridBagConstraints.WEST;
		gbcChildNameLabel.ipadx = 10;
		gbcChildNameLabel.gridy = 0;
		gbcChildNameLabel.gridx = 0;
		paymentPanel.add(childNameLabel, gbcChildNameLabel);
		childNameLabel.setText("Name des Kindes");

		GridBagConstraints gbcChildNameField = new GridBagConstraints();
		gbcChildNameField.fill = GridBagConstraints.HORIZONTAL;
		gbcChildNameField.weightx = 1.0;
		gbcChildNameField.gridy = 0;
		gbcChildNameField.gridx = 1;
		gbcChildNameField.gridwidth = 2;
		paymentPanel.add(childNameField, gbcChildNameField);

		GridBagConstraints gbcAddressLabel = new GridBagConstraints();
		gbcAddressLabel.ipadx = 10;
		gbcAddressLabel.anchor = GridBagConstraints.WEST;
		gbcAddressLabel.gridy = 1;
		gbcAddressLabel.gridx = 0;
		paymentPanel.add(addressLabel, gbcAddressLabel);
		// refreshState overwrites this text and addressTitleLabel's with one of two fixed pairs
		// chosen by entry.type, and builds the address field tooltips from them.
		addressLabel.setText("Anschrift deX");

		GridBagConstraints gbcTitleLabel = new GridBagConstraints();
		gbcTitleLabel.ipadx = 10;
		gbcTitleLabel.anchor = GridBagConstraints.WEST;
		gbcTitleLabel.gridy = 2;
		gbcTitleLabel.gridx = 0;

		GridBagConstraints gbcAddress1Field = new GridBagConstraints();
		gbcAddress1Field.gridwidth = 2;
		gbcAddress1Field.fill = GridBagConstraints.HORIZONTAL;
		gbcAddress1Field.weightx = 1.0;
		gbcAddress1Field.gridy = 1;
		gbcAddress1Field.gridx = 1;
		paymentPanel.add(address1Field, gbcAddress1Field);
		// Both address lines are capped at 40 characters.
		address1Field.setMaxLength(40);
		paymentPanel.add(addressTitleLabel, gbcTitleLabel);
		addressTitleLabel.setText("Vrsrg1rchtg/Rntgeb");

		GridBagConstraints gbcAddress2Field = new GridBagConstraints();
		gbcAddress2Field.gridwidth = 2;
		gbcAddress2Field.fill = GridBagConstraints.HORIZONTAL;
		gbcAddress2Field.gridy = 2;
		gbcAddress2Field.gridx = 1;
		paymentPanel.add(address2Field, gbcAddress2Field);
		address2Field.setMaxLength(40);

		GridBagConstraints gbcPensionStartLabel = new GridBagConstraints();
		gbcPensionStartLabel.ipadx = 10;
		gbcPensionStartLabel.anchor = GridBagConstraints.WEST;
		gbcPensionStartLabel.gridy = 3;
		gbcPensionStartLabel.gridx = 0;
		paymentPanel.add(pensionStartLabel, gbcPensionStartLabel);
		pensionStartLabel.setText("Rentenbeginn");

		GridBagConstraints gbcPrenumerandoCombo = new GridBagConstraints();
		gbcPrenumerandoCombo.fill = GridBagConstraints.HORIZONTAL;
		gbcPrenumerandoCombo.anchor = GridBagConstraints.WEST;
		gbcPrenumerandoCombo.gridy = 3;
		gbcPrenumerandoCombo.gridx = 1;
		paymentPanel.add(pensionStartDateField, gbcPrenumerandoCombo);
		pensionStartDateField.setToolTipText("sofern im Jahr " + TaxPeriod.getYear());
		// The start date is limited to the tax period's start and end, and the tooltip names that
		// year.
		pensionStartDateField.setRange(TaxPeriod.getStart(), TaxPeriod.getEnd());

		GridBagConstraints gbcReceivedAmountLabel = new GridBagConstraints();
		gbcReceivedAmountLabel.insets = new Insets(10, 0, 0, 0);
		gbcReceivedAmountLabel.ipadx = 10;
		gbcReceivedAmountLabel.anchor = GridBagConstraints.WEST;
		gbcReceivedAmountLabel.gridy = 7;
		gbcReceivedAmountLabel.gridx = 0;

		GridBagConstraints gbcPensionStartPanel = new GridBagConstraints();
		gbcPensionStartPanel.ipady = 10;
		gbcPensionStartPanel.fill = GridBagConstraints.HORIZONTAL;
		gbcPensionStartPanel.gridwidth = 3;
		gbcPensionStartPanel.gridy = 4;
		gbcPensionStartPanel.gridx = 0;
		paymentPanel.add(pensionStartPanel, gbcPensionStartPanel);
		// This inner panel holds only the before/from 2002 and 1987 radio pairs; refreshState
		// shows it only for type 1 and CompoLib clears it as a unit.
		pensionStartPanel.setLayout(new GridBagLayout());

		GridBagConstraints gbcPensionStartTitleLabel = new GridBagConstraints();
		gbcPensionStartTitleLabel.anchor = GridBagConstraints.WEST;
		pensionStartPanel.add(pensionStartTitleLabel, gbcPensionStartTitleLabel);
		pensionStartTitleLabel.setText("Rentenbeginn");

		GridBagConstraints gbcExistingContractTitleLabel = new GridBagConstraints();
		gbcExistingContractTitleLabel.ipadx = 10;
		gbcExistingContractTitleLabel.gridy = 1;
		gbcExistingContractTitleLabel.gridx = 0;

		GridBagConstraints gbcRadioButton960 = new GridBagConstraints();
		gbcRadioButton960.anchor = GridBagConstraints.WEST;
		gbcRadioButton960.gridy = 0;
		gbcRadioButton960.gridx = 1;
		// These period buttons get no setValue; their listeners read
		// before2002Button/before1987Button.isSelected() into booleans instead.
		pensionStartPanel.add(before2002Button, gbcRadioButton960);
		before2002Button.setText("vor 2002");

		GridBagConstraints gbcRadioButton961Copy = new GridBagConstraints();
		gbcRadioButton961Copy.ipadx = 10;
		gbcRadioButton961Copy.weightx = 0.0;
		gbcRadioButton961Copy.anchor = GridBagConstraints.WEST;
		gbcRadioButton961Copy.gridy = 1;
		gbcRadioButton961Copy.gridx = 0;

		GridBagConstraints gbcRadioButton961 = new GridBagConstraints();
		gbcRadioButton961.anchor = GridBagConstraints.WEST;
		gbcRadioButton961.weightx = 1.0;
		gbcRadioButton961.gridy = 0;
		gbcRadioButton961.gridx = 2;
		pensionStartPanel.add(from2002Button, gbcRadioButton961);
		from2002Button.setText("ab 2002");
		pensionStartPanel.add(existingContractLabel, gbcRadioButton961Copy);
		existingContractLabel.setText("bestand das Vorsorgeverh\u00e4ltnis");

		GridBagConstraints gbcRadioButton962 = new GridBagConstraints();
		gbcRadioButton962.anchor = GridBagConstraints.WEST;
		gbcRadioButton962.gridy = 1;
		gbcRadioButton962.gridx = 1;
		pensionStartPanel.add(before1987Button, gbcRadioButton962);
		before1987Button.setText("vor 1987");

		GridBagConstraints gbcRadioButton963 = new GridBagConstraints();
		gbcRadioButton963.anchor = GridBagConstraints.WEST;
		gbcRadioButton963.gridy = 1;
		gbcRadioButton963.gridx = 2;
		pensionStartPanel.add(from1987Button, gbcRadioButton963);
		from1987Button.setText("ab 1987");

		GridBagConstraints gbcAnnuityPanel = new GridBagConstraints();
		gbcAnnuityPanel.fill = GridBagConstraints.HORIZONTAL;
		gbcAnnuityPanel.gridwidth = 3;
		gbcAnnuityPanel.gridy = 5;
		gbcAnnuityPanel.gridx = 0;
		paymentPanel.add(annuityPanel, gbcAnnuityPanel);
		annuityPanel.setLayout(new GridBagLayout());

		GridBagConstraints gbcPrivateInsuranceCheck = new GridBagConstraints();
		gbcPrivateInsuranceCheck.anchor = GridBagConstraints.WEST;
		gbcPrivateInsuranceCheck.ipadx = 10;
		gbcPrivateInsuranceCheck.gridy = 0;
		gbcPrivateInsuranceCheck.gridx = 0;
		annuityPanel.add(privateInsuranceCheck, gbcPrivateInsuranceCheck);
		privateInsuranceCheck.setText("Leibrenten aus privater Versicherung");

		GridBagConstraints gbcOldLawCheck = new GridBagConstraints();
		gbcOldLawCheck.anchor = GridBagConstraints.WEST;
		gbcOldLawCheck.weightx = 1.0;
		gbcOldLawCheck.gridy = 0;
		gbcOldLawCheck.gridx = 1;
		annuityPanel.add(oldLawCheck, gbcOldLawCheck);
		// The two annuity options are radio buttons in lawGroup, so exactly one of them maps to
		// entry.privateInsurance.
		oldLawCheck.setText("Leibrenten gem\u00e4ss \u00a723 lit. k (altes Steuergesetz)");

		GridBagConstraints gbcForeignCurrencyPanel = new GridBagConstraints();
		gbcForeignCurrencyPanel.fill = GridBagConstraints.HORIZONTAL;
		gbcForeignCurrencyPanel.gridwidth = 3;
		gbcForeignCurrencyPanel.gridy = 6;
		gbcForeignCurrencyPanel.gridx = 0;
		paymentPanel.add(foreignCurrencyPanel, gbcForeignCurrencyPanel);

		// A zero-gap, left-aligned flow keeps the checkbox, combo and unit display tight on a
		// single line.
		FlowLayout layout = new FlowLayout();
		layout.setVgap(0);
		layout.setHgap(0);
		layout.setAlignment(FlowLayout.LEFT);
		foreignCurrencyPanel.setLayout(layout);
		
		foreignCurrencyPanel.setBorder(createTitledBorder());

		foreignCurrencyPanel.add(foreignCurrencyCheck);
		foreignCurrencyCheck.setText("Eingabe in Fremdw\u00e4hrung");

		foreignCurrencyPanel.add(currencyCombo);

		// Unticking or ticking the box must not silently lose a chosen currency, rate or amount:
		// if all three are empty or the user agrees to discard, they are cleared; otherwise the
		// box is forced back to selected. The direct dialog call here bypasses the per-refresh
		// cache.
		foreignCurrencyCheck.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (currencyCombo.isClear() && exchangeRateField.isClear() && receivedAmountField.isClear()
						|| MessageDialog.confirmDiscardDefault()) {
					currencyCombo.clearValue();
					exchangeRateField.clearValue();
					receivedAmountField.clearValue();
				} else {
					foreignCurrencyCheck.setSelected(true);
				}
				refreshState();
			}
		});

		// The rate field takes the new currency's getJahresmittelkurs value when it is empty, or
		// when it still equals the old currency's value within 0.00001, so a rate the user typed
		// survives a currency change. Example: old value 1.08 with the field at 1.08 is replaced,
		// but a typed 1.10 is kept.
		currencyCombo.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				Waehrung oldItem = (Waehrung) currencyCombo.oldItem;
				if (currencyCombo.hasValue() && exchangeRateField.isClear() ||
						oldItem != null && Math.abs(oldItem.getJahresmittelkurs() - exchangeRateField.getValue()) < 0.00001) {
					exchangeRateField.setValue(currencyCombo.getWaehrung().getJahresmittelkurs());
				}
				updateCurrencyLabels();
				updateTaxableAmounts();
				// oldItem must be updated last so the comparison above uses the currency that was
				// selected before this change.
				currencyCombo.oldItem = currencyCombo.getWaehrung();
			}
		});

		foreignCurrencyPanel.add(unitCaptionLabel);
		unitCaptionLabel.setText(" Einheit: ");

		foreignCurrencyPanel.add(unitField);
		unitField.setText("");
		// The unit display is read-only; updateCurrencyLabels fills it from the selected
		// currency's getEinheit.
		unitField.setEnabled(false);
		// Einheit automatisch auf 100 gesetzt, wird dann sowieso
		// angepasst.
		unitField.setDefaultText("100");

		receivedAmountLabel.setText("erhaltener Betrag");
		paymentPanel.add(receivedAmountLabel, gbcReceivedAmountLabel);

		GridBagConstraints gbcReceivedAmountField = new GridBagConstraints();
		gbcReceivedAmountField.insets = new Insets(10, 0, 0, 0);
		gbcReceivedAmountField.fill = GridBagConstraints.HORIZONTAL;
		gbcReceivedAmountField.anchor = GridBagConstraints.WEST;
		gbcReceivedAmountField.gridy = 7;
		gbcReceivedAmountField.gridx = 1;
		paymentPanel.add(receivedAmountField, gbcReceivedAmountField);
		receivedAmountField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				onReceivedAmountFocusLost(e);
			}
		});
		// Limits the amount to 8 characters of input.
		receivedAmountField.setMaxLength(8);

		GridBagConstraints gbcDeductField = new GridBagConstraints();
		gbcDeductField.fill = GridBagConstraints.HORIZONTAL;
		gbcDeductField.gridy = 10;
		gbcDeductField.gridx = 1;

		GridBagConstraints gbcDeductionLabel = new GridBagConstraints();
		gbcDeductionLabel.ipadx = 10;
		gbcDeductionLabel.anchor = GridBagConstraints.WEST;
		gbcDeductionLabel.gridy = 10;
		gbcDeductionLabel.gridx = 0;

		GridBagConstraints gbcChfAmountLabel = new GridBagConstraints();
		gbcChfAmountLabel.anchor = GridBagConstraints.WEST;
		gbcChfAmountLabel.gridy = 9;
		gbcChfAmountLabel.gridx = 0;

		GridBagConstraints gbcExchangeRateLabel = new GridBagConstraints();
		gbcExchangeRateLabel.anchor = GridBagConstraints.WEST;
		gbcExchangeRateLabel.gridy = 8;
		gbcExchangeRateLabel.gridx = 0;
		paymentPanel.add(exchangeRateLabel, gbcExchangeRateLabel);
		exchangeRateLabel.setText("Kurs");

		GridBagConstraints gbcExchangeRateField = new GridBagConstraints();
		gbcExchangeRateField.fill = GridBagConstraints.HORIZONTAL;
		gbcExchangeRateField.gridy = 8;
		gbcExchangeRateField.gridx = 1;
		paymentPanel.add(exchangeRateField, gbcExchangeRateField);
		// Five decimals allow small per-unit rates; leaving the field recalculates the CHF and
		// taxable amounts.
		exchangeRateField.setDecimals(5);
		exchangeRateField.setMaxLength(8);
		exchangeRateField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				updateTaxableAmounts();
			}
		});

		paymentPanel.add(chfAmountLabel, gbcChfAmountLabel);
		chfAmountLabel.setText("Betrag in CHF");

		GridBagConstraints gbcChfAmountField = new GridBagConstraints();
		gbcChfAmountField.fill = GridBagConstraints.HORIZONTAL;
		gbcChfAmountField.gridy = 9;
		gbcChfAmountField.gridx = 1;
		paymentPanel.add(calculatedDeductionField, gbcChfAmountField);
		// Read-only output, like taxableAmountField below.
		calculatedDeductionField.setEnabled(false);

		paymentPanel.add(deductionLabel, gbcDeductionLabel);
		deductionLabel.setText("Abzug");
		paymentPanel.add(deductionField, gbcDeductField);
		// The deduction field stays disabled after each refresh, so this listener only runs while
		// the field is enabled.
		deductionField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				onDeductionFocusLost(e);
			}
		});

		GridBagConstraints gbcDeductionUnitLabel = new GridBagConstraints();
		gbcDeductionUnitLabel.anchor = GridBagConstraints.WEST;
		gbcDeductionUnitLabel.gridy = 10;
		gbcDeductionUnitLabel.gridx = 2;
		paymentPanel.add(deductionUnitLabel, gbcDeductionUnitLabel);

		GridBagConstraints gbcTaxableLabel = new GridBagConstraints();
		gbcTaxableLabel.anchor = GridBagConstraints.WEST;
		gbcTaxableLabel.gridy = 11;
		gbcTaxableLabel.gridx = 0;
		paymentPanel.add(taxableLabel, gbcTaxableLabel);
		taxableLabel.setText("steuerbar");

		GridBagConstraints gbcTaxableAmountField = new GridBagConstraints();
		gbcTaxableAmountField.fill = GridBagConstraints.HORIZONTAL;
		gbcTaxableAmountField.anchor = GridBagConstraints.NORTHWEST;
		gbcTaxableAmountField.gridy = 11;
		gbcTaxableAmountField.gridx = 1;
		paymentPanel.add(taxableAmountField, gbcTaxableAmountField);
		taxableAmountField.setEnabled(false);

		GridBagConstraints gbcSelfFinancingPanel = new GridBagConstraints();
		gbcSelfFinancingPanel.anchor = GridBagConstraints.WEST;
		gbcSelfFinancingPanel.fill = GridBagConstraints.BOTH;
		gbcSelfFinancingPanel.weightx = 1.0;
		gbcSelfFinancingPanel.gridx = 0;
		gbcSelfFinancingPanel.gridy = 3;
		this.add(premiumFinancingPanel, gbcSelfFinancingPanel);
		premiumFinancingPanel.setLayout(new GridBagLayout());

		premiumFinancingPanel.setBorder(createTitledBorder("Prämienfinanzierung"));
		// Internal names set here are replaced by setNames when it runs after the constructor.
		selfFinanced20Button.setName("rbErgja");
		GridBagConstraints gbcEgnergja = new GridBagConstraints();
		gbcEgnergja.ipadx = 10;
		gbcEgnergja.anchor = GridBagConstraints.WEST;
		gbcEgnergja.gridy = 1;
		gbcEgnergja.gridx = 0;
		premiumFinancingPanel.add(selfFinanced20Button, gbcEgnergja);
		selfFinanced20Button.setText("20% oder mehr selbst");
		// Financing codes written to entry.financing: 1 fully self-financed, 2 at least 20% self,
		// 3 less than 20% self, 4 external; refreshState falls back to 2.
		selfFinanced20Button.setValue((byte) 2);

		fullyFinancedButton.setName("rbErgnein");
		GridBagConstraints gbcRadioButton122 = new GridBagConstraints();
		gbcRadioButton122.anchor = GridBagConstraints.WEST;
		gbcRadioButton122.weightx = 1.0;
		gbcRadioButton122.gridy = 0;
		gbcRadioButton122.gridx = 1;
		premiumFinancingPanel.add(fullyFinancedButton, gbcRadioButton122);
		fullyFinancedButton.setText("zu 100% selbst");
		fullyFinancedButton.setValue((byte) 1);

		GridBagConstraints gbcEgneglfull = new GridBagConstraints();
		gbcEgneglfull.ipadx = 10;
		gbcEgneglfull.anchor = GridBagConstraints.WEST;
		gbcEgneglfull.gridy = 0;
		gbcEgneglfull.gridx = 0;
		premiumFinancingPanel.add(selfFinancedLessButton, gbcEgneglfull);
		selfFinancedLessButton.setText("weniger als 20% selbst");
		selfFinancedLessButton.setValue((byte) 3);

		GridBagConstraints gbcRadioButton130 = new GridBagConstraints();
		gbcRadioButton130.anchor = GridBagConstraints.WEST;
		gbcRadioButton130.gridy = 1;
		gbcRadioButton130.gridx = 1;
		premiumFinancingPanel.add(externalFinancedButton, gbcRadioButton130);
		externalFinancedButton.setText("fremdfinanziert");
		externalFinancedButton.setValue((byte) 4);

		// Only three type buttons join the group, with values 1, 2 and 4.
		taxTypeGroup.add(bvgButton);
		taxTypeGroup.add(saule3aButton);
		taxTypeGroup.add(otherArtButton);
		taxTypeGroup.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Reselecting the current type does nothing, so the deduction and lastSelected are
				// not reset by a repeated click.
				if (entry.type == ((RadioButton) e.getSource()).getValue()) {
					return;
				}
				// The deduction is reset to 0 because it belongs to the previous type's
				// calculation.
				deductionField.setValue(0.0);
				// Must run before entry.type is overwritten, because it looks up the button of the
				// type being left; refreshState reverts to it if the user refuses to discard.
				taxTypeGroup.lastSelected = taxTypeGroup.getButton(entry.type);
				entry.type = ((RadioButton) e.getSource()).getValue();
				refreshState();
			}
		});
		
		personGroup.add(recorderButton);
		personGroup.add(spouseButton);
		personGroup.add(childButton);
		personGroup.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				entry.recipient = ((RadioButton) e.getSource()).getValue();
				refreshState();
			}
		});
		
		before1987Group.add(before1987Button);
		before1987Group.add(from1987Button);
		before1987Group.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Both period groups store a plain boolean and refresh, since the flags decide the
				// special case in refreshState.
				entry.before1987 = before1987Button.isSelected();
				refreshState();
			}
		});
		
		before2002Group.add(before2002Button);
		before2002Group.add(from2002Button);
		before2002Group.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				entry.before2002 = before2002Button.isSelected();
				refreshState();
			}
		});
		
		financingGroup.add(selfFinanced20Button);
		financingGroup.add(fullyFinancedButton);
		financingGroup.add(selfFinancedLessButton);
		financingGroup.add(externalFinancedButton);
		financingGroup.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				entry.financing = ((RadioButton) e.getSource()).getValue();
				refreshState();
			}
		});
		
		lawGroup.add(privateInsuranceCheck);
		lawGroup.add(oldLawCheck);
		lawGroup.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Only the tax result depends on this choice, so it recalculates without a full
				// refreshState.
				entry.privateInsurance = privateInsuranceCheck.isSelected();
				updateTaxableAmounts();
			}
		});
		
		// weighty 1.0 on the filler takes all spare height, keeping the four panels at the top.
		GridBagConstraints gbcFillerPanel = new GridBagConstraints();
		gbcFillerPanel.weighty = 1.0;
		gbcFillerPanel.gridy = 18;
		gbcFillerPanel.gridx = 0;
		this.add(fillerPanel, gbcFillerPanel);
		fillerPanel.setLayout(new GridBagLayout());

	}

	@Override
	public void einrichten() {
		helpNr = 1;

		taxTypeGroup.getButton(entry.type).setSelected(true);
		personGroup.getButton(entry.recipient).setSelected(true);
		if (entry.type == 1) {
			before2002Button.setSelected(entry.before2002);
			from2002Button.setSelected(!entry.before2002);
			before1987Button.setSelected(entry.before1987);
			from1987Button.setSelected(!entry.before1987);
		} else {
			CompoLib.clearAllIn(pensionStartPanel);
		}
		financingGroup.getButton(entry.financing).setSelected(true);
		privateInsuranceCheck.setSelected(entry.privateInsurance);
		oldLawCheck.setSelected(!entry.privateInsurance);
		if (entry.recipient == 2) {
			childNameField.setText(CivilStatus.children.get(entry.childIndex).toString());
		}
		address1Field.setText(entry.address1);
		address2Field.setText(entry.address2);
		pensionStartDateField.setText(entry.pensionStart);
		receivedAmountField.setValue(entry.amount);
		exchangeRateField.setValue(entry.exchangeRate);
		foreignCurrencyCheck.setSelected(entry.foreignCurrency);
		currencyCombo.setText(entry.currency);

		// Runs after all widgets hold the model values so the clearing checks see the loaded state
		// rather than an empty form.
		refreshState();
	}

	@Override
	public boolean abrechnen() {
		
		saveToModel();
		
		FormValidator f = new FormValidator();
		// The received amount is checked alone, the two address lines as one group, and the child
		// name and the currency fields as groups each led by the child button or the
		// foreign-currency check.
		f.fields = new Validatable[] {receivedAmountField};
		f.groups = new Validatable[][] { {address1Field, address2Field} };
		f.conditionalGroups = new Validatable[][] {
				{childButton, childNameField},
				{foreignCurrencyCheck, currencyCombo, exchangeRateField}
		};
		return f.validate();
	}

	/**
	 * Copies widget contents into entry; it runs before every calculation, so the model always
	 * reflects the form before entry.calculate().
	 */
	private void saveToModel() {
		
		// Any exception while reading the selection, for example when no child is chosen, stores
		// -1 as the child index.
		try {
			entry.childIndex = childNameField.getSelection().getIndex();
		} catch (Exception e) {
			entry.childIndex = -1;
		}
		entry.address1 = address1Field.getText();
		entry.address2 = address2Field.getText();
		entry.pensionStart = pensionStartDateField.getText();
		entry.amount = receivedAmountField.getValue();
		entry.foreignCurrency = foreignCurrencyCheck.isSelected();
		// Without foreign currency the rate is stored as 0, the currency as an empty string and
		// the unit as 1.
		if (entry.foreignCurrency) {
			entry.exchangeRate = exchangeRateField.getValue();
			entry.currency = currencyCombo.getWaehrung().toString();
			entry.currencyUnit = currencyCombo.getWaehrung().getEinheit();
		} else {
			entry.exchangeRate = 0;
			entry.currency = "";
			entry.currencyUnit = 1;
		}
	}

	/**
	 * Enforces consistency after each change in two phases: first clear inputs that the current
	 * type or recipient makes irrelevant, asking once to discard, then update labels, visibility
	 * and the computed amounts. If the user refuses a discard, the type is reverted and the method
	 * returns before the second phase.
	 */
	void refreshState() {
		boolean clearError = false;
		// Resetting the cache here lets the next isCompositeCheckPassed call show the dialog
		// again, at most once in this refresh.
		lookupDone = false;
		// Type 1 uses the period radios instead of the date, so a filled date must go; other types
		// use the date, so the radios must go.
		if (entry.type == 1) {
			if (pensionStartDateField.isClear() || isCompositeCheckPassed()) {
				pensionStartDateField.clearValue();
			} else {
				clearError = true;
			}
		} else {
			if (CompoLib.isAllClear(pensionStartPanel) || isCompositeCheckPassed()) {
				CompoLib.clearAllIn(pensionStartPanel);
				// With the radios cleared both flags are set true; for type 3 this makes the
				// special case below true.
				entry.before2002 = entry.before1987 = true;
			} else {
				clearError = true;
			}
		}
		// The annuity options apply only to type 3; privateInsurance is re-read after the clear so
		// the model matches the cleared buttons.
		if (entry.type != 3) {
			CompoLib.clearAllIn(annuityPanel);
			entry.privateInsurance = privateInsuranceCheck.isSelected();
		}
		// Foreign currency applies only to types 3 and 4; for the others any currency input is
		// discarded if the user agrees.
		if (entry.type != 4 && entry.type != 3) {
			if (foreignCurrencyCheck.isClear() && currencyCombo.isClear() && exchangeRateField.isClear()
					|| isCompositeCheckPassed()) {
				foreignCurrencyCheck.clearValue();
				currencyCombo.clearValue();
				exchangeRateField.clearValue();
			} else {
				clearError = true;
			}
		}
		if (entry.recipient != 2) {
			// The dialog is shown only when a child name exists; if refused, the recipient is
			// forced back to child, so no type revert is needed for this case.
			if (!childNameField.isClear() && !isCompositeCheckPassed()) {
				entry.recipient = 2;
				childButton.setSelected(true);
			} else {
				childNameField.clearValue();
			}
		}
		// Returns before the visibility code, leaving the form as it was under the restored type.
		if (clearError) {
			entry.type = taxTypeGroup.lastSelected.getValue();
			taxTypeGroup.lastSelected.setSelected(true);
			return;
		}
		
		// hasFocus is true when the change came from clicking the BVG button, which then defaults
		// the financing to code 2.
		if (entry.type == 1 && bvgButton.hasFocus()) {
			entry.financing = 2;
			selfFinanced20Button.setSelected(true);
		}

		bvgButton.setEnabled(true);
		// Type 2 is unavailable for a child recipient, and the child button needs existing
		// children and a selected BVG button.
		saule3aButton.setEnabled(entry.recipient != 2);

		if (entry.type == 1) {
			addressLabel.setText("Anschrift der");
			addressTitleLabel.setText("Vorsorgeeinrichtung");
		} else {
			addressLabel.setText("Anschrift des");
			addressTitleLabel.setText("Rentengebers");
		}
		String tip = addressLabel.getText() + " " + addressTitleLabel.getText();
		address1Field.setToolTipText(tip);
		address2Field.setToolTipText(tip);

		recorderButton.setEnabled(true);
		spouseButton.setEnabled(CivilStatus.isMarried());
		childButton.setEnabled(CivilStatus.children.ja && bvgButton.isSelected());

		childNameLabel.setVisible(entry.recipient == 2);
		childNameField.setVisible(entry.recipient == 2);

		selfFinancedLessButton.setEnabled(entry.type == 1);
		
		annuityPanel.setVisible(entry.type == 3);

		// Special case: type 1 or 3 with both before-2002 and before-1987 set. Example: type 1
		// with before2002 true but before1987 false gives false, so financing is forced to 2 and
		// the deduction rows hide; type 4 never qualifies.
		boolean sonderFall = ((entry.type == 1 || entry.type == 3)
				&& entry.before1987 && entry.before2002);

		if (!sonderFall) {
			selfFinanced20Button.setSelected(true);
			entry.financing = 2;
		}
		deductionLabel.setVisible(sonderFall);
		// The deduction is only ever shown as a calculated value; the field is disabled after each
		// refresh, even in the special case.
		deductionField.setEnabled(false);
		deductionField.setVisible(sonderFall);
		deductionUnitLabel.setVisible(sonderFall);
		taxableLabel.setVisible(sonderFall);
		taxableAmountField.setVisible(sonderFall);

		// The financing choice appears only for type 1 in the special case; type 3 shows the
		// deduction rows without it.
		premiumFinancingPanel.setVisible(entry.type == 1 && sonderFall);

		pensionStartLabel.setVisible(entry.type != 1);
		pensionStartDateField.setVisible(entry.type != 1);
		pensionStartPanel.setVisible(entry.type == 1);
		
		// The currency panel shows only for types 4 and 3; otherwise its contents are cleared so
		// no stale currency reaches saveToModel.
		boolean showCurrency = entry.type == 4 || entry.type == 3;
		foreignCurrencyPanel.setVisible(showCurrency);
		if (!showCurrency) {
			CompoLib.clearAllIn(foreignCurrencyPanel);
		}

		// The inner currency widgets also need the checkbox ticked, so the rate and CHF rows
		// appear only for actual foreign-currency input.
		showCurrency = showCurrency && foreignCurrencyCheck.isSelected();
		updateCurrencyLabels();
		currencyCombo.setVisible(showCurrency);
		unitCaptionLabel.setVisible(showCurrency);
		unitField.setVisible(showCurrency);
		exchangeRateField.setVisible(showCurrency);
		exchangeRateLabel.setVisible(showCurrency);
		calculatedDeductionField.setVisible(showCurrency);
		chfAmountLabel.setVisible(showCurrency);
		
		// Recalculation runs after all clearing so the shown amounts use the final model values;
		// smartPack then re-lays out for the changed visibility.
		updateTaxableAmounts();

		smartPack();
	}

	void updateCurrencyLabels() {
		// The tooltip names the selected currency's text, or CHF when foreign entry is off, and
		// the unit display follows the combo's current currency.
		String curr = foreignCurrencyCheck.isSelected() ? currencyCombo.getText() : "CHF";
		receivedAmountField.setToolTipText("erhaltener Betrag für 20## in " + curr + " inkl. Überbrückungsrente, Beleg beilegen");
		unitField.setText("" + currencyCombo.getWaehrung().getEinheit());
	}

	void updateTaxableAmounts() {
		// Saves first so calculate sees the current widget contents; the three returned values are
		// then written into the read-only fields and the deduction field.
		saveToModel();
		PensionEntry.Result ergebnis = entry.calculate();
		calculatedDeductionField.setValue(ergebnis.chfAmount);
		deductionField.setValue(ergebnis.deduction);
		taxableAmountField.setValue(ergebnis.taxable);
	}
	
	// asks the user whether entered values may be discarded, only once per refresh
	boolean isCompositeCheckPassed() {
		if (lookupDone) {
			return lookupResult;
		} else {
			lookupDone = true;
			return lookupResult = MessageDialog.confirmDiscardDefault();
		}
	}

	/**
	 * Overridable hook for leaving the amount field; here it only recalculates.
	 */
	protected void onReceivedAmountFocusLost(FocusEvent e) {
		updateTaxableAmounts();
	}

	/**
	 * Overridable hook for leaving the deduction field, likewise only recalculating.
	 */
	protected void onDeductionFocusLost(FocusEvent e) {
		updateTaxableAmounts();
	}

	@Override
	public void setNames() {
		// Gives each widget a dotted name built from this fixed prefix plus section and option,
		// replacing any names set in the constructor.
		final String thisname = "Pensionskassenrente";

		this.setName(thisname);

		this.bvgButton.setName(thisname + ".Art.BVG");
		this.saule3aButton.setName(thisname + ".Art.Säule3a");
		this.otherArtButton.setName(thisname + ".Art.Übrige");

		this.fullyFinancedButton.setName(thisname + ".Finanzierung.100%");
		this.selfFinanced20Button.setName(thisname + ".Finanzierung.20OderMehr");
		this.externalFinancedButton.setName(thisname + ".Finanzierung.Fremd");
		this.selfFinancedLessButton.setName(thisname + ".Finanzierung.WenigerAls20");

		this.recorderButton.setName(thisname + ".Person.Erfasser");
		this.spouseButton.setName(thisname + ".Person.Ehepartner");
		this.childButton.setName(thisname + ".Person.Kind");

		this.childNameField.setName(thisname + ".Person.Kind.Name");

		this.address1Field.setName(thisname + ".Anschrift1");
		this.address2Field.setName(thisname + ".Anschrift2");

		this.receivedAmountField.setName(thisname + ".BetragFw");
		this.deductionField.setName(thisname + ".Abzug");
		this.taxableAmountField.setName(thisname + ".SteuerbarerBetrag");

		this.pensionStartDateField.setName(thisname + ".Rentenbeginn.Datum");
		this.before2002Button.setName(thisname + ".Rentenbeginn.Vor2002");
		this.from2002Button.setName(thisname + ".Rentenbeginn.Ab2002");
		this.before1987Button.setName(thisname + ".Rentenbeginn.Vor1987");
		this.from1987Button.setName(thisname + ".Rentenbeginn.Ab1987");

		this.privateInsuranceCheck.setName(thisname + ".Gesetz.AusPrivaterVersicherung");
		this.oldLawCheck.setName(thisname + ".Gesetz.AltesGesetz");

		this.foreignCurrencyCheck.setName(thisname + ".Fremdwährung.Check");
		this.exchangeRateField.setName(thisname + ".Fremdwährung.Kurs");
		this.currencyCombo.setName(thisname + ".Fremdwährung.Währung");
		this.unitField.setName(thisname + ".Fremdwährung.Einheit");
	}
}
