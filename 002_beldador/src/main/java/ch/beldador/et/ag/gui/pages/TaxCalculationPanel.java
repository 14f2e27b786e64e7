/*
 * Builds and fills the Swing page for the tax computation: the cantonal base values, the canton,
 * municipal, church and fire-service taxes, and the federal direct tax. The constructor only lays
 * out read-only result fields, four editable rate fields and the print buttons. einrichten reads
 * the base data from ValueStore and TaxTable and fills up to three church slots through addSlot.
 * It writes each figure both into its field and into the indexed values array of the shared
 * TaxData.Canton.current object, then calls recalculate, which derives the rate-dependent amounts
 * from values[6] to values[12] and the federal net field. Edits to a rate field pass through an
 * input verifier that stores the rate and recalculates, and abrechnen copies rates and slot types
 * back into taxData before printing.
 */
package ch.beldador.et.ag.gui.pages;

import ch.beldador.compos.CompoLib;
import ch.beldador.compos.InfoLabel;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.DialogButtons;
import ch.beldador.compos.dialog.DialogListener;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;

import ch.beldador.et.ag.budget.BudgetPrinter;
import ch.beldador.et.tax.utils.MunicipalityRegistry;
import ch.beldador.et.tax.utils.MunicipalityRegistry.Municipality;
import ch.beldador.et.tax.utils.Sonderkirchen;
import ch.beldador.et.tax.utils.Sonderkirchen.Kirchgemeinde;
import ch.beldador.et.tax.utils.Steueroptionen;
import ch.beldador.et.tax.utils.TaxFormCodes;
import ch.beldador.et.tax.utils.TaxTable;
import ch.beldador.et.tax.utils.TaxTable.TaxRow;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.income.PensionIncome;
import ch.beldador.et.ag.utils.model.person.ChildData;
import ch.beldador.et.ag.utils.model.result.TaxValues;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.dialogs.AbstractFraMain;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.form.ValueStore;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

/**
 * Page for the tax computation; createTitledBorder, parentWin and helpNr are used here without
 * being declared in this class, so they come from ActionSets.
 */
public class TaxCalculationPanel extends ActionSets {
	/**
	 * This field and the other non-final NumFields below are created inside the constructor's
	 * layout blocks rather than at declaration, so they are null until the constructor has reached
	 * them; setNames and einrichten depend on that having happened.
	 */
	private NumField federalDirectTaxGross;
	private NumField childDeduction;
	
	/**
	 * Sum of simple income tax and simple wealth tax, mirrored in values[6]; every canton,
	 * municipal and church amount is a percentage of this figure.
	 */
	private final NumField totalSimpleTax = new NumField();

	/**
	 * The normal and privileged income rows are hidden by einrichten when the calculator reports
	 * no privileged taxable income.
	 */
	private NumField simpleIncomeTaxPrivileged;

	private NumField taxableIncomePrivileged;

	private NumField simpleIncomeTaxNormal;

	private NumField taxableIncomeNormal;
	private NumField taxAfterPrivilegedTaxation;
	private NumField dividendRelief;
	
	/**
	 * The labels are created at declaration and kept as fields, rather than as local labels like
	 * most captions, so that einrichten can hide each one together with its value field.
	 */
	final JLabel privateParticipationLabel = new JLabel();
	final JLabel businessParticipationLabel = new JLabel();
	final JLabel dividendLabel = new JLabel();


	final JLabel taxableIncomeNormalLabel = new JLabel();

	final JLabel simpleIncomeTaxNormalLabel = new JLabel();

	final JLabel taxableIncomePrivilegedLabel = new JLabel();

	final JLabel simpleIncomeTaxPrivilegedLabel = new JLabel();
	
	/**
	 * Final but assigned in the constructor, as Java allows; addSlot writes the name of church
	 * slot 1, 2 or 3 into them, and updateMunicipalityLabels blanks any slot whose type is still
	 * -1.
	 */
	final JLabel municipalityNameLabel1;
	final JLabel municipalityNameLabel2;
	final JLabel municipalityNameLabel3;

	private NumField privateParticipationRelief;
	private DialogButtons pdfButton;
	/**
	 * Package-private, unlike pdfButton; the shared action listener compares the event source with
	 * it to choose between printing and PDF.
	 */
	DialogButtons printButton;

	/**
	 * Shows "A" until einrichten replaces it with taxData.incomeTariff.
	 */
	private final TextField incomeTaxRate = new TextField();

	private final NumField taxableIncome = new NumField();

	private final NumField incomeRate = new NumField();

	private final NumField simpleIncomeTax = new NumField();

	private final NumField taxableWealth = new NumField();

	private final NumField wealthRate = new NumField();

	private final NumField wealthTax = new NumField();

	/**
	 * Always shows the fixed value 112 set in einrichten; the canton tax in values[7] uses the
	 * same constant, not this field.
	 */
	private final NumField cantonPercent = new NumField();

	private final NumField cantonTax = new NumField();

	/**
	 * Editable, unlike the other result fields, and hooked to the shared input verifier; its value
	 * is mirrored in values[8].
	 */
	final NumField municipalityPercent = new NumField();

	private final NumField municipalityTax = new NumField();

	/**
	 * Rates of the three church slots, mirrored in values[9], values[10] and values[11];
	 * updateMunicipalityLabels disables any slot that addSlot never filled.
	 */
	final NumField churchPercent1 = new NumField();

	private final NumField churchTax1 = new NumField();

	final NumField churchPercent2 = new NumField();

	private final NumField churchTax2 = new NumField();

	final NumField churchPercent3 = new NumField();

	private final NumField churchTax3 = new NumField();

	/**
	 * Filled from TaxData.CivilStatus.getFireTaxBase in einrichten and copied into values[12],
	 * where recalculate adds it to the total.
	 */
	private final NumField fireServiceTax = new NumField();

	private final NumField cantonMunicipalityTotal = new NumField();

	private final TextField federalRate = new TextField();

	private final NumField federalTaxableIncome = new NumField();

	private final NumField federalTaxAfterDeduction = new NumField();

	
	/**
	 * Holds a reference to the shared TaxData.Canton.current object, so every write to
	 * taxData.values and the rate fields here changes that shared object directly.
	 */
	TaxValues taxData = TaxData.Canton.current;
	/**
	 * All-zero placeholder until einrichten runs; einrichten then reuses this field for three
	 * separate lookups (year, federal income, wealth) and reads only the fields belonging to the
	 * current lookup.
	 */
	TaxRow currentResult = new TaxRow(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,0, 0, 0, 0, 0);

	private static final String LOAD_RATES_PROMPT = "Sollen die Steuerfüsse Ihrer Gemeinde geladen werden?";
	
	/**
	 * Looked up once, when the page object is created, from the taxpayer's municipality number; it
	 * supplies the default municipal rate and the three confession rates that addSlot copies into
	 * the slots.
	 */
	Municipality defaultRates = MunicipalityRegistry.findById(TaxData.CivilStatus.TaxpayerAddress.gemeindeNummer);
	
	protected String getTitle() {
		return "Steuerberechnung";
	}

