/*
 * Edits a ShareSettings model that describes employee shares or options and shows the resulting
 * taxable benefit. A radio group sets the model type (1 for shares, 2 for options), and the date,
 * lockup, price, rate and count inputs each call refreshBenefit when they lose focus.
 * refreshBenefit copies every input into the model and displays model.getAmount() in a read-only
 * field. einrichten loads the model into the controls, and abrechnen recalculates and then checks
 * both the controls and the model.
 */
package ch.beldador.et.ag.income;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ch.beldador.compos.combo.ComboBoxBase;
import ch.beldador.compos.input.DateField;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.ag.utils.data.records.ShareSettings;
import ch.beldador.et.lib.panels.ModelPanel;

/**
 * All controls are final fields that the constructor places once; the model, inherited from
 * ModelPanel, is the shared state that every listener writes into.
 */
public class EmployeeSharesPanel extends ModelPanel<ShareSettings> {
	
	private final RadioGroup typeGroup = new RadioGroup();
	private final JPanel typePanel;
	private final RadioButton sharesRadio = new RadioButton();
	private final RadioButton optionsRadio = new RadioButton();
	
	private final JPanel bottomPanel = new JPanel();
	
	private final JPanel detailsPanel;
	private final JLabel allotmentLabel = new JLabel();
	private final JLabel lockupLabel = new JLabel();
	private final JLabel priceLabel = new JLabel();
	private final JLabel rateLabel = new JLabel();
	private final JLabel countLabel = new JLabel();
	private final JLabel benefitLabel = new JLabel();
	
