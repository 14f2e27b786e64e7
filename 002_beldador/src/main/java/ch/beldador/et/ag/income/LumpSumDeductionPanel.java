/*
 * Builds a Swing form where the taxpayer and, for married couples, the spouse choose between a
 * lump-sum professional deduction and effective costs, and shows their office deduction and
 * driving costs as read-only figures. The constructor lays the sections out in one GridBagLayout
 * column and then calls bindListeners, which wires the yes/no radio group and the two per-person
 * checkboxes. einrichten copies the settings, the office deduction amounts and the two expense
 * records into the fields. abrechnen writes the choices back and sets form positions 327 and 347
 * through positionenAbrechnen. updateState runs after loading and after every change, and derives
 * which fields are enabled and visible from settings.enabled, the checkboxes and the two wage
 * flags fixed at construction.
 */
package ch.beldador.et.ag.income;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import ch.beldador.compos.CheckBox;
import ch.beldador.compos.CompoLib;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.input.NumField;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.tax.utils.TaxFormCodes;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.expenses.ExpenseRecord2;
import ch.beldador.et.ag.utils.data.expenses.ExpenseRecords;
import ch.beldador.et.ag.utils.data.expenses.LumpSumSettings;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.panels.ActionSets;

/**
 * All widget fields are final and have initialisers, which Java runs before the constructor body
 * even though they are declared below it, so the constructor only positions them and sets their
 * texts.
 */
public class LumpSumDeductionPanel extends ActionSets {
  
  /**
   * Pixel width of a seven-digit sample in a plain label's font; every amount and km field and the
   * gap panels use it, so the columns of all sections line up.
   */
  final int amountWidth = CompoLib.getTextWidth(new JLabel(), "9'999'999");
  /**
   * Width of one space character, used as the gap between a person's column pair and the next.
   */
  final int spacerWidth = CompoLib.getTextWidth(new JLabel(), " ");
  /**
   * Holds the object TaxData.Accounts.lumpSumSettings referred to when the panel was built; the
   * listeners, einrichten, abrechnen and updateState all read and write its fields directly.
   */
  final LumpSumSettings settings = TaxData.Accounts.lumpSumSettings;
  
