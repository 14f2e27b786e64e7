/*
 * Builds the Swing editor for one share or option position held in a Bond model, with one tab for
 * identification, wealth and dividend income and one tab for the year's additions and disposals.
 * BezeichnungPanel.einrichten copies model values into its fields. While the user edits, its
 * listeners and updateVisibility keep the derived CHF values, the enabled dividend rows and the
 * visible sections in step. BezeichnungPanel.abrechnen checks the input and writes it back into
 * the model. The dialog-level abrechnen first defers to the base dialog and then runs a holdings
 * check with PositionCheck. Whether the model is an AktiePosition or a BestandPosition switches
 * labels, lists and visible fields, and a price-list lookup can fill and lock most fields.
 */
package ch.beldador.et.ag.aktieoption;

import ch.beldador.compos.CheckBox;
import ch.beldador.compos.CompoLib;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.combo.IdComboBox;
import ch.beldador.compos.buttons.DialogButtons;
import ch.beldador.compos.dialog.DialogListener;
import ch.beldador.compos.input.DateField;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.NumberField;
import ch.beldador.compos.input.NumberField.ExactInputVerifier;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.ag.gui.assets.aktieoption.total.TotalPanel;
import ch.beldador.et.ag.gui.assets.aktieoption.total.ZuAbgangState;
import ch.beldador.et.ag.gui.assets.editor.PositionHeaderPanel;
import ch.beldador.et.tax.utils.Limits;
import ch.beldador.et.tax.utils.Steueroptionen;
import ch.beldador.et.ag.utils.securities.positions.AktiePosition;
import ch.beldador.et.ag.utils.data.securities.positions.BestandPosition;
import ch.beldador.et.ag.utils.data.securities.positions.PositionCheck;
import ch.beldador.et.ag.utils.securities.positions.Bond;
import ch.beldador.et.ag.utils.securities.positions.Security;
import ch.beldador.et.ag.utils.securities.positions.Transaction;
import ch.beldador.et.ag.utils.data.TaxData.AppContext;
import ch.beldador.et.ag.utils.data.TaxData.AppSettings;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.CountryRegistry;
import ch.beldador.et.lib.dialogs.BaseDialog;
import ch.beldador.et.lib.kursliste.DlgKursliste;
import ch.beldador.et.lib.kursliste.KLDataType;
import ch.beldador.et.lib.kursliste.Kurslistendaten;
import ch.beldador.et.lib.kursliste.PnlKursliste;
import ch.beldador.et.lib.kursliste.Waehrung;
import ch.beldador.et.lib.types.Location;
import ch.beldador.et.lib.panels.ActionSets;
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

/**
 * Dialog for one share/option position; tabbedPane, context and smartPack are inherited from
 * BaseDialog, and this class adds the two tab panels plus a total panel that is tied to the
 * dividend income.
 */
@SuppressWarnings("serial")
public class AktieOptionDialog extends BaseDialog<Bond> {

	/**
	 * Names the dialog and lets both panels name their own components, so that for example the
	 * quantity field is found as Aktie-Option.Anzahl.
	 */
	@Override
	public final void setNames() {
		setName("Aktie-Option.Dialog");
		zugangPanel.setNames();
		bezeichnungPanel.setNames();
	}

	/**
	 * The tab order matters: abrechnen jumps to index 0 to show a conflicting dividend row, so
	 * bezeichnungPanel must stay the first tab.
	 */
	@Override
	protected final void addTabs() {
		tabbedPane.addTab("Bezeichnung/Werte", bezeichnungPanel);
		tabbedPane.addTab("Zu-/Abgänge", zugangPanel);
	}

	private final BezeichnungPanel bezeichnungPanel;
	private final ZugangPanel zugangPanel;

	/**
	 * The constructor argument, cast once; the location radios, the quantity field and the
	 * price-list lookup write to it at once, while most other values reach it only in
	 * BezeichnungPanel.abrechnen.
	 */
	private final Bond model;
	
	/**
	 * Shared between totalPanel and BezeichnungPanel: einrichten seeds it from the model's depot
	 * flag and adjustment, and abrechnen reads its active flag, completeness and amount back.
	 */
	private final ZuAbgangState zuAbgangState = new ZuAbgangState(); 
	/**
	 * Counts as clear only when both its check box and amount field are empty; clearing re-selects
	 * the default option and resets the shared state with the same three-argument update that
	 * einrichten uses, here inactive with amount 0.0.
	 */
	private final TotalPanel totalPanel = new TotalPanel(this, zuAbgangState) {
		@Override
		public boolean isClear() {
			return activeCheck.isClear() && betragField.isClear();
		}
		@Override
		public void clearValue() {
			activeCheck.clearValue();
			defaultCheck.setSelected(true);
			betragField.clearValue();
			state.update(false,true,0.0);
		}
	};

	/**
	 * Aktien/Optionsblock
	 */
	public AktieOptionDialog(Object model) {
		// The model must be assigned before either panel is built, because BezeichnungPanel's
		// field initializers read model.rows.length and pass model to PositionHeaderPanel; a
		// non-Bond argument fails at this cast.
		super(model);
		this.model = (Bond) model;
		
		zugangPanel = new ZugangPanel(this.model);
		bezeichnungPanel = new BezeichnungPanel();
	}

	
	/**
	 * Accepts the dialog only when the base check passes and the holdings check reports no
	 * conflict. On a conflict it searches for the dividend row whose index equals the conflicting
	 * row's position, switches to the first tab and focuses that row's quantity field. It returns
	 * false whether or not a row matches, and also when the check fails to parse data.
	 */
	@Override
	public boolean abrechnen() {
		if(super.abrechnen()) {
			try {
				// A PositionCheck with nothing in it means there is nothing to reconcile, so the
				// dialog is accepted at once.
				PositionCheck plausibilisierung=new PositionCheck(context);
				if(plausibilisierung.isEmpty()) {
					return true;
				}
				// A true result from HoldingsCheck.check marks a conflict; only then is
				// getConflictRow consulted.
				if(HoldingsCheck.check(plausibilisierung)) {
					Security.Row rw=plausibilisierung.getConflictRow();
					for(int i=0;i<bezeichnungPanel.rows.length;++i) {
						if(bezeichnungPanel.rows[i].index==rw.position) {
							tabbedPane.setSelectedIndex(0);
							bezeichnungPanel.rows[i].anzahlField.requestFocusInWindow();
							return false;
						}
					}
					return false;
				}
				return true;
			} catch (ParseException e) {
				Log.error("Parsing-Fehler in Bestandesplausibilisierung", getClass(), e);
				return false;
			}
		}
		return false;
	}

	
	
	/**
	 * Panel of the first tab: identification, foreign-currency input, wealth value per period end,
	 * dividend rows and the total panel. Its fields are package-visible so the row class and the
	 * dialog can read them, and every listener ends in updateVisibility, which recomputes derived
	 * values and layout.
	 */
	public class BezeichnungPanel extends ActionSets {

		/**
		 * Holds the inland and foreign radios; their values are Location codes, so
		 * kindGroup.getSelectedValue converts straight back with Location.fromCode.
		 */
		RadioGroup kindGroup=new RadioGroup();
		private final JPanel headerPanel = new PositionHeaderPanel(model);
		private final JLabel nameLabel = new JLabel();
		final TextField valorNrField = new TextField();
		final TextField titel1Field = new TextField();
		private final JLabel artLabel = new JLabel();
		final IdComboBox artCombo = new IdComboBox();
		final TextField titel2Field = new TextField();
		private final DialogButtons.KurslisteButton kurslisteButton= new DialogButtons.KurslisteButton();
		final RadioButton inlandRadio = new RadioButton();
		final RadioButton auslandRadio = new RadioButton();
		private final JLabel landLabel = new JLabel();
		final IdComboBox landCombo = new IdComboBox();
		private final JPanel fremdwaehrungPanel = new JPanel();
		private final JPanel erfassungPanel = new JPanel();
		private final JPanel depotRowPanel = new JPanel();
		private final JLabel depotBankLabel = new JLabel();
		private final TextField depotBankField = new TextField();
		private final JLabel anzahlLabel = new JLabel();
		private final JLabel steuerwertStkLabel = new JLabel();
		final NumField anzahlField = new NumField();
		final JLabel kursLabel = new JLabel();
		final NumberField kursFwField = new NumberField();
		final JLabel stwChfLabel = new JLabel();
		final NumField stwProStkChfField = new NumField();
		private final JLabel steuerwertLabel = new JLabel();
		final NumberField stwProStkFwField = new NumberField();
		final NumField steuerwertField = new NumField();
		final CheckBox steuerwertNullCheck = new CheckBox();
		private final JPanel vermoegenPanel = new JPanel();
		final CheckBox fremdwaehrungCheck = new CheckBox();
		final Waehrung.CboWaehrung waehrungCombo= new Waehrung.CboWaehrung(fremdwaehrungCheck);
		final JLabel einheitLabel = new JLabel();
		final NumField einheitField = new NumField();
		final CheckBox mehrereDividendenCheck = new CheckBox();
		final CheckBox gratisaktienCheck = new CheckBox();
		private final JPanel ertragNorthPanel = new JPanel();
		private final JLabel anzahlPerTerminLabel = new JLabel();
		private final JLabel dividendenterminLabel = new JLabel();
		private final JLabel dividendPerShareLabel = new JLabel();
		private final JLabel kursLabel2 = new JLabel();
		private final JLabel ertrag100Label = new JLabel();
		private final JLabel gesamtertragLabel = new JLabel();
		final JLabel emptyLabel = new JLabel();
		private final JPanel labelsPanel = new JPanel();
		/**
		 * One DividendRow per model row, so row i on screen mirrors model.rows[i]; einrichten,
		 * abrechnen and openKursliste all index both arrays with the same i.
		 */
		final DividendRow[] rows = new DividendRow[model.rows.length];
		private final JPanel ertragCenterPanel = new JPanel();
		final JScrollPane rowsScrollPane = new JScrollPane();
		CheckBox usaCheck = new CheckBox();
		private final JPanel ertragSouthPanel = new JPanel();
		final JPanel ertragPanel = new JPanel();
		final JLabel usaHintLabel = new JLabel();
		private final JPanel fillerPanel = new JPanel();

		public BezeichnungPanel() {
			// Builds the rows from the last to the first so each row gets its already built
			// successor. With three rows, rows[2] gets null, rows[1] gets rows[2] and rows[0] gets
			// rows[1]. disableRow and recalcRow follow this chain. Components are laid out before
			// listeners are attached because setupListeners adds the rows to panels that
			// initializeComponent creates.
			DividendRow nextRow=null;
			for(int i=rows.length-1;i>=0;--i) {
				rows[i] = new DividendRow(i, nextRow);
				nextRow=rows[i];
			}
			initializeComponent();
			setupListeners();
		}


