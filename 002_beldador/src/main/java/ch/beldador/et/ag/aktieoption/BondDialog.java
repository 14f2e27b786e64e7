/*
 * Edits one bond position (AnteilscheinPosition, held in context) in a two-tab Swing dialog: a
 * basics tab with description, wealth and interest-income rows, and a tab of additions and
 * disposals. einrichten copies the model into the fields, and abrechnen copies them back and
 * validates them; the dialog-level abrechnen then runs a holdings plausibility check. Between
 * these two calls, field and checkbox listeners keep the form consistent by calling
 * updateVisibility and the rows' updateDerivedValues, often after asking before they discard
 * entered values. openKursliste fills both fields and model from a chosen Kursliste entry and sets
 * flags such as fromKursliste and ertragMode, which later lock fields and change how rows behave.
 * The income rows form a chain in which each row's previous field points to the row with the next
 * higher index, and enabling or clearing moves along that chain.
 */
package ch.beldador.et.ag.aktieoption;

import ch.beldador.logging.Log;
import ch.beldador.compos.CompoLib;
import ch.beldador.compos.Item;
import ch.beldador.compos.ItemList;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.CheckBox;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.buttons.DialogButtons.KurslisteButton;
import ch.beldador.compos.dialog.DialogListener;
import ch.beldador.compos.combo.IdComboBox;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.compos.input.DateField;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.NumberField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.input.YearField;
import ch.beldador.et.ag.flattax.FlatTaxPanel;
import ch.beldador.et.tax.utils.Limits;
import ch.beldador.et.tax.utils.Steueroptionen;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.positions.AnteilscheinPosition;
import ch.beldador.et.ag.utils.data.securities.positions.PositionCheck;
import ch.beldador.et.ag.utils.securities.positions.Security;
import ch.beldador.et.ag.utils.securities.positions.Transaction;
import ch.beldador.et.ag.gui.assets.editor.PositionHeaderPanel;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.types.Location;
import ch.beldador.et.lib.types.SecurityTypes;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.dialogs.BaseDialog;
import ch.beldador.et.lib.dialogs.ErrorDialog;
import ch.beldador.et.lib.kursliste.DlgKursliste;
import ch.beldador.et.lib.kursliste.Ertrag;
import ch.beldador.et.lib.kursliste.KLDataType;
import ch.beldador.et.lib.kursliste.Kursliste;
import ch.beldador.et.lib.kursliste.Kurslistendaten;
import ch.beldador.et.lib.kursliste.PnlKursliste;
import ch.beldador.et.lib.kursliste.Waehrung;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

/**
 * Dialog for a single bond position; it builds the transactions tab first and then the basics tab,
 * whose listeners read from and write to the shared context model.
 */
public class BondDialog extends BaseDialog<AnteilscheinPosition> {

	/**
	 * The tabbed pane contains two tabs.
	 */
	public BondDialog(Object parent) {
		super(parent);
		// The transactions tab is created before basicsTab, and basicsTab stays null until the
		// BondBasicsTab constructor returns, so code reached during that construction
		// (updateDerivedValues, isClear, isFremdwaehrungSelected) has to cope with a null
		// basicsTab.
		transactionsTab = new BondTransactionsTab(context);
		basicsTab = new BondBasicsTab();
	}
	
	final BondBasicsTab basicsTab;
	final BondTransactionsTab transactionsTab;
	
    @Override
    protected void addTabs() {
    	// Removing first means that repeated calls rebuild the two tabs and do not append
    	// duplicates.
    	tabbedPane.removeAll();
		tabbedPane.addTab("Bezeichnung/Werte", basicsTab);
		tabbedPane.addTab("Zu-/Abgänge", transactionsTab);
	}
	
	/**
	 * Assigns names to the dialog and its tabs.
	 */
	@Override
	public void setNames() {
		final String DLG_NAME = "Obligationen.Dialog";
		setName(DLG_NAME);
		// The tabs name their own components under the prefix "Obligationen", and the income rows
		// add ".Ertrag-<index>".
		basicsTab.setNames();
		transactionsTab.setNames();
	}
	
	/** 
	 * The popup-list for the combobox "Art".
	 */
	ItemList getTypeList() {
		// Used by addListeners to fill typeCombo; the item with id 1 switches the form to full
		// issue and expiry dates, and every other id uses year fields (see updateVisibility).
		return Steueroptionen.OBLIGATIONEN_ARTEN;
	}

	SecurityTypes.SecurityType getProductType() {
		return SecurityTypes.SecurityType.WS_OBLIGATION;
	}

	@Override
	public boolean abrechnen() {
		// The base validation runs first, and the holdings check runs only if it passes.
		if (super.abrechnen() == false) {
			return false;
		}
		try {
			PositionCheck check = new PositionCheck(context);
			// A check with nothing to compare is accepted without further tests.
			if (check.isEmpty()) {
				return true;
			}
			// HoldingsCheck.check returns true when it finds a conflict, so correct is its
			// negation.
			boolean correct = !HoldingsCheck.check(check);
			if (correct) {
				return true;
			} else {
				// focus the income row that causes the conflict
				Security.Row conflict = check.getConflictRow();
				// Looks for the UI row whose index equals the model position of the conflicting
				// row, switches to the first tab and puts focus into that row's quantity field;
				// the dialog stays open (false) whether or not a row matches.
				for (int i = 0; i < basicsTab.dividendRows.length; i++) {
					if (basicsTab.dividendRows[i].index == conflict.position) {
						tabbedPane.setSelectedIndex(0);
						basicsTab.dividendRows[i].quantityField
								.requestFocusInWindow();
						return false;
					}
				}
				return false;
			}
		} catch (ParseException e) {
			Log.error("Parsing-Fehler in Bestandesplausibilisierung", getClass(), e);
			return false;
		}
	}
	
	/**
	 * Width of eleven digits in the default label font; it is used as the preferred width of most
	 * numeric fields in this tab and in every income row.
	 */
	final int fieldWidth = CompoLib.getTextWidth(new JLabel(),	"99999999999");

	/**
	 * First tab: description and values of the bond.
	 */
	public class BondBasicsTab extends ActionSets {

		/**
		 * Constructor: (1) initializes data structures and (2) performs layout.
		 */
		public BondBasicsTab() {
			// construct all rows from dividendRows.length-1 down to 0
			{
				// each row is linked to the row with the next higher index
				BondDividendRow next = null;
				// Builds the rows from the highest index down so that each row can receive the
				// already built row above it; with three rows, row 2 gets null, row 1 gets row 2
				// and row 0 gets row 1, which lets clearAndDisable and enableFields walk upward.
				for (int idx = dividendRows.length - 1; idx >= 0; idx--) {
					dividendRows[idx] = new BondDividendRow(idx, next);
					next = dividendRows[idx];
				}
			}
			multipleTermsCheck = new CheckBox();
			// Clicking a field locked by Kursliste data shows the imported-data warning;
			// updateEnabledState attaches this listener at most once.
			clickListener = new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent e) {
					MessageDialog.showImportedWarning(e.getSource() instanceof Component
							? (Component) e.getSource() : null);
				}
				
			};
			listenersAttached = false;
			// Automatic Kursliste lookup stays active until a lookup succeeds, finds nothing, or
			// einrichten turns it off.
			autoKurslisteCheck = true;

