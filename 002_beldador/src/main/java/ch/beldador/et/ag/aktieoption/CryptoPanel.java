/*
 * Swing detail panel for entering a cryptocurrency holding. A combo box lists the coins from the
 * year-end rate table, sorted by description, followed by an 'Andere' entry for coins entered by
 * hand; picking a coin fills the per-unit tax value from its rate. einrichten copies the record
 * into the fields, loads the rates and registers the listeners. refreshState is called after each
 * change and keeps visibility, enabled state and the computed tax value in step. abrechnen first
 * writes the fields back through saveValues and then validates them.
 */
package ch.beldador.et.ag.aktieoption;

import ch.admin.estv.xmlns.ictax._2_0_0.kursliste.ExchangeRateYearEnd;
import ch.beldador.compos.CheckBox;
import ch.beldador.compos.ComboItem;
import ch.beldador.compos.Item;
import ch.beldador.compos.ItemArray;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.combo.IdComboBox;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.NumberField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.ag.utils.securities.positions.SecurityRecord;
import ch.beldador.et.ag.utils.data.TaxData.AppSettings;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.dialogs.DetailPanel;
import ch.beldador.et.lib.kursliste.Kursliste;
import ch.beldador.et.lib.kursliste.Waehrung;
import ch.beldador.logging.Log;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Erfassungsdialog für Kryptowährungen.
 */
public final class CryptoPanel extends DetailPanel<SecurityRecord> {

	/** Eintrag 'Andere' für frei erfasste Kryptowährungen. */
	private static final ComboItem OTHER_ITEM = new ComboItem(Integer.MAX_VALUE, "Andere");

	private final SengPanel topPanel;
	private final JPanel artPanel = new JPanel();
	private final JPanel bottomPanel = new JPanel();
	private final JLabel artLabel = new JLabel("Art");
	private final IdComboBox artComboBox = new IdComboBox();
	private final JLabel descriptionLabel = new JLabel("Bezeichnung");
	private final TextField descriptionField = new TextField();
	private final JLabel countLabel = new JLabel("Anzahl");
	private final NumberField countField = new NumberField();
	private final JLabel unitValueLabel = new JLabel("Steuerwert/Stk. in CHF");
	private final NumberField unitValueField = new NumberField();
	private final JLabel taxValueLabel = new JLabel("Steuerwert");
	private final NumField taxValueField = new NumField();
	private final CheckBox zeroTaxCheckBox = new CheckBox("Steuerwert = 0");
	private final JPanel assetsPanel = new JPanel();

	/** Jahresendkurse der Kryptowährungen, nach Bezeichnung. */
	private Map<String, ExchangeRateYearEnd> exchangeRates;

	/**
	 * Erstellt ein neues Panel.
	 */
	public static CryptoPanel create(Object parent) {
		return new CryptoPanel(parent);
	}

