/*
 * Provides the editor for one fund position held in a Bond object. It has two tabs: an
 * identification, tax value and income form, and a movements table. BezeichnungPanel.einrichten
 * copies fondsData into the form fields. Nearly every edit then ends in updateState, which
 * recomputes the CHF values, shows or hides the currency and date fields, and re-validates the
 * income rows. A Kursliste lookup can replace the user's input with catalogue data and lock the
 * identification fields. On confirmation, BezeichnungPanel.abrechnen writes the fields back into
 * fondsData and validates them, and the dialog's abrechnen then runs a holdings check. The income
 * rows are CouponRow panels chained through their next field, so enabling, disabling and decimal
 * changes pass from one row to the rows after it.
 */
package ch.beldador.et.ag.aktieoption;

import ch.beldador.compos.CheckBox;
import ch.beldador.compos.CompoLib;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.combo.IdComboBox;
import ch.beldador.compos.buttons.DialogButtons.KurslisteButton;
import ch.beldador.compos.dialog.DialogListener;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.compos.input.DateField;
import ch.beldador.compos.input.DateField.DateRangeVerifier;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.NumberField;
import ch.beldador.compos.input.NumberField.ExactInputVerifier;
import ch.beldador.compos.input.TextField;
import ch.beldador.et.tax.utils.Limits;
import ch.beldador.et.tax.utils.Steueroptionen;
import ch.beldador.et.ag.utils.data.TaxData.AppContext;
import ch.beldador.et.ag.utils.data.TaxData.AppSettings;
import ch.beldador.et.ag.gui.assets.editor.PositionHeaderPanel;
import ch.beldador.et.ag.utils.securities.positions.Bond;
import ch.beldador.et.ag.utils.data.securities.positions.PositionCheck;
import ch.beldador.et.ag.utils.securities.positions.Security;
import ch.beldador.et.ag.utils.securities.positions.Transaction;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.dialogs.BaseDialog;
import ch.beldador.et.lib.kursliste.DlgKursliste;
import ch.beldador.et.lib.kursliste.KLDataType;
import ch.beldador.et.lib.kursliste.Kursliste;
import ch.beldador.et.lib.kursliste.Kurslistendaten;
import ch.beldador.et.lib.kursliste.PnlKursliste;
import ch.beldador.et.lib.kursliste.Waehrung;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.types.Location;
import ch.beldador.logging.Log;

import java.awt.BorderLayout;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.ParseException;
import java.util.EnumSet;

import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/** Dialog für Fonds. */
public class FondsDialog extends BaseDialog<Bond> {
	/**
	 * First tab. abrechnen searches its couponRows to move focus to the row named by a holdings
	 * conflict.
	 */
	final BezeichnungPanel bezeichnungPanel;
	final ZugangAbgangPanel zugangPanel;
	/**
	 * The edited position, cast from the constructor argument. Both inner panels read it while
	 * they are built, and BezeichnungPanel.abrechnen writes the form back into it.
	 */
	final Bond fondsData;
	
	/**
	 * fondsData must be assigned before either panel is created, because BezeichnungPanel's field
	 * initializers size couponRows from fondsData.rows and build the header from it. A non-Bond
	 * argument fails here with a ClassCastException.
	 */
	public FondsDialog(Object data) {
		super(data);
		fondsData = (Bond)data;
		zugangPanel = new ZugangAbgangPanel(fondsData);
		bezeichnungPanel = new BezeichnungPanel();
	}

	@Override
	protected void addTabs() {
		// The tab order matters: abrechnen selects index 0 to bring this tab forward when it
		// reports a conflicting income row.
		tabbedPane.addTab("Bezeichnung/Werte", bezeichnungPanel);
		tabbedPane.addTab("Zu-/Abgänge", zugangPanel);
	}

	@Override
	public void setNames() {
		this.setName("Fonds.Dialog");
		bezeichnungPanel.setNames();
		zugangPanel.setNames();
	}

