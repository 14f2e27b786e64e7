/*
 * Builds and drives a Swing form for the occupational expenses of up to two persons, index 0 and
 * index 1: professional association fee, side-job expenses, and other expenses with a written
 * reason, plus training cost fields. The constructor lays out three titled sections on nested
 * GridBagLayouts, and applyPreferredSizes then fixes the column widths. einrichten copies values
 * from the shared TaxData.Accounts.occupationalExpenses record into the fields and hides the
 * columns of a disabled person. abrechnen writes the edited values back to that record and ends by
 * calling the static positionenAbrechnen, which pushes travel, other-cost and side-job amounts
 * into ValueStore form positions.
 */
package ch.beldador.et.ag.income;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.tax.utils.TaxFormCodes;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.expenses.ExpenseRecord2;
import ch.beldador.et.ag.utils.data.expenses.ExpenseRecords;
import ch.beldador.et.ag.utils.data.records.ExpenseRecord;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.panels.ActionSets;

/**
 * Each section uses the same five-column grid: a label in column 0 (weightx 1, so it absorbs extra
 * width), the person-0 field, a filler panel, the person-1 field, and a trailing filler panel.
 * einrichten and abrechnen are the load and store overrides of ActionSets.
 */
public class OccupationalExpensesPanel extends ActionSets {

