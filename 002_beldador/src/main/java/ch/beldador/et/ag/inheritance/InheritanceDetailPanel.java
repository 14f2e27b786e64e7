/*
 * A Swing form for one Inheritance record, built on DataPanel: it edits the heir's role, the kind
 * and share of the inheritance, the deceased's details, the income up to division and the net
 * assets. The constructor lays out the panels and attaches listeners, einrichten copies the record
 * into the fields, and abrechnen copies them back and validates. The listeners write some values
 * into the record as soon as they change, then call updateFields. updateFields shows, hides,
 * enables or clears inputs from the record's state and the death date. The owning InheritancePanel
 * supplies the real estate list, the heir real estate check and smartPack.
 */
package ch.beldador.et.ag.inheritance;

import ch.beldador.compos.CheckBox;
import ch.beldador.compos.CompoLib;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.DialogButtons;
import ch.beldador.compos.dialog.DialogListener;
import ch.beldador.compos.input.DateField;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.ag.utils.securities.Inheritance;
import ch.beldador.et.ag.utils.data.records.property.PropertyList;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.dialogs.DataPanel;
import ch.beldador.et.lib.dialogs.HelpButton;
import ch.beldador.compos.combo.IdComboBox;
import ch.beldador.et.lib.fields.CityField;
import ch.beldador.et.lib.data.Record;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
 * The inheritance field is the constructor's record cast to Inheritance, so it and data are the
 * same object. Most edits are written to it only in abrechnen, but the listeners store role,
 * names, share, death date and the no-income flag straight away.
 */
public class InheritanceDetailPanel extends DataPanel<Inheritance> {
	final CityField plzOrtField;

	/**
	 * Holds the three heir role radios, whose values 0, 1 and 2 match inheritance.role; einrichten
	 * looks up the button for the stored role through getButton.
	 */
	final RadioGroup roleGroup = new RadioGroup();

	final Inheritance inheritance;

	final JPanel heirPanel;
	final JPanel deceasedPanel;
	final JPanel bottomPanel = new JPanel();

	final RadioButton recorderRadio = new RadioButton();
	final RadioButton wifeRadio = new RadioButton();
	final RadioButton childRadio = new RadioButton();
	final RadioButton undistributedRadio = new RadioButton();
	final RadioButton distributedRadio = new RadioButton();
	final IdComboBox childNameSelect = new IdComboBox(TaxData.CivilStatus.childOptions);

	final JLabel nameLabel = new JLabel();
	final JLabel firstNameLabel = new JLabel();
	final JLabel streetLabel = new JLabel();
	final JLabel zipCityLabel = new JLabel();
	final JLabel relationLabel = new JLabel();
	final JLabel movablesLabel = new JLabel();
	final JLabel deathDateLabel = new JLabel();
	final JLabel realEstateLabel = new JLabel();
	final JLabel divisionDateLabel = new JLabel();
	final JLabel netAssetsLabel = new JLabel("Reinvermögen des Erblassers");

	final TextField nameField = new TextField();
	final TextField firstNameField = new TextField();
	final TextField streetField = new TextField();
	final TextField relationField = new TextField();

	final DateField deathDateField = new DateField();

	final NumField assetsField = new NumField();
	final NumField realEstateField = new NumField();
	final NumField netAssetsField = new NumField();
	final NumField shareNumeratorField = new NumField();
	final NumField shareDenominatorField = new NumField();
	final NumField incomeField = new NumField();
	final CheckBox noIncomeCheckBox = new CheckBox();

	final JLabel shareLabel;
	final JLabel slashLabel;

	final DateField divisionDateField = new DateField();
	final JPanel incomePanel = new JPanel();
	final JPanel netAssetsPanel = new JPanel();
	final JPanel childPanel = new JPanel();
	final JPanel sharePanel = new JPanel();
	final JPanel contentPanel = new JPanel();

	final DialogButtons infoButton = new DialogButtons("");
	/**
	 * Owning panel, used for the real estate list, the hasRealEstateForHeir check in abrechnen and
	 * smartPack after visibility changes.
	 */
	private final InheritancePanel dialog;

