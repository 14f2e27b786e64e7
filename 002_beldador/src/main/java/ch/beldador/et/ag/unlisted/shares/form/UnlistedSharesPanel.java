/*
 * Edits one unlisted share holding as a Swing form with company, value and yield sections, built
 * in the constructor and wired up in setupTypes. The id chosen in the type combo selects a
 * TypeSettings entry. That entry decides which value fields show, how they are labelled, which
 * validator applies, and whether the benefits tab appears in the parent dialog. einrichten loads
 * the fields from the dialog's entry, and abrechnen validates them and writes them into the
 * position held by this panel. Focus listeners on the numeric fields keep the total tax value, the
 * position and the dialog's overview up to date while the user types.
 */
package ch.beldador.et.ag.unlisted.shares.form;

import ch.beldador.compos.CheckBox;
import ch.beldador.compos.ComboItem;
import ch.beldador.compos.CompoLib;
import ch.beldador.compos.ItemArray;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.combo.IdComboBox;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.ag.aktieoption.SengPanel;
import ch.beldador.et.ag.otherassets.DomesticForeignSwitch;
import ch.beldador.et.ag.assets.securities.shares.values.TaxValues;
import ch.beldador.et.tax.utils.Steueroptionen;
import ch.beldador.et.ag.utils.securities.positions.OptionPosition;
import ch.beldador.et.ag.utils.data.TaxData.AppSettings;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.types.Location;
import ch.beldador.et.lib.types.SecurityTypes;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Passes itself to the DomesticForeignSwitch it creates, so that switch calls back into
 * updateNominalText.
 */
public class UnlistedSharesPanel extends ActionSets implements DomesticForeignSwitch.DomesticForeignListener {

	/**
	 * Position that abrechnen writes into; the focus listener also pushes count and face value
	 * into it as soon as a field loses focus.
	 */
	protected final OptionPosition position;
	protected final UnlistedSharesDialog parent;

	/**
	 * One listener shared by the face value, count and tax value fields, so leaving any of the
	 * three refreshes the same derived values.
	 */
	protected final FocusListener blurListener;
	/**
	 * Maps combo ids to their settings; filled in setupTypes. An id with no entry returns null,
	 * and applyType then hides the value and yield panels.
	 */
	private Map<Integer, TypeSettings> typeSettings;
	
	/**
	 * Last accepted combo id; the combo reverts to it when the user refuses a type change, and
	 * updateMultipleDates reads it to hide the yield table for ids 1 and 8.
	 */
	public int selectedKind;
	