		private void initializeComponent() {
			// Stacks the sections in one GridBag column by gridy: header 0, identification 1,
			// currency 2, wealth 3, income 4, total 5, and a filler at 20 whose weighty takes up
			// spare height.
			this.setLayout(new GridBagLayout());
			GridBagConstraints gridBagConstraints71 = new GridBagConstraints();
			gridBagConstraints71.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints71.gridy = 0;
			gridBagConstraints71.gridx = 0;
			this.add(headerPanel, gridBagConstraints71);

			// Erfassung
			{
			erfassungPanel.setLayout(new GridBagLayout());
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.weightx = 1.0D;
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 1;
			this.add(erfassungPanel, gridBagConstraints);
			erfassungPanel.setBorder(createTitledBorder());

			GridBagConstraints nameLabelConstraint = new GridBagConstraints();
			nameLabelConstraint.gridwidth = 2;
			nameLabelConstraint.anchor = GridBagConstraints.WEST;
			nameLabelConstraint.gridy = 2;
			nameLabelConstraint.gridx = 0;

			GridBagConstraints depotRowPanelConstraint = new GridBagConstraints();
			depotRowPanelConstraint.gridwidth = 3;
			depotRowPanelConstraint.fill = GridBagConstraints.HORIZONTAL;
			depotRowPanelConstraint.gridx = 2;
			depotRowPanelConstraint.gridy = 2;
			erfassungPanel.add(depotRowPanel, depotRowPanelConstraint);

			// depotRowPanel:
			depotRowPanel.setLayout(new GridBagLayout());
			GridBagConstraints valorNrFieldConstraint = new GridBagConstraints();
			valorNrFieldConstraint.fill = GridBagConstraints.HORIZONTAL;
			valorNrFieldConstraint.weightx = 0.2D;
			valorNrFieldConstraint.gridy = 0;
			valorNrFieldConstraint.gridx = 0;
			depotRowPanel.add(valorNrField, valorNrFieldConstraint);
			valorNrField.setToolTipText("Bei Unklarheiten bitte Bank anfragen");
			valorNrField.setMaxLength(12);
			GridBagConstraints titel1fieldConstraint = new GridBagConstraints();
			titel1fieldConstraint.fill = GridBagConstraints.HORIZONTAL;
			titel1fieldConstraint.weightx = 0.8D;
			titel1fieldConstraint.gridy = 0;
			titel1fieldConstraint.gridx = 1;
			depotRowPanel.add(titel1Field, titel1fieldConstraint);
			titel1Field.setMaxLength(30);
			

			GridBagConstraints depotBankLabelConstraint = new GridBagConstraints();
			depotBankLabelConstraint.anchor = GridBagConstraints.WEST;
			depotBankLabelConstraint.gridy = 1;
			depotBankLabelConstraint.gridx = 0;
			erfassungPanel.add(depotBankLabel, depotBankLabelConstraint);
			depotBankLabel.setText("Depot-Bank");
			
			GridBagConstraints depotBankFieldConstraint = new GridBagConstraints();
			depotBankFieldConstraint.anchor = GridBagConstraints.WEST;
			depotBankFieldConstraint.gridy = 1;
			depotBankFieldConstraint.gridx = 2;
			erfassungPanel.add(depotBankField, depotBankFieldConstraint);
			depotBankField.setFieldWidth(4);
			depotBankField.setMaxLength(3);
			

			erfassungPanel.add(nameLabel, nameLabelConstraint);
			// The label wording depends on the mode, which can already be checked here because the
			// model is set before this panel is constructed.
			if (isZugangMode()) {
				nameLabel.setText("Valoren-Nr.(oder ISIN)/Titel (Gesellschaft)  ");
			} else {
				nameLabel.setText("Bezeichnung  ");
			}

			GridBagConstraints artLabelConstraint = new GridBagConstraints();
			artLabelConstraint.anchor = GridBagConstraints.WEST;
			artLabelConstraint.gridy = 4;
			artLabelConstraint.gridx = 0;

			GridBagConstraints titel2FieldConstraint = new GridBagConstraints();
			titel2FieldConstraint.weightx = 1.0D;
			titel2FieldConstraint.fill = GridBagConstraints.HORIZONTAL;
			titel2FieldConstraint.gridwidth = 3;
			titel2FieldConstraint.gridy = 3;
			titel2FieldConstraint.gridx = 2;

			GridBagConstraints kurslisteButtonConstraint = new GridBagConstraints();
			kurslisteButtonConstraint.insets = new Insets(0, 10, 0, 0);
			kurslisteButtonConstraint.gridy = 2;
			kurslisteButtonConstraint.gridx = 5;
			erfassungPanel.add(kurslisteButton, kurslisteButtonConstraint);
			kurslisteButton.setText("Kursliste");
			

			erfassungPanel.add(titel2Field, titel2FieldConstraint);
			titel2Field.setMaxLength(30);
			
			erfassungPanel.add(artLabel, artLabelConstraint);
			artLabel.setText("Art");

			GridBagConstraints artComboConstraint = new GridBagConstraints();
			artComboConstraint.fill = GridBagConstraints.HORIZONTAL;
			artComboConstraint.gridwidth = 3;
			artComboConstraint.anchor = GridBagConstraints.WEST;
			artComboConstraint.gridy = 4;
			artComboConstraint.gridx = 2;
			erfassungPanel.add(artCombo, artComboConstraint);
			

			GridBagConstraints inlandRadioConstraint = new GridBagConstraints();
			inlandRadioConstraint.anchor = GridBagConstraints.WEST;
			inlandRadioConstraint.gridy = 5;
			inlandRadioConstraint.gridx = 0;
			erfassungPanel.add(inlandRadio, inlandRadioConstraint);
			inlandRadio.setMargin(new Insets(2, 0, 2, 2));
			inlandRadio.setText("inländisch (mit VST)");
			GridBagConstraints auslandRadioConstraint = new GridBagConstraints();
			auslandRadioConstraint.gridwidth = 2;
			auslandRadioConstraint.anchor = GridBagConstraints.WEST;
			auslandRadioConstraint.gridy = 5;
			auslandRadioConstraint.gridx = 1;
			erfassungPanel.add(auslandRadio, auslandRadioConstraint);
			auslandRadio.setText("ausländisch (ohne VST)");

			GridBagConstraints landLabelConstraint = new GridBagConstraints();
			landLabelConstraint.anchor = GridBagConstraints.EAST;
			landLabelConstraint.weightx = 0.1D;
			landLabelConstraint.insets = new Insets(0, 20, 0, 10);
			landLabelConstraint.gridy = 5;
			landLabelConstraint.gridx = 3;
			erfassungPanel.add(landLabel, landLabelConstraint);
			landLabel.setText("Land");
			GridBagConstraints landComboConstraint = new GridBagConstraints();
			landComboConstraint.fill = GridBagConstraints.HORIZONTAL;
			landComboConstraint.gridy = 5;
			landComboConstraint.gridx = 4;
			erfassungPanel.add(landCombo, landComboConstraint);
			}
			
			// Fremdwährung
			fremdwaehrungPanel.setLayout(new GridBagLayout());
			GridBagConstraints fremdwaehrungPanelGridConstraint = new GridBagConstraints();
			fremdwaehrungPanelGridConstraint.fill = GridBagConstraints.HORIZONTAL;
			fremdwaehrungPanelGridConstraint.gridx = 0;
			fremdwaehrungPanelGridConstraint.gridy = 2;
			this.add(fremdwaehrungPanel, fremdwaehrungPanelGridConstraint );
			fremdwaehrungPanel.setBorder(createTitledBorder());
			fremdwaehrungPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
			fremdwaehrungCheck.setText("Eingabe in Fremdwährung");
			fremdwaehrungPanel.add(fremdwaehrungCheck);
			fremdwaehrungPanel.add(waehrungCombo);
			einheitLabel.setText(" Einheit: ");
			fremdwaehrungPanel.add(einheitLabel);
			// The unit field is display only; updateWaehrungTexts replaces the default 100 with
			// the unit of the selected currency.
			einheitField.setText("100");
			einheitField.setEnabled(false);
			fremdwaehrungPanel.add(einheitField);
			// Unchecking foreign currency asks before discarding. If confirmed, it clears the
			// currency, the rate, the foreign per-unit value and every row's rate and foreign
			// income; if refused, the box is checked again. Checking the box clears the same value
			// fields so no old figures stay. In every case the layout is refreshed and each row
			// then tries to prefill its rate for its date.
			fremdwaehrungCheck.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if(!fremdwaehrungCheck.isSelected()) {
						if(MessageDialog.confirmDiscardDefault()) {
							waehrungCombo.clearValue();
							kursFwField.clearValue();
							stwProStkFwField.clearValue();
							for(int i=0;i<rows.length;++i) {
								rows[i].kursField.clearValue();
								rows[i].ertragFwField.clearValue();
							}
						} else {
							fremdwaehrungCheck.setSelected(true);
						}
					} else {
						kursFwField.clearValue();
						stwProStkFwField.clearValue();
						for(int i=0;i<rows.length;++i) {
							rows[i].kursField.clearValue();
							rows[i].ertragFwField.clearValue();
						}
					}
					updateVisibility();
					for(int i=0;i<rows.length;++i) {
						rows[i].loadTageskurs();
					}
				}
			});
			waehrungCombo.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// oldItem still holds the currency selected before this change; it is replaced
					// only at the end of this handler.
					Waehrung oldItem = (Waehrung) waehrungCombo.oldItem;
					// Jahresendkurs übernehmen, solange der Kurs leer ist oder noch dem Kurs der alten Währung entspricht
					if(kursFwField.isClear()
							|| oldItem!=null && Math.abs(oldItem.getJahresendkurs()-kursFwField.getValue())<1e-05) {
						// Example: if the old currency's year-end rate was 1.08 and the field
						// still shows 1.08, it is replaced with the new currency's rate; a rate
						// the user typed, such as 1.10, stays.
						kursFwField.setValue(waehrungCombo.getWaehrung().getJahresendkurs());
					}
					// Rows with an empty rate get the daily rate of the new currency for their
					// date; rows that already have a rate keep it.
					for(int i=0;i<rows.length;++i) {
						rows[i].loadTageskurs();
					}
					updateVisibility();
					waehrungCombo.oldItem=waehrungCombo.getWaehrung();
				}
			});
			
			
			// Vermögen
			vermoegenPanel.setLayout(new GridBagLayout());
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.weightx = 1.0D;
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 3;
			this.add(vermoegenPanel, gridBagConstraints1);
			// The section title carries the period end, the same date that bounds each row's date
			// field.
			vermoegenPanel.setBorder(createTitledBorder("Vermögen per "+AppSettings.getPeriodEnd()));
			GridBagConstraints anzahlConstraint = new GridBagConstraints();
			anzahlConstraint.anchor = GridBagConstraints.WEST;
			anzahlConstraint.gridy = 0;
			anzahlConstraint.gridx = 0;
			vermoegenPanel.add(anzahlLabel, anzahlConstraint);
			anzahlLabel.setText("Anzahl");
			
			GridBagConstraints steuerwertStkConstraint = new GridBagConstraints();
			steuerwertStkConstraint.anchor = GridBagConstraints.WEST;
			steuerwertStkConstraint.gridy = 1;
			steuerwertStkConstraint.gridx = 0;
			GridBagConstraints anzahlFieldConstraint = new GridBagConstraints();
			anzahlFieldConstraint.fill = GridBagConstraints.HORIZONTAL;
			anzahlFieldConstraint.gridy = 0;
			anzahlFieldConstraint.gridx = 1;
			vermoegenPanel.add(anzahlField, anzahlFieldConstraint);
			anzahlField.setDecimals(2);
			GridBagConstraints kursLabelConstraint = new GridBagConstraints();
			kursLabelConstraint.gridy = 0;
			kursLabelConstraint.gridx = 2;
			kursLabel.setText("Kurs");
			vermoegenPanel.add(kursLabel, kursLabelConstraint);
			GridBagConstraints kursFwFieldConstraint = new GridBagConstraints();
			kursFwFieldConstraint.gridy = 1;
			kursFwFieldConstraint.gridx = 2;
			// The rate field has five decimals and a cap taken from Limits, matching the per-row
			// rate fields.
			kursFwField.setMaxValue(Limits.WV_KURS_MAX.getValue());
			kursFwField.setDecimals(5);
			vermoegenPanel.add(kursFwField, kursFwFieldConstraint);
			GridBagConstraints stwChfLabelConstraint = new GridBagConstraints();
			stwChfLabelConstraint.gridy = 0;
			stwChfLabelConstraint.gridx = 3;
			stwChfLabel.setText("Stw/Stk in CHF");
			vermoegenPanel.add(stwChfLabel, stwChfLabelConstraint);
			GridBagConstraints stwProStkCHFConstraint = new GridBagConstraints();
			stwProStkCHFConstraint.gridy = 1;
			stwProStkCHFConstraint.gridx = 3;
			// Per-unit value in CHF is computed by updateVisibility, so it is read-only and may be
			// negative, like the per-unit value in Bestand mode.
			stwProStkChfField.setMaxValue(Double.MAX_VALUE);
			stwProStkChfField.setEnabled(false);
			stwProStkChfField.setDecimals(2);
			stwProStkChfField.setSigned(true);
			vermoegenPanel.add(stwProStkChfField, stwProStkCHFConstraint);
			
			GridBagConstraints steuerwertLabelConstraint = new GridBagConstraints();
			steuerwertLabelConstraint.gridy = 0;
			steuerwertLabelConstraint.gridx = 4;
			vermoegenPanel.add(steuerwertLabel, steuerwertLabelConstraint);
			steuerwertLabel.setText("Steuerwert");
			vermoegenPanel.add(steuerwertStkLabel, steuerwertStkConstraint);
			// The ### placeholder stays until updateWaehrungTexts finds a selected currency and
			// puts its name here.
			steuerwertStkLabel.setText("Steuerwert/Stk. in ### ");
			GridBagConstraints stwProStkFWConstraint = new GridBagConstraints();
			stwProStkFWConstraint.gridy = 1;
			stwProStkFWConstraint.gridx = 1;
			vermoegenPanel.add(stwProStkFwField, stwProStkFWConstraint);
			
			GridBagConstraints steuerwertFieldConstraint = new GridBagConstraints();
			steuerwertFieldConstraint.gridy = 1;
			steuerwertFieldConstraint.gridx = 4;
			vermoegenPanel.add(steuerwertField, steuerwertFieldConstraint);
			// Total tax value is computed by updateVisibility as quantity times the CHF per-unit
			// value, so users cannot type into it.
			steuerwertField.setEnabled(false);
			steuerwertField.setMaxValue(Double.MAX_VALUE);
			steuerwertField.setMinValue(Double.MIN_VALUE);
			steuerwertField.setSigned(true);
			GridBagConstraints steuerwertNullCheckConstraint = new GridBagConstraints();
			steuerwertNullCheckConstraint.anchor = GridBagConstraints.WEST;
			steuerwertNullCheckConstraint.weightx=1.0;
			steuerwertNullCheckConstraint.insets = new Insets(0, 10, 0, 0);
			steuerwertNullCheckConstraint.gridy = 1;
			steuerwertNullCheckConstraint.gridx = 5;
			vermoegenPanel.add(steuerwertNullCheck, steuerwertNullCheckConstraint);
			steuerwertNullCheck.setText("Steuerwert = 0");
			

			// Ertrag
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.weightx = 1.0D;
			gridBagConstraints2.weighty = 0.D;
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.gridy = 4;
			this.add(ertragPanel, gridBagConstraints2);
			ertragPanel.setLayout(new BorderLayout());
			ertragPanel.setBorder(createTitledBorder("Ertrag"));
			ertragPanel.add(ertragNorthPanel, BorderLayout.NORTH);
			FlowLayout ertragNorthPanelLayout = new FlowLayout();
			ertragNorthPanelLayout.setHgap(0);
			ertragNorthPanelLayout.setVgap(0);
			ertragNorthPanelLayout.setAlignment(FlowLayout.LEFT);
			ertragNorthPanel.setLayout(ertragNorthPanelLayout);
			GridBagConstraints mehrereDividendenCheckConstraint = new GridBagConstraints();
			ertragNorthPanel.add(mehrereDividendenCheck, mehrereDividendenCheckConstraint);
			mehrereDividendenCheck.setMargin(new Insets(2, 0, 2, 5));
			mehrereDividendenCheck.setText("mehrere Dividendentermine");
			GridBagConstraints gratisaktienCheckConstraint = new GridBagConstraints();
			ertragNorthPanel.add(gratisaktienCheck, gratisaktienCheckConstraint);
			gratisaktienCheck.setText("Gratisaktien/andere geldwerte Leistungen");
			
			ertragPanel.add(ertragCenterPanel);
			ertragCenterPanel.setLayout(new GridBagLayout());
			
			labelsPanel.setName("pnlLabels");
			GridBagConstraints labelsPanelConstraint = new GridBagConstraints();
			labelsPanelConstraint.anchor = GridBagConstraints.NORTHWEST;
			labelsPanelConstraint.fill = GridBagConstraints.NONE;
			labelsPanelConstraint.weightx = 0D;
			labelsPanelConstraint.gridx = 0;
			labelsPanelConstraint.gridy = 0;
			ertragCenterPanel.add(labelsPanel, labelsPanelConstraint);
			anzahlPerTerminLabel.setText("Anzahl per Termin");
			anzahlPerTerminLabel.setName("label");
			dividendenterminLabel.setText("Dividendentermin");
			// Called now so the per-share label text exists before updateVisibility first places
			// the labels into labelsPanel.
			this.updateWaehrungTexts();
			kursLabel2.setText("Kurs");
			ertrag100Label.setText("100% Div./Stk. in CHF ");
			gesamtertragLabel.setText("Gesamtertrag in CHF");
			// A blank caption that takes the label slot opposite each row's income-type combo when
			// that combo is shown.
			emptyLabel.setText(" ");
			
			ertragPanel.add(ertragSouthPanel, BorderLayout.SOUTH);
			FlowLayout ertragSouthPanelLayout = new FlowLayout();
			ertragSouthPanelLayout.setVgap(0);
			ertragSouthPanelLayout.setHgap(0);
			ertragSouthPanelLayout.setAlignment(FlowLayout.LEFT);
			ertragSouthPanel.setLayout(ertragSouthPanelLayout);
			ertragSouthPanel.add(usaCheck);
			usaCheck.setMargin(new Insets(2, 0, 2, 20));
			usaCheck.setText("mit zusätzlichem Steuerrückbehalt USA");
			
			usaHintLabel.setText("Keine Rückerstattung ohne Beleg!");
			usaHintLabel.setFocusable(false);
			CompoLib.styleLabel(usaHintLabel);
			ertragSouthPanel.add(usaHintLabel, new GridBagConstraints());


			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.weighty = 0D;
			gridBagConstraints11.anchor = GridBagConstraints.WEST;
			gridBagConstraints11.fill = GridBagConstraints.BOTH;
			gridBagConstraints11.weightx = 1.0D;
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.gridy = 5;
			// Placed under the income section; updateTotalVisibility decides whether it shows.
			this.add(totalPanel, gridBagConstraints11);
			
			GridBagConstraints fillerPanelConstraint = new GridBagConstraints();

			// The filler at a far gridy with weighty pushes all sections to the top when the
			// dialog is taller than needed.
			fillerPanelConstraint.weighty = 0.1D;
			fillerPanelConstraint.gridy = 20;
			fillerPanelConstraint.gridx = 0;
			this.add(fillerPanel, fillerPanelConstraint);
			fillerPanel.setLayout(new GridBagLayout());
		}
		
		
		/**
		 * Setup listeners etc.
		 */
		void setupListeners() {
			
			// Width for 30 characters, which matches the 30-character limit set on titel2Field.
			titel2Field.setWidth(CompoLib.getCharsWidth(titel2Field,30));
			// Letters are allowed next to digits so that an ISIN can be typed as well as a numeric
			// valor number.
			valorNrField.setAllowedChars("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz");
			// Valor number and the inland/foreign choice exist only for AktiePosition models;
			// Bestand positions are stored as foreign in abrechnen.
			valorNrField.setVisible(isZugangMode());

			auslandRadio.setVisible(isZugangMode());
			inlandRadio.setVisible(isZugangMode());
			
			// Each DividendRow lays its fields out as a single vertical column, and the rows sit
			// side by side in this left-aligned flow panel, so extra dividend dates scroll
			// horizontally; vertical scrolling is turned off.
			JPanel panel = new JPanel();
			rowsScrollPane.setViewportView(panel);
			rowsScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			rowsScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
			rowsScrollPane.setBorder(BorderFactory.createEmptyBorder());
			
			panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			GridBagConstraints rowsScrollPaneConstraint = new GridBagConstraints();
			rowsScrollPaneConstraint.anchor = GridBagConstraints.NORTHWEST;
			rowsScrollPaneConstraint.weightx = 1.0D;
			rowsScrollPaneConstraint.gridx = 1;
			rowsScrollPaneConstraint.gridy = 0;
			rowsScrollPaneConstraint.fill = GridBagConstraints.HORIZONTAL;
			ertragCenterPanel.add(rowsScrollPane, rowsScrollPaneConstraint);
			
			// The assertions check the chain built in the constructor: positions match indexes and
			// the last row has no successor.
			for(int i=0;i<rows.length;++i) {
				assert(rows[i].index==i);
				panel.add(rows[i]);
			}
			assert(rows[rows.length-1].nextRow==null);

			
			landCombo.setList( CountryRegistry.getCountries());
			// On leaving the country box with a changed choice: moving away from id 158 while the
			// USA check is set asks to discard it; a refusal restores 158 and keeps the old
			// remembered item. Only an accepted change updates oldItem and the layout.
			landCombo.addFocusListener(new FocusAdapter()  {
				@Override
				public void focusLost(FocusEvent e) {
					if(landCombo.oldItem ==landCombo.getSelectedItem()) { return; }
					
					// 158: USA
					if(landCombo.getSelectedId()!=158) { 
						if( !usaCheck.isClear() && !MessageDialog.confirmDiscardDefault()) {
							landCombo.setSelectedId(158);
							return;
						}
						usaCheck.clearValue();
					}
					landCombo.oldItem=landCombo.getSelectedIdListItem();
					updateVisibility();
				} 
			});

			
			inlandRadio.setValue(Location.INLAND.getCode());
			auslandRadio.setValue(Location.AUSLAND.getCode());
			kindGroup.add(inlandRadio);
			kindGroup.add(auslandRadio);
			// Switching to inland asks before discarding country and USA flag, and switching to
			// foreign asks before clearing the total panel. A refusal re-selects the other radio
			// and returns before the model is touched. Otherwise the model's location is updated
			// at once, not only in abrechnen.
			kindGroup.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
		    		if(inlandRadio.isSelected()) {
		    			if((!landCombo.isClear() || !usaCheck.isClear()) && !MessageDialog.confirmDiscardDefault()) {
		    				auslandRadio.setSelected(true);
		    				return;
		    			}
		    			usaCheck.clearValue();
		    			landCombo.clearValue();
		    		} else if (auslandRadio.isSelected()) {
		    			if(!totalPanel.isClear() && !MessageDialog.confirmDiscardDefault()) {
		    				inlandRadio.setSelected(true);
		    				return;
		    			}
		    			totalPanel.clearValue();
		    		}

					model.setLocation(Location.fromCode(kindGroup.getSelectedValue()));
		    		updateVisibility();
				}
			});

			
			
			// Leaving the quantity field recomputes the tax value, stores the parsed quantity in
			// the model and refreshes the movements tab so it sees the new quantity.
			anzahlField.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
			    	updateVisibility();
					model.setQuantity(anzahlField.getParsedValue(true));
					zugangPanel.refresh();
				}
			});
			// Leaving the per-unit value or the rate recomputes the CHF per-unit value and the
			// total tax value.
			stwProStkFwField.addFocusListener(new FocusAdapter() { 
				@Override
				public void focusLost(FocusEvent e) {
					updateVisibility();
				}
			});
			kursFwField.addFocusListener(new FocusAdapter() { 
				@Override
				public void focusLost(FocusEvent e) {
					updateVisibility();
				}
			});
	    	// Checking "Steuerwert = 0" asks before clearing an entered per-unit value or rate; a
	    	// refusal unchecks it again. While it is checked, updateVisibility disables both
	    	// fields.
	    	steuerwertNullCheck.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if(steuerwertNullCheck.isSelected() ) {
						if( (!kursFwField.isClear() || !stwProStkFwField.isClear()) && !MessageDialog.confirmDiscardDefault()) {
							steuerwertNullCheck.setSelected(false);
							return;
						}
						stwProStkFwField.clearValue();
						kursFwField.clearValue();
					}
					updateVisibility();
				}
	    	});
	    	// Unchecking the extra-benefits box asks once if any row has an income type beyond the
	    	// first entry; a refusal checks it again. The combos keep their selection;
	    	// updateVisibility only drops them from the row layout.
	    	gratisaktienCheck.addActionListener(new ActionListener() {
	    		@Override
	    		public void actionPerformed(ActionEvent e) {
	    			if(!gratisaktienCheck.isSelected()) {
	    				for(int i=0;i<rows.length;++i) {
	    					if(rows[i].ertragsartCombo.getSelectedIndex()>0) {
	    						if( !MessageDialog.confirmDiscardDefault()) {
	    							gratisaktienCheck.setSelected(true);
	    							return;
	    						}
	    						break;
	    					}
	    				}
	    			}
	    			updateVisibility();
	    		}  
	    	});
			// Assumes at least two rows. Unchecking asks if row 1 has data, then disableRow clears
			// and disables row 1 and every row after it through the nextRow chain. Checking opens
			// row 1 only when row 0 is complete.
			mehrereDividendenCheck.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if(!mehrereDividendenCheck.isSelected()) {
						if( !rows[1].isClear() && !MessageDialog.confirmDiscardDefault()) {
							mehrereDividendenCheck.setSelected(true);
							return;
						}
						rows[1].disableRow();
					} else {
						if(rows[0].hasValue()) { 
							rows[1].enableRow();
						}
					} 
					updateVisibility();
				}
			});
	    	// The type list depends on the mode, so the ids stored in model.variant come from two
	    	// different option lists.
	    	if(isZugangMode()) { 
	    		artCombo.setList( Steueroptionen.AKTIEN_ARTEN);
	    	} else {
	    		artCombo.setList( Steueroptionen.OPTIONEN_ARTEN);
	    	}
			// In Bestand mode a type change resets the first dividend row, the country and the
			// three check boxes after a confirmation; a refusal restores the previous item.
			// oldItem then tracks the accepted selection for the next refusal.
			artCombo.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
			    	if(isBestandMode()) {
			    		if( (
			    				!rows[0].isClear()
			    				|| !landCombo.isClear()
			    				|| !mehrereDividendenCheck.isClear()
			    				|| !gratisaktienCheck.isClear()
			    				|| !usaCheck.isClear()
			    		) && !MessageDialog.confirmDiscardDefault()) {
		    				artCombo.setSelectedItem(artCombo.oldItem);
		    				return;
			    		}
		    			rows[0].clearValue();
		    			landCombo.clearValue();
		    			mehrereDividendenCheck.clearValue();
		    			gratisaktienCheck.clearValue();
		    			usaCheck.clearValue();
			    	}
			    	artCombo.oldItem=artCombo.getSelectedIdListItem();
			    	
					updateVisibility();
				}
			});
			
	    	usaCheck.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					updateVisibility();
				}
			});


	    	
	    	// Opens the price list when the valor or title field loses focus. It does nothing if
	    	// focus moved into the price-list panel itself, if automatic opening is switched off,
	    	// if the context is generated, or if the field just left is empty. It also does
	    	// nothing when both the valor and the title field are empty.
	    	FocusAdapter focusLostListener = new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					if(e.getOppositeComponent() instanceof PnlKursliste
							|| !listenFocus
							|| context.isGenerated()
							|| !((Validatable) e.getComponent()).hasValue()
							|| (!valorNrField.hasValue() &&!titel1Field.hasValue())
					) {
						return ;
					}
					
					openKursliste();
				}
			};
			
			// The automatic lookup is wired up only when the price list is enabled in the
			// settings.
			if( AppSettings.isKurslisteEnabled()) {
				valorNrField.addFocusListener(focusLostListener);
				titel1Field.addFocusListener(focusLostListener);
			}
	    	
		} 
		
		/**
		 * Gate for the automatic lookup; einrichten and openKursliste switch it off. Nothing in
		 * this panel switches it back on.
		 */
		boolean listenFocus=true;
		
		/**
		 * Locks the identification and currency fields for price-list or generated positions. The
		 * mouse blocker is added once, however often this runs, so repeated calls from einrichten
		 * and openKursliste do not stack warnings. Price-list data also locks the two income check
		 * boxes unless model.mark is 1. Nothing here unlocks fields again.
		 */
		public void lockFields(boolean fromKl, boolean locked) {
			if(fromKl || locked) {
				if(!mouseListenersAdded) {
					valorNrField.addMouseListener(mouseBlocker);
					titel1Field.addMouseListener(mouseBlocker);
					titel2Field.addMouseListener(mouseBlocker);
					mouseListenersAdded=true;
				}
				valorNrField.setEnabled(false);
				titel1Field.setEnabled(false);
				titel2Field.setEnabled(false);
				artCombo.setEnabled(false);
				inlandRadio.setEnabled(false);
				auslandRadio.setEnabled(false);
				landCombo.setEnabled(false);
				fremdwaehrungCheck.setEnabled(false);
			}
			if(fromKl) {
				if(model.mark!=1) { 
					mehrereDividendenCheck.setEnabled(false);
					gratisaktienCheck.setEnabled(false);
				}
			}
		}
		/**
		 * Loads the model into the panel. Layout limits are set first, then identification,
		 * location and currency, then the locks, then the values and dividend rows. It finishes
		 * with a layout pass and seeds the shared total state.
		 */
		@Override
		public void einrichten() {
			if(isBestandMode()) {
				helpNr=157;
			} else {
				helpNr=139;
			}
			kurslisteButton.setEnabled(AppSettings.isKurslisteEnabled());
			kurslisteButton.setVisible(isZugangMode());
			kurslisteButton.addActionListener(new ActionListener() {
				@Override
		    	public void actionPerformed(ActionEvent event) {
					openKursliste();
		    	}
	    	});
			// Trailing empty rows, down to row 1, are disabled; row 0 is left as it is, and
			// disableRow also reaches every row after the one it starts from.
			for(int i=rows.length-1;i>0;--i) {
				if(rows[i].isClear()) {
					rows[i].disableRow();
				}
			}
			
            // The CHF per-share label, the per-unit value label and the per-share label in the
            // income captions share one width, 5 pixels wider than the first, so the columns line
            // up.
            int w=steuerwertStkLabel.getPreferredSize().width+5;
            Dimension d=new Dimension(w,steuerwertStkLabel.getPreferredSize().height);
            steuerwertStkLabel.setPreferredSize(d);
            dividendPerShareLabel.setPreferredSize(d);
            ertrag100Label.setPreferredSize(d);
            
			// Common size for value fields: the quantity field's height and its preferred width
			// plus 20, so an 80-pixel field gives 100 pixels for all of them.
			int h= anzahlField.getPreferredSize().height;
			w= anzahlField.getPreferredSize().width+20;
			d=new Dimension(w,h);

			anzahlField.setPreferredSize(new Dimension(w,anzahlField.getPreferredSize().height));
			anzahlField.setMinValue(0);
			anzahlField.setMaxValue(99999999);
			
			kursFwField.setPreferredSize(d);
			stwProStkChfField.setPreferredSize(d);
			steuerwertField.setPreferredSize(d);
			stwProStkFwField.setPreferredSize(d);
			stwProStkFwField.setMaxValue(99999999);
			stwProStkFwField.setDecimals(2);
			// Bestand positions accept negative per-unit values down to -99999999; Zugang
			// positions are limited to zero or more.
			if(isBestandMode()) {
				stwProStkFwField.setSigned(true);
				stwProStkFwField.setMinValue(-99999999);
			} else {
				stwProStkFwField.setMinValue(0);
			}

			valorNrField.setText(model.getValorNr());
			titel1Field.setText(model.getTitel1());
			titel2Field.setText(model.getTitel2());
			artCombo.setSelectedId(model.variant); 
			depotBankField.setText(model.name);
			// The depot bank is shown only when AppContext.securities.flagRecalc is set.
			depotBankLabel.setVisible(AppContext.securities.flagRecalc);
			depotBankField.setVisible(AppContext.securities.flagRecalc);
			
			// Only Zugang mode selects a radio from the model; in Bestand mode neither radio is
			// selected, so the country box is cleared.
			if(isZugangMode()) {
				kindGroup.getButton(model.getLocation().getCode()).setSelected(true);
			}
			if(auslandRadio.isSelected()) {
				landCombo.setSelectedId(model.getCurrency());
			} else {
				landCombo.clearValue();
			}
			// hasPrice holds the foreign-currency flag and remark the currency text; abrechnen
			// writes them back in the same fields.
			fremdwaehrungCheck.setSelected(model.hasPrice);
			waehrungCombo.setWaehrung(model.remark);
			lockFields(model.isFromKursliste(), model.isGenerated());

			anzahlField.setValue(model.getQuantity());
			stwProStkFwField.setValue(model.getTotal());
			kursFwField.setValue(model.getCostBasis());
			steuerwertNullCheck.setSelected(model.checked);
			mehrereDividendenCheck.setSelected(model.hasMultipleCoupons());
			gratisaktienCheck.setSelected(model.getGratisaktien());
			// Each row is filled from its model row and recalculated; complete rows are enabled
			// and every field gets the common size d.
			for(int i=0;i<rows.length;++i) {
				Security.Row r=model.rows[i];
				rows[i].anzahlField.setValue(r.quantity);
				rows[i].datumField.setText(r.unit);
				rows[i].ertragFwField.setValue(r.getPrice());
				rows[i].kursField.setValue(r.getFactor());
				rows[i].ertragsartCombo.setSelectedId(r.ertragsart);
				rows[i].recalcRow();
				if(rows[i].hasValue()) {
					rows[i].enableRow();
				}
				rows[i].anzahlField.setPreferredSize(d);
				rows[i].datumField.setPreferredSize(d);
				rows[i].ertragFwField.setPreferredSize(d);
				rows[i].kursField.setPreferredSize(d);
				rows[i].ertragChfField.setPreferredSize(d);
				rows[i].gesamtField.setPreferredSize(d);
				rows[i].ertragsartCombo.setPreferredSize(d);
			}  
			usaCheck.setSelected(model.getUsaRueckbehalt());

			// Row 0 is recalculated again because its first pass ran before the later rows were
			// loaded, so the decision to open or close row 1 now sees row 1's loaded values.
			rows[0].recalcRow();
			
			// No automatic lookup for generated positions or when the price-list button is hidden
			// or disabled.
			if(context.isGenerated() || !kurslisteButton.isVisible() || !kurslisteButton.isEnabled()) {
				listenFocus=false;
			}
			
			updateVisibility();
			// Order matters: updateVisibility may clear the total panel's state through the row
			// verifiers, so the model's depot state is applied last.
			zuAbgangState.update(model.hasDepot, !model.hasDepot, model.adjustment);
		}


		@Override
		public void setNames() {
			final String prefix = "Aktie-Option";
			setName(prefix);
			kurslisteButton.setName(prefix + ".Kursliste");
			valorNrField.setName(prefix + ".Valorennummer");
			titel1Field.setName(prefix + ".Titel-1");
			titel2Field.setName(prefix + ".Titel-2");
			artCombo.setName(prefix + ".Art");
			inlandRadio.setName(prefix + ".Inländisch");
			auslandRadio.setName(prefix + ".Ausländisch");
			landCombo.setName(prefix + ".Land");
			depotBankField.setName(prefix + ".DepotBank");
			erfassungPanel.setName(prefix + ".Erfassung");
			anzahlField.setName(prefix + ".Anzahl");
			kursFwField.setName(prefix + ".Fremdwährung.Kurs.Steuerwert");
			stwProStkChfField.setName(prefix + ".StwProStk.CHF");
			stwProStkFwField.setName(prefix + ".StwProStk.Fw");
			steuerwertField.setName(prefix + ".Steuerwert");
			steuerwertNullCheck.setName(prefix + ".SteuerwertIstNull");
			fremdwaehrungCheck.setName(prefix + ".Fremdwährung");
			waehrungCombo.setName(prefix + ".Fremdwährung.Währung");
			einheitField.setName(prefix + ".Fremdwährung.Einheit");
			mehrereDividendenCheck.setName(prefix + ".MehrereDividendentermine");
			gratisaktienCheck.setName(prefix + ".Gratisaktien");
			usaCheck.setName(prefix + ".SteuerrückbehaltUsa");
			rowsScrollPane.setName(prefix + ".Erträge.Scroll");
			for(int i=0;i<rows.length;++i) {
				rows[i].applyNamePrefix(prefix);
			}
			totalPanel.applyNamePrefix(prefix);
		}


		/**
		 * Opens the price-list dialog for shares of the tax year, asking for up to rows.length
		 * income entries. If accepted, it replaces identification, type, location, value and
		 * income rows with the list's data, sets the model's price-list flags and locks fields.
		 * Either way it turns off the automatic lookup once the dialog returned a result or found
		 * no securities.
		 */
		public void openKursliste() {
			int valorNr;
			Kurslistendaten kld;
			// A valor text that does not parse to a non-zero int, such as an ISIN or an empty
			// field, is passed as text; a number such as 1234567 is passed as int.
			if((valorNr=AppUtils.parseIntOr(valorNrField.getText(), 0))==0) {
				kld=new Kurslistendaten(EnumSet.of(KLDataType.SHARE), 0, valorNrField.getText(), titel1Field.getText(),
						rows.length, AppSettings.getTaxYear());
			} else {
				kld=new Kurslistendaten(EnumSet.of(KLDataType.SHARE), valorNr, titel1Field.getText(), rows.length, AppSettings.getTaxYear());
			}
			PnlKursliste pnlKursliste=new PnlKursliste(kld);
			DlgKursliste dlgKursliste=new DlgKursliste((Window) SwingUtilities.getRoot(AktieOptionDialog.this), pnlKursliste);
			if(dlgKursliste.getResult()) {
				valorNrField.setText(kld.valorNr+"");
				titel1Field.setText(kld.titel1);
				titel2Field.setText(kld.titel2);
				// Maps the list's subtype to a position in artCombo: 0 gives index 1, 1 to 4 give
				// subtype minus 1, and above 4 gives subtype minus 2, so subtype 6 selects index
				// 4. Locked employee shares pick id 7 instead.
				if(kld.bestErf.gesperrteMitarbeiteraktie) {
					artCombo.setSelectedId(7);
				} else if(kld.bestErf.unterArt==0) {
					artCombo.setSelectedIndex(1);
				} else if(kld.bestErf.unterArt>4) {
					artCombo.setSelectedIndex(kld.bestErf.unterArt-2);
				} else {
					artCombo.setSelectedIndex(kld.bestErf.unterArt-1);
				}
				inlandRadio.setSelected(kld.bestErf.inland);
				auslandRadio.setSelected(!kld.bestErf.inland);
				// Clears everything in the income section before the list's income entries are
				// written into the rows.
				CompoLib.clearAllIn(ertragPanel);
				model.setFromKursliste(true);
				model.setKind(kld.steuerwertFehlt);
				model.iup=kld.bestErf.iup;
				model.scale=(int) (kld.bestErf.wFaktor*0+1);
				model.exchangeRate=kld.bestErf.wKurs*0.0+1.0;
				model.valuesFromKursliste=true;
				model.incomeFromKursliste=true;
				model.steuerwert=kld.bestErf.steuerwert;
				model.refreshRows();
				anzahlField.setValue(kld.bestErf.menge);
				double steuerwert=kld.bestErf.steuerwert;
				// Locked employee shares take 80% of the listed value, rounded to 12 decimals:
				// 50.0 becomes 40.0.
				if(kld.bestErf.gesperrteMitarbeiteraktie) {
					steuerwert=AppUtils.roundDecimals(steuerwert*0.8, 12);
				}
				stwProStkFwField.setValue(steuerwert);
				// Price-list values are entered without foreign currency, so the check, currency
				// and rate are cleared; updateVisibility reports an error if both were set.
				fremdwaehrungCheck.clearValue();
				waehrungCombo.clearValue();
				kursFwField.clearValue();
				// Zero value is ticked only when the listed value is 0.0 and steuerwertFehlt is 0.
				steuerwertNullCheck.setSelected(kld.bestErf.steuerwert==0.0 && kld.steuerwertFehlt==0);
				mehrereDividendenCheck.setSelected(kld.bestErf.ertraege2.length>1);
				updateVisibility();
				landCombo.setSelectedId(kld.bestErf.getLandId());
				for(int i=0;i<rows.length;++i) {
					rows[0].clearValue();
				}
				// Every row is cleared and disabled through the chain before the list's entries
				// refill the first ones.
				for(int i=0;i<rows.length;++i) {
					rows[i].clearValue();
					rows[i].disableRow();
				}
				// model.mark becomes 2 when the taxable amounts add up to 0.0, such as two entries
				// of 0.0, and otherwise 0. The first ertraege1 entry with ertragFehlt 1 then sets
				// it to 1 and closes the model row with that index.
				double steuerbarTotal=0.0;
				for(int i=0;i<kld.bestErf.ertraege2.length;++i) {
					steuerbarTotal+=kld.bestErf.ertraege2[i].steuerbar;
				}
				model.mark=(byte) (steuerbarTotal==0.0 ? 2 : 0);
				for(int i=0;i<kld.bestErf.ertraege1.length;++i) {
					if(kld.bestErf.ertraege1[i].ertragFehlt==1) {
						model.mark=1;
						model.rows[i].closed=true;
						break;
					}
				}
				// At most rows.length entries are loaded and any extras are ignored. Each entry is
				// in its own try block, so one that fails is logged and the rest still load.
				for(int i=0;i<Math.min(kld.bestErf.ertraege2.length, rows.length);++i) {
					try {
						rows[i].anzahlField.setValue(kld.bestErf.ertraege2[i].menge);
						rows[i].datumField.setText(kld.bestErf.ertraege2[i].getZahlbar());
						model.rows[i].expectedUnit=kld.bestErf.ertraege2[i].getZahlbar();
						model.rows[i].unitSymbol=kld.bestErf.ertraege2[i].exDatum;
						rows[i].ertragFwField.setValue(kld.bestErf.ertraege2[i].steuerbar);
						// target is set only when e2case is 3; recalcRow on price-list rows
						// enables a row when target is above 0.
						if(kld.bestErf.e2case==3) {
							model.rows[i].target=kld.bestErf.ertraege2[i].steuerbar;
						}
						model.rows[i].matchesTag(kld.bestErf.ertraege2[i].zeichen);
						model.rows[i].setText(kld.bestErf.ertraege2[i].wahl);
						// Any entry with a positive income-type id turns on the extra-benefits
						// check so the combo becomes visible.
						if(kld.bestErf.ertraege2[i].getErtragArt().id>0) {
							gratisaktienCheck.setSelected(true);
							rows[i].ertragsartCombo.setSelectedId(kld.bestErf.ertraege2[i].getErtragArt().id);
						}
						model.rows[i].typeCode=kld.bestErf.ertraege2[i].getRubrik();
						rows[i].recalcRow();
						if(rows[i].hasValue()) {
							rows[i].enableRow();
						}
						// With assertions on, a row total differing from the list total by more
						// than 0.01 is printed to stderr.
						if(AppUtils.isAssertionsEnabled()
								&& Math.abs(rows[i].gesamtField.getParsedValue(true)-kld.bestErf.ertraege2[i].total)>0.01) {
							System.err.println("pnlDivTermine["+i
									+"].txtGesamtertrag.getValue() != kld.bestErf.ertraege2["+i+"].total");
							System.err.println(rows[i].gesamtField.getParsedValue(true)+" != "
									+kld.bestErf.ertraege2[i].total);
							System.err.println("----");
						}
					} catch(Exception e) {
						Log.info("Notice: can't load ertraege2["+i+"]", getClass());
					}
				}
				// Locks are applied after the rows are filled so that enabling rows during
				// recalcRow does not leave identification fields editable.
				lockFields(model.isFromKursliste(), model.isGenerated());
				updateVisibility();
				if(AppUtils.isAssertionsEnabled() && Math.abs(steuerwertField.getValue()-kld.bestErf.total)>0.01) {
					System.err.println("txtSteuerwert.getValue() != kld.bestErf.total");
					System.err.println(steuerwertField.getValue()+" != "+kld.bestErf.total);
					System.err.println("----");
				}
				// As in the quantity field's focus handler, the model quantity and the movements
				// tab are updated at once.
				model.setQuantity(anzahlField.getParsedValue(true));
				zugangPanel.refresh();
			}
			if(pnlKursliste.isKeineWSvorhanden() || dlgKursliste.getResult()) {
				listenFocus=false;
			}
		}


		@Override
		public boolean abrechnen() {
			if(valorNrField.getText().matches("0+")) { valorNrField.makeYellow(); return false; }
			
			// The fields are copied into the model before validation, so the model holds the
			// entered values even when this method returns false.
			model.setValorNr(valorNrField.getText());
			model.setTitel1(titel1Field.getText());
			model.setTitel2(titel2Field.getText());
			model.variant = (byte) artCombo.getSelectedId();
			model.name=depotBankField.getText();
			// Zugang mode takes the location from the selected radio; Bestand mode stores every
			// position as foreign.
			if (isZugangMode()) { 
				model.setLocation(Location.fromCode(kindGroup.getSelectedButton().getValue()));
			} else { 
				// Bestand wird auf ausländisch gesetzt
				model.setLocation(Location.AUSLAND);
			}
			model.hasPrice = fremdwaehrungCheck.isSelected();
			model.remark = waehrungCombo.getText();
			// The scale is the currency's unit with foreign input and 1 otherwise, the same
			// divisor recalcRow and updateVisibility use.
			if(model.hasPrice) {
				model.scale=waehrungCombo.getWaehrung().getEinheit();
			} else {
				model.scale=1;
			}
			// A country id is stored only for foreign Zugang positions; all others get -1.
			if (isZugangMode() && auslandRadio.isSelected()) { 
				model.setCurrency((short) landCombo.getSelectedId());
			} else  {
				model.setCurrency((short)-1);
			}
			model.setQuantity(anzahlField.getValue()); 
			model.setTotal(stwProStkFwField.getValue()); 
			model.setCostBasis(kursFwField.getValue());
			model.checked=steuerwertNullCheck.isSelected();
			model.setMultipleCoupons(mehrereDividendenCheck.isSelected());
			model.setGratisaktien(gratisaktienCheck.isSelected());
			for(int i=0;i<rows.length;++i) {
				Security.Row r = model.rows[i];
				r.quantity=rows[i].anzahlField.getValue();
				r.unit=rows[i].datumField.getText();
				r.setPrice(rows[i].ertragFwField.getValue());
				r.setFactor(rows[i].kursField.getValue());
				r.ertragsart=(byte) rows[i].ertragsartCombo.getSelectedId();
				
				// Rows with an income type selected get typeCode 1 when foreign is selected and -1
				// otherwise.
				if(rows[i].ertragsartCombo.getSelectedId()!=0) {
					model.rows[i].typeCode=auslandRadio.isSelected() ? 1 : -1;
				}
			}
			model.hasDepot=zuAbgangState.isActive();
			model.adjustment=zuAbgangState.getAmount();
			model.setUsaRueckbehalt(usaCheck.isSelected());
			
			// Required fields for this case; entries that do not apply are set to null.
			FormValidator validator = new FormValidator();
			// ohneTxFlag is true when model.positions.count(2) is 0; only then are quantity and
			// per-unit value required.
			boolean ohneTxFlag=model.positions.count(2)==0; 
			validator.fields= new Validatable[] {
					isZugangMode() ? valorNrField : null,
					titel1Field,
					artCombo,
					ohneTxFlag ? anzahlField : null,
					auslandRadio.isSelected() && isZugangMode() ? landCombo : null
			};
			// The first group ties the per-unit value to the zero-value check being off; the
			// second groups the currency check, currency and rate, and drops the rate when
			// steuerwertNullCheck has a value.
			validator.conditionalGroups= new Validatable[][] { 
					{FormValidator.conditional(!steuerwertNullCheck.isSelected()),
						ohneTxFlag ? stwProStkFwField : null},
						{fremdwaehrungCheck, waehrungCombo , steuerwertNullCheck.hasValue() ? null  : kursFwField},
			};  
			if(!validator.validate()) { return false; }
			
			// Dividend rows are checked in order. For price-list rows that are not locked,
			// checking stops at the first disabled or hidden row, and each row checked needs a
			// date and income, plus a rate with foreign input. For other rows, checking stops at
			// the first empty row. A partly filled row gets a notice and ends the method with that
			// row's validation result, so the later checks do not run.
			for(int i=0;i<rows.length;++i) {
				if(model.isFromKursliste() && !model.rows[i].isLockedRecursive()) {
					if(!rows[i].anzahlField.isEnabled() || !rows[i].isVisible()) { break; }
					FormValidator validator2 = new FormValidator();
					validator2.fields= new Validatable[] {
							rows[i].datumField,
							rows[i].ertragFwField,
					};
					validator2.conditionalGroups= new Validatable[][] { 
							{fremdwaehrungCheck, rows[i].kursField},
					};  
					if(!validator2.validate()) return false;
				} else {
					if(rows[i].isClear()) { break; }
					if(!rows[i].hasValue()) {
						FormValidator validator2 = new FormValidator();
						validator2.fields= new Validatable[] {
								rows[i].anzahlField,
								rows[i].datumField,
								rows[i].ertragFwField,
						};
						validator2.conditionalGroups= new Validatable[][] { 
								{fremdwaehrungCheck, rows[i].kursField},
						};  
						MessageDialog.showNotice(rows[i], "Bitte gelb markierte Felder ergänzen oder alle Eingaben des unvollständig erfassten Ertrags löschen.");
						return validator2.validate(); 
					}
				}
			}
			
			
			// With currency id 158, no USA withholding flag and a quantity in any row, the user is
			// asked. A yes sets the flag in the model only, not the check box.
			if (model.getCurrency()==158 && !usaCheck.isSelected() && anyAnzahlSet()) {
				String x="Auf durch eine Bank in der Schweiz ausbezahlten US-Dividenden werden 15 % zusätzlicher Steuerrückbehalt USA erhoben. Dieser kann - wie die Verrechnungssteuer - zurückgefordert werden.\n"
							+ "Falls gemäss Dividendenabrechnung ein entsprechender Abzug erfolgt ist, wählen Sie bitte JA (Rückforderung erfolgt automatisch - Beleg muss eingereicht werden) andernfalls NEIN.";
				if ( new MessageDialog(null, x, "Bestätigung R-US",1,DialogListener.JA_NEIN).getResult()==1) {
					model.setUsaRueckbehalt(true);
				}
			}
			
			// A visible total panel needs either an active state with a non-zero amount, which
			// otherwise highlights the amount field, or a complete inactive state, which otherwise
			// highlights the whole panel.
			if( totalPanel.isVisible()) {
				if( zuAbgangState.isActive() && zuAbgangState.getAmount()==0.0) {
					totalPanel.betragField.makeYellow();
					return false;
				}
				if( !zuAbgangState.isActive() && !zuAbgangState.isComplete()) {
					totalPanel.makeYellow();
					return false;
				}
			}
			
			return true;

		}
		
		
		
		
		/**
		 * True as soon as any dividend row has a quantity; used only for the USA withholding
		 * question.
		 */
		boolean anyAnzahlSet() {
			for(int i=0;i<rows.length;++i) {
				if(rows[i].anzahlField.hasValue()) { return true; }
			}
			return false;
		}




		/**
		 * Recomputes all derived state: field visibility, enabled state of the value fields, the
		 * CHF values, each row's layout and sums, the caption column, the scroll size and the
		 * total panel. With foreign input the CHF per-unit value is the foreign value divided by
		 * the unit and multiplied by the rate: 250 with unit 100 and rate 0.95 gives 2.375, and 40
		 * units give 95.0. Without it the value is used as it is, so 40 × 250 gives 10000.
		 */
		void updateVisibility() {
			final boolean show4=gratisaktienCheck.isSelected();
			emptyLabel.setVisible(show4);
			final boolean isBestand=isBestandMode();
			landCombo.setVisible(auslandRadio.isSelected() && !isBestand);
			landLabel.setVisible(auslandRadio.isSelected() && !isBestand);

			
			stwProStkFwField.setEnabled(!steuerwertNullCheck.isSelected());
			kursFwField.setEnabled(!steuerwertNullCheck.isSelected());
			
			// The income section is hidden in Bestand mode, so dividend rows are entered only for
			// Zugang positions.
			ertragPanel.setVisible(!isBestand);			
			boolean show2=mehrereDividendenCheck.isSelected();
			// Rows after the first show only with "mehrere Dividendentermine", and the horizontal
			// scroll bar is offered only then.
			for(int i=1;i<rows.length;++i) {// ohne erste Zeile
				rows[i].setVisible(show2);
			}
			
			if(show2) {
				rowsScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			} else {
				rowsScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			}
			
			// The USA withholding check appears only for country id 158, and its hint only while
			// the check is ticked.
			usaCheck.setVisible(landCombo.getSelectedId()==158);
			usaHintLabel.setVisible(usaCheck.isSelected());
			
			
			final boolean show = fremdwaehrungCheck.isSelected();  
			
			if(show && model.isFromKursliste()) { 
				System.err.println("Fehler: Fremdwährung aber Kurslistendaten");
			}
			
			waehrungCombo.setVisible(show);
			einheitLabel.setVisible(show);
			einheitField.setVisible(show);
			kursLabel2.setVisible(show);
			kursLabel.setVisible(show);
			kursFwField.setVisible(show);
			stwChfLabel.setVisible(show);
			stwProStkChfField.setVisible(show);
			ertrag100Label.setVisible(show);
			
			updateWaehrungTexts();
			
			if( show) {
				double stwchf= stwProStkFwField.getValue() /(waehrungCombo.getWaehrung().getEinheit())*kursFwField.getValue();
				stwProStkChfField.setValue(stwchf);
				steuerwertField.setValue(anzahlField.getValue()*stwchf);
			} else {
				stwProStkChfField.setValue(stwProStkFwField.getValue());
				steuerwertField.setValue(anzahlField.getValue()*stwProStkFwField.getValue());
			} 
			
			// layoutRow rebuilds a row only when the flags changed, but recalcRow runs on every
			// row each time and may ask about deleting later rows.
			for(int i=0;i<rows.length;++i) {
				rows[i].layoutRow(show, show4);
				rows[i].recalcRow();
			}			

			// The caption column is rebuilt with as many cells as a row has fields: 4, plus 2 with
			// foreign currency, plus 1 with income types. Foreign input with extra benefits gives
			// 7 captions opposite 7 fields.
			labelsPanel.removeAll();
			labelsPanel.setLayout(new GridLayout( 4+(show?2:0) + (show4?1:0),0));
			
			labelsPanel.add(anzahlPerTerminLabel);
			labelsPanel.add(dividendenterminLabel);
			labelsPanel.add(dividendPerShareLabel);
			if(show) {
				labelsPanel.add(kursLabel2);
				labelsPanel.add(ertrag100Label);
			}
			labelsPanel.add( gesamtertragLabel);
			if(show4) {
				labelsPanel.add( emptyLabel);
			}
			// Each caption gets the per-share caption's width and a row field's height so captions
			// line up with the row cells; any error while sizing is ignored.
			int p=ertrag100Label.getPreferredSize().width;
			for(int i=0;i<labelsPanel.getComponentCount();i++) {
				try {
					labelsPanel.getComponent(i).setPreferredSize(new Dimension(p,rows[0].anzahlField.getFieldHeight()));
				}catch (Throwable e) {}
			}
			
			// The scroll area is a scaled 500 pixels wide and as tall as a row plus the horizontal
			// scroll bar, so the bar does not cover the fields.
			Dimension d=rows[0].getPreferredSize();
			d=new Dimension(AppUtils.scaleInt(500),d.height+rowsScrollPane.getHorizontalScrollBar().getPreferredSize().height);
			rowsScrollPane.setPreferredSize(d);
			rowsScrollPane.setMaximumSize(d);
			updateTotalVisibility();
			// Packing is skipped while the panel is not on screen, as during einrichten before the
			// dialog opens.
			if(isShowing()) {
				smartPack();
			}
		}
		
		
		/**
		 * Shows the total panel only when flagSorted is set and the foreign income per share
		 * across all rows adds up to more than zero; rows with 0.5 and 0 give 0.5 and show it. The
		 * dialog is repacked only when the panel appears, not when it hides.
		 */
		private void updateTotalVisibility() {
			boolean wasVisible=totalPanel.isVisible();
			
			double ertrag=0;
			for(int i=0;i<rows.length;++i) {
				ertrag+=rows[i].ertragFwField.getValue();
			}
			
			totalPanel.setVisible( AppContext.securities.flagSorted && ertrag>0 );
			if(totalPanel.isVisible() && !wasVisible) {
				AktieOptionDialog.this.smartPack();
			}
		}


		/**
		 * Without a selected currency it returns early, so the labels keep their earlier text and
		 * the unit field keeps its value.
		 */
		void updateWaehrungTexts() {
			Waehrung w=waehrungCombo.getWaehrung();
			if(w==null) { return; }
			dividendPerShareLabel.setText("100% Div./Stk. in "+w.toString());
			einheitField.setText(""+w.getEinheit());
			steuerwertStkLabel.setText("Steuerwert/Stk. in "+w.toString()+" ");
		}

		/**
		 * A model that is neither a BestandPosition nor an AktiePosition counts as neither mode,
		 * and the mode checks give false for both.
		 */
		boolean isBestandMode() {
			return model instanceof BestandPosition;
		}

		boolean isZugangMode() {
			return model instanceof AktiePosition;
		}

		@Override
		public void smartPack() {
			AktieOptionDialog.this.smartPack();
		}

		boolean mouseListenersAdded=false;
		/**
		 * Clicks in fields locked by lockFields show the imported-value warning for the clicked
		 * component.
		 */
		MouseListener mouseBlocker = new MouseAdapter() {
		    @Override
			public void mouseClicked(MouseEvent e) {
	  			MessageDialog.showImportedWarning(e.getSource() instanceof Component ? (Component)e.getSource() : null);
		    }
		};
		
		/**
		 * One dividend date shown as a vertical column of fields: quantity, date, foreign income
		 * per share, optional rate and CHF income, total, and optional income type. It implements
		 * Validatable so abrechnen and the check boxes can test a whole row at once. Rows are
		 * linked through nextRow so that income is entered without gaps.
		 */
		class DividendRow extends JPanel implements Validatable {
			public final int index;
			public final DividendRow nextRow;
			
			public final NumField anzahlField = new NumField();
			public final DateField datumField = new DateField();
			public final NumberField ertragFwField = new NumberField();
			public final NumberField kursField = new NumberField();
			public final NumField ertragChfField = new NumField();
			public final NumField gesamtField = new NumField();
			public final IdComboBox ertragsartCombo= new IdComboBox();
			
			/**
			 * Only the editable value fields are filled; the computed total and the type combo are
			 * left out.
			 */
			@Override
			public void fill() {
				anzahlField.fill();
				datumField.fill();
				ertragFwField.fill();
				ertragChfField.fill();
				kursField.fill();
			}
			
			public void applyNamePrefix(String prefix) {
				String n=prefix+".Ertrag-"+index;
				setName(n);
				anzahlField.setName(n+".AnzahlPerTermin");
				datumField.setName(n+".Dividendentermin");
				ertragFwField.setName(n+".ErtragProStk.Fw");
				ertragChfField.setName(n+".ErtragProStk.CHF");
				kursField.setName(n+".Kurs");
				ertragsartCombo.setName(n+".Ertragsart");
				gesamtField.setName(n+".Gesamtertrag");
			}

			/**
			 * Both flags start true so the constructor's layoutRow(false, false) differs from them
			 * and builds the first layout.
			 */
			boolean lastShowKurs=true;
			boolean lastShowArt=true;			
			/**
			 * Rebuilds the column only when the foreign-currency or income-type flags change,
			 * adding fields in the same order as the caption column. Each rebuild installs a fresh
			 * verifier on the foreign income field. The constructor wraps the first one in a
			 * DelegatingInputVerifier, and later rebuilds replace that wrapper.
			 */
			public void layoutRow(boolean showKurs,boolean showArt) {
				if(lastShowKurs==showKurs && lastShowArt==showArt) return;
				this.removeAll();
				setLayout(new GridLayout( 4+(showKurs?2:0) + (showArt?1:0),0,0,0));
				add(anzahlField);
				add(datumField);
				add(ertragFwField);
				if(showKurs) {
					add(kursField);
					add(ertragChfField);
				}
				add(gesamtField);
				// Leaving the income field requires the base check and recalcRow to pass. If no
				// row then has positive income, a filled total panel is cleared after a
				// confirmation, and a refusal keeps focus in the field. Finally the total panel's
				// visibility is updated.
				ertragFwField.setInputVerifier(new ExactInputVerifier() {
		    		@Override
		    		public boolean shouldYieldFocus(JComponent inpr) {
		    			if(!super.verifyValue(inpr, false)) {
		    			}
		    			return verify(inpr);
		    		}
					@Override
					public boolean verify(JComponent input) {
						boolean ok=super.shouldYieldFocus(input) && recalcRow();
						if(!ok) { return false; }
						boolean hasDivi= false;
				    	for(int i=0;i<rows.length;++i) {
				       		hasDivi|=rows[i].ertragFwField.getValue()>0;
				    	}
				    	if(!hasDivi) {
				    		if(!totalPanel.isClear() && !MessageDialog.confirmDiscardDefault()) {
				       			return false;
				       		}
			    			totalPanel.clearValue();
				    	}
				    	updateTotalVisibility();
				    	return true;
					}
		    	});
				if(showArt) {
					add(ertragsartCombo);
				}
				// The combo is always marked visible; whether it shows depends only on whether the
				// layout above added it.
				ertragsartCombo.setVisible(true);
				revalidate();
				lastShowKurs=showKurs;
				lastShowArt=showArt;
			}


			/**
			 * @param index Row-Index
			 * @param nextRow reference to next (verify)
			 */
			public DividendRow(int index, DividendRow nextRow) {
				// Sets up one row: links it to its successor, builds the first layout, sets field
				// limits, and wraps the verifiers so that leaving a field recalculates the row.
				this.index=index;
				
				this.nextRow=nextRow;
				layoutRow(false, false);
				assert(nextRow==null || nextRow.index==index+1);
				anzahlField.setDecimals(2);
				anzahlField.setMaxValue(99999999);
				anzahlField.setMinValue(0);
				ertragFwField.setMaxValue(99999999);
				ertragFwField.setMinValue(0);
				ertragFwField.setDecimals(4);
				kursField.setMaxValue(Limits.WV_KURS_MAX.getValue());
				kursField.setMinValue(0);
				kursField.setDecimals(5);

				ertragChfField.setMaxValue(Double.MAX_VALUE);
				ertragChfField.setMinValue(0);
				ertragChfField.setDecimals(4);
				ertragChfField.setEnabled(false);
				// Dividend dates must fall within the tax period, the same period end shown in the
				// wealth section title.
				datumField.setRange(AppSettings.getPeriodStart(),AppSettings.getPeriodEnd());
				gesamtField.setMaxValue(Double.MAX_VALUE);
				gesamtField.setMinValue(Double.MIN_VALUE);
				gesamtField.setDecimals(2);
				gesamtField.setEnabled(false);

				// Wrapping each field's current verifier means that leaving any value field also
				// runs recalcRow, which can keep focus if the user declines to delete later rows.
				anzahlField.setInputVerifier(new DelegatingInputVerifier( anzahlField.getInputVerifier()));
				datumField.setInputVerifier(new DelegatingInputVerifier( datumField.getInputVerifier()));
				ertragFwField.setInputVerifier(new DelegatingInputVerifier( ertragFwField.getInputVerifier()));
				kursField.setInputVerifier(new DelegatingInputVerifier( kursField.getInputVerifier()));
				
				// Opens the next row while typing, as soon as this row is complete and several
				// dividend dates are enabled.
				ertragFwField.addKeyListener(new KeyAdapter() {
	    			@Override
					public void keyReleased(KeyEvent e) {
	    				if(DividendRow.this.nextRow!=null && mehrereDividendenCheck.isSelected() && hasValue()) {
	    					DividendRow.this.nextRow.enableRow();
	    				}
	    			}
	    		});
				// Leaving the date tries to prefill the rate for that day.
				datumField.addFocusListener(new FocusAdapter() {
					@Override
	    			public void focusLost(FocusEvent e) {
	    				loadTageskurs();
	    			} 
	    		});
				// Scrolls the row into view when any of its fields gets focus, widened by 4 pixels
				// on each side; errors are printed only with assertions on.
				FocusAdapter listener = new FocusAdapter() {
					@Override
	    			public void focusGained(FocusEvent e) {
	    				try {
	    					// Zeile im Scrollbereich sichtbar machen
	    					Rectangle b= DividendRow.this.getBounds();
	    					b.x-=4;b.width+=8;
	    					JComponent view = (JComponent) rowsScrollPane.getViewport().getView();
							view.scrollRectToVisible(b);
	    				} catch(Exception ex) {
	    					if(AppUtils.isAssertionsEnabled()) {
	    						ex.printStackTrace();
	    					}	
	    				}
	    			} 
	    		};
	    		anzahlField.addFocusListener(listener);
	    		datumField.addFocusListener(listener);
	    		ertragFwField.addFocusListener(listener);
	    		kursField.addFocusListener(listener);
	    		ertragChfField.addFocusListener(listener);
	    		gesamtField.addFocusListener(listener);
	    		ertragsartCombo.addFocusListener(listener);
	    		
	    		ertragsartCombo.setList(Steueroptionen.ERTRAGSARTEN);

			}

			
			/**
			 * The income-type combo stays disabled for price-list positions even when the row
			 * opens.
			 */
			public void enableRow() {
				anzahlField.setEnabled(true);
				datumField.setEnabled(true);
				kursField.setEnabled(true);
				ertragFwField.setEnabled(true);
				ertragsartCombo.setEnabled(!model.isFromKursliste());
			}

			/**
			 * Clears and disables this row and, through nextRow, every later one: disabling row 1
			 * of 4 clears rows 1, 2 and 3.
			 */
			public void disableRow() {
				clearValue();
				anzahlField.setEnabled(false);
				datumField.setEnabled(false);
				kursField.setEnabled(false);
				ertragFwField.setEnabled(false);
				ertragsartCombo.setEnabled(false);
				
				if(nextRow!=null) { 
					nextRow.disableRow();
				}
			}
			
			

			/**
			 * A row is complete with a date, foreign income, a rate when foreign input is on, and
			 * either a quantity or, for price-list data, a model row that is not closed.
			 */
			@Override
			public boolean hasValue() {
				return (anzahlField.hasValue()|| (model.isFromKursliste() && ! model.rows[index].closed  ))
				  && datumField.hasValue() 
				  && ertragFwField.hasValue()
				  && (!fremdwaehrungCheck.isSelected() || kursField.hasValue());
			}

			/**
			 * The rate is ignored unless foreign input is on, so an old rate alone does not make a
			 * row count as filled.
			 */
			@Override
			public boolean isClear() {
				return anzahlField.isClear() 
					&& datumField.isClear() 
					&& ertragFwField.isClear()
					&& ( (fremdwaehrungCheck!=null && !fremdwaehrungCheck.isSelected()) || kursField.isClear());
			}

			/**
			 * Clears the inputs and the total and resets the type combo to its first entry; the
			 * CHF income field is refreshed by the next recalcRow.
			 */
			@Override
			public void clearValue() {
				anzahlField.clearValue();
				datumField.clearValue();
				ertragFwField.clearValue();
				kursField.clearValue();
				gesamtField.clearValue();
				ertragsartCombo.setSelectedIndex(0);
			}

			@Override
			public void makeYellow() {
				anzahlField.makeYellow();
				datumField.makeYellow();
				ertragFwField.makeYellow();
				kursField.makeYellow();
			}

			@Override
			public void notYellow() {
				anzahlField.notYellow();
				datumField.notYellow();
				ertragFwField.notYellow();
				kursField.notYellow();
			}

			@Override
			public String getText() {
				return "";
			}

			/**
			 * 
			 * @return true:ok, false: Abbruch durch Nachfrage
			 */
			public boolean recalcRow() {
				double faktor=fremdwaehrungCheck.isSelected() ? kursField.getValue() : 1;
				double chf = ertragFwField.getValue() *faktor / waehrungCombo.getWaehrung().getEinheit();
				ertragChfField.setValue(chf);
				gesamtField.setValue(AppUtils.roundDecimals(anzahlField.getParsedValue(true)*chf, 2));
				
				// The last row has no successor to manage.
				if(nextRow==null) {// letzte Zeile
					return true;
				}

				// Price-list rows that are not locked open or close by target and open the next
				// row when it is locked and this row is complete. Locked rows fall through to the
				// normal rules, and row 0 is opened first.
				if(model.isFromKursliste()) {
					if(!model.rows[index].isLockedRecursive()) {
						if(model.rows[index].target > 0) {
							enableRow();
						} else {
							disableRow();
						}
						if(nextRow!=null && hasValue() &&  model.rows[index+1].isLockedRecursive()) {
							nextRow.enableRow();
						}
						return true;
					} else {
						if(index==0) {
							enableRow();
						}
					}
				}
				
				
				// The next row opens when this one is complete. For manual entry it also opens
				// once quantity and date are given, before the income is typed. An incomplete row
				// with data after it asks whether to delete that data, and otherwise the empty
				// rest of the chain is closed.
				if(hasValue()  &&  mehrereDividendenCheck.isSelected() ) { 
					nextRow.enableRow();
				} else if (mehrereDividendenCheck.isSelected()  && !model.isFromKursliste()
						&& anzahlField.hasValue() && datumField.hasValue()) {  
					nextRow.enableRow();
				} else if (!nextRow.isClear()) {
		       		if( new MessageDialog(this, 
		                     "Dividenden müssen ohne Lücken erfasst werden. Sollen die folgenden Dividenden gelöscht werden?",
		                     "Bestätigung",1,DialogListener.JA_NEIN).getResult()
		               ==1) {
		       			nextRow.disableRow();
		       		} else { 
		       			return false; 
		       		}
		    	} else {
	       			nextRow.disableRow();
		    	}
				return true;
			}
			
	    	/**
	    	 * Fills only an empty rate with the currency's daily rate for the row's date, rounded
	    	 * to 5 decimals. Any failure, such as no currency or a bad date, is ignored and leaves
	    	 * the field empty.
	    	 */
	    	void loadTageskurs() {
	    		try {
					if(kursField.isClear()) {
						kursField.setValue(AppUtils.roundWithMode(waehrungCombo.getWaehrung().getTageskurs(datumField.getText()),5,1));
					}
				} catch(Exception ex) {  
				}
			}

			/**
			 * Runs the field's own verifier first and then recalcRow, so focus stays in the field
			 * if either fails. Wrapping a DelegatingInputVerifier again throws, which prevents
			 * recalcRow from being run twice.
			 */
			class DelegatingInputVerifier extends ExactInputVerifier {

				final InputVerifier delegate;
				public DelegatingInputVerifier(InputVerifier delegate) {
					if(delegate instanceof DelegatingInputVerifier) {
						throw new RuntimeException("Nicht erlaubt: new MyInputVerifier(MyInputVerifier)");
					}
					this.delegate=delegate;
				}
				@Override
				public boolean shouldYieldFocus(JComponent inpr) {
					return delegate.shouldYieldFocus(inpr) && recalcRow();
				}
				@Override
				public boolean verify(JComponent input) {
					return delegate.verify(input) && recalcRow();
				}
				
			}
			
		}



	}
	
	/**
	 * Movements tab built on MovementTablePanel with the transaction columns, two decimal places
	 * and share-count wording; quantity changes on the first tab call its refresh.
	 */
	public class ZugangPanel extends  MovementTablePanel {
		
		public ZugangPanel(Bond model) {
			super(model);
		}
		
		@Override
		public String[] getColumnNames() {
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
			return "Zu-/Abgänge im Jahr "+AppSettings.getTaxYear();
		}
		@Override
		public int getDecimalPlaces() {
			return 2;
		}
	}


}