	public CryptoPanel(Object parent) {
		super(parent);

		// Create main panel.
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.gridy = 0;
		c.gridx = 0;
		// Built from the inherited record as it stands right after super(parent), before any field
		// of this panel is filled.
		topPanel = new SengPanel(record);
		add(topPanel, c);

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.gridx = 0;
		c.gridy = 1;
		add(artPanel, c);
		{
			artPanel.setLayout(new GridBagLayout());
			artPanel.setBorder(createTitledBorder());

			c = new GridBagConstraints();
			c.anchor = GridBagConstraints.WEST;
			c.ipadx = 10;
			c.gridx = 0;
			c.gridy = 0;
			artPanel.add(artLabel, c);
			c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = 0;
			c.weightx = 1;
			c.fill = GridBagConstraints.BOTH;
			artPanel.add(artComboBox, c);

			c = new GridBagConstraints();
			c.anchor = GridBagConstraints.WEST;
			c.gridx = 0;
			c.gridy = 1;
			artPanel.add(descriptionLabel, c);
			c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = 1;
			c.weightx = 1;
			c.fill = GridBagConstraints.BOTH;
			artPanel.add(descriptionField, c);
		}

		assetsPanel.setLayout(new GridBagLayout());
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.gridx = 0;
		c.gridy = 2;
		add(assetsPanel, c);
		assetsPanel.setBorder(createTitledBorder("Vermögen per " + AppSettings.getReferenceDate()));
		{
			c = new GridBagConstraints();
			c.anchor = GridBagConstraints.WEST;
			c.weightx = 0;
			c.gridx = 0;
			c.gridy = 0;
			assetsPanel.add(countLabel, c);
			c = new GridBagConstraints();
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1;
			c.gridy = 0;
			c.gridx = 1;
			assetsPanel.add(countField, c);
			// Count takes up to three decimals and is capped at 99999999, the same cap as the unit
			// value.
			countField.setDecimals(3);
			countField.setMax(99999999);

			c = new GridBagConstraints();
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridy = 0;
			c.gridx = 2;
			assetsPanel.add(taxValueLabel, c);
			taxValueLabel.setHorizontalAlignment(SwingConstants.CENTER);

			c = new GridBagConstraints();
			c.ipadx = 10;
			c.anchor = GridBagConstraints.WEST;
			c.gridy = 1;
			c.gridx = 0;
			assetsPanel.add(unitValueLabel, c);
			c = new GridBagConstraints();
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridy = 1;
			c.gridx = 1;
			assetsPanel.add(unitValueField, c);
			unitValueField.setMax(99999999);
			unitValueField.setMin(0);
			unitValueField.setDecimals(3);

			c = new GridBagConstraints();
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridy = 1;
			c.gridx = 2;
			assetsPanel.add(taxValueField, c);
			// Read-only; only refreshState writes this field, as count times unit value.
			taxValueField.setEnabled(false);

			c = new GridBagConstraints();
			c.weightx = 1;
			c.anchor = GridBagConstraints.WEST;
			c.gridy = 1;
			c.gridx = 3;
			assetsPanel.add(zeroTaxCheckBox, c);
		}

		c = new GridBagConstraints();
		c.weighty = 1;
		// Row 20 with weighty 1 places this empty panel below all other rows and gives it the
		// spare height, so the content stays at the top.
		c.gridy = 20;
		c.gridx = 0;
		add(bottomPanel, c);

		bottomPanel.setLayout(new GridBagLayout());
	}

