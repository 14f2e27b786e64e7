/*
 * Edits one cash-or-precious-metal position in a detail dialog: a radio pair picks cash (type 1)
 * or metal (type 2), and only the matching details panel is shown. einrichten copies the position
 * into the widgets and then records the baselines (metalChooser.oldItem, typeGroup.lastSelected)
 * that the listeners compare against. abrechnen writes the widgets back into the position and runs
 * form validators. Listeners on the radios, the metal and unit choosers and the numeric fields
 * keep the unit list, labels, per-piece price and computed total in step, asking before discarding
 * entered data. updateVisibility switches the metal panel between the catalog layout and the
 * free-text ANDERE layout.
 */
package ch.beldador.et.ag.aktieoption;

import ch.beldador.compos.CompoLib;
import ch.beldador.compos.HelpLink;
import ch.beldador.compos.Item;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.combo.IdComboBox;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.ag.utils.data.TaxData.AppSettings;
import ch.beldador.et.ag.utils.securities.positions.BarschaftPosition;
import ch.beldador.et.ag.utils.data.securities.positions.metals.MetalCatalog;
import ch.beldador.et.ag.utils.data.securities.positions.metals.MetalCatalog.MetalUnit;
import ch.beldador.et.ag.utils.data.securities.positions.metals.MetalType;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.dialogs.DetailPanel;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class CashAndMetalsPanel extends DetailPanel<BarschaftPosition> {
	/**
	 * Built once when the class loads, so both value labels keep the currency AppSettings reported
	 * at that moment.
	 */
	private static final String VALUE_LABEL_PREFIX = "Wert " + AppSettings.getCurrency();
	private static final String DESCRIPTION_TEXT = "Bezeichnung";
	private static final String CASH_TEXT = "Barschaft";
	private static final String METAL_TEXT = "Edelmetall";
	/**
	 * Resolved next to the jar; metalsTitleField links to this file.
	 */
	private static final String PDF_PATH = AppUtils.getJarPath() + "PDFAG" + File.separator + "Edelmetalle.pdf";

	/**
	 * The same object the superclass receives, kept typed so the handlers can read and write its
	 * fields directly.
	 */
	private final BarschaftPosition position;
	private final SengPanel sengPanel;

	private final RadioGroup typeGroup = new RadioGroup();
	private final RadioButton cashRadio = new RadioButton();
	private final RadioButton metalRadio = new RadioButton();

	private final JPanel selectorPanel = new JPanel();
	private final JPanel spacerPanel = new JPanel();

	private final JLabel descriptionLabel = new JLabel(DESCRIPTION_TEXT);
	private final TextField descriptionField = new TextField();
	private final JLabel valueLabel = new JLabel(VALUE_LABEL_PREFIX);
	private final NumField valueField = new NumField();

	private final JPanel cashDetailsPanel = new JPanel();

	private final JPanel metalDetailsPanel = new JPanel();
	private final HelpLink metalsTitleField = new HelpLink();
	private final IdComboBox metalChooser = new IdComboBox();
	private final IdComboBox unitChooser = new IdComboBox();
	private final NumField weightField = new NumField();
	private final NumField pricePerPieceField = new NumField();
	private final JLabel metalTypeLabel = new JLabel("Edelmetall");
	private final JLabel typeLabel = new JLabel("Typ");
	private final JLabel quantityLabel = new JLabel("Anzahl");
	private final JLabel taxValueLabel = new JLabel("Steuerwert / Stk. in CHF");
	private final JLabel otherDescriptionLabel = new JLabel(DESCRIPTION_TEXT);
	private final TextField otherDescriptionField = new TextField();
	private final JLabel totalValueLabel = new JLabel(VALUE_LABEL_PREFIX);
	private final NumField totalValueField = new NumField();

	/**
	 * Fields cleared and checked when the metal changes; metalChooser is left out so clearing
	 * never resets the choice just made.
	 */
	private final Validatable[] metalFields = { unitChooser, weightField, pricePerPieceField, otherDescriptionField,
			totalValueField };

	public static CashAndMetalsPanel create(Object pos) {
		return new CashAndMetalsPanel(pos);
	}

	@SuppressWarnings("deprecation")
	public CashAndMetalsPanel(Object pos) {
		super(pos);
		this.position = (BarschaftPosition) pos;

		// Outer grid rows: 0 sengPanel, 1 radio selector, 2 cash details, 3 metal details, 20
		// spacer.
		setLayout(new GridBagLayout());
		GridBagConstraints gc1 = new GridBagConstraints();
		gc1.fill = GridBagConstraints.HORIZONTAL;
		gc1.weightx = 1.0;
		gc1.gridy = 0;
		gc1.gridx = 0;
		sengPanel = new SengPanel(position);
		add(sengPanel, gc1);

		GridBagConstraints gc2 = new GridBagConstraints();
		gc2.anchor = GridBagConstraints.WEST;
		gc2.fill = GridBagConstraints.BOTH;
		gc2.weightx = 1;
		gc2.gridx = 0;
		gc2.gridy = 1;
		add(selectorPanel, gc2);
		selectorPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		selectorPanel.setBorder(createTitledBorder());
		selectorPanel.add(cashRadio);
		cashRadio.setText(CASH_TEXT);
		selectorPanel.add(metalRadio);
		metalRadio.setText(METAL_TEXT);

		cashDetailsPanel.setLayout(new GridBagLayout());
		GridBagConstraints gcc2 = new GridBagConstraints();
		gcc2.anchor = GridBagConstraints.WEST;
		gcc2.fill = GridBagConstraints.BOTH;
		gcc2.weightx = 1;
		gcc2.gridx = 0;
		gcc2.gridy = 2;
		add(cashDetailsPanel, gcc2);
		cashDetailsPanel.setBorder(createTitledBorder());

		GridBagConstraints gcd1 = new GridBagConstraints();
		gcd1.anchor = GridBagConstraints.WEST;
		gcd1.weightx = 0;
		gcd1.gridy = 1;
		gcd1.gridx = 0;
		cashDetailsPanel.add(descriptionLabel, gcd1);

		GridBagConstraints gcd2 = new GridBagConstraints();
		gcd2.gridwidth = 2;
		gcd2.fill = GridBagConstraints.HORIZONTAL;
		gcd2.weightx = 1;
		gcd2.gridy = 1;
		gcd2.gridx = 1;
		cashDetailsPanel.add(descriptionField, gcd2);
		descriptionField.setLength(30);

		GridBagConstraints gcd3 = new GridBagConstraints();
		gcd3.ipadx = 10;
		gcd3.anchor = GridBagConstraints.WEST;
		gcd3.gridy = 2;
		gcd3.gridx = 0;
		cashDetailsPanel.add(valueLabel, gcd3);

		GridBagConstraints gcd4 = new GridBagConstraints();
		gcd4.fill = GridBagConstraints.HORIZONTAL;
		gcd4.anchor = GridBagConstraints.WEST;
		gcd4.gridy = 2;
		gcd4.gridx = 1;
		cashDetailsPanel.add(valueField, gcd4);
		valueField.setLength(8);

		GridBagConstraints gc3 = new GridBagConstraints();
		gc3.weighty = 1.0;
		// Row 20 with weighty 1 takes all spare height, so the rows above stay packed at the top.
		gc3.gridy = 20;
		gc3.gridx = 0;
		add(spacerPanel, gc3);
		spacerPanel.setLayout(new GridBagLayout());

		GridBagConstraints gm2 = new GridBagConstraints();
		gm2.anchor = GridBagConstraints.WEST;
		gm2.fill = GridBagConstraints.BOTH;
		gm2.weightx = 1;
		gm2.gridx = 0;
		gm2.gridy = 3;
		add(metalDetailsPanel, gm2);
		metalDetailsPanel.setBorder(createTitledBorder());
		metalDetailsPanel.setLayout(new GridBagLayout());

		GridBagConstraints gmm1 = new GridBagConstraints();
		gmm1.ipady = 10;
		gmm1.anchor = GridBagConstraints.WEST;
		gmm1.weightx = 0.0;
		gmm1.gridy = 0;
		gmm1.gridx = 0;
		gmm1.gridwidth = 3;
		metalDetailsPanel.add(metalsTitleField, gmm1);
		metalsTitleField.setLink(PDF_PATH);
		metalsTitleField.setText("Steuerwert Goldmünzen und Edelmetalle");

		GridBagConstraints gmm2 = new GridBagConstraints();
		gmm2.fill = GridBagConstraints.HORIZONTAL;
		gmm2.anchor = GridBagConstraints.WEST;
		gmm2.gridy = 1;
		gmm2.gridx = 0;
		metalDetailsPanel.add(metalTypeLabel, gmm2);

		GridBagConstraints gmm3 = new GridBagConstraints();
		gmm3.anchor = GridBagConstraints.WEST;
		gmm3.fill = GridBagConstraints.HORIZONTAL;
		gmm3.gridwidth = GridBagConstraints.REMAINDER;
		gmm3.weightx = 1;
		gmm3.gridy = 1;
		gmm3.gridx = 1;
		metalDetailsPanel.add(metalChooser, gmm3);
		// The metal list is filled once here; unitChooser is refilled per metal by loadUnitList.
		metalChooser.setList(MetalCatalog.getMetalTypes());

		GridBagConstraints gmm4 = new GridBagConstraints();
		gmm4.fill = GridBagConstraints.HORIZONTAL;
		gmm4.anchor = GridBagConstraints.WEST;
		gmm4.gridy = 2;
		gmm4.gridx = 0;
		metalDetailsPanel.add(typeLabel, gmm4);
		GridBagConstraints gmm5 = new GridBagConstraints();
		gmm5.anchor = GridBagConstraints.WEST;
		gmm5.fill = GridBagConstraints.HORIZONTAL;
		gmm5.gridwidth = GridBagConstraints.REMAINDER;
		gmm5.weightx = 1;
		gmm5.gridy = 2;
		gmm5.gridx = 1;
		metalDetailsPanel.add(unitChooser, gmm5);

		GridBagConstraints gmm6 = new GridBagConstraints();
		gmm6.anchor = GridBagConstraints.WEST;
		gmm6.weightx = 0;
		gmm6.gridy = 3;
		gmm6.gridx = 0;
		metalDetailsPanel.add(otherDescriptionLabel, gmm6);

		GridBagConstraints gmm7 = new GridBagConstraints();
		gmm7.gridwidth = GridBagConstraints.REMAINDER;
		gmm7.fill = GridBagConstraints.HORIZONTAL;
		gmm7.weightx = 1;
		gmm7.gridy = 3;
		gmm7.gridx = 1;
		metalDetailsPanel.add(otherDescriptionField, gmm7);
		otherDescriptionField.setLength(30);

		GridBagConstraints gmm8 = new GridBagConstraints();
		gmm8.fill = GridBagConstraints.HORIZONTAL;
		gmm8.anchor = GridBagConstraints.WEST;
		gmm8.gridy = 4;
		gmm8.gridx = 0;
		metalDetailsPanel.add(quantityLabel, gmm8);
		GridBagConstraints gmm = new GridBagConstraints();
		gmm.anchor = GridBagConstraints.WEST;
		gmm.gridy = 4;
		gmm.gridx = 1;
		metalDetailsPanel.add(weightField, gmm);
		// Three decimals is only the starting value; updateVisibility sets 0 for GOLD_MUENZ and 3
		// for every other metal.
		weightField.setIntegerDigits(12);
		weightField.setDecimals(3);

		GridBagConstraints gmm14 = new GridBagConstraints();
		gmm14.fill = GridBagConstraints.HORIZONTAL;
		gmm14.anchor = GridBagConstraints.WEST;
		gmm14.insets = new Insets(0, 0, 0, 10);
		gmm14.gridy = 5;
		gmm14.gridx = 0;
		metalDetailsPanel.add(taxValueLabel, gmm14);
		GridBagConstraints gmm10 = new GridBagConstraints();
		gmm10.anchor = GridBagConstraints.WEST;
		gmm10.gridy = 5;
		gmm10.gridx = 1;
		metalDetailsPanel.add(pricePerPieceField, gmm10);
		pricePerPieceField.setIntegerDigits(12);
		pricePerPieceField.setDecimals(2);

		GridBagConstraints gmm12 = new GridBagConstraints();
		gmm12.fill = GridBagConstraints.HORIZONTAL;
		gmm12.anchor = GridBagConstraints.WEST;
		gmm12.insets = new Insets(0, 0, 0, 10);
		gmm12.gridy = 6;
		gmm12.gridx = 0;
		metalDetailsPanel.add(totalValueLabel, gmm12);

		GridBagConstraints gmm13 = new GridBagConstraints();
		gmm13.anchor = GridBagConstraints.WEST;
		gmm13.insets = new Insets(5, 0, 0, 0);
		gmm13.gridy = 6;
		gmm13.gridx = 1;
		metalDetailsPanel.add(totalValueField, gmm13);
		totalValueField.setIntegerDigits(12);
		totalValueField.setDecimals(2);

		// Runs after every widget has been created and added, since the listeners and
		// updateVisibility touch them all.
		bindListeners();
	}

	/**
	 * Returns the removed listeners so restoreActionListeners can put the same ones back once the
	 * combo box may be changed without notifying them.
	 */
	private ActionListener[] removeActionListeners(IdComboBox cb) {
		ActionListener[] listeners = cb.getActionListeners();
		for (ActionListener l : listeners) {
			cb.removeActionListener(l);
		}
		return listeners;
	}

	private void restoreActionListeners(IdComboBox cb, ActionListener[] listeners) {
		for (ActionListener l : listeners) {
			cb.addActionListener(l);
		}
	}

	private final void bindListeners() {

		// Values 1 and 2 are the position.type codes that einrichten and abrechnen test.
		cashRadio.setValue((byte) 1);
		typeGroup.add(cashRadio);
		metalRadio.setValue((byte) 2);
		typeGroup.add(metalRadio);

		typeGroup.addActionListener(e -> {
			position.type = ((RadioButton) e.getSource()).getValue();

			// lastSelected equals the current button when the user clicks the already active
			// radio, so nothing is cleared.
			if (typeGroup.lastSelected.equals(typeGroup.getSelectedButton())) {
				return; // no change
			}

			// tPanel is the panel being left: with cash now selected the metal panel must be
			// cleared and hidden, and the other way round.
			JPanel tPanel = cashRadio.isSelected() ? metalDetailsPanel : cashDetailsPanel;
			if (!CompoLib.isAllClear(tPanel) && !MessageDialog.confirmDiscardDefault()) {
				// The user declined to discard, so the previous radio is selected again and the
				// entries stay.
				typeGroup.lastSelected.setSelected(true);
			} else {
				// metalChooser's listeners are detached while the panel is cleared, so any
				// selection change in it does not open a second discard prompt or reload units;
				// they are restored straight after.
				ActionListener[] listeners = removeActionListeners(metalChooser);
				CompoLib.clearAllIn(tPanel);
				restoreActionListeners(metalChooser, listeners);
				showPanel(tPanel);
			}
			// Updated on every path, so the next click is compared with whatever selection is now
			// in effect.
			typeGroup.lastSelected = typeGroup.getSelectedButton();
		});

		metalChooser.addActionListener(e -> {
			// Captured before any reset so it can become the new baseline if the change is
			// accepted.
			Item item = metalChooser.getSelectedIdListItem();
			if (!CompoLib.allClear(metalFields) && !MessageDialog.confirmDiscardDefault()) {
				// Declined: the previous metal, kept in oldItem, is put back.
				metalChooser.setSelectedItem(metalChooser.oldItem);
			} else {
				CompoLib.clearAndUnmark(metalFields);
				metalChooser.oldItem = item;
				// A null selection leaves the unit list as it is.
				if (null != item) {
					loadUnitList(MetalType.fromId(item.getId()));
				}
			}
			// Called on both branches so the layout matches whichever metal ends up selected.
			updateVisibility();
		});

		unitChooser.addActionListener(e -> {
			// Passing true replaces the per-piece price with the unit's standard price before the
			// total is recomputed; a null unit resets the price to 0.0.
			updateMetalDetails((MetalUnit) unitChooser.getSelectedIdListItem(), true);
			updateTotalValue();
		});

		// The total follows the weight only when the field loses focus, not on each keystroke.
		weightField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				updateTotalValue();
			}
		});

		// The price listener is attached only when AppSettings allows editing at construction
		// time; otherwise the price changes only through the unit chooser or einrichten.
		pricePerPieceField.setEnabled(AppSettings.isPriceEditable());
		if (pricePerPieceField.isEnabled()) {
			pricePerPieceField.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					updateTotalValue();
				}
			});
		}
		// Sets the initial layout before any metal is chosen.
		updateVisibility();
	}

	// Hides the given panel and shows the other one.
	private final void showPanel(JPanel pn) {
		if (cashDetailsPanel == pn) {
			cashDetailsPanel.setVisible(false);
		} else {
			cashDetailsPanel.setVisible(true);
		}
		if (metalDetailsPanel == pn) {
			metalDetailsPanel.setVisible(false);
		} else {
			metalDetailsPanel.setVisible(true);
		}
		updateVisibility();
	}

	@Override
	public final void einrichten() {
		helpNr = 144;

		// Only type 2 selects the metal radio; every other value, 0 included, selects cash, but
		// cash fields are filled only for type 1.
		if (position.type == 2) {
			metalRadio.setSelected(true);
		} else {
			cashRadio.setSelected(true);
		}

		if (position.type == 1) {
			descriptionField.setText(position.getDescription());
			valueField.setValue(position.getValue());
		}

		if (position.type == 2) {
			metalChooser.setSelectedId(position.getMetalType().getId());
			loadUnitList(position.getMetalType());
			// Looks the stored unit up among this metal's units; if none matches, the unit chooser
			// stays empty.
			MetalUnit unit = MetalCatalog.findUnit(position, unitChooser.getList());
			if (null != unit) {
				unitChooser.setSelectedItem(unit);
			}
			otherDescriptionField.setText(position.getDescription());
			weightField.setValue(position.getWeight());
			pricePerPieceField.setValue(position.getPricePerPiece());
			totalValueField.setValue(position.getValue());
			// The stored price was set at 392 first, so the standard price replaces it only when
			// it is 0; a saved non-zero price survives loading.
			updateMetalDetails(unit, pricePerPieceField.getValue() == 0);
		}

		// showPanel receives the panel to hide, hence the same inversion as in the radio listener.
		showPanel(cashRadio.isSelected() ? metalDetailsPanel : cashDetailsPanel);

		// Baselines for the discard checks, taken after all loading so they describe the loaded
		// state.
		metalChooser.oldItem = metalChooser.getSelectedIdListItem();
		typeGroup.lastSelected = typeGroup.getSelectedButton();
	}

	@Override
	public final boolean abrechnen() {
		// The position is updated before validation, so even input that fails validation is
		// stored; the result only tells the caller whether it passed.
		position.type = typeGroup.getSelectedValue();
		if (position.type == 1) {
			position.setDescription(descriptionField.getText());
			position.setValue(valueField.getValue());
			FormValidator validator = new FormValidator(new Validatable[] { descriptionField, valueField });
			return validator.validate();
		} else if (position.type == 2) {
			MetalUnit unit = (MetalUnit) unitChooser.getSelectedIdListItem();
			// ANDERE takes its description from the free-text field; a catalog metal uses the
			// unit's text and first recomputes the total so 419 stores the current product.
			if (metalChooser.getSelectedId() == MetalType.ANDERE.getId()) {
				position.setDescription(otherDescriptionField.getText());
			} else if (null != unit) {
				updateTotalValue();
				position.setDescription(unit.toString());
			}
			position.setValue(totalValueField.getValue());
			position.setMetalType(MetalType.fromId(metalChooser.getSelectedId()));
			position.setWeight(weightField.getValue());
			position.setPricePerPiece(pricePerPieceField.getValue());
			// A metal must be chosen before the rest is checked; without one the method returns
			// false right away.
			FormValidator validator = new FormValidator(new Validatable[] { metalChooser });
			if (!validator.validate()) {
				return false;
			}
			if (position.getMetalType() == MetalType.ANDERE) {
				// ANDERE has no unit, so the unit text is emptied and description plus directly
				// entered total are required instead of weight and unit.
				position.setUnitText("");
				return new FormValidator(new Validatable[] { otherDescriptionField, totalValueField, metalChooser })
						.validate();
			}
			if (null != unit) {
				// The empty-string prefix turns the unit code into its text form.
				position.setUnitText("" + unit.getCode());
			}
			return new FormValidator(new Validatable[] { weightField, metalChooser, unitChooser }).validate();
		}
		// Reached when the selected value is neither 1 nor 2; nothing is written beyond the type.
		return true;
	}

	/**
	 * Updates the quantity and tax labels from the unit and, when asked, the per-piece price; with
	 * a null unit the labels keep their last text.
	 */
	private final void updateMetalDetails(MetalUnit unit, boolean updatePricePerPiece) {
		if (null != unit) {
			String quantityText = unit.getQuantityText();
			quantityLabel.setText(quantityText);
			taxValueLabel.setText(unit.getTaxText());
			if (updatePricePerPiece) {
				pricePerPieceField.setValue(unit.getStandardPrice());
			}
		} else {
			if (updatePricePerPiece) {
				pricePerPieceField.setValue(0.0);
			}
		}
	}

	/**
	 * Weight times per-piece price, passed through AppUtils.roundToFiveRappen; for example 2
	 * pieces at 150.00 give a product of 300.00 before rounding.
	 */
	private final void updateTotalValue() {
		totalValueField.setValue(AppUtils.roundToFiveRappen(weightField.getValue() * pricePerPieceField.getValue()));
	}

	private final void updateVisibility() {
		// Compares ids, so it gives the same result however the metal was selected, by user or by
		// einrichten.
		boolean andereIsSelected = metalChooser.getSelectedId() == MetalType.ANDERE.getId();
		boolean goldCoin = metalChooser.getSelectedId() == MetalType.GOLD_MUENZ.getId();
		typeLabel.setVisible(!andereIsSelected);
		unitChooser.setVisible(!andereIsSelected);
		taxValueLabel.setVisible(!andereIsSelected);
		pricePerPieceField.setVisible(!andereIsSelected);
		weightField.setVisible(!andereIsSelected);
		quantityLabel.setVisible(!andereIsSelected);

		otherDescriptionLabel.setVisible(andereIsSelected);
		otherDescriptionField.setVisible(andereIsSelected);
		// The total is typed in only for ANDERE; for catalog metals it is always computed by
		// updateTotalValue.
		totalValueField.setEnabled(andereIsSelected);

		if (goldCoin) {
			weightField.setDecimals(0);
		} else {
			weightField.setDecimals(3);
		}
		// parentWin is null until the panel sits in a window, so packing is skipped during
		// construction.
		if (null != parentWin) {
			smartPack();
		}
	}

	private void loadUnitList(MetalType metal) {
		unitChooser.setList(MetalCatalog.getUnits(metal));
		// Leaves no unit selected, so a unit from the previous metal never stays active.
		unitChooser.setSelectedItem(null);
	}

	@Override
	public final void setNames() {
		// Component names form dotted paths, e.g. "Barschaft.Art.Barschaft" for the cash radio and
		// "Barschaft.Edelmetall.Gewicht" for the weight field.
		String s1 = "Barschaft";
		String s2 = ".";
		setName(s1);
		cashRadio.setName(s1 + s2 + "Art" + s2 + CASH_TEXT);
		metalRadio.setName(s1 + s2 + "Art" + s2 + METAL_TEXT);
		descriptionField.setName(s1 + s2 + DESCRIPTION_TEXT);
		valueField.setName(s1 + s2 + "Wert");
		metalChooser.setName(s1 + s2 + "Edelmetall" + s2 + "ChooseMetall");
		unitChooser.setName(s1 + s2 + "Edelmetall" + s2 + "ChooseUnit");
		weightField.setName(s1 + s2 + "Edelmetall" + s2 + "Gewicht");
		pricePerPieceField.setName(s1 + s2 + "Edelmetall" + s2 + "SteuerwertProStk");
		otherDescriptionField.setName(s1 + s2 + "Edelmetall" + s2 + "Bezeichnung");
		totalValueField.setName(s1 + s2 + "Edelmetall" + s2 + "SteuerwertTotal");
	}
}