	/**
	 * Shown by the death date listener before a new date hides the net assets input that already
	 * holds a value.
	 */
	static final String changeWarning = "Durch den Wechsel können Eingabefelder und/oder Tabs ausgeblendet werden. "
			+ "Die darin erfassten Daten werden gelöscht.\nWollen Sie wechseln?";
	/**
	 * Used by abrechnen; when the denominator is zero this message takes precedence over the
	 * numerator check.
	 */
	static final String denominatorZeroMessage = "Der Nenner darf nicht null sein.";
	static final String numeratorTooLargeMessage = "Der Zähler darf nicht grösser als der Nenner sein.";

	/**
	 * Grid rows of this panel: heir roles at 0, kind of inheritance and share at 1, deceased at 3,
	 * and the content panel at 4, which has weighty 1 and takes the spare height.
	 */
	public InheritanceDetailPanel(Record data, InheritancePanel inheritancePanel) {
		super(data);
		inheritance = (Inheritance) data;
		dialog = inheritancePanel;
		setLayout(new GridBagLayout());

		heirPanel = new JPanel();
		GridBagConstraints grid11 = new GridBagConstraints();
		grid11.fill = GridBagConstraints.HORIZONTAL;
		grid11.gridy = 0;
		grid11.gridx = 0;
		add(heirPanel, grid11);
		heirPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		heirPanel.setLayout(new GridBagLayout());
		heirPanel.setBorder(createTitledBorder("Erbe/Erbin"));

		JPanel nportp = new JPanel();
		nportp.setLayout(new GridBagLayout());
		GridBagConstraints gridbp = new GridBagConstraints();
		gridbp.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridbp.weightx = 0;
		gridbp.gridy = 1;
		gridbp.gridx = 0;
		add(nportp, gridbp);
		nportp.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		nportp.setBorder(createTitledBorder("Art der Erbschaft"));

		// Neither kind radio gets a listener here; einrichten sets both from
		// inheritance.distributed and enables only the selected one, so the kind stays fixed in
		// this panel.
		distributedRadio.setMargin(new Insets(1, 2, 0, 2));
		distributedRadio.setText("verteilt");
		GridBagConstraints gridA11 = new GridBagConstraints();
		gridA11.anchor = java.awt.GridBagConstraints.WEST;
		gridA11.weightx = 0;
		gridA11.gridy = 0;
		gridA11.gridx = 0;
		nportp.add(distributedRadio, gridA11);

		undistributedRadio.setMargin(new Insets(1, 2, 0, 2));
		undistributedRadio.setText("unverteilt");
		GridBagConstraints gridA12 = new GridBagConstraints();
		gridA12.anchor = java.awt.GridBagConstraints.WEST;
		gridA12.weightx = 0;
		gridA12.gridy = 0;
		gridA12.gridx = 1;
		nportp.add(undistributedRadio, gridA12);

		GridBagConstraints gridA = new GridBagConstraints();
		gridA.anchor = GridBagConstraints.WEST;
		gridA.weightx = 1;
		gridA.gridy = 0;
		gridA.gridx = 3;
		java.awt.FlowLayout sharePanelFlow = new java.awt.FlowLayout();
		sharePanelFlow.setVgap(0);
		sharePanel.setLayout(sharePanelFlow);
		nportp.add(sharePanel, gridA);

		// Both share fields take at most 4 characters, so numerator and denominator stay within 0
		// to 9999 when only digits are entered.
		shareNumeratorField.setLength(4);
		shareNumeratorField.setFieldWidth(6);

		shareDenominatorField.setLength(4);
		shareDenominatorField.setFieldWidth(6);
		shareLabel = new JLabel("Anteil");
		sharePanel.add(shareLabel);
		sharePanel.add(shareNumeratorField);
		slashLabel = new JLabel();
		slashLabel.setText(" / ");
		sharePanel.add(slashLabel);
		sharePanel.add(shareDenominatorField);

		// Either share field losing focus copies both values into the record, so the stored share
		// follows the last edit even before abrechnen runs.
		FocusListener sharesListener = new FocusListener() {
			public void focusGained(FocusEvent e) {
			}

			public void focusLost(FocusEvent e) {
				saveShare();
			}
		};

		shareNumeratorField.addFocusListener(sharesListener);
		shareDenominatorField.addFocusListener(sharesListener);

		GridBagConstraints gridI11 = new GridBagConstraints();
		gridI11.gridy = 0;
		gridI11.gridx = 0;
		heirPanel.add(recorderRadio, gridI11);
		recorderRadio.setText(AppSettings.PERSON_TYPE_0);
		GridBagConstraints gridI12 = new GridBagConstraints();
		gridI12.gridy = 0;
		gridI12.gridx = 1;
		heirPanel.add(wifeRadio, gridI12);
		wifeRadio.setText(AppSettings.PERSON_TYPE_1);
		GridBagConstraints gridI13 = new GridBagConstraints();
		gridI13.gridy = 0;
		gridI13.gridx = 2;
		heirPanel.add(childRadio, gridI13);
		childRadio.setText("Kind");
		GridBagConstraints gridI2 = new GridBagConstraints();
		gridI2.anchor = java.awt.GridBagConstraints.WEST;
		gridI2.weightx = 1;
		gridI2.gridy = 0;
		gridI2.gridx = 4;
		GridBagConstraints gridC = new GridBagConstraints();
		gridC.weightx = 1;
		gridC.gridy = 0;
		gridC.gridx = 20;
		heirPanel.add(childPanel, gridC);
		childPanel.setLayout(new GridBagLayout());
		heirPanel.add(childNameSelect, gridI2);
		childNameSelect.setText("Kind");

		// These values are what inheritance.role stores: 0 for recorderRadio, 1 for wifeRadio, 2
		// for childRadio. einrichten tests role == 2 to restore the child selection.
		recorderRadio.setValue((byte) 0);
		roleGroup.add(recorderRadio);
		wifeRadio.setValue((byte) 1);
		roleGroup.add(wifeRadio);
		childRadio.setValue((byte) 2);
		roleGroup.add(childRadio);

		deceasedPanel = new JPanel();
		deceasedPanel.setLayout(new GridBagLayout());
		deceasedPanel.setBorder(createTitledBorder("Erblasser/in"));
		GridBagConstraints grid21 = new GridBagConstraints();
		grid21.weightx = 1;
		grid21.insets = new Insets(0, 0, 0, 0);
		grid21.fill = GridBagConstraints.HORIZONTAL;
		grid21.gridx = 0;
		grid21.gridy = 3;
		add(deceasedPanel, grid21);

		GridBagConstraints gridJ = new GridBagConstraints();
		gridJ.insets = new Insets(0, 0, 0, 0);
		gridJ.ipadx = 10;
		gridJ.anchor = java.awt.GridBagConstraints.WEST;
		gridJ.gridy = 0;
		gridJ.gridx = 0;
		deceasedPanel.add(nameLabel, gridJ);
		nameLabel.setText("Name");

		GridBagConstraints gridK = new GridBagConstraints();
		gridK.anchor = java.awt.GridBagConstraints.WEST;
		gridK.gridy = 1;
		gridK.gridx = 0;
		deceasedPanel.add(firstNameLabel, gridK);
		firstNameLabel.setText("Vorname");

		GridBagConstraints gridL = new GridBagConstraints();
		gridL.anchor = java.awt.GridBagConstraints.WEST;
		gridL.gridy = 2;
		gridL.gridx = 0;
		deceasedPanel.add(streetLabel, gridL);
		streetLabel.setText("Strasse");

		GridBagConstraints gridM = new GridBagConstraints();
		gridM.weightx = 1;
		gridM.gridwidth = 4;
		gridM.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridM.gridy = 1;
		gridM.gridx = 1;
		GridBagConstraints gridC2 = new GridBagConstraints();
		gridC2.anchor = java.awt.GridBagConstraints.WEST;
		gridC2.gridy = 3;
		gridC2.gridx = 0;
		deceasedPanel.add(zipCityLabel, gridC2);
		zipCityLabel.setText("PLZ/Ort");

		GridBagConstraints gridN = new GridBagConstraints();
		gridN.anchor = java.awt.GridBagConstraints.WEST;
		gridN.gridy = 4;
		gridN.gridx = 0;
		gridN.ipadx = 50;
		deceasedPanel.add(relationLabel, gridN);
		relationLabel.setText("Verwandschaftsgrad");

		GridBagConstraints gridO1 = new GridBagConstraints();
		gridO1.anchor = java.awt.GridBagConstraints.WEST;
		gridO1.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridO1.weightx = 1;
		gridO1.gridwidth = 2;
		gridO1.gridy = 5;
		gridO1.gridx = 0;
		deceasedPanel.add(deathDateLabel, gridO1);
		deathDateLabel.setText("Todestag");

		GridBagConstraints gridO2 = new GridBagConstraints();
		gridO2.anchor = java.awt.GridBagConstraints.WEST;
		gridO2.gridy = 6;
		gridO2.gridx = 0;
		gridO2.gridwidth = 2;
		deceasedPanel.add(movablesLabel, gridO2);
		movablesLabel.setText("erhaltenes anteiliges bewegliches Vermögen bei der Teilung");

		GridBagConstraints gridO3 = new GridBagConstraints();
		gridO3.ipadx = 10;
		gridO3.anchor = java.awt.GridBagConstraints.WEST;
		gridO3.gridy = 7;
		gridO3.gridx = 0;
		deceasedPanel.add(realEstateLabel, gridO3);
		realEstateLabel.setText("Immobilie (Grundeigentum)");

		GridBagConstraints gridO4 = new GridBagConstraints();
		gridO4.anchor = java.awt.GridBagConstraints.WEST;
		gridO4.gridy = 8;
		gridO4.gridx = 0;
		gridO4.gridwidth = 2;
		deceasedPanel.add(divisionDateLabel, gridO4);
		divisionDateLabel.setText("Teilungsdatum");

		GridBagConstraints gridO = new GridBagConstraints();
		gridO.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridO.weightx = 1;
		gridO.gridwidth = 4;
		gridO.gridy = 0;
		gridO.gridx = 1;
		deceasedPanel.add(nameField, gridO);
		nameField.setLength(30);
		// Last name and first name are stored on focus loss; street, ZIP, city and relation are
		// copied only in abrechnen.
		nameField.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
			}

