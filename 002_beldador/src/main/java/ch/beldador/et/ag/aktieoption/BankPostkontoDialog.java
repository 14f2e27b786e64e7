/*
 * Edits one bank or postal account, held as a FondsPosition, in a dialog with two tabs. The first
 * tab holds the account number, bank, domicile, currency and amounts. The second records whether
 * the account was opened or closed in the tax year. Each panel loads from the shared konto in
 * einrichten, recomputes its widgets after user actions, and writes back and validates in
 * abrechnen. The two panels reach into each other: closing-date handling sets and clears the first
 * tab's "Saldo = 0" box, and the first tab shows that box only while no closing date exists. The
 * account number widget is swapped between a formatted and a plain field, and every swap must be
 * followed by recreateKontoNummerField.
 */
package ch.beldador.et.ag.aktieoption;

import ch.beldador.compos.CheckBox;
import ch.beldador.compos.CompoLib;
import ch.beldador.compos.dialog.DialogListener;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.combo.IdComboBox;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.input.DateField;
import ch.beldador.compos.TextFields;
import ch.beldador.compos.TextFields.FormattedField;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.ag.flattax.FlatTaxPanel;
import ch.beldador.et.ag.gui.assets.editor.PositionHeaderPanel;
import ch.beldador.et.tax.utils.Limits;
import ch.beldador.et.tax.utils.Steueroptionen;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.positions.FondsPosition;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.dialogs.TabbedDetailPanel;
import ch.beldador.et.lib.kursliste.Waehrung;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.panels.PanelRegistry;
import ch.beldador.et.lib.types.Location;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * Dialog content for a single account position, built from a first tab for account data and a
 * second for the opened/closed status.
 */
public class BankPostkontoDialog extends TabbedDetailPanel<FondsPosition> {

	/**
	 * The position being edited, shared by both tabs; the panels read it in einrichten and write
	 * it directly in their listeners and abrechnen.
	 */
	final FondsPosition konto;
	final BankPostkontoPanel bankPanel;
	final NeuSaldiertPanel neuSaldiertPanel;

	public BankPostkontoDialog(Object objectToEdit) {
		super(objectToEdit);
		// Casts unconditionally, so any object that is not a FondsPosition fails here with a
		// ClassCastException.
		konto = (FondsPosition) objectToEdit;
		// Listeners in each panel call into the other through these two fields. Neither
		// constructor fires those listeners, so both fields are assigned before any handler can
		// run.
		bankPanel = new BankPostkontoPanel();
		neuSaldiertPanel = new NeuSaldiertPanel();
	}

	@Override
	protected void addTabs() {
		// The outer abrechnen switches tabs by component rather than by index, so the tab order
		// can change without breaking that jump.
		tabbedPane.addTab("Bezeichnung/Werte", bankPanel);
		tabbedPane.addTab("neu/saldiert", neuSaldiertPanel);
	}
	
	/**
	 * Runs in four steps. It rejects a malformed IBAN, then runs the superclass validation. For a
	 * new record with no opening date that has not yet been checked, it asks about the opening
	 * date. For an existing, unmodified record it closes without saving. Otherwise it saves
	 * through saveRecord. A false return keeps the dialog open.
	 */
	@Override
	public boolean abrechnen() {
		// Bank/Postkonto-Nummer prüfen
		if (bankPanel.kontoNummerField instanceof FormattedField && !FormattedField.isValidFormat(bankPanel.kontoNummerField)) {
			// Highlights the field and refuses to close before any other validation runs, so the
			// user sees this error first.
			bankPanel.kontoNummerField.makeYellow();
			return false;
		}
		if (!super.validateInputs()) {
			return false;
		// Ungeklärten Neu-Saldiert-Status?
		} else if (((DetailDialog) parentWin).isNew && !konto.openingDateChecked
				&& AppUtils.isNullOrEmpty(konto.getEroeffnungsdatum())) {
			// A positive answer means the user wants to enter the date, so the dialog moves to the
			// second tab and stays open. A negative answer falls through to saveRecord.
			if (MessageDialog.askOpeningDate(this)) {
				// Zum Neu-Saldiert-Tab wechseln
				tabbedPane.setSelectedComponent(neuSaldiertPanel);
				return false;
			}
		// Änderungen?
		} else if (!((DetailDialog) parentWin).isNew && !konto.isModified()) {
			// Nein --> Schliessen
			return true;
		}
		// Ja --> Normaler Ablauf
		return super.saveRecord();
	}

	/**
	 * Assigns fixed component names to the dialog and to every named widget in both tabs. All the
	 * keys are built from literal strings.
	 */
	@Override
	public void setNames() {

		setName("Bank-Postkonto.Dialog");

		bankPanel.setNames();
		neuSaldiertPanel.setNames();
	}

	/**
	 * First tab. Its rows, by gridy, are: header 0, account data 1, foreign currency 3, amounts 4,
	 * flat-tax panel 5, and a filler at 20. The order widgets are added in does not affect
	 * placement.
	 */
	class BankPostkontoPanel extends ActionSets {

		final JPanel headerPanel = new PositionHeaderPanel(konto);
		final JLabel ibanLabel = new JLabel();
		final JLabel nameOrtLabel = new JLabel();
		/**
		 * Not final because the domicile and no-IBAN handlers replace it. A reference taken before
		 * a swap still points to the old, detached widget. It starts as the formatted variant,
		 * which matches a domestic account with an IBAN.
		 */
		TextField kontoNummerField = new FormattedField(false) {
			{
				setFormatted(true);
			}
		};
		final IdComboBox bezeichnungCombo = new IdComboBox();
		final TextField bankNameField = new TextField();
		final TextField bankOrtField = new TextField();
		final RadioButton inlandRadio = new RadioButton();
		final CheckBox ohneIbanCheckBox = new CheckBox();
		final RadioButton auslandRadio = new RadioButton();
		private final JPanel kontoPanel = new JPanel();
		private final JLabel saldoLabel = new JLabel();
		final NumField saldoFwField = new NumField();
		final JLabel bruttoertragLabel = new JLabel();
		final NumField bruttoertragFwField = new NumField();
		final CheckBox kontospesenCheckBox = new CheckBox();
		final JLabel kontospesenLabel = new JLabel();
		final NumField kontospesenFwField = new NumField();
		final JLabel sollzinsLabel = new JLabel();
		final NumField sollzinsFwField = new NumField();
		final CheckBox saldoNullCheckBox = new CheckBox();
		final CheckBox verrechnungssteuerCheckBox = new CheckBox();
		final JLabel hinweisLabel = new JLabel();
		final JPanel saldoPanel = new JPanel();
		final NumField saldoChfField = new NumField();
		final NumField bruttoertragChfField = new NumField();
		final NumField kontospesenChfField = new NumField();
		final NumField sollzinsChfField = new NumField();
		final JLabel fwLabel = new JLabel();
		final JLabel chfLabel = new JLabel();
		final JPanel zinsPanel = new JPanel();
		final JPanel bottomPanel = new JPanel();
		final CheckBox fremdwaehrungCheckBox = new CheckBox();
		final JLabel einheitLabel = new JLabel();
		final NumField einheitField = new NumField();
		final NumField kursField = new NumField();
		final JLabel kursLabel = new JLabel();
		final JPanel fremdwaehrungPanel = new JPanel();
		final Waehrung.CboWaehrung waehrungCombo = new Waehrung.CboWaehrung(
				fremdwaehrungCheckBox);
		final RadioGroup inlandAuslandGroup = new RadioGroup();
		/**
		 * True when the loaded account number equals the non-empty payout IBAN. abrechnen uses it
		 * to notice that the refund account is being changed.
		 */
		boolean kontoNummerFromDefault = false;
		/**
		 * Shown only for foreign accounts while a flat-tax credit is claimed; its contents are
		 * saved only when it is visible.
		 */
		final FlatTaxPanel<FondsPosition> auslandPanel = new FlatTaxPanel<FondsPosition>(
				BankPostkontoDialog.this);