	/**
	 * Lays out the page in a GridBagLayout: base values in column 0 spanning rows 0 and 1, canton
	 * and municipal taxes at column 1 row 0, federal tax at column 1 row 1, then two notes and the
	 * button bar below. No tax figures are set here; einrichten fills them later.
	 */
	public TaxCalculationPanel() {
		setLayout(new GridBagLayout());

		{
			final JPanel jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			// ipadx widens the base-values panel by 32 pixels beyond its preferred width.
			gridBagConstraints.ipadx = 32;
			gridBagConstraints.insets = new Insets(0, 0, 0, 0);
			// gridheight 2 lets the base-values panel sit beside both right-hand panels, the
			// canton one in row 0 and the federal one in row 1.
			gridBagConstraints.gridheight = 2;
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.weighty = 0.0D;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.weightx = 1.0D;
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			add(jPanel, gridBagConstraints);
			jPanel.setBorder(createTitledBorder("Grundlagen zur Steuerberechnung"));
			{
				final JLabel label = new JLabel();
				label.setText("Einkommenssteuertarif");
				GridBagConstraints gridBagConstraints_15_ = new GridBagConstraints();
				gridBagConstraints_15_.weightx = 1.0D;
				gridBagConstraints_15_.anchor = GridBagConstraints.WEST;
				gridBagConstraints_15_.gridx = 0;
				gridBagConstraints_15_.gridy = 0;
				jPanel.add(label, gridBagConstraints_15_);
			}
			{
				GridBagConstraints gridBagConstraints_16_ = new GridBagConstraints();
				gridBagConstraints_16_.anchor = GridBagConstraints.WEST;
				gridBagConstraints_16_.gridy = 0;
				gridBagConstraints_16_.gridx = 1;
				jPanel.add(incomeTaxRate, gridBagConstraints_16_);
				incomeTaxRate.setHorizontalAlignment(SwingConstants.CENTER);
				// Disabled, like every result field on the page; only the municipal and church
				// rate fields are left editable.
				incomeTaxRate.setEnabled(false);
				incomeTaxRate.setColumns(1);
				incomeTaxRate.setText("A");
			}
			{
				final JLabel label = new JLabel();
				GridBagConstraints gridBagConstraints_17_ = new GridBagConstraints();
				gridBagConstraints_17_.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints_17_.weightx = 0.0D;
				gridBagConstraints_17_.anchor = GridBagConstraints.WEST;
				gridBagConstraints_17_.gridy = 1;
				gridBagConstraints_17_.gridx = 0;
				jPanel.add(label, gridBagConstraints_17_);
				label.setText("Steuerbares Einkommen");
			}
			{
				GridBagConstraints gridBagConstraints_18_ = new GridBagConstraints();
				gridBagConstraints_18_.insets = new Insets(0, 0, 0, 0);
				gridBagConstraints_18_.anchor = GridBagConstraints.EAST;
				gridBagConstraints_18_.weightx = 0.0D;
				gridBagConstraints_18_.gridy = 1;
				gridBagConstraints_18_.gridx = 1;
				jPanel.add(taxableIncome, gridBagConstraints_18_);
				taxableIncome.setSigned(true);
				taxableIncome.setColumns(14);
				taxableIncome.setEnabled(false);
			}

			{
				final JLabel label = new JLabel();
				GridBagConstraints gridBagConstraints_19_ = new GridBagConstraints();
				gridBagConstraints_19_.anchor = GridBagConstraints.WEST;
				gridBagConstraints_19_.gridy = 2;
				gridBagConstraints_19_.gridx = 0;
				jPanel.add(label, gridBagConstraints_19_);
				label.setText("Tarifsatz in Prozent");
			}
			{
				GridBagConstraints gridBagConstraints_20_ = new GridBagConstraints();
				gridBagConstraints_20_.gridy = 2;
				gridBagConstraints_20_.gridx = 1;
				jPanel.add(incomeRate, gridBagConstraints_20_);

				incomeRate.setColumns(14);
				incomeRate.setEnabled(false);
			}
			{
				//Steuerbares Einkommen normal
				taxableIncomeNormalLabel.setText("Steuerbares Einkommen normal");
				GridBagConstraints gridBagConstraints_21_ = new GridBagConstraints();
				gridBagConstraints_21_.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints_21_.insets = new Insets(0, 0, 0, 0);
				gridBagConstraints_21_.ipadx = 30;
				gridBagConstraints_21_.gridy = 3;
				gridBagConstraints_21_.gridx = 0;
				jPanel.add(taxableIncomeNormalLabel, gridBagConstraints_21_);
	
				// Created here rather than at declaration; einrichten hides this field and its
				// label when there is no privileged taxable income.
				taxableIncomeNormal = new NumField();

				taxableIncomeNormal.setColumns(14);
				taxableIncomeNormal.setEnabled(false);
				
				GridBagConstraints gridBagConstraints_22_ = new GridBagConstraints();
				gridBagConstraints_22_.gridy = 3;
				gridBagConstraints_22_.gridx = 1;
				jPanel.add(taxableIncomeNormal, gridBagConstraints_22_);
			}
			{
				//Einkommenssteuer normal
				simpleIncomeTaxNormalLabel.setText("Einkommenssteuer normal");
				GridBagConstraints gridBagConstraints_21_ = new GridBagConstraints();
				gridBagConstraints_21_.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints_21_.gridy = 4;
				gridBagConstraints_21_.gridx = 0;
				jPanel.add(simpleIncomeTaxNormalLabel, gridBagConstraints_21_);
		
				simpleIncomeTaxNormal = new NumField();
				simpleIncomeTaxNormal.setColumns(14);
				simpleIncomeTaxNormal.setEnabled(false);
				
				GridBagConstraints gridBagConstraints_22_ = new GridBagConstraints();
				gridBagConstraints_22_.gridy = 4;
				gridBagConstraints_22_.gridx = 1;
				jPanel.add(simpleIncomeTaxNormal, gridBagConstraints_22_);
			}
			{
				//Steuerbares Einkommen privilegiert
				taxableIncomePrivilegedLabel.setText("Steuerbares Einkommen privilegiert");
				GridBagConstraints gridBagConstraints_21_ = new GridBagConstraints();
				gridBagConstraints_21_.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints_21_.gridy = 5;
				gridBagConstraints_21_.gridx = 0;
				jPanel.add(taxableIncomePrivilegedLabel, gridBagConstraints_21_);
	
				// Same pattern as the normal rows: field and label are shown only when the
				// privileged taxable income is non-zero.
				taxableIncomePrivileged = new NumField();

				taxableIncomePrivileged.setColumns(14);
				taxableIncomePrivileged.setEnabled(false);
				
				GridBagConstraints gridBagConstraints_22_ = new GridBagConstraints();
				gridBagConstraints_22_.gridy = 5;
				gridBagConstraints_22_.gridx = 1;
				jPanel.add(taxableIncomePrivileged, gridBagConstraints_22_);
			}
			{
				//Einkommenssteuer privilegiert
				simpleIncomeTaxPrivilegedLabel.setText("Einkommenssteuer privilegiert");
				GridBagConstraints gridBagConstraints_21_ = new GridBagConstraints();
				gridBagConstraints_21_.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints_21_.gridy = 6;
				gridBagConstraints_21_.gridx = 0;
				jPanel.add(simpleIncomeTaxPrivilegedLabel, gridBagConstraints_21_);
		
				simpleIncomeTaxPrivileged = new NumField();
				simpleIncomeTaxPrivileged.setColumns(14);
				simpleIncomeTaxPrivileged.setEnabled(false);
				
				GridBagConstraints gridBagConstraints_22_ = new GridBagConstraints();
				gridBagConstraints_22_.gridy = 6;
				gridBagConstraints_22_.gridx = 1;
				jPanel.add(simpleIncomeTaxPrivileged, gridBagConstraints_22_);
			}
			{
				//Einfache Einkommenssteuer
				final JLabel label = new JLabel();
				GridBagConstraints gridBagConstraints_23_ = new GridBagConstraints();
				gridBagConstraints_23_.insets = new Insets(5, 0, 0, 0);
				gridBagConstraints_23_.anchor = GridBagConstraints.WEST;
				gridBagConstraints_23_.gridy = 7;
				gridBagConstraints_23_.gridx = 0;
				jPanel.add(label, gridBagConstraints_23_);
				label.setText("Einfache Einkommenssteuer");

			}
 
			{
				GridBagConstraints gridBagConstraints_24_ = new GridBagConstraints();
				gridBagConstraints_24_.insets = new Insets(5, 0, 0, 0);
				gridBagConstraints_24_.gridy = 7;
				gridBagConstraints_24_.gridx = 1;
				jPanel.add(simpleIncomeTax, gridBagConstraints_24_);

				simpleIncomeTax.setSigned(true);
				simpleIncomeTax.setColumns(14);
				simpleIncomeTax.setEnabled(false);
			}
			
			{
				final JLabel label = new JLabel();
				GridBagConstraints gridBagConstraints_25_ = new GridBagConstraints();
				gridBagConstraints_25_.insets = new Insets(10, 0, 0, 0);
				gridBagConstraints_25_.anchor = GridBagConstraints.WEST;
				gridBagConstraints_25_.gridy = 8;
				gridBagConstraints_25_.gridx = 0;
				jPanel.add(label, gridBagConstraints_25_);
				label.setText("Steuerbares Vermögen");
			}
			{
				GridBagConstraints gridBagConstraints_26_ = new GridBagConstraints();
				gridBagConstraints_26_.insets = new Insets(10, 0, 0, 0);
				gridBagConstraints_26_.gridy = 8;
				gridBagConstraints_26_.gridx = 1;
				jPanel.add(taxableWealth, gridBagConstraints_26_);
				taxableWealth.setSigned(true);

				taxableWealth.setColumns(14);
				taxableWealth.setEnabled(false);
			}
			{
				final JLabel label = new JLabel();
				GridBagConstraints gridBagConstraints_27_ = new GridBagConstraints();
				gridBagConstraints_27_.anchor = GridBagConstraints.WEST;
				gridBagConstraints_27_.gridy = 9;
				gridBagConstraints_27_.gridx = 0;
				jPanel.add(label, gridBagConstraints_27_);
				label.setText("Tarifsatz in Promille");
			}
			{
				GridBagConstraints gridBagConstraints_28_ = new GridBagConstraints();
				gridBagConstraints_28_.gridy = 9;
				gridBagConstraints_28_.gridx = 1;
				jPanel.add(wealthRate, gridBagConstraints_28_);
				// Four decimals for the per-mille rate; einrichten drops it to 0 decimals when the
				// rate is exactly zero, so the field then shows a plain 0.
				wealthRate.setDecimals(4);
				wealthRate.setColumns(14);
				wealthRate.setEnabled(false);
			}
			{
				final JLabel label = new JLabel();
				GridBagConstraints gridBagConstraints_29_ = new GridBagConstraints();
				gridBagConstraints_29_.anchor = GridBagConstraints.WEST;
				gridBagConstraints_29_.gridy = 10;
				gridBagConstraints_29_.gridx = 0;
				jPanel.add(label, gridBagConstraints_29_);
				label.setText("Einfache Vermögenssteuer");
			}
			{
				GridBagConstraints gridBagConstraints_30_ = new GridBagConstraints();
				gridBagConstraints_30_.gridy = 10;
				gridBagConstraints_30_.gridx = 1;
				jPanel.add(wealthTax, gridBagConstraints_30_);
				wealthTax.setSigned(true);
				// Two decimals for the amount; einrichten also switches this to 0 decimals when
				// the wealth tax is zero.
				wealthTax.setDecimals(2);
				wealthTax.setColumns(14);

				wealthTax.setEnabled(false);
			}
			{
				final JLabel label = new JLabel();
				GridBagConstraints gridBagConstraints_31_ = new GridBagConstraints();
				gridBagConstraints_31_.insets = new Insets(10, 0, 0, 0);
				gridBagConstraints_31_.weighty = 0.0D;
				gridBagConstraints_31_.anchor = GridBagConstraints.WEST;
				gridBagConstraints_31_.gridy = 11;
				gridBagConstraints_31_.gridx = 0;
				jPanel.add(label, gridBagConstraints_31_);
				label.setText("Total einfache Steuer (100%)");
			}
			{
				GridBagConstraints gridBagConstraints_32_ = new GridBagConstraints();
				gridBagConstraints_32_.insets = new Insets(10, 0, 0, 0);
				gridBagConstraints_32_.gridy = 11;
				gridBagConstraints_32_.gridx = 1;
				jPanel.add(totalSimpleTax, gridBagConstraints_32_);

				totalSimpleTax.setSigned(true);
				totalSimpleTax.setDecimals(2);
				totalSimpleTax.setColumns(14);

				totalSimpleTax.setEnabled(false);
			}

			{
				final JLabel label = new JLabel();
				GridBagConstraints gridBagConstraints_33_ = new GridBagConstraints();
				// An empty label with weighty 1.0 takes up the spare height of the panel, so the
				// rows above stay packed at the top.
				gridBagConstraints_33_.weighty = 1.0D;
				gridBagConstraints_33_.gridy = 12;
				gridBagConstraints_33_.gridx = 0;
				jPanel.add(label, gridBagConstraints_33_);
				
			}
			/* IV Nachzahlung */
			for (PensionIncome income : TaxData.Accounts.pensions) {
				// Only pensions of kind 7 trigger the red notice; the break after the first match
				// means several such pensions still produce a single notice.
				if (income.kind != 7)
					continue;
				final String msg1 = "Aufgrund der IV-Nachzahlung kann EasyTax";
				final String msg2 = "den Steuerbetrag nicht korrekt ermitteln.";
				JLabel clickLabel = new JLabel(msg1);
				clickLabel.setFont(CompoLib.getDefaultFont().deriveFont(Font.BOLD));
				clickLabel.setForeground(Color.RED);
				GridBagConstraints gbc = new GridBagConstraints();
				// The notice goes into rows 13 and 14, below the filler label in row 12, and spans
				// both columns.
				gbc.gridy = 13;
				gbc.gridx = 0;
				gbc.gridwidth = 2;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				// Each label gets its own clone of the constraints, so incrementing gridy for the
				// second line cannot affect the first label.
				jPanel.add(clickLabel, gbc.clone());
				JLabel secondLabel = new JLabel(msg2);
				secondLabel.setFont(clickLabel.getFont());
				secondLabel.setForeground(clickLabel.getForeground());
				gbc.gridy++;
				jPanel.add(secondLabel, gbc.clone());
				// A single listener serves both lines; a click asks the main frame to load the
				// panel with id 26.
				MouseAdapter listener = new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						AbstractFraMain.getInstance().loadPanelById((short) 26);
					}
				};
				clickLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				clickLabel.addMouseListener(listener);
				secondLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				secondLabel.addMouseListener(listener);
				break;
			}
		}
		{
			final JPanel jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			GridBagConstraints gridBagConstraints_34_ = new GridBagConstraints();
			gridBagConstraints_34_.weightx = 1.0D;
			gridBagConstraints_34_.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints_34_.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints_34_.gridy = 0;
			gridBagConstraints_34_.gridx = 1;
			add(jPanel, gridBagConstraints_34_);
			// The canton panel uses columns 0–1 for captions and slot names, column 2 for the
			// percentage and column 3 for the resulting amount.
			jPanel.setBorder(createTitledBorder("Kantons- und Gemeindesteuern"));
			{
				final JLabel label = new JLabel();
				GridBagConstraints gridBagConstraints_35_ = new GridBagConstraints();
				gridBagConstraints_35_.weightx = 1.0D;
				gridBagConstraints_35_.anchor = GridBagConstraints.WEST;
				gridBagConstraints_35_.gridx = 0;
				gridBagConstraints_35_.gridy = 0;
				gridBagConstraints_35_.gridwidth = 2;
				gridBagConstraints_35_.insets = new Insets(0, 0, 0, 0);
				jPanel.add(label, gridBagConstraints_35_);
				label.setText("Kantonssteuer");
			}
			{
				GridBagConstraints gridBagConstraints_36_ = new GridBagConstraints();
				gridBagConstraints_36_.anchor = GridBagConstraints.WEST;
				gridBagConstraints_36_.gridy = 0;
				gridBagConstraints_36_.gridx = 2;
				jPanel.add(cantonPercent, gridBagConstraints_36_);

				// The minimum size is pinned to the preferred size so the three-column rate field
				// keeps its width when the panel is narrow.
				cantonPercent.setColumns(3);
				cantonPercent.setMinimumSize(cantonPercent
						.getPreferredSize());
				cantonPercent.setEnabled(false);
			}
			{
				GridBagConstraints gridBagConstraints_37_ = new GridBagConstraints();
				gridBagConstraints_37_.anchor = GridBagConstraints.EAST;
				gridBagConstraints_37_.gridx = 3;
				gridBagConstraints_37_.gridy = 0;
				gridBagConstraints_37_.insets = new Insets(0, 0, 0, 0);
				jPanel.add(cantonTax, gridBagConstraints_37_);

				cantonTax.setSigned(true);
				cantonTax.setDecimals(2);
				cantonTax.setColumns(14);
				cantonTax.setEnabled(false);
			}

			{
				GridBagConstraints gridBagConstraints_42_ = new GridBagConstraints();
				final JLabel label = new JLabel();
				gridBagConstraints_42_.gridwidth = 2;
				gridBagConstraints_42_.anchor = GridBagConstraints.WEST;
				gridBagConstraints_42_.gridy = 3;
				gridBagConstraints_42_.gridx = 0;
				jPanel.add(label, gridBagConstraints_42_);
				label.setText("Gemeindesteuer");
			}
			{
				GridBagConstraints gridBagConstraints_43_ = new GridBagConstraints();
				gridBagConstraints_43_.gridy = 3;
				gridBagConstraints_43_.gridx = 2;
				jPanel.add(municipalityPercent, gridBagConstraints_43_);

				// Limited to three characters; this and the three church rate fields get the
				// shared verifier at the end of the constructor.
				municipalityPercent.setMaxLength(3);
				municipalityPercent.setColumns(3);
			}
			{
				GridBagConstraints gridBagConstraints_44_ = new GridBagConstraints();
				gridBagConstraints_44_.gridy = 3;
				gridBagConstraints_44_.gridx = 3;
				jPanel.add(municipalityTax, gridBagConstraints_44_);

				municipalityTax.setSigned(true);
				municipalityTax.setDecimals(2);
				municipalityTax.setColumns(14);
				municipalityTax.setEnabled(false);
			}
			{
				GridBagConstraints gridBagConstraints_46_ = new GridBagConstraints();
				final JLabel label = new JLabel();
				gridBagConstraints_46_.anchor = GridBagConstraints.WEST;
				gridBagConstraints_46_.gridy = 5;
				gridBagConstraints_46_.gridx = 0;
				jPanel.add(label, gridBagConstraints_46_);
				label.setText("Kirchensteuer");
			}
			{
				GridBagConstraints gridBagConstraints_47_ = new GridBagConstraints();
				// Slot name in column 1, right-aligned with 15 pixels of right inset so it sits
				// next to its percentage field.
				municipalityNameLabel1 = new JLabel();
				gridBagConstraints_47_.insets = new Insets(0, 0, 0, 15);
				gridBagConstraints_47_.anchor = GridBagConstraints.EAST;
				gridBagConstraints_47_.gridy = 5;
				gridBagConstraints_47_.gridx = 1;
				jPanel.add(municipalityNameLabel1, gridBagConstraints_47_);
			}
			{
				GridBagConstraints gridBagConstraints_48_ = new GridBagConstraints();
				gridBagConstraints_48_.gridy = 5;
				gridBagConstraints_48_.gridx = 2;
				jPanel.add(churchPercent1, gridBagConstraints_48_);

				churchPercent1.setMaxLength(3);
				churchPercent1.setColumns(3);
			}
			{
				GridBagConstraints gridBagConstraints_49_ = new GridBagConstraints();
				gridBagConstraints_49_.gridy = 5;
				gridBagConstraints_49_.gridx = 3;
				jPanel.add(churchTax1, gridBagConstraints_49_);

				churchTax1.setSigned(true);
				churchTax1.setDecimals(2);
				churchTax1.setColumns(14);
				churchTax1.setEnabled(false);
			}
			{
				// Rows 6 and 7 get a caption label with no text, so only the row of church slot 1
				// carries the caption; the slot names in column 1 tell the rows apart.
				GridBagConstraints gridBagConstraints_51_ = new GridBagConstraints();
				final JLabel label = new JLabel();
				gridBagConstraints_51_.anchor = GridBagConstraints.WEST;
				gridBagConstraints_51_.gridy = 6;
				gridBagConstraints_51_.gridx = 0;
				jPanel.add(label, gridBagConstraints_51_);
			}
			{
				GridBagConstraints gridBagConstraints_52_ = new GridBagConstraints();
				municipalityNameLabel2 = new JLabel();
				gridBagConstraints_52_.insets = new Insets(0, 0, 0, 15);
				gridBagConstraints_52_.anchor = GridBagConstraints.EAST;
				gridBagConstraints_52_.gridy = 6;
				gridBagConstraints_52_.gridx = 1;
				jPanel.add(municipalityNameLabel2, gridBagConstraints_52_);
			}
			{
				GridBagConstraints gridBagConstraints_53_ = new GridBagConstraints();
				gridBagConstraints_53_.gridy = 6;
				gridBagConstraints_53_.gridx = 2;
				jPanel.add(churchPercent2, gridBagConstraints_53_);

				churchPercent2.setMaxLength(3);
				churchPercent2.setColumns(3);
			}
			{
				GridBagConstraints gridBagConstraints_54_ = new GridBagConstraints();
				gridBagConstraints_54_.gridy = 6;
				gridBagConstraints_54_.gridx = 3;
				jPanel.add(churchTax2, gridBagConstraints_54_);

				churchTax2.setSigned(true);
				churchTax2.setDecimals(2);
				churchTax2.setColumns(14);
				churchTax2.setEnabled(false);
			}
			{

				GridBagConstraints gridBagConstraints_56_ = new GridBagConstraints();
				final JLabel label = new JLabel();
				gridBagConstraints_56_.anchor = GridBagConstraints.WEST;
				gridBagConstraints_56_.gridy = 7;
				gridBagConstraints_56_.gridx = 0;
				jPanel.add(label, gridBagConstraints_56_);
			}
			{
				GridBagConstraints gridBagConstraints_57_ = new GridBagConstraints();
				municipalityNameLabel3 = new JLabel();
				gridBagConstraints_57_.insets = new Insets(0, 0, 0, 15);
				gridBagConstraints_57_.anchor = GridBagConstraints.EAST;
				gridBagConstraints_57_.gridy = 7;
				gridBagConstraints_57_.gridx = 1;
				jPanel.add(municipalityNameLabel3, gridBagConstraints_57_);
			}
			{
				GridBagConstraints gridBagConstraints_58_ = new GridBagConstraints();
				gridBagConstraints_58_.gridy = 7;
				gridBagConstraints_58_.gridx = 2;
				jPanel.add(churchPercent3, gridBagConstraints_58_);

				churchPercent3.setMaxLength(3);
				churchPercent3.setColumns(3);
			}
			{
				GridBagConstraints gridBagConstraints_59_ = new GridBagConstraints();
				gridBagConstraints_59_.gridy = 7;
				gridBagConstraints_59_.gridx = 3;
				jPanel.add(churchTax3, gridBagConstraints_59_);

				churchTax3.setSigned(true);
				churchTax3.setDecimals(2);
				churchTax3.setColumns(14);
				churchTax3.setMaxLength(16);
				churchTax3.setEnabled(false);
			}

			

			{
				GridBagConstraints gridBagConstraints_71_ = new GridBagConstraints();
				final JLabel label = new JLabel();

				gridBagConstraints_71_.gridwidth = 2;
				gridBagConstraints_71_.anchor = GridBagConstraints.WEST;
				gridBagConstraints_71_.gridy = 8;
				gridBagConstraints_71_.gridx = 0;
				jPanel.add(label, gridBagConstraints_71_);
				label.setText("Feuerwehrsteuer");
			}
			{
				// The fire-service tax has no percentage field; its amount sits directly in column
				// 3.
				GridBagConstraints gridBagConstraints_72_ = new GridBagConstraints();
				gridBagConstraints_72_.gridy = 8;
				gridBagConstraints_72_.gridx = 3;
				jPanel.add(fireServiceTax, gridBagConstraints_72_);

				fireServiceTax.setSigned(true);
				fireServiceTax.setDecimals(2);
				fireServiceTax.setColumns(14);
				fireServiceTax.setMaxLength(16);
				fireServiceTax.setEnabled(false);
			}
			{
				GridBagConstraints gridBagConstraints_73_ = new GridBagConstraints();
				final JLabel label = new JLabel();
				gridBagConstraints_73_.insets = new Insets(5, 0, 0, 0);
				gridBagConstraints_73_.gridwidth = 2;
				gridBagConstraints_73_.anchor = GridBagConstraints.WEST;
				gridBagConstraints_73_.gridy = 9;
				gridBagConstraints_73_.gridx = 0;
				jPanel.add(label, gridBagConstraints_73_);
				label.setText("Total");
			}
			{
				GridBagConstraints gridBagConstraints_74_ = new GridBagConstraints();
				gridBagConstraints_74_.insets = new Insets(5, 0, 0, 0);
				gridBagConstraints_74_.gridy = 9;
				gridBagConstraints_74_.gridx = 3;
				// Shows values[13], the sum that recalculate forms from the canton, municipal,
				// church and fire amounts.
				jPanel.add(cantonMunicipalityTotal, gridBagConstraints_74_);

				cantonMunicipalityTotal.setSigned(true);
				cantonMunicipalityTotal.setDecimals(2);
				cantonMunicipalityTotal.setColumns(14);
				cantonMunicipalityTotal.setMaxLength(16);
				cantonMunicipalityTotal.setEnabled(false);
			}
		}
		{
			final JPanel jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			GridBagConstraints gridBagConstraints_75_ = new GridBagConstraints();
			gridBagConstraints_75_.weighty = 0.0D;
			gridBagConstraints_75_.weightx = 0.0D;
			gridBagConstraints_75_.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints_75_.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints_75_.gridy = 1;
			gridBagConstraints_75_.gridx = 1;
			add(jPanel, gridBagConstraints_75_);
			// Federal panel, below the canton panel in column 1; the relief rows in it are hidden
			// by einrichten unless the federal lookup reports a non-zero relief.
			jPanel.setBorder(createTitledBorder(" Direkte Bundessteuer "));
			{
				GridBagConstraints gridBagConstraints_76_ = new GridBagConstraints();
				final JLabel label = new JLabel();
				gridBagConstraints_76_.anchor = GridBagConstraints.WEST;
				gridBagConstraints_76_.gridx = 0;
				gridBagConstraints_76_.gridy = 0;
				jPanel.add(label, gridBagConstraints_76_);
				label.setText("Tarif");
			}
			{
				GridBagConstraints gridBagConstraints_77_ = new GridBagConstraints();
				gridBagConstraints_77_.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints_77_.anchor = GridBagConstraints.WEST;
				gridBagConstraints_77_.gridy = 0;
				gridBagConstraints_77_.gridx = 1;
				jPanel.add(federalRate, gridBagConstraints_77_);
				federalRate.setHorizontalAlignment(SwingConstants.CENTER);
				federalRate.setEditable(false);
				federalRate.setText("A");
				federalRate.setColumns(1);
			}
			{
				GridBagConstraints gridBagConstraints_78_ = new GridBagConstraints();
				final JLabel label = new JLabel();
				gridBagConstraints_78_.weightx = 1.0D;
				gridBagConstraints_78_.anchor = GridBagConstraints.WEST;
				gridBagConstraints_78_.gridy = 1;
				gridBagConstraints_78_.gridx = 0;
				jPanel.add(label, gridBagConstraints_78_);
				label.setText("Steuerbares Einkommen");
			}
			{
				GridBagConstraints gridBagConstraints_79_ = new GridBagConstraints();
				gridBagConstraints_79_.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints_79_.gridy = 1;
				gridBagConstraints_79_.gridx = 1;
				jPanel.add(federalTaxableIncome, gridBagConstraints_79_);

				federalTaxableIncome.setSigned(true);
				federalTaxableIncome.setColumns(14);
				federalTaxableIncome.setMaxLength(16);
				federalTaxableIncome.setEnabled(false);
			}

			{ // privilegierte Besteuerung
				// The two relief rows show the private and business participation amounts with
				// negated sign.
				privateParticipationLabel.setText("Entlastung qualif. Beteiligung Privat 40%");
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.gridy = 2;
				gbc.gridx = 0;
				jPanel.add(privateParticipationLabel, gbc);

				privateParticipationRelief = new NumField();
				privateParticipationRelief.setSigned(true);
				privateParticipationRelief.setColumns(14);
				privateParticipationRelief.setMaxLength(16);
				privateParticipationRelief.setEnabled(false);
				GridBagConstraints gridBagConstraints_85_ = new GridBagConstraints();
				gridBagConstraints_85_.gridy = 2;
				gridBagConstraints_85_.gridx = 1;
				jPanel.add(privateParticipationRelief, gridBagConstraints_85_);
			}
			{
				businessParticipationLabel.setText("Entlastung qualif. Beteiligung Geschäft 50%");
				GridBagConstraints gridBagConstraints_86_ = new GridBagConstraints();
				gridBagConstraints_86_.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints_86_.gridy = 3;
				gridBagConstraints_86_.gridx = 0;
				jPanel.add(businessParticipationLabel, gridBagConstraints_86_);
	
				// Holds the business-participation relief despite its name; setNames publishes it
				// as Dividendenentlastung.
				dividendRelief = new NumField();
				dividendRelief.setSigned(true);
				dividendRelief.setColumns(14);
				dividendRelief.setMaxLength(16);
				dividendRelief.setEnabled(false);
				GridBagConstraints gridBagConstraints_85_ = new GridBagConstraints();
				gridBagConstraints_85_.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints_85_.gridy = 3;
				gridBagConstraints_85_.gridx = 1;
				jPanel.add(dividendRelief, gridBagConstraints_85_);
				
			}

			{
				// steuerbares Eink. nach priv. Beststeuerung
				dividendLabel.setText("steuerbares Eink. nach priv. Beststeuerung");
				GridBagConstraints gridBagConstraints_79_ = new GridBagConstraints();
				gridBagConstraints_79_.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints_79_.gridy = 4;
				gridBagConstraints_79_.gridx = 0;
				jPanel.add(dividendLabel, gridBagConstraints_79_);
	
				// Shows the taxable income after the privileged taxation; it is visible whenever
				// either relief is non-zero.
				taxAfterPrivilegedTaxation = new NumField();
				taxAfterPrivilegedTaxation.setSigned(true);
				taxAfterPrivilegedTaxation.setColumns(14);
				taxAfterPrivilegedTaxation.setMaxLength(16);
				taxAfterPrivilegedTaxation.setEnabled(false);
				GridBagConstraints gridBagConstraints_85_ = new GridBagConstraints();
				gridBagConstraints_85_.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints_85_.gridy = 4;
				gridBagConstraints_85_.gridx = 1;
				jPanel.add(taxAfterPrivilegedTaxation, gridBagConstraints_85_);
			}
			
			{
				final JLabel label = new JLabel();
				label.setText("Direkte Bundessteuer");
				GridBagConstraints gridBagConstraints_80_ = new GridBagConstraints();
				gridBagConstraints_80_.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints_80_.gridy = 5;
				gridBagConstraints_80_.gridx = 0;
				jPanel.add(label, gridBagConstraints_80_);
			}
			{
				federalDirectTaxGross = new NumField();
				GridBagConstraints gridBagConstraints_81_ = new GridBagConstraints();
				gridBagConstraints_81_.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints_81_.gridy = 5;
				gridBagConstraints_81_.gridx = 1;
				jPanel.add(federalDirectTaxGross, gridBagConstraints_81_);

				federalDirectTaxGross.setSigned(true);
				federalDirectTaxGross.setColumns(14);
				federalDirectTaxGross.setMaxLength(16);
				federalDirectTaxGross.setEnabled(false);
				federalDirectTaxGross.setDecimals(2);
			}
			
			{
				final JLabel label = new JLabel();
				label.setText("Abzug für Kinder und unterstützte Personen");
				GridBagConstraints gridBagConstraints_80_ = new GridBagConstraints();
				gridBagConstraints_80_.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints_80_.gridy = 6;
				gridBagConstraints_80_.gridx = 0;
				jPanel.add(label, gridBagConstraints_80_);
			}

			{
				// Shows the child deduction as a negative amount: 251 per dependent, computed in
				// einrichten.
				childDeduction = new NumField();
				GridBagConstraints gridBagConstraints_81_ = new GridBagConstraints();
				gridBagConstraints_81_.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints_81_.gridy = 6;
				gridBagConstraints_81_.gridx = 1;
				jPanel.add(childDeduction, gridBagConstraints_81_);

				childDeduction.setSigned(true);
				childDeduction.setColumns(14);
				childDeduction.setMaxLength(16);
				childDeduction.setEnabled(false);
				childDeduction.setDecimals(2);
			}

			{
				GridBagConstraints gridBagConstraints_82_ = new GridBagConstraints();
				final JLabel label = new JLabel();
				gridBagConstraints_82_.anchor = GridBagConstraints.WEST;
				gridBagConstraints_82_.gridy = 7;
				gridBagConstraints_82_.gridx = 0;
				jPanel.add(label, gridBagConstraints_82_);
				label.setText("Direkte Bundessteuer nach Abzug");
			}
			{
				GridBagConstraints gridBagConstraints_83_ = new GridBagConstraints();
				gridBagConstraints_83_.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints_83_.gridy = 7;
				gridBagConstraints_83_.gridx = 1;
				jPanel.add(federalTaxAfterDeduction, gridBagConstraints_83_);

				federalTaxAfterDeduction.setSigned(true);
				federalTaxAfterDeduction.setDecimals(2);
				federalTaxAfterDeduction.setColumns(14);
				federalTaxAfterDeduction.setMaxLength(16);
				federalTaxAfterDeduction.setEnabled(false);
			}
			{
				// Read-only styled note under the federal amounts; a null background lets the
				// panel's background show through.
				JTextPane textPane = new JTextPane(); // styled text
				textPane.setMargin(new Insets(6, 3, 6, 3));
				textPane.setText("Wird separat in Rechnung gestellt!");
				AppUtils.stylePane(textPane);
				textPane.setFocusable(false);
				textPane.setBackground(null);
				textPane.setEditable(false);
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.insets = new Insets(0, 0, 0, 0);
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.anchor = GridBagConstraints.WEST;
				gbc.gridwidth = 2;
				gbc.gridy = 8;
				gbc.gridx = 0;
				jPanel.add(textPane, gbc);
			}
		}
		{
			// Note spanning both columns in outer row 3.
			final InfoLabel jPanel = new InfoLabel(
					"Die vorliegende Steuerberechnung berücksichtigt eine allfällige Steuerausscheidung nicht.");

			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridwidth = 2;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridy = 3;
			gbc.gridx = 0;
			add(jPanel, gbc);
		}
		{
			final InfoLabel jPanel = new InfoLabel("Der Kinderabzug kann pro Kind nur einmal gewährt werden. EasyTax "
					+ "weist je nach erfasster "
					+ "Konstellation den Kinderabzug und dessen kinderrelevanten Abzüge inkl. Tarif "
					+ "sowohl dem Kindsvater "
					+ "als auch der Kindsmutter zu.<br><br>Ihr Steueramt nimmt eine Gegenprüfung vor und gewährt den Kinderabzug und "
					+ "die kinderrelevanten Abzüge inkl. Tarif nur bei einem Elternteil.");
			jPanel.setBorder(createTitledBorder("Hinweis zur Familienbesteuerung"));
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridwidth = 2;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridy = 4;
			gbc.gridx = 0;
			// The family-taxation note is added only when TaxData.CivilStatus.showFamilyNotice()
			// is true; otherwise outer row 4 stays empty.
			if (TaxData.CivilStatus.showFamilyNotice()) {
				add(jPanel, gbc);
			}
		}
		{
			final JPanel p123 = new JPanel();
			FlowLayout layout = new FlowLayout();
			layout.setAlignment(FlowLayout.RIGHT);
			p123.setLayout(layout);
			GridBagConstraints gridBagConstraints_93_ = new GridBagConstraints();
			// weighty 1.0 gives the button bar all spare height, and the NORTHEAST anchor keeps
			// the buttons at its top right.
			gridBagConstraints_93_.weighty = 1.0D;
			gridBagConstraints_93_.insets = new Insets(10, 0, 0, 0);
			gridBagConstraints_93_.anchor = GridBagConstraints.NORTHEAST;
			gridBagConstraints_93_.weightx = 0.0D;
			gridBagConstraints_93_.gridy = 5;
			gridBagConstraints_93_.gridx = 1;
			add(p123, gridBagConstraints_93_);
			pdfButton = new DialogButtons("PDF", DialogButtons.loadIcon("/ch/beldador/compos/reso/pdf.gif"));
			pdfButton.setMnemonic('P');
			p123.add(pdfButton);
			printButton = new DialogButtons();
			p123.add(printButton);
			printButton.setText("Drucken");
			printButton.setIcon(DialogButtons.loadIcon("/ch/beldador/compos/reso/print.gif"));
			printButton.setMnemonic('r');
			// Shared by the print and PDF buttons; it commits pending input, stores the rates, may
			// offer to save, and then starts BudgetPrinter.
			ActionListener pdfAction = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						// Runs the focused field's verifier so that a rate typed but not yet
						// committed is stored and recalculated before printing. Any exception
						// raised here is ignored, for example a ClassCastException when the focus
						// owner is not a JComponent, and the print goes ahead.
						JComponent focused = (JComponent)parentWin.getFocusOwner();
						focused.getInputVerifier().shouldYieldFocus(focused);
					} catch (Exception ee) {
					}
					// abrechnen copies the current rate fields and slot types into taxData before
					// the printer runs.
					abrechnen();
					// Outside example mode, a session whose data file is still null is offered a
					// save first; declining still prints.
					if (!AbstractFraMain.getInstance().isExampleMode() && AbstractFraMain.dataFile == null) {
						if (MessageDialog.confirm(null, "Ihre erfassten Daten wurden bisher noch nicht gespeichert.\nMöchten Sie vor dem Drucken speichern?")) {
							AbstractFraMain.getInstance().saveFile(false);
						}
					}
					// The boolean is true only for the print button, so the PDF button passes
					// false.
					new BudgetPrinter(e.getSource() == printButton);
				}
			};
			printButton.addActionListener(pdfAction);
			pdfButton.addActionListener(pdfAction);
			// Shared by the municipal and three church rate fields; it stores the accepted value
			// into the matching values slot and recalculates the dependent amounts immediately.
			InputVerifier locChurchOnly = new InputVerifier() {
				@Override
				public boolean verify(JComponent c) {
					// NumField's default verifier runs first; if it rejects the input, focus stays
					// in the field and nothing is stored or recalculated.
					if (!NumField.defaultVerifier.shouldYieldFocus(c)) {
						return false;
					}
					// The cast holds because the verifier is attached to NumFields only.
					double value = ((NumField)c).getValue();
					// Mapping: municipal rate to values[8], church slots 1 to 3 to values[9] to
					// values[11], the same indices einrichten fills and recalculate reads.
					if (c == municipalityPercent) {
						taxData.values[8] = value;
					} else if (c == churchPercent1) {
						taxData.values[9] = value;
					} else if (c == churchPercent2) {
						taxData.values[10] = value;
					} else if (c == churchPercent3) {
						taxData.values[11] = value;
					}
					recalculate();
					return true;
				}
			};
			municipalityPercent.setInputVerifier(locChurchOnly);
			churchPercent1.setInputVerifier(locChurchOnly);
			churchPercent2.setInputVerifier(locChurchOnly);
			churchPercent3.setInputVerifier(locChurchOnly);
		}
	}

	@Override
	public void einrichten() {
		// Fills the page from the stored data. Order matters: the slots must be filled before the
		// default rates are taken from them, and values[6] to values[12] plus the federal net
		// field must be set before recalculate.
		helpNr = 151;
		TaxData.AppSettings.setMode(2);
		// Year, federal taxable income and wealth key come from ValueStore and are cast to int, so
		// any fractional part is dropped.
		taxData.year = (int)ValueStore.getValue(1, TaxFormCodes.FormCode.pos_600);
		taxData.federalIncome = (int)ValueStore.getValue(1, TaxFormCodes.FormCode.pos_BundSteuerbaresEinkommen);
		taxData.wealthKey = (int)ValueStore.getValue(1, TaxFormCodes.FormCode.pos_800);
		// Tariff letter A when the civil-status code is 0, B for any other code; the wealth tariff
		// follows the same rule.
		taxData.incomeTariff = TaxData.CivilStatus.getCode(0) == 0 ? "A" : "B";
		taxData.wealthTariff = TaxData.CivilStatus.getCode(1) == 0 ? "A" : "B";
		// Church slots are filled in order: taxpayer, then spouse only when zivilstand is 2, then
		// each child. addSlot skips a name already present, so each confession takes at most one
		// of the three slots.
		addSlot(TaxData.CivilStatus.TaxpayerAddress.konfession, true);
		if (TaxData.CivilStatus.Spouse.zivilstand == 2) {
			addSlot(TaxData.CivilStatus.Spouse.konfession, true);
		}
		if (!TaxData.CivilStatus.children.isEmpty()) {
			for (ChildData l : TaxData.CivilStatus.children) {
				addSlot(l.konfession, true);
			}
		}
		// Zeroes the stored percentages of slots without a rate before the all-zero test below.
		resetUnusedChurchPercents();
		// When none of the four rates has ever been stored (all four are zero), the municipality
		// default and the slot rates found by addSlot are taken instead.
		if (this.taxData.municipalityPercent == 0 && this.taxData.churchPercent1 == 0
				&& this.taxData.churchPercent2 == 0 && this.taxData.churchPercent3 == 0) {
			this.taxData.municipalityPercent = this.defaultRates.taxRate;
			this.taxData.churchPercent1 = municipalityValues[0];
			this.taxData.churchPercent2 = municipalityValues[1];
			this.taxData.churchPercent3 = municipalityValues[2];
		}
		//Steuer berechnen
		currentResult = TaxTable.forYear(taxData.year);
		
		// currentResult now holds the lookup for the tax year; its income figures feed the
		// base-values panel and values[0] to values[2].
		incomeTaxRate.setText(taxData.incomeTariff);
		
		taxableIncome.setValue(currentResult.taxableIncome);
		// A zero rate is shown without decimals, any other rate with four.
		incomeRate.setDecimals(currentResult.rate == 0.0D ? 0
				: 4);
		incomeRate.setValue(currentResult.rate);
		simpleIncomeTax.setValue(currentResult.simpleIncomeTax);
		
		//Steuerbares Einkommen normal
		double pensionIncome = TaxData.AppContext.calculator.getPrivilegedTaxableIncome();
		// The normal and privileged rows appear only when the calculator reports a non-zero
		// privileged taxable income.
		taxableIncomeNormal.setVisible(pensionIncome != 0);
		taxableIncomeNormalLabel.setVisible(pensionIncome != 0);
		// Normal income is the total taxable income minus the privileged part, clamped at zero:
		// 80000 minus 30000 gives 50000, while 20000 minus 30000 gives 0.
		double normalIncome = currentResult.taxableIncome - pensionIncome;
		if (normalIncome < 0) {
			normalIncome = 0;
		}
		taxableIncomeNormal.setValue(normalIncome);
		
		//Einkommenssteuer normal
		simpleIncomeTaxNormal.setVisible(pensionIncome != 0);
		simpleIncomeTaxNormalLabel.setVisible(pensionIncome != 0);
		simpleIncomeTaxNormal.setValue(currentResult.incomeTaxNormal);
		// values[20] and values[21] keep the normal and privileged income tax alongside the other
		// results.
		this.taxData.values[20] = currentResult.incomeTaxNormal;
		
		//Steuerbares Einkommen privilegiert
		double summeRentnerIncome = pensionIncome;
		taxableIncomePrivileged.setVisible(summeRentnerIncome != 0);
		taxableIncomePrivilegedLabel.setVisible(summeRentnerIncome != 0);
		taxableIncomePrivileged.setValue(TaxData.AppContext.calculator.getPrivilegedTaxableIncome());
		
		//Einkommenssteuer privilegiert
		simpleIncomeTaxPrivileged.setVisible(summeRentnerIncome != 0);
		simpleIncomeTaxPrivilegedLabel.setVisible(summeRentnerIncome != 0);
		simpleIncomeTaxPrivileged.setValue(currentResult.incomeTaxPrivileged);
		this.taxData.values[21] = currentResult.incomeTaxPrivileged;
		// The fire-service tax is set here but copied into values[12] only after the canton tax,
		// by reading this field back.
		fireServiceTax.setValue(TaxData.CivilStatus.getFireTaxBase());
		// values[0] to values[2]: taxable income, rate and simple income tax from the year lookup.
		this.taxData.values[0] = currentResult.taxableIncome;
		this.taxData.values[1] = currentResult.rate;
		this.taxData.values[2] = currentResult.simpleIncomeTax;
		
		// Bundessteuer
		currentResult = TaxTable.forFederalIncome(taxData.federalIncome);
		
		// currentResult now holds the federal lookup; only its federal fields are read until the
		// wealth lookup replaces it.
		federalRate.setText(TaxData.CivilStatus.getFederalTariff());
		federalTaxableIncome.setValue(currentResult.federalTaxableIncome);
		privateParticipationRelief.setVisible(currentResult.privateParticipation != 0);
		privateParticipationLabel.setVisible(currentResult.privateParticipation != 0);
		// Reliefs are shown and stored negated: a private participation of 5000 appears as -5000
		// and goes to values[17]; business participation goes to values[18].
		privateParticipationRelief.setValue(currentResult.privateParticipation * -1);
		this.taxData.values[17] = currentResult.privateParticipation * -1;
		businessParticipationLabel.setVisible(currentResult.businessParticipation != 0);
		dividendRelief.setVisible(currentResult.businessParticipation != 0);
		dividendRelief.setValue(currentResult.businessParticipation * -1);
		this.taxData.values[18] = currentResult.businessParticipation * -1;
		// The row for income after privileged taxation is shown when either relief is non-zero,
		// and its value goes to values[19].
		dividendLabel.setVisible(currentResult.privateParticipation != 0 || currentResult.businessParticipation != 0);
		taxAfterPrivilegedTaxation.setVisible(currentResult.privateParticipation != 0 || currentResult.businessParticipation != 0);
		taxAfterPrivilegedTaxation.setValue(currentResult.taxAfterPrivileged);
		this.taxData.values[19] = currentResult.taxAfterPrivileged;
		federalDirectTaxGross.setValue(currentResult.federalTax);
		// 251 per dependent: with 2 dependents the deduction is 502, shown as -502.
		final double childAbzug = (TaxData.CivilStatus.countDependents()
				) * 251;
		childDeduction.setValue(-1 * childAbzug);
		// Clamped at zero: a federal tax of 400 less a deduction of 502 yields 0, not -102.
		double nachAbzug = currentResult.federalTax - childAbzug;
		if (nachAbzug < 0) {
			nachAbzug = 0;
		}
		federalTaxAfterDeduction.setValue(nachAbzug);
		// values[14] and values[15] hold federal taxable income and gross federal tax; the net
		// amount is not stored here, because recalculate reads it from federalTaxAfterDeduction
		// into values[16].
		this.taxData.values[14] = currentResult.federalTaxableIncome;
		this.taxData.values[15] = currentResult.federalTax;
		
		// currentResult now holds the wealth lookup, which fills the wealth rows and values[3] to
		// values[5].
		currentResult = TaxTable.forWealth(taxData.wealthKey);
		taxableWealth.setValue(currentResult.taxableWealth);
		wealthRate.setValue(currentResult.wealthRate);
		if (currentResult.wealthRate == 0.0D) {
			wealthRate.setDecimals(0);
		}
		wealthTax.setValue(currentResult.wealthTax);
		if (currentResult.wealthTax == 0.0D) {
			wealthTax.setDecimals(0);
		}
		this.taxData.values[3] = currentResult.taxableWealth;
		this.taxData.values[4] = currentResult.wealthRate;
		this.taxData.values[5] = currentResult.wealthTax;
		// values[6] is the simple income tax plus the simple wealth tax: 3000 plus 500 gives 3500,
		// the base for all percentage taxes below.
		this.taxData.values[6] = this.taxData.values[2] + this.taxData.values[5];
		totalSimpleTax.setValue(this.taxData.values[6]);
		if (this.taxData.values[6] == 0.0D) {
			totalSimpleTax.setDecimals(0);
		}
		
		// The canton rate is the fixed value 112, used for both the display and the computation in
		// values[7].
		cantonPercent.setValue(112);
		municipalityPercent.setValue(this.taxData.municipalityPercent);
		// Each rate field is mirrored into values[8] to values[11] so that recalculate and the
		// verifier work from the same numbers.
		this.taxData.values[8] = taxData.municipalityPercent;
		churchPercent1.setValue(this.taxData.churchPercent1);
		this.taxData.values[9] = this.taxData.churchPercent1;
		churchPercent2.setValue(this.taxData.churchPercent2);
		this.taxData.values[10] = this.taxData.churchPercent2;
		churchPercent3.setValue(this.taxData.churchPercent3);
		this.taxData.values[11] = this.taxData.churchPercent3;
		// Canton tax is values[6] / 100 * 112 before rounding by roundToFiveRappen: a base of 3500
		// gives 3920.
		this.taxData.values[7] = AppUtils.roundToFiveRappen(this.taxData.values[6] / 100.0D * 112);
		cantonTax.setValue(this.taxData.values[7]);
		
		this.taxData.values[12] = (fireServiceTax.getValue());
		// Runs after the rate fields are set, so a slot without a type is disabled and its field
		// text forced to "0" whatever value was just set.
		updateMunicipalityLabels();
		// First computation of the municipal, church and total amounts from the values filled
		// above.
		recalculate();
		/*** ask to use municipality's default rates ***/
		if (this.taxData.municipalityPercent != defaultRates.taxRate ||
				this.taxData.churchPercent1 != getMunicipalityValue(0) ||
				this.taxData.churchPercent2 != getMunicipalityValue(1) ||
				this.taxData.churchPercent3 != getMunicipalityValue(2)) {
			// Asked whenever the current municipal or any church rate differs from the
			// municipality's default or a slot's default, including right after the defaults were
			// stored.
			MessageDialog dlg = new MessageDialog(parentWin, LOAD_RATES_PROMPT,
					"Bestätigung", 1,
					DialogListener.JA_NEIN);
			// A result of 1 writes the defaults into both the fields and values[8] to values[11],
			// then recalculates; any other result keeps the current rates.
			if (dlg.getResult() == 1) {
				this.municipalityPercent.setValue(defaultRates.taxRate);
				this.taxData.values[8] = defaultRates.taxRate;
				this.churchPercent1.setValue(getMunicipalityValue(0));
				this.taxData.values[9] = getMunicipalityValue(0);
				this.churchPercent2.setValue(getMunicipalityValue(1));
				this.taxData.values[10] = getMunicipalityValue(1);
				this.churchPercent3.setValue(getMunicipalityValue(2));
				this.taxData.values[11] = getMunicipalityValue(2);
				recalculate();
			}
		}
	}

	private static final int MAX_MUNICIPALITIES = 3;
	
	/**
	 * The three arrays are parallel, indexed by slot 0 to 2: name, default rate and type. A type
	 * of -1 marks a slot that addSlot has not filled.
	 */
	private final String[] selectedMunicipalities = new String[MAX_MUNICIPALITIES];
	private final int[] municipalityValues = new int[MAX_MUNICIPALITIES];
	private final int[] municipalityTypes = {-1,-1,-1};
	/*
	 * Puts the given name into the first free of the three church slots and
	 * stores its tax rate and type. Returns false if the name is empty, the
	 * excluded confession or already present.
	 */
	private boolean addSlot(String municipalityName, boolean check) {
		if (municipalityName == "" || municipalityName.equals(Steueroptionen.KONFESSIONEN[3]))
			return false;
		// already added?
		for (int i = 0; i < MAX_MUNICIPALITIES; i++) {
			// Names are compared ignoring case, so a spouse or child with the taxpayer's
			// confession does not take a second slot.
			if (this.selectedMunicipalities[i] != null) {
				if (this.selectedMunicipalities[i].equalsIgnoreCase(municipalityName)) {
					return false;
				}
			}
		}
		if (check && this.selectedMunicipalities[2] == null || AppUtils.isNullOrEmpty(this.selectedMunicipalities[2])) {
			// Looks for the first slot whose name is null or empty and fills that one.
			for (int i=0; i < MAX_MUNICIPALITIES; i++) {
				if (this.selectedMunicipalities[i] != null && !AppUtils.isNullOrEmpty(this.selectedMunicipalities[i])) {
					continue;
				}
				// The first three confessions take their rates from defaultRates and get types 0,
				// 1 and 2.
				if (municipalityName.equals(Steueroptionen.KONFESSIONEN[0])) {
					this.municipalityValues[i] = this.defaultRates.catholicRate;
					this.municipalityTypes[i] = 0;
				} else if (municipalityName.equals(Steueroptionen.KONFESSIONEN[1])) {
					this.municipalityValues[i] = this.defaultRates.reformedRate;
					this.municipalityTypes[i] = 1;
				} else if (municipalityName.equals(Steueroptionen.KONFESSIONEN[2])) {
					this.municipalityValues[i] = this.defaultRates.christCatholicRate;
					this.municipalityTypes[i] = 2;
				} else {
					// Any other name is looked up in Sonderkirchen, which supplies both the rate
					// and the type stored for the slot.
					Kirchgemeinde data = Sonderkirchen.getKirchgemeinde(municipalityName);
					if (data != null) {
						this.municipalityValues[i] = data.steuerfuss;
						this.municipalityTypes[i] = data.index;
					} else {
						assert false : "SKData darf in diesem Fall nicht NULL werden: Codefehler";
					}
				}
				// The name is stored and shown in the slot's label, and the method returns as soon
				// as one slot is filled.
				this.selectedMunicipalities[i] = municipalityName;
				switch (i) {
					case 0:
						this.municipalityNameLabel1.setText(selectedMunicipalities[i]);
						return true;
					case 1:
						this.municipalityNameLabel2.setText(selectedMunicipalities[i]);
						return true;
					case 2:
						this.municipalityNameLabel3.setText(selectedMunicipalities[i]);
						return true;
				}
			}
			return true;
		}
		return true;
	}

	private int getMunicipalityValue(int idx) {
		// Indices past the third slot read as 0; the callers in this class pass only 0 to 2.
		if (idx < municipalityValues.length) {
			return municipalityValues[idx];
		}
		return 0;
	}

	private void updateMunicipalityLabels() {
		// A slot counts as used when its type is 0 or greater. A used slot keeps its label and
		// rate; an unused one gets an empty label, a disabled field and the text "0".
		boolean t0 = municipalityTypes[0] >= 0;
		boolean t1 = municipalityTypes[1] >= 0;
		boolean t2 = municipalityTypes[2] >= 0;
		municipalityNameLabel1.setText(t0 ? municipalityNameLabel1.getText() : "");
		municipalityNameLabel2.setText(t1 ? municipalityNameLabel2.getText() : "");
		municipalityNameLabel3.setText(t2 ? municipalityNameLabel3.getText() : "");
		churchPercent1.setEnabled(t0);
		churchPercent2.setEnabled(t1);
		churchPercent3.setEnabled(t2);
		churchPercent1.setText(t0 ? churchPercent1.getText() : "0");
		churchPercent2.setText(t1 ? churchPercent2.getText() : "0");
		churchPercent3.setText(t2 ? churchPercent3.getText() : "0");
	}

	/*
	 * Clears the stored church percentage of every slot that has no rate.
	 */
	private void resetUnusedChurchPercents() {
		// municipalityValues is 0 both for a slot addSlot never filled and for a filled slot whose
		// rate is 0, so either case zeroes the stored percentage.
		if (municipalityValues[0] == 0) {
			taxData.churchPercent1 = 0;
		}
		if (municipalityValues[1] == 0) {
			taxData.churchPercent2 = 0;
		}
		if (municipalityValues[2] == 0) {
			taxData.churchPercent3 = 0;
		}
	}

	@Override
	public boolean abrechnen() {
		// Copies the rates back into taxData as ints, so a fraction is dropped: 12.7 becomes 12.
		// The slot types go along, -1 for unused slots. The method always returns true.
		taxData.municipalityPercent = (int)municipalityPercent.getValue();
		taxData.churchPercent1 = (int)churchPercent1.getValue();
		taxData.churchPercent2 = (int)churchPercent2.getValue();
		taxData.churchPercent3 = (int)churchPercent3.getValue();
		taxData.type1 = this.municipalityTypes[0];
		taxData.type2 = this.municipalityTypes[1];
		taxData.type3 = this.municipalityTypes[2];
		return true;
	}

	public void recalculate() {
		// Church amounts are split by the civil-status divisor and multiplied by the number of
		// members of that slot's type; an unused slot's rate in values[9] to values[11] is 0, so
		// its amount is 0.
		final int x = TaxData.CivilStatus.getDivisor();
		// Municipal tax is values[6] / 100 * municipal rate: a base of 3500 at rate 95 gives 3325
		// before rounding.
		municipalityTax.setValue(AppUtils.roundToFiveRappen(this.taxData.values[6] / 100.0D * taxData.values[8]));
		// Example before rounding: base 2000, rate 20, divisor 2, one member gives 2000 / 100 * 20
		// = 400, then / 2 = 200, then * 1 = 200.
		churchTax1.setValue(AppUtils.roundToFiveRappen(
				this.taxData.values[6] / 100.0D * this.taxData.values[9] / x * TaxData.CivilStatus.getMemberCount(municipalityTypes[0])));
		churchTax2.setValue(AppUtils.roundToFiveRappen(
				this.taxData.values[6] / 100.0D * this.taxData.values[10] / x * TaxData.CivilStatus.getMemberCount(municipalityTypes[1])));
		churchTax3.setValue(AppUtils.roundToFiveRappen(
				this.taxData.values[6] / 100.0D * this.taxData.values[11] / x * TaxData.CivilStatus.getMemberCount(municipalityTypes[2])));
		// values[13] adds canton tax, the municipal and church amounts read back from their
		// fields, and the fire tax in values[12]; values[16] then adds the net federal tax read
		// from its field.
		this.taxData.values[13] = this.taxData.values[7] + municipalityTax.getValue() + churchTax1.getValue() 
				 + churchTax2.getValue() + churchTax3.getValue() + this.taxData.values[12];
		cantonMunicipalityTotal.setValue(this.taxData.values[13]);
		this.taxData.values[16] = this.taxData.values[13] + federalTaxAfterDeduction.getValue();
	}

	@Override
	public void setNames() {
		// Gives the page and each result field a fixed dotted name. It relies on the constructor
		// having created the fields that are not set at declaration.
		setName("Steuerberechnung");
		incomeTaxRate.setName("Steuerberechnung.Grundlagen.Einkommenssteuertarif");
		taxableIncome.setName("Steuerberechnung.Grundlagen.SteuerbaresEinkommen");
		taxableIncomePrivileged.setName("Steuerberechnung.Grundlagen.SteuerbaresEinkommen.Privilegiert");
		taxableIncomeNormal.setName("Steuerberechnung.Grundlagen.SteuerbaresEinkommen.Normal");
		incomeRate.setName("Steuerberechnung.Grundlagen.Tarifsatz.Einkommen");
		simpleIncomeTax.setName("Steuerberechnung.Grundlagen.EinfEinkommenssteuer");
		simpleIncomeTaxPrivileged.setName("Steuerberechnung.Grundlagen.EinfEinkommenssteuer.Privilegiert");
		simpleIncomeTaxNormal.setName("Steuerberechnung.Grundlagen.EinfEinkommenssteuer.Normal");
		taxableWealth.setName("Steuerberechnung.Grundlagen.SteuerbaresVermmögen");
		wealthRate.setName("Steuerberechnung.Grundlagen.Tarifsatz.Vermögen");
		wealthTax.setName("Steuerberechnung.Grundlagen.Vermögenssteuer");
		totalSimpleTax.setName("Steuerberechnung.Grundlagen.TotalEinfacheSteuer");
		cantonPercent.setName("Steuerberechnung.Kanton.Proz");
		cantonTax.setName("Steuerberechnung.Kanton.Steuer");
		municipalityPercent.setName("Steuerberechnung.Gemeinde.Proz");
		municipalityTax.setName("Steuerberechnung.Gemeinde.Steuer");
		churchPercent1.setName("Steuerberechnung.Kirche-1.Proz");
		churchTax1.setName("Steuerberechnung.Kirche-1.Steuer");
		churchPercent2.setName("Steuerberechnung.Kirche-2.Proz");
		churchTax2.setName("Steuerberechnung.Kirche-2.Steuer");
		churchPercent3.setName("Steuerberechnung.Kirche-3.Proz");
		churchTax3.setName("Steuerberechnung.Kirche-3.Steuer");
		fireServiceTax.setName("Steuerberechnung.Feuerwehr.Steuer");
		cantonMunicipalityTotal.setName("Steuerberechnung.Kanton-Gemeinde.Total");
		childDeduction.setName("SteuerberechnungBund.Kinderabzug");
		federalRate.setName("Steuerberechnung.Bund.Tarif");
		federalTaxableIncome.setName("Steuerberechnung.Bund.SteuerbaresEinkommen");
		federalDirectTaxGross.setName("Steuerberechnung.Bund.DirekteBundessteuer.Brutto");
		federalTaxAfterDeduction.setName("Steuerberechnung.Bund.DirekteBundessteuer.Netto");
		taxAfterPrivilegedTaxation.setName("Steuerberechnung.NachPrivilegierterBesteuerung");
		dividendRelief.setName("Steuerberechnung.Dividendenentlastung");
	}
}