			public void focusLost(FocusEvent e) {
				inheritance.lastName = nameField.getText();
			}
		});
		deceasedPanel.add(firstNameField, gridM);
		firstNameField.setLength(30);
		firstNameField.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
			}

			public void focusLost(FocusEvent e) {
				inheritance.firstName = firstNameField.getText();
			}
		});
		GridBagConstraints gridP = new GridBagConstraints();
		gridP.gridwidth = 4;
		gridP.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridP.gridy = 2;
		gridP.gridx = 1;
		deceasedPanel.add(streetField, gridP);
		streetField.setLength(30);
		GridBagConstraints gridC3 = new GridBagConstraints();
		GridBagConstraints gridQ = new GridBagConstraints();
		gridQ.gridwidth = 4;
		gridQ.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridQ.weightx = 1;
		gridQ.anchor = java.awt.GridBagConstraints.WEST;
		gridQ.gridy = 4;
		gridQ.gridx = 1;
		plzOrtField = new CityField();
		gridC3.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridC3.anchor = java.awt.GridBagConstraints.WEST;
		gridC3.gridwidth = 4;
		gridC3.gridy = 3;
		gridC3.gridx = 1;
		deceasedPanel.add(plzOrtField, gridC3);
		deceasedPanel.add(relationField, gridQ);
		relationField.setLength(30);

		GridBagConstraints gridR = new GridBagConstraints();
		gridR.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridR.weightx = 0;
		gridR.anchor = java.awt.GridBagConstraints.EAST;
		gridR.gridy = 5;
		gridR.gridx = 2;
		deceasedPanel.add(deathDateField, gridR);
		// Death dates are accepted from 01.01.1900 up to the end of the tax period from
		// TaxData.AppSettings; the division date below uses the same range.
		deathDateField.setRange("01.01.1900", TaxData.AppSettings.getPeriodEnd());
		deathDateField.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
			}

			public void focusLost(FocusEvent e) {
				// changing the death date may hide the net assets input, so its value is discarded after confirmation
				if (netAssetsField.hasValue() && !CompoLib.isDateOnOrBefore("1.1." + AppSettings.instance.getYear(), deathDateField.getText())) {
					MessageDialog dialog = new MessageDialog(parentWin, changeWarning, "Bestätigung", 1, DialogListener.JA_NEIN);
					// A result of 0 brings back the death date stored in the record and returns
					// focus to the field, and it returns before the record or the visibility
					// change.
					if (dialog.getResult() == 0) {
						deathDateField.setText(inheritance.deathDate);
						deathDateField.requestFocusInWindow();
						return;
					}
					// The new date is accepted, so the net assets value is cleared before
					// updateFields hides its panel.
					netAssetsField.clearValue();
				}
				// Reached when no prompt was needed or when the change was confirmed; the new date
				// is stored, then visibility is computed again from it.
				inheritance.deathDate = deathDateField.getText();
				updateFields();
			}
		});

		GridBagConstraints gridB = new GridBagConstraints();
		gridB.fill = java.awt.GridBagConstraints.BOTH;
		gridB.weightx = 1;
		gridB.weighty = 1;
		gridB.anchor = java.awt.GridBagConstraints.NORTH;
		gridB.gridx = 0;
		gridB.gridy = 4;
		gridB.insets = new Insets(0, 0, 0, 0);
		add(contentPanel, gridB);

		contentPanel.setLayout(new GridBagLayout());

		GridBagConstraints gridBP = new GridBagConstraints();
		gridBP.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBP.weightx = 1.0;
		gridBP.anchor = java.awt.GridBagConstraints.NORTH;
		gridBP.gridx = 0;
		gridBP.gridy = 0;
		gridBP.insets = new Insets(0, 0, 0, 0);
		contentPanel.add(incomePanel, gridBP);
		incomePanel.setBorder(createTitledBorder("Ertragsanfall bis zu Teilung"));
		incomePanel.setLayout(new GridBagLayout());

		GridBagConstraints gridW = new GridBagConstraints();
		gridW.weightx = 1;
		gridW.fill = GridBagConstraints.HORIZONTAL;
		gridW.anchor = GridBagConstraints.WEST;
		gridW.gridx = 0;
		gridW.gridy = 0;
		gridW.insets = new Insets(0, 0, 5, 0);
		incomePanel.add(new JLabel("Anteiliger Ertrag aus beweglichem Vermögen bis zur Teilung"), gridW);
		GridBagConstraints gridX = new GridBagConstraints();
		gridX.fill = GridBagConstraints.HORIZONTAL;
		gridX.weightx = 0;
		gridX.anchor = java.awt.GridBagConstraints.EAST;
		gridX.gridx = 1;
		gridX.gridy = 0;
		incomePanel.add(incomeField, gridX);
		incomeField.setLength(12);

		GridBagConstraints gridZ = new GridBagConstraints();
		gridZ.fill = java.awt.GridBagConstraints.NONE;
		gridZ.weightx = 0;
		gridZ.anchor = java.awt.GridBagConstraints.LINE_END;
		gridZ.gridx = 0;
		gridZ.gridwidth = 2;
		gridZ.gridy = 1;
		noIncomeCheckBox.setText("Kein Ertrag");
		incomePanel.add(noIncomeCheckBox, gridZ);

		noIncomeCheckBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Ticking the box while an income value exists asks through confirmDiscardDefault.
				// If the user declines, the box is unticked again; otherwise the income is
				// cleared.
				if (noIncomeCheckBox.isSelected()) {
					if (incomeField.hasValue() && !MessageDialog.confirmDiscardDefault()) {
						noIncomeCheckBox.setSelected(false);
					} else {
						incomeField.clearValue();
					}
				}
				// Stores the box's final state, which may be the reverted one, so record and
				// checkbox agree. updateFields then enables or disables incomeField from this
				// flag.
				inheritance.setNoIncome(noIncomeCheckBox.isSelected());
				updateFields();
			}
		});

		GridBagConstraints gridNA = new GridBagConstraints();
		gridNA.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridNA.weightx = 1;
		gridNA.anchor = java.awt.GridBagConstraints.NORTH;
		gridNA.gridx = 0;
		gridNA.gridy = 1;
		gridNA.insets = new Insets(0, 0, 0, 0);
		contentPanel.add(netAssetsPanel, gridNA);

		GridBagConstraints gridXP = new GridBagConstraints();
		gridXP.fill = java.awt.GridBagConstraints.BOTH;
		gridXP.weightx = 1;
		gridXP.weighty = 1;
		gridXP.anchor = java.awt.GridBagConstraints.NORTH;
		gridXP.gridy = 6;
		gridXP.gridx = 0;
		gridXP.insets = new Insets(0, 0, 0, 0);
		// Empty filler at row 6 with weighty 1 that takes the free height of contentPanel, keeping
		// the income and net assets panels at the top.
		contentPanel.add(new JPanel(), gridXP);

		netAssetsPanel.setBorder(createTitledBorder("Reinvermögen"));
		netAssetsPanel.setLayout(new GridBagLayout());

		GridBagConstraints gridX2 = new GridBagConstraints();
		gridX2.weightx = 1;
		gridX2.fill = GridBagConstraints.HORIZONTAL;
		gridX2.anchor = GridBagConstraints.WEST;
		gridX2.gridx = 0;
		gridX2.gridy = 1;
		netAssetsPanel.add(netAssetsLabel, gridX2);

		GridBagConstraints gridXA = new GridBagConstraints();
		gridXA.weightx = 0;
		gridXA.anchor = java.awt.GridBagConstraints.EAST;
		gridXA.gridx = 1;
		gridXA.gridy = 1;
		netAssetsPanel.add(netAssetsField, gridXA);
		netAssetsField.setLength(12);

		GridBagConstraints gridS = new GridBagConstraints();
		gridS.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridS.weightx = 0;
		gridS.anchor = java.awt.GridBagConstraints.EAST;
		gridS.gridy = 6;
		gridS.gridx = 2;
		deceasedPanel.add(assetsField, gridS);
		assetsField.setLength(8);

		GridBagConstraints gridT = new GridBagConstraints();
		gridT.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridT.weightx = 0;
		gridT.anchor = java.awt.GridBagConstraints.EAST;
		gridT.gridy = 7;
		gridT.gridx = 2;
		deceasedPanel.add(realEstateField, gridT);
		realEstateField.setLength(8);
		// Shows a real estate total and is not editable; refreshRealEstateValue fills it from the
		// owning panel's property list.
		realEstateField.setEnabled(false);

		GridBagConstraints gridU = new GridBagConstraints();
		gridU.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridU.weightx = 0;
		gridU.anchor = java.awt.GridBagConstraints.EAST;
		gridU.gridy = 8;
		gridU.gridx = 2;
		deceasedPanel.add(divisionDateField, gridU);
		divisionDateField.setRange("01.01.1900", TaxData.AppSettings.getPeriodEnd());
		// Ties the death date and division date fields together with a message saying the division
		// date may not be earlier than the death date and asking which of the two to change.
		new DateField.DateRangeVerifier(deathDateField, divisionDateField,
				"Teilungsdatum darf nicht kleiner als Todestag sein.\n"
						+ "Welches Datum möchten Sie ändern?", "Todestag", "Teilungsdatum");

		GridBagConstraints grid4q = new GridBagConstraints();
		grid4q.weighty = 1;
		grid4q.gridy = 4;
		grid4q.gridx = 0;
		infoButton.setMargin(new Insets(0, 0, 0, 0));
		infoButton.setIcon(DialogButtons.loadIcon("/ch/beldador/et/ag/reso/Info.gif"));
		// Opens help page 17, the same number einrichten assigns to helpNr.
		infoButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				new HelpButton(17).doClick();
			}
		});
		add(bottomPanel, grid4q);
		bottomPanel.setLayout(new GridBagLayout());

		roleGroup.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				RadioButton radio = (RadioButton) e.getSource();
				// Records the button of the role stored before this click, since the record is
				// updated only a few lines below.
				roleGroup.lastSelected = roleGroup.getButton(inheritance.role);
				// Any role other than child clears the child selection, so a hidden stale choice
				// cannot be saved as childIndex.
				if (radio != childRadio) {
					childNameSelect.clearValue();
				}
				inheritance.role = radio.getValue();
				updateFields();
			}
		});

		String warning = "Keine Zuweisung auf Steuererklärung";
		assetsField.setToolTipText(warning);
		realEstateField.setToolTipText(warning);

		// Each time a role radio gains focus the real estate value is read again, so changes made
		// in the real estate list show up here.
		FocusListener heirFocusListener = new FocusListener() {

			public void focusGained(FocusEvent e) {
				refreshRealEstateValue();
			}

			public void focusLost(FocusEvent e) {
			}
		};
		recorderRadio.addFocusListener(heirFocusListener);
		wifeRadio.addFocusListener(heirFocusListener);
		childRadio.addFocusListener(heirFocusListener);
	}

	/**
	 * Asks the owning panel's real estate list, cast to PropertyList, for the total that belongs
	 * to this record's id, and puts it in the read-only field. Runs on role focus and in every
	 * updateFields call.
	 */
	private void refreshRealEstateValue() {
		realEstateField.setValue(((PropertyList) dialog.getRealEstatePanel().getList())
				.getRealEstateValue(((Inheritance) data).id));
	}

	/**
	 * Copies the record into the fields, selects the button for the stored role and ends with
	 * updateFields, so visibility and enabled states match the loaded values.
	 */
	@Override
	public void einrichten() {
		helpNr = 17;
		roleGroup.getButton(inheritance.role).setSelected(true);
		distributedRadio.setSelected(inheritance.distributed);
		distributedRadio.setEnabled(distributedRadio.isSelected());
		undistributedRadio.setSelected(!inheritance.distributed);
		undistributedRadio.setEnabled(undistributedRadio.isSelected());
		shareNumeratorField.setValue(inheritance.numerator);
		shareDenominatorField.setValue(inheritance.denominator);
		nameField.setText(inheritance.lastName);
		firstNameField.setText(inheritance.firstName);
		streetField.setText(inheritance.street);
		plzOrtField.zipField.setText(inheritance.zip);
		plzOrtField.cityField.setText(inheritance.city);
		relationField.setText(inheritance.relation);
		deathDateField.setText(inheritance.deathDate);
		assetsField.setValue(inheritance.assets);
		incomeField.setValue(inheritance.getIncome());
		noIncomeCheckBox.setSelected(inheritance.isNoIncome());
		divisionDateField.setText(inheritance.distributionDate);
		netAssetsField.setValue(inheritance.netAssets);
		// The child name is restored only for role 2 when childOptions has an entry at childIndex;
		// a missing entry leaves the selector unset.
		if (inheritance.role == 2 && TaxData.CivilStatus.childOptions.getByIndex(inheritance.childIndex) != null) {
			childNameSelect.setText(TaxData.CivilStatus.childOptions.getByIndex(inheritance.childIndex).toString());
		}

		GridBagConstraints gridYA = new GridBagConstraints();
		gridYA.weightx = 1;
		gridYA.fill = GridBagConstraints.HORIZONTAL;
		gridYA.anchor = GridBagConstraints.WEST;
		gridYA.gridx = 0;
		gridYA.gridy = 0;
		gridYA.insets = new Insets(0, 0, 5, 0);
		// The label text depends on the kind: a distributed inheritance ends with a plain full
		// stop, an undistributed one adds " inkl. Liegenschaftswerte.".
		netAssetsPanel.add(new JLabel("Gesamtes Reinvermögen des Erblassers am Todestag"
				+ (((Inheritance) data).distributed ? "." : " inkl. Liegenschaftswerte.")), gridYA);
		updateFields();
	}

	/**
	 * Writes every field back into the record before validating, so the record holds the entered
	 * values even when this returns false. The result is false when validation fails or the share
	 * is invalid.
	 */
	@Override
	public boolean abrechnen() {
		inheritance.lastName = nameField.getText();
		inheritance.firstName = firstNameField.getText();
		inheritance.street = streetField.getText();
		inheritance.zip = plzOrtField.zipField.getText();
		inheritance.city = plzOrtField.cityField.getText();
		inheritance.relation = relationField.getText();
		inheritance.deathDate = deathDateField.getText();
		inheritance.assets = assetsField.getLongValue();
		inheritance.distributionDate = divisionDateField.getText();
		inheritance.denominator = shareDenominatorField.getLongValue();
		inheritance.numerator = shareNumeratorField.getLongValue();
		inheritance.netAssets = netAssetsField.getLongValue();
		inheritance.setIncome(incomeField.getLongValue());
		inheritance.setNoIncome(noIncomeCheckBox.isSelected());
		// Any exception while reading the selected child, for example when none is selected,
		// stores childIndex as -1.
		try {
			inheritance.childIndex = childNameSelect.getSelectedIdListItem().getId();
		} catch (Exception e) {
			inheritance.childIndex = -1;
		}

		// Each entry is an input to check or null, depending on the current state. The division
		// date counts only while visible. Income counts only while its panel is shown and
		// no-income is unticked. Net assets count only while their panel is visible. Assets count
		// only for a distributed inheritance where the owning panel reports no real estate for the
		// heir.
		FormValidator validator = new FormValidator();
		//@formatter:off
		validator.fields = new Validatable[] { nameField, firstNameField, streetField, plzOrtField, shareNumeratorField, shareDenominatorField,
				deathDateField, (divisionDateField.isVisible() ? divisionDateField : null),
				incomePanel.isVisible() && !noIncomeCheckBox.isSelected() ? incomeField : null, netAssetsPanel.isVisible() ? netAssetsField : null,
				inheritance.distributed && !dialog.hasRealEstateForHeir() ? assetsField : null };
		//@formatter:on

		validator.conditionalGroups = new Validatable[][] { { childRadio, childNameSelect }, };

		boolean valid = validator.validate();
		// Checked after validate, and it overrides its result. Example: 3 / 2 shows the numerator
		// message. 1 / 0 shows the denominator message, since the zero test comes first. Either
		// way both fields are marked and false is returned.
		if (shareNumeratorField.getValue() > shareDenominatorField.getValue() || (inheritance.denominator == 0)) {
			if (inheritance.denominator == 0)
				new MessageDialog(null, denominatorZeroMessage, "Fehler", 4, DialogListener.OK);
			else
				new MessageDialog(null, numeratorTooLargeMessage, "Fehler", 4, DialogListener.OK);
			shareDenominatorField.makeYellow();
			shareNumeratorField.makeYellow();
			return false;
		}
		return valid;
	}

	/**
	 * Makes the controls match the record, marital status and children. wifeRadio is enabled only
	 * when married. The child radio is enabled only when children exist, and the child selector
	 * shows only when children exist and childRadio is selected.
	 */
	public void updateFields() {
		wifeRadio.setEnabled(TaxData.CivilStatus.isMarried());
		childRadio.setEnabled(TaxData.CivilStatus.childOptions.hasChildren);
		childNameSelect.setVisible(TaxData.CivilStatus.childOptions.hasChildren && childRadio.isSelected());
		// All six distributed-only components follow inheritance.distributed: movables and real
		// estate rows, amounts and division date.
		realEstateField.setVisible(inheritance.distributed);
		movablesLabel.setVisible(inheritance.distributed);
		realEstateLabel.setVisible(inheritance.distributed);
		assetsField.setVisible(inheritance.distributed);
		divisionDateField.setVisible(inheritance.distributed);
		divisionDateLabel.setVisible(inheritance.distributed);
		incomePanel.setVisible(inheritance.showIncomeSection());
		// Visibility was just set from distributed, so an undistributed inheritance always has its
		// division date cleared here.
		if (!divisionDateField.isVisible()) {
			divisionDateField.clearValue();
		}
		refreshRealEstateValue();
		// Net assets are shown or hidden by comparing 1 January of the settings year with the
		// death date; the death date listener asks first when this would hide a value.
		boolean net = CompoLib.isDateOnOrBefore("1.1." + AppSettings.instance.getYear(), deathDateField.getText());
		netAssetsPanel.setVisible(net);
		// Called after all visibility changes and before the income field is enabled or disabled
		// from the no-income flag.
		dialog.smartPack();
		incomeField.setEnabled(!inheritance.isNoIncome());
	}

	/**
	 * Reads both share fields with getLongValue and stores them in the record; the share range
	 * checks are made only in abrechnen.
	 */
	private void saveShare() {
		inheritance.denominator = shareDenominatorField.getLongValue();
		inheritance.numerator = shareNumeratorField.getLongValue();
	}

	/**
	 * Every name is the prefix "Erbschaften.Detail" plus a suffix, for example
	 * "Erbschaften.Detail.Name" for nameField; the panel itself gets the bare prefix.
	 */
	@Override
	public void setNames() {
		String prefix = "Erbschaften" + '.' + "Detail";
		setName(prefix);
		plzOrtField.setName(prefix + ".PlzOrt");
		recorderRadio.setName(prefix + ".Person.Erfasser");
		wifeRadio.setName(prefix + ".Person.Frau");
		childRadio.setName(prefix + ".Person.Kind");
		childNameSelect.setName(prefix + ".Person.Kind.Name");
		undistributedRadio.setName(prefix + ".Art.Unverteilt");
		distributedRadio.setName(prefix + ".Art.Verteilt");
		nameField.setName(prefix + ".Name");
		firstNameField.setName(prefix + ".Vorname");
		streetField.setName(prefix + ".Strasse");
		relationField.setName(prefix + ".Verwandtschaftsgrad");
		deathDateField.setName(prefix + ".DatumTod");
		assetsField.setName(prefix + ".Betrag.Vermögen");
		realEstateField.setName(prefix + ".Betrag.Immobilie");
		netAssetsField.setName(prefix + ".Reinvermögen");
		shareNumeratorField.setName(prefix + ".Anteil.Zähler");
		shareDenominatorField.setName(prefix + ".Anteil.Nenner");
		incomeField.setName(prefix + ".Ertragsanfall");
		divisionDateField.setName(prefix + ".DatumTeilung");
		infoButton.setName(prefix + ".Info");
		noIncomeCheckBox.setName(prefix + ".KeinErtrag");
	}
}