	private static final long serialVersionUID = 4941809138640726671L;
	//==========================================================================
	private final JPanel					spacerPanel			= new JPanel();
	/**
	 * Titled section panels; each sits in column 0 of the outer grid in its own row (2, 3 and 4),
	 * with spacerPanel in row 5.
	 */
	private final JPanel					associationPanel	= new JPanel();
	private final JPanel					sideJobPanel		= new JPanel();
	private final JPanel					otherExpensesPanel	= new JPanel();
	/**
	 * The training cost, deduction and total fields of each person are filled in einrichten and
	 * tied together there by a CostDeductionVerifier; trainingCostsPanel takes the field's
	 * preferred size in applyPreferredSizes.
	 */
	private final NumField					trainingCostsField	= new NumField();
	private final JPanel					trainingCostsPanel	= new JPanel();
	/**
	 * The initial text is replaced in the constructor; each of these labels heads a two-column
	 * span (field plus filler) in the association section.
	 */
	private final JLabel					singlePartnerLabel	= new JLabel("New label");
	private final JLabel					spouseLabel			= new JLabel("New label");
	private final NumField					spouseTrainingCostsField	= new NumField();
	private final JPanel					spouseTrainingCostsPanel	= new JPanel();
	private final NumField					trainingDeductionField	= new NumField();
	private final NumField					trainingTotalField	= new NumField();
	private final NumField					spouseTrainingDeductionField	= new NumField();
	private final NumField					spouseTrainingTotalField	= new NumField();
	private final JLabel					membershipFeeLabel	= new JLabel("Mitgliederbeitrag Berufsverband");
	private final NumField					associationFeeField	= new NumField();
	private final NumField					spouseAssociationFeeField	= new NumField();
	/**
	 * Filler panels after the person-0 fields (the *Spacer fields) and after the person-1 fields
	 * (the *TrailPanel fields) get a preferred size of one field width by 5 pixels. einrichten
	 * hides the person-1 field together with its trail panel, or the person-0 field together with
	 * its spacer, so in either single-person layout the visible field is followed by one filler of
	 * equal width. Because GridBagLayout ignores invisible components, that field keeps the same
	 * distance from the right edge.
	 */
	private final JPanel					associationSpacer	= new JPanel();
	private final JPanel					associationTrailPanel	= new JPanel();
	private final JLabel					sideJobLabel		= new JLabel("Auslagen bei unregelmässigem Nebenerwerb");
	private final NumField					sideJobField		= new NumField();
	private final JPanel					sideJobSpacer		= new JPanel();
	private final NumField					spouseSideJobField	= new NumField();
	private final JPanel					sideJobTrailPanel	= new JPanel();
	private final JLabel					amountLabel			= new JLabel("Betrag");
	private final NumField					otherExpensesField	= new NumField();
	private final JPanel					otherExpensesSpacer	= new JPanel();
	private final NumField					spouseOtherExpensesField	= new NumField();
	private final JPanel					otherExpensesTrailPanel = new JPanel();
	private final JPanel					reasonPanel			= new JPanel();
	private final JLabel					reasonLabel			= new JLabel("Begründung");
	/**
	 * Person-type labels in column 1 of the reason grid, placed in front of each reason field.
	 */
	private final JLabel					spouseReasonNoteLabel = new JLabel(AppSettings.PERSON_TYPE_1);
	private final JLabel					reasonNoteLabel		= new JLabel(AppSettings.PERSON_TYPE_0);
	private final TextField					spouseReasonField	= new TextField();
	private final TextField					reasonField			= new TextField();
	private final JLabel					spouseReasonLabel	= new JLabel("Begründung");
	//==========================================================================
	public final ExpenseRecord				expenseData			= TaxData.Accounts.occupationalExpenses;
	//==========================================================================
	public OccupationalExpensesPanel() {
		// Outer grid rows 0 and 1 receive nothing here; the sections occupy rows 2 to 4, and
		// spacerPanel in row 5 takes all extra height (weighty 1), which keeps the sections packed
		// at the top.
		setLayout(new GridBagLayout());
		
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.ipadx = 60;
		gridBagConstraints3.gridy = 0;
		gridBagConstraints3.gridx = 0;
		
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.anchor = GridBagConstraints.WEST;
		gridBagConstraints6.gridy = 0;
		gridBagConstraints6.gridx = 0;

		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.fill = GridBagConstraints.BOTH;
		gridBagConstraints5.gridx = 0;
		gridBagConstraints5.weightx = 1.0;
		gridBagConstraints5.gridy = 2;
		associationPanel.setLayout(new GridBagLayout());
		// Only this section sets weightx 1 in the outer grid; the others fill BOTH in the same
		// column 0 and so stretch to the same width.
		add(associationPanel, gridBagConstraints5);
		associationPanel.setBorder(createTitledBorder("Berufsverband"));
		GridBagConstraints gridBagConstraints59 = new GridBagConstraints();
		gridBagConstraints59.gridx = 1;
		gridBagConstraints59.gridy = 0;
		gridBagConstraints59.gridwidth = 2;
		gridBagConstraints59.anchor = GridBagConstraints.LINE_START;
		associationPanel.add(singlePartnerLabel, gridBagConstraints59);
		singlePartnerLabel.setText("Einzelp./Ehem./PartnerIn");
		GridBagConstraints gridBagConstraints60 = new GridBagConstraints();
		gridBagConstraints60.gridx = 3;
		gridBagConstraints60.gridy = 0;
		gridBagConstraints60.gridwidth = 2;
		gridBagConstraints60.anchor = GridBagConstraints.LINE_START;
		associationPanel.add(spouseLabel, gridBagConstraints60);
		spouseLabel.setText(AppSettings.PERSON_TYPE_1);
		GridBagConstraints gridBagConstraints52 = new GridBagConstraints();
		gridBagConstraints52.weightx = 1.0;
		gridBagConstraints52.anchor = GridBagConstraints.WEST;
		gridBagConstraints52.gridx = 0;
		gridBagConstraints52.gridy = 1;
		associationPanel.add(membershipFeeLabel, gridBagConstraints52);
		GridBagConstraints gridBagConstraints53 = new GridBagConstraints();
		gridBagConstraints53.gridx = 1;
		gridBagConstraints53.gridy = 1;
		associationFeeField.setLength(8);
		associationPanel.add(associationFeeField, gridBagConstraints53);
		GridBagConstraints gridBagConstraints55 = new GridBagConstraints();
		gridBagConstraints55.gridx = 2;
		gridBagConstraints55.gridy = 1;
		associationSpacer.setLayout(new GridBagLayout());
		associationPanel.add(associationSpacer, gridBagConstraints55);
		GridBagConstraints gridBagConstraints58 = new GridBagConstraints();
		gridBagConstraints58.gridx = 3;
		gridBagConstraints58.gridy = 1;
		spouseAssociationFeeField.setLength(8);
		associationPanel.add(spouseAssociationFeeField, gridBagConstraints58);

		GridBagConstraints gridBagConstraints57 = new GridBagConstraints();
		gridBagConstraints57.gridx = 4;
		gridBagConstraints57.gridy = 1;
		associationPanel.add(associationTrailPanel, gridBagConstraints57);
		
		

		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.fill = GridBagConstraints.BOTH;
		gridBagConstraints4.gridx = 0;
		gridBagConstraints4.gridy = 3;
		GridBagLayout gridBagLayout1 = new GridBagLayout();
		sideJobPanel.setLayout(gridBagLayout1);
		add(sideJobPanel, gridBagConstraints4);
		sideJobPanel.setBorder(createTitledBorder("unregelmässiger Nebenerwerb"));
		GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
		gridBagConstraints16.weightx = 1.0;
		gridBagConstraints16.anchor = GridBagConstraints.WEST;
		gridBagConstraints16.gridx = 0;
		gridBagConstraints16.gridy = 0;
		sideJobPanel.add(sideJobLabel, gridBagConstraints16);
		GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
		gridBagConstraints17.anchor = GridBagConstraints.WEST;
		gridBagConstraints17.gridx = 1;
		gridBagConstraints17.gridy = 0;
		// The side-job amounts are shown but disabled for editing; abrechnen still copies whatever
		// they hold back into sideJobs().
		sideJobField.setEnabled(false);
		sideJobField.setLength(8);
		sideJobPanel.add(sideJobField, gridBagConstraints17);
		GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
		gridBagConstraints20.gridx = 2;
		gridBagConstraints20.gridy = 0;
		sideJobPanel.add(sideJobSpacer, gridBagConstraints20);
		GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
		gridBagConstraints23.gridx = 3;
		gridBagConstraints23.gridy = 0;
		spouseSideJobField.setEnabled(false);
		spouseSideJobField.setLength(8);
		sideJobPanel.add(spouseSideJobField, gridBagConstraints23);

		GridBagConstraints gridBagConstraints60a = new GridBagConstraints();
		gridBagConstraints60a.gridx = 4;
		gridBagConstraints60a.gridy = 0;
		sideJobPanel.add(sideJobTrailPanel, gridBagConstraints60a);

		

		GridBagConstraints gridBagConstraints64 = new GridBagConstraints();
		gridBagConstraints64.fill = GridBagConstraints.BOTH;
		gridBagConstraints64.gridx = 0;
		gridBagConstraints64.gridy = 4;
		otherExpensesPanel.setLayout(new GridBagLayout());
		otherExpensesPanel.setBorder(createTitledBorder( "übrige Auslagen"));
		add(otherExpensesPanel, gridBagConstraints64);
		GridBagConstraints gridBagConstraints65 = new GridBagConstraints();
		gridBagConstraints65.weightx = 1.0;
		gridBagConstraints65.anchor = GridBagConstraints.WEST;
		gridBagConstraints65.gridx = 0;
		gridBagConstraints65.gridy = 0;
		otherExpensesPanel.add(amountLabel, gridBagConstraints65);
		GridBagConstraints gridBagConstraints66 = new GridBagConstraints();
		gridBagConstraints66.anchor = GridBagConstraints.NORTH;
		gridBagConstraints66.gridx = 1;
		gridBagConstraints66.gridy = 0;
		// The 5-pixel bottom inset and the NORTH anchor separate the amount row from the reason
		// grid below it.
		gridBagConstraints66.insets = new Insets(0, 0, 5, 0);
		otherExpensesField.setLength(8);
		otherExpensesPanel.add(otherExpensesField, gridBagConstraints66);
		GridBagConstraints gridBagConstraints69 = new GridBagConstraints();
		gridBagConstraints69.gridx = 2;
		gridBagConstraints69.gridy = 0;
		otherExpensesPanel.add(otherExpensesSpacer, gridBagConstraints69);
		GridBagConstraints gridBagConstraints72 = new GridBagConstraints();
		gridBagConstraints72.anchor = GridBagConstraints.NORTH;
		gridBagConstraints72.gridx = 3;
		gridBagConstraints72.gridy = 0;
		spouseOtherExpensesField.setLength(8);
		otherExpensesPanel.add(spouseOtherExpensesField, gridBagConstraints72);

		GridBagConstraints gridBagConstraints60b = new GridBagConstraints();
		gridBagConstraints60b.gridx = 4;
		gridBagConstraints60b.gridy = 0;
		otherExpensesPanel.add(otherExpensesTrailPanel, gridBagConstraints60b);

		
		
		// The reason grid spans all five columns of row 1 in the other-expenses section, so its
		// text fields can be wider than the amount columns.
		GridBagConstraints gridBagConstraints76 = new GridBagConstraints();
		gridBagConstraints76.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints76.fill = GridBagConstraints.BOTH;
		gridBagConstraints76.gridwidth = 5;
		gridBagConstraints76.gridx = 0;
		gridBagConstraints76.gridy = 1;
		GridBagLayout gridBagLayout2 = new GridBagLayout();
		reasonPanel.setLayout(gridBagLayout2);
		otherExpensesPanel.add(reasonPanel, gridBagConstraints76);
		GridBagConstraints gridBagConstraints81 = new GridBagConstraints();
		// reasonLabel sits in row 0 and spouseReasonLabel in row 1; einrichten shows exactly one
		// of the two.
		gridBagConstraints81.weightx = 1.0;
		gridBagConstraints81.ipadx = 20;
		gridBagConstraints81.anchor = GridBagConstraints.WEST;
		gridBagConstraints81.gridx = 0;
		gridBagConstraints81.gridy = 0;
		reasonPanel.add(reasonLabel, gridBagConstraints81);
		GridBagConstraints gridBagConstraints84 = new GridBagConstraints();
		gridBagConstraints84.ipadx = 5;
		gridBagConstraints84.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints84.gridx = 1;
		gridBagConstraints84.gridy = 0;
		reasonPanel.add(reasonNoteLabel, gridBagConstraints84);
		GridBagConstraints gridBagConstraints87 = new GridBagConstraints();
		gridBagConstraints87.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints87.gridx = 2;
		gridBagConstraints87.gridy = 0;
		reasonField.setLength(30);
		reasonPanel.add(reasonField, gridBagConstraints87);
		GridBagConstraints gridBagConstraints90 = new GridBagConstraints();
		gridBagConstraints90.weightx = 1.0;
		gridBagConstraints90.anchor = GridBagConstraints.WEST;
		gridBagConstraints90.gridx = 0;
		gridBagConstraints90.gridy = 1;
		reasonPanel.add(spouseReasonLabel, gridBagConstraints90);
		GridBagConstraints gridBagConstraints93 = new GridBagConstraints();
		gridBagConstraints93.ipadx = 5;
		gridBagConstraints93.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints93.gridx = 1;
		gridBagConstraints93.gridy = 1;
		reasonPanel.add(spouseReasonNoteLabel, gridBagConstraints93);
		GridBagConstraints gridBagConstraints96 = new GridBagConstraints();
		gridBagConstraints96.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints96.gridx = 2;
		gridBagConstraints96.gridy = 1;
		spouseReasonField.setLength(30);
		reasonPanel.add(spouseReasonField, gridBagConstraints96);
		GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
		gridBagConstraints19.weighty = 1.0;
		gridBagConstraints19.fill = GridBagConstraints.BOTH;
		gridBagConstraints19.gridx = 0;
		gridBagConstraints19.gridy = 5;
		add(spacerPanel, gridBagConstraints19);
		
		// Widths are applied last, once every component exists and has been added.
		applyPreferredSizes();
	}
	//==========================================================================
	void applyPreferredSizes() {
		// All amount fields and fillers share one scaled width; for example, if scaleInt(80)
		// returns 100, each amount column is 100 pixels wide and each filler is 100 by 5.
		int size = AppUtils.scaleInt(80);
		//-----------------------------------
		trainingCostsField.setWidth(size);
		// The training panels copy the preferred size that the field reports after setWidth, so
		// setWidth must come first.
		trainingCostsPanel.setPreferredSize(trainingCostsField.getPreferredSize());
		
		//-------------------------------------------------
		spouseTrainingCostsField.setWidth(size);
		spouseTrainingCostsPanel.setPreferredSize(spouseTrainingCostsField.getPreferredSize());

		//----------------------------------------------------
		associationFeeField.setWidth(size);
		associationSpacer.setPreferredSize(new Dimension(size,5));
		
		//----------------------------------------------------
		spouseAssociationFeeField.setWidth(size);
		associationTrailPanel.setPreferredSize(new Dimension(size,5));

		//-------------------------------------
		sideJobField.setWidth(size);
		sideJobSpacer.setPreferredSize(new Dimension(size,5));

		//--------------------------------------------
		spouseSideJobField.setWidth(size);
		sideJobTrailPanel.setPreferredSize(new Dimension(size,5));

		//--------------------------------------------------------
		otherExpensesField.setWidth(size);
		otherExpensesSpacer.setPreferredSize(new Dimension(size,5));

		//-------------------------------------------------------------
		spouseOtherExpensesField.setWidth(size);
		otherExpensesTrailPanel.setPreferredSize(new Dimension(size,5));
		
		//reason fields are four columns wide----------------------------------
		size *= 4;
		reasonField.setWidth(size);
		spouseReasonField.setWidth(size);
	}
	//==========================================================================
	@Override
	public void einrichten() {
		// The record is read through the expenseData field, which was captured when the panel was
		// built, while abrechnen and positionenAbrechnen look
		// TaxData.Accounts.occupationalExpenses up again. Index 0 of every array or call belongs
		// to the first person and index 1 to the second.
		helpNr = 104;
		
		associationFeeField.setValue(expenseData.associationFees[0]);
		spouseAssociationFeeField.setValue(expenseData.associationFees[1]);
		// Each person's association fee is limited to 300.0 by its field.
		associationFeeField.setMaxValue(300.0);
		spouseAssociationFeeField.setMaxValue(300.0);
		
		sideJobField.setValue(expenseData.sideJobs()[0]);
		spouseSideJobField.setValue(expenseData.sideJobs()[1]);
		
		otherExpensesField.setValue(expenseData.otherExpenses[0]);
		spouseOtherExpensesField.setValue(expenseData.otherExpenses[1]);
		
		trainingDeductionField.setValue(expenseData.trainingDeduction(0));
		spouseTrainingDeductionField.setValue(expenseData.trainingDeduction(1));
		
		trainingCostsField.setValue(expenseData.trainingCosts(0));
		spouseTrainingCostsField.setValue(expenseData.trainingCosts(1));

		reasonField.setText(expenseData.reasons[0]);
		spouseReasonField.setText(expenseData.reasons[1]);
		
		// single only means that person 0 is enabled. If person 1 is disabled, its components and
		// the trail fillers are hidden; otherwise, if person 0 is disabled, its components and the
		// spacers are hidden; with both enabled, nothing is hidden. This method only hides
		// components and never makes them visible again.
		boolean single = TaxData.Accounts.isPersonEnabled(0);
		if(!TaxData.Accounts.isPersonEnabled(1)) {
			JComponent[] comps = {
				spouseLabel, spouseTrainingCostsField, spouseTrainingCostsPanel,
				spouseTrainingDeductionField, spouseTrainingTotalField,
				spouseAssociationFeeField, associationTrailPanel, spouseSideJobField, sideJobTrailPanel,
				spouseOtherExpensesField, otherExpensesTrailPanel, spouseReasonNoteLabel, spouseReasonField};
			for(int i=0; i < comps.length; ++i) {
				comps[i].setVisible(false);
			}
		}
		else if(!single) {
			JComponent[] comps = {
					singlePartnerLabel, trainingCostsField, trainingCostsPanel,
					trainingDeductionField, trainingTotalField,
					associationFeeField, associationSpacer, sideJobField, sideJobSpacer,
					otherExpensesField, otherExpensesSpacer, reasonNoteLabel, reasonField};
				for(int i=0; i < comps.length; ++i) {
					comps[i].setVisible(false);
				}
		}
		// With person 0 enabled, the row-0 reason label is shown; otherwise the row-1 label is
		// shown instead. For example, with person 0 disabled and person 1 enabled, row 0's note
		// and field are hidden, leaving spouseReasonLabel with its note and field.
		reasonLabel.setVisible(single);
		spouseReasonLabel.setVisible(!single);
		
		// A closed record hides all three sections, although the fields have already been loaded
		// above.
		if(isReadOnly()) {
			associationPanel.setVisible(false);
			sideJobPanel.setVisible(false);
			otherExpensesPanel.setVisible(false);
		}

		// One verifier per person links cost, deduction and total; the same message is passed for
		// both message parameters, and null for the last two.
		String msg = "Beträge Dritter dürfen nicht grösser sein als die Kosten.\nWelchen Betrag möchten Sie ändern?";
		new NumField.CostDeductionVerifier(trainingCostsField, trainingDeductionField, trainingTotalField,
				msg, msg, null, null);
		new NumField.CostDeductionVerifier(spouseTrainingCostsField, spouseTrainingDeductionField, spouseTrainingTotalField,
				msg, msg, null, null);
	}	