	private final SengPanel sengPanel;
	final DomesticForeignSwitch domesticChoice = new DomesticForeignSwitch("inländisch (mit VST)", "ausländisch (ohne VST)", this);
	private final JPanel companyPanel = new JPanel();
	private final JLabel typeLabel = new JLabel();
	final IdComboBox typeCombo = new IdComboBox();
	private final JLabel estvLabel = new JLabel("EStV-Nr.");
	final TextField estvNumber = new TextField();
	private final JPanel spacerPanel = new JPanel();
	private final JLabel nameLabel = new JLabel();
	private final TextField nameField = new TextField();
	private final JLabel seatLabel = new JLabel();
	private final TextField seatField = new TextField();
	final JPanel valuePanel = new JPanel();
	final JLabel faceValueLabel = new JLabel();
	final NumField faceValueField = new NumField();
	final JLabel taxValueLabel = new JLabel();
	final NumField taxValueField = new NumField();
	private final JPanel gapPanel = new JPanel();
	final JLabel countLabel = new JLabel();
	final NumField countField = new NumField();
	final JLabel totalTaxLabel = new JLabel();
	final NumField totalTaxField = new NumField();
	private final JPanel totalPanel = new JPanel();
	final JPanel yieldPanel = new JPanel();
	final CheckBox multipleDatesBox = new CheckBox();
	private final JLabel dueDateLabel = new JLabel();
	private final JLabel totalYieldLabel = new JLabel();
	private final JPanel labelsPanel = new JPanel();
	private final JPanel yieldEntriesPanel = new JPanel();
	final JPanel bottomPanel = new JPanel();
	/**
	 * Four due-date rows created in setupTypes; each row holds a reference to the row after it,
	 * and the last row holds null.
	 */
	DueDateRow[] dateRows;
	
	
	/**
	 * Creates a new panel.
	 * 
	 */
	public UnlistedSharesPanel(OptionPosition position, final UnlistedSharesDialog parent) {
		this.position = position;
		this.parent = parent;
		
		// Recalculates the total first, asking before it overwrites a nonzero total, then copies
		// count and face value into the position so the overview recalculates from current
		// numbers.
		this.blurListener = new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				recalcTotalTax(true);
				position.setCount(countField.getParsedValue(true));
				position.setFaceValue(faceValueField.getParsedValue(true));
				parent.overview.recalculate();
			}
		};

		sengPanel = new SengPanel(position);
		selectedKind = 0;
		// The panel stacks its sections in one column: seng panel in row 0, company in 1, value in
		// 2, yield in 3, the dialog's yield table in 4 and the bottom filler in 6.
		this.setLayout(new GridBagLayout());
		companyPanel.setBorder(createTitledBorder());
		valuePanel.setBorder(createTitledBorder("Vermögen " + AppSettings.getValueLabelSuffix()));
		yieldPanel.setBorder(createTitledBorder("Ertrag"));
		yieldPanel.setLayout(new BorderLayout());
		GridBagConstraints gridBagConstraints;


		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		this.add(sengPanel, gridBagConstraints);
	
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridx = 0;
		this.add(companyPanel, gridBagConstraints);


		// Company section: name, seat, type and EStV number as label/field pairs in two columns,
		// then a spacer in row 4 and the domestic/foreign switch across both columns in row 5.
		companyPanel.setLayout(new GridBagLayout());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridx = 0;
		companyPanel.add(nameLabel, gridBagConstraints);
		nameLabel.setText("Name der Gesellschaft  ");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridx = 1;
		companyPanel.add(nameField, gridBagConstraints);
		nameField.setLength(30);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridx = 0;
		companyPanel.add(seatLabel, gridBagConstraints);
		seatLabel.setText("Gesellschaftssitz (Ort)");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridx = 1;
		companyPanel.add(seatField, gridBagConstraints);
		seatField.setLength(30);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridx = 0;
		companyPanel.add(typeLabel, gridBagConstraints);
		typeLabel.setText("Art");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridx = 1;
		companyPanel.add(typeCombo, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridx = 0;
		companyPanel.add(estvLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridx = 1;
		companyPanel.add(estvNumber, gridBagConstraints);
		// Accepts digits only, between five and six characters long.
		estvNumber.setAllowedChars("0123456789");
		estvNumber.setLength(6);
		estvNumber.setMinLength(5);
		

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridx = 0;
		companyPanel.add(domesticChoice, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridx = 0;
		companyPanel.add(spacerPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridx = 0;
		this.add(valuePanel, gridBagConstraints);

		// Value section: face value and tax value share row 0 with a stretching gap panel in
		// column 4 and count sits in row 1; TypeSettings.apply places the total tax label and
		// field.
		valuePanel.setLayout(new GridBagLayout());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridx = 0;
		valuePanel.add(faceValueLabel, gridBagConstraints);
		faceValueLabel.setText("Nennwert");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridx = 1;
		valuePanel.add(faceValueField, gridBagConstraints);
		faceValueField.setDecimals(2);
		faceValueField.setMin(0);
		faceValueField.setMax(99999999);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 20, 0, 10);
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridx = 2;
		valuePanel.add(taxValueLabel, gridBagConstraints);
		taxValueLabel.setText("Steuerwert");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridx = 3;
		valuePanel.add(taxValueField, gridBagConstraints);
		taxValueField.setMin(0);
		taxValueField.setMax(99999999);
		taxValueField.setDecimals(2);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridx = 4;
		valuePanel.add(gapPanel, gridBagConstraints);
		gapPanel.setLayout(new GridBagLayout());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridx = 0;
		valuePanel.add(countLabel, gridBagConstraints);
		countLabel.setText("Anzahl");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridx = 1;
		valuePanel.add(countField, gridBagConstraints);
		countField.setDecimals(2);
		// A maximum of 9.9999999E07 equals 99,999,999, the same upper bound the face value and tax
		// value fields use.
		countField.setMaxValue(9.9999999E07);
		countField.setMin(0);

		// These two are only configured here; TypeSettings.apply adds them to the value panel in
		// the row that suits the selected type.
		totalTaxLabel.setText("Gesamtsteuerwert");
		totalTaxField.setLength(9);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridx = 0;
		valuePanel.add(totalPanel, gridBagConstraints);
		totalPanel.setPreferredSize(UnlistedSharesDialog.HALF_PANEL);
		totalPanel.setLayout(new GridBagLayout());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridx = 0;
		this.add(yieldPanel, gridBagConstraints);

		// Yield section: the multiple-dates checkbox on top, the two row labels on the left and
		// the due-date rows flowing left to right in the centre.
		yieldPanel.add(multipleDatesBox, BorderLayout.NORTH);
		multipleDatesBox.setText("Mehrere Fälligkeitstermine");

		yieldPanel.add(labelsPanel, BorderLayout.WEST);
		labelsPanel.setLayout(new GridLayout(0, 1));
		
		labelsPanel.add(dueDateLabel);
		dueDateLabel.setText("Fälligkeitstermin  ");
		labelsPanel.add(totalYieldLabel);
		totalYieldLabel.setText("Gesamtertrag");

		yieldPanel.add(yieldEntriesPanel);


		yieldEntriesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		// The yield table belongs to the dialog and is only placed here; updateMultipleDates
		// switches its visibility.
		this.add(parent.yieldTable, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		// The vertical weight lets the bottom filler take the spare height, so the sections above
		// stay at the top.
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridx = 0;
		this.add(bottomPanel, gridBagConstraints);


		this.setPreferredSize(UnlistedSharesDialog.PANEL);		

		// setupTypes has to run before applyType, because applyType reads typeSettings and
		// dateRows, which only setupTypes creates.
		setupTypes();
		applyType(true);
	}

	protected void setupTypes() {
		// Rows are built from last to first so that each constructor can receive the row after it,
		// which already exists.
		dateRows = new DueDateRow[4];

		// each row is linked to the one after it
		for (int i = dateRows.length - 1; i >= 0; i--)
			dateRows[i] = new DueDateRow(i == dateRows.length - 1 ? null : dateRows[i + 1], this);
		
		for (int i = 0; i < dateRows.length; i++)
			yieldEntriesPanel.add(dateRows[i]);


		// Changing the type clears the value and yield panels. When there is data to lose, the
		// user must confirm first, and refusing restores the previous selection.
		typeCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				boolean apply = true;
				boolean asked = false;
				
				// An id with no settings counts as not domestic-only, so data in the benefits
				// panel also triggers the question.
				TypeSettings newTs = typeSettings.get(new Integer(typeCombo.getSelectedId()));
				boolean isDomesticMode = newTs == null ? false : newTs.domesticOnly; 

				// Data in the benefits panel only matters when the new type is not domestic-only,
				// because switchTab keeps that tab only for domestic-only types.
				if (!CompoLib.isAllClear(valuePanel) || !CompoLib.isAllClear(yieldPanel) || !isDomesticMode && !CompoLib.isAllClear(parent.benefitsPanel)) {
					apply = MessageDialog.confirm(parent, "Beim Wechsel werden die erfassten Daten dieser " +
					"Maske gelöscht und ev. der Gesamtsteuerwert neu berechnet.\n" +
					"Wollen Sie wechseln?");
					asked = true;
				}

				if (apply) {
					// Fields are cleared before applyType so the new layout starts empty;
					// applyType gets !asked so switchTab does not ask about the benefits tab a
					// second time.
					selectedKind = typeCombo.getSelectedId();

					if (selectedKind == 8) {
						// für Mitarbeiteroptionspläne gibt es keine switch inländisch/ausländisch
						CompoLib.clearAllIn(domesticChoice);  
					}

					CompoLib.clearAllIn(valuePanel);
					CompoLib.clearAllIn(yieldPanel);
					applyType(!asked);
					CompoLib.unmarkAllIn(UnlistedSharesPanel.this);
					// Refreshes the row chain starting at the first row, then recomputes the total
					// silently after the fields were cleared.
					dateRows[0].updateState();
					recalcTotalTax(false);
				} else
					typeCombo.setSelectedId(selectedKind);
				
				// For id 3 the tax value field is filled by the focus listeners below as face
				// value times count, so the user cannot edit it.
				taxValueField.setEnabled(typeCombo.getSelectedId() != 3);
			}
		});
		
		multipleDatesBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				updateMultipleDates();
			}
		});
		
		faceValueField.addFocusListener(blurListener);
		countField.addFocusListener(blurListener);
		taxValueField.addFocusListener(blurListener);		

		// For id 1, an empty tax value takes the face value, e.g. face value 200 gives tax value
		// 200. For id 3 the tax value becomes face value times count once both are filled, e.g. 50
		// × 20 = 1000.
		faceValueField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				int selectedId = typeCombo.getSelectedId();
				if (selectedId == 1 && taxValueField.isClear())
					taxValueField.setValue(faceValueField.getParsedValue(true));
				else if (selectedId == 3) {
					if (faceValueField.hasValue() && countField.hasValue())
						taxValueField.setValue(faceValueField.getParsedValue(true) * countField.getParsedValue(true));
				}
			}
		});
			
		// Gives the same face value times count product for id 3 when the count field is the one
		// left last.
		countField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (typeCombo.getSelectedId() == 3) {
					if (faceValueField.hasValue() && countField.hasValue())
						taxValueField.setValue(faceValueField.getParsedValue(true) * countField.getParsedValue(true));
				}
			}
		});


		// validators for each type
		FormValidator sharesValidator = new FormValidator(new Validatable[] {
				nameField, seatField
		});
		
		// Condition whose state comes from the position rather than a field: it has a value when
		// position.state.compare(2) is 0 and is clear when that result is positive.
		FormValidator.Condition strictExistence = new FormValidator.Condition(false) {
			OptionPosition position = UnlistedSharesPanel.this.position;

            /**
             * 
             * @return true when validatable has a value
             */ 
			@Override
			public boolean hasValue() {
				return position.state.compare(2) == 0;
			}

            /**
             * 
             * @return true when validatable has no entry
             */ 
			@Override
			public boolean isClear() {
				return position.state.compare(2) > 0;
			}
		};

		
		// Pairs the position-state condition with the count field, so the validator checks the
		// count in relation to the position state.
		sharesValidator.conditionalGroups = new Validatable[][] {
				{ strictExistence, countField }
		};

		// Same required fields as shares, but the position-state condition is paired with the face
		// value because this validator is used for id 4, which hides the count.
		FormValidator cooperativeValidator = new FormValidator(new Validatable[] {
				nameField, seatField
		}, (Validatable[][]) null, new Validatable[][] {
				{ strictExistence, faceValueField}
		});

		// Pairs the position-state condition with both face value and count, because id 3 derives
		// its tax value from the two of them.
		FormValidator gmbhValidator = new FormValidator(new Validatable[] {
				nameField, seatField
		}, (Validatable[][]) null, new Validatable[][] {
				{ strictExistence, faceValueField, countField}
		});

		// Argument order is nominalVisible, perUnit, countVisible, taxValueVisible, taxRowEnabled,
		// domesticVisible, yieldVisible, domesticOnly. Id 1 requires only the name, not the seat,
		// and reuses the shares condition groups.
		typeSettings = new TreeMap<Integer, TypeSettings>();
		typeSettings.put(1, new TypeSettings(true, true, true, true, false, true, true, false, ShareType.RAIFFEISENBANKANTEILSCHEIN, 
			new FormValidator(new Validatable[] {
				nameField
		}, (Validatable[][]) null, sharesValidator.conditionalGroups)));

		typeSettings.put(2, new TypeSettings(true, true, true, true, false, true, true, true, ShareType.AKTIE, sharesValidator));
		typeSettings.put(3, new TypeSettings(true, true, true, true, false, true, true, true, ShareType.GMBH_ANTEILSCHEIN, gmbhValidator));
		// Id 4 hides count and tax value but enables the tax row, so the tax field still shows,
		// here as a percentage.
		typeSettings.put(4, new TypeSettings(true, false, false, false, true, true, true, true, ShareType.GENOSSENSCHAFTSANTEILSCHEIN, cooperativeValidator));
		typeSettings.put(5, new TypeSettings(true, true, true, true, false, true, true, true, ShareType.PARTIZIPATIONSSCHEIN, sharesValidator));
		typeSettings.put(6, new TypeSettings(false, false, true, true, false, true, true, true, ShareType.GENUSSSCHEIN, sharesValidator));
		typeSettings.put(7, new TypeSettings(true, true, true, true, false, true, true, true, ShareType.MITARBEITERAKTIE, sharesValidator));
		// Id 8 hides the face value, the domestic switch and the yield panel and is not
		// domestic-only, so switchTab removes the benefits tab; only name and seat are required.
		typeSettings.put(8, new TypeSettings(false, false, true, true, false, false, false, false, ShareType.MITARBEITEROPTION, new FormValidator(new Validatable[] {
				nameField, seatField
		})));
		typeSettings.put(9, new TypeSettings(true, true, true, true, false, true, true, true, ShareType.AKTIE_INKL_GENUSSSCHEIN, sharesValidator));
		typeSettings.put(10, new TypeSettings(true, true, true, true, false, true, true, true, ShareType.ZWILLINGSAKTIE, sharesValidator));
	}
	
	/**
	 * Shows or hides the value and yield panels, refreshes the switch, and then applies the chosen
	 * settings. updateMultipleDates runs before ts.apply, which may hide the yield panel again for
	 * types without yields.
	 */
	protected void applyType(boolean askUser) {
		TypeSettings ts = typeSettings.get(new Integer(typeCombo.getSelectedId()));
		valuePanel.setVisible(ts != null);
		yieldPanel.setVisible(ts != null);
		domesticChoice.updateView();
		
		if (ts == null)
			return;

		updateMultipleDates();
		ts.apply(askUser);
		
		parent.smartPack();
	}
	
	/**
	 * Shows rows 1 to 3 only while the checkbox is ticked. Unticking it while those rows hold data
	 * needs confirmation; a refusal ticks the box again and leaves everything as it was.
	 */
	protected void updateMultipleDates() {
		boolean showMultiple = multipleDatesBox.isSelected();
		
		if (!showMultiple) {
			boolean allClear = true;

			for (int i = 1; i < dateRows.length; i++)
				if (!dateRows[i].isClear()) {
					allClear = false;
					break;
				}

			if (!allClear)
				if (!MessageDialog.confirmDiscard(parent)) {
					multipleDatesBox.setSelected(true);
					return;
				}
			// After confirmation or when the rows were already empty, rows 1 to 3 are cleared so
			// hidden rows never add to the total below.
			for (int i = 1; i < dateRows.length; i++)
				CompoLib.clearAllIn(dateRows[i]);
		}
		
		// Row 0 stays visible in both modes; rows are only refreshed when the extra rows are
		// shown.
		for (int i = 0; i < dateRows.length; i++) {
			if (i > 0)
				dateRows[i].setVisible(showMultiple);
		
			if (showMultiple)
				dateRows[i].updateState();
		}
		
		boolean wasVisible = parent.yieldTable.isVisible();
		double total = 0;
		
		// Sums every row's yield, e.g. yields 100 and 50 give 150, which shows the table for id 2
		// but not for id 1 or 8.
		for (int i = 0; i < dateRows.length; i++)
			total += dateRows[i].getYieldAmount();
		
		// Tabelle mit Erträgen nur einblenden, wenn Beteiligungstyp nicht Nr. 1 (Raiffeisen) oder 8 (Mitarbeiteroption) ist
		parent.yieldTable.setVisible(total > 0 && selectedKind != 1 && selectedKind != 8); 
		
		// Repacks the dialog only when the total is positive and the table was hidden before,
		// which avoids a repack on every call.
		if (total > 0 && !wasVisible)
			parent.smartPack();
	}
	
	/**
	 * Called by the domestic/foreign switch; the kind argument is not used, and the label follows
	 * the currency of the current settings.
	 */
	@Override
	public void updateNominalText(short kind) {
		TypeSettings ts = typeSettings.get(new Integer(typeCombo.getSelectedId()));
		if (ts != null)
			ts.updateNominal();
	}
	
	/**
	 * Saves the yield selection state, lets switchTab ask before the benefits tab is removed, and
	 * verifies the first yield field; it then puts the saved selection back so the verification
	 * cannot change it.
	 */
	@Override
	public void storeValues(boolean ignored) {
		// the yield selection is kept and restored after the verification below
		TaxValues taxValues  = new TaxValues();
		taxValues.store(parent.yieldSelection.isActive(), parent.yieldSelection.isComplete(), parent.yieldSelection.getAmount());

		TypeSettings ts = typeSettings.get(new Integer(typeCombo.getSelectedId()));

		// switchTab returns false only when the user refuses to lose benefits data; switching back
		// to domestic keeps the tab consistent with the refusal.
		if (ts != null && !ts.switchTab(true)) {		// user refused to switch --> back to domestic
			domesticChoice.setDomestic(true);
			domesticChoice.updateView();
		}

		dateRows[0].yieldField.getInputVerifier().verify(dateRows[0].yieldField);  

		parent.yieldSelection.update(taxValues.getAmountChosen(), taxValues.getAlternativeChosen(), taxValues.getStoredAmount());
	}
	
	/**
	 * Fills the form from the dialog's entry. The type must be selected and applied before the
	 * numbers are set, because applyType decides which fields are visible.
	 */
	@Override
	public void einrichten() {
		helpNr = 143;
		OptionPosition position = parent.entry;
		
		nameField.setText(position.getCompanyName());
		seatField.setText(position.getSeat());

		// Sonderfall Raiffeisenbankanteile
		if (isRaiffeisen()) {
			typeCombo.setList(ItemArray.of(new ComboItem(1, "Raiffeisenbankanteilschein")));
			typeCombo.setEnabled(false);
			estvLabel.setVisible(false);
			estvNumber.setVisible(false);
			estvNumber.clearValue();
		} else {
			typeCombo.setList(Steueroptionen.BETEILIGUNGSARTEN);
			// Concatenating with an empty string turns whatever getEstvNumber returns into text
			// for the field.
			estvNumber.setText("" + position.getEstvNumber()); 
		}
		typeCombo.setSelectedId(position.variant);
		domesticChoice.setDomicile(position.getDomicile());
		domesticChoice.setCurrencyId(position.getCurrencyId());
		applyType(true);

		// Felder werden ev. von applyType() gehidet, deshalb nur dann setzen, wenn sichtbar:
		faceValueField.setValue(faceValueField.isVisible() ? position.getFaceValue() : 0.0);
		countField.setValue(countField.isVisible() ? position.getCount() : 0.0);
		taxValueField.setValue(taxValueField.isVisible() ? position.getQuotePerUnit() : 0.0);
		totalTaxField.setValue(totalTaxField.isVisible() ? position.getTotalTaxValue() : 0.0);
		
		multipleDatesBox.setSelected(position.hasMultipleDueDates());
		
		// Loads all four rows even in single-date mode; updateMultipleDates below then hides rows
		// 1 to 3 when the box is not ticked.
		for (int i = 0; i < dateRows.length; i++) {
			dateRows[i].setValues(position.getDueDate(i), position.getYield(i));
			dateRows[i].updateState();
		}
		
		updateMultipleDates();
		// The second flag is true only for an existing entry without a depot whose yield table is
		// shown or whose total yield is positive.
		parent.yieldSelection.update(position.hasDepot,
				!position.hasDepot && !((DetailDialog) parent.parentWin).isNew && (parent.yieldTable.isVisible() || position.getTotalYield() > 0),
				position.adjustment);

		// Positions marked as auto-calculated get their total recomputed without asking.
		if (position.isAutoCalculated())		// automatisch setzen
			recalcTotalTax(false);
		
	}

	/**
	 * Reads the type from the dialog's entry, not from the position field, and compares it with
	 * the Raiffeisen security type.
	 */
	private boolean isRaiffeisen() {
		return ((OptionPosition)parent.entry).type == SecurityTypes.SecurityType.WS_RAIFFEISEN;
	}

	/**
	 * Validates the switch, the type-specific fields and the yield rows, and returns false before
	 * anything is written when any check fails. Otherwise it copies every field into the position
	 * and returns true.
	 */
	@Override
	public boolean abrechnen() {
		boolean valid = domesticChoice.validateInput();

		TypeSettings ts = typeSettings.get(new Integer(typeCombo.getSelectedId()));

		// Without type settings, only name, seat and the combo itself are checked, so the user is
		// made to pick a type.
		if (ts == null)
			valid &= new FormValidator(new Validatable[] {
				nameField, seatField, typeCombo}).validate(); 
		else 
			valid &= ts.isValid();

		// custom check for yield panel
		
		Validatable[][] yieldComparisons = new Validatable[dateRows.length][];

		for (int i = 0; i < dateRows.length; i++)
			yieldComparisons[i] = new Validatable[] { dateRows[i].dueDateField, dateRows[i].yieldField };

		FormValidator yieldValidator = new FormValidator(null, (Validatable[][]) null, yieldComparisons);

		// While the yield table is shown, an active selection needs a nonzero amount, and an
		// inactive one must be complete; failing either marks the table and fails validation.
		if (parent.yieldTable.isVisible()) {
			if (parent.yieldSelection.isActive() && parent.yieldSelection.getAmount() == 0) {
				parent.yieldTable.betragField.makeYellow();
				valid = false;
			}

			if (!parent.yieldSelection.isActive() && !parent.yieldSelection.isComplete()) {
				parent.yieldTable.makeYellow();
				valid = false;
			}
		}

		// When validation already failed, the yield validator still runs with showErrors off; the
		// method returns false either way.
		if (!valid) {
			yieldValidator.showErrors = false;
			yieldValidator.validate();
			return false;
		} else if (!yieldValidator.validate())
			return false;

		// store values
		
		OptionPosition pos = position;

		// firm info
		pos.setCompanyName(nameField.getText());
		// Hidden fields are stored as empty or zero so values from an earlier type do not survive.
		pos.setSeat(seatField.isVisible() ? seatField.getText() : "");
		pos.variant = (byte) typeCombo.getSelectedId();

		pos.setEstvNumber(estvNumber.getText());
		pos.setDomicile(domesticChoice.isDomestic() ? Location.INLAND : Location.AUSLAND);
		pos.setCurrencyId(domesticChoice.getCurrencyId());
		
		// shares info
		pos.setFaceValue(faceValueField.isVisible() ? faceValueField.getValue() : 0);
		pos.setCount(countField.isVisible() ? countField.getValue() : 0);
		// Stored even when the tax value field is hidden; einrichten sets hidden fields to 0.0, so
		// this is then 0.
		pos.setQuotePerUnit(taxValueField.getValue());
		pos.setTotalTaxValue(totalTaxField.getLongValue());
		pos.hasDepot = parent.yieldSelection.isActive();
		pos.adjustment = parent.yieldSelection.getAmount();
		
		pos.setMultipleDueDates(multipleDatesBox.isSelected());
		
		// gains
		for (int i = 0; i < dateRows.length; i++) {
			pos.setDueDate(i, dateRows[i].getDueDate());
			pos.setYield(i, dateRows[i].getYieldAmount());
		}

		return true;
	}

	/**
	 *  calculates the total tax value from the individual tax value
	 * 
	 * @param confirmOverwrite ask before an existing total is overwritten
	 * 
	 */
	protected void recalcTotalTax(boolean confirmOverwrite) {
		// Computes the total from the visible fields; with confirmOverwrite true it asks only
		// before replacing a nonzero total that would change.
		byte kind = (byte) typeCombo.getSelectedId();
		long newGesamtsteuerwert = 0;
		
		// GmbH shares skip the calculation, so their total stays as typed.
		if (kind == 3)
			return; // keine automatische Berechnung bei GmbH-Anteilen
		
		// The tax value here is a percentage of the face value, e.g. 5000 × 80 / 100 = 4000;
		// Math.round turns the double into a long.
		if (kind == 4)
			newGesamtsteuerwert = Math.round(faceValueField.getValue() * taxValueField.getValue() / 100); 
				// Steuerwert in Prozent
		else 
			newGesamtsteuerwert = Math.round(countField.getValue() * taxValueField.getValue());
		
		long oldValue = totalTaxField.getLongValue();
		
		// Nothing to do when the total would not change or while the OK action is set, so no
		// question appears during confirmation.
		if (newGesamtsteuerwert == oldValue || ActionSets.isActionSet(ActionSets.ActionId.OK))
			return;
		
		// Overwrites without asking when no confirmation is requested or the old total is 0;
		// otherwise only after the user agrees.
		if (!confirmOverwrite || oldValue == 0 || 
				(confirmOverwrite && MessageDialog.confirm(parent, "Wollen Sie, dass der Gesamtsteuerwert neu berechnet wird?")))
			totalTaxField.setValue(newGesamtsteuerwert);
	}
	
	@Override
	public void setNames() {
		// Names each component with a common prefix; rows append their index so all four rows get
		// distinct names.
		String base = "AktieNichtKodiert";
		
		setName(base);
		
		typeCombo.setName(base +  ".Art");
		nameField.setName(base +  ".Gesellschaft");
		seatField.setName(base +  ".Ort");
		
		faceValueField.setName(base +  ".Nennwert");
		taxValueField.setName(base +  ".Steuerwert");
		countField.setName(base +  ".Anzahl");
		totalTaxField.setName(base +  ".Gesamtsteuerwert");
		multipleDatesBox.setName(base +  ".MehrereFälligkeitstermine");
		
		
		estvNumber.setName(base +  ".EStV.Nummer");
		
		for (int i = 0; i < dateRows.length; i++)
			dateRows[i].setNames(i, base);
	}

	
	/**
	 * Label templates for each type in combo-id order. <CURRENCY> is replaced when applied, and an
	 * empty string belongs to a field that type hides.
	 */
	public enum ShareType {
		RAIFFEISENBANKANTEILSCHEIN("Nennwert/Stk. in <CURRENCY>", "Steuerwert/Stk. in <CURRENCY>", "Anzahl", "Gesamtsteuerwert"),
		AKTIE("Nennwert/Stk. in <CURRENCY>", "Steuerwert/Stk. in <CURRENCY>", "Anzahl", "Gesamtsteuerwert"), 
		GMBH_ANTEILSCHEIN("Nennwert/Stk. in <CURRENCY>", "Total Stammkapital", "Anzahl", "Gesamtsteuerwert"), 
		GENOSSENSCHAFTSANTEILSCHEIN("Nennwert in <CURRENCY>", "Steuerwert in %", "", "Gesamtsteuerwert"), 
		PARTIZIPATIONSSCHEIN("Nennwert/Stk. in <CURRENCY>", "Steuerwert/Stk. in <CURRENCY>", "Anzahl", "Gesamtsteuerwert"), 
		GENUSSSCHEIN("", "Steuerwert/Stk. in <CURRENCY>", "Anzahl", "Gesamtsteuerwert"), 
		MITARBEITERAKTIE("Nennwert/Stk. in <CURRENCY>", "Steuerwert/Stk. in <CURRENCY>", "Anzahl", "Gesamtsteuerwert"), 
		MITARBEITEROPTION("",  "Steuerwert/Stk. in <CURRENCY>", "Anzahl", "Gesamtsteuerwert"),
		AKTIE_INKL_GENUSSSCHEIN("Nennwert/Stk. in <CURRENCY>", "Steuerwert/Stk. in <CURRENCY>", "Anzahl", "Gesamtsteuerwert"), 
		ZWILLINGSAKTIE("Nennwert/Stk. in <CURRENCY>", "Steuerwert/Stk. in <CURRENCY>", "Anzahl", "Gesamtsteuerwert")
		;
		
		
		private final String nominalLabel;
		private final String taxLabel;
		private final String countLabel;
		private final String totalLabel;


		ShareType(String nominalLabel, String taxLabel, String countLabel, String totalLabel) {
			this.nominalLabel = nominalLabel;
			this.taxLabel = taxLabel;
			this.countLabel = countLabel;
			this.totalLabel = totalLabel;
		}
		
		
		/**
		 * @return the nominalLabel
		 */
		public String getNominalLabel() {
			return nominalLabel;
		}


		
		/**
		 * @return the taxLabel
		 */
		public String getTaxLabel() {
			return taxLabel;
		}


		
		/**
		 * @return the countLabel
		 */
		public String getCountLabel() {
			return countLabel;
		}


		
		/**
		 * @return the totalLabel
		 */
		public String getTotalLabel() {
			return totalLabel;
		}
		
	}
	
	
	/**
	 * Describes which fields are displayed for each type, and which requirements the panel's fields must fulfill.
	 * 
	 */
	protected class TypeSettings {
		/**
		 * Flags read by apply, updateNominal and switchTab; perUnit only changes the face value
		 * label text.
		 */
		private final boolean nominalVisible;
		private final boolean perUnit;
		private final boolean countVisible;
		private final boolean taxValueVisible;
		private final boolean taxRowEnabled;
		private final boolean domesticVisible;
		private final boolean yieldVisible;
		private final boolean domesticOnly;
		private final ShareType type;
		/**
		 * Checked by isValid; several types share the same validator instance.
		 */
		FormValidator validator;
		
		public TypeSettings(boolean nominalVisible, boolean perUnit,
				boolean countVisible, boolean taxValueVisible, boolean taxRowEnabled, boolean domesticVisible, 
				boolean yieldVisible, boolean domesticOnly,
				ShareType type, 
				FormValidator validator) {
			this.nominalVisible = nominalVisible;
			this.perUnit = perUnit;
			this.countVisible = countVisible;
			this.taxValueVisible = taxValueVisible;
			this.taxRowEnabled = taxRowEnabled;
			this.domesticVisible = domesticVisible;
			this.yieldVisible = yieldVisible;
			this.domesticOnly = domesticOnly;
			this.type = type;
			this.validator = validator;
		}
		
		/**
		 * Applies the flags to the value section, moves the total row, shows or hides the switch
		 * and yield panel, and updates the benefits tab through switchTab.
		 */
		public void apply(boolean askUser) {
			faceValueLabel.setVisible(nominalVisible);
			faceValueLabel.setName(type.nominalLabel.replaceAll("<CURRENCY>", domesticChoice.getCurrencyName()));
			faceValueField.setVisible(nominalVisible);
			
			countLabel.setVisible(countVisible);
			countLabel.setName(type.countLabel);
			countField.setVisible(countVisible);

			taxValueLabel.setText(type.taxLabel.replaceAll("<CURRENCY>", "CHF"));  // steuerwerte IMMER in CHF!!
			
			// taxRowEnabled shows the tax field even for types whose taxValueVisible is false, as
			// id 4 does.
			taxValueLabel.setVisible(taxValueVisible || taxRowEnabled);
			taxValueField.setVisible(taxValueVisible || taxRowEnabled);

			// total tax field goes to the tax value's row when the tax value is hidden
			int y = taxValueVisible || taxRowEnabled ? 1 : 0;
			
			
			GridBagConstraints totcon = new GridBagConstraints();
			totcon.insets = new Insets(0, 20, 0, 10);
			totcon.anchor = GridBagConstraints.WEST;
			totcon.gridy = y;
			totcon.gridx = 2;
			// Removing and adding again with new constraints moves the component inside the
			// GridBagLayout.
			valuePanel.remove(totalTaxLabel);
			valuePanel.add(totalTaxLabel, totcon);

			totcon = new GridBagConstraints();
			totcon.fill = GridBagConstraints.HORIZONTAL;
			totcon.gridy = y;
			totcon.gridx = 3;
			valuePanel.remove(totalTaxField);
			valuePanel.add(totalTaxField, totcon);

            domesticChoice.setVisible(domesticVisible);
            yieldPanel.setVisible(yieldVisible);   
            switchTab(askUser);
		}

		
		/**
		 * Builds the face value label from the current currency, e.g. "Nennwert/Stk. in CHF " when
		 * perUnit is set and "Nennwert in CHF " when it is not.
		 */
		public void updateNominal() {
			if (nominalVisible)
				faceValueLabel.setText("Nennwert" + (perUnit ? "/Stk. in " : " in ") + domesticChoice.getCurrencyName() + " ");
		}
		
		/**
		 * Keeps the benefits tab only for a domestic-only type in domestic mode. A count of three
		 * tabs means the tab is present and two means it is absent.
		 */
		public boolean switchTab(boolean askUser) {
			boolean toBeHidden = !(domesticOnly && domesticChoice.isDomestic());

			if (parent.tabs.getTabCount() == 3 && toBeHidden) {
				boolean apply = false;
				
				// An empty benefits panel is removed without asking; with askUser false it is
				// removed even when it holds data.
				if (CompoLib.isAllClear(parent.benefitsPanel))
					apply = true;
				else
					apply = askUser ? MessageDialog.confirm(parent, "Beim Wechsel werden die erfassten Daten dieser " +
							"Maske gelöscht und ev. der Gesamtsteuerwert neu berechnet.\n" +
							"Wollen Sie wechseln?") : true;
				
				if (apply) {
					// Clears the panel and lets it store its now empty values before the tab is
					// removed, so the stored benefits data is reset too.
					CompoLib.clearAllIn(parent.benefitsPanel);
					parent.benefitsPanel.abrechnen();
					parent.tabs.remove(parent.benefitsPanel);
					return true;
				} else 
					return false;
			} else if (parent.tabs.getTabCount() == 2 && !toBeHidden)
				parent.tabs.addTab("weitere geldw. Leistungen", parent.benefitsPanel);
			
			// Returns true in every case except a refused removal, including when the tab count is
			// neither two nor three.
			return true;
		}


		public boolean isValid() {
			return validator.validate();
		}
	}
}