		public BankPostkontoPanel() {
			setLayout(new GridBagLayout());
			final GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.weightx = 1;
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			add(headerPanel, gridBagConstraints);
			kontoPanel.setLayout(new GridBagLayout());
			final GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
			gridBagConstraints_1.anchor = GridBagConstraints.WEST;
			gridBagConstraints_1.fill = GridBagConstraints.BOTH;
			gridBagConstraints_1.weightx = 1;
			gridBagConstraints_1.gridx = 0;
			gridBagConstraints_1.gridy = 1;
			add(kontoPanel, gridBagConstraints_1);
			kontoPanel.setBorder(createTitledBorder());
			final GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
			gridBagConstraints_2.ipadx = 10;
			gridBagConstraints_2.anchor = GridBagConstraints.WEST;
			gridBagConstraints_2.gridy = 0;
			gridBagConstraints_2.gridx = 0;
			kontoPanel.add(inlandRadio, gridBagConstraints_2);
			inlandRadio.setText("inländisch");
			final GridBagConstraints gridBagConstraints_3 = new GridBagConstraints();
			gridBagConstraints_3.anchor = GridBagConstraints.WEST;
			gridBagConstraints_3.gridwidth = 2;
			gridBagConstraints_3.gridy = 0;
			gridBagConstraints_3.gridx = 1;
			kontoPanel.add(auslandRadio, gridBagConstraints_3);
			auslandRadio.setText("ausländisch");

			final GridBagConstraints gridBagConstraints_6 = new GridBagConstraints();
			gridBagConstraints_6.anchor = GridBagConstraints.WEST;
			gridBagConstraints_6.gridwidth = 2;
			gridBagConstraints_6.gridy = 0;
			gridBagConstraints_6.gridx = 3;
			kontoPanel.add(ohneIbanCheckBox, gridBagConstraints_6);
			ohneIbanCheckBox.setText("keine IBAN vorhanden");
			
			final GridBagConstraints gridBagConstraints_7 = new GridBagConstraints();
			gridBagConstraints_7.gridwidth = 2;
			gridBagConstraints_7.ipadx = 10;
			gridBagConstraints_7.anchor = GridBagConstraints.WEST;
			gridBagConstraints_7.gridy = 1;
			gridBagConstraints_7.gridx = 0;
			kontoPanel.add(ibanLabel, gridBagConstraints_7);
			ibanLabel.setText("IBAN / Bezeichnung");
			final GridBagConstraints gridBagConstraints_10 = new GridBagConstraints();
			gridBagConstraints_10.ipadx = 10;
			gridBagConstraints_10.gridwidth = 2;
			gridBagConstraints_10.anchor = GridBagConstraints.WEST;
			// Row 2, spanning columns 0 and 1; these constraints are used further down for
			// nameOrtLabel.
			gridBagConstraints_10.gridy = 2;
			gridBagConstraints_10.gridx = 0;

			final GridBagConstraints gridBagConstraints_4 = new GridBagConstraints();
			gridBagConstraints_4.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints_4.weightx = 1;
			gridBagConstraints_4.gridy = 1;
			gridBagConstraints_4.gridx = 2;
			// The verifier is attached here only to the initial field. Each replacement field gets
			// its own verifier in recreateKontoNummerField.
			kontoNummerField.setInputVerifier(new InputValidator());
			kontoPanel.add(kontoNummerField, gridBagConstraints_4);
			final GridBagConstraints gridBagConstraints_5 = new GridBagConstraints();
			gridBagConstraints_5.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints_5.weightx = 0.2;
			gridBagConstraints_5.gridy = 1;
			gridBagConstraints_5.gridx = 3;
			kontoPanel.add(bezeichnungCombo, gridBagConstraints_5);
			kontoPanel.add(nameOrtLabel, gridBagConstraints_10);
			final GridBagConstraints gridBagConstraints_8 = new GridBagConstraints();
			gridBagConstraints_8.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints_8.gridy = 2;
			gridBagConstraints_8.gridx = 2;
			kontoPanel.add(bankNameField, gridBagConstraints_8);
			bankNameField.setMaxLength(30);
			final GridBagConstraints gridBagConstraints_9 = new GridBagConstraints();
			gridBagConstraints_9.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints_9.gridy = 2;
			gridBagConstraints_9.gridx = 3;
			kontoPanel.add(bankOrtField, gridBagConstraints_9);
			bankOrtField.setMaxLength(30);
			final GridBagConstraints gridBagConstraints_17 = new GridBagConstraints();
			gridBagConstraints_17.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints_17.gridy = 3;
			gridBagConstraints_17.gridx = 0;
			add(fremdwaehrungPanel, gridBagConstraints_17);
			fremdwaehrungPanel.setBorder(createTitledBorder());
			// Fremdwährungspanel:
			final FlowLayout flowLayout = new FlowLayout();
			flowLayout.setVgap(0);
			flowLayout.setHgap(0);
			flowLayout.setAlignment(FlowLayout.LEFT);
			fremdwaehrungPanel.setLayout(flowLayout);
			fremdwaehrungPanel.add(fremdwaehrungCheckBox);
			fremdwaehrungCheckBox.setText("Eingabe in Fremdwährung");
			fremdwaehrungPanel.add(waehrungCombo);
			fremdwaehrungPanel.add(einheitLabel);
			einheitLabel.setText(" Einheit ");
			fremdwaehrungPanel.add(einheitField);
			einheitField.setEnabled(false);
			// Unchecking foreign currency discards the currency and the rate. If either is filled,
			// the user must confirm first; declining re-checks the box. updateFieldStates runs in
			// every case, so the visibility of the dependent fields follows the box.
			fremdwaehrungCheckBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (!fremdwaehrungCheckBox.isSelected()) {
						// Because && binds tighter than ||, both fields being empty skips the
						// dialog; otherwise the dialog's answer decides.
						if (waehrungCombo.isClear() && kursField.isClear()
								|| MessageDialog.confirmDiscardDefault()) {
							waehrungCombo.clearValue();
							kursField.clearValue();
						} else {
							fremdwaehrungCheckBox.setSelected(true);
						}
					}
					updateFieldStates();
				}
			});
			fremdwaehrungPanel.add(kursLabel);
			kursLabel.setText("  Kurs ");
			fremdwaehrungPanel.add(kursField);
			kursField.setMin(0);
			kursField.setMaxValue(Limits.WV_KURS_MAX.getValue());
			kursField.setDecimals(5);
			// Replaces the rate with the new currency's year-end rate only if the rate is empty or
			// still equals the previous currency's year-end rate within 0.00001. Example: the old
			// currency had 1.1 and the field shows 1.1, so it is replaced. A typed 1.2 is kept.
			waehrungCombo.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					Waehrung oldItem = (Waehrung) waehrungCombo.oldItem;
					if (kursField.isClear()
							|| oldItem != null
							&& Math.abs(oldItem.getJahresendkurs()
									- kursField.getValue()) < 0.00001) {
						kursField.setValue(waehrungCombo.getWaehrung()
								.getJahresendkurs());
					}
					updateFieldStates();
					// oldItem must be updated after the comparison above, so that the next change
					// compares against the currency chosen now.
					waehrungCombo.oldItem = waehrungCombo.getWaehrung();
				}
			});

			final GridBagConstraints gridBagConstraints_18 = new GridBagConstraints();
			gridBagConstraints_18.anchor = GridBagConstraints.WEST;
			gridBagConstraints_18.fill = GridBagConstraints.BOTH;
			gridBagConstraints_18.weightx = 1;
			gridBagConstraints_18.gridx = 0;
			gridBagConstraints_18.gridy = 5;
			// Added before zinsPanel but placed below it, because its gridy is 5 and zinsPanel's
			// is 4.
			add(auslandPanel, gridBagConstraints_18);

			zinsPanel.setLayout(new GridBagLayout());
			final GridBagConstraints gridBagConstraints_13 = new GridBagConstraints();
			gridBagConstraints_13.anchor = GridBagConstraints.WEST;
			gridBagConstraints_13.fill = GridBagConstraints.BOTH;
			gridBagConstraints_13.weightx = 1;
			gridBagConstraints_13.gridx = 0;
			gridBagConstraints_13.gridy = 4;
			add(zinsPanel, gridBagConstraints_13);
			zinsPanel.setBorder(createTitledBorder());
			final GridBagConstraints gridBagConstraints_16 = new GridBagConstraints();
			gridBagConstraints_16.anchor = GridBagConstraints.WEST;
			gridBagConstraints_16.gridy = 1;
			gridBagConstraints_16.gridx = 0;
			final GridBagConstraints gridBagConstraints_36 = new GridBagConstraints();
			gridBagConstraints_36.gridx = 1;
			gridBagConstraints_36.gridy = 0;
			zinsPanel.add(fwLabel, gridBagConstraints_36);
			fwLabel.setText("FW");

			final GridBagConstraints gridBagConstraints_37 = new GridBagConstraints();
			gridBagConstraints_37.gridy = 0;
			gridBagConstraints_37.gridx = 2;
			zinsPanel.add(chfLabel, gridBagConstraints_37);
			chfLabel.setText("CHF");

			zinsPanel.add(saldoLabel, gridBagConstraints_16);
			// The label shows the period end taken from the settings, so the balance is the one at
			// that date.
			saldoLabel.setText("Saldo " + TaxData.AppSettings.getPeriodEnd());
			final GridBagConstraints gridBagConstraints_19 = new GridBagConstraints();
			gridBagConstraints_19.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints_19.anchor = GridBagConstraints.WEST;
			gridBagConstraints_19.gridy = 1;
			gridBagConstraints_19.gridx = 1;
			zinsPanel.add(saldoFwField, gridBagConstraints_19);
			// Signed, with a range of -99,999,999 to 99,999,999, because a negative balance is
			// allowed. The shared tooltip says how it is printed.
			saldoFwField.setMax(99999999);
			saldoFwField.setMin(-99999999);
			saldoFwField.setSigned(true);
			String tip = "Sollzinsen/Minussaldo werden unter Kredite/Schulden ausgedruckt";
			saldoFwField.setToolTipText(tip);
			final GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.ipadx = 10;
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.gridy = 2;
			gridBagConstraints2.gridx = 0;

			final GridBagConstraints gridBagConstraints_9_1 = new GridBagConstraints();
			gridBagConstraints_9_1.weightx = 1;
			gridBagConstraints_9_1.gridy = 1;
			gridBagConstraints_9_1.gridx = 3;
			final GridBagConstraints gridBagConstraints_15 = new GridBagConstraints();
			gridBagConstraints_15.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints_15.gridy = 1;
			gridBagConstraints_15.gridx = 2;
			zinsPanel.add(saldoChfField, gridBagConstraints_15);
			// The CHF column is read-only; updateFieldStates fills it from the foreign amounts and
			// the rate.
			saldoChfField.setEnabled(false);
			saldoChfField.setToolTipText(tip);
			saldoChfField.setSigned(true);
			saldoChfField.setMinValue(-99999999.00);
			saldoChfField.setMaxValue(99999999.00);
			// saldoPanel is empty. It carries weightx 1 in column 3, so it takes up the spare
			// width of the amounts grid.
			zinsPanel.add(saldoPanel, gridBagConstraints_9_1);
			saldoPanel.setLayout(new GridBagLayout());
			zinsPanel.add(bruttoertragLabel, gridBagConstraints2);
			bruttoertragLabel.setText("Bruttoertrag (erhaltener Zins)");
			final GridBagConstraints gridBagConstraints_2_1 = new GridBagConstraints();
			gridBagConstraints_2_1.anchor = GridBagConstraints.WEST;
			gridBagConstraints_2_1.gridy = 2;
			gridBagConstraints_2_1.gridx = 1;
			gridBagConstraints_2_1.fill = GridBagConstraints.HORIZONTAL;
			zinsPanel.add(bruttoertragFwField, gridBagConstraints_2_1);
			bruttoertragFwField.setDecimals(2);
			bruttoertragFwField.setMax(99999999);
			final GridBagConstraints gridBagConstraints_14 = new GridBagConstraints();
			gridBagConstraints_14.anchor = GridBagConstraints.WEST;
			gridBagConstraints_14.gridwidth = 2;
			gridBagConstraints_14.gridy = 3;
			gridBagConstraints_14.gridx = 0;
			final GridBagConstraints gridBagConstraints_10_1 = new GridBagConstraints();
			gridBagConstraints_10_1.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints_10_1.gridy = 2;
			gridBagConstraints_10_1.gridx = 2;
			zinsPanel.add(bruttoertragChfField, gridBagConstraints_10_1);
			bruttoertragChfField.setEnabled(false);
			bruttoertragChfField.setMaxValue(99999999.00);
			bruttoertragChfField.setDecimals(2);
			zinsPanel.add(kontospesenCheckBox, gridBagConstraints_14);
			kontospesenCheckBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					onKontospesenAction(evt);
				}
			});
			kontospesenCheckBox.setMargin(new Insets(2, 0, 2, 2));
			kontospesenCheckBox.setText("Kontospesen und/oder Sollzinsen");
			final GridBagConstraints gridBagConstraints_17_1 = new GridBagConstraints();
			gridBagConstraints_17_1.gridx = 3;
			gridBagConstraints_17_1.gridy = 2;
			gridBagConstraints_17_1.anchor = GridBagConstraints.EAST;
			zinsPanel.add(verrechnungssteuerCheckBox, gridBagConstraints_17_1);
			verrechnungssteuerCheckBox.setText("mit Verrechnungssteuerabzug");
			// Toggling withholding tax only changes whether the hint below is shown, and that is
			// decided in updateFieldStates.
			verrechnungssteuerCheckBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					updateFieldStates();
				}
			});
			final GridBagConstraints gridBagConstraints_18_1 = new GridBagConstraints();
			gridBagConstraints_18_1.gridx = 3;
			gridBagConstraints_18_1.gridy = 3;
			gridBagConstraints_18_1.gridheight = 3;
			gridBagConstraints_18_1.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints_18_1.insets = new Insets(0, 10, 0, 0);
			gridBagConstraints_18_1.anchor = GridBagConstraints.NORTHEAST;
			zinsPanel.add(hinweisLabel, gridBagConstraints_18_1);
			// The CHF 200 in this text matches the upper limit used for the checkbox's visibility
			// in updateFieldStates.
			hinweisLabel
					.setText("<html>Ein Abzug auf Zinsen bis CHF 200.-- erfolgt nur in Ausnahmefällen.<br>Ohne Beleg wird daher keine Rückerstattung gewährt.</html>");
			AppUtils.styleLabel(hinweisLabel);
			final GridBagConstraints gridBagConstraints_22 = new GridBagConstraints();
			gridBagConstraints_22.anchor = GridBagConstraints.WEST;
			gridBagConstraints_22.gridy = 5;
			gridBagConstraints_22.gridx = 0;
			zinsPanel.add(kontospesenLabel, gridBagConstraints_22);
			kontospesenLabel.setText("Kontospesen");
			final GridBagConstraints gridBagConstraints_25 = new GridBagConstraints();
			gridBagConstraints_25.anchor = GridBagConstraints.WEST;
			gridBagConstraints_25.gridy = 5;
			gridBagConstraints_25.gridx = 1;
			gridBagConstraints_25.fill = GridBagConstraints.HORIZONTAL;
			zinsPanel.add(kontospesenFwField, gridBagConstraints_25);
			kontospesenFwField.setDecimals(2);
			kontospesenFwField.setMax(99999999);
			final GridBagConstraints gridBagConstraints_23 = new GridBagConstraints();
			gridBagConstraints_23.anchor = GridBagConstraints.WEST;
			gridBagConstraints_23.gridy = 6;
			gridBagConstraints_23.gridx = 0;
			final GridBagConstraints gridBagConstraints_11_1 = new GridBagConstraints();
			gridBagConstraints_11_1.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints_11_1.gridy = 5;
			gridBagConstraints_11_1.gridx = 2;
			zinsPanel.add(kontospesenChfField, gridBagConstraints_11_1);
			kontospesenChfField.setEnabled(false);
			kontospesenChfField.setMaxValue(99999999.00);
			kontospesenChfField.setDecimals(2);
			zinsPanel.add(sollzinsLabel, gridBagConstraints_23);
			sollzinsLabel.setText("Sollzins (belasteter Zins)");
			final GridBagConstraints gridBagConstraints_26 = new GridBagConstraints();
			gridBagConstraints_26.anchor = GridBagConstraints.WEST;
			gridBagConstraints_26.gridy = 6;
			gridBagConstraints_26.gridx = 1;
			gridBagConstraints_26.fill = GridBagConstraints.HORIZONTAL;
			zinsPanel.add(sollzinsFwField, gridBagConstraints_26);
			sollzinsFwField.setDecimals(2);
			sollzinsFwField.setMax(99999999);
			sollzinsFwField
					.setToolTipText("Sollzinsen/Minussaldo werden unter Kredite/Schulden ausgedruckt");
			final GridBagConstraints gridBagConstraints_12_1 = new GridBagConstraints();
			gridBagConstraints_12_1.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints_12_1.gridy = 6;
			gridBagConstraints_12_1.gridx = 2;
			zinsPanel.add(sollzinsChfField, gridBagConstraints_12_1);
			sollzinsChfField.setEnabled(false);
			sollzinsChfField
					.setToolTipText("Sollzinsen/Minussaldo werden unter Kredite/Schulden ausgedruckt");
			sollzinsChfField.setMaxValue(99999999.00);
			sollzinsChfField.setDecimals(2);
			final GridBagConstraints gridBagConstraintsB = new GridBagConstraints();
			gridBagConstraintsB.gridy = 0;
			gridBagConstraintsB.gridx = 3;
			gridBagConstraintsB.anchor = GridBagConstraints.EAST;
			gridBagConstraintsB.weightx = 0;
			zinsPanel.add(saldoNullCheckBox, gridBagConstraintsB);
			saldoNullCheckBox.setText("Saldo = 0");
			// The filler in row 20 has weighty 1, so it takes all the spare height and keeps the
			// sections packed at the top.
			final GridBagConstraints gridBagConstraints_1_1 = new GridBagConstraints();
			gridBagConstraints_1_1.weighty = 1;
			gridBagConstraints_1_1.gridy = 20;
			gridBagConstraints_1_1.gridx = 0;
			add(bottomPanel, gridBagConstraints_1_1);
			bottomPanel.setLayout(new GridBagLayout());
			// Called last, so every component the listeners refer to already exists.
			initListeners();
		}

		/**
		 * Wires the domicile group, the no-IBAN box, the account kind list and "Saldo = 0", and
		 * fixes the initial sizes of the account number and bank name fields.
		 */
		void initListeners() {
			// Domizil:
			inlandRadio.setValue(Location.INLAND.getCode());
			inlandAuslandGroup.add(inlandRadio);
			auslandRadio.setValue(Location.AUSLAND.getCode());
			inlandAuslandGroup.add(auslandRadio);
			
			// Switching to foreign offers to discard the withholding-tax flag and the account
			// number, then swaps in a plain TextField. Switching to domestic offers to discard the
			// number and the flat-tax data, then swaps in the formatted field. Either swap starts
			// with an empty field, which is why a filled number triggers the confirmation.
			// Declining restores the previous radio and domicile.
			inlandAuslandGroup.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The domicile is written before the confirmation. The two decline branches
					// therefore write the previous value back explicitly.
					konto.setDomicile(Location.fromCode(((RadioButton) e.getSource()).getValue()));
					if (auslandRadio.isSelected()) {
						if ((!verrechnungssteuerCheckBox.isClear() || !kontoNummerField.isClear())
								&& !MessageDialog.confirmDiscardDefault()) {
							inlandRadio.setSelected(true);
							konto.setDomicile(Location.INLAND);
							ohneIbanCheckBox.setEnabled(true);
							return;
						}
						verrechnungssteuerCheckBox.clearValue();
						// IBAN-Formatierung weg:
						kontoPanel.remove(kontoNummerField);
						// The plain field reformats its text on focus loss only when
						// FormattedField.formatInto succeeds; otherwise the text stays as typed.
						// It reads the outer field, which refers to this instance once it has been
						// assigned.
						kontoNummerField = new TextField() {
							{
								addFocusListener(new FocusListener() {

									@Override
									public void focusLost(FocusEvent fe) {
										StringBuffer sb = new StringBuffer();
										if (FormattedField
												.formatInto(
														kontoNummerField
																.getText(),
														sb))
											kontoNummerField.setText(sb
													.toString());
									}

									@Override
									public void focusGained(FocusEvent fe) {
									}

								});
							}

						};
						// Removing and reassigning the field alone is not enough: this call adds
						// the new field to the panel, sizes it and attaches the verifier.
						recreateKontoNummerField();
						// Foreign accounts never use the no-IBAN option, so it is cleared and
						// locked.
						ohneIbanCheckBox.setEnabled(false);
						ohneIbanCheckBox.setSelected(false);
					} else if (inlandRadio.isSelected()) {
						if ((!kontoNummerField.isClear() || !auslandPanel.isClear())
								&& !MessageDialog.confirmDiscardDefault()) {
							auslandRadio.setSelected(true);
							konto.setDomicile(Location.AUSLAND);
							ohneIbanCheckBox.setEnabled(false);
							ohneIbanCheckBox.setSelected(false);
							return;
						}
						// IBAN-Formatierung setzen:
						kontoPanel.remove(kontoNummerField);
						kontoNummerField = new FormattedField(false) {
							{
								setFormatted(true);
							}
						};
						recreateKontoNummerField();
						ohneIbanCheckBox.setEnabled(true);
						auslandPanel.clearValue();
					}
					updateFieldStates();
				}
			});
			// Keine IBAN vorhanden
			ohneIbanCheckBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent evt) {
					if (((CheckBox) evt.getSource())
							.isSelected()) {
						// The text is read before the old field is cleared and removed, then put
						// into the replacement.
						String kontoNr = kontoNummerField.getText();
						// Keine IBAN erforderlich
						kontoNummerField.setText("");
						kontoPanel.remove(kontoNummerField);
						kontoNummerField = new TextField() {
							{
								addFocusListener(new FocusListener() {

									@Override
									public void focusLost(FocusEvent fe) {
										StringBuffer sb = new StringBuffer();
										if (FormattedField
												.formatInto(
														kontoNummerField
																.getText(),
														sb))
											kontoNummerField.setText(sb
													.toString());
									}

									@Override
									public void focusGained(FocusEvent fe) {
									}

								});
							}

						};
						kontoNummerField.setText(kontoNr);
						recreateKontoNummerField();
					} else {
						String kontoNr = kontoNummerField.getText();
						kontoPanel.remove(kontoNummerField);
						kontoNummerField = new FormattedField(false) {
							{
								setFormatted(true);
							}
						};
						kontoNummerField.setText(kontoNr);
						recreateKontoNummerField();
					}
					updateFieldStates();
				}
			});
			// Kontonummer:
			kontoNummerField
					.setMinimumSize(CompoLib.getTextSize(kontoNummerField,
							"16 9.999.999.99"));
			kontoNummerField.setPreferredSize(new Dimension(kontoNummerField
					.getMinimumSize().width, kontoNummerField
					.getPreferredSize().height));
			// Bankname:
			bankNameField
					.setMinimumSize(CompoLib.getCharsSize(bankNameField, 15));
			bankNameField.setPreferredSize(new Dimension(bankNameField
					.getMinimumSize().width, bankNameField.getPreferredSize().height));

			bezeichnungCombo.setList(Steueroptionen.BANKKONTO_ARTEN);
			bezeichnungCombo.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					onBezeichnungAction(evt);
				}
			});

			// Checking "Saldo = 0" clears the balance and the withholding-tax flag, asking first
			// if a balance exists; declining unchecks the box. Unchecking only refreshes the field
			// states.
			saldoNullCheckBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent evt) {
					if (saldoNullCheckBox.isSelected()) {
						if (saldoFwField.isClear()
								|| MessageDialog.confirmDiscardDefault()) {
							saldoFwField.clearValue();
							verrechnungssteuerCheckBox.clearValue();
						} else {
							saldoNullCheckBox.setSelected(false);
						}
					}
					updateFieldStates();
				}
			});

		}

		// Kontoart 3 ist das Postkonto
		boolean isPostKonto() {
			// Several rules hang on this check: the bank name is fixed to "Post", foreign domicile
			// is disabled, and the account number verifier only validates postal accounts.
			return bezeichnungCombo.getSelectedId() == 3;
		}

		/**
		 * Places the current kontoNummerField in the same cell as the original (row 1, column 2,
		 * weightx 1). The caller must already have removed the previous field from kontoPanel.
		 */
		public void recreateKontoNummerField() {
			final GridBagConstraints gridBagConstraints_4 = new GridBagConstraints();
			gridBagConstraints_4.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints_4.weightx = 1;
			gridBagConstraints_4.gridy = 1;
			gridBagConstraints_4.gridx = 2;
			kontoNummerField
					.setMinimumSize(CompoLib.getTextSize(kontoNummerField,
							"16 9.999.999.99"));
			kontoNummerField
					.setPreferredSize(new Dimension(kontoNummerField
							.getMinimumSize().width, kontoNummerField
							.getPreferredSize().height));
			kontoNummerField.setInputVerifier(new InputValidator());
			kontoPanel.add(kontoNummerField, gridBagConstraints_4);
			repaint();
		}

		/**
		 * Narrows the selected id to a byte and stores it in konto. updateFieldStates then runs,
		 * which may fix the bank name or lock the domicile.
		 */
		void saveKontoArt() {
			konto.bezeichnungCode = (byte) bezeichnungCombo.getSelectedId();
			updateFieldStates();
		}

		@Override
		public void smartPack() {
			// Delegates to the outer dialog, so relayout after visibility changes covers the whole
			// tabbed window.
			BankPostkontoDialog.this.smartPack();
		}

		/**
		 * Loads the model. The no-IBAN box is set first and, for foreign or no-IBAN accounts, the
		 * plain field is swapped in before the number is written, so the text lands in the field
		 * that is actually shown. saveKontoArt runs after all the values are set, so its
		 * updateFieldStates sees the complete state.
		 */
		@Override
		public void einrichten() {

			helpNr = 84;
			ohneIbanCheckBox.setSelected(konto.isOhneIban());
			if (konto.isAuslandKonto() || konto.isOhneIban()) {
				// Keine IBAN erforderlich
				kontoPanel.remove(kontoNummerField);
				kontoNummerField = new TextField() {
					{
						addFocusListener(new FocusListener() {

							@Override
							public void focusLost(FocusEvent fe) {
								StringBuffer sb = new StringBuffer();
								if (FormattedField.formatInto(kontoNummerField
										.getText(), sb))
									kontoNummerField
											.setText(sb.toString());
							}

							@Override
							public void focusGained(FocusEvent fe) {
							}

						});
					}

				};
				recreateKontoNummerField();
			}
			kontoNummerField.setText(konto.getKontonummer());
			// Example: an empty payout IBAN always gives false, even when the account number is
			// empty too. A payout IBAN equal to the loaded number gives true.
			kontoNummerFromDefault = !"".equals(TaxData.AppContext.payoutInfo.iban)
					&& kontoNummerField.getText().equals(
							TaxData.AppContext.payoutInfo.iban);
			bezeichnungCombo.setSelectedId(konto.bezeichnungCode);
			bankNameField.setText(konto.getBankName());
			bankOrtField.setText(konto.getBankOrt());
			inlandAuslandGroup.getButton(konto.getDomicile().getCode()).setSelected(true);
			verrechnungssteuerCheckBox.setSelected(konto.isVerrechnungssteuer());
			fremdwaehrungCheckBox.setSelected(konto.fremdwaehrung);
			waehrungCombo.setWaehrung(konto.waehrungCode);
			kursField.setValue(konto.getKurs());
			saldoFwField.setValue(konto.getSaldoFw());
			bruttoertragFwField.setValue(konto.getBruttoFw());
			kontospesenCheckBox.setSelected(konto.isKontospesenSollzins());
			kontospesenFwField.setValue(konto.getKontospesenFw());
			sollzinsFwField.setValue(konto.getSollzinsFw());
			saldoNullCheckBox.setSelected(konto.isSaldoNull());
			saveKontoArt();
			// These focus listeners recompute the CHF column and the dependent widgets whenever an
			// amount or the rate loses focus. They are added here, not in the constructor.
			final FocusAdapter l = new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					updateFieldStates();
				}
			};
			kursField.addFocusListener(l);
			saldoFwField.addFocusListener(l);
			bruttoertragFwField.addFocusListener(l);
			kontospesenFwField.addFocusListener(l);
			sollzinsFwField.addFocusListener(l);

			auslandPanel.setVisible(TaxData.AppContext.securities.isFlatTaxCreditClaimed() && auslandRadio.isSelected());
			auslandPanel.loadFromModel();
		}

		@Override
		public boolean abrechnen() {
			// Only when the loaded number was the payout IBAN, has since changed, and the user
			// confirms: the payout IBAN is cleared and a PanelRegistry entry is flagged
			// incomplete.
			if (kontoNummerFromDefault
					&& !kontoNummerField.getText().equals(
							TaxData.AppContext.payoutInfo.iban)
					&& confirmChangeRefundAccount()) {
				TaxData.AppContext.payoutInfo.iban = "";
				PanelRegistry.incomplete.set(PanelRegistry.indexOf((short) 38), true);
			}
			// The fields are written to konto before validation, so the model holds the entered
			// values even if validation fails.
			saveFields();

			FormValidator validator = new FormValidator();
			validator.fields = new Validatable[] { kontoNummerField,
					bezeichnungCombo, bankNameField };
			validator.groups = new Validatable[][] {
					{ saldoNullCheckBox, saldoFwField },
			};
			validator.conditionalGroups = new Validatable[][] {
					{ fremdwaehrungCheckBox, kursField },
			};
			boolean ok = validator.validate();
			if (auslandPanel.isVisible()) {
				// The non-short-circuit &= means saveToModel runs even when the form validation
				// has already failed.
				ok &= auslandPanel.saveToModel();
			}
			return ok;
		}


		/**
		 * Copies every widget into konto. The currency code is stored from the combo text even
		 * when foreign currency is off.
		 */
		public void saveFields() {
			saveKontoArt();
			konto.setKontonummer(kontoNummerField.getText());
			konto.setOhneIban(ohneIbanCheckBox.isSelected());
			konto.setBankName(bankNameField.getText());
			konto.setBankOrt(bankOrtField.getText());
			konto.setVerrechnungssteuer(verrechnungssteuerCheckBox.isSelected());
			konto.fremdwaehrung = fremdwaehrungCheckBox.isSelected();
			konto.waehrungCode = waehrungCombo.getText();
			// The unit defaults to 1 and takes the currency's unit only for foreign-currency
			// input.
			konto.einheit = 1;
			if (konto.fremdwaehrung)
				konto.einheit = waehrungCombo.getWaehrung().getEinheit();
			konto.setKurs(kursField.getValue());
			konto.setSaldoFw(saldoFwField.getValue());
			konto.setBruttoertragFw(bruttoertragFwField.getValue());
			konto.setKontospesenFw(kontospesenFwField.getValue());
			konto.setSollzinsFw(sollzinsFwField.getValue());
			konto.setSaldoIstNull(saldoNullCheckBox.isSelected());

		}

		/**
		 * Recomputes enablement, visibility and the CHF column from the current widgets, then
		 * relayouts. The order matters: the account kind decides whether foreign domicile is
		 * allowed, and domicile then decides the no-IBAN box and the account kind lock.
		 */
		void updateFieldStates() {
			bankNameField.setEnabled(!isPostKonto());
			if (isPostKonto())
				bankNameField.setText("Post");
			nameOrtLabel.setText(isPostKonto() ? "Name / Ort" : "Name der Bank / Ort");
			kontospesenLabel.setVisible(kontospesenCheckBox.isSelected());
			sollzinsLabel.setVisible(kontospesenCheckBox.isSelected());
			saldoFwField.setEnabled(!saldoNullCheckBox.isSelected());
			kontospesenFwField.setVisible(kontospesenCheckBox.isSelected());
			sollzinsFwField.setVisible(kontospesenCheckBox.isSelected());
			auslandRadio.setEnabled(!isPostKonto());
			if (auslandRadio.isSelected() && !auslandRadio.isEnabled()) {
				// A postal account cannot be foreign, so a selected but disabled foreign radio is
				// switched to domestic by a simulated click.
				inlandRadio.doClick();
			}
			if (auslandRadio.isSelected()) {
				ohneIbanCheckBox.setEnabled(false);
				ohneIbanCheckBox.setSelected(false);
			}
			if (auslandRadio.isSelected())
				bezeichnungCombo.setSelectedId(1);
			bezeichnungCombo.setEnabled(!auslandRadio.isSelected());
			updateWaehrungLabels();
			waehrungCombo.setVisible(fremdwaehrungCheckBox.isSelected());
			einheitLabel.setVisible(fremdwaehrungCheckBox.isSelected());
			einheitField.setVisible(fremdwaehrungCheckBox.isSelected());
			kursLabel.setVisible(fremdwaehrungCheckBox.isSelected());
			kursField.setVisible(fremdwaehrungCheckBox.isSelected());
			if (fremdwaehrungCheckBox.isSelected()) {
				// The rate is per unit of the currency. Example: rate 65.5 with unit 100 gives
				// 0.655, so a balance of 1000 shows as 655 in CHF.
				double kurs = kursField.getValue()
						/ waehrungCombo.getWaehrung().getEinheit();
				saldoChfField.setValue(saldoFwField.getValue() * kurs);
				bruttoertragChfField.setValue(bruttoertragFwField.getValue()
						* kurs);
				kontospesenChfField.setValue(kontospesenFwField.getValue()
						* kurs);
				sollzinsChfField.setValue(sollzinsFwField.getValue() * kurs);
			}
			saldoChfField.setVisible(fremdwaehrungCheckBox.isSelected());
			bruttoertragChfField.setVisible(fremdwaehrungCheckBox.isSelected());
			kontospesenChfField.setVisible(kontospesenCheckBox.isSelected()
					&& fremdwaehrungCheckBox.isSelected());
			sollzinsChfField
					.setVisible(kontospesenCheckBox.isSelected()
							&& fremdwaehrungCheckBox.isSelected());
			// Uses the CHF amount when foreign, so the limit below always applies in CHF.
			double bruttoertrag = fremdwaehrungCheckBox.isSelected() ? bruttoertragChfField
					.getValue()
					: bruttoertragFwField.getValue();
			// Shown only for tax years from 2010, for domestic accounts, with 0 < gross income <=
			// 200. Example: 150 shows the box; 250 or 0 hides it.
			verrechnungssteuerCheckBox
					.setVisible(TaxData.AppSettings.getTaxYear() >= 2010
							&& inlandRadio.isSelected()
							&& bruttoertrag <= 200 && bruttoertrag > 0);
			// A hidden checkbox is cleared, so a withholding-tax flag can never be saved while it
			// is not shown.
			if (!verrechnungssteuerCheckBox.isVisible())
				verrechnungssteuerCheckBox.clearValue();
			hinweisLabel.setVisible(verrechnungssteuerCheckBox.isVisible()
					&& verrechnungssteuerCheckBox.hasValue());
			// "Saldo = 0" is offered only while the second tab has no closing date.
			saldoNullCheckBox.setVisible(neuSaldiertPanel.saldierungsdatum.isClear());
			auslandPanel.setVisible(TaxData.AppContext.securities.isFlatTaxCreditClaimed() && auslandRadio.isSelected());
			auslandPanel.updateVisibility();
			smartPack();
		}

		/**
		 * Without a currency the foreign column is labelled CHF, and the method returns before the
		 * unit and the CHF header are touched.
		 */
		void updateWaehrungLabels() {
			Waehrung w = waehrungCombo.getWaehrung();
			if (w == null) {
				fwLabel.setText("CHF");
				return;
			}
			einheitField.setText("" + w.getEinheit());
			fwLabel.setText(w.toString());
			chfLabel.setVisible(fremdwaehrungCheckBox.isSelected());
		}

		/**
		 * Unchecking discards fees and debit interest, asking first if either is filled. Declining
		 * re-checks the box, keeps the model flag true, and returns without a refresh, since
		 * nothing changed.
		 */
		protected void onKontospesenAction(ActionEvent evt) {
			if (!kontospesenCheckBox.isSelected()) {
				if (kontospesenFwField.isClear() && sollzinsFwField.isClear()
						|| MessageDialog.confirmDiscardDefault()) {
					kontospesenFwField.clearValue();
					sollzinsFwField.clearValue();
				} else {
					kontospesenCheckBox.setSelected(true);
					konto.setKontospesenSollzins(true);
					return;
				}
			}
			konto.setKontospesenSollzins(kontospesenCheckBox.isSelected());
			updateFieldStates();
		}

		/**
		 * saveKontoArt may have written "Post" through updateFieldStates. Leaving the postal kind
		 * removes that automatic name, while a user-typed name is kept.
		 */
		protected void onBezeichnungAction(ActionEvent evt) {
			saveKontoArt();
			if (bezeichnungCombo.getSelectedId() != 3
					&& bankNameField.getText().equals("Post"))
				bankNameField.setText("");
		}

		@Override
		public void setNames() {
			String key = "Bank-Postkonto";
			setName(key);
			kontoNummerField.setName(key + ".Konto.Nummer");
			bezeichnungCombo.setName(key + ".Konto.Bezeichnung");
			bankNameField.setName(key + ".Bank.Name");
			bankOrtField.setName(key + ".Bank.Ort");
			inlandRadio.setName(key + ".Inländisch");
			ohneIbanCheckBox.setName(key + ".Inländisch.ohne.IBAN");
			auslandRadio.setName(key + ".Ausländisch");
			saldoFwField.setName(key + ".Saldo.Fw");
			bruttoertragFwField.setName(key + ".Bruttoertrag.Fw");
			kontospesenCheckBox.setName(key + ".Kontospesen-Sollzinsen");
			kontospesenFwField.setName(key + ".Kontospesen.Fw");
			sollzinsFwField.setName(key + ".Sollzins.Fw");
			saldoNullCheckBox.setName(key + ".SaldoIstNull");
			verrechnungssteuerCheckBox.setName(key + ".VST");
			saldoChfField.setName(key + ".Saldo.CHF");
			bruttoertragChfField.setName(key + ".Bruttoertrag.CHF");
			kontospesenChfField.setName(key + ".Kontospesen.CHF");
			sollzinsChfField.setName(key + ".Sollzins.CHF");
			fremdwaehrungCheckBox.setName(key + ".Fremdwährung");
			einheitField.setName(key + ".Fremdwährung.Einheit");
			kursField.setName(key + ".Fremdwährung.Kurs.Steuerwert");
			waehrungCombo.setName(key + ".Fremdwährung.Währung");
		}

		/**
		 * Passes empty fields and all non-postal accounts. For postal accounts the text must be a
		 * valid account number or match the IBAN format; otherwise a message is shown and false is
		 * returned, and Swing then keeps focus in the field.
		 */
		final class InputValidator extends InputVerifier {

			@Override
			public boolean verify(JComponent c) {
				if (((Validatable) c).isClear() || !isPostKonto())
					return true;
				String text = ((JTextComponent) c).getText();
				if (TextFields.isValidAccount(text)
						|| FormattedField.matchesFormat(text))
					return true;
				new MessageDialog(
						c,
						"Bitte überprüfen Sie Ihre Eingabe.",
						"Ungültige Eingabe",
						4,
						DialogListener.OK);
				return false;
			}
		}

	}

	/**
	 * Second tab, which records whether the account was opened or closed in the tax year and with
	 * which dates.
	 */
	class NeuSaldiertPanel extends ActionSets {

		final RadioButton jaRadio = new RadioButton();
		final RadioButton neinRadio = new RadioButton();
		private final JLabel eroeffnungsdatumLabel = new JLabel();
		final DateField eroeffnungsdatum = new DateField();
		private final JLabel saldierungsdatumLabel = new JLabel();
		final DateField saldierungsdatum = new DateField();
		private final JPanel panel = new JPanel();
		final RadioGroup radioGroup = new RadioGroup();
		/**
		 * The two dates form a single group for FormValidator, used both on focus loss and in
		 * abrechnen.
		 */
		final Validatable fields[][] = {{ eroeffnungsdatum, saldierungsdatum }};

		public NeuSaldiertPanel() {
			setLayout(new GridBagLayout());

			panel.setLayout(new GridBagLayout());
			final GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.weighty = 1;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.weightx = 1;
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			add(panel, gridBagConstraints);
			panel.setBorder(createTitledBorder("Haben Sie dieses Konto im Jahr " + TaxData.AppSettings.getTaxYear() + " neu eröffnet bzw. saldiert?"));
			final GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
			gridBagConstraints_1.gridwidth = 5;
			gridBagConstraints_1.anchor = GridBagConstraints.WEST;
			gridBagConstraints_1.weightx = 1;
			gridBagConstraints_1.gridy = 0;
			gridBagConstraints_1.gridx = 0;
			panel.add(jaRadio, gridBagConstraints_1);
			jaRadio.setText("Ja");
			final GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
			gridBagConstraints_2.ipadx = 20;
			gridBagConstraints_2.anchor = GridBagConstraints.WEST;
			gridBagConstraints_2.gridy = 1;
			gridBagConstraints_2.gridx = 0;
			panel.add(neinRadio, gridBagConstraints_2);
			neinRadio.setText("Nein");
			final GridBagConstraints gridBagConstraints_3 = new GridBagConstraints();
			gridBagConstraints_3.ipadx = 10;
			gridBagConstraints_3.gridy = 1;
			gridBagConstraints_3.gridx = 1;
			panel.add(eroeffnungsdatumLabel, gridBagConstraints_3);
			eroeffnungsdatumLabel.setText("Eröffnungsdatum");
			final GridBagConstraints gridBagConstraints_4 = new GridBagConstraints();
			gridBagConstraints_4.anchor = GridBagConstraints.WEST;
			gridBagConstraints_4.gridy = 1;
			gridBagConstraints_4.gridx = 2;
			// Both dates accept only days within the tax period taken from the settings.
			eroeffnungsdatum.setRange(
						TaxData.AppSettings.getPeriodStart(),
						TaxData.AppSettings.getPeriodEnd());
			panel.add(eroeffnungsdatum, gridBagConstraints_4);
			final GridBagConstraints gridBagConstraints_5 = new GridBagConstraints();
			gridBagConstraints_5.anchor = GridBagConstraints.WEST;
			gridBagConstraints_5.insets = new Insets(0, 10, 0, 10);
			gridBagConstraints_5.gridy = 1;
			gridBagConstraints_5.gridx = 3;
			panel.add(saldierungsdatumLabel, gridBagConstraints_5);
			saldierungsdatumLabel.setText("Saldierungsdatum");
			final GridBagConstraints gridBagConstraints_6 = new GridBagConstraints();
			gridBagConstraints_6.anchor = GridBagConstraints.WEST;
			gridBagConstraints_6.gridy = 1;
			gridBagConstraints_6.gridx = 4;
			saldierungsdatum.setRange(
					TaxData.AppSettings.getPeriodStart(),
					TaxData.AppSettings.getPeriodEnd());
			panel.add(saldierungsdatum, gridBagConstraints_6);
			setupListeners();
		}

		/**
		 * Links the Ja/Nein radios, the date focus handling, and the closing-date verifier that
		 * resets the first tab's balance.
		 */
		void setupListeners() {
			radioGroup.add(jaRadio);
			radioGroup.add(neinRadio);
			radioGroup.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					// Ignores events that do not change the model's flag, so repeated events never
					// prompt again.
					if (konto.isNeuSaldiert() == jaRadio.isSelected())
						return;
					// Switching to Nein discards both dates, asking first if either is filled;
					// declining restores Ja. It also unchecks "Saldo = 0", which a closing date
					// may have set.
					if (neinRadio.isSelected()) {
						if ((!eroeffnungsdatum.isClear() || !saldierungsdatum.isClear())
								&& !MessageDialog.confirmDiscardDefault()) {
							jaRadio.setSelected(true);
							return;
						}
						eroeffnungsdatum.clearValue();
						saldierungsdatum.clearValue();
						bankPanel.saldoNullCheckBox.setSelected(false);
						bankPanel.updateFieldStates();
					}
					konto.setNeuSaldiert(jaRadio.isSelected());
					updateVisibility();
				}
			});

			FocusAdapter l = new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					// After a closing date is removed, "Saldo = 0" may still be checked while
					// hidden, since the visibility is stale. It is cleared here, and
					// updateFieldStates then shows it again.
					if (!saldierungsdatum.hasValue()
							&& !bankPanel.saldoNullCheckBox.isVisible()
							&& bankPanel.saldoNullCheckBox.hasValue()) {
						bankPanel.saldoNullCheckBox.clearValue();
					}
					bankPanel.updateFieldStates();
					// Focus validation runs only for Ja and only when focusValidation is on. It
					// shows no messages and just marks the current tab when the dates are invalid.
					if (neinRadio.isSelected() || !focusValidation)
						return;
					FormValidator v = new FormValidator(null, fields);
					v.showErrors = false;
					tabbedPane.setTabMarked(tabbedPane.getSelectedIndex(), !v.validate());
				}
			};
			eroeffnungsdatum.addFocusListener(l);
			saldierungsdatum.addFocusListener(l);

			// Both entry points first run the base date check, then resetSaldoIfNeeded. The
			// verifier is attached only to the closing date.
			DateField.DateVerifier dateValidator = new DateField.DateVerifier() {

				@Override
				public boolean shouldYieldFocus(JComponent input) {
					if (!super.validateDate(input, true))
						return false;
					return resetSaldoIfNeeded(input);
				}

				@Override
				public boolean verify(JComponent input) {
					if (!super.verify(input))
						return false;
					return resetSaldoIfNeeded(input);
				}

				// Saldo löschen und Saldo = 0 setzen, falls ein Saldierungsdatum vorhanden ist:
				boolean resetSaldoIfNeeded(JComponent input) {
					// The field's own verifier is removed while this runs, so that focus moves
					// caused by the confirmation dialog do not run it again. The finally block
					// restores it on every path.
					DateField ourInput = (DateField) input;
					InputVerifier old = ourInput.getInputVerifier();
					try {
						ourInput.setInputVerifier(null);
						// With a closing date, the year-end balance must be zero. A filled balance
						// is cleared only after confirmation, and declining keeps focus in the
						// date field.
						if (saldierungsdatum.hasValue()) {
							if (!bankPanel.saldoFwField.isClear()
									&& !MessageDialog
											.confirm(
													null,
													"Der Saldo "
															+ TaxData.AppSettings.getPeriodEnd()
															+ " wird gelöscht.\nWollen Sie wechseln?")) {
								return false;
							}
							bankPanel.saldoFwField.clearValue();
							bankPanel.saldoFwField.notYellow();
							// Sets "Saldo = 0" to match the closing date; the balance has just
							// been cleared and its highlight removed.
							bankPanel.saldoNullCheckBox.setSelected(true);
						} else {
							if (bankPanel.saldoNullCheckBox
									.isSelected()) {
							}
						}
						return true;
					} finally {
						ourInput.setInputVerifier(old);
					}
				}
			};
			saldierungsdatum.setInputVerifier(dateValidator);
		}

		/**
		 * Loads the flag and both dates from konto, then aligns the visibility of the date fields
		 * and "Saldo = 0".
		 */
		@Override
		public void einrichten() {

			helpNr = 84;
			jaRadio.setSelected(konto.isNeuSaldiert());
			neinRadio.setSelected(!konto.isNeuSaldiert());
			eroeffnungsdatum.setText(konto.getEroeffnungsdatum());
			saldierungsdatum.setText(konto.getSaldierungsdatum());
			updateVisibility();
		}

		/**
		 * Writes to konto before validating. With Nein the dates are not checked, though their
		 * current text is still stored.
		 */
		@Override
		public boolean abrechnen() {
			konto.setNeuSaldiert(jaRadio.isSelected());
			konto.setEroeffnungsdatum(eroeffnungsdatum.getText());
			konto.setSaldierungsdatum(saldierungsdatum.getText());
			return neinRadio.isSelected()
					|| new FormValidator(null, fields).validate();
		}

		/**
		 * The date fields are shown only for Ja. "Saldo = 0" on the first tab depends only on
		 * whether the closing date is empty.
		 */
		void updateVisibility() {
			eroeffnungsdatumLabel.setVisible(jaRadio.isSelected());
			saldierungsdatumLabel.setVisible(jaRadio.isSelected());
			eroeffnungsdatum.setVisible(jaRadio.isSelected());
			saldierungsdatum.setVisible(jaRadio.isSelected());
			bankPanel.saldoNullCheckBox
					.setVisible(saldierungsdatum.isClear());
		}

		@Override
		public void setNames() {
			String key = "Konto.Neu-Saldiert";
			setName(key);
			jaRadio.setName(key + ".Ja");
			neinRadio.setName(key + ".Nein");
			eroeffnungsdatum.setName(key + ".Eröffnungsdatum");
			saldierungsdatum.setName(key + ".Saldierungsdatum");
		}
	}

	/**
	 * Asks whether the refund account may be changed and returns the user's answer. The first tab
	 * calls it only when the number loaded as the payout IBAN has been changed.
	 */
	protected boolean confirmChangeRefundAccount() {
		return MessageDialog
				.confirm(
						null,
						"Aktuelle Bank/Postverbindung ist als Konto für die Rückerstattung eingetragen.\nTrotzdem ändern?");
	}

}