	/**
	 * Writes the fields back into the current record, then refreshes the form positions, and
	 * always reports success.
	 */
	@Override
	public boolean abrechnen() {
		ExpenseRecord expenseData = TaxData.Accounts.occupationalExpenses;
		// If getValue returns a floating value, the cast truncates toward zero, so 120.75 is
		// stored as 120.
		expenseData.associationFees[0] = (long) associationFeeField.getValue();
		expenseData.associationFees[1] = (long) spouseAssociationFeeField.getValue();
		expenseData.sideJobs()[0] = (long) sideJobField.getValue();
		expenseData.sideJobs()[1] = (long) spouseSideJobField.getValue();
		expenseData.otherExpenses[0] = (long) otherExpensesField.getValue();
		expenseData.otherExpenses[1] = (long) spouseOtherExpensesField.getValue();
	
		// Training values are not written back here; only fees, side jobs, other expenses and
		// reasons are stored.
		expenseData.reasons[0] = reasonField.getText();
		expenseData.reasons[1] = spouseReasonField.getText();
		// Runs after the stores above, so its read of sideJobs() happens after they were written.
		positionenAbrechnen();
		return true;
	}

	/**
	 * Schreibt die Berufsauslagen ins Formular: die Fahrtkosten der Lohnerfassungen bis zur Begrenzung des Kantons
	 * (331/351; b52 rechnet beim Bund auf, was seine tiefere Begrenzung nicht zulässt), Berufsverband und übrige
	 * Auslagen (333/353), den Abzug bei unregelmässigem Nebenerwerb (335/355).
	 */
	static void positionenAbrechnen() {
		// Reads ExpenseRecords records 0 and 1, the professional account's other costs and this
		// record's side jobs; every ValueStore write passes 1 as its first argument.
		ExpenseRecord2 travel = ExpenseRecords.getRecord(0);
		ExpenseRecord2 spouseTravel = ExpenseRecords.getRecord(1);
		long[] otherCosts = TaxData.Accounts.professional.getOtherCosts();
		long[] sideJobs = TaxData.Accounts.occupationalExpenses.sideJobs();
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_331, travel.otherAmount());
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_351, spouseTravel.otherAmount());
		// b52 sums each person's otherAmount minus midKm without clamping: for example, 3000 -
		// 2500 for person 0 and 1000 - 1000 for person 1 give 500, and a midKm larger than
		// otherAmount makes that person's share negative.
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_b52, travel.otherAmount() - travel.midKm()
				+ spouseTravel.otherAmount() - spouseTravel.midKm());
		// 333 and 353 take professional.getOtherCosts(), not the associationFees or otherExpenses
		// arrays that this panel fills directly.
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_333, otherCosts[0]);
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_353, otherCosts[1]);
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_335, sideJobs[0]);
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_355, sideJobs[1]);
	}
	
	/**
	 * A closed occupational-expenses record makes the panel read-only, and einrichten then hides
	 * the input sections.
	 */
	public boolean isReadOnly() {
		return TaxData.Accounts.occupationalExpenses.isClosed();
	}

	/**
	 * Gives the panel and each input field a dotted name under Berufsauslagen, with Erfasser for
	 * person 0 and Ehepartner for person 1; labels and filler panels stay unnamed.
	 */
	@Override
	public void setNames() {
		String prefix = "Berufsauslagen";
		setName(prefix);
		associationFeeField.setName(prefix + ".Erfasser.Berufsverband");
		sideJobField.setName(prefix + ".Erfasser.Nebenerwerb");
		otherExpensesField.setName(prefix + ".Erfasser.ÜbrigeAuslagen");
		trainingDeductionField.setName(prefix + ".Erfasser.Weiterbildung.Abzug");
		trainingCostsField.setName(prefix + ".Erfasser.Weiterbildung.Kosten");
		trainingTotalField.setName(prefix + ".Erfasser.Weiterbildung.Total");
		reasonField.setName(prefix + ".Erfasser.Grund");
		spouseAssociationFeeField.setName(prefix + ".Ehepartner.Berufsverband");
		spouseSideJobField.setName(prefix + ".Ehepartner.Nebenerwerb");
		spouseOtherExpensesField.setName(prefix  + ".Ehepartner.ÜbrigeAuslagen");
		spouseTrainingDeductionField.setName(prefix + ".Ehepartner.Weiterbildung.Abzug");
		spouseTrainingCostsField.setName(prefix + ".Ehepartner.Weiterbildung.Kosten");
		spouseTrainingTotalField.setName(prefix + ".Ehepartner.Weiterbildung.Total");
		spouseReasonField.setName(prefix + ".Ehepartner.Grund");
	}
	//==========================================================================
}