	@Override
	public void einrichten() {
		helpNr = 14;

		descriptionField.setText(record.getDescription());
		countField.setValue(record.getCount());
		unitValueField.setValue(record.getUnitValue());
		zeroTaxCheckBox.setSelected(record.isZeroTaxValue());

		// Must run before buildArtList, which streams over this map.
		exchangeRates = Kursliste.getKLAdapter().getKrypto();
		ItemArray list = buildArtList(true);
		artComboBox.setList(list);
		// Only an existing record restores its coin or 'Andere' selection; a new one starts with
		// nothing selected.
		final boolean existing = !((DetailDialog) parentWin).isNew;
		if (existing) {
			if (record.isOther()) {
				artComboBox.setSelectedId(OTHER_ITEM.id);
				descriptionField.setText(record.getDescription());
			} else if (record.getCurrencyId() > 0) {
				Waehrung currency = Waehrung.getWaehrungById(record.getCurrencyId());
				artComboBox.setSelectedId(currency.getId());
				// Stores the restored item as the last accepted choice, so a later switch can ask
				// before discarding values and can revert to it.
				artComboBox.oldItem = artComboBox.getSelectedIdListItem();
				descriptionField.setText("");
				// For an unedited import the stored unit value is replaced by the coin's current
				// year-end rate.
				if (record.isUneditedImport()) {
					unitValueField.setValue(currency.getJahresendkurs());
				}
			}
		} else {
			artComboBox.setSelectedIndex(-1);
			descriptionField.setText("");
		}

		// Listeners
		artComboBox.addActionListener((e) -> {
			try {
				Item item = artComboBox.getSelectedIdListItem();
				if (item == OTHER_ITEM) {
					// Switching to 'Andere' asks only when a unit value exists and a previous
					// choice exists; if the user declines, the previous choice is reselected.
					if (!unitValueField.isClear() && artComboBox.oldItem != null
							&& !MessageDialog.confirmDiscardDefault()) {
						artComboBox.setSelectedItem(artComboBox.oldItem);
					} else {
						artComboBox.oldItem = item;
						unitValueField.clearValue();
						descriptionField.clearValue();
					}
				} else if (item instanceof CryptoItem) {
					ExchangeRateYearEnd rate = ((CryptoItem) item).getRate();
					BigDecimal rateVal = rate.getValue();
					// The rate applies to a whole denomination, so it is divided down to one unit
					// at 12 decimals with HALF_UP; a value of 500 for a denomination of 100 gives
					// 5 per unit.
					if (rate.getDenomination() != 1) {
						rateVal = rateVal.divide(BigDecimal.valueOf(rate.getDenomination()), 12,
								RoundingMode.HALF_UP);
					}
					// The switch is taken without asking if there is no description and the unit
					// value is empty or within 1e-05 of the new rate, or if there was no earlier
					// choice. The confirmation dialog is reached only when these conditions fail.
					if ((descriptionField.isClear() && (unitValueField.isClear()
							|| AppUtils.isClose(rateVal.doubleValue(), unitValueField.getValue(), 1e-05)))
							|| artComboBox.oldItem == null
							|| MessageDialog.confirmDiscardDefault()) {
						artComboBox.oldItem = item;
						// When the zero-tax box is checked, the unit value stays cleared and is
						// not refilled.
						if (zeroTaxCheckBox.isClear()) {
							unitValueField.setValue(rateVal.doubleValue());
						}
						descriptionField.clearValue();
					} else {
						artComboBox.setSelectedItem(artComboBox.oldItem);
					}
				}
			} catch (Exception e1) {
				// Any failure is only logged; the finally block still refreshes the panel.
				Log.error("Stw/Stk konnte nicht gesetzt werden.", e1);
			} finally {
				refreshState();
			}
		});

		// Recomputing on focus loss makes the tax value follow typed count and unit values.
		FocusAdapter focusLost = new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				refreshState();
			}
		};
		countField.addFocusListener(focusLost);
		unitValueField.addFocusListener(focusLost);
		zeroTaxCheckBox.addActionListener((e) -> {
			// Checking the box clears the unit value, asking first if it holds a value; declining
			// unchecks the box again.
			if (zeroTaxCheckBox.isSelected() && (unitValueField.isClear() || MessageDialog.confirmDiscardDefault())) {
				unitValueField.clearValue();
			} else {
				zeroTaxCheckBox.setSelected(false);
			}
			// After unchecking with an empty unit value, every combo listener is fired with a
			// synthetic event, so the selected coin's rate fills the field again.
			if (!zeroTaxCheckBox.isSelected() && unitValueField.isClear()) {
				Arrays.stream(artComboBox.getActionListeners()).forEach(
						l -> l.actionPerformed(new ActionEvent(artComboBox, ActionEvent.ACTION_PERFORMED, "click")));
			}
			refreshState();
		});

		// Gives the combo column in the upper panel the same label width as the assets panel, so
		// both columns line up.
		artLabel.setPreferredSize(unitValueLabel.getPreferredSize());
		refreshState();
	}

	private void refreshState() {
		boolean isOther = artComboBox.getSelectedId() == OTHER_ITEM.id;
		descriptionField.setVisible(isOther);
		descriptionLabel.setVisible(isOther);
		unitValueField.setEnabled(zeroTaxCheckBox.isClear());
		// For example, a count of 2.5 and a unit value of 1200.2 give 3000.5 before rounding to
		// zero decimals.
		double taxVal = countField.getValue() * unitValueField.getValue();
		taxValueField.setValue(AppUtils.roundWithMode(taxVal, 0, 1));
	}

	/**
	 * Erstellt die Liste der Kryptowährungen. Optional kann der Eintrag 'Andere'
	 * enthalten sein.
	 * 
	 * @param includeOther
	 *            ob der Eintrag 'Andere' angehängt wird
	 * @return Liste der Einträge
	 */
	private ItemArray buildArtList(boolean includeOther) {
		// Entries are sorted by their key and added in that order; 'Andere' is always last. A coin
		// whose currency lookup fails makes the CryptoItem constructor throw, and that aborts the
		// whole list.
		List<Item> currencyList = new ArrayList<>();
		exchangeRates.entrySet().stream().sorted(Comparator.comparing(Map.Entry::getKey))
				.map((e) -> new CryptoItem(e.getKey(), e.getValue())).forEachOrdered(currencyList::add);
		if (includeOther) {
			currencyList.add(OTHER_ITEM);
		}
		return new ItemArray(currencyList);
	}

	/**
	 * Three cases: 'Andere' keeps the free description, a coin stores its currency and label, and
	 * no selection clears both.
	 */
	void saveValues() {
		Item item = artComboBox.getSelectedIdListItem();
		if (item == OTHER_ITEM) {
			record.setOther(true);
			record.setDescription(descriptionField.getText());
		} else if (item instanceof CryptoItem) {
			record.setOther(false);
			// The undivided rate value is stored as the exchange rate, without the denomination
			// division done in the combo listener.
			ExchangeRateYearEnd rate = ((CryptoItem) item).rate;
			record.setCurrency(rate.getCurrency());
			record.setDescription(item.toString());
			((SecurityRecord) record).exchangeRate = rate.getValue().doubleValue();
		} else {
			record.setOther(false);
			record.setCurrency(null);
			record.setDescription("");
		}
		// Count, unit value and the zero-tax flag are written in every case, including when no
		// coin is selected.
		record.setCount(countField.getValue());
		record.setUnitValue((unitValueField.getValue()));
		record.setZeroTaxValue(zeroTaxCheckBox.isSelected());
	}

	@Override
	public boolean abrechnen() {
		// The record is updated before validation, so it holds the entered values even when
		// validation fails.
		saveValues();

		// Coin and count are always validated; the description only when 'Andere' is chosen; unit
		// value and zero-tax box are passed together as one group.
		FormValidator validator = new FormValidator(new Validatable[] { artComboBox, countField });
		validator.conditionalGroups = new Validatable[][] {
				{ FormValidator.conditional(artComboBox.getSelectedItem() == OTHER_ITEM), descriptionField } };
		validator.groups = new Validatable[][] { { unitValueField, zeroTaxCheckBox } };
		return validator.validate();
	}

	// -----------------------------
	// / Overrides
	// -----------------------------

	@Override
	public void setNames() {
		String base = "Krypto";
		// Component names use the prefix 'Krypto' followed by the field's German label.
		setName(base);
		artComboBox.setName(base + ".Art");
		descriptionField.setName(base + ".Bezeichnung");
		unitValueField.setName(base + ".StwProStk");
	}

	/**
	 * Stellt eine Kryptowährung als Item dar.
	 */
	final static class CryptoItem implements Item {

		/** ID der Währung. */
		private final int currencyId;
		private final String label;

		/** Jahresendkurs. */
		private final ExchangeRateYearEnd rate;

		/**
		 * Item für Kryptowährungen.
		 */
		CryptoItem(String bezeichnung, ExchangeRateYearEnd rate) {
			Objects.requireNonNull(bezeichnung, "bezeichnung");
			Objects.requireNonNull(rate, "rate");

			// The Waehrung lookup by currency code runs inside try, so the final fields are
			// assigned only when it succeeds; any failure becomes an IllegalArgumentException that
			// names both the description and the code.
			try {
				Waehrung currency = Waehrung.getWaehrung(rate.getCurrency());
				currencyId = currency.getId();
				label = bezeichnung;
				this.rate = rate;
			} catch (Exception e) {
				String msg = String.format("Kryptowährung konnte nicht erstellt werden: %s (%s)", bezeichnung,
						rate.getCurrency());
				throw new IllegalArgumentException(msg, e);
			}
		}

		@Override
		public int getId() {
			// Returns the Waehrung id, the value einrichten passes to setSelectedId when it
			// restores a record's currency.
			return currencyId;
		}

		@Override
		public String toString() {
			// Shows a label such as 'description (code)'; saveValues stores this text as the
			// record description.
			return String.format("%s (%s)", label, rate.getCurrency());
		}

		public ExchangeRateYearEnd getRate() {
			return rate;
		}
	}
}