  /**
   * Outer grid rows 0 to 5 hold, in order, the question, the yes/no panel, the lump-sum section,
   * the office deduction section, the driving costs and the notice; the filler at row 20 takes
   * spare height.
   */
  public LumpSumDeductionPanel() {
    setLayout(new GridBagLayout());
    GridBagConstraints gbc;
    
    JTextPane textArea = new JTextPane();
    // A null background makes the pane take its parent's background, so the question reads like a
    // label rather than an input box.
    textArea.setBackground(null);
    textArea.setText("hinweis");
    textArea.setText("Möchten " + AppSettings.getSalutation() + " anstatt des pauschalen Berufsabzugs effektive Abzüge geltend machen?");
    // Not focusable and not editable, so keyboard focus skips the text and the user cannot change
    // it.
    textArea.setFocusable(false);
    textArea.setEditable(false);
    AppUtils.stylePane(textArea);
    
    gbc = new GridBagConstraints();
    // weightx 1 with fill BOTH stretches the pane across the full width, so the question wraps at
    // the panel edge.
    gbc.weightx = 1;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.gridx = 0;
    gbc.gridy = 0;
    add(textArea, gbc);
    
    //  ------------------- Anspruch -------------------
    
    final JPanel andAbzPanel = new JPanel();
    // Sub-panel for the yes/no radio buttons, placed on outer row 1 and stretched to full width.
    andAbzPanel.setLayout(new GridBagLayout());
    gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1;
    gbc.gridx = 0;
    gbc.gridy = 1;
    add(andAbzPanel, gbc);
    andAbzPanel.setBorder(createTitledBorder());
    
    gbc = new GridBagConstraints();
    // ipadx 10 widens the Yes button's cell, which leaves a gap before the No button.
    gbc.ipadx = 10;
    gbc.gridy = 0;
    gbc.gridx = 0;
    andAbzPanel.add(yesCheck, gbc);
    yesCheck.setText("Ja");
    
    gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.WEST;
    // weightx 1 on the No cell gives it all spare width; with anchor WEST both buttons stay at the
    // left.
    gbc.weightx = 1;
    gbc.gridy = 0;
    gbc.gridx = 1;
    andAbzPanel.add(noCheck, gbc);
    noCheck.setText("Nein");
    
    final JLabel label;
    
    //  -------------------  Abzüge  -------------------
    
    lumpSumPanel.setLayout(new GridBagLayout());
    // Lump-sum section: column 0 holds the row label, columns 1 and 2 the taxpayer's field and
    // gap, columns 3 and 4 the spouse's field and tail; row 0 holds the checkboxes, row 1 the name
    // labels, row 2 the amounts and row 3 the explanation.
    gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1;
    gbc.gridx = 0;
    gbc.gridy = 2;
    add(lumpSumPanel, gbc);
    lumpSumPanel.setBorder(createTitledBorder());
    
    gbc = new GridBagConstraints();
    // Spanning two columns puts the checkbox over the amount field and the gap panel to its right.
    gbc.gridwidth = 2;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridx = 1;
    gbc.gridy = 0;
    lumpSumPanel.add(lumpSumCheck, gbc);
    // A zero margin lines the checkbox text up with the left edge of the amount field below it.
    lumpSumCheck.setMargin(new Insets(0, 0, 0, 0));
    lumpSumCheck.setText(AppSettings.SHORT_PERSON_TYPE);
    
    gbc = new GridBagConstraints();
    gbc.gridwidth = 2;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridy = 0;
    gbc.gridx = 3;
    lumpSumPanel.add(spouseLumpSumCheck, gbc);
    spouseLumpSumCheck.setMargin(new Insets(0, 0, 0, 0));
    spouseLumpSumCheck.setText(AppSettings.PERSON_TYPE_1);
    
    gbc = new GridBagConstraints();
    gbc.gridwidth = 2;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridx = 1;
    gbc.gridy = 1;
    // A right inset of one space keeps the taxpayer's label from touching the spouse's label.
    gbc.insets.right = spacerWidth;
    lumpSumPanel.add(lumpSumValueLabel, gbc);
    // The name labels carry the same texts as the checkboxes; updateState shows the label in place
    // of the checkbox when the effective deduction is not chosen.
    lumpSumValueLabel.setText(AppSettings.SHORT_PERSON_TYPE);

    gbc = new GridBagConstraints();
    gbc.gridwidth = 2;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridy = 1;
    gbc.gridx = 3;
    lumpSumPanel.add(effectiveValueLabel, gbc);
    effectiveValueLabel.setText(AppSettings.PERSON_TYPE_1);

    gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.WEST;
    // The only weighted cell in the grid, so spare width goes to column 0 and pushes the amount
    // columns to the right.
    gbc.weightx = 1;
    gbc.gridy = 2;
    gbc.gridx = 0;
    lumpSumPanel.add(lumpSumLabel, gbc);
    lumpSumLabel.setText("Pauschalabzug/effektiver Abzug");
    
    GridBagConstraints gbc1;
    GridBagConstraints gbc2;

    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridy = 2;
    gbc.gridx = 1;
    lumpSumPanel.add(lumpSumAmount, gbc);
    lumpSumAmount.setLength(7);
    
    gbc1 = new GridBagConstraints();
    gbc1.fill = GridBagConstraints.HORIZONTAL;
    gbc1.gridy = 2;
    gbc1.gridx = 3;

    // The gap panel in column 2 has no content; updateState sets its preferred size to space the
    // spouse column from the taxpayer column.
    gbc2 = new GridBagConstraints();
    gbc2.gridy = 2;
    gbc2.gridx = 2;
    lumpSumPanel.add(lumpSumGapPanel, gbc2);
    // Cell order on screen comes from gridx, not from the order of add calls, so gbc1 can be built
    // first and used here.
    lumpSumPanel.add(spouseLumpSumAmount, gbc1);
    spouseLumpSumAmount.setLength(7);
    
    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridy = 2;
    gbc.gridx = 4;
    // The tail panel in column 4 fills the width the spouse's column takes in other sections, so
    // the right edges line up.
    lumpSumPanel.add(lumpSumTailPanel, gbc);
    
    gbc = new GridBagConstraints();
    gbc.gridy = 3;
    gbc.gridx = 0;
    gbc.gridwidth = 5;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    label = new JLabel("<html><br/>Betrifft nicht Fahrtkosten / Verpflegungs- und Wochenaufenthaltskosten. Die effektiven Kosten sind mittels Belegen nachzuweisen.</html>");
    // A fixed preferred size of four amount widths by two field heights makes the HTML text wrap
    // inside a bounded box; with an amountWidth of 60 px the text wraps at 240 px.
    label.setPreferredSize(new Dimension(4 * amountWidth, 2 * spouseLumpSumAmount.getPreferredSize().height));
    lumpSumPanel.add(label, gbc);
    
    //  -------------------  Beh. Abzug  -------------------
    
    officeDeductionPanel.setLayout(new GridBagLayout());
    // Office deduction section on outer row 3: one row with label, taxpayer amount, gap, spouse
    // amount and tail, in the same columns as the lump-sum row so the amounts line up.
    gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1;
    gbc.gridx = 0;
    gbc.gridy = 3;
    add(officeDeductionPanel, gbc);
    officeDeductionPanel.setBorder(createTitledBorder());
    
    gbc = new GridBagConstraints();
    gbc.weightx = 1;
    gbc.anchor = GridBagConstraints.WEST;
    officeDeductionPanel.add(officeDeductionLabel, gbc);
    officeDeductionLabel.setText("Abzug aus Behördentätigkeit");
    
    GridBagConstraints gbc1_;
    GridBagConstraints gbc2_;

    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridy = 0;
    gbc.gridx = 1;
    officeDeductionPanel.add(officeDeductionAmount, gbc);
    // The office amounts are display only; einrichten fills them from TaxData and hides the whole
    // section when both are zero.
    officeDeductionAmount.setEnabled(false);
    
    gbc1_ = new GridBagConstraints();
    gbc1_.fill = GridBagConstraints.HORIZONTAL;
    gbc1_.gridy = 0;
    gbc1_.gridx = 3;

    gbc2_ = new GridBagConstraints();
    gbc2_.gridy = 0;
    gbc2_.gridx = 2;
    officeDeductionPanel.add(officeDeductionGap, gbc2_);
    officeDeductionPanel.add(spouseOfficeDeductionAmount, gbc1_);
    spouseOfficeDeductionAmount.setEnabled(false);
    
    gbc = new GridBagConstraints();
    gbc.gridy = 0;
    gbc.gridx = 4;
    officeDeductionPanel.add(officeDeductionTail, gbc);
    
    //  -------------------  Fahrtkosten  -------------------
    
    driveCostPanel.setLayout(new GridBagLayout());
    // Driving cost section: columns 1 and 2 hold the taxpayer's km and amount, column 3 a
    // one-space spacer, columns 4 and 5 the spouse's km and amount; every field is disabled and is
    // filled in einrichten from the expense records.
    gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1;
    gbc.gridx = 0;
    gbc.gridy = 4;
    add(driveCostPanel, gbc);
    driveCostPanel.setBorder(createTitledBorder("abzugsberechtigte Fahrtkosten"));
    
    gbc = new GridBagConstraints();
    gbc.gridy = 0;
    gbc.gridx = 0;
    gbc.gridwidth = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    JLabel label1 = new JLabel("Werden aus Lohnerfassung übernommen.");
    driveCostPanel.add(label1, gbc);
    
    gbc = new GridBagConstraints();
    gbc.gridwidth = 2;
    gbc.gridx = 1;
    gbc.gridy = 0;
    driveCostPanel.add(commuteSourceLabel, gbc);
    commuteSourceLabel.setText(AppSettings.SHORT_PERSON_TYPE);
    
    gbc = new GridBagConstraints();
    gbc.gridwidth = 2;
    gbc.gridy = 0;
    gbc.gridx = 4;
    driveCostPanel.add(totalHeaderLabel, gbc);
    totalHeaderLabel.setText(AppSettings.PERSON_TYPE_1);
    
    gbc = new GridBagConstraints();
    gbc.gridy = 1;
    gbc.gridx = 1;
    driveCostPanel.add(commuteKmLabel, gbc);
    commuteKmLabel.setText("Km");
    
    gbc = new GridBagConstraints();
    gbc.gridy = 1;
    gbc.gridx = 2;
    driveCostPanel.add(commuteAmountLabel, gbc);
    commuteAmountLabel.setText("Abzug");
    
    // gbc1 is reused for the commute km cell in row 2, column 1, and is added after the row label
    // below.
    gbc1 = new GridBagConstraints();
    gbc1.fill = GridBagConstraints.HORIZONTAL;
    gbc1.gridy = 2;
    gbc1.gridx = 1;

    gbc = new GridBagConstraints();
    gbc.gridy = 1;
    gbc.gridx = 4;
    driveCostPanel.add(otherKmLabel, gbc);
    otherKmLabel.setText("Km");
    
    gbc = new GridBagConstraints();
    gbc.gridy = 1;
    gbc.gridx = 5;
    driveCostPanel.add(otherAmountLabel, gbc);
    otherAmountLabel.setText("Abzug");
    
    gbc = new GridBagConstraints();
    // weightx 1 on the row label column again sends spare width to column 0, keeping the figure
    // columns narrow and right-aligned.
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.weightx = 1;
    gbc.gridy = 2;
    gbc.gridx = 0;
    driveCostPanel.add(commuteLabel, gbc);
    commuteLabel.setText("Fahrtkosten Motorrad und Auto: Morgens und Abends");
    
    driveCostPanel.add(commuteKm, gbc1);
    commuteKm.setLength(10);
    commuteKm.setEnabled(false);
    
    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridy = 2;
    gbc.gridx = 2;
    driveCostPanel.add(commuteAmount, gbc);
    commuteAmount.setEnabled(false);
    
    gbc = new GridBagConstraints();
    gbc.gridy = 2;
    gbc.gridx = 3;
    // Spacer between the taxpayer and spouse column pairs; updateState sets it one space wide and
    // hides it together with the spouse columns.
    driveCostPanel.add(commuteSpacer, gbc);
    
    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridy = 2;
    gbc.gridx = 4;
    driveCostPanel.add(spouseCommuteKm, gbc);
    spouseCommuteKm.setEnabled(false);
    
    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridy = 2;
    gbc.gridx = 5;
    driveCostPanel.add(spouseCommuteAmount, gbc);
    spouseCommuteAmount.setEnabled(false);
    
    gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridy = 3;
    gbc.gridx = 0;
    driveCostPanel.add(lunchLabel, gbc);
    lunchLabel.setText("Fahrtkosten Motorrad und Auto: Mittags");
    
    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridy = 3;
    gbc.gridx = 1;
    driveCostPanel.add(lunchKm, gbc);
    // Explicit width to amountWidth so these fields match the amount fields sized in
    // bindListeners.
    lunchKm.setWidth(amountWidth);
    lunchKm.setEnabled(false);
    
    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridy = 3;
    gbc.gridx = 2;
    driveCostPanel.add(lunchAmount, gbc);
    lunchAmount.setWidth(amountWidth);
    lunchAmount.setEnabled(false);
    
    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridy = 3;
    gbc.gridx = 4;
    driveCostPanel.add(spouseLunchKm, gbc);
    spouseLunchKm.setWidth(amountWidth);
    spouseLunchKm.setEnabled(false);
    
    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridy = 3;
    gbc.gridx = 5;
    driveCostPanel.add(spouseLunchAmount, gbc);
    spouseLunchAmount.setWidth(amountWidth);
    spouseLunchAmount.setEnabled(false);
    
    gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridy = 4;
    gbc.gridx = 0;
    driveCostPanel.add(driveTotalLabel, gbc);
    driveTotalLabel.setText("Fahrtkosten Motorrad und Auto: Total");
    
    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridy = 4;
    gbc.gridx = 1;
    driveCostPanel.add(totalKm, gbc);
    totalKm.setWidth(amountWidth);
    totalKm.setEnabled(false);
    
    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridy = 4;
    gbc.gridx = 2;
    driveCostPanel.add(totalAmount, gbc);
    totalAmount.setWidth(amountWidth);
    totalAmount.setEnabled(false);
    
    gbc1_ = new GridBagConstraints();
    gbc1_.fill = GridBagConstraints.HORIZONTAL;
    gbc1_.gridy = 4;
    gbc1_.gridx = 5;

    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridy = 4;
    gbc.gridx = 4;
    driveCostPanel.add(spouseTotalKm, gbc);
    spouseTotalKm.setWidth(amountWidth);
    spouseTotalKm.setEnabled(false);

    driveCostPanel.add(spouseTotalAmount, gbc1_);
    spouseTotalAmount.setWidth(amountWidth);
    spouseTotalAmount.setEnabled(false);
    
    gbc = new GridBagConstraints();
    // A 5 px top inset sets this summary row apart from the rows above.
    gbc.insets = new Insets(5, 0, 0, 0);
    gbc.gridwidth = 2;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridy = 5;
    gbc.gridx = 0;
    driveCostPanel.add(businessLabel, gbc);
    // Label spans columns 0 and 1; the km field placed in column 1 on the same row shares its
    // second column.
    businessLabel.setText("Fahrtkosten Geschäftsfahrzeug: (Morgens, Mittags und Abends)");
    
    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridy = 5;
    gbc.gridx = 1;
    gbc1_ = new GridBagConstraints();
    gbc1_.fill = GridBagConstraints.HORIZONTAL;
    gbc1_.gridy = 5;
    gbc1_.gridx = 2;
    driveCostPanel.add(businessKm, gbc);
    businessKm.setWidth(amountWidth);
    businessKm.setEnabled(false);
    
    driveCostPanel.add(businessAmount, gbc1_);
    businessAmount.setWidth(amountWidth);
    businessAmount.setEnabled(false);
    
    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridy = 5;
    gbc.gridx = 4;

    gbc1_ = new GridBagConstraints();
    gbc1_.fill = GridBagConstraints.HORIZONTAL;
    gbc1_.gridy = 5;
    gbc1_.gridx = 5;
    driveCostPanel.add(spouseBusinessKm, gbc);
    spouseBusinessKm.setWidth(amountWidth);
    spouseBusinessKm.setEnabled(false);
    
    driveCostPanel.add(spouseBusinessAmount, gbc1_);
    spouseBusinessAmount.setWidth(amountWidth);
    spouseBusinessAmount.setEnabled(false);
    
    gbc = new GridBagConstraints();
    gbc.insets = new Insets(5, 0, 0, 0);
    gbc.gridwidth = 2;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridy = 6;
    gbc.gridx = 0;
    driveCostPanel.add(combinedTotalLabel, gbc);
    // This row shows values the expense record derives through driveTotalKm and driveAmount, not
    // stored fields.
    combinedTotalLabel.setText("Fahrtkosten Motorrad, Auto und Geschäftsfahrzeug: Total");
    
    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridy = 6;
    gbc.gridx = 1;

    gbc1_ = new GridBagConstraints();
    gbc1_.fill = GridBagConstraints.HORIZONTAL;
    gbc1_.gridy = 6;
    gbc1_.gridx = 2;
    driveCostPanel.add(driveTotalKm, gbc);
    driveTotalKm.setWidth(amountWidth);
    driveTotalKm.setEnabled(false);
    
    driveCostPanel.add(driveTotalAmount, gbc1_);
    driveTotalAmount.setWidth(amountWidth);
    driveTotalAmount.setEnabled(false);
    
    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridy = 6;
    gbc.gridx = 4;
    gbc1_ = new GridBagConstraints();
    gbc1_.fill = GridBagConstraints.HORIZONTAL;
    gbc1_.gridy = 6;
    gbc1_.gridx = 5;
    driveCostPanel.add(spouseTotalDriveKm, gbc);
    spouseTotalDriveKm.setWidth(amountWidth);
    spouseTotalDriveKm.setEnabled(false);
    
    driveCostPanel.add(spouseDriveAmount, gbc1_);
    spouseDriveAmount.setWidth(amountWidth);
    spouseDriveAmount.setEnabled(false);
    
    gbc = new GridBagConstraints();
    gbc.insets = new Insets(5, 0, 0, 0);
    gbc.gridwidth = 2;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridy = 7;
    gbc.gridx = 0;
    driveCostPanel.add(otherTransportLabel, gbc);
    // Other transport has a single figure per person, placed in the amount columns 2 and 5 rather
    // than the km columns.
    otherTransportLabel.setText("Fahrtkosten übrige Verkehrsmittel inkl. Wochenaufenthalter");
    
    gbc = new GridBagConstraints();
    gbc.insets = new Insets(5, 0, 0, 0);
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridy = 7;
    gbc.gridx = 2;
    driveCostPanel.add(otherKm, gbc);
    otherKm.setWidth(amountWidth);
    otherKm.setEnabled(false);
    
    gbc = new GridBagConstraints();
    gbc.insets = new Insets(5, 0, 0, 0);
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridy = 7;
    gbc.gridx = 5;
    driveCostPanel.add(spouseOtherKm, gbc);
    spouseOtherKm.setWidth(amountWidth);
    spouseOtherKm.setEnabled(false);
    
    gbc1 = new GridBagConstraints();
    gbc1.fill = GridBagConstraints.HORIZONTAL;
    gbc1.insets = new Insets(5, 0, 0, 0);
    gbc1.gridy = 8;
    gbc1.gridx = 2;

    gbc = new GridBagConstraints();
    gbc.insets = new Insets(5, 0, 0, 0);
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridy = 8;
    gbc.gridx = 0;
    driveCostPanel.add(totalDrivingLabel, gbc);
    // Row 8 shows the derived total per person, again in the amount columns 2 and 5.
    totalDrivingLabel.setText("Fahrtkosten Total");
    
    driveCostPanel.add(totalOtherKm, gbc1);
    totalOtherKm.setWidth(amountWidth);
    totalOtherKm.setEnabled(false);
    
    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(5, 0, 0, 0);
    gbc.gridy = 8;
    gbc.gridx = 5;
    driveCostPanel.add(spouseTotalOtherKm, gbc);
    spouseTotalOtherKm.setWidth(amountWidth);
    spouseTotalOtherKm.setEnabled(false);
    
    gbc = new GridBagConstraints();
    gbc.insets = new Insets(5, 0, 0, 0);
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridwidth = 2;
    gbc.gridy = 9;
    gbc.gridx = 0;
    driveCostPanel.add(lumpSumCapLabel, gbc);
    // The cap is read from the global settings when the panel is built and is fixed in the text;
    // the cast throws ClassCastException if getGlobals returns anything other than an AppSettings.
    lumpSumCapLabel.setText("Begrenzung Fahrtkosten Bund gem. Art. 26 DBG (max. " + 
        ((AppSettings)AppUtils.getGlobals()).getLimitA() + " pro Person)");
    
    gbc = new GridBagConstraints();
    gbc.insets = new Insets(5, 0, 0, 0);
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridwidth = 2;
    gbc.gridy = 10;
    gbc.gridx = 0;
    driveCostPanel.add(spouseCapLabel, gbc);
    spouseCapLabel.setText("Begrenzung Fahrtkosten Kanton gem. §35 StG (max. " + 
        ((AppSettings)AppUtils.getGlobals()).getLimitB() + " pro Person)");
    
    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(5, 0, 0, 0);
    gbc.gridy = 9;
    gbc.gridx = 2;

    gbc1_ = new GridBagConstraints();
    gbc1_.fill = GridBagConstraints.HORIZONTAL;
    gbc1_.insets = new Insets(5, 0, 0, 0);
    gbc1_.gridy = 10;
    gbc1_.gridx = 2;
    // Rows 9 and 10 hold the two capped values, taxpayer in column 2 and spouse in column 5;
    // einrichten fills spouseMidKm and spouseOtherAmount from the taxpayer's record and
    // spouseMidAmount and spouseOtherTotal from the spouse's.
    driveCostPanel.add(spouseMidKm, gbc);
    spouseMidKm.setWidth(amountWidth);
    spouseMidKm.setEnabled(false);
    
    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(5, 0, 0, 0);
    gbc.gridy = 9;
    gbc.gridx = 5;
    driveCostPanel.add(spouseMidAmount, gbc);
    spouseMidAmount.setWidth(amountWidth);
    spouseMidAmount.setEnabled(false);
    
    driveCostPanel.add(spouseOtherAmount, gbc1_);
    spouseOtherAmount.setWidth(amountWidth);
    spouseOtherAmount.setEnabled(false);
    
    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(5, 0, 0, 0);
    gbc.gridy = 10;
    gbc.gridx = 5;
    driveCostPanel.add(spouseOtherTotal, gbc);
    spouseOtherTotal.setWidth(amountWidth);
    spouseOtherTotal.setEnabled(false);
    
    gbc = new GridBagConstraints();
    // weighty 1 on this far-down row takes all extra height, so the sections above stay packed at
    // the top.
    gbc.weighty = 1;
    gbc.gridy = 20;
    gbc.gridx = 0;
    add(fillerPanel, gbc);
    fillerPanel.setLayout(new GridBagLayout());
    
    // HTML lets the long notice wrap inside the label.
    noticeLabel.setText("<html>Aufgrund der erfassten Fahrten über Mittag " +
    	    "kann EasyTax die Beschränkung der Fahrtkosten nicht in jedem Fall " +
    	    "korrekt berechnen. Das Gemeindesteueramt wird bei der Veranlagung die " +
    	    "Beschränkung prüfen und falls nötig anpassen.<html>");
    
    // Notice section on outer row 5; BorderLayout CENTER makes the label fill the bordered panel.
    gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridx = 0;
    gbc.gridy = 5;
    add(noticePanel, gbc);
    noticePanel.setLayout(new BorderLayout());
    noticePanel.setBorder(createTitledBorder("Hinweis zur Berechnung der Fahrtkosten"));
    noticePanel.add(noticeLabel, BorderLayout.CENTER);
    
    bindListeners();
  } // LumpSumDeductionPanel
  