	@Override
	public boolean abrechnen() {
		if (super.abrechnen()) {
			try {
				PositionCheck pc = new PositionCheck(context);
				if (pc.isEmpty()) {
					return true;
				}
				if (HoldingsCheck.check(pc)) {
					// The conflict row's position is compared with each CouponRow's rowIndex. The
					// index is the same in couponRows and fondsData.rows, so a match puts focus on
					// that row's quantity field.
					Security.Row row = pc.getConflictRow();
					for (int i = 0; i < bezeichnungPanel.couponRows.length; i++) {
						if (bezeichnungPanel.couponRows[i].rowIndex==row.position) {
							tabbedPane.setSelectedIndex(0);
							bezeichnungPanel.couponRows[i].anzahlField.requestFocusInWindow();
							return false;
						}
					}
					// If no coupon row matches the conflict position, the dialog still refuses to
					// close, but focus does not move.
					return false;
				}
				return true;
			} catch (ParseException e) {
				Log.error("Parsing-Fehler in Bestandesplausibilisierung", getClass(), e);
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Movements tab: a MovementTablePanel on the dialog's fondsData, given the transaction
	 * columns, fund-specific labels and quantity precision.
	 */
	public class ZugangAbgangPanel extends MovementTablePanel {
		
		public ZugangAbgangPanel(Bond security) {
			super(fondsData);
		}

		@Override
		public String[] getColumnNames () {
			return Transaction.columnNames;
		}
		
		@Override
		public String getAnzahlLabel() {
			return "Stückzahl";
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
			// The subtitle reads the tax year each time it is built, so it follows the current
			// AppSettings value.
			return "Zu-/Abgänge im Jahr "+AppSettings.getTaxYear();
		}

		@Override
		public int getDecimalPlaces() {
			// Three decimals, the same precision BezeichnungPanel uses for its quantity fields, so
			// fractional fund units shown in both tabs agree.
			return 3;
		}
		
	}
	
	/**
	 * Main form tab. It holds the identification fields, the foreign-currency choice, the tax
	 * value at the reference date, and one CouponRow per entry in fondsData.rows for the income
	 * dates.
	 */
	public class BezeichnungPanel extends ActionSets {
		/**
		 * Groups the inland and foreign buttons. Their values are Location codes, which einrichten
		 * and abrechnen translate to and from fondsData's location.
		 */
		RadioGroup anlageGroup = new RadioGroup();
		private final JPanel headerPanel = new PositionHeaderPanel(fondsData);
		private final JLabel depotBankLabel = new JLabel();
		private final TextField depotBankField = new TextField();
		private final JPanel detailPanel = new JPanel();
		/**
		 * When cleared, only the first income row is visible. Checking it lets updateState show
		 * every row and turn on horizontal scrolling.
		 */
		final CheckBox mehrereCoupontermineBox = new CheckBox();
		private final JLabel anzahlPerTerminLabel = new JLabel();
		private final JLabel kursLabel = new JLabel("Kurs");
		private final JLabel faelligkeitLabel = new JLabel();
		private final JLabel steuerbarLabel = new JLabel();
		private final JLabel steuerbarEinheitLabel = new JLabel("steuerbar/Stk. in CHF");
		private final JLabel steuerbarTotalLabel = new JLabel();
		private final JPanel ertragLabelPanel = new JPanel();
		private final JPanel ertragPanel = new JPanel();
		private final JLabel valorLabel = new JLabel();
		TextField valorField = new TextField();
		TextField titel1Field = new TextField();
		private final KurslisteButton kurslisteButton = new KurslisteButton();
		TextField titel2Field = new TextField();
		IdComboBox artCombo = new IdComboBox();
		final JLabel ausgabeLabel = new JLabel("Ausgabe am ");
		final JLabel verfallLabel = new JLabel("Verfall am ");
		final DateField vonField = new DateField();
		final DateField bisField = new DateField();
		private final JLabel artLabel = new JLabel();
		RadioButton inlandBox = new RadioButton();
		final RadioButton auslandBox = new RadioButton();
		final CheckBox fremdwaehrungCheck = new CheckBox();
		final JPanel fremdwaehrungPanel = new JPanel();
		final JLabel einheitLabel = new JLabel();
		final NumField einheitField = new NumField();
		/**
		 * The currency combo is built with the foreign-currency check box that controls it.
		 */
		final Waehrung.CboWaehrung waehrungCombo =
			new Waehrung.CboWaehrung(fremdwaehrungCheck);
		private final JPanel bottomPanel = new JPanel();
		private final JLabel anzahlLabel = new JLabel();
		final NumField anzahlField = new NumField();
		private final JLabel steuerwertLabel = new JLabel();
		private final JLabel stwProStkLabel = new JLabel();
		private final JLabel stwInChfLabel = new JLabel();
		final NumberField stwProStkFwField = new NumberField();
		final JLabel kursFwLabel = new JLabel("Kurs");
		final NumberField kursStwField = new NumberField();
		final NumField stwProStkChfField = new NumField();
		final NumField steuerwertChfField = new NumField();
		final CheckBox steuerwertNullBox = new CheckBox();
		private final JPanel vermoegenPanel = new JPanel();
		/**
		 * One row per fondsData.rows entry. The constructor fills the array, and each row's
		 * rowIndex is its position, which the rows also use to reach their fondsData.rows entry.
		 */
		final CouponRow[] couponRows =
			new CouponRow[fondsData.rows.length];
		private final JPanel ertragCenterPanel = new JPanel();
		final JScrollPane couponScroll = new JScrollPane();
		/**
		 * Shared by the identification fields once updateEnabled has locked them. A click shows
		 * the imported-data warning next to the clicked component, or with no anchor if the source
		 * is not a Component.
		 */
		MouseListener mouseListener = new MouseAdapter () {
			@Override
			public void mouseClicked (MouseEvent e) {
				MessageDialog.showImportedWarning(
					e.getSource() instanceof Component ?
						(Component)e.getSource() : null
				);
			}
		};
		/**
		 * Keeps updateEnabled from adding mouseListener more than once. updateEnabled runs in
		 * einrichten and again after each accepted Kursliste import.
		 */
		boolean listenersAttached = false;
		
		public BezeichnungPanel() {
			// Rows are built from last to first so each constructor can receive its already
			// created successor. r stays at the last index, so only the last row gets null as
			// next. With three rows: row 2 gets null, row 1 gets row 2, and row 0 gets row 1.
			for (int r = couponRows.length-1, i=couponRows.length-1; i>=0; --i) {
				couponRows[i] = couponRows[i] = new CouponRow(i, r==i ? null : couponRows[i+1]);
			}
			setLayout(new GridBagLayout());
			GridBagConstraints g1 = new GridBagConstraints();
			// The outer grid stacks the header (y 0), details (1), currency (2), assets (20),
			// income (21) and a bottom filler (22). GridBagLayout only orders by gridy, so the
			// gaps between values do not create empty rows.
			g1.fill = GridBagConstraints.HORIZONTAL; g1.gridy = 0; g1.gridx = 0;
			this.add(headerPanel, g1);
			GridBagConstraints g66 = new GridBagConstraints();
			g66.gridy = 1; g66.gridx = 0; g66.weightx = 1; g66.fill = GridBagConstraints.BOTH;
			detailPanel.setBorder(createTitledBorder());
			this.add(detailPanel, g66);
			detailPanel.setLayout(new GridBagLayout());
			GridBagConstraints g67 = new GridBagConstraints();
			g67.insets = new Insets(0, 0, 0, 10);
			g67.gridwidth = 1; g67.anchor = GridBagConstraints.WEST; g67.gridy = 1; g67.gridx = 0;
			GridBagConstraints g68 = new GridBagConstraints();
			g68.anchor = GridBagConstraints.WEST; g68.gridx = 0; g68.gridy = 0;
			detailPanel.add(depotBankLabel, g68);
			depotBankLabel.setText("Depot-Bank");
			GridBagConstraints g69 = new GridBagConstraints();
			g69.anchor = GridBagConstraints.WEST; g69.gridy = 0; g69.gridx = 2;
			detailPanel.add(depotBankField, g69);
			depotBankField.setColumns(4);
			// The depot bank code is capped at three characters. The field shows only when
			// AppContext.securities.flagRecalc is set, see einrichten.
			depotBankField.setMaxLength(3);
			detailPanel.add(valorLabel, g67);
			valorLabel.setText("Valoren-Nr.(oder ISIN)/Bezeichnung");
			GridBagConstraints g73 = new GridBagConstraints();
			g73.fill = GridBagConstraints.HORIZONTAL; g73.gridy = 1; g73.gridx = 1;
			detailPanel.add(valorField, g73);
			// Twelve characters fit a full ISIN. initListeners further restricts input to ASCII
			// letters and digits.
			valorField.setMaxLength(12); // falls ISIN
			valorField.setColumns(7);
			valorField.setToolTipText("Bei Unklarheiten bitte Bank anfragen");
			GridBagConstraints g74 = new GridBagConstraints();
			g74.fill = GridBagConstraints.HORIZONTAL; g74.weightx = 1.0; g74.gridy = 1; g74.gridx = 2; g74.gridwidth = 2;
			detailPanel.add(titel1Field, g74);
			titel1Field.setMaxLength(30);
			GridBagConstraints g76 = new GridBagConstraints();
			g76.insets = new Insets(0, 10, 0, 0);
			g76.gridy = 1; g76.gridx = 4;
			detailPanel.add(kurslisteButton, g76);
			GridBagConstraints g75 = new GridBagConstraints();
			g75.fill = GridBagConstraints.HORIZONTAL; g75.gridwidth = 3; g75.gridy = 2; g75.gridx = 1;
			detailPanel.add(titel2Field, g75);
			titel2Field.setMaxLength(30);
			GridBagConstraints g78 = new GridBagConstraints();
			g78.gridwidth = 2; g78.anchor = GridBagConstraints.WEST;
			g78.gridy = 3; g78.gridx = 0;
			detailPanel.add(artLabel, g78);
			artLabel.setText("Art");
			GridBagConstraints g80a = new GridBagConstraints();
			g80a.gridwidth = 3; g80a.fill = GridBagConstraints.HORIZONTAL;
			g80a.gridy = 3; g80a.gridx = 1;
			detailPanel.add (artCombo, g80a);
			GridBagConstraints g80 = new GridBagConstraints();
			g80.gridy = 4; g80.gridx = 0; g80.anchor = GridBagConstraints.WEST;
			detailPanel.add(ausgabeLabel, g80);
			GridBagConstraints g86 = new GridBagConstraints();
			g86.gridy = 4; g86.gridx = 1; g86.anchor = GridBagConstraints.WEST;
			detailPanel.add(vonField, g86);
			// An issue date cannot lie after the reference date. The maturity field below accepts
			// a wider range, which allows future maturities.
			vonField.setRange("1.1.1900", AppSettings.getReferenceDate());
			vonField.setColumns(7);
			GridBagConstraints g87 = new GridBagConstraints();
			g87.gridy = 4; g87.gridx = 2; g87.weightx = 0.5; g87.anchor = GridBagConstraints.EAST;
			detailPanel.add(verfallLabel, g87);
			GridBagConstraints g88 = new GridBagConstraints();
			g88.gridy = 4; g88.gridx = 3; g88.anchor = GridBagConstraints.EAST;
			detailPanel.add(bisField, g88);
			bisField.setRange("1.1.1900", "01.01.2100");
			bisField.setColumns(7);
			GridBagConstraints g79 = new GridBagConstraints();
			g79.insets = new Insets(0, 0, 0, 10);
			g79.anchor = GridBagConstraints.WEST; g79.gridy = 5; g79.gridx = 0;
			detailPanel.add(inlandBox, g79);
			inlandBox.setMargin(new Insets(2, 0, 2, 2));
			inlandBox.setText("inländisch (mit VST)");
			GridBagConstraints g81 = new GridBagConstraints();
			g81.gridwidth = 2; g81.anchor = GridBagConstraints.WEST; g81.gridy = 5; g81.gridx = 1;
			detailPanel.add(auslandBox, g81);
			auslandBox.setText("ausländisch (ohne VST)");
			
			fremdwaehrungPanel.setLayout(new GridBagLayout());
			GridBagConstraints g21 = new GridBagConstraints();
			g21.fill = GridBagConstraints.HORIZONTAL;
			g21.gridx = 0; g21.gridy = 2;
			this.add(fremdwaehrungPanel, g21);
			fremdwaehrungPanel.setBorder(createTitledBorder());
			fremdwaehrungPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			fremdwaehrungCheck.setText("Eingabe in Fremdwährung");
			fremdwaehrungPanel.add(fremdwaehrungCheck);
			fremdwaehrungCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 18));
			fremdwaehrungPanel.add(waehrungCombo);
			einheitLabel.setText("     Einheit ");
			fremdwaehrungPanel.add(einheitLabel);
			// Placeholder for the currency unit. The field is read-only, and updateCurrencyLabels
			// replaces the text with the selected currency's unit.
			einheitField.setText("100");
			einheitField.setEnabled(false);
			fremdwaehrungPanel.add(einheitField);
			// Switching the input currency invalidates every amount tied to the old one. If the
			// currency, rate, CHF tax value and first row's rate and income are all empty, or the
			// user agrees to discard, those values are cleared in every row. Otherwise the check
			// box is flipped back. Either way the form is refreshed, and fillKurs puts a daily
			// rate into any row whose rate is now empty.
			fremdwaehrungCheck.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if ((waehrungCombo.isClear() && kursStwField.isClear() &&
							 stwProStkChfField.isClear() && couponRows[0].ertragProStkFwField.isClear()
							 && couponRows[0].kursField.isClear()) || MessageDialog.confirmDiscardDefault()) {
						waehrungCombo.clearValue();
						kursStwField.clearValue();
						stwProStkFwField.clearValue();
						for (int i=0; i<couponRows.length; ++i) {
							couponRows[i].kursField.clearValue();
							couponRows[i].ertragProStkFwField.clearValue();
						}
					} else {
						fremdwaehrungCheck.setSelected(!fremdwaehrungCheck.isSelected());
					}
					updateState();
					for (int i=0; i<couponRows.length; ++i) {
						couponRows[i].fillKurs();
					}
				}
			});
			// The year-end rate of the new currency replaces the tax-value rate only if the field
			// is empty or still holds the previous currency's year-end rate within 1e-5. A rate
			// the user typed is kept. Example: old year-end rate 1.08 with the field at 1.08, so
			// it is replaced; with the field at 1.10 it stays. oldItem is updated last so the
			// comparison uses the previous currency.
			waehrungCombo.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					final Waehrung oldWaehrung = (Waehrung) waehrungCombo.oldItem;
					if (kursStwField.isClear() || (oldWaehrung!=null &&
							Math.abs(oldWaehrung.getJahresendkurs() - kursStwField.getValue()) < 1e-5)) {
						kursStwField.setValue(waehrungCombo.getWaehrung().getJahresendkurs());
					}
					for (int i=0; i<couponRows.length; ++i) {
						couponRows[i].fillKurs();
					}
					updateState();
					waehrungCombo.oldItem = waehrungCombo.getWaehrung();
				}
			});
			GridBagConstraints g46 = new GridBagConstraints();
			// The bottom filler gets all the extra vertical space, which keeps the sections packed
			// at the top.
			g46.weighty = 1.0; g46.gridy = 22; g46.gridx = 0;
			GridBagConstraints g22 = new GridBagConstraints();
			g22.fill = GridBagConstraints.HORIZONTAL; g22.gridy = 20; g22.gridx = 0;
			vermoegenPanel.setBorder(createTitledBorder("Vermögen per "+AppSettings.getReferenceDate()));
			this.add(vermoegenPanel, g22);
			vermoegenPanel.setLayout(new GridBagLayout());
			GridBagConstraints g27 = new GridBagConstraints();
			g27.anchor = GridBagConstraints.WEST;
			g27.gridy = 0; g27.gridx = 0;
			vermoegenPanel.add(anzahlLabel, g27);
			anzahlLabel.setText("Anzahl");
			GridBagConstraints g31 = new GridBagConstraints();
			g31.fill = GridBagConstraints.HORIZONTAL;
			g31.gridy = 0; g31.gridx = 1;
			vermoegenPanel.add(anzahlField, g31);
			// Quantities range from 0 to 99,999,999 with three decimals, matching the quantity
			// field of each income row.
			anzahlField.setMinValue(0);
			anzahlField.setMaxValue(9.9999999E07);
			anzahlField.setDecimals(3);
			GridBagConstraints g35 = new GridBagConstraints();
			g35.fill = GridBagConstraints.NONE; g35.anchor = GridBagConstraints.WEST; g35.gridy = 1; g35.gridx = 0;
			vermoegenPanel.add(stwProStkLabel, g35);
			GridBagConstraints g37 = new GridBagConstraints();
			g37.fill = GridBagConstraints.HORIZONTAL; g37.gridy = 1; g37.gridx = 1;
			vermoegenPanel.add(stwProStkFwField, g37);
			stwProStkFwField.setMinValue(0);
			stwProStkFwField.setMaxValue(9.9999999E07);
			stwProStkFwField.setDecimals(3);
			GridBagConstraints g47 = new GridBagConstraints();
			g47.gridy = 0; g47.gridx = 2;
			vermoegenPanel.add(kursFwLabel, g47);
			GridBagConstraints g50 = new GridBagConstraints();
			g50.gridy = 1; g50.gridx = 2;
			vermoegenPanel.add(kursStwField, g50);
			// The exchange rate has five decimals, the same as each income row's rate field.
			kursStwField.setDecimals(5);
			GridBagConstraints g54 = new GridBagConstraints();
			g54.gridy = 0; g54.gridx = 3;
			vermoegenPanel.add(stwInChfLabel, g54);
			stwInChfLabel.setText("Stw/Stk in CHF");
			GridBagConstraints g40 = new GridBagConstraints();
			g40.gridy = 1; g40.gridx = 3;
			vermoegenPanel.add(stwProStkChfField, g40);
			// The CHF per-unit value and total are not editable. updateStwValues derives them from
			// quantity, per-unit value and rate.
			stwProStkChfField.setMaxValue(Double.MAX_VALUE);
			stwProStkChfField.setEnabled(false);
			stwProStkChfField.setDecimals(2);
			GridBagConstraints g45 = new GridBagConstraints();
			g45.gridy = 0; g45.gridx = 4;
			vermoegenPanel.add(steuerwertLabel, g45);
			steuerwertLabel.setText("Steuerwert");
			GridBagConstraints g43 = new GridBagConstraints();
			g43.gridy = 1; g43.gridx = 4;
			vermoegenPanel.add(steuerwertChfField, g43);
			steuerwertChfField.setMaxValue(Double.MAX_VALUE);
			steuerwertChfField.setEnabled(false);
			GridBagConstraints g42 = new GridBagConstraints();
			g42.insets = new Insets(0, 10, 0, 0); g42.anchor = GridBagConstraints.WEST; g42.weightx = 1.0; g42.gridy = 1; g42.gridx = 5;
			vermoegenPanel.add(steuerwertNullBox, g42);
			steuerwertNullBox.setText("Steuerwert = 0");
			GridBagConstraints g58 = new GridBagConstraints();
			g58.weightx = 1.0; g58.gridy = 1; g58.gridx = 6;
			// An empty panel with all the horizontal weight in the last column pushes the asset
			// fields to the left.
			vermoegenPanel.add(new JPanel(), g58);
			
			GridBagConstraints g23 = new GridBagConstraints();
			g23.fill = GridBagConstraints.BOTH;
			g23.anchor = GridBagConstraints.WEST;
			g23.weightx = 1; g23.gridy = 21; g23.gridx = 0;
			this.add(ertragPanel, g23);
			ertragPanel.setLayout(new BorderLayout());
			ertragPanel.setBorder(createTitledBorder("Ertrag"));
			JPanel pnlCouponHeadline = new JPanel();
			pnlCouponHeadline.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			mehrereCoupontermineBox.setText("mehrere Coupontermine  ");
			pnlCouponHeadline.add(mehrereCoupontermineBox);
			ertragPanel.add(pnlCouponHeadline, BorderLayout.NORTH);
			anzahlPerTerminLabel.setText("Anzahl per Termin");
			faelligkeitLabel.setText("Fälligkeitstermin");
			steuerbarTotalLabel.setText("steuerbar Total in CHF ");
			
			ertragPanel.add(ertragCenterPanel, BorderLayout.CENTER);
			ertragCenterPanel.setLayout(new GridBagLayout());
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints4.fill = GridBagConstraints.NONE;
			gridBagConstraints4.weightx = 0.0;
			gridBagConstraints4.gridx = 0; gridBagConstraints4.gridy = 0;
			// The label column sits at grid x 0. initListeners adds the scrolling coupon rows at x
			// 1 beside it, and updateState rebuilds this label column to match the row layout.
			ertragCenterPanel.add(ertragLabelPanel, gridBagConstraints4);
			
			this.add(bottomPanel, g46);
			bottomPanel.setLayout(new GridBagLayout());
			
			// Listeners are attached only after all components and couponRows exist, because
			// initListeners places the coupon scroll pane and reads the rows. The currency labels
			// get their first text if a currency is already selected.
			initListeners ();
			updateCurrencyLabels();
		}
		
		/**
		 * Locks the identification, type, location, date and currency inputs when the position
		 * comes from the Kursliste or is generated. Nothing here enables them again. The
		 * multiple-dates box is also locked for Kursliste data, except when fondsData.mark is 1.
		 */
		void updateEnabled (boolean kl, boolean generated) {
			if (kl || generated) {
				if (!listenersAttached) {
					listenersAttached = true;
					valorField.addMouseListener(mouseListener);
					titel1Field.addMouseListener(mouseListener);
					titel2Field.addMouseListener(mouseListener);
				}
				valorField.setEnabled(false);
				titel1Field.setEnabled(false);
				titel2Field.setEnabled(false);
				artCombo.setEnabled(false);
				inlandBox.setEnabled(false);
				auslandBox.setEnabled(false);
				vonField.setEnabled(false);
				bisField.setEnabled(false);
				fremdwaehrungCheck.setEnabled(false);
			}
			if (kl && fondsData.mark!=1) {
				mehrereCoupontermineBox.setEnabled(false);
			}
		}

		void initListeners () {
			// The button is enabled according to AppSettings. einrichten reads this state to
			// decide whether automatic lookups stay allowed.
			kurslisteButton.setEnabled(AppSettings.isKurslisteEnabled());
			kurslisteButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					openKursliste();
				}
			});
			titel2Field.setWidth(CompoLib.getCharsWidth(titel2Field, 30));
			valorField.setAllowedChars("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz");
			JPanel viewPanel = new JPanel();
			// Coupon rows sit side by side in a scrolling viewport. Vertical scrolling is off
			// because updateState sizes the pane to one row's height plus the horizontal
			// scrollbar.
			couponScroll.setViewportView(viewPanel);
			couponScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			couponScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			couponScroll.setBorder(BorderFactory.createEmptyBorder());
			viewPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints4.weightx = 1.0;
			gridBagConstraints4.gridx = 1; gridBagConstraints4.gridy = 0;
			gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
			ertragCenterPanel.add(couponScroll, gridBagConstraints4);
			for (int i=0; i<couponRows.length; ++i) {
				// These asserts check the chain built in the constructor: array order equals
				// rowIndex, and the last row ends the chain.
				assert couponRows[i].rowIndex==i;
				viewPanel.add(couponRows[i]);
			}
			assert couponRows[couponRows.length-1].next==null;

			artCombo.setList(Steueroptionen.FONDS_ARTEN);
			// Only type id 3 uses issue and maturity dates, which updateState shows only for it.
			// Choosing any other type clears both dates, after asking if either holds a value. If
			// the user declines, the previous item is restored. Reselecting the same item does
			// nothing.
			artCombo.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (artCombo.oldItem == artCombo.getSelectedItem()) {return;}
					if (artCombo.getSelectedId()!=3) {
						if ((!vonField.isClear() || !bisField.isClear()) && !MessageDialog.confirmDiscardDefault()) {
							artCombo.setSelectedItem(artCombo.oldItem);
							return;
						}
						vonField.clearValue();
						bisField.clearValue();
					}
					artCombo.oldItem = artCombo.getSelectedIdListItem();
					updateState();
					smartPack();
				}
			});
			// Once the maturity year is the tax year or earlier, the per-unit tax value and the
			// zero box are cleared, after confirmation if either is set. Declining sends focus
			// back to the maturity field and skips the refresh. Example: a maturity year equal to
			// the tax year triggers this; the following year does not.
			bisField.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					if (bisField.hasValue() && bisField.getYear()<=AppSettings.getTaxYear()) {
						if (stwProStkFwField.isClear() && steuerwertNullBox.isClear() ||
								MessageDialog.confirmDiscardDefault()) {
							stwProStkFwField.clearValue();
							steuerwertNullBox.clearValue();
						} else {
							bisField.requestFocusInWindow();
							return;
						}
					}
					updateState();
				}
			});
			// The verifier is created only for its effect on the two date fields; no reference to
			// it is kept.
			new DateRangeVerifier(vonField, bisField,
					"Das Ausgabedatum muss kleiner sein als das Verfalldatum!",
					"Ausgabedatum", "Verfalldatum");

			inlandBox.setValue(Location.INLAND.getCode());
			auslandBox.setValue(Location.AUSLAND.getCode());
			anlageGroup.add(inlandBox);
			anlageGroup.add(auslandBox);
			anlageGroup.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					fondsData.setLocation(
							Location.fromCode(anlageGroup.getSelectedValue())
					);
					updateState();
				}
			});
			anzahlField.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					updateState();
					fondsData.setQuantity(anzahlField.getParsedValue(true));
					zugangPanel.refresh();
				}
			});
			stwProStkFwField.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost (FocusEvent e) {
					updateState();
				}
			});
			kursStwField.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					updateState();
				}
			});
			steuerwertNullBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (steuerwertNullBox.isSelected()) {
						if (stwProStkFwField.isClear() || MessageDialog.confirmDiscardDefault()) {
							stwProStkFwField.clearValue();
						} else {
							steuerwertNullBox.setSelected(false);
							return;
						}
					}
					updateState();
				}
			});
			mehrereCoupontermineBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (!mehrereCoupontermineBox.isSelected()) {
						if (couponRows[1].isClear() || MessageDialog.confirmDiscardDefault()) {
							couponRows[1].disableRow();
						} else {
							mehrereCoupontermineBox.setSelected(true);
							return;
						}
					} else {
						if (couponRows[0].hasValue()) {
							couponRows[1].enableRow();
						}
					}
					updateState();
				}
			});
			// Starts a lookup automatically when a filled valor or title field loses focus. It
			// does not run when focus moves into a PnlKursliste, when lookups have been turned
			// off, or when the position already came from the Kursliste. The component is cast to
			// Validatable, so the listener only suits such fields.
			final FocusAdapter kurslisteOnFocusLost = new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					if (!(e.getOppositeComponent() instanceof PnlKursliste) && 
							kurslistealowed && !context.isFromKursliste() && ((Validatable)e.getComponent()).hasValue() &&
							(valorField.hasValue() || titel1Field.hasValue())) {
						kurslisteButton.doClick();
					}
				}
			};
			// Wenn Kursliste verfügbar ist, Valor-/Bezeichnungsfeld auf
			// Lost-Focus überwachen.
			if (Kursliste.isAnyAvailable()) {
				valorField.addFocusListener(kurslisteOnFocusLost);
				titel1Field.addFocusListener(kurslisteOnFocusLost);
			}
		}
		
		/**
		 * Once set to false it is never set back to true here. It becomes false after an accepted
		 * lookup, when the Kursliste reports no securities, and in einrichten when the data is
		 * already imported or the button is unusable.
		 */
		private boolean kurslistealowed = true;

		/**
		 * Queries the Kursliste for a fund and, if the user accepts a hit, overwrites the form and
		 * fondsData with the result. Income entries that carry a taxable or withholding-tax amount
		 * are packed into consecutive rows, starting at row 0.
		 */
		private void openKursliste () {
			Kurslistendaten kursListe;
			int valorNr = AppUtils.parseIntOr(valorField.getText(), 0);
			// When the valor text yields 0, the fallback given to parseIntOr, the raw text goes
			// into the query alongside the title. Otherwise the numeric valor is used.
			if (valorNr == 0) {
				kursListe = new Kurslistendaten(EnumSet.of(KLDataType.FUND), 0, valorField.getText(),
										  titel1Field.getText(), couponRows.length, AppSettings.getTaxYear());
			} else {
				kursListe = new Kurslistendaten(EnumSet.of(KLDataType.FUND), valorNr,
										  titel1Field.getText(), couponRows.length, AppSettings.getTaxYear());
			}
			PnlKursliste pnlKursliste = new PnlKursliste(kursListe);
			DlgKursliste dlgKursliste = new DlgKursliste(
					(Window)SwingUtilities.getRoot(FondsDialog.this), pnlKursliste
			);
			if (dlgKursliste.getResult()) {
				valorField.setText(kursListe.valorNr+"");
				titel1Field.setText(kursListe.titel1);
				titel2Field.setText(kursListe.titel2);
				// A subtype of 0 or less selects index 1. Otherwise the subtype is one higher than
				// the index. Example: subtype 3 selects index 2.
				if (kursListe.bestErf.unterArt <= 0) {
					artCombo.setSelectedIndex(1);
				} else {
					artCombo.setSelectedIndex(kursListe.bestErf.unterArt-1);
				}
				inlandBox.setSelected(kursListe.bestErf.inland);
				auslandBox.setSelected(!kursListe.bestErf.inland);
				vonField.setText(kursListe.bestErf.ausgabe);
				bisField.setText(kursListe.bestErf.verfall);
				fondsData.setFromKursliste(true);
				fondsData.setKind(kursListe.steuerwertFehlt);
				fondsData.iup = kursListe.bestErf.iup;
				fondsData.rounded = true;
				fondsData.percent = true;
				fondsData.steuerwert = kursListe.bestErf.steuerwert;
				fondsData.refreshRows();
				// Foreign-currency input is reset, so imported amounts are not combined with an
				// earlier currency or rate.
				fremdwaehrungCheck.clearValue();
				waehrungCombo.clearValue();
				kursStwField.clearValue();
				anzahlField.setValue(kursListe.bestErf.menge);
				stwProStkFwField.setValue(kursListe.bestErf.steuerwert);
				// The zero box is set only when the imported tax value is 0 and steuerwertFehlt is
				// 0.
				steuerwertNullBox.setSelected(
						kursListe.bestErf.steuerwert == 0 && kursListe.steuerwertFehlt == 0
				);
				mehrereCoupontermineBox.setSelected(
						kursListe.bestErf.ertraege2.length>1
				);
				updateState();
				for (int i=0; i<couponRows.length; ++i) {
					couponRows[0].clearValue();
				}
				// Every row is emptied and disabled first, so rows not reached by the import carry
				// nothing over from before.
				for (int i=0; i<couponRows.length; ++i) {
					couponRows[i].clearValue();
					couponRows[i].disableRow();
				}
				int ertragRow = 0;
				boolean uebertrag = false;
				// mark is 1 when any ertraege1 entry has ertragFehlt 1, and that row is closed.
				// Otherwise it is 2 when the ertraege2 taxable amounts sum to 0, and 0 when they
				// do not. Example: taxable amounts 0.5 and 0 give a sum of 0.5, so mark is 0.
				fondsData.mark = 0;
				for (int i=0; i<kursListe.bestErf.ertraege1.length; ++i) {
					if (kursListe.bestErf.ertraege1[i].keinUebertrag) {
						uebertrag = true;
					}
					if (kursListe.bestErf.ertraege1[i].ertragFehlt==1) {
						fondsData.mark = 1;
						fondsData.rows[i].closed = true;
					}
				}
				if (fondsData.mark!=1) {
					double sumSteuerbar = 0;
					for (int i=0; i<kursListe.bestErf.ertraege2.length; ++i) {
						sumSteuerbar += kursListe.bestErf.ertraege2[i].steuerbar;
					}
					fondsData.mark = (byte) (sumSteuerbar==0 ? 2:0);
				}
				// i walks the entries while ertragRow counts only the filled rows, so skipped
				// entries leave no gaps. Example: if entry 0 has no taxable or withholding-tax
				// amount and entry 1 has 1.2 taxable, entry 1 goes to row 0.
				for (int i=0; i<Math.min(kursListe.bestErf.ertraege2.length, couponRows.length); ++i) {
					try {
						if (kursListe.bestErf.ertraege2[i].steuerbar > 0 || kursListe.bestErf.ertraege2[i].vstUnterliegend > 0) {
							couponRows[ertragRow].anzahlField.setValue(
								kursListe.bestErf.ertraege2[i].menge
							);
							couponRows[ertragRow].terminField.setText(
								kursListe.bestErf.ertraege2[i].getZahlbar()
							);
							couponRows[ertragRow].ertragProStkFwField.setValue(
								kursListe.bestErf.ertraege2[i].steuerbar
							);
							// The row stores the total amount subject to withholding tax: the
							// per-unit amount times the quantity. Example: 0.5 per unit for 100
							// units gives 50.
							couponRows[ertragRow].vstField.setValue(
								kursListe.bestErf.ertraege2[i].vstUnterliegend*kursListe.bestErf.ertraege2[i].menge
							);
							// target keeps the imported taxable amount per unit. validateRow
							// enables a Kursliste row only while its target is above 0.
							fondsData.rows[ertragRow].target = kursListe.bestErf.ertraege2[i].steuerbar;
							fondsData.rows[ertragRow].expectedUnit = kursListe.bestErf.ertraege2[i].getZahlbar();
							fondsData.rows[ertragRow].unitSymbol = kursListe.bestErf.ertraege2[i].exDatum;
							if (kursListe.bestErf.e2case==3) {
								// The per-unit amount subject to withholding tax is stored on the
								// row only when e2case is 3.
								fondsData.rows[ertragRow].computed = kursListe.bestErf.ertraege2[i].vstUnterliegend;
							}
							fondsData.rows[ertragRow].matchesTag(kursListe.bestErf.ertraege2[i].zeichen);
							fondsData.rows[ertragRow].setText(kursListe.bestErf.ertraege2[i].wahl);
							fondsData.rows[ertragRow].typeCode = kursListe.bestErf.ertraege2[i].getRubrik();
							// Recomputes this row's totals and withholding tax from the values
							// just set, and updates the next row's enabled state.
							couponRows[ertragRow].validateRow(couponRows[ertragRow].anzahlField);
							// A diagnostic that runs only with assertions enabled. It prints when
							// the computed total differs from the catalogue total, rounded to two
							// decimals, by more than 0.01.
							if (AppUtils.isAssertionsEnabled() && 
									Math.abs(
										couponRows[ertragRow].gesamtertragField.getParsedValue(true) -
											AppUtils.roundDecimals(kursListe.bestErf.ertraege2[i].total, 2)
									) > 0.01
							) {
								System.err.println("pnlCouponTermine["+ertragRow+"].txtGesamtertrag.getValue() != kld.bestErf.ertraege2["+i+"].total");
								System.err.println(couponRows[ertragRow].gesamtertragField.getParsedValue(true)+" != "+kursListe.bestErf.ertraege2[i].total);
								System.err.println("----");
							}
							ertragRow += 1;
						}
					} catch (Exception exc) {
						System.err.println("Notice: can't load ertraege2["+i+"]");
					}
				}
				// With no row filled, mark becomes 2 if any ertraege1 entry had keinUebertrag set.
				if (ertragRow==0 && uebertrag) {
					fondsData.mark = 2;
				}
				updateEnabled(fondsData.isFromKursliste(), fondsData.isGenerated());
				// abhängige Felder aktualisieren
				updateState();
				if (AppUtils.isAssertionsEnabled() &&
						Math.abs(steuerwertChfField.getValue() - kursListe.bestErf.total) > 0.01) {
					System.err.println("txtSteuerwert.getValue() != kld.bestErf.total");
					System.err.println(steuerwertChfField.getValue()+" != "+kursListe.bestErf.total);
					System.err.println("----");
				}
				// As in the quantity focus listener, the imported quantity is pushed to fondsData
				// so the movements tab can refresh.
				fondsData.setQuantity(anzahlField.getParsedValue(true));
				zugangPanel.refresh();
			}
			// Runs whether or not a hit was accepted. After an acceptance, or when the Kursliste
			// reports no securities, no more automatic lookups start.
			if (pnlKursliste.isKeineWSvorhanden() || dlgKursliste.getResult()) {
				// keine weiteren Kurslistenrequests
				kurslistealowed = false;
			}
		}
		@Override
		public void einrichten() {
			helpNr = 15;
			
			int cpw = couponRows[0].getPreferredSize().width;
			anzahlField.setPreferredSize(new Dimension(cpw, anzahlField.getPreferredSize().height));
			stwProStkChfField.setPreferredSize(new Dimension(cpw, stwProStkChfField.getPreferredSize().height));
			stwProStkFwField.setPreferredSize(new Dimension(cpw, stwProStkFwField.getPreferredSize().height));
			kursStwField.setPreferredSize(new Dimension(cpw, stwProStkFwField.getPreferredSize().height));
			steuerwertChfField.setPreferredSize(new Dimension(cpw, stwProStkFwField.getPreferredSize().height));
			anzahlLabel.setPreferredSize(valorLabel.getPreferredSize());
			anzahlPerTerminLabel.setPreferredSize(valorLabel.getPreferredSize());

			valorField.setText(fondsData.getValorNr());
			titel1Field.setText(fondsData.getTitel1());
			titel2Field.setText(fondsData.getTitel2());
			artCombo.setSelectedId(fondsData.variant);
			depotBankField.setText(fondsData.name);
			depotBankLabel.setVisible(AppContext.securities.flagRecalc);
			depotBankField.setVisible(AppContext.securities.flagRecalc);
			vonField.setText(fondsData.getFromDate());
			bisField.setText(fondsData.getToDate());
			anlageGroup.getButton(fondsData.getLocation().getCode()).setSelected(true);
			// hasPrice holds the foreign-currency flag, remark the currency text, costBasis the
			// exchange rate and total the per-unit tax value. abrechnen writes back with the same
			// mapping.
			fremdwaehrungCheck.setSelected(fondsData.hasPrice);
			waehrungCombo.setWaehrung(fondsData.remark);
			anzahlField.setValue(fondsData.getQuantity());
			kursStwField.setValue(fondsData.getCostBasis());
			stwProStkFwField.setValue(fondsData.getTotal());
			steuerwertNullBox.setSelected(fondsData.checked);
			mehrereCoupontermineBox.setSelected(fondsData.hasMultipleCoupons());
			// Leere Coupon-Zeilen deaktivieren bzw. mit Daten speisen
			for (int i = couponRows.length-1; i>0; --i) {
				if (couponRows[i].isClear()) { couponRows[i].disableRow(); }
			}
			updateEnabled(fondsData.isFromKursliste(), fondsData.isGenerated());
			// Each row is filled, validated without a source so no dialog can appear, and enabled
			// again if its data is complete.
			for (int i = 0; i < couponRows.length; ++i) {
				couponRows[i].anzahlField.setValue(fondsData.rows[i].quantity);
				couponRows[i].terminField.setText(fondsData.rows[i].unit);
				couponRows[i].ertragProStkFwField.setValue(fondsData.rows[i].getPrice());
				couponRows[i].kursField.setValue(fondsData.rows[i].getFactor());
				couponRows[i].vstField.setValue(fondsData.rows[i].computed);
				couponRows[i].validateRow(null);
				if (couponRows[i].hasValue()) {
					couponRows[i].enableRow();
				}
			}
			// Row 0 is checked again after all rows hold their data. Its first check ran while row
			// 1 was still empty.
			couponRows[0].validateRow(null);
			// deaktivieren
			if (context.isFromKursliste() || !kurslisteButton.isVisible() || !kurslisteButton.isEnabled()) {
				kurslistealowed = false;
			}
			updateState();
		}
		@Override
		public boolean abrechnen() {
			if (valorField.getText().matches("0+")) {
				valorField.makeYellow(); return false;
			}
			// All fields are copied into fondsData before validation, so fondsData holds the
			// edited values even when this method then returns false.
			fondsData.name = depotBankField.getText();
			fondsData.setValorNr(valorField.getText());
			fondsData.setTitel1(titel1Field.getText());
			fondsData.setTitel2(titel2Field.getText());
			fondsData.variant = (byte) artCombo.getSelectedId();
			fondsData.setFromDate(vonField.getText());
			fondsData.setToDate(bisField.getText());
			fondsData.setLocation(Location.fromCode(anlageGroup.getSelectedButton().getValue()));
			anlageGroup.getButton(fondsData.getLocation().getCode()).setSelected(true);
			fondsData.hasPrice = fremdwaehrungCheck.isSelected();
			fondsData.remark = waehrungCombo.getText();
			// scale is the currency's unit for foreign-currency input and 1 otherwise.
			if (fondsData.hasPrice) {
				fondsData.scale = waehrungCombo.getWaehrung().getEinheit();
			} else {
				fondsData.scale = 1;
			}
			fondsData.setQuantity(anzahlField.getValue());
			fondsData.setCostBasis(kursStwField.getValue());
			fondsData.setTotal(stwProStkFwField.getValue());
			fondsData.checked = steuerwertNullBox.isSelected();
			fondsData.setMultipleCoupons(mehrereCoupontermineBox.isSelected());
			fondsData.setUpdated(false);
			for (int i=0; i<couponRows.length; ++i) {
				fondsData.rows[i].quantity = couponRows[i].anzahlField.getValue();
				fondsData.rows[i].unit = couponRows[i].terminField.getText();
				fondsData.rows[i].setFactor(couponRows[i].kursField.getValue());
				fondsData.rows[i].setPrice(couponRows[i].ertragProStkFwField.getValue());
				fondsData.rows[i].computed = couponRows[i].vstField.getValue();
			}
			FormValidator validator = new FormValidator();
			// Valor, first title and type are always required.
			validator.fields = new Validatable[] {
				valorField,
				titel1Field,
				artCombo,
			};
			// Quantity is required only when fondsData.positions.count(2) is 0. The per-unit tax
			// value is required only when all of these hold: a quantity is entered or that count
			// is 0, the zero box is cleared, maturity is empty or after the tax year, and UjMode
			// is not 2. The last group ties rate and currency to the foreign-currency box.
			validator.conditionalGroups = new Validatable[][] {
				{
					FormValidator.conditional(fondsData.positions.count(2) == 0),
					anzahlField,
				},
				{
					FormValidator.conditional(
						(anzahlField.hasValue() || fondsData.positions.count(2) == 0) &&
						!steuerwertNullBox.isSelected() &&
						(bisField.isClear() || bisField.getYear()>AppSettings.getTaxYear()) &&
						AppSettings.getUjMode() != 2
					), stwProStkFwField
				},
				{
					fremdwaehrungCheck, kursStwField, waehrungCombo,
				},
			};
			if (validator.validate()) {
				// The rows are checked in order. The method returns at the first row that ends the
				// filled sequence, so rows after it are not examined.
				for (int i=0; i<couponRows.length; ++i) {
					// For an imported row that is not locked, a disabled or hidden row ends the
					// check. If the row has a target, or the next row holds data, its date and
					// income per unit are required.
					if (fondsData.isFromKursliste() && !fondsData.rows[i].isLockedRecursive()) {
						if (!couponRows[i].anzahlField.isEnabled() || !couponRows[i].isVisible()) {
							return true;
						}
						if (fondsData.rows[i].target!=0 || couponRows[i].next!=null && couponRows[i].next.hasValue()) {
							FormValidator v1 = new FormValidator();
							v1.fields = new Validatable[] {
								couponRows[i].terminField,
								couponRows[i].ertragProStkFwField,
							};
							if (!v1.validate()) {
								return false;
							}
						}
					} else {
						// For a manual row, an empty row ends the check. A partly filled row shows
						// the notice, and its own validation result is returned. A complete row
						// moves on to the next one.
						if (couponRows[i].isClear()) {
							return true;
						} else if (!couponRows[i].hasValue()) {
							FormValidator v1 = new FormValidator();
							v1.fields = new Validatable[] {
								couponRows[i].anzahlField,
								couponRows[i].terminField,
								couponRows[i].ertragProStkFwField,
							};
							v1.conditionalGroups = new Validatable[][] {
								{
									// Kurs
									fremdwaehrungCheck, couponRows[i].kursField
								}
							};
							MessageDialog.showNotice(couponRows[i],
								"Bitte gelb markierte Felder ergänzen oder alle Eingaben "+
								"des unvollständig erfassten Ertrags löschen."
							);
							return v1.validate();
						}
					}
				}
			} else {
				return false;
			}
			return true;
		}
		/**
		 * The central refresh. The per-unit tax value is editable when maturity is empty, maturity
		 * lies after the tax year, or expert mode is on. It recalculates the CHF values, the
		 * currency labels, row visibility and layout, and the label column, then re-validates each
		 * row without a source, which may clear rows after an incomplete one.
		 */
		void updateState() {
			boolean editable = bisField.isClear()||bisField.getYear()>AppSettings.getTaxYear()||
					AppUtils.getGlobals().isExpertMode();
			stwProStkFwField.setEnabled(!steuerwertNullBox.isSelected() && editable);
			steuerwertNullBox.setVisible(editable);
			updateStwValues();
			updateCurrencyLabels();
			boolean fw = fremdwaehrungCheck.isSelected();
			boolean visibleTerms = mehrereCoupontermineBox.isSelected();
			for (int r=0; r<couponRows.length; ++r) {
				// Row 0 is always shown. The other rows show only with multiple dates, and each
				// row gets the rate and CHF fields only in foreign currency.
				couponRows[r].setVisible(r==0 || visibleTerms);
				couponRows[r].setExpanded(fw);
				couponRows[r].validateRow(null);
			}
			if (visibleTerms) {
				couponScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			} else {
				couponScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			}
			Dimension crd = couponRows[0].getPreferredSize();
			// The scroll pane is a fixed scaled width of 500, and its height is one row plus the
			// horizontal scrollbar. This keeps the pane from growing with the number of rows.
			Dimension csd = new Dimension(
					AppUtils.scaleInt(500),
					crd.height+couponScroll.getHorizontalScrollBar().getPreferredSize().height
			);
			couponScroll.setPreferredSize(csd);
			couponScroll.setMaximumSize(csd);
			ertragLabelPanel.removeAll();
			// The labels repeat CouponRow.setExpanded's field order: four rows, or six with the
			// rate and CHF-per-unit labels in foreign currency, so each label sits beside its
			// field.
			int factor = fw ? 2:0;
			ertragLabelPanel.setLayout(
				new GridLayout(4+factor, 0, 0, 0)
			);
			ertragLabelPanel.add(anzahlPerTerminLabel);
			ertragLabelPanel.add(faelligkeitLabel);
			ertragLabelPanel.add(steuerbarLabel);
			if (fw) {
				ertragLabelPanel.add(kursLabel);
				ertragLabelPanel.add(steuerbarEinheitLabel);
			}
			ertragLabelPanel.add(steuerbarTotalLabel);
			// Every label gets the width of the total label and the height of a row field. Any
			// failure while sizing is ignored.
			int projectedWidth = steuerbarTotalLabel.getPreferredSize().width;
			for (int i=0; i<ertragLabelPanel.getComponentCount(); ++i) {
				try {
					ertragLabelPanel.getComponent(i).setPreferredSize(
						new Dimension(projectedWidth, couponRows[0].anzahlField.getFieldHeight())
					);
				} catch (Throwable t) {
				}
			}
			if (fw && fondsData.isFromKursliste()) {
				System.err.println("Fehler: Fremdwährung aber Kurslistendaten");
			}
			waehrungCombo.setVisible(fw);
			einheitLabel.setVisible(fw);
			einheitField.setVisible(fw);
			kursFwLabel.setVisible(fw);
			kursStwField.setVisible(fw);
			stwInChfLabel.setVisible(fw);
			stwProStkChfField.setVisible(fw);
			// Issue and maturity dates are shown only for type id 3. The type listener clears them
			// when another type is chosen.
			boolean fixedRange = artCombo.getSelectedId()==3;
			ausgabeLabel.setVisible(fixedRange);
			vonField.setVisible(fixedRange);
			verfallLabel.setVisible(fixedRange);
			bisField.setVisible(fixedRange);
			// The dialog is packed only while showing, so refreshes during setup do not resize a
			// window that is not displayed.
			if (isShowing()) {
				smartPack();
			}
		}
		void updateCurrencyLabels () {
			// Without a selected currency the labels keep their earlier text. Before any currency
			// is chosen, the taxable-per-unit label is still empty.
			Waehrung wSelection = waehrungCombo.getWaehrung();
			if (wSelection == null) {
				return;
			}
			stwProStkLabel.setText(
				"Steuerwert/Stück in "+wSelection.toString()+" "
			);
			einheitField.setText(wSelection.getEinheit()+"");
			steuerbarLabel.setText(
				"steuerbar/Stk. in "+wSelection.toString()+" "
			);
		}
		void updateStwValues () {
			// In foreign currency, CHF per unit = value per unit / currency unit × rate. Example:
			// 250 per unit, unit 100 and rate 108.5 give 271.25 CHF, so 10 units give 2712.50.
			// Without foreign currency the entered value is taken as CHF.
			if (fremdwaehrungCheck.isSelected()) {
				double swpst = stwProStkFwField.getValue() /
					waehrungCombo.getWaehrung().getEinheit() *
					kursStwField.getValue();
				stwProStkChfField.setValue(swpst);
				steuerwertChfField.setValue(anzahlField.getValue() * swpst);
			} else {
				stwProStkChfField.setValue(stwProStkFwField.getValue());
				steuerwertChfField.setValue(anzahlField.getValue() * stwProStkFwField.getValue());
			}
		}
		@Override
		public void smartPack () {
			FondsDialog.this.smartPack();
		}
		@Override
		public void setNames() {
			this.setName("Fonds");
			depotBankField.setName("Fonds.DepotBank");
			mehrereCoupontermineBox.setName("Fonds.MehrereCoupontermine");
			valorField.setName("Fonds.Valorennummer");
			titel1Field.setName("Fonds.Titel-1");
			titel2Field.setName("Fonds.Titel-2");
			kurslisteButton.setName("Fonds.Kursliste");
			artCombo.setName("Fonds.Art");
			vonField.setName("Fonds.Von");
			bisField.setName("Fonds.Bis");
			inlandBox.setName("Fonds.Inländisch");
			auslandBox.setName("Fonds.Ausländisch");
			fremdwaehrungCheck.setName("Fonds.Fremdwährung.Check");
			einheitField.setName("Fonds.Fremdwährung.Einheit");
			waehrungCombo.setName("Fonds.Fremdwährung.Währung");
			anzahlField.setName("Fonds.Anzahl");
			stwProStkFwField.setName("Fonds.StwProStk.Fw");
			kursStwField.setName("Fonds.KursStw");
			stwProStkChfField.setName("Fonds.StwProStk.CHF");
			steuerwertChfField.setName("Fonds.Steuerwert.CHF");
			steuerwertNullBox.setName("Fonds.SteuerwertIstNull");
			vermoegenPanel.setName("Fonds.Vermögen");
			couponScroll.setName("Fonds.Erträge.Scroll");
			// Each row names itself and its fields under the prefix, for example
			// "Fonds.Ertrag-0.Termin".
			for (int i=0; i<couponRows.length; ++i) {
				couponRows[i].applyNames("Fonds");
			}
		}

		/**
		 * One income date shown as a column of fields: quantity, payment date and income per unit,
		 * then rate and CHF per unit in foreign currency, then the total. vstField is computed and
		 * stored for the row but setExpanded does not add it to the layout.
		 */
		class CouponRow extends JPanel implements Validatable {
			/**
			 * Successor in the chain, null for the last row. disableRow, setDecimals and
			 * setVstVisible pass themselves on through it.
			 */
			public final CouponRow next;
			public final NumField anzahlField = new NumField();
			public final DateField terminField = new DateField();
			public final NumberField ertragProStkFwField = new NumberField();
			public final NumberField kursField = new NumberField();
			public final NumField ertragProStkChfField = new NumField();
			public final NumField gesamtertragField = new NumField();
			public final NumField vstField = new NumField();
			private final int rowIndex;
			/**
			 * Starts as true so that the constructor's setExpanded(false) gets past the early
			 * return and builds the first layout.
			 */
			boolean expanded = true;

			public CouponRow(int idx, CouponRow following) {
				rowIndex = idx; next = following; setExpanded(false);
				assert following==null || following.rowIndex==idx+1;
				anzahlField.setDecimals(3);
				anzahlField.setMaxValue(9.9999999E07);
				anzahlField.setMinValue(0);
				ertragProStkFwField.setDecimals(4);
				ertragProStkFwField.setMaxValue(9.9999999E07);
				ertragProStkFwField.setMinValue(0);
				kursField.setDecimals(5);
				kursField.setMaxValue(Limits.WV_KURS_MAX.getValue());
				kursField.setMin(0);
				ertragProStkChfField.setDecimals(4);
				ertragProStkChfField.setMaxValue(Double.MAX_VALUE);
				ertragProStkChfField.setEnabled(false);
				vstField.setDecimals(2);
				vstField.setMaxValue(Double.MAX_VALUE);
				vstField.setMinValue(0);
				terminField.setRange(AppSettings.getMinDate(), AppSettings.getReferenceDate());
				gesamtertragField.setDecimals(2);
				gesamtertragField.setMaxValue(Double.MAX_VALUE);
				gesamtertragField.setEnabled(false);
				// Each input field's own verifier is wrapped, so once a field's own check passes
				// the whole row is re-validated with that field as the source.
				anzahlField.setInputVerifier(new GuardedInputVerifier(anzahlField.getInputVerifier()));
				terminField.setInputVerifier(new GuardedInputVerifier(terminField.getInputVerifier()));
				ertragProStkFwField.setInputVerifier(new GuardedInputVerifier(ertragProStkFwField.getInputVerifier()));
				kursField.setInputVerifier(new GuardedInputVerifier(kursField.getInputVerifier()));
				// The quantity field's height and a seven-character width serve as the common
				// size, so the fields line up with the label column.
				Dimension prefSize = anzahlField.getPreferredSize(); // Referenzgrösse
				prefSize.width = CompoLib.getCharsWidth(anzahlField, 7);
				anzahlField.setPreferredSize(prefSize);
				terminField.setPreferredSize(prefSize);
				kursField.setPreferredSize(prefSize);
				ertragProStkChfField.setPreferredSize(prefSize);
				gesamtertragField.setPreferredSize(prefSize);
				vstField.setPreferredSize(prefSize);
				terminField.addFocusListener(new FocusAdapter() {
					@Override
					public void focusLost (FocusEvent e) {
						// The daily rate depends on the payment date, so leaving the date field
						// fills an empty rate.
						fillKurs();
					}
				});
				// Scrolls the viewport so the focused row is fully visible, with 4 pixels extra on
				// each side. Errors are printed only when assertions are enabled.
				FocusAdapter scrollTo = new FocusAdapter() {
					@Override
					public void focusGained(FocusEvent e) {
						try {
							Rectangle myBounds = CouponRow.this.getBounds();
							myBounds.x -= 4; myBounds.width+=8;
							((JComponent)couponScroll.getViewport().getView()).scrollRectToVisible(myBounds);
						} catch (Exception exp) {
							if (AppUtils.isAssertionsEnabled()) {
								exp.printStackTrace();
							}
						}
					}
				};
				anzahlField.addFocusListener(scrollTo);
				terminField.addFocusListener(scrollTo);
				ertragProStkFwField.addFocusListener(scrollTo);
				kursField.addFocusListener(scrollTo);
				ertragProStkChfField.addFocusListener(scrollTo);
				gesamtertragField.addFocusListener(scrollTo);
				vstField.addFocusListener(scrollTo);
			}
			
			public void setExpanded (boolean exp) {
				// The row count follows the foreign-currency box while exp decides which fields
				// are added. updateState passes that same box state, so the two agree. Example:
				// exp true gives six fields in six grid rows.
				if (expanded == exp) {
					return;
				}
				boolean fw = fremdwaehrungCheck.isSelected();
				this.removeAll();
				int fd = fw ? 2:0;
				this.setLayout(new GridLayout(4+fd, 0, 0, 0));
				this.add(anzahlField);
				this.add(terminField);
				this.add(ertragProStkFwField);
				if (exp) {
					this.add(kursField);
					this.add(ertragProStkChfField);
				}
				this.add(gesamtertragField);
				this.revalidate();
				expanded = exp;
			}
			
			void fillKurs () {
				// Fills an empty rate with the selected currency's daily rate for the payment
				// date, rounded to five decimals. A rate already present is never overwritten. Any
				// failure, such as no currency or no valid date, leaves the field empty.
				try {
					if (kursField.isClear()) {
						kursField.setValue(
							AppUtils.roundWithMode(
								bezeichnungPanel.waehrungCombo.getWaehrung().getTageskurs(
										terminField.getText()
								), 5, 1)
						);
					}
				} catch (Exception exp) {
					// verfallen lassen.
				}
			}
			/**
			 * Setting each value again re-formats it at the new precision. The change then passes
			 * down the chain to every following row.
			 */
			void setDecimals(int decimals) {
				ertragProStkFwField.setDecimals(decimals);
				ertragProStkFwField.setValue(ertragProStkFwField.getValue());
				ertragProStkChfField.setDecimals(decimals);
				ertragProStkChfField.setValue(
					ertragProStkFwField.getValue()*kursField.getValue()
				);
				if (next != null) {
					next.setDecimals(decimals);
				}
			}
			/**
			 * Affects only this row and leaves its values as they are. Later rows are unlocked one
			 * at a time through validateRow.
			 */
			public void enableRow () {
				anzahlField.setEnabled(true);
				terminField.setEnabled(true);
				ertragProStkFwField.setEnabled(true);
				kursField.setEnabled(true);
			}
			/**
			 * Clears and locks this row and every row after it, so the income dates have no gaps.
			 */
			public void disableRow () {
				clearValue();
				anzahlField.setEnabled(false);
				terminField.setEnabled(false);
				ertragProStkFwField.setEnabled(false);
				kursField.setEnabled(false);
				if (next!=null) {
					next.disableRow();
				}
			}
			@Deprecated
			public void setVstVisible (boolean vv) {
				if (!vv) {
					vstField.clearValue();
				}
				vstField.setVisible(vv);
				if (next!=null) {
					next.setVstVisible(vv);
				}
			}
			
			@Override
			public boolean hasValue() {
				return 
					(anzahlField.hasValue() || fondsData.isFromKursliste() && !fondsData.rows[rowIndex].closed) &&
					terminField.hasValue() &&
					(!fremdwaehrungCheck.isSelected() || kursField.hasValue()) &&
					ertragProStkFwField.hasValue();
			}
			@Override
			public boolean isClear() {
				return
					anzahlField.isClear() &&
					terminField.isClear() &&
					(fremdwaehrungCheck!=null && !fremdwaehrungCheck.isSelected() || kursField.isClear()) &&
					ertragProStkFwField.isClear() &&
					vstField.isClear();
			}
			@Override
			public void clearValue() {
				anzahlField.clearValue();
				terminField.clearValue();
				ertragProStkFwField.clearValue();
				kursField.clearValue();
				gesamtertragField.clearValue();
				vstField.clearValue();
			}
			@Override
			public void makeYellow() {
				anzahlField.makeYellow();
				terminField.makeYellow();
				ertragProStkFwField.makeYellow();
				kursField.makeYellow();
			}
			@Override
			public void notYellow() {
				anzahlField.notYellow();
				terminField.notYellow();
				ertragProStkFwField.notYellow();
				kursField.notYellow();
			}
			@Override
			public String getText() {
				return "";
			}
			/** Alle Daten innerhalb einer Zeile neu berechnen. */
			void recalculate () {
				double menge = anzahlField.getParsedValue(true);
				double f =
					fremdwaehrungCheck.isSelected() ?
						kursField.getValue() : 1;
				double stk =
					ertragProStkFwField.getValue()*f/
					waehrungCombo.getWaehrung().getEinheit();
				double gesamt = AppUtils.roundToFiveRappen(menge*stk);
				ertragProStkChfField.setValue(stk);
				gesamtertragField.setValue(gesamt);
				vstField.setValue(
					inlandBox.isSelected() && fondsData.rows[rowIndex].typeCode != 1 ? gesamt : 0
				);
			}
			/**
			 * Returns false only when the user refuses to delete the following dates. Through
			 * GuardedInputVerifier that keeps focus in the field.
			 */
			public boolean validateRow(JComponent source) {
				recalculate();
				// For imported rows that are not locked, enabling depends only on the target, and
				// the method returns early without the withholding-tax and chain handling below. A
				// locked first row is enabled and then goes through the manual logic.
				if (fondsData.isFromKursliste()) {
					if (!fondsData.rows[rowIndex].isLockedRecursive()) {
						if (fondsData.rows[rowIndex].target > 0) {
							enableRow();
						} else {
							disableRow();
						}
						// A complete row unlocks its successor when that successor's data row is
						// locked.
						if (next!=null && hasValue() && fondsData.rows[rowIndex+1].isLockedRecursive()) {
							next.enableRow();
						}
						return true; // abbrechen
					} else {
						if (rowIndex==0) {
							enableRow();
						}
					}
				}
				if (inlandBox.isSelected() && fondsData.rows[rowIndex].typeCode != 1) {
					vstField.setValue(gesamtertragField.getParsedValue(true));
				} else {
					vstField.setValue(0);
				}
				if (next==null) {
					return true; // Ende der Liste erreicht
				} else if (hasValue() && mehrereCoupontermineBox.isSelected()) {
					next.enableRow();
					return true;
				} else if (mehrereCoupontermineBox.isSelected()
						&& !fondsData.isFromKursliste()) {
					if (anzahlField.hasValue() && terminField.hasValue()) {
						next.enableRow();
						return true;
					}
				}
				// Otherwise the following rows are dropped. This happens silently when the check
				// was started by code (null source) or the next row is already empty. If a field
				// started it and the next row holds data, the user is asked first, and a result of
				// 1 counts as agreement.
				if (source==null || next.isClear()) {
					next.disableRow();
					return true;
				} else if (new MessageDialog(
							this,
							"Fälligkeitstermine müssen ohne Lücken erfasst "+
								"werden. Sollen die folgenden Fälligkeitstermine "+
								"gelöscht werden?",
							"Bestätigung", 1, DialogListener.JA_NEIN
						).getResult() == 1
				) {
					next.disableRow();
					return true;
				} else {
					return false;
				}
			}
			@Override
			public void fill () {
				anzahlField.setValue(10000);
				terminField.fill();
				ertragProStkFwField.setValue(10);
				recalculate();
				vstField.setValue(gesamtertragField.getValue());
				if (next!=null) {
					next.enableRow();
				}
			}
			public void applyNames (String base) {
				String name = base + ".Ertrag-"+rowIndex;
				setName(name);
				anzahlField.setName(name+".AnzahlPerTermin");
				terminField.setName(name+".Termin");
				ertragProStkFwField.setName(name+".ErtragProStk.Fw");
				kursField.setName(name+".Kurs");
				ertragProStkChfField.setName(name+".ErtragProStk.CHF");
				gesamtertragField.setName(name+".Gesamtertrag");
				vstField.setName(name+".VST");
			}
			
			/**
			 * Wraps a field's original verifier: the original check runs first, then validateRow
			 * with the field as source. The wrapper takes itself off the field while validateRow
			 * runs, so a dialog or focus change inside it cannot call this verifier again, and
			 * puts itself back afterwards. Wrapping another wrapper is refused so the row check is
			 * not run twice.
			 */
			class GuardedInputVerifier extends ExactInputVerifier {
				final InputVerifier delegate;
				
				public GuardedInputVerifier(InputVerifier delegate) {
					if (delegate instanceof GuardedInputVerifier) {
						throw new RuntimeException(
								"Nicht erlaubt: new MyInputVerifier(MyInputVerifier)"
						);
					}
					this.delegate = delegate;
				}

				@Override
				public boolean shouldYieldFocus(JComponent component) {
					// shouldYieldFocus and verify follow the same steps: a failed original check
					// ends the call, otherwise the row check decides.
					if (!delegate.shouldYieldFocus(component)) {
						return false;
					} else {
						component.setInputVerifier(null);
						boolean b = validateRow(component);
						component.setInputVerifier(this);
						return b;
					}
				}
				@Override
				public boolean verify(JComponent component) {
					if (!delegate.verify(component)) {
						return false;
					} else {
						component.setInputVerifier(null);
						boolean b = validateRow(component);
						component.setInputVerifier(this);
						return b;
					}
				}
			}
		}
	}
}