			{
				// Vertical order of the tab: header (gridy 0), details (1), foreign-currency input
				// (2), wealth (3), income (4), flat-tax table (5), then a filler at gridy 20 whose
				// weighty of 1 takes up the spare height and pushes everything to the top.
				setLayout(new GridBagLayout());
				{ // outer left panel for the header
					GridBagConstraints gbc;
					gbc = new GridBagConstraints();
					gbc.fill = GridBagConstraints.HORIZONTAL;
					gbc.gridy = 0;
					gbc.gridx = 0;
					add(headerPanel, gbc);
				}
				// bottom filler
				GridBagConstraints bottomConstraints = new GridBagConstraints();
				bottomConstraints.weighty = 1;
				bottomConstraints.gridy = 20;
				bottomConstraints.gridx = 0;
				// constant position of detailsPanel over all
				GridBagConstraints gbcDetailsPanel = new GridBagConstraints();
				{ // main panel of tab 1: details panel at the top
					gbcDetailsPanel.weightx = 1;
					gbcDetailsPanel.fill = GridBagConstraints.HORIZONTAL;
					gbcDetailsPanel.gridy = 1;
					gbcDetailsPanel.gridx = 0;
					add(detailsPanel, gbcDetailsPanel);

					detailsPanel.setLayout(new GridBagLayout());
					detailsPanel.setBorder(createTitledBorder());

					GridBagConstraints gbc;
					{ // Depotbank
						gbc = new GridBagConstraints();
						gbc.anchor = GridBagConstraints.WEST;
						gbc.gridx = 0;
						gbc.gridy = 0;
						detailsPanel.add(depotBankLabel, gbc);
						depotBankLabel.setText("Depot-Bank");

						gbc = new GridBagConstraints();
						gbc.anchor = GridBagConstraints.WEST;
						gbc.gridy = 0;
						gbc.gridx = 3;
						detailsPanel.add(depotBankField, gbc);
						depotBankField.setMinLength(4);
						depotBankField.setLength(3);
					}
					{ // 1st line, left
						gbc = new GridBagConstraints();
						gbc.gridwidth = 2;
						gbc.gridy = 1;
						gbc.gridx = 0;
						detailsPanel.add(valorLabel, gbc);
						valorLabel.setText("Valoren-Nr.(oder ISIN) / Schuldner");

						gbc = new GridBagConstraints();
						gbc.fill = GridBagConstraints.HORIZONTAL;
						gbc.gridy = 1;
						gbc.gridx = 3;
						detailsPanel.add(valorField, gbc);
						valorField.setToolTipText("Bei Unklarheiten bitte Bank anfragen");
						valorField.setLength(12);
					}
					{ // 1st line, right
						gbc = new GridBagConstraints();
						gbc.fill = GridBagConstraints.HORIZONTAL;
						gbc.weightx = 0;
						gbc.gridwidth = 3;
						gbc.gridy = 1;
						gbc.gridx = 4;
						detailsPanel.add(issuerField, gbc);
						issuerField.setLength(30);

						gbc = new GridBagConstraints();
						gbc.insets = new Insets(0, 10, 0, 0);
						gbc.gridy = 1;
						gbc.gridx = 7;
						gbc.gridheight = 2;
						gbc.anchor = GridBagConstraints.NORTH;
						// The Kursliste button spans two grid rows in column 7, beside the
						// valor/issuer line and the rate/type line.
						detailsPanel.add(kurslisteButton, gbc);

						// 2nd line, left
						gbc = new GridBagConstraints();
						gbc.gridwidth = 2;
						gbc.anchor = GridBagConstraints.WEST;
						gbc.gridy = 2;
						gbc.gridx = 0;
						detailsPanel.add(rateLabel, gbc);
						rateLabel.setText("Zinssatz in % / Art");

						gbc = new GridBagConstraints();
						gbc.fill = GridBagConstraints.HORIZONTAL;
						gbc.anchor = GridBagConstraints.WEST;
						gbc.gridy = 2;
						gbc.gridx = 3;
						detailsPanel.add(rateField, gbc);
						// Interest rate in percent, from 0 upwards, with up to four decimals (for
						// example 2.375).
						rateField.setMin(0);
						rateField.setMax(99999999);
						rateField.setDecimals(4);
					}
					{ // 2nd line, right
						gbc = new GridBagConstraints();
						gbc.fill = GridBagConstraints.HORIZONTAL;
						gbc.gridwidth = 3;
						gbc.gridy = 2;
						gbc.gridx = 4;
						detailsPanel.add(typeCombo, gbc);

						gbc = new GridBagConstraints();
						gbc.insets = new Insets(0, 10, 0, 0);
						gbc.gridy = 2;
						gbc.gridx = 7;
						detailsPanel.add(spacerLabel, gbc);
						spacerLabel.setText(" ");
					}
					{ // 3rd line, left
						gbc = new GridBagConstraints();
						gbc.gridwidth = 2;
						gbc.anchor = GridBagConstraints.WEST;
						gbc.gridy = 3;
						gbc.gridx = 0;
						detailsPanel.add(issueYearLabel, gbc);
						issueYearLabel.setText("Ausgabejahr");

						gbc = new GridBagConstraints();
						gbc.fill = GridBagConstraints.HORIZONTAL;
						gbc.gridy = 3;
						gbc.gridx = 3;
						detailsPanel.add(issueYearField, gbc);
					}
					{ // 3rd line, center
						gbc = new GridBagConstraints();
						gbc.weightx = 1;
						gbc.insets = new Insets(0, 50, 0, 0);
						gbc.ipadx = 10;
						gbc.anchor = GridBagConstraints.EAST;
						gbc.gridy = 3;
						gbc.gridx = 5;
						detailsPanel.add(expiryYearLabel, gbc);
						expiryYearLabel.setText("Verfalljahr");

						gbc = new GridBagConstraints();
						gbc.fill = GridBagConstraints.HORIZONTAL;
						gbc.gridy = 3;
						gbc.gridx = 6;
						detailsPanel.add(expiryYearField, gbc);
					}
					{ // 3rd line, right
						gbc = new GridBagConstraints();
						gbc.anchor = GridBagConstraints.WEST;
						gbc.gridheight = 2;
						gbc.gridy = 3;
						gbc.gridx = 7;
						// The no-expiry checkbox spans the year line and the date line, because
						// only one of those two is visible at a time.
						detailsPanel.add(noExpiryCheck, gbc);
						noExpiryCheck.setText("ohne festen Verfall");
					}
					{ // 4th line, left
						gbc = new GridBagConstraints();
						gbc.gridwidth = 2;
						gbc.anchor = GridBagConstraints.WEST;
						gbc.gridy = 4;
						gbc.gridx = 0;
						detailsPanel.add(issueDateLabel, gbc);
						issueDateLabel.setText("Ausgabe am");

						gbc = new GridBagConstraints();
						gbc.fill = GridBagConstraints.HORIZONTAL;
						gbc.gridy = 4;
						gbc.gridx = 3;
						detailsPanel.add(issueDateField, gbc);
					}
					{ // 4th line, center
						gbc = new GridBagConstraints();
						gbc.weightx = 1;
						gbc.insets = new Insets(0, 50, 0, 0);
						gbc.ipadx = 10;
						gbc.anchor = GridBagConstraints.EAST;
						gbc.gridy = 4;
						gbc.gridx = 5;
						detailsPanel.add(expiryDateLabel, gbc);
						expiryDateLabel.setText("Verfall am");

						gbc = new GridBagConstraints();
						gbc.fill = GridBagConstraints.HORIZONTAL;
						gbc.gridy = 4;
						gbc.gridx = 6;
						detailsPanel.add(expiryDateField, gbc);
					}
					{ // 5th line, center and right
						gbc = new GridBagConstraints();
						gbc.anchor = GridBagConstraints.WEST;
						gbc.gridy = 5;
						gbc.gridx = 0;
						detailsPanel.add(domesticRadio, gbc);
						domesticRadio.setText("inländisch (mit VST)");

						gbc = new GridBagConstraints();
						gbc.weightx = 0;
						gbc.gridwidth = 4;
						gbc.anchor = GridBagConstraints.WEST;
						gbc.gridy = 5;
						gbc.gridx = 1;
						detailsPanel.add(foreignRadio, gbc);
						foreignRadio.setText("ausländisch (ohne VST)");

						gbc = new GridBagConstraints();
						gbc.insets = new Insets(0, 20, 0, 0);
						gbc.ipadx = 10;
						gbc.anchor = GridBagConstraints.EAST;
						gbc.gridy = 5;
						gbc.gridx = 5;
						detailsPanel.add(currencyLabel, gbc);
						currencyLabel.setText("Währung");

						gbc = new GridBagConstraints();
						gbc.fill = GridBagConstraints.HORIZONTAL;
						gbc.gridy = 5;
						gbc.gridx = 6;
						detailsPanel.add(currencyCombo, gbc);
					}
				}
				{ // "Fremdwährung"
					foreignCurrencyPanel.setLayout(new GridBagLayout());
					GridBagConstraints bc;
					bc = new GridBagConstraints();
					bc.fill = GridBagConstraints.HORIZONTAL;
					bc.gridx = 0;
					bc.gridy = 2;
					add(foreignCurrencyPanel, bc);
					foreignCurrencyPanel.setBorder(createTitledBorder());

					{ // insert all currency-related elements
						foreignCurrencyPanel.setLayout(new FlowLayout(
								FlowLayout.LEFT, 0, 0));
						foreignCurrencyCheck.setText("Eingabe in Fremdwährung");
						foreignCurrencyPanel.add(foreignCurrencyCheck);
						foreignCurrencyPanel.add(currencyChooser);
						unitLabel.setText("                Einheit ");
						foreignCurrencyPanel.add(unitLabel);
						// The unit field is for display only; updateTexts overwrites it with the
						// unit of the chosen input currency, and "100" is shown only until then.
						unitField.setDefaultText("100");
						unitField.setEnabled(false);
						foreignCurrencyPanel.add(unitField);
					}
				}
				// Switching foreign-currency input on or off invalidates every amount that depends
				// on the input currency.
				foreignCurrencyCheck.addActionListener(new ActionListener() {

					/**
					 * Clears the values depending on the foreign currency; unchecking
					 * needs a confirmation.
					 */
					@Override
					public void actionPerformed(ActionEvent e) {
						// Unchecking asks for confirmation before it clears the currency, the
						// exchange rate, the tax value and each row's rate and foreign income; if
						// the user declines, the box is checked again and the values stay.
						if (!foreignCurrencyCheck.isSelected()) {
							if (MessageDialog.confirmDiscardDefault()) {
								currencyChooser.clearValue();
								exchangeRateField.clearValue();
								taxValueField.clearValue();
								for (int i = 0; i < dividendRows.length; i++) {
									dividendRows[i].rateField.clearValue();
									dividendRows[i].incomeFwField.clearValue();
								}
							} else {
								foreignCurrencyCheck.setSelected(true);
							}
						} else {
							// Checking the box clears the same amounts without asking, because
							// they were entered in CHF.
							exchangeRateField.clearValue();
							taxValueField.clearValue();
							for (int i = 0; i < dividendRows.length; i++) {
								dividendRows[i].rateField.clearValue();
								dividendRows[i].incomeFwField.clearValue();
							}
						}
						// Preselects the bond's own currency as the input currency when none has
						// been chosen yet.
						if (foreignCurrencyCheck.isSelected() && currencyChooser.isClear()) {
							currencyChooser.setText(currencyCombo.getText());
						}
						updateVisibility();
						// Once a currency and the payment dates are known, every row with an empty
						// rate gets that currency's daily rate.
						for (int i = 0; i < dividendRows.length; i++)
							dividendRows[i].fillRateFromTageskurs();
					}
				});
				currencyChooser.addActionListener(new ActionListener() {

					/**
					 * When a new currency is selected, the year end rate is taken over
					 * into {@link #exchangeRateField} if that field is empty or still
					 * holds the rate of the previous currency.
					 */
					@Override
					public void actionPerformed(ActionEvent e) {
						// oldItem holds the currency chosen before this event and is updated at
						// the end of the handler.
						Waehrung wOld = (Waehrung)currencyChooser.oldItem;
						// The year-end rate of the new currency replaces the exchange rate only if
						// the field is empty or still equals the old currency's year-end rate
						// within 0.00001, so a rate the user typed by hand is kept; for example,
						// with an old year-end rate of 0.9, a field holding 0.9 is replaced and
						// one holding 0.95 stays.
						if(exchangeRateField.isClear() 
								|| (wOld != null && Math.abs(wOld.getJahresendkurs() - exchangeRateField.getValue()) < 0.00001)) {
							exchangeRateField.setValue(currencyChooser.getWaehrung().getJahresendkurs());
						}
						for (int i=0; i< dividendRows.length;i++)
							dividendRows[i].fillRateFromTageskurs();
						updateVisibility();
						currencyChooser.oldItem = currencyChooser.getWaehrung();
					}
				});
				{
					GridBagConstraints bc;
					{ // "Vermögen"
						wealthPanel.setLayout(new GridBagLayout());
						bc = new GridBagConstraints();
						bc.anchor = GridBagConstraints.WEST;
						bc.fill = GridBagConstraints.BOTH;
						bc.weightx = 1;
						bc.gridx = 0;
						bc.gridy = 3;

						add(wealthPanel, bc);
						// The title shows the end of the tax period, because the wealth values
						// refer to that date.
						wealthPanel.setBorder(createTitledBorder("Vermögen am "
								+ TaxData.AppSettings.getPeriodEnd()));

						bc = new GridBagConstraints();
						bc.anchor = GridBagConstraints.WEST;
						bc.gridy = 0;
						bc.gridx = 0;
						wealthPanel.add(nominalLabel, bc);

						bc = new GridBagConstraints();
						bc.fill = GridBagConstraints.HORIZONTAL;
						bc.anchor = GridBagConstraints.WEST;
						bc.gridy = 0;
						bc.gridx = 1;
						wealthPanel.add(nominalField, bc);
						nominalField.setLength(8);
					}
					{ // Steuerwert in CHF
						bc = new GridBagConstraints();
						bc.ipadx = 10;
						bc.anchor = GridBagConstraints.WEST;
						bc.gridy = 1;
						bc.gridx = 0;
						wealthPanel.add(taxValueLabel, bc);
						taxValueLabel.setText("Steuerwert in CHF");

						bc = new GridBagConstraints();
						bc.fill = GridBagConstraints.HORIZONTAL;
						bc.anchor = GridBagConstraints.WEST;
						bc.gridy = 1;
						bc.gridx = 1;
						wealthPanel.add(taxValueField, bc);
						taxValueField.setLength(8);
					}
					{ // "Kurs" and "Stw in CHF"
						bc = new GridBagConstraints();
						bc.gridy = 0;
						bc.gridx = 2;
						wealthPanel.add(kursLabel, bc);
						kursLabel.setText("Kurs");

						bc = new GridBagConstraints();
						bc.gridy = 1;
						bc.gridx = 2;
						wealthPanel.add(exchangeRateField, bc);
						// Exchange rates are limited by the global rate limit and take five
						// decimals, matching the row rate fields.
						exchangeRateField.setMaxValue(Limits.WV_KURS_MAX.getValue());
						exchangeRateField.setDecimals(5);
						exchangeRateField.setFieldWidth(fieldWidth);

						bc = new GridBagConstraints();
						bc.gridy = 0;
						bc.gridx = 3;
						wealthPanel.add(taxValueChfLabel, bc);

						bc = new GridBagConstraints();
						bc.gridy = 1;
						bc.gridx = 3;
						wealthPanel.add(taxValueChfField, bc);
						// Display only; updateSteuerwertChf computes this value from the tax
						// value, the currency unit and the exchange rate.
						taxValueChfField.setEnabled(false);
						taxValueChfField.setMaxValue(Double.MAX_VALUE);
						taxValueChfField.setFieldWidth(fieldWidth);
					}
					{
						// filler taking the remaining width
						bc = new GridBagConstraints();
						bc.weightx = 1;
						bc.gridy = 1;
						bc.gridx = 20;
						// An empty panel with weightx 1 in a far column absorbs the extra width,
						// so the wealth fields stay packed to the left.
						wealthPanel.add(new JPanel(), bc);

						bc = new GridBagConstraints();
						bc.insets = new Insets(0, 10, 0, 0);
						bc.anchor = GridBagConstraints.WEST;
						bc.gridy = 1;
						bc.gridx = 4;
						wealthPanel.add(taxValueZeroCheck, bc);
						taxValueZeroCheck.setText("Steuerwert = 0");

						bc = new GridBagConstraints();
						bc.insets = new Insets(0, 10, 0, 0);
						bc.anchor = GridBagConstraints.WEST;
						bc.gridy = 1;
						bc.gridx = 5;
						bc.gridwidth = 2;
						wealthPanel.add(taxValueDespiteExpiryCheck, bc);
						taxValueDespiteExpiryCheck
								.setText("Steuerwert trotz Verfall erfassen");
					}
				}
				{ // "Ertrag"
					incomePanel.setLayout(new GridBagLayout());
					GridBagConstraints bc;
					bc = new GridBagConstraints();
					bc.anchor = GridBagConstraints.WEST;
					bc.fill = GridBagConstraints.BOTH;
					bc.weightx = 1;
					bc.gridx = 0;
					bc.gridy = 4;
					add(incomePanel, bc);
					incomePanel.setBorder(createTitledBorder("Ertrag"));

					{
						GridBagConstraints bcgivenscroll = new GridBagConstraints();
						bcgivenscroll.gridy = 1;
						bcgivenscroll.gridx = 0;

						GridBagConstraints bcincometable = new GridBagConstraints();
						bcincometable.anchor = GridBagConstraints.WEST;
						bcincometable.fill = GridBagConstraints.BOTH;
						bcincometable.weightx = 1;
						bcincometable.gridx = 0;
						bcincometable.gridy = 5;
						// The flat-tax table is placed in the tab itself below the income panel,
						// not inside it; updateVisibility shows it only for foreign bonds when a
						// flat-tax credit is claimed.
						add(incomeTable, bcincometable);

						bc = new GridBagConstraints();
						bc.anchor = GridBagConstraints.WEST;
						bc.gridy = 2;
						bc.gridx = 0;
					}
					{ // 1st line
						bc = new GridBagConstraints();
						bc.gridy = 0;
						bc.gridx = 0;
						bc.anchor = GridBagConstraints.WEST;
						bc.gridwidth = 2;
						incomePanel.add(multipleTermsCheck, bc);
						multipleTermsCheck.setText("mehrere Zinstermine");
						// labelSize is changed in place here; from now on its height is that of a
						// checkbox, and einrichten applies the same Dimension to other labels.
						labelSize.height = multipleTermsCheck.getPreferredSize().height;
						multipleTermsCheck.setPreferredSize(labelSize);

						bc = new GridBagConstraints();
						bc.anchor = GridBagConstraints.WEST;
						bc.gridy = 0;
						bc.gridx = 1;
						bc.gridwidth = 2;
						incomeInYearCheck.setMargin(new Insets(0, 0, 0,
								0));
						incomePanel.add(incomeInYearCheck, bc);
						// The label names the tax year because the box controls whether income is
						// entered for a bond issued in that year.
						incomeInYearCheck.setText("Ertrag im "
								+ TaxData.AppSettings.getTaxYear());
					}
					{
						GridBagConstraints gbcden = new GridBagConstraints();
						labelsPanel.setName("pnlLabels");
						gbcden.anchor = GridBagConstraints.NORTHWEST;
						gbcden.fill = GridBagConstraints.NONE;
						gbcden.weightx = 0;
						gbcden.gridx = 0;
						gbcden.gridy = 1;
						// labelsPanel is emptied and refilled by updateVisibility with three or
						// five labels, one for each cell of an income row.
						incomePanel.add(labelsPanel, gbcden);

						// term column
						termLabel.setText("Zinstermin");
						bc = new GridBagConstraints();
						bc.anchor = GridBagConstraints.WEST;
						bc.gridy = 3;
						bc.gridx = 0;

						bc = new GridBagConstraints();
						bc.gridy = 3;
						bc.gridx = 1;
						incomePanel.add(currencyUnitLabel, bc
								.clone());
						bc.gridx = 2;
						incomePanel.add(chfLabel, bc.clone());
					}
					{
						bc = new GridBagConstraints();
						bc.anchor = GridBagConstraints.WEST;
						bc.gridy = 4;
						bc.gridx = 0;
						// One-time interest line: the checkbox, the amount in the input currency,
						// its CHF equivalent and the VST flag, all on gridy 4.
						incomePanel.add(oneTimeInterestCheck, bc);
						oneTimeInterestCheck.setMargin(new Insets(2,
								0, 2, 2));
						oneTimeInterestCheck
								.setText("Einmalzins bei Rückzahlung");

						// one-time interest amount
						bc = new GridBagConstraints();
						bc.fill = GridBagConstraints.HORIZONTAL;
						bc.gridy = 4;
						bc.gridx = 1;
						incomePanel.add(agioFwField, bc);
						// The one-time interest amount ranges from 0 to 99999999 with two
						// decimals; leaving the field updates the CHF equivalent.
						agioFwField.setMin(0);
						agioFwField.setMaxValue(99999999);
						agioFwField.setDecimals(2);
						agioFwField.addFocusListener(new FocusAdapter() {

							/**
							 * Recalculates the one-time interest in CHF when the
							 * field loses the focus.
							 */
							@Override
							public void focusLost(FocusEvent e) {
								recalcOneTimeInterest();
							}

						});

						{
							// one-time interest in CHF
							bc = new GridBagConstraints();
							bc.gridy = 4;
							bc.gridx = 2;
							incomePanel.add(agioChfField, bc);
							// Display only; recalcOneTimeInterest fills it.
							agioChfField.setEnabled(false);
							agioChfField.setDecimals(2);
							agioChfField.setFieldWidth(fieldWidth);
						}
						{
							// one-time interest subject to VST
							bc = new GridBagConstraints();
							bc.anchor = GridBagConstraints.WEST;
							bc.gridy = 4;
							bc.gridx = 3;
							incomePanel.add(agioVstCheck, bc);
							agioVstCheck
									.setText("der Einmalzins unterliegt der VST");
						}
					}
				}
				add(bottomPanel, bottomConstraints);
				bottomPanel.setLayout(new GridBagLayout());
			}
			// Listeners are installed only after every component has been placed, because
			// addListeners ends with updateVisibility, which needs the rows and panels.
			addListeners();
		}

		/**
		 * Disables the fields taken over from the Kursliste or not editable
		 * because the position is read only.
		 */
		void updateEnabledState(boolean fromKursliste, boolean readOnly) {
			// Descriptive fields are locked when the data came from the Kursliste or the position
			// is read-only; this method never re-enables them.
			if (fromKursliste || readOnly) {
				// The flag prevents a second mouse listener from being attached when this method
				// runs again (from openKursliste and from einrichten).
				if (!listenersAttached) {
					listenersAttached = true;
					valorField.addMouseListener(clickListener);
					issuerField.addMouseListener(clickListener);
					rateField.addMouseListener(clickListener);
				}
				{
					valorField.setEnabled(false);
					issuerField.setEnabled(false);
					rateField.setEnabled(false);
					typeCombo.setEnabled(false);
					domesticRadio.setEnabled(false);
					foreignRadio.setEnabled(false);
					issueDateField.setEnabled(false);
					issueYearField.setEnabled(false);
					expiryDateField.setEnabled(false);
					expiryYearField.setEnabled(false);
					noExpiryCheck.setEnabled(false);
					currencyCombo.setEnabled(false);
					foreignCurrencyCheck.setEnabled(false);
				}
			}
			// The income controls stay editable for Kursliste data only in ertragMode 1, which
			// openKursliste sets when the Kursliste reports a missing income.
			if (fromKursliste && context.ertragMode != 1) {
				multipleTermsCheck.setEnabled(false);
				oneTimeInterestCheck.setEnabled(false);
				agioFwField.setEnabled(false);
				agioVstCheck.setEnabled(false);
			}
		}

		/**
		 * Recalculates the one-time interest in CHF from the amount
		 * and the current currency and rate settings. 
		 */
		public void recalcOneTimeInterest() {
			// Computes agioChf = agio × rate / currency unit, for example 1000 × 0.9 / 1 = 900, or
			// 1000 × 60 / 100 = 600 for a currency quoted per 100 units.
			try {
				// the rate of the last row with a rate wins,
				// otherwise the general rate is used
				double rate = exchangeRateField.getValue();
				// Starts from the general exchange rate; each row that has a rate replaces it, so
				// the last such row decides.
				for (int i=0;i<dividendRows.length;i++) {
					if (dividendRows[i].rateField.hasValue())
						rate = dividendRows[i].rateField.getValue();
				}
				agioChfField.setValue(agioFwField.getValue() * rate / currencyChooser.getWaehrung().getEinheit());
			} catch (Exception e) {}
		}

		/**
		 * Adds all listeners.
		 */
		void addListeners() {
			// The button is enabled only when the Kursliste is enabled in the settings;
			// updateVisibility additionally hides it for type 1.
			kurslisteButton.setEnabled(TaxData.AppSettings
					.isKurslisteEnabled());
			kurslisteButton.addActionListener(new ActionListener() {
				/**
				 * Launches the Kursliste dialog.
				 */
				@Override
				public void actionPerformed(ActionEvent arg0) {
					openKursliste();
				}
			});
			// The valor field accepts only ASCII letters and digits, so both numeric valor numbers
			// and ISINs can be typed.
			valorField
					.setAllowedChars("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz");
			// Leaving the nominal field pushes the value into the model and derives a tax value
			// from it.
			nominalField.addFocusListener(new FocusAdapter() {

				/**
				 * receive an event when the input leaves the {@link #nominalField}
				 */
				@Override
				public void focusLost(FocusEvent e) {
					// fill new nominal into model data
					context.setNominal(nominalField.getParsedValue(true));
					// force synchronization of transaction tab with model data
					transactionsTab.refresh();
					// take over the nominal value as tax value for domestic bonds of type 1
					if (typeCombo.getSelectedId() == 1
							&& domesticRadio.isSelected()
							&& taxValueField.isClear() && taxValueField.isEnabled()
							&& taxValueField.isShowing()) {
						taxValueField.setValue(nominalField.getParsedValue(true));
					}
					// For Kursliste data this runs after the domestic prefill above, so it
					// overrides it: when percent is set, tax value = nominal × steuerwert; in
					// foreign currency, nominal / scale × steuerwert / 100 × factor (5000 / 1 ×
					// 101.5 / 100 × 0.95 = 4821.25); in CHF, nominal / 100 × steuerwert (5000 /
					// 100 × 101.5 = 5075).
					if (context.isFromKursliste()
							&& taxValueField.isEnabled()) {
						// tax value from the Kursliste data
						if (context.percent)
							taxValueField.setValue(nominalField.getParsedValue(true)
									* context.steuerwert);
						else if (!context.chf) {
							try {
								taxValueField.setValue(nominalField.getParsedValue(true)
										/ context.scale
										* context.steuerwert / 100 * context.factor);
							} catch (Exception e1) {
								// If the foreign-currency formula throws, the tax value is set to
								// 0.
								taxValueField.setValue(0);
							}
						} else {
							taxValueField.setValue(nominalField.getParsedValue(true) / 100
									* context.steuerwert);							
						}
					}
				}
			});

			// Shared by the rate, nominal and expiry fields: once those are filled, the first
			// income row of a domestic-style CHF bond of type 1 is proposed.
			FocusAdapter statisticsFieldListener = new FocusAdapter() {
				
				/*
				 * Prefills the first income row from nominal value and interest rate.
				 */
				@Override
				public void focusLost(FocusEvent e) {
					// The row is prefilled only if the bond still runs in the tax year, row 0 is
					// empty and enabled, the input is not in a foreign currency and the type is 1;
					// an existing entry is never overwritten.
					if (expiryDateField.getYear() >= TaxData.AppSettings.getTaxYear()
							&& dividendRows[0].isClear() 
							&& !foreignCurrencyCheck.isSelected()
							&& typeCombo.getSelectedId() == 1
							&& dividendRows[0].quantityField.isEnabled()) {
						dividendRows[0].quantityField.setValue(nominalField.getParsedValue(true));
						// Annual interest = nominal / 100 × rate, rounded with roundToFiveRappen;
						// for example 10000 at 2.375 % gives 237.5.
						dividendRows[0].incomeFwField.setValue(
								AppUtils.roundToFiveRappen(nominalField.getParsedValue(true) / 100 * rateField.getValue()));
						dividendRows[0].updateDerivedValues();						
					}
				}
			};
			rateField.addFocusListener(statisticsFieldListener);
			nominalField.addFocusListener(statisticsFieldListener);
			expiryDateField.addFocusListener(statisticsFieldListener);
			// Issue dates may not lie after the end of the tax period; expiry dates may lie up to
			// 2100.
			issueDateField.setRange("1.1.1900",
					TaxData.AppSettings.getPeriodEnd());
			expiryDateField.setRange("1.1.1900", "01.01.2100");
			issueYearField.setMinYear(1900);
			issueYearField.setMaxYear(TaxData.AppSettings.getTaxYear());
			expiryYearField.setMinYear(1900);
			expiryYearField.setMaxYear(2100);

			// Both verifiers are created only for their effect on the two fields passed in; the
			// instances are not stored.
			new YearField.YearRangeVerifier(
					issueYearField, expiryYearField,
					"Das Ausgabejahr muss kleiner sein als das Verfalljahr!", null,
					"Ausgabejahr", "Verfalljahr");
			new DateField.DateRangeVerifier(
					issueDateField, expiryDateField,
					"Das Ausgabedatum muss kleiner sein als das Verfalldatum!",
					"Ausgabedatum", "Verfalldatum");

			/* Updates the shown information whenever a date or year field loses the focus.
			 */
			FocusAdapter focusAdapter = new FocusAdapter() {

				// A changed date or year can move the expiry relative to the period end, so the
				// tax value checkboxes and income rows are reevaluated.
				@Override
				public void focusLost(FocusEvent e) {
					noExpiryCheck.notYellow();
					updateVisibility();
				}
			};
			{
				issueYearField.addFocusListener(focusAdapter);
				expiryYearField.addFocusListener(focusAdapter);
				issueDateField.addFocusListener(focusAdapter);
				expiryDateField.addFocusListener(focusAdapter);
			}
			// The exchange rate and the tax value both feed the CHF tax value and the CHF one-time
			// interest, so either field recomputes both when it loses focus.
			exchangeRateField.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					updateSteuerwertChf();
					recalcOneTimeInterest();
				}
				
			});
			taxValueField.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					updateSteuerwertChf();
					recalcOneTimeInterest();
				}
			});
			{
				// scrollable panel holding the income rows
				JPanel jScrollPanel = new JPanel();
				// The rows sit side by side in a left-aligned FlowLayout inside a scroll pane that
				// scrolls horizontally only; the pane takes columns 1 to 3 next to labelsPanel.
				dividendScroll.setViewportView(jScrollPanel);
				dividendScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				dividendScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
				dividendScroll.setBorder(BorderFactory.createEmptyBorder());
				jScrollPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
				{
					GridBagConstraints bc;
					bc = new GridBagConstraints();
					bc.anchor = GridBagConstraints.NORTHWEST;
					bc.gridwidth = 3;
					bc.weightx = 1;
					bc.gridx = 1;
					bc.gridy = 1;
					bc.fill = GridBagConstraints.HORIZONTAL;
					incomePanel.add(dividendScroll, bc);
				}
				for (int i = 0; i < dividendRows.length; i++) {
					// These assertions check the chain built in the constructor: row i sits at
					// index i, and the last row has no row above it.
					assert dividendRows[i].index == i;
					jScrollPanel.add(dividendRows[i]);
				}
				assert dividendRows[dividendRows.length - 1].previous == null;
			}
			// add actionListeners
			noExpiryCheck.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg0) {
					if (noExpiryCheck.isSelected()) {
						// Because && binds tighter than ||, the user is asked only if an expiry
						// date or year has been entered; declining unchecks the box again.
						if (expiryDateField.isClear()
								&& expiryYearField.isClear()
								|| MessageDialog.confirmDiscardDefault()) {
							expiryDateField.clearValue();
							expiryYearField.clearValue();
						} else {
							noExpiryCheck.clearValue();
						}
					}
					// The yellow marking is removed from all three fields, because any one of them
					// satisfies the expiry group in abrechnen.
					expiryDateField.notYellow();
					expiryYearField.notYellow();
					noExpiryCheck.notYellow();
					BondBasicsTab.this.updateVisibility();
				}
			});
			multipleTermsCheck.addActionListener(new ActionListener() {
				/**
				 * Event handler for {@link BondBasicsTab#multipleTermsCheck}
				 */
				@Override
				public void actionPerformed(ActionEvent arg0) {
					// Unchecking clears row 1 and, through clearAndDisable, every higher row,
					// after confirmation if row 1 has content; if the user declines, the box is
					// checked again and nothing changes.
					if (!multipleTermsCheck.isSelected()) {
						if (dividendRows[1].isClear()
								|| MessageDialog.confirmDiscardDefault()) {
							dividendRows[1].clearAndDisable();
						} else {
							multipleTermsCheck.setSelected(true);
							return;
						}
					}
					else {
						// Checking enables row 1 only when row 0 is complete, so income terms are
						// entered without gaps.
						if (dividendRows[0].hasValue())
							dividendRows[1].enableFields();
					}
					updateVisibility();
				}
			});
			oneTimeInterestCheck.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg0) {
					// Unchecking one-time interest discards its amount and VST flag, and asks only
					// if either one holds a value.
					if (!oneTimeInterestCheck.isSelected()) {
						if ((!agioFwField.isClear() || 
								!agioVstCheck.isClear()) && !MessageDialog.confirmDiscardDefault()) {
							oneTimeInterestCheck.setSelected(true);
							return;
						}
						agioFwField.clearValue();
						agioVstCheck.clearValue();
					}
					BondBasicsTab.this.updateVisibility();
				}
			});
			taxValueZeroCheck.addActionListener(new ActionListener() {

				/**
				 * event handler for
				 * {@link BondBasicsTab#taxValueZeroCheck}
				 */
				@Override
				public void actionPerformed(ActionEvent arg0) {
					// "Tax value = 0" removes any entered tax value, after confirmation if one
					// exists.
					if (taxValueZeroCheck.isSelected()) {
						if (taxValueField.isClear()
								|| MessageDialog.confirmDiscardDefault()) {
							taxValueField.clearValue();
						} else {
							taxValueZeroCheck.setSelected(false);
							return;
						}
					}
					BondBasicsTab.this.updateVisibility();
				}
			});
			taxValueDespiteExpiryCheck.addActionListener(new ActionListener() {
				/**
				 * event handler for
				 * {@link BondBasicsTab#taxValueDespiteExpiryCheck}
				 */
				@Override
				public void actionPerformed(ActionEvent arg0) {
					// Removing "tax value despite expiry" discards the tax value entered under it,
					// after confirmation if one exists.
					if (taxValueDespiteExpiryCheck.isSelected() == false) {
						if (taxValueField.isClear()
								|| MessageDialog.confirmDiscardDefault()) {
							taxValueField.clearValue();
						} else {
							taxValueDespiteExpiryCheck
									.setSelected(true);
							return;
						}
					}
					BondBasicsTab.this.updateVisibility();
				}
			});
			incomeInYearCheck.addActionListener(new ActionListener() {
				/**
				 * event handler for
				 * {@link BondBasicsTab#incomeInYearCheck}
				 */
				@Override
				public void actionPerformed(ActionEvent arg0) {
					// Unchecking income in the tax year clears row 0 and the whole chain above it
					// and unchecks multiple terms; declining reselects the box.
					if (incomeInYearCheck.isSelected() == false) {
						if (dividendRows[0].isClear()
								|| MessageDialog.confirmDiscardDefault()) {
							multipleTermsCheck.setSelected(false);
							// the following rows are cleared as well
							dividendRows[0].clearAndDisable();
						} else {
							incomeInYearCheck.setSelected(true);
							return;
						}
					}
					BondBasicsTab.this.updateVisibility();
				}
			});
			agioVstCheck.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					updateVisibility();
				}
			});
			typeCombo.setList(getTypeList());
			// Changing the type switches between full dates (id 1) and years; values entered in
			// the kind that disappears are discarded, with confirmation if any exist.
			typeCombo.addActionListener(new ActionListener() {

				/**
				 * event handler for {@link #typeCombo}
				 */
				@Override
				public void actionPerformed(ActionEvent arg0) {
					Item newItem = (Item) typeCombo.getSelectedItem();
					// Resetting the selection after a refusal fires this listener again; because
					// the reverted item equals oldItem, that second call returns here.
					if (typeCombo.oldItem == newItem) 
						return;
					if (newItem.getId() == 1) {
						if ((!issueYearField.isClear() || !expiryYearField
								.isClear())
								&& !MessageDialog.confirmDiscardDefault()) {
							typeCombo.setSelectedItem(typeCombo.oldItem);
							return;
						}
						issueYearField.clearValue();
						expiryYearField.clearValue();
					} else {
						if (typeCombo.oldItem != null
								&& ((Item) typeCombo.oldItem)
										.getId() == 1) {
							if ((!issueDateField.isClear() || !expiryDateField
									.isClear())
									&& !MessageDialog
											.confirmDiscardDefault()) {
								typeCombo
										.setSelectedItem(typeCombo.oldItem);
								return;
							}
							issueDateField.clearValue();
							expiryDateField.clearValue();
						}
					}
					// oldItem and context.variant must be updated before updateVisibility, which
					// reads the variant from the model.
					typeCombo.oldItem = newItem;
					context.variant = (byte)newItem.getId();
					BondBasicsTab.this.updateVisibility();
				}
			});
			currencyCombo.setList(Waehrung.getWaehrungenAsIdList());
			currencyCombo.addActionListener(new ActionListener() {

				/**
				 * event handler for {@link BondBasicsTab#currencyCombo}
				 */
				@Override
				public void actionPerformed(ActionEvent e) {
					// Uses the bond currency as the input currency when none is chosen yet; the
					// visibility update is skipped for Kursliste data.
					if(foreignCurrencyCheck.isSelected() && currencyChooser.isClear()) {
						currencyChooser.setText(currencyCombo.getText());
					}
					if (!context.isFromKursliste()) {
						BondBasicsTab.this.updateVisibility();
					}
				}
			});
			// Each radio button carries a location code; originGroup.getSelectedValue returns the
			// code of the selected one.
			domesticRadio.setValue(Location.INLAND.getCode());
			originGroup.add(domesticRadio);
			foreignRadio.setValue(Location.AUSLAND.getCode());
			originGroup.add(foreignRadio);
			originGroup.addActionListener(new ActionListener() {

				/**
				 * Handles changes in {@link #originGroup}.
				 */
				@Override
				public void actionPerformed(ActionEvent e) {
					// The event is ignored when the selected location already equals the model's,
					// for example after openKursliste sets both.
					if (((RadioButton) e.getSource()).getValue() == context.getLocation()
							.getCode())
						return;
					if (domesticRadio.isSelected()) {
						// Switching to domestic discards the currency and the flat-tax entries,
						// after confirmation if either has content; declining restores foreign in
						// both the radio buttons and the model.
						if ((!currencyCombo.isClear() || !incomeTable.isClear())
								&& !MessageDialog.confirmDiscardDefault()) {
							foreignRadio.setSelected(true);
							context.setLocation(Location.fromCode(foreignRadio.getValue()));
							return;
						}
						currencyCombo.clearValue();
						incomeTable.clearValue();
					}
					context.setLocation(Location.fromCode(originGroup.getSelectedValue()));
					BondBasicsTab.this.updateVisibility();
				}
			});

			// Leaving the valor or issuer field starts a Kursliste lookup once there is something
			// to search for.
			FocusAdapter focusListener = new FocusAdapter() {

				/**
				 * Event handler when the focus leaves {@link #valorField} or {@link #issuerField}.
				 */
				@Override
				public void focusLost(FocusEvent e) {
					// No lookup is started when focus moves into the Kursliste panel itself, when
					// automatic lookup is off, or when the data already comes from the Kursliste;
					// the field being left must have a value.
					if (!(e.getOppositeComponent() instanceof PnlKursliste)
							&& autoKurslisteCheck
							&& !context.isFromKursliste()) {
						if (((Validatable) e.getComponent())
								.hasValue()
								&& (valorField.hasValue() || issuerField
										.hasValue())) {
							// start Kursliste import
							kurslisteButton.doClick();
						}
					}
				}
			};
			// The listener is attached only when some Kursliste is available.
			if (Kursliste.isAnyAvailable()) {
				valorField.addFocusListener(focusListener);
				issuerField.addFocusListener(focusListener);
			}
			updateVisibility();
		}

		/**
		 * Handler for {@link #kurslisteButton}: opens the Kursliste dialog and
		 * takes over the data of the chosen bond.
		 */
		protected void openKursliste() {
			Kurslistendaten daten;
			// A valor that does not parse as an integer (for example an ISIN or an empty field)
			// gives 0 and selects the constructor that searches by the valor text and the issuer;
			// otherwise the numeric valor is used.
			int valorNr = AppUtils.parseIntOr(valorField.getText(), 0);
			if (valorNr == 0) {
				daten = new Kurslistendaten(EnumSet.of(KLDataType.BOND), 0, valorField
						.getText(), issuerField.getText(), dividendRows.length, TaxData.AppSettings.getTaxYear());
			} else {
				daten = new Kurslistendaten(EnumSet.of(KLDataType.BOND), valorNr,
						issuerField.getText(), dividendRows.length, TaxData.AppSettings.getTaxYear());
			}
			PnlKursliste pnl = new PnlKursliste(daten);
			DlgKursliste dlgKL = new DlgKursliste(
					(Window) SwingUtilities.getRoot(BondDialog.this), pnl);
			// Everything below runs only when the user picked an entry in the Kursliste dialog.
			if (dlgKL.getResult()) {
				valorField.setText(daten.valorNr + "");
				issuerField.setText(daten.titel1);
				rateField.setValue(daten.bestErf.zins);
				// A Kursliste subtype of 0 is shown as type 2; any other subtype is used directly
				// as the type id.
				if (daten.bestErf.unterArt == 0)
					typeCombo.setSelectedId(2);
				else
					typeCombo.setSelectedId(daten.bestErf.unterArt);
				domesticRadio.setSelected(daten.bestErf.inland);
				foreignRadio.setSelected(!daten.bestErf.inland);
				context.setLocation(daten.bestErf.inland ? Location.INLAND : Location.AUSLAND);
				// Kursliste data supplies years, not dates, so the date fields are cleared and the
				// year fields filled.
				issueDateField.clearValue();
				expiryDateField.clearValue();
				noExpiryCheck.setSelected(daten.bestErf.keinVerfall);
				issueYearField.setYear(daten.bestErf.getAusgabejahr());
				if (!daten.bestErf.keinVerfall) {
					expiryYearField.setYear(daten.bestErf.getVerfalljahr());
				} else {
					expiryYearField.clearValue();
				}
				context.nominalValue = daten.bestErf.nominalwert;
				context.setFromKursliste(true);
				context.setSteuerwertFehlt(daten.steuerwertFehlt);
				// an income of kind 3 does not count as interest term
				boolean nopay = false;
				// An income of kind 3 does not count as an interest term: with three entries of
				// which one is of kind 3, 3 − 1 = 2 and multiple terms gets checked; only one such
				// entry is subtracted.
				for (int i=0;i<daten.bestErf.ertraege2.length;i++) 
					if (daten.bestErf.ertraege2[i].ertragArt == 3) {
						nopay = true;
						break;
					}
				multipleTermsCheck.setSelected(daten.bestErf.ertraege2.length - (nopay ? 1 : 0) > 1);
				// Income in the tax year is preset only for bonds issued in that year that have
				// income entries.
				if (daten.bestErf.getAusgabejahr() == 
						TaxData.AppSettings.getTaxYear()
						&& daten.bestErf.ertraege2.length > 0) {
					incomeInYearCheck.setSelected(true);
				}
				// Kursliste amounts are in the bond's own terms, so foreign-currency input and its
				// exchange rate are reset.
				foreignCurrencyCheck.clearValue();
				if (currencyChooser.hasValue())
					currencyChooser.clearValue();
				exchangeRateField.clearValue();
				context.refreshRows();
				// Every row is emptied and locked before the Kursliste incomes are written into
				// them.
				for (int i = 0; i < dividendRows.length; i++) {
					dividendRows[i].clearValue();
					dividendRows[i].clearAndDisable();
				}
				// ertragMode becomes 2 when the first income is not taxable and 0 otherwise, and 1
				// if any income is reported missing; in that case the first such model row is
				// marked closed.
				context.ertragMode = (byte) ((daten.bestErf.ertraege1[0].steuerbar == 0) ? 2 : 0);
				{ // find out if there are missing incomes
					for (int i = 0; i < daten.bestErf.ertraege1.length; i++) {
						if (daten.bestErf.ertraege1[i].ertragFehlt == 1) {
							context.ertragMode = (byte) 1;
							context.rows[i].closed = true;
							break;
						}
					}
				}
				double oneTimeInterestTotal = 0.0;
				selectedRow = null;
				// payment date of the one-time interest, if unique
				String preselect = Arrays.stream(daten.bestErf.ertraege2)
						.filter(e -> e.isAgio())
						.map(e -> e.zahlbar)
						.collect(Collectors.toSet())
						.size() == 1 ?
						Arrays.stream(daten.bestErf.ertraege2)
						.filter(e -> e.isAgio())
						.map(e -> e.zahlbar)
						.findFirst()
						.get() :
						null;
				context.setSourceText(preselect);
				context.rate = 0;
				int ercount = 0;
				// Agio entries add to the one-time interest (menge / nominalValue × steuerbar) and
				// to context.rate without using a row; every other entry fills the next row
				// through ercount, so entries [coupon, agio, coupon] fill rows 0 and 1.
				for (int i=0; i<Math.min(daten.bestErf.ertraege2.length,dividendRows.length);i++) {
					try {
						Ertrag ertrag = daten.bestErf.ertraege2[i];
						if (ertrag.isAgio()) {
							context.reversed = true;
							oneTimeInterestCheck.setSelected(true);
							oneTimeInterestTotal += ertrag.menge / context.nominalValue * ertrag.steuerbar;
							context.rate += ertrag.steuerbar;
						} else {
							// get corresponding rows
							BondDividendRow dividendRow = dividendRows[ercount];
							Security.Row modelRow = context.rows[ercount];
							ercount++;
							dividendRow.quantityField.setValue(ertrag.menge);
							dividendRow.dateField.setText(ertrag.getZahlbar());
							modelRow.expectedUnit = ertrag.getZahlbar();
							modelRow.unitSymbol = ertrag.exDatum;
							dividendRow.incomeFwField.setValue(AppUtils.roundToFiveRappen(ertrag.total));
							// Only in e2case 3 is the taxable amount stored as the row target,
							// which the quantity listener then scales.
							if (daten.bestErf.e2case == 3) {
								modelRow.target = ertrag.steuerbar;
							}
							modelRow.matchesTag(daten.bestErf.ertraege2[i].zeichen);
							modelRow.setText(daten.bestErf.ertraege2[i].wahl);
							modelRow.typeCode = ertrag.getRubrik();
							dividendRow.updateDerivedValues();

							if (dividendRow.hasValue())
								dividendRow.enableFields();
							if (AppUtils.isAssertionsEnabled()
									&& Math.abs(dividendRow.incomeFwField.getValue()
											- AppUtils.roundToFiveRappen(ertrag.total)) > 0.01) {
								System.err
										.println("pnlDivTermine[" + i + "].txtGesamtertrag.getValue() != kld.bestErf.ertraege2[" + i + "].total");
								System.err.println(dividendRow.incomeFwField.getValue() + " != " + ertrag.total);
								System.err.println("----");
							}
							// The first row whose payment date equals the agio date becomes
							// selectedRow; quantity changes in that row recompute the one-time
							// interest.
							if (selectedRow == null && Objects.equals(modelRow.expectedUnit, preselect)) {
								selectedRow = dividendRow;
							}
						}
					} catch (Exception ee) {
						Log.warn("can't load ertraege2["+i+"]");
						ErrorDialog.show(BondDialog.this, "Ertrag "+i, ee);
					}
				}
				oneTimeInterestTotal = AppUtils.roundToFiveRappen(oneTimeInterestTotal);
				agioFwField.setValue(oneTimeInterestTotal);
				context.iup = daten.bestErf.iup;
				context.steuerwert = daten.bestErf.steuerwert;
				context.chf = daten.bestErf.chf;
				context.percent = daten.bestErf.stwInFr;
				// These values drive the tax value formula in the nominal focus listener; with
				// percent, scale and factor are 1, otherwise scale is wFaktor truncated to int and
				// factor is wKurs.
				if (context.percent) {
					context.scale = 1;
					context.factor = 1;
				} else {
					context.scale = (int) daten.bestErf.wFaktor;
					context.factor = daten.bestErf.wKurs;
				}

				nominalField.setValue(daten.bestErf.menge);
				taxValueField.setValue(daten.bestErf.total);
				// "Tax value = 0" is preset only when the Kursliste total is zero and the tax
				// value is not flagged as missing.
				taxValueZeroCheck.setSelected(
						daten.bestErf.total == 0
						&& daten.steuerwertFehlt == 0);
				updateEnabledState(context.isFromKursliste(), context.isGenerated());
				boolean inForeign = (context.isForeign());
				// The one-time interest is marked as subject to VST exactly for domestic bonds.
				agioVstCheck.setSelected(!inForeign);
				context.setAgioVst(!inForeign);
				updateVisibility();
				currencyCombo.setText(daten.bestErf.waehrung);
				currencyCombo.setEnabled(false);
				// The nominal taken from the Kursliste goes into the model, and the transactions
				// tab is refreshed to show it.
				context.setNominal(nominalField.getParsedValue(true));
				transactionsTab.refresh();
			}
			// Once the user has accepted an entry, or the Kursliste has no matching security,
			// automatic lookup is switched off; after a cancel it stays on.
			if ((pnl.isKeineWSvorhanden()) || dlgKL.getResult() == true) {
				autoKurslisteCheck = false;
			}
		}

		/**
		 * Copies current model data into the data fields in the GUI.
		 */
		@Override
		public void einrichten() {
			// This tab uses help page 138.
			helpNr = 138;
			
			final Dimension labelDim = labelSize;
			valorLabel.setPreferredSize(labelDim);
			valorLabel.setMinimumSize(labelDim);
			nominalLabel.setPreferredSize(labelDim);
			nominalPerTermLabel.setPreferredSize(new Dimension(labelDim.width,
					exchangeRateField.getFieldHeight()));
			foreignCurrencyCheck.setPreferredSize(new Dimension(labelDim.width,
					foreignCurrencyCheck.getPreferredSize().height));
			oneTimeInterestCheck.setPreferredSize(nominalPerTermLabel.getPreferredSize());
			spacerLabel.setPreferredSize(kurslisteButton.getPreferredSize());

			// The main input fields all get the common field width and the height of the valor
			// field.
			Dimension dim = new Dimension(fieldWidth,
					valorField.getPreferredSize().height);
			Dimension min = new Dimension(dim.width,
					dim.height);
			JComponent[] all = { valorField, rateField, issueDateField,
					issueYearField, expiryDateField, expiryYearField,
					currencyCombo, nominalField, taxValueField,
					agioFwField
					};
			for (int i = 0; i < all.length; i++) {
				all[i].setPreferredSize(dim);
				all[i].setMinimumSize(min);
			}
			depotBankField.setText(context.name);
			// The depot bank fields are shown only when the securities flagRecalc is set.
			depotBankLabel.setVisible(TaxData.AppContext.securities.flagRecalc);
			depotBankField.setVisible(TaxData.AppContext.securities.flagRecalc);
			valorField.setText(context.getValorNr());
			issuerField.setText(context.getIssuer());
			rateField.setValue(context.getZinssatz());
			typeCombo.setSelectedId(context.variant);
			// Variant 1 stores full dates and other variants store years, in the same two model
			// values.
			if (context.variant == 1) {
				issueDateField.setText(context.getIssueValue());
				expiryDateField.setText(context.getExpiryValue());
			} else {
				issueYearField.setText(context.getIssueValue());
				expiryYearField.setText(context.getExpiryValue());
			}
			noExpiryCheck.setSelected(context.ohneVerfall);
			domesticRadio.setSelected(context.getLocation() == Location.INLAND);
			foreignRadio.setSelected(context.isForeign());
			currencyCombo.setSelectedId(context.getCurrencyId());
			foreignCurrencyCheck.setSelected(context.fremdwaehrung);
			currencyChooser.setWaehrung(context.waehrung);
			nominalField.setValue(context.getNominal());
			taxValueField.setValue(context.getTotal());
			exchangeRateField.setValue(context.getCostBasis());
			taxValueZeroCheck.setSelected(context.isSteuerwertNull());
			taxValueDespiteExpiryCheck.setSelected(context.isSteuerwertTrotzVerfall());
			incomeInYearCheck.setSelected(context.isErtragImJahr());
			oneTimeInterestCheck.setSelected(context.isOneTimeInterest());
			agioFwField.setValue(context.getOneTimeInterestValue());
			agioVstCheck.setSelected(context.isAgioVst());
			multipleTermsCheck.setSelected(context.hasMultipleCoupons());

			// Fields are locked from the model flags before the rows are loaded.
			updateEnabledState(context.isFromKursliste(), context.isGenerated());
			{
				// UI row i mirrors model row i; each row's derived values are computed after
				// loading, and a complete row is unlocked.
				for (int i = 0; i < dividendRows.length; i++) {
					Security.Row modelRow = context.rows[i];
					BondDividendRow dividendRow = dividendRows[i];
					dividendRow.quantityField.setValue(modelRow.quantity);
					dividendRow.dateField.setText(modelRow.unit);
					dividendRow.incomeFwField.setValue(
							AppUtils.roundToFiveRappen(modelRow.getPrice()));
					dividendRow.rateField.setValue(modelRow.getFactor());
					dividendRow.updateDerivedValues();
					if (dividendRow.hasValue()) {
						dividendRow.enableFields();
					}
				}
				// Restores selectedRow for Kursliste data from the stored agio date (see
				// openKursliste).
				String preselect = context.getSourceText();
				if (context.isFromKursliste() && !AppUtils.isNullOrEmpty(preselect)) {
					for (BondDividendRow row : dividendRows) {
						if (row.dateField.getText().equals(preselect)) {
							selectedRow = row;
							break;
						}
					}
				}
			}
			// Row 0 runs again now that every row holds its model values, so its enable or clear
			// decision toward row 1 sees row 1's loaded content.
			dividendRows[0].updateDerivedValues();
			// Automatic lookup is turned off for Kursliste data and whenever the Kursliste button
			// cannot be used.
			if (context.isFromKursliste() || !kurslisteButton.isVisible()
					|| !kurslisteButton.isEnabled()) {
				autoKurslisteCheck = false;
			}

			incomeTable.loadFromModel();

			updateVisibility();
		}

		/**
		 * Copies the data from the GUI elements into the model and validates it.
		 */
		@Override
		public boolean abrechnen() {
			// A valor made only of zeros is rejected and marked yellow before anything is written
			// to the model.
			if (valorField.getText().matches("0+")) {
				valorField.makeYellow();
				return false;
			}
			AnteilscheinPosition pos = context;
			pos.setLocation(Location.fromCode(originGroup.getSelectedValue()));
			pos.name = depotBankField.getText();
			pos.setValorNr(valorField.getText());
			pos.setIssuer(issuerField.getText());
			pos.setZinssatz(rateField.getValue());
			pos.variant = (byte)typeCombo.getSelectedId();
			if (pos.variant == 1) {
				pos.setIssueValue(issueDateField.getText());
				pos.setExpiryValue(expiryDateField.getText());
			} else {
				pos.setIssueValue(issueYearField.getText());
				pos.setExpiryValue(expiryYearField.getText());
			}
			pos.ohneVerfall = noExpiryCheck.isSelected();
			pos.setCurrencyId(currencyCombo.getSelectedId());
			pos.fremdwaehrung = foreignCurrencyCheck.isSelected();
			pos.waehrung = currencyChooser.getText();
			// The scale is the input currency's unit for foreign-currency input; otherwise it is 1
			// unless the position is priced, not in percent and has a bond currency, in which case
			// that currency's unit is used (for example 100 for a currency quoted per 100 units).
			pos.scale = pos.fremdwaehrung 
					? currencyChooser.getWaehrung().getEinheit() 
					// set scale for non-default currencies
							: !pos.priced || pos.percent ? 1 
									: !currencyCombo.hasValue() ? 1
											: Waehrung.getWaehrungById(currencyCombo.getSelectedId())
												.getEinheit();
			pos.setNominal(nominalField.getValue());
			pos.setTotal(taxValueField.getValue());
			pos.setCostBasis(exchangeRateField.getValue());
			pos.setSteuerwertNull(taxValueZeroCheck.isSelected());
			pos.setSteuerwertTrotzVerfall(taxValueDespiteExpiryCheck.isSelected());
			pos.setMultipleCoupons(multipleTermsCheck.isSelected());
			// Every row is written back at its own index, including empty ones, so the model rows
			// match the form exactly.
			for (int i = 0; i < dividendRows.length; i++) {
				BondDividendRow dividendRow 
					= dividendRows[i];
				Security.Row modelRow = pos.rows[i];
				modelRow.quantity = dividendRow.quantityField.getValue();
				modelRow.unit = dividendRow.dateField.getText();
				modelRow.setPrice(dividendRow.incomeFwField.getValue());
				modelRow.setFactor(dividendRow.rateField.getValue());
			}
			pos.setErtragImJahr(incomeInYearCheck.isSelected());
			pos.setOneTimeInterest(oneTimeInterestCheck.isSelected());
			pos.setOneTimeInterestValue(agioFwField.getValue());
			pos.setAgioVst(agioVstCheck.isSelected());

			FormValidator validator = new FormValidator();
			{ // Mindest-Bedingungen für Dividendenzeilen
				for (int i = 0; i < dividendRows.length; i++) {
					BondDividendRow r = dividendRows[i];
					// Unlocked Kursliste rows need a date, and quantity and income are passed as
					// conditional groups in both orders; checking ends at the first disabled or
					// hidden row.
					if (pos.isFromKursliste() 
							&& !pos.rows[i].isLockedRecursive()) {
						if (!r.quantityField.isEnabled() || !r.isVisible()) {
							break;
						}
						validator = new FormValidator();
						validator.fields = new Validatable[] { r.dateField };
						validator.conditionalGroups = new Validatable[][] {
								{ r.quantityField, r.incomeFwField },
								{ r.incomeFwField, r.quantityField } };
						if (!validator.validate()) {
							return false;
						}
					} else {
						// Manual rows are checked up to the first empty row; the first incomplete
						// row shows a notice and its required fields (the rate only for
						// foreign-currency input) decide the result.
						if (r.isClear()) {
							break;
						}
						if (!r.hasValue()) {
							validator = new FormValidator();
							validator.fields = new Validatable[] {
									r.quantityField,
									r.dateField,
									r.incomeFwField,
									foreignCurrencyCheck.isSelected() ? r.rateField : null };
							MessageDialog.showNotice(r, "Bitte gelb markierte Felder ergänzen oder alle Eingaben des unvollständig erfassten Ertrags löschen.");
							return validator.validate();
						}
					}
				}
			}
			validator = new FormValidator();
			{ // Misc requirements
				// The tax value is required only when it is enabled, there are no transactions of
				// kind 2 and the ujMode is not 2; the valor is required except for variant 1.
				validator.fields =
					new Validatable[] 
							{ issuerField,
							  typeCombo,
							  taxValueField.isEnabled()
							   && pos.positions.count(2) == 0
							   && TaxData.AppSettings.getUjMode() != 2
								? taxValueField : null,
							  (pos.variant != 1) ? valorField : null,
							};

				// Each group pairs the alternatives that updateVisibility shows one at a time, so
				// filling the visible one is enough.
				validator.groups = new Validatable[][] {
						{ issueDateField, issueYearField },
						{ expiryDateField, expiryYearField, noExpiryCheck }, };
				validator.conditionalGroups = new Validatable[][] {
						{ foreignRadio, currencyCombo },
						{ foreignCurrencyCheck, exchangeRateField, currencyChooser }};
			}
			boolean result = validator.validate();
			if (incomeTable.isVisible())
				result &= incomeTable.saveToModel();
			return result;
		}

		/**
		 * Config the GUI.
		 */
		void updateVisibility() {
			// Variant 1 (and -1) uses full dates and every other variant uses years; the hidden
			// kind is cleared at the end of this method.
			boolean stock = context.variant == 1
					|| context.variant == -1;
			issueDateLabel.setVisible(stock);
			issueDateField.setVisible(stock);
			expiryDateLabel.setVisible(stock);
			expiryDateField.setVisible(stock);
			issueYearLabel.setVisible(!stock);
			issueYearField.setVisible(!stock);
			expiryYearLabel.setVisible(!stock);
			expiryYearField.setVisible(!stock);
			issueDateField.setEnabled(context.variant > -1);
			// Expiry fields are editable only for manual, non-generated positions without the
			// no-expiry flag.
			expiryDateField.setEnabled(context.variant > -1 && !context.isFromKursliste() && !context.isGenerated() && !noExpiryCheck.isSelected());
			expiryYearField.setEnabled(context.variant > -1 && !context.isFromKursliste() && !context.isGenerated()&& !noExpiryCheck.isSelected());
			kurslisteButton.setVisible(context.variant != 1);
			currencyLabel.setVisible(foreignRadio.isSelected());
			currencyCombo.setVisible(foreignRadio.isSelected());

			// Year values are turned into 1 January of that year, so an expiry year of 2030
			// compares as 01.01.2030 against the period end; an unparsable or empty value gives
			// null.
			GregorianCalendar mkDate = AppUtils
					.parseGermanDate(stock ? issueDateField.getText()
							: ("01.01." + issueYearField.getText()));
			GregorianCalendar incomeBasedTermination = AppUtils
					.parseGermanDate(stock ? expiryDateField.getText()
							: ("01.01." + expiryYearField.getText()));
			GregorianCalendar from = AppUtils
					.parseGermanDate(TaxData.AppSettings
							.getPeriodStart());
			GregorianCalendar to = AppUtils
					.parseGermanDate(TaxData.AppSettings
							.getPeriodEnd());
			try {
				boolean variousMovements = context.positions
						.count(3) > 0;
				// "Tax value = 0" is offered only when there are no transactions of kind 3 and the
				// bond expires after the period end; "despite expiry" is offered when it expires
				// within the period and ujMode is not 2.
				taxValueZeroCheck.setVisible(!variousMovements
						&& incomeBasedTermination != null
						&& incomeBasedTermination.after(to));
				taxValueDespiteExpiryCheck.setVisible(
						incomeBasedTermination != null
						&& !incomeBasedTermination.after(to)
						&& TaxData.AppSettings.getUjMode() != 2);
				// Income in the tax year is offered only for bonds issued in the year of the
				// period end, for example issued on 15.03 of that year.
				incomeInYearCheck.setVisible(
						mkDate != null
						&& to.get(Calendar.YEAR) == mkDate.get(Calendar.YEAR));
				// subelements of oneTimeInterestCheck need to be updated
				agioFwField.setVisible(oneTimeInterestCheck.isSelected());
				agioVstCheck
					.setVisible(oneTimeInterestCheck.isSelected()
							&& domesticRadio.isSelected());

				// && binds tighter than ||: with no kind-3 transactions, the tax value is editable
				// if the bond expires after the period end and "= 0" is not checked, or if
				// "despite expiry" or no-expiry is checked, or if ujMode is 2.
				boolean enableStw = !variousMovements && 
						(incomeBasedTermination != null
								&& incomeBasedTermination.after(to)
								&& !taxValueZeroCheck.isSelected()
								|| taxValueDespiteExpiryCheck.isSelected() 
								|| noExpiryCheck.isSelected()
								|| TaxData.AppSettings.getUjMode() == 2);
				taxValueField.setEnabled(enableStw);
				// no income rows for bonds issued within the period,
				// unless income in that year is checked
				boolean showFirstRow = context.isFromKursliste() || mkDate == null
						|| mkDate.before(from) || incomeInYearCheck.isSelected();
				if(showFirstRow) {
					dividendRows[0].enableFields();
				}
				else {
					dividendRows[0].clearAndDisable();
					multipleTermsCheck.setSelected(false);
				}
				// Multiple terms can be changed only when row 0 is shown and the data is manual or
				// in ertragMode 1.
				multipleTermsCheck.setEnabled(showFirstRow 
						&& (!context.isFromKursliste()
									|| context.ertragMode == 1));

				boolean showOtherRows = multipleTermsCheck.isSelected();
				for (int i = 1; i < dividendRows.length; i++) {
					dividendRows[i].setVisible(showOtherRows);
				}

				if(showOtherRows) {
					dividendScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				} else {
					dividendScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);			
				}
				{
					{ // adjust labels to the height of the row fields
						// Each label is given the height of a row field so that it lines up with
						// its row cell; errors while sizing are ignored.
						final int minWidth = nominalPerTermLabel.getPreferredSize().width;
						for (int i = 0; i < labelsPanel.getComponentCount(); i++)
							try {
							labelsPanel.getComponent(i).setPreferredSize(new Dimension(minWidth,
									dividendRows[0].quantityField
										.getFieldHeight()));
						} catch (Throwable e) {
						}
					}
					{ // rescale scroller: 
						Dimension d1 = dividendRows[0].getPreferredSize();
						// The scroller is 500 scaled pixels wide and one row plus a horizontal
						// scroll bar high.
						Dimension d0 = new Dimension(AppUtils.scaleInt(500), d1.height+dividendScroll.getHorizontalScrollBar().getPreferredSize().height);
						dividendScroll.setPreferredSize(d0);
						dividendScroll.setMaximumSize(d0);
					}
				}
				boolean foreign = foreignCurrencyCheck.isSelected();
				if (foreign && context.isFromKursliste()) {
					System.err.println("Fehler: Fremdwährung aber Kurslistendaten");
				}		
				currencyChooser.setVisible(foreign);
				unitLabel.setVisible(foreign);
				unitField.setVisible(foreign);
				kursLabel.setVisible(foreign);
				exchangeRateField.setVisible(foreign);
				taxValueChfLabel.setVisible(foreign);
				taxValueChfField.setVisible(foreign);
				agioChfField.setVisible(foreign && oneTimeInterestCheck.isSelected()); 
				currencyUnitLabel.setVisible(foreign && oneTimeInterestCheck.isSelected());
				chfLabel.setVisible(foreign && oneTimeInterestCheck.isSelected());
				// The labels are rebuilt to match the row layout: three cells normally, or five
				// with the rate and CHF income for foreign-currency input.
				labelsPanel.removeAll();
				{
					labelsPanel.setLayout(new GridLayout(foreign ? 5 : 3, 0, 0,
							0));
					labelsPanel.add(nominalPerTermLabel);
					labelsPanel.add(termLabel);
					labelsPanel.add(incomeFwLabel);
					if (foreign) {
						labelsPanel.add(rateLabel2);
						labelsPanel.add(incomeChfLabel);
					}
				}
				updateTexts();
				updateSteuerwertChf();
				recalcOneTimeInterest();
				{
					for (int i = 0; i < dividendRows.length; i++) {
						dividendRows[i].setExpandedLayout(foreign);
						dividendRows[i].updateDerivedValues();
					}
				}
				incomeTable.setVisible(TaxData.AppContext.securities.isFlatTaxCreditClaimed()
						&& foreignRadio.isSelected());
				incomeTable.updateVisibility();
			} catch (Exception e) {
				System.out.println("Oh no!!");
				e.printStackTrace();
			}
			// Year fields, currency and one-time interest fields are erased only for manual,
			// non-generated positions, so imported values survive being shown disabled.
			final boolean setupMode = !context.isFromKursliste() && !context.isGenerated();
			
			// hidden or disabled fields lose their values
			Component[] erase = new Component[] {
					issueDateField,
					expiryDateField,
					setupMode ? issueYearField : null,
					setupMode ? expiryYearField: null,
					setupMode ? currencyCombo: null,
					taxValueField,
					taxValueZeroCheck,
					taxValueDespiteExpiryCheck,
					incomeInYearCheck,
					setupMode ? agioFwField: null,
					setupMode ? agioVstCheck: null };
			// Fields that are now hidden or disabled lose their values, so abrechnen never stores
			// data the user cannot see; this includes a tax value disabled by the enableStw rule.
			for (int i = 0; i < erase.length; i++) {
				if (erase[i] != null 
						&& (!erase[i].isVisible() || !erase[i].isEnabled())) {
					((Validatable) erase[i]).clearValue();
				}
			}
			smartPack();
		}

		/**
		 * Updates
		 * {@link BondBasicsTab#taxValueChfField}
		 */
		void updateSteuerwertChf() {
			// In foreign-currency input, CHF value = tax value / unit × exchange rate, for example
			// 10000 / 100 × 0.6 = 60; otherwise the tax value is copied unchanged.
			if (foreignCurrencyCheck.isSelected()) {
				double val = (taxValueField.getValue());
				val = val / currencyChooser.getWaehrung().getEinheit()
						* exchangeRateField.getValue();
				taxValueChfField.setValue(val);
			} else {
				taxValueChfField.setValue(taxValueField.getValue());
			}
		}

		@Override
		public synchronized void smartPack() {
			// Nothing is packed while the dialog has no parent window.
			if (BondDialog.this.parentWin == null)
				return;
			BondDialog.this.smartPack();
		}

		/**
		 * Updates the labels that show the currency.
		 */
		void updateTexts() {
			String cur;

			// The nominal labels use the bond currency for foreign bonds, otherwise the input
			// currency, otherwise CHF.
			if (foreignRadio.isSelected()) {
				cur = currencyCombo.getText();
			} else {
				if (foreignCurrencyCheck.isSelected()) {
					cur = currencyChooser.getText();
				} else {
					cur = "CHF";
				}
			}
			nominalLabel.setText("Nennwert in " + cur + " / Anzahl");
			nominalPerTermLabel.setText("Nennwert in " + cur + " / Anzahl per Termin");
			Waehrung wa = currencyChooser.getWaehrung();
			// Without a chosen input currency the method stops here, leaving the unit field and
			// the income and tax labels as they were.
			if (wa == null)
				return;
			unitField.setText("" + wa.getEinheit());
			// Income and tax value are entered in the input currency for foreign-currency input
			// and in CHF otherwise.
			cur = foreignCurrencyCheck.isSelected() 
						? currencyChooser.getText() 
								: "CHF";
			incomeFwLabel.setText("Ertrag in " + cur);
			taxValueLabel.setText("Steuerwert in " + cur);
			currencyUnitLabel.setText(cur);
		}

		@Override
		public void setNames() {
			final String PREFIX = "Obligationen";
			setName(PREFIX);
			valorField.setName(PREFIX + ".Valorennummer");
			rateField.setName(PREFIX + ".Zinssatz");
			kurslisteButton.setName(PREFIX + ".Kursliste");
			issuerField.setName(PREFIX + ".Schuldner");
			typeCombo.setName(PREFIX + ".Art");
			issueYearField.setName(PREFIX + ".Ausgabejahr");
			issueDateField.setName(PREFIX + ".AusgabeAm");
			expiryYearField.setName(PREFIX + ".Verfalljahr");
			expiryDateField.setName(PREFIX + ".VerfallAm");
			domesticRadio.setName(PREFIX + ".Inländisch");
			foreignRadio.setName(PREFIX + ".Ausländisch");
			foreignCurrencyCheck.setName(PREFIX + ".Fremdwährung.Check");
			currencyCombo.setName(PREFIX + ".Fremdwährung.Währung.Titel");
			unitField.setName(PREFIX + ".Fremdwährung.Einheit");
			currencyChooser.setName(PREFIX + ".Fremdwährung.Währung.Erfassung");
			noExpiryCheck.setName(PREFIX + ".OhneVerfall");
			depotBankField.setName(PREFIX + ".DepotBank");
			nominalField.setName(PREFIX + ".Nennwert");
			taxValueField.setName(PREFIX + ".Steuerwert.Fw");
			exchangeRateField.setName(PREFIX + ".Fremdwährung.Kurs.Steuerwert");
			taxValueChfField.setName(PREFIX + ".Steuerwert.CHF");
			taxValueZeroCheck.setName(PREFIX + ".SteuerwertIstNull");
			taxValueDespiteExpiryCheck.setName(PREFIX + ".SteuerwertTrotzVerfall");
			oneTimeInterestCheck.setName(PREFIX + ".Agio.Check");
			agioFwField.setName(PREFIX + ".Agio.Fw");
			agioChfField.setName(PREFIX + ".Agio.CHF");
			agioVstCheck.setName(PREFIX + ".Agio.VST");
			incomeInYearCheck.setName(PREFIX + ".ErtragImJahr");
			multipleTermsCheck.setName(PREFIX
					+ ".MehrereDividendentermine");
			dividendScroll.setName(PREFIX
					+ ".Erträge.Scroll");
			// Each row names its fields under "Obligationen.Ertrag-<index>".
			for (int i = 0; i < dividendRows.length; i++) {
				dividendRows[i].setNamePrefix(PREFIX);
			}
		}

		/**
		 * The header panel is built from context during field initialisation, so context must
		 * already be set when the tab is created.
		 */
		private final JPanel headerPanel = new PositionHeaderPanel(context);
		private final JPanel bottomPanel = new JPanel();
		/**
		 * Radio button group for the origin (domestic / foreign) of the
		 * security.
		 */
		RadioGroup originGroup = new RadioGroup();
		/**
		 * Label for valor number and issuer.
		 * */
		final JLabel valorLabel = new JLabel();
		/**
		 * Valor number input text field.
		 */
		final TextField valorField = new TextField();
		/**
		 * Interest rate in percent.
		 */
		final NumField rateField = new NumField();
		/**
		 * Label for interest rate and type.
		 */
		final JLabel rateLabel = new JLabel();
		final JLabel issueYearLabel = new JLabel();
		final JLabel issueDateLabel = new JLabel();
		YearField issueYearField = new YearField();
		DateField issueDateField = new DateField();
		/**
		 * Button for using Kursliste data.
		 */
		final KurslisteButton kurslisteButton = new KurslisteButton();
		/**
		 * Issuer (Schuldner).
		 */
		final TextField issuerField = new TextField();
		/**
		 * Type of the bond ("Art").
		 */
		IdComboBox typeCombo = new IdComboBox();
		final JLabel expiryYearLabel = new JLabel();
		final JLabel expiryDateLabel = new JLabel();
		YearField expiryYearField = new YearField();
		DateField expiryDateField = new DateField();
		final RadioButton domesticRadio 
			= new RadioButton();
		final RadioButton foreignRadio 
			= new RadioButton();
		/**
		 * If the bond is denominated in a foreign currency.
		 */
		final CheckBox foreignCurrencyCheck = new CheckBox();
		/**
		 * Label for the currency of a foreign bond.
		 */
		final JLabel currencyLabel = new JLabel();
		/**
		 * Currency of a foreign bond.
		 */
		final IdComboBox currencyCombo = new IdComboBox();
		/**
		 * Panel for the input in foreign currency.
		 */
		final JPanel foreignCurrencyPanel = new JPanel();
		/**
		 * Unit of the chosen currency.
		 */
		final JLabel unitLabel = new JLabel();
		final NumField unitField = new NumField();
		/**
		 * Currency chooser combobox
		 */
		final Waehrung.CboWaehrung currencyChooser 
			= new Waehrung.CboWaehrung(foreignCurrencyCheck);
		/** Label for the exchange rate */
		final JLabel kursLabel = new JLabel();
		/**
		 * Denote absence of maturity.
		 */
		CheckBox noExpiryCheck = new CheckBox();
		private final JLabel depotBankLabel = new JLabel();
		private final TextField depotBankField = new TextField();
		private final JPanel detailsPanel = new JPanel();

		/**
		 * Label for the nominal value.
		 */
		final JLabel nominalLabel = new JLabel();
		/**
		 * Nominal value / quantity.
		 */
		final NumField nominalField = new NumField();
		/**
		 * Label for the tax value.
		 */
		final JLabel taxValueLabel = new JLabel();
		/**
		 * Tax value.
		 */
		final NumField taxValueField = new NumField();
		/**
		 * Exchange rate used in computing {@link #taxValueChfField}
		 */
		final NumberField exchangeRateField 
			= new NumberField();
		/**
		 * Label for the tax value in CHF.
		 */
		final JLabel taxValueChfLabel 
			= new JLabel("Stw in CHF");
		/**
		 * Tax value in CHF (not editable).
		 */
		final NumField taxValueChfField 
			= new NumField();

		/**
		 * Marks the tax value as zero.
		 */
		final CheckBox taxValueZeroCheck 
			= new CheckBox();
		/**
		 * Allows entering a tax value despite expiry.
		 */
		final CheckBox taxValueDespiteExpiryCheck 
			= new CheckBox();
		final JPanel auxPanel = new JPanel();
		/**
		 * Panel "Vermögen" with nominal and tax values.
		 */
		private final JPanel wealthPanel 
			= new JPanel();
		/**
		 * Label for the nominal value per interest term.
		 */
		final JLabel nominalPerTermLabel 
			= new JLabel();
		final JLabel termLabel
			= new JLabel();
		/**
		 * Label for the income per term.
		 */
		final JLabel incomeFwLabel
			= new JLabel("Ertrag in XYZ");
		/**
		 * Exchange rate label of the income rows (only in foreign currency case)
		 */
		final JLabel rateLabel2 
			= new JLabel("Kurs");
		/**
		 * Label for the income per term in CHF.
		 * (only in foreign currency case)
		 */
		final JLabel incomeChfLabel 
			= new JLabel("Ertrag in CHF");
		/**
		 * Currency unit next to the one-time interest.
		 */
		final JLabel currencyUnitLabel 
			= new JLabel();
		/**
		 * "CHF" label next to the one-time interest in CHF.
		 */
		final JLabel chfLabel 
			= new JLabel("CHF");
		/**
		 * One-time interest upon repayment.
		 */
		final CheckBox oneTimeInterestCheck 
			= new CheckBox();
		/**
		 * Amount of the one-time interest.
		 */
		final NumField agioFwField 
			= new NumField();
		/**
		 * Amount of the one-time interest in CHF (only in foreign currency case)
		 */
		final NumField agioChfField 
			= new NumField();
		final CheckBox agioVstCheck 
			= new CheckBox();
		/**
		 * If income is to be entered for the tax year.
		 */
		final CheckBox incomeInYearCheck 
			= new CheckBox();

		final JPanel incomePanel 
			= new JPanel();
		private final JLabel spacerLabel 
			= new JLabel();
		final JScrollPane dividendScroll 
			= new JScrollPane();
		final JPanel labelsPanel 
			= new JPanel();
		/**
		 * Size of the labels in front of the fields.
		 */
		final Dimension labelSize = new Dimension(
				CompoLib
						.getTextWidth(new JLabel(),
								"Nennwert in WWW / Anzahl per Termin "),
				0);
		/**
		 * Flat-tax credit entries for foreign bonds, loaded in einrichten and saved in abrechnen
		 * when visible.
		 */
		final FlatTaxPanel<AnteilscheinPosition> incomeTable
			= new FlatTaxPanel<AnteilscheinPosition>(BondDialog.this);
		/**
		 * The rows for the interest terms.
		 */
		final BondDividendRow[] dividendRows = new BondDividendRow[context.rows.length];
		/**
		 * The row whose payment date equals the one-time interest date; quantity changes in it
		 * rescale the one-time interest.
		 */
		BondDividendRow selectedRow = null;
		public final CheckBox multipleTermsCheck;
		MouseListener clickListener;
		/**
		 * Set once the click listener has been attached to the locked fields.
		 */
		boolean listenersAttached;
		/**
		 * While true, leaving the valor or issuer field can start a Kursliste lookup.
		 */
		private boolean autoKurslisteCheck;

		/**
		 * One income term: quantity, payment date and income, plus rate and CHF income for
		 * foreign-currency input; it is Validatable so the validator can treat it as one unit.
		 */
		class BondDividendRow extends JPanel implements Validatable {
			public final int index;
			/**
			 * The row with the next higher index, or null for the last row.
			 */
			public final BondDividendRow previous;
			/**
			 * Nominal value / quantity per term.
			 */
			public final NumField quantityField
				= new NumField();
			public final DateField dateField
				= new DateField();
			public final NumberField incomeFwField
				= new NumberField();
			public final NumberField rateField
				= new NumberField();
			/**
			 * CHF income is computed by updateDerivedValues and never becomes editable.
			 */
			public final NumField incomeChfField
				= new NumField();
			/**
			 * Starts as true so that the constructor's setExpandedLayout(false) passes its guard
			 * and builds the three-cell layout.
			 */
			boolean expanded = true;

			@Override
			public void fill() {
				// Sample values for the base dialog's fill mechanism.
				quantityField.setValue(1000);
				dateField.fill();
				incomeFwField.setValue(123);
				rateField.setValue(1.23);
			}

			public void setNamePrefix(final String prefix) {
				final String PREFIX = prefix + ".Ertrag-" + index;
				setName(PREFIX);
				quantityField.setName(PREFIX + ".AnzahlPerTermin");
				dateField.setName(PREFIX + ".Zinstermin");
				incomeFwField
						.setName(PREFIX + ".Ertrag.Fw");
				rateField.setName(PREFIX + ".Kurs");
				incomeChfField
						.setName(PREFIX + ".Ertrag.CHF");
			}

			/**
			 * Fills in the exchange rate of the payment date if the rate
			 * field is empty.
			 */
			void fillRateFromTageskurs() {
				try {
					// Only an empty rate is filled, with the daily rate on the payment date
					// rounded to five decimals; a missing currency or date just leaves the field
					// empty.
					if (rateField.isClear()) {
						rateField
								.setValue(AppUtils
										.roundWithMode(
												currencyChooser.getWaehrung()
														.getTageskurs(
																dateField.getText()),
												5,
												1));
					}
				} catch (Exception e) {
					// ignore
				}
			}

			public BondDividendRow(int _index,
					BondDividendRow next) {
				index = _index;
				previous = next;
				setExpandedLayout(false);
				assert next == null || next.index == _index + 1;
				quantityField.setDecimals(2);
				quantityField.setMaxValue(99999999);
				quantityField.setMinValue(0);
				incomeFwField.setDecimals(2);
				incomeFwField.setMaxValue(99999999);
				incomeFwField.setMinValue(0);
				incomeChfField.setMaxValue(Double.MAX_VALUE);
				incomeChfField.setEnabled(false);
				incomeChfField.setDecimals(2);
				// Payment dates must lie within the tax period.
				dateField.setRange(TaxData.AppSettings
						.getPeriodStart(), TaxData.AppSettings
						.getPeriodEnd());

				// Wraps a field's existing verifier so that each accepted input also updates the
				// row's derived values.
				class DelegatingVerifier extends NumberField.ExactInputVerifier {

					final InputVerifier delegate;

					/**
					 * Erzeugt einen <code>DelegatingVerifier</code> und
					 * verknüpft ihn mit dem gegebenen InputVerifier
					 * 
					 * @param _delegate
					 *            InputVerifier für den delegiert wird
					 *            (darf nicht null sein).
					 */
					public DelegatingVerifier(
							InputVerifier _delegate) {
						// Wrapping a DelegatingVerifier again is refused with an exception.
						if (!(_delegate instanceof DelegatingVerifier)) {
							delegate = _delegate;
						} else {
							throw new RuntimeException(
									"Nicht erlaubt: new MyInputVerifier(MyInputVerifier)");
						}
					}

					/**
					 * Ruft die Methode des delegierten Objektes auf und
					 * aktualisiert danach die abgeleiteten Werte der Zeile.
					 */
					@Override
					public boolean shouldYieldFocus(JComponent input) {
						// && short-circuits, so derived values are updated only after the delegate
						// accepts; a false result from updateDerivedValues (the user refused to
						// delete later rows) keeps focus in the field.
						return delegate.shouldYieldFocus(input)
								&& updateDerivedValues();
					}

					/**
					 * Ruft die Methode des delegierten Objektes auf und
					 * aktualisiert danach die abgeleiteten Werte der Zeile.
					 */
					@Override
					public boolean verify(JComponent c) {
						return delegate.verify(c)
								&& updateDerivedValues();
					}
				}
				quantityField
						.setInputVerifier(new DelegatingVerifier(
								quantityField.getInputVerifier()));
				dateField.setInputVerifier(new DelegatingVerifier(
						dateField.getInputVerifier()));
				rateField
						.setInputVerifier(new DelegatingVerifier(
								rateField.getInputVerifier()));
				incomeFwField
						.setInputVerifier(new DelegatingVerifier(
								incomeFwField.getInputVerifier()));

				rateField.setMaxValue(Limits.WV_KURS_MAX.getValue());
				rateField.setDecimals(5);

				final Dimension defaultDimension = new Dimension(fieldWidth,
						quantityField.getFieldHeight());
				quantityField.setPreferredSize(defaultDimension);
				dateField.setPreferredSize(defaultDimension);
				incomeFwField.setPreferredSize(defaultDimension);
				rateField.setPreferredSize(defaultDimension);
				incomeChfField.setPreferredSize(defaultDimension);

				quantityField.addFocusListener(new FocusAdapter() {

					@Override
					public void focusLost(FocusEvent e) {
						// test if field is writable
						if (!incomeFwField.isEnabled())
							return;
						if (!context.isFromKursliste())
							return;
						if (foreignCurrencyCheck.isSelected()) 
							return;
						double quantity = quantityField.getValue();
						double m = context.nominalValue;
						// Income = quantity / nominal value × row target, for example 5000 / 1000
						// × 12.5 = 62.5, rounded with roundToFiveRappen.
						double value = AppUtils.roundToFiveRappen(
								quantity / m * context.rows[index].target);
						boolean agioFieldWillChange = false;
						// In the row that holds the one-time interest date, the one-time interest
						// is rescaled from the quantity at once, before the user is asked.
						if (selectedRow == BondDividendRow.this) {
							double agioFw = AppUtils.roundToFiveRappen(
									quantity / m * context.rate);
							agioFwField.setValue(agioFw);
							agioFieldWillChange = true;
						}
						// If the income already has this value, no question is asked.
						if (incomeFwField.getValue() == value) {
							return;
						}
						String text = "Wollen Sie, dass der Ertrag neu berechnet wird?";
						if (agioFieldWillChange) {
							text = text + 
									"\n\nDer Einmalzins wird automatisch neu berechnet.";
						}
						// An empty income is filled directly; an existing one is replaced only
						// after confirmation.
						if (incomeFwField.isClear() ||
								MessageDialog.confirm(incomeFwField,
								text)) {
							incomeFwField.setValue(value);
						}
					}
				});
				incomeFwField.addKeyListener(new KeyAdapter() {

					/**
					 * enables the following row as soon as this row is complete
					 */
					@Override
					public void keyReleased(KeyEvent e) {
						// For manual data, the next row unlocks while the income is being typed,
						// once this row is complete and multiple terms is checked.
						if (!context.isFromKursliste()) {
							if (previous != null && isFremdwaehrungSelected()
									&& hasValue())
								previous.enableFields();
						}
					}
				});
				dateField.addFocusListener(new FocusAdapter() {
					@Override
					public void focusLost(FocusEvent e) {
						// A new date can supply a daily rate, which in turn changes the CHF
						// one-time interest.
						fillRateFromTageskurs();
						recalcOneTimeInterest();
					}
				});
				rateField.addFocusListener(new FocusAdapter() {
					@Override
					public void focusLost(FocusEvent e) {
						recalcOneTimeInterest();
					}
				});
				// scrolls the focused row into view
				FocusAdapter focusFixer = new FocusAdapter() {

					@Override
					public void focusGained(FocusEvent e) {
						try {
							// Scrolls the row, widened by 4 pixels on each side, into view when
							// one of its fields gets focus.
							final Rectangle r = getBounds();
							r.x -= 4;
							r.width += 8;
							((JComponent) dividendScroll.getViewport()
									.getView()).scrollRectToVisible(r);
						} catch (Exception e1) {
							if (AppUtils.isAssertionsEnabled())
								e1.printStackTrace();
						}
					}
				};
				quantityField.addFocusListener(focusFixer);
				dateField.addFocusListener(focusFixer);
				rateField.addFocusListener(focusFixer);
				incomeFwField.addFocusListener(focusFixer);
				incomeChfField.addFocusListener(focusFixer);
			}

			public void setExpandedLayout(final boolean expand) {
				// The layout is rebuilt only when the mode changes: three cells, or five with rate
				// and CHF income.
				if (this.expanded == expand)
					return;
				this.removeAll();
				int y = expand ? 2 : 0;
				this.setLayout(new GridLayout(3 + y, 0, 0, 0));
				this.add(quantityField);
				this.add(dateField);
				this.add(incomeFwField);
				if (expand) {
					this.add(rateField);
					this.add(incomeChfField);
				}
				this.expanded = expand;
			}

			/**
			 * Whether several interest terms are to be entered.
			 */
			boolean isFremdwaehrungSelected() {
				try {
					// Despite its name, this returns whether multiple terms is checked; it returns
					// false if that cannot be read, for example while basicsTab is still null.
					return BondDialog.this.basicsTab.multipleTermsCheck.isSelected();
				} catch (Exception e) {
					return false;
				}
			}

			public void enableFields() {
				// The CHF income field is left alone and stays disabled.
				quantityField.setEnabled(true);
				dateField.setEnabled(true);
				incomeFwField.setEnabled(true);
				rateField.setEnabled(true);
			}

			public void clearAndDisable() {
				this.clearValue();
				quantityField.setEnabled(false);
				dateField.setEnabled(false);
				incomeFwField.setEnabled(false);
				rateField.setEnabled(false);
				// Clearing runs up the chain, so clearing row 0 empties and locks every row.
				if (previous != null)
					previous.clearAndDisable();
			}

			@Override
			public boolean hasValue() {
				// A row is complete with quantity (or an open Kursliste row), date, income and,
				// for foreign-currency input, a rate.
				return 
						(quantityField.hasValue()
						|| context.isFromKursliste()
							&& !context.rows[index].closed)
						&& dateField.hasValue() 
						&& incomeFwField.hasValue()
						&& (!basicsTab.foreignCurrencyCheck.isSelected()
						    || rateField.hasValue());
			}
			@Override
			public boolean isClear() {
				// A row counts as empty when quantity, date and income are empty; its rate matters
				// only for foreign-currency input or before basicsTab is assigned.
				return 
						quantityField.isClear()
					 && dateField.isClear() 
					 && incomeFwField.isClear()
					 && (basicsTab != null
					     && !basicsTab.foreignCurrencyCheck.isSelected()
					     || rateField.isClear());
			}
			@Override
			public void clearValue() {
				quantityField.clearValue();
				dateField.clearValue();
				rateField.clearValue();
				incomeFwField.clearValue();
			}
			@Override
			public void makeYellow() {
				quantityField.makeYellow();
				dateField.makeYellow();
				rateField.makeYellow();
				incomeFwField.makeYellow();
			}
			@Override
			public void notYellow() {
				quantityField.notYellow();
				dateField.notYellow();
				rateField.notYellow();
				incomeFwField.notYellow();
			}
			@Override
			public String getText() {
				// A row has no single text value, so it reports an empty string.
				return "";
			}

			/**
			 * Calculates the income in CHF and enables or clears the following
			 * row. Returns false if the user refuses to delete the following
			 * rows after a gap.
			 */
			public boolean updateDerivedValues() {
				// Kursliste rows are handled by their model flags: a locked row unlocks only at
				// index 0, and then the CHF calculation below still runs.
				if (context.isFromKursliste()) {
					if (context.rows[index].isLockedRecursive()) {
						if (index == 0)
							enableFields();
					} else {
						// An unlocked Kursliste row is usable only with a positive target;
						// otherwise it and every row above it are cleared and locked.
						if (context.rows[index].target > 0.0) {
							enableFields();
						} else {
							this.clearAndDisable();
						}
						// The next row unlocks when this one is complete and the next model row is
						// locked; this branch returns before the CHF calculation.
						if (previous != null && hasValue()
								&& context.rows[index + 1].isLockedRecursive()) {
							previous.enableFields();
						}
						return true;
					}
				}
				if (basicsTab != null) {
					// CHF income = income × rate / currency unit, where the rate is 1 unless the
					// input is in a foreign currency; for example 250 × 0.92 / 1 = 230.
					double rate = basicsTab.foreignCurrencyCheck.isSelected() ? rateField
							.getValue() : 1.0;
					double dValue = 
					 incomeFwField.getValue()
					  * rate / basicsTab.currencyChooser.getWaehrung()
					  .getEinheit();
					incomeChfField.setValue(AppUtils
							.roundToFiveRappen(dValue));
				}
				// The last row has no following row to manage.
				if (previous == null)
					return true;
				// A complete row unlocks the next one when multiple terms is checked; for manual
				// data, quantity and date are enough.
				if (this.hasValue() && isFremdwaehrungSelected()) {
					previous.enableFields();
					return true;
				} else if (isFremdwaehrungSelected()
						&& !context.isFromKursliste()
						&& quantityField.hasValue() && dateField.hasValue()) {
					previous.enableFields();
					return true;
				} else if (previous.isClear()) {
					previous.clearAndDisable();
					return true;
				} else {
					// If the following row has data while this one is incomplete, the user is
					// asked whether to delete the later rows; answering no returns false, which
					// keeps focus in this row.
					MessageDialog msgBox = new MessageDialog(
							this, "Dividenden müssen ohne Lücken erfasst werden. "
							+ "Sollen die folgenden Dividenden gelöscht "
							+ "werden?", "Bestätigung",
							1, DialogListener.JA_NEIN);
					
					if (msgBox.getResult() == 1) {
						previous.clearAndDisable();
						return true;
					} else
						return false;
				}
			}
		}

	}

	/**
	 * Second tab: additions, disposals and early repayments.
	 */
	public class BondTransactionsTab 
		extends MovementTablePanel {

		/**
		 * Second tab: a movement table over the position's transaction list.
		 */
		public BondTransactionsTab(AnteilscheinPosition _model) {
			super(_model);
		}

		@Override
		public synchronized void smartPack() {
			// Like the basics tab, it packs only once the dialog has a parent window.
			if (BondDialog.this.parentWin == null)
				return;
			BondDialog.this.smartPack();
		}
		
		@Override
		public String[] getColumnNames() {
			return Transaction.columnNames;
		}

		@Override
		public String getAnzahlLabel() {
			return "Nennwert / Anzahl";
		}

		@Override
		public RecordList<Transaction> getTableModel() {
			// The table edits context.positions directly; updateVisibility counts its entries of
			// kind 3 to decide whether the tax value may be entered.
			return context.positions;
		}

		@Override
		protected String getTabTitle() {
			return "Zu-/Abgänge";
		}

		@Override
		public String getHint() {
			return "Zu-/Abgänge (Eingabe direkt in Tabelle)";
		}

		@Override
		public String getSubtitle() {
			return "Zu-/Abgänge, vorzeitige Rückzahlungen im Jahr "
					+ TaxData.AppSettings.getTaxYear();
		}

		@Override
		public int getDefaultSelection() {
			return 0;
		}

		@Override
		public int getDecimalPlaces() {
			return 2;
		}
		
		@Override
		public boolean abrechnen() {
			// The basics tab is updated first, so hidden or disabled fields are cleared according
			// to the current transactions before the table is validated.
			basicsTab.updateVisibility();
			return super.abrechnen();
		}
	}
}