  public void bindListeners() {
    // Adding both buttons to one group makes them mutually exclusive and routes their actions to
    // the one listener below.
    radioGroup.add(yesCheck);
    radioGroup.add(noCheck);
    radioGroup.addActionListener(new ActionListener() {
      // Runs when either radio button fires; it either commits the switch or restores the previous
      // choice.
      @Override
      public void actionPerformed(ActionEvent e) {
        // Leaves when the buttons already match settings.enabled, such as a click on the selected
        // button, so the discard dialog and defaults run only on a real switch.
        if (yesCheck.isSelected() == settings.enabled)
          return;
        
        // Switching to No: if the lump-sum section holds input and the user declines to discard
        // it, Yes is reselected and settings stay unchanged.
        if (noCheck.isSelected()) {
          if (!CompoLib.isAllClear(lumpSumPanel) && !MessageDialog.confirmDiscardDefault()) {
            yesCheck.setSelected(true);
            return;
          }
          CompoLib.clearAllIn(lumpSumPanel);
        } else {
          // Switching to Yes ticks both persons and starts both amounts at 0.0; updateState then
          // hides whatever does not apply.
          lumpSumCheck.setSelected(true);
          spouseLumpSumCheck.setSelected(true);
          lumpSumAmount.setValue(0.0);
          spouseLumpSumAmount.setValue(0.0);
          // The notice appears only when neither person has a wage above zero; the switch still
          // goes through.
          if (!hasWageData && !hasSpouseWageData)
            MessageDialog.showNoticeDefault("Für Pauschalabzug/effektiver Abzug muss erst der Lohn erfasst werden.");
        }
        // Written only after the dialogs, so a declined discard has already returned and leaves
        // settings.enabled as it was.
        settings.enabled = yesCheck.isSelected();
        updateState();
      }
    });
    
    // Widths for the fields the constructor did not size, so all figure columns share amountWidth.
    lumpSumAmount.setWidth(amountWidth);
    spouseLumpSumAmount.setWidth(amountWidth);
    officeDeductionAmount.setWidth(amountWidth);
    spouseOfficeDeductionAmount.setWidth(amountWidth);
    commuteKm.setWidth(amountWidth);
    commuteAmount.setWidth(amountWidth);
    spouseCommuteKm.setWidth(amountWidth);
    spouseCommuteAmount.setWidth(amountWidth);

    // Shown here by default; einrichten later hides it when both office amounts are zero.
    officeDeductionPanel.setVisible(true);
    
    // Ticking enables the field and sets 0; unticking clears the field if it is empty or the user
    // confirms, otherwise the tick is restored.
    lumpSumCheck.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent arg0) {
        if (lumpSumCheck.isSelected()) {
          lumpSumAmount.setEnabled(true);
          lumpSumAmount.setValue(0.0);
        } else if (lumpSumAmount.isClear() || MessageDialog.confirmDiscardDefault()) {
          lumpSumAmount.clearValue();
        } else {
          lumpSumCheck.setSelected(true);
        }
        // Runs on every branch, so an untick also resets the stored amount to 0 and shows the
        // default amount.
        updateState();
      }
    });
    
    // Same handling as the taxpayer's checkbox, on the spouse's field and index 1.
    spouseLumpSumCheck.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent arg0) {
        if (spouseLumpSumCheck.isSelected()) {
          spouseLumpSumAmount.setEnabled(true);
          spouseLumpSumAmount.setValue(0.0);
        } else if (spouseLumpSumAmount.isClear() || MessageDialog.confirmDiscardDefault()) {
          spouseLumpSumAmount.clearValue();
        } else {
          spouseLumpSumCheck.setSelected(true);
        }
        updateState();
      }
    });
    
    // Initial visibility if either person has driving rule 0 or 1; updateState also requires that
    // the effective deduction is not chosen.
    noticePanel.setVisible(TaxData.Accounts.drivingRules.hasDrivingRule(0) || TaxData.Accounts.drivingRules.hasDrivingRule(1));
  } // bindListeners
  
  /**
   * Loads every field from TaxData and ends with updateState, so enabled and visible states match
   * the loaded values.
   */
  @Override
  public void einrichten() {
    helpNr = 104;
    yesCheck.setSelected(settings.enabled);
    noCheck.setSelected(!settings.enabled);
    // A checkbox is ticked only when the feature is on and that person's stored flag is set;
    // updateState then copies the ticks back into lumpSumFlags, so loading with the feature off
    // clears both flags.
    lumpSumCheck.setSelected(settings.enabled && settings.lumpSumFlags[0]);
    spouseLumpSumCheck.setSelected(settings.enabled && settings.lumpSumFlags[1]);
    lumpSumAmount.setValue(settings.lumpSumAmounts[0]);
    spouseLumpSumAmount.setValue(settings.lumpSumAmounts[1]);
    officeDeductionAmount.setValue(TaxData.Accounts.officeDeductions.getAmounts()[0]);
    spouseOfficeDeductionAmount.setValue(TaxData.Accounts.officeDeductions.getAmounts()[1]);
    // The section is hidden when the two amounts sum to zero, for example 0 and 0, and shown for
    // 500 and 0.
    officeDeductionPanel.setVisible(officeDeductionAmount.getValue() + spouseOfficeDeductionAmount.getValue() > 0);
    // Record index 0 is the taxpayer and index 1 the spouse, matching the column sides.
    ExpenseRecord2 record = ExpenseRecords.getRecord(0);
    commuteKm.setValue(record.commuteKm);
    lunchKm.setValue(record.lunchKm);
    totalKm.setValue(record.totalKm);
    commuteAmount.setValue(record.commuteAmount);
    lunchAmount.setValue(record.lunchAmount);
    totalAmount.setValue(record.totalAmount);
    // The other-transport figure adds the extra km of that person's driving rules to the record's
    // own value, for example 120 + 30 shows 150.
    otherKm.setValue(record.otherKm + TaxData.Accounts.drivingRules.getExtraKm(0));
    businessKm.setValue(record.businessKm);
    businessAmount.setValue(record.businessAmount);
    // The remaining values are derived by the record's methods at load time; they are not
    // recomputed while the panel is open.
    driveTotalKm.setValue(record.driveTotalKm());
    driveTotalAmount.setValue(record.driveAmount());
    totalOtherKm.setValue(record.totalOtherKm());
    spouseMidKm.setValue(record.midKm());
    spouseOtherAmount.setValue(record.otherAmount());
    record = ExpenseRecords.getRecord(1);
    spouseCommuteKm.setValue(record.commuteKm);
    spouseLunchKm.setValue(record.lunchKm);
    spouseTotalKm.setValue(record.totalKm);
    spouseCommuteAmount.setValue(record.commuteAmount);
    spouseLunchAmount.setValue(record.lunchAmount);
    spouseTotalAmount.setValue(record.totalAmount);
    spouseOtherKm.setValue(record.otherKm + TaxData.Accounts.drivingRules.getExtraKm(1));
    spouseBusinessKm.setValue(record.businessKm);
    spouseBusinessAmount.setValue(record.businessAmount);
    spouseTotalDriveKm.setValue(record.driveTotalKm());
    spouseDriveAmount.setValue(record.driveAmount());
    spouseTotalOtherKm.setValue(record.totalOtherKm());
    spouseMidAmount.setValue(record.midKm());
    spouseOtherTotal.setValue(record.otherAmount());
    
    updateState();
  }
  
  /**
   * Writes the panel back to settings and always returns true, so nothing here blocks leaving the
   * panel.
   */
  @Override
  public boolean abrechnen() {
    settings.enabled = yesCheck.isSelected();
    // A flag counts only when the feature is on, so choosing No clears both flags even if a
    // checkbox is still ticked.
    settings.lumpSumFlags[0] = settings.enabled && lumpSumCheck.isSelected();
    settings.lumpSumFlags[1] = settings.enabled && spouseLumpSumCheck.isSelected();
    // An unticked person stores 0; the cast to long truncates toward zero, so a value of 1234.9
    // would be stored as 1234.
    settings.lumpSumAmounts[0] = (long)(settings.lumpSumFlags[0] ? lumpSumAmount.getValue() : 0);
    settings.lumpSumAmounts[1] = (long)(settings.lumpSumFlags[1] ? spouseLumpSumAmount.getValue() : 0);
    // Called after the settings are written, so the two form positions reflect the new choice.
    positionenAbrechnen();
    return true;
  }
  
  /** Übrige Berufskosten (327/347): die effektiven, wo sie geltend gemacht werden, sonst der Pauschalabzug. */
  static void positionenAbrechnen() {
    // Index 0 goes to position 327 and index 1 to position 347; being static and package-private,
    // this can run without a panel instance.
    long[] costs = TaxData.Accounts.professional.getToolCosts();
    ValueStore.setValue(1, TaxFormCodes.FormCode.pos_327, costs[0]);
    ValueStore.setValue(1, TaxFormCodes.FormCode.pos_347, costs[1]);
  }
  
  /**
   * Brings settings and the widgets' enabled, visible and size states in line with the current
   * selections; safe to call repeatedly.
   */
  public void updateState() {
    // A new array replaces the old one, so code holding the previous flags array does not see
    // these values.
    settings.lumpSumFlags = new boolean[] {lumpSumCheck.isSelected(), spouseLumpSumCheck.isSelected()};
    boolean enabled = settings.enabled;
    // An amount is editable only when the feature is on and that person is ticked.
    lumpSumAmount.setEnabled(enabled && settings.lumpSumFlags[0]);
    // For an unticked person the stored amount becomes 0 and the field shows getDefaultAmount
    // instead, so the lump sum is displayed where no effective amount applies.
    if (!lumpSumAmount.isEnabled() && !lumpSumCheck.isSelected()) {
      TaxData.Accounts.lumpSumSettings.lumpSumAmounts[0] = 0;
      lumpSumAmount.setValue(TaxData.Accounts.lumpSumSettings.getDefaultAmount(0));
    }
    spouseLumpSumAmount.setEnabled(enabled && settings.lumpSumFlags[1]);
    if (!spouseLumpSumAmount.isEnabled() && !spouseLumpSumCheck.isSelected()) {
      TaxData.Accounts.lumpSumSettings.lumpSumAmounts[1] = 0;
      spouseLumpSumAmount.setValue(TaxData.Accounts.lumpSumSettings.getDefaultAmount(1));
    }
    // All three sizes take the spouse amount field's height; with an amountWidth of 70 and a
    // spacerWidth of 4, d1 is 70, d2 is 4 and d3 is 74 px wide.
    Dimension d1 = new Dimension(amountWidth, spouseLumpSumAmount.getPreferredSize().height);
    Dimension d2 = new Dimension(spacerWidth, spouseLumpSumAmount.getPreferredSize().height);
    Dimension d3 = new Dimension(amountWidth + spacerWidth, spouseLumpSumAmount.getPreferredSize().height);
    // With spouse columns the gap is one amount plus one space wide; without them it is only one
    // amount wide.
    lumpSumGapPanel.setPreferredSize(hasSpouseWageData ? d3 : d1);
    lumpSumTailPanel.setPreferredSize(d1);
    officeDeductionGap.setPreferredSize(hasSpouseWageData ? d3 : d1);
    officeDeductionTail.setPreferredSize(d1);
    commuteSpacer.setPreferredSize(d2);
    
    // Everything in the spouse columns, including the spacer, appears only when the spouse flag is
    // set.
    for (Component comp : new Component[] {
        spouseLumpSumCheck, effectiveValueLabel, spouseLumpSumAmount, 
        lumpSumTailPanel, spouseOfficeDeductionAmount, 
        officeDeductionTail, totalHeaderLabel, otherKmLabel, otherAmountLabel, 
        spouseCommuteKm, spouseCommuteAmount, spouseLunchKm, spouseLunchAmount, 
        spouseTotalKm, spouseTotalAmount, 
        spouseOtherKm, spouseTotalOtherKm,
        spouseBusinessAmount, spouseBusinessKm, spouseDriveAmount, spouseTotalDriveKm, spouseMidAmount, spouseOtherTotal, commuteSpacer})
    comp.setVisible(hasSpouseWageData);
    
    // The taxpayer's columns and both cap labels appear only when the taxpayer has a wage above
    // zero.
    for (Component comp : new Component[] {
        lumpSumCheck, lumpSumValueLabel, lumpSumAmount, 
        lumpSumGapPanel, officeDeductionAmount, 
        officeDeductionGap, commuteSourceLabel, commuteKmLabel, commuteAmountLabel, 
        commuteKm, commuteAmount, lunchKm, lunchAmount, 
        totalKm, totalAmount, 
        otherKm, totalOtherKm,
        businessAmount, businessKm, driveTotalAmount, driveTotalKm, spouseMidKm, spouseOtherAmount, spouseCapLabel, lumpSumCapLabel})
    comp.setVisible(hasWageData);
    
    // These run after the loops and override them: each person shows a checkbox when the feature
    // is on and a name label when it is off, never both.
    lumpSumCheck.setVisible(enabled && hasWageData);
    spouseLumpSumCheck.setVisible(enabled && hasSpouseWageData);
    lumpSumValueLabel.setVisible(!enabled && hasWageData);
    effectiveValueLabel.setVisible(!enabled && hasSpouseWageData);
    // The calculation notice appears only with the feature off and a driving rule set for either
    // person.
    noticePanel.setVisible(!enabled && (TaxData.Accounts.drivingRules.hasDrivingRule(1)
        || TaxData.Accounts.drivingRules.hasDrivingRule(0)));
  }
  
  /**
   * Empty panel on row 20 whose only role is to take spare height.
   */
  private final JPanel fillerPanel = new JPanel();

  /**
   * Groups the yes/no buttons; its listener decides whether a switch is accepted.
   */
  private final RadioGroup radioGroup = new RadioGroup();

  /**
   * Package-private so code in the same package can read the selection.
   */
  final RadioButton yesCheck = new RadioButton();
  final RadioButton noCheck = new RadioButton();
  
  private final JLabel lumpSumLabel = new JLabel();
  private final JLabel lumpSumValueLabel = new JLabel();
  private final JLabel effectiveValueLabel = new JLabel();

  final CheckBox lumpSumCheck = new CheckBox();
  final CheckBox spouseLumpSumCheck = new CheckBox();
  final NumField lumpSumAmount = new NumField();
  final NumField spouseLumpSumAmount = new NumField();
  
  private final JLabel officeDeductionLabel = new JLabel();
  
  private final NumField officeDeductionAmount = new NumField();
  
  private final NumField spouseOfficeDeductionAmount = new NumField();
  
  /**
   * Gap and tail panels have no content; updateState sets their preferred sizes to align the
   * office amounts with the lump-sum amounts.
   */
  private final JPanel officeDeductionGap = new JPanel();
  
  private final JPanel officeDeductionTail = new JPanel();
  
  private final JPanel officeDeductionPanel = new JPanel();
  
  private final JPanel lumpSumGapPanel = new JPanel();
  
  private final JPanel lumpSumTailPanel = new JPanel();
  
  /**
   * Package-private; switching to No checks and clears everything inside it as one unit.
   */
  final JPanel lumpSumPanel = new JPanel();
  
  private final JLabel commuteLabel = new JLabel();
  
  private final JLabel commuteSourceLabel = new JLabel();
  
  private final JLabel commuteKmLabel = new JLabel();
  
  private final JLabel commuteAmountLabel = new JLabel();
  
  private final NumField commuteKm = new NumField();
  
  private final NumField commuteAmount = new NumField();
  
  /**
   * One space wide, set in updateState; hidden together with the spouse columns.
   */
  private final JPanel commuteSpacer = new JPanel();
  
  private final JLabel totalHeaderLabel = new JLabel();
  
  private final JLabel otherKmLabel = new JLabel();
  
  private final JLabel otherAmountLabel = new JLabel();
  
  private final NumField spouseCommuteKm = new NumField();
  
  private final NumField spouseCommuteAmount = new NumField();
  
  private final JLabel lunchLabel = new JLabel();
  
  private final NumField lunchKm = new NumField();
  
  private final NumField lunchAmount = new NumField();
  
  private final NumField spouseLunchKm = new NumField();
  
  private final NumField spouseLunchAmount = new NumField();
  
  private final JLabel driveTotalLabel = new JLabel();
  
  private final NumField totalKm = new NumField();
  
  private final NumField totalAmount = new NumField();
  
  private final NumField spouseTotalAmount = new NumField();
  
  private final NumField spouseTotalKm = new NumField();
  
  private final JLabel otherTransportLabel = new JLabel();
  
  private final NumField businessKm = new NumField();
  
  private final NumField spouseBusinessKm = new NumField();
  
  private final NumField businessAmount = new NumField();
  
  private final NumField spouseBusinessAmount = new NumField();
  
  private final JLabel businessLabel = new JLabel();
  
  private final NumField driveTotalKm = new NumField();
  
  private final NumField spouseTotalDriveKm = new NumField();
  
  private final NumField spouseDriveAmount = new NumField();
  
  private final NumField driveTotalAmount = new NumField();
  
  private final JLabel combinedTotalLabel = new JLabel();
  
  private final NumField otherKm = new NumField();
  
  private final NumField spouseOtherKm = new NumField();
  
  private final NumField totalOtherKm = new NumField();
  
  private final NumField spouseTotalOtherKm = new NumField();
  
  private final JLabel totalDrivingLabel = new JLabel();
  
  /**
   * Despite its name, shows the taxpayer's midKm on the federal cap row; see einrichten.
   */
  private final NumField spouseMidKm = new NumField();
  
  private final NumField spouseMidAmount = new NumField();
  
  private final JLabel lumpSumCapLabel = new JLabel();
  
  /**
   * Despite its name, shows the taxpayer's otherAmount on the cantonal cap row.
   */
  private final NumField spouseOtherAmount = new NumField();
  
  private final NumField spouseOtherTotal = new NumField();
  
  private final JLabel spouseCapLabel = new JLabel();
  
  final JPanel driveCostPanel = new JPanel();

  /**
   * Package-private; visibility is set in bindListeners and again in every updateState.
   */
  final JPanel noticePanel = new JPanel();
  final JLabel noticeLabel = new JLabel();

  /**
   * Computed once when the panel is built, so a later change to the wages takes effect only in a
   * new panel.
   */
  final boolean hasWageData   = TaxData.Accounts.getWage(0) > 0;
  /**
   * The spouse columns need both a married civil status and a spouse wage above zero.
   */
  final boolean hasSpouseWageData = TaxData.CivilStatus.isMarried() && TaxData.Accounts.getWage(1) > 0;

  /**
   * Gives the panel and its inputs fixed dotted names, with one middle segment for the taxpayer
   * and another for the spouse; the business, combined-total and cap fields get no name here.
   */
  @Override
  public void setNames() {
    setName("Pauschal");
    
    yesCheck.setName("Pauschal.Ja");
    noCheck.setName("Pauschal.Nein");
    lumpSumCheck.setName("Pauschal.Erfasser.Check");
    lumpSumAmount.setName("Pauschal.Erfasser.Abzug");
    officeDeductionAmount.setName("Pauschal.Erfasser.Behörde");
    commuteKm.setName("Pauschal.Erfasser.FK.MuA.Km");
    commuteAmount.setName("Pauschal.Erfasser.FK.MuA.Abzug");
    lunchKm.setName("Pauschal.Erfasser.FK.Mittag.Km");
    lunchAmount.setName("Pauschal.Erfasser.FK.Mittag.Abzug");
    totalKm.setName("Pauschal.Erfasser.FK.Total.Km");
    totalAmount.setName("Pauschal.Erfasser.FK.Total.Abzug");
    otherKm.setName("Pauschal.Erfasser.FK.Übrige");
    totalOtherKm.setName("Pauschal.Erfasser.FK.Total");
    
    spouseLumpSumCheck.setName("Pauschal.Ehepartner.Check");
    spouseLumpSumAmount.setName("Pauschal.Ehepartner.Abzug");
    spouseOfficeDeductionAmount.setName("Pauschal.Ehepartner.Behörde");
    spouseCommuteKm.setName("Pauschal.Ehepartner.FK.MuA.Km");
    spouseCommuteAmount.setName("Pauschal.Ehepartner.FK.MuA.Abzug");
    spouseLunchKm.setName("Pauschal.Ehepartner.FK.Mittag.Km");
    spouseLunchAmount.setName("Pauschal.Ehepartner.FK.Mittag.Abzug");
    spouseTotalKm.setName("Pauschal.Ehepartner.FK.Total.Km");
    spouseTotalAmount.setName("Pauschal.Ehepartner.FK.Total.Abzug");
    spouseOtherKm.setName("Pauschal.Ehepartner.FK.Übrige");
    spouseTotalOtherKm.setName("Pauschal.Ehepartner.FK.Total");
    
    totalDrivingLabel.setName("Pauschal.Label.FK.Total");
  }
}