	private final DateField allotmentDate = new DateField();
	/**
	 * Shares offer lockups of 1 to 10 years and options offer 1 to 5; the combo swaps between
	 * these two lists whenever the type changes.
	 */
	private static final String[] SHARE_LOCKUP_YEARS = 
		{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
	private static final String[] OPTION_LOCKUP_YEARS = 
		{"1", "2", "3", "4", "5"};
	
	/**
	 * Starts with the share list; einrichten and the type listener replace the items according to
	 * model.type.
	 */
	private final ComboBoxBase<String> lockupCombo = new ComboBoxBase<String>(SHARE_LOCKUP_YEARS);
	private final NumField priceField = new NumField();
	
	private final JPanel lockupPanel = new JPanel();
	private final NumField rateField = new NumField();
	private final NumField countField = new NumField();
	private final NumField benefitField = new NumField();

	public EmployeeSharesPanel(ShareSettings model) {
		super(model);
		
		setLayout(new java.awt.GridBagLayout());
		
		typePanel = new JPanel();
		java.awt.FlowLayout typeLayout = new java.awt.FlowLayout();
		typeLayout.setAlignment(java.awt.FlowLayout.LEFT);
		typePanel.setLayout(typeLayout);
		
		
		// The type selector sits in row 0 and stretches horizontally, above the details panel in
		// row 1.
		GridBagConstraints consShares = new java.awt.GridBagConstraints();
		consShares.anchor = java.awt.GridBagConstraints.WEST;
		consShares.fill = java.awt.GridBagConstraints.HORIZONTAL;
		consShares.weightx = 1.0d;
		consShares.gridx = 0;
		consShares.gridy = 0;
		add(typePanel, consShares);
		
		typePanel.setBorder(BorderFactory.createEtchedBorder());
		
		typePanel.add(sharesRadio);
		sharesRadio.setMargin(new Insets(2, 2, 2, 10));
		sharesRadio.setText("Aktien");
		sharesRadio.setValue((byte) 1);
		typeGroup.add(sharesRadio);
		
		typePanel.add(optionsRadio);
		optionsRadio.setMargin(new Insets(2, 2, 2, 2));
		optionsRadio.setText("Optionen");
		optionsRadio.setValue((byte) 2);
		typeGroup.add(optionsRadio);
		
		// switching between shares and options changes the offered lockup periods
		typeGroup.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Clicking the button that already matches model.type returns early, so the lockup
				// items are not reset and nothing is recalculated. For example, with type 1,
				// clicking Aktien again does nothing.
				if (model.type == ((RadioButton) e.getSource()).getValue())
					return;
				model.type = ((RadioButton) e.getSource()).getValue();
				// Type 1 picks the share list and any other value picks the option list.
				// refreshBenefit then copies whatever lockup text the combo shows after the swap.
				lockupCombo.setItems(model.type == 1 ? 
						SHARE_LOCKUP_YEARS : OPTION_LOCKUP_YEARS);
				refreshBenefit();
			}
		});
		
		detailsPanel = new JPanel();
		detailsPanel.setLayout(new GridBagLayout());
		
		GridBagConstraints consDetails = new java.awt.GridBagConstraints();
		consDetails.weighty = 0d;
		consDetails.anchor = java.awt.GridBagConstraints.WEST;
		consDetails.fill = java.awt.GridBagConstraints.BOTH;
		consDetails.weightx = 1.0d;
		consDetails.gridx = 0;
		consDetails.gridy = 1;
		add(detailsPanel, consDetails);
		
		detailsPanel.setBorder(createTitledBorder("geldwerte Leistungen"));
		
		GridBagConstraints consAllotLabel = new GridBagConstraints();
		// The internal padding widens the first label column so the input column lines up to the
		// right of it.
		consAllotLabel.ipadx = 50;
		consAllotLabel.anchor = GridBagConstraints.WEST;
		consAllotLabel.gridy = 0;
		consAllotLabel.gridx = 0;
		detailsPanel.add(allotmentLabel, consAllotLabel);
		allotmentLabel.setText("Datum Zuteilung");
		
		// These constraints are built here but only used further down, when the lockup label is
		// added after the lockup panel.
		GridBagConstraints consLockLabel = new GridBagConstraints();
		consLockLabel.anchor = GridBagConstraints.WEST;
		consLockLabel.gridy = 1;
		consLockLabel.gridx = 0;
		
		GridBagConstraints consAllotDate = new GridBagConstraints();
		consAllotDate.fill = GridBagConstraints.HORIZONTAL;
		consAllotDate.anchor = GridBagConstraints.WEST;
		consAllotDate.weightx = 0d;
		consAllotDate.gridy = 0;
		consAllotDate.gridx = 1;
		detailsPanel.add(allotmentDate, consAllotDate);
		allotmentDate.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				refreshBenefit();
			}
		});
		
		// Column 2 with weightx 1 takes the spare width, so columns 0 and 1 keep their preferred
		// widths.
		GridBagConstraints consLockPanel = new GridBagConstraints();
		consLockPanel.weightx = 1d;
		consLockPanel.gridy = 0;
		consLockPanel.gridx = 2;
		detailsPanel.add(lockupPanel, consLockPanel);
		
		lockupPanel.setLayout(new GridBagLayout());
		
		
		detailsPanel.add(lockupLabel, consLockLabel);
		lockupLabel.setText("Sperrfrist (Jahre)");
		
		GridBagConstraints consPriceLabel = new GridBagConstraints();
		consPriceLabel.anchor = GridBagConstraints.WEST;
		consPriceLabel.gridy = 2;
		consPriceLabel.gridx = 0;
		
		GridBagConstraints consLockCombo = new GridBagConstraints();
		consLockCombo.fill = GridBagConstraints.HORIZONTAL;
		consLockCombo.anchor = GridBagConstraints.NORTHWEST;
		consLockCombo.gridy = 1;
		consLockCombo.gridx = 1;
		detailsPanel.add(lockupCombo, consLockCombo);
		lockupCombo.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				refreshBenefit();
			}
		});
		
		detailsPanel.add(priceLabel, consPriceLabel);
		priceLabel.setText("Erwerbspreis pro Titel");
		
		GridBagConstraints consRateLabel = new java.awt.GridBagConstraints();
		consRateLabel.anchor = java.awt.GridBagConstraints.WEST;
		consRateLabel.gridy = 3;
		consRateLabel.gridx = 0;
		
		GridBagConstraints consPriceField = new java.awt.GridBagConstraints();
		consPriceField.fill = java.awt.GridBagConstraints.HORIZONTAL;
		consPriceField.anchor = GridBagConstraints.WEST;
		consPriceField.gridy = 2;
		consPriceField.gridx = 1;
		detailsPanel.add(priceField, consPriceField);
		priceField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				refreshBenefit();
			}
		});
		// Price accepts two decimals within 0 to 99999999; rateField below uses the same limits.
		priceField.setDecimals(2);
		priceField.setMaxValue(99999999d);
		priceField.setMin(0);
		
		
		detailsPanel.add(rateLabel, consRateLabel);
		rateLabel.setText("Kurs pro Titel");
		
		GridBagConstraints consCountLabel = new java.awt.GridBagConstraints();
		consCountLabel.anchor = java.awt.GridBagConstraints.WEST;
		consCountLabel.gridy = 4;
		consCountLabel.gridx = 0;
		
		GridBagConstraints consRateField = new java.awt.GridBagConstraints();
		consRateField.fill = java.awt.GridBagConstraints.HORIZONTAL;
		consRateField.gridy = 3;
		consRateField.gridx = 1;
		detailsPanel.add(rateField, consRateField);
		rateField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				refreshBenefit();
			}
		});
		rateField.setDecimals(2);
		rateField.setMaxValue(99999999d);
		rateField.setMin(0);
		
		
		detailsPanel.add(countLabel, consCountLabel);
		countLabel.setText("Anzahl Titel");
		
		GridBagConstraints consBenefitLabel = new java.awt.GridBagConstraints();
		consBenefitLabel.anchor = java.awt.GridBagConstraints.WEST;
		consBenefitLabel.gridy = 5;
		consBenefitLabel.gridx = 0;
		
		GridBagConstraints consCountField = new java.awt.GridBagConstraints();
		consCountField.fill = java.awt.GridBagConstraints.HORIZONTAL;
		consCountField.gridy = 4;
		consCountField.gridx = 1;
		detailsPanel.add(countField, consCountField);
		countField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				refreshBenefit();
			}
		});
		// No decimals are set for the count, and copyToModel casts its value to long anyway.
		countField.setMax(99999999);
		countField.setMin(0);
		
		
		detailsPanel.add(benefitLabel, consBenefitLabel);
		benefitLabel.setText("geldwerte Leistung");
		
		GridBagConstraints consBenefitField = new java.awt.GridBagConstraints();
		consBenefitField.fill = java.awt.GridBagConstraints.HORIZONTAL;
		consBenefitField.gridy = 5;
		consBenefitField.gridx = 1;
		detailsPanel.add(benefitField, consBenefitField);
		// Signed so that a negative amount can be displayed; it is disabled because it only
		// mirrors model.getAmount() and is never copied back.
		benefitField.setSigned(true);
		benefitField.setEnabled(false);
		
		// The spacer in row 20 has weighty 1, so it takes all extra height and pushes both panels
		// to the top.
		GridBagConstraints consSpacer = new java.awt.GridBagConstraints();
		consSpacer.weighty = 1.0d;
		consSpacer.gridy = 20;
		consSpacer.gridx = 0;
		add(bottomPanel, consSpacer);
		
		bottomPanel.setLayout(new GridBagLayout());
		
		
	}

	@Override
	public void einrichten() {
		// Type 1 selects shares; any other value, including an unset 0, selects options.
		if (model.type == 1) {
			sharesRadio.setSelected(true);
		} else {
			optionsRadio.setSelected(true);
		}
		
		// Items are set before the text so the stored lockup is shown against the list that
		// matches the type.
		lockupCombo.setItems(model.type == 1 ? 
				SHARE_LOCKUP_YEARS : OPTION_LOCKUP_YEARS);
		lockupCombo.setText(model.lockupYears);
		allotmentDate.setText(model.allotmentDate);
		countField.setValue(model.count);
		rateField.setValue(model.rate);
		priceField.setValue(model.price);
		
		// Shows the amount computed from the model as loaded, without copying the fields back
		// first.
		benefitField.setValue(model.getAmount());
	}

	@Override
	public boolean abrechnen() {
		// Recalculating first copies the current inputs into the model, so model.isValid below
		// judges what the user sees and not stale values.
		refreshBenefit();
		Validatable[] vs = new Validatable[] {
			lockupCombo, allotmentDate, countField, rateField
		};
		// The share radio and the price field go in as a separate group in the third constructor
		// argument, with null for the second.
		Validatable[][] vs2 = new Validatable[][] {
			{sharesRadio, priceField}
		};
		FormValidator validator = new FormValidator(
				vs, (Validatable[][]) null, vs2);
		
		// The model check runs first; if it fails, focus moves to the allotment date.
		boolean success = model.isValid();
		if (!success) {
			allotmentDate.requestFocusInWindow();
		}
		// validate() sits on the left of &&, so the field checks run even when the model is
		// invalid; both must pass.
		return validator.validate() && success;
	}
	
	/** Copies the field contents into the model. */
	void copyToModel() {
		// Every model value except type is overwritten here; type is written only by the radio
		// listener.
		model.lockupYears = lockupCombo.getText();
		model.allotmentDate = allotmentDate.getText();
		// The cast drops any fraction, so a value of 12.7 becomes 12.
		model.count = (long) countField.getValue();
		model.rate = rateField.getValue();
		model.price = priceField.getValue();
	}
	
	/** Updates the model and shows the recalculated benefit. */
	void refreshBenefit() {
		// The copy must come before getAmount, otherwise the displayed benefit would reflect the
		// previous inputs.
		copyToModel();
		benefitField.setValue(model.getAmount());
	}

	@Override
	public void setNames() {
		// Each control name is prefixed with this group name, giving for example
		// "Mitarbeiteraktien.Sperrfrist".
		String n = "Mitarbeiteraktien";
		
		sharesRadio.setName(n + "." + "Aktien");
		optionsRadio.setName(n + "." + "Optionen");
		
		lockupCombo.setName(n + "." + "Sperrfrist");
		allotmentDate.setName(n + "." + "Zuteilung");
		countField.setName(n + "." + "Anzahl");
		rateField.setName(n + "." + "Kurs");
		priceField.setName(n + "." + "Preis");
		benefitField.setName(n + "." + "GeldwerteLeistung");
	}
}
