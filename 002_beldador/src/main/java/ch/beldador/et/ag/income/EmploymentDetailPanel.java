/*
 * Builds and runs one tab of an income detail editor: a Swing form for a single employment income
 * with job, work location, employer address, salary, workload percentage, work days and option
 * boxes. The owning WageDetailsPanel supplies the shared AllowanceIncome model and the sibling
 * travel, day count, lunch and other sections. einrichten fills the widgets from that model,
 * saveToModel writes them back, and abrechnen validates them. The model's typeCode (1, 2 or 5)
 * selects the title, the help number and the controls that updateVisibility shows. For typeCode 2,
 * the regular and irregular radios decide whether schedule data applies, and moving to irregular
 * clears the dependent sections once the user confirms.
 */
package ch.beldador.et.ag.income;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import ch.beldador.logging.Log;
import ch.beldador.compos.CompoLib;
import ch.beldador.compos.CheckBox;
import ch.beldador.compos.InfoLabel;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.compos.choice.ChoiceDialog;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.fields.PhoneField;
import ch.beldador.compos.input.TextField;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.fields.CityField;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.ag.utils.data.records.TravelCostRecord;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;

/**
 * Keeps no model of its own: every read and write goes through wageDetails.model cast to
 * AllowanceIncome, so the owner's model must be of that type for any method here to work.
 */
final class EmploymentDetailPanel extends ActionSets implements MealSection {

   /**
    * Field initializers have already run when this body starts, so every final widget and
    * labelWidth exist here; only jobField is created inside the body.
    */
   public EmploymentDetailPanel(WageDetailsPanel lohnPanel) {
      this.wageDetails = lohnPanel;
      // Only logs a warning; notifyParent later casts wageDetails to IncomeEditor without a check,
      // so updateVisibility needs an owner of that type.
      if (!(wageDetails instanceof IncomeEditor))
         Log.warn("Warning: lohnPanel should be PnlUnselbstDetail but it is "
          + wageDetails.getClass().getName(), getClass());
      // Copies the radio state into model.regular first, then enforces it. Moving to irregular
      // keeps going only when the dependent data is empty or the user agrees to discard it;
      // otherwise the model and the radio go back to regular. Moving to regular with a lump-sum
      // amount entered needs the same consent, or the radio goes back to irregular. The same
      // listener is attached to employeeShareCheck, so toggling that box reruns this check against
      // the current radio state.
      ActionListener regularListener = new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            ((AllowanceIncome) wageDetails.model).regular = regularRadio.isSelected();
            if (irregularRadio.isSelected()) {
               // Because of short-circuit evaluation, the discard dialog appears only when the
               // travel section, the day count section, the percentage or a work-day box holds
               // data; with all of them empty it is skipped.
               if (CompoLib.isAllClear(wageDetails.travelSection)
                && CompoLib.isAllClear(wageDetails.dayCountSection) && percentField.isClear() && CompoLib.allClear(workdayChecks)
                || MessageDialog.confirmDiscard(EmploymentDetailPanel.this)) {
                  // Clears travel, day count, lunch, percentage and work days, which have no
                  // meaning for irregular work.
                  resetDependentFields();
               } else {
                  ((AllowanceIncome) wageDetails.model).regular = true;
                  regularRadio.setSelected(true);
               }
            } else if (!lumpSumAmountField.isClear() && !MessageDialog.confirmDiscard(EmploymentDetailPanel.this)) {
               ((AllowanceIncome) wageDetails.model).regular = false;
               irregularRadio.setSelected(true);
            }
            // Runs after every branch, including the reverts, so the visible fields follow
            // whichever radio ends up selected.
            updateVisibility();
         }
      };

      // The panel has three grid rows: row 0 holds job and work location, row 1 holds the employer
      // block, row 2 holds an empty filler.
      setBorder(new EmptyBorder(6, 6, 6, 6));
      setLayout(new GridBagLayout());

      wageSectionPanel.setLayout(new BorderLayout());
      employerPanel.setLayout(new GridBagLayout());
      employerPanel.setBorder(createTitledBorder("Arbeitgeber"));
      GridBagConstraints con = new GridBagConstraints();
      con.insets = new Insets(6, 0, 0, 0);
      con.gridx = 0;
      con.gridy = 1;
      con.anchor = GridBagConstraints.NORTHWEST;
      con.weightx = 1;
      // weighty 1 here and on the filler in row 2 let GridBagLayout split the extra height between
      // these two rows.
      con.weighty = 1;
      con.fill = GridBagConstraints.HORIZONTAL;
      add(employerPanel, con);
      wageSectionPanel.setBorder(createTitledBorder(""));
      con = new GridBagConstraints();
      con.insets = new Insets(6, 0, 0, 0);
      con.gridx = 0;
      con.gridy = 0;
      con.anchor = GridBagConstraints.NORTHWEST;
      con.weightx = 1;
      con.fill = GridBagConstraints.HORIZONTAL;
      add(wageSectionPanel, con);
      wageSectionPanel.add(labelColumn, BorderLayout.WEST);
      labelColumn.setLayout(new GridLayout(0, 1));
      labelColumn.add(activityLabel);
      // labelWidth is shared with companyLabel so the label column of the job block lines up with
      // the employer labels below it.
      labelColumn.setPreferredSize(new Dimension(labelWidth, companyLabel.getPreferredSize().height));

      labelColumn.add(postcodeLabel);
      postcodeLabel.setPreferredSize(CompoLib.getCharsSize(postcodeLabel, 8));
      // jobField is final without an initializer, so it must be assigned exactly once here and
      // before it is added to valueColumn.
      jobField = new TextField();
      jobField.setLength(40);

      wageSectionPanel.add(valueColumn, BorderLayout.CENTER);
      valueColumn.setLayout(new GridLayout(0, 1));
      valueColumn.add(jobField);
      valueColumn.add(locationField);

      con = new GridBagConstraints();
      con.insets = new Insets(3, 0, 0, 0);
      con.anchor = GridBagConstraints.WEST;
      con.gridy = 0;
      con.gridx = 0;
      // employerPanel uses column 0 for labels and columns 1 to 2 for fields: company at row 0,
      // name 1, street 2, city 3, phone 4 and salary 5.
      employerPanel.add(companyLabel, con);
      companyLabel.setPreferredSize(new Dimension(labelWidth, companyLabel.getPreferredSize().height));

      con = new GridBagConstraints();
      con.insets = new Insets(0, 0, 0, 5);
      con.anchor = GridBagConstraints.WEST;
      con.gridy = 1;
      con.gridx = 0;
      employerPanel.add(nameLabel, con);
      nameLabel.setPreferredSize(CompoLib.getCharsSize(nameLabel, 8));

      con = new GridBagConstraints();
      con.anchor = GridBagConstraints.WEST;
      con.gridx = 0;
      con.gridy = 3;
      con.insets = new Insets(0, 0, 0, 0);
      employerPanel.add(cityLabel, con);

      con = new GridBagConstraints();
      con.anchor = GridBagConstraints.WEST;
      con.gridy = 2;
      con.gridx = 0;
      employerPanel.add(streetLabel, con);

      con = new GridBagConstraints();
      con.gridwidth = 2;
      con.fill = GridBagConstraints.HORIZONTAL;
      con.anchor = GridBagConstraints.NORTHWEST;
      con.gridy = 3;
      con.gridx = 1;
      employerPanel.add(cityField, con);

      con = new GridBagConstraints();
      con.anchor = GridBagConstraints.WEST;
      con.gridy = 4;
      con.gridx = 0;
      employerPanel.add(phoneLabel, con);

      con = new GridBagConstraints();
      con.gridwidth = 2;
      con.fill = GridBagConstraints.HORIZONTAL;
      con.insets = new Insets(3, 0, 0, 0);
      con.weightx = 1;
      con.anchor = GridBagConstraints.WEST;
      con.gridy = 0;
      con.gridx = 1;
      employerPanel.add(companyField, con);
      companyField.setLength(30);

      con = new GridBagConstraints();
      con.gridwidth = 2;
      con.fill = GridBagConstraints.HORIZONTAL;
      con.anchor = GridBagConstraints.WEST;
      con.gridy = 1;
      con.gridx = 1;
      employerPanel.add(nameField, con);
      nameField.setLength(30);

      con = new GridBagConstraints();
      con.gridwidth = 2;
      con.fill = GridBagConstraints.HORIZONTAL;
      con.anchor = GridBagConstraints.WEST;
      con.gridy = 2;
      con.gridx = 1;
      employerPanel.add(streetField, con);
      streetField.setLength(30);

      con = new GridBagConstraints();
      con.gridwidth = 2;
      con.fill = GridBagConstraints.HORIZONTAL;
      con.anchor = GridBagConstraints.WEST;
      con.gridy = 4;
      con.gridx = 1;
      employerPanel.add(phoneField, con);

      con = new GridBagConstraints();
      con.insets = new Insets(5, 0, 0, 0);
      con.anchor = GridBagConstraints.WEST;
      con.gridy = 5;
      con.gridx = 0;
      employerPanel.add(salaryLabel, con);

      ordinaryPanel = new JPanel();
      FlowLayout pensionLayout = new FlowLayout();
      pensionLayout.setAlignment(FlowLayout.LEFT);
      pensionLayout.setVgap(0);
      pensionLayout.setHgap(0);
      ordinaryPanel.setLayout(pensionLayout);
      // Places the pension box at row 8 across columns 0 to 1, next to the deduction block that
      // occupies column 2 for rows 8 and 9.
      GridBagConstraints deductionCon = new GridBagConstraints();
      deductionCon.anchor = GridBagConstraints.WEST;
      deductionCon.gridwidth = 2;
      deductionCon.gridy = 8;
      deductionCon.gridx = 0;
      GridBagConstraints bb = new GridBagConstraints();
      bb.weightx = 1;
      bb.anchor = GridBagConstraints.WEST;
      bb.fill = GridBagConstraints.HORIZONTAL;
      bb.gridy = 7;
      bb.gridx = 1;
      employerPanel.add(ordinaryPanel, bb);
      employerPanel.add(pensionCheck, deductionCon);
      pensionCheck.setMargin(new Insets(2, 0, 2, 2));
      con = new GridBagConstraints();
      con.gridwidth = 2;
      con.insets = new Insets(5, 0, 0, 0);
      con.fill = GridBagConstraints.HORIZONTAL;
      con.anchor = GridBagConstraints.WEST;
      con.gridy = 5;
      con.gridx = 1;
      // The salary, percentage and seven day boxes share one left-aligned flow row beside
      // salaryLabel at row 5.
      employerPanel.add(workdayPanel, con);
      FlowLayout fla = new FlowLayout();
      fla.setHgap(0);
      fla.setVgap(0);
      fla.setAlignment(FlowLayout.LEFT);
      workdayPanel.setLayout(fla);
      workdayPanel.add(netSalaryField);
      // Leaving the salary field writes the amount into the model and refreshes the deduction
      // display through updateAmounts.
      netSalaryField.addFocusListener(new FocusAdapter() {
         @Override
         public void focusLost(FocusEvent e) {
            updateAmounts();
         }
      });
      netSalaryField.setMaxDigits(8);
      netSalaryField.setLength(8);
      netSalaryField.setToolTipText("Einkommen im Jahr 20## in CHF");
      workdayPanel.add(percentLabel);
      workdayPanel.add(percentField);
      // Limits the workload to 0 to 100 with at most four digits.
      percentField.setMaxDigits(4);
      percentField.setMax(100);
      percentField.setMin(0);
      percentField.setDefaultText("100");
      percentField.setToolTipText("Arbeitspensum in Prozent (max. 100%)");
      // Leaving the percentage field runs the 20% rule in checkPensumLimit at once, not only when
      // the form is confirmed.
      percentField.addFocusListener(new FocusAdapter() {
         @Override
         public void focusLost(FocusEvent e) {
            checkPensumLimit();
         }
      });
      workdayPanel.add(percentSignLabel);
      // Runs on each day box click. At a clear or exactly 100 percentage, no day selection is
      // needed and all seven boxes drop their marking. For any other value, for example 60, the
      // seven boxes are validated as one group with showErrors off, so no message is shown.
      ActionListener recalcListener = new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            // Same boxes in the same order as workdayChecks, rebuilt on each click.
            Validatable[] daysComps = new Validatable[] { mondayCheck, tuesdayCheck, wednesdayCheck, thursdayCheck, fridayCheck, saturdayCheck, sundayCheck };
            if (percentField.isClear() || percentField.getValue() == 100) {
               for (int i = 0; i < daysComps.length; i++)
                  daysComps[i].notYellow();
            } else {
               FormValidator val = new FormValidator(null, new Validatable[][] { daysComps });
               val.showErrors = false;
               val.validate();
            }
         }
      };
      // The short text is the label; the full day name in the tooltip is reused by setNames, so
      // Montag yields the name UnselbstEK.Arbeitstage.Montag.
      mondayCheck.setText("Mo");
      mondayCheck.setToolTipText("Montag");
      workdayPanel.add(mondayCheck);
      mondayCheck.addActionListener(recalcListener);
      tuesdayCheck.setText("Di");
      tuesdayCheck.setToolTipText("Dienstag");
      workdayPanel.add(tuesdayCheck);
      tuesdayCheck.addActionListener(recalcListener);
      wednesdayCheck.setText("Mi");
      wednesdayCheck.setToolTipText("Mittwoch");
      workdayPanel.add(wednesdayCheck);
      wednesdayCheck.addActionListener(recalcListener);
      thursdayCheck.setText("Do");
      thursdayCheck.setToolTipText("Donnerstag");
      workdayPanel.add(thursdayCheck);
      thursdayCheck.addActionListener(recalcListener);
      fridayCheck.setText("Fr");
      fridayCheck.setToolTipText("Freitag");
      workdayPanel.add(fridayCheck);
      fridayCheck.addActionListener(recalcListener);
      saturdayCheck.setText("Sa");
      saturdayCheck.setToolTipText("Samstag");
      workdayPanel.add(saturdayCheck);
      saturdayCheck.addActionListener(recalcListener);
      sundayCheck.setText("So");
      sundayCheck.setToolTipText("Sonntag");
      workdayPanel.add(sundayCheck);
      sundayCheck.addActionListener(recalcListener);
      pensionCheck.setIconTextGap(6);
      pensionCheck.setText("ordentliche Pensionskassenbeiträge");
      // Stacks the Abzug label above a read-only amount; updateAmounts fills it from the model's
      // getDeduction, and updateVisibility shows it only for irregular typeCode 2.
      deductionContainer = new JPanel();
      deductionContainer.setLayout(new BorderLayout());
      deductionHeaderPanel = new JPanel();
      FlowLayout headerLayout = new FlowLayout();
      headerLayout.setVgap(0);
      headerLayout.setHgap(0);
      deductionHeaderPanel.setLayout(headerLayout);
      deductionLabel = new JLabel();
      deductionLabel.setHorizontalAlignment(SwingConstants.CENTER);
      deductionLabel.setText("Abzug");
      deductionHeaderPanel.add(deductionLabel);
      deductionField = new NumField();
      deductionField.setLength(8);
      deductionField.setMaxDigits(8);
      // Disabled because the value is computed, not typed.
      deductionField.setEnabled(false);
      deductionPanel = new JPanel();
      FlowLayout deductionPanelLayout = new FlowLayout();
      deductionPanelLayout.setAlignment(FlowLayout.RIGHT);
      deductionPanelLayout.setVgap(0);
      deductionPanelLayout.setHgap(0);
      deductionPanel.setLayout(deductionPanelLayout);
      deductionPanel.add(deductionField);
      deductionContainer.add(deductionHeaderPanel, BorderLayout.NORTH);
      deductionContainer.add(deductionPanel, BorderLayout.SOUTH);
      con = new GridBagConstraints();
      con.gridheight = 2;
      con.weightx = 1;
      con.anchor = GridBagConstraints.EAST;
      con.gridy = 8;
      con.gridx = 2;
      employerPanel.add(deductionContainer, con);

      regularRadio = new RadioButton();
      regularRadio.setMargin(new Insets(2, 0, 2, 2));
      regimeGroup.add(regularRadio);
      regularRadio.setText("regelmässige Tätigkeit");
      // Calls regularListener only when model.regular differs from the radio, so clicking the
      // radio that is already selected just refreshes visibility. A real change therefore runs
      // updateVisibility twice, once inside regularListener and once here.
      ActionListener radioChangeListener = new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            if (((AllowanceIncome) wageDetails.model).regular != regularRadio.isSelected()) {
               regularListener.actionPerformed(e);
            }
            updateVisibility();
         }
      };
      regularRadio.addActionListener(radioChangeListener);

      irregularRadio = new RadioButton();
      regimeGroup.add(irregularRadio);
      irregularRadio.setText("unregelmässige Tätigkeit");
      irregularRadio.addActionListener(radioChangeListener);

      modePanel = new JPanel();
      modePanel.setLayout(new GridBagLayout());
      GridBagConstraints rbCon = new GridBagConstraints();
      rbCon.gridy = 0;
      rbCon.gridx = 1;
      // The irregular radio sits in column 0 and the regular radio in column 1, so irregular
      // appears on the left.
      modePanel.add(regularRadio, rbCon);
      rbCon = new GridBagConstraints();
      rbCon.gridx = 0;
      rbCon.gridy = 0;
      modePanel.add(irregularRadio, rbCon);

      con = new GridBagConstraints();
      // Starts hidden; only the typeCode 2 branch of updateVisibility shows it, and only for
      // regular work.
      String text = "Diese Erwerbstätigkeit wird der Position 1.1 Haupterwerb zugewiesen.";
      infoLabel = new InfoLabel(text);
      con.gridwidth = 4;
      con.gridx = 0;
      con.gridy = 11;
      employerPanel.add(infoLabel, con);
      infoLabel.setVisible(false);

      // Puts employeeShareCheck in row 11, the cell the info label also uses; the typeCode 2
      // branch hides the share box, and that is the only branch that shows the label.
      deductionCon = new GridBagConstraints();
      deductionCon.gridwidth = 2;
      deductionCon.anchor = GridBagConstraints.WEST;
      deductionCon.gridy = 11;
      deductionCon.gridx = 0;
      // Places the regular and irregular radios at row 9 across four columns, below the pension
      // and deduction rows.
      GridBagConstraints reCon = new GridBagConstraints();
      reCon.anchor = GridBagConstraints.WEST;
      reCon.gridwidth = 4;
      reCon.gridy = 9;
      reCon.gridx = 0;
      employerPanel.add(modePanel, reCon);

      bb = new GridBagConstraints();
      bb.gridwidth = 2;
      bb.fill = GridBagConstraints.BOTH;
      bb.anchor = GridBagConstraints.NORTHWEST;
      bb.gridx = 1;
      bb.gridy = 10;
      employerPanel.add(employeeShareCheck, deductionCon);
      employeeShareCheck.setMargin(new Insets(2, 0, 2, 2));
      // Toggling the share box also reruns the regular and irregular consistency check described
      // at regularListener.
      employeeShareCheck.addActionListener(regularListener);
      employeeShareCheck.setIconTextGap(6);
      employeeShareCheck.setText("Mitarbeiteraktien / -optionen");

      deductionCon = new GridBagConstraints();
      deductionCon.anchor = GridBagConstraints.WEST;
      deductionCon.weightx = 1;
      deductionCon.gridwidth = 3;
      deductionCon.gridy = 12;
      deductionCon.gridx = 0;
      // Row 12 holds the lump-sum box and, beside it, the amount field that updateVisibility shows
      // only for checked, irregular typeCode 2.
      employerPanel.add(lumpSumPanel, deductionCon);
      lumpSumPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      lumpSumPanel.add(lumpSumCheck);
      lumpSumCheck.setMargin(new Insets(2, 0, 2, 5));
      lumpSumCheck.setText("Pauschalspesen");

      con = new GridBagConstraints();
      con.anchor = GridBagConstraints.WEST;
      con.gridwidth = 3;
      con.gridy = 13;
      con.gridx = 0;
      employerPanel.add(companyCarCheck, con);
      companyCarCheck.setMargin(new Insets(2, 0, 2, 2));
      companyCarCheck.setText("Arbeitgeber stellt Geschäftsauto zur Verfügung");
      // Checking the box asks nothing. Unchecking it asks for consent: on refusal the box is
      // checked again, on consent every field-service trip is removed from model.trips. In both
      // cases the owner's tabs are reloaded and the travel costs recalculated from the new state.
      companyCarCheck.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            if (!((CheckBox) e.getSource()).isSelected()) {
               if (!MessageDialog.confirmDiscardDefault())
                  ((CheckBox) e.getSource()).setSelected(true);
               else
                  ((AllowanceIncome) wageDetails.model).trips.removeIf(TravelCostRecord::isFieldService);
            }
            wageDetails.reloadTabs();
            wageDetails.travelSection.costPanel.recalculate();
         }
      });

      lumpSumPanel.add(lumpSumAmountField);
      lumpSumAmountField.setMaxDigits(8);
      lumpSumAmountField.setLength(8);
      // Leaving the amount field pushes it into the model so the deduction display follows it.
      lumpSumAmountField.addFocusListener(new FocusAdapter() {
         @Override
         public void focusLost(FocusEvent e) {
            updateAmounts();
         }
      });

      // Only typeCode 2 gets the extra handling. Unchecking with an amount entered asks for
      // consent; on refusal the box is checked again, otherwise the amount is cleared. Visibility
      // is refreshed only for irregular work, because under regular work the amount field stays
      // hidden either way. updateAmounts runs for every type.
      lumpSumCheck.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            if (((AllowanceIncome) wageDetails.model).typeCode == 2) {
               if (!lumpSumCheck.isSelected()) {
                  // With an empty amount, the else branch clears it again without asking.
                  if (!lumpSumAmountField.isClear() && !MessageDialog.confirmDiscardDefault()) {
                     lumpSumCheck.setSelected(true);
                  } else {
                     lumpSumAmountField.clearValue();
                  }
               }
               if (!regularRadio.isSelected()) {
                  updateVisibility();
               }
            }
            updateAmounts();
         }
      });

      // Filler zum Hochdrücken von oben
      con = new GridBagConstraints();
      // The filler is an empty panel whose only role is to take the row 2 share of extra height.
      con.fill = GridBagConstraints.BOTH;
      con.weighty = 1;
      con.weightx = 1;
      con.gridy = 2;
      con.gridx = 0;
      add(mainPanel, con);
   }

   /**
    * Überprüft ob das Pensum 20% oder weniger ist (dann unregelmässiger Nebenerwerb).
    */
   private void checkPensumLimit() {
      // Runs only with a value entered: 20 triggers it, 21 does not. typeCode 2 offers to switch
      // to irregular, typeCode 1 only shows a notice and keeps the value, and typeCode 5 is left
      // alone.
      if (percentField.hasValue() && percentField.getValue() <= 20) {
         if (((AllowanceIncome) wageDetails.model).typeCode == 2) {
            if (MessageDialog.confirm(wageDetails,
               "Bei einem Pensum von 20% oder weniger muss der Nebenerwerb als unregelmässig erfasst werden. Möchten Sie das jetzt tun?")) {
               // resetDependentFields also clears the percentage, so on both the accept and the
               // refuse path the value of 20 or less is removed.
               resetDependentFields();
               irregularRadio.setSelected(true);
               // Copies the new radio state into model.regular before updateVisibility and the
               // owner's refresh read it.
               saveToModel();
               updateVisibility();
            } else {
               percentField.clearValue();
               // Returns focus to the emptied field so the user enters a higher workload.
               percentField.requestFocusInWindow();
            }
         } else if (((AllowanceIncome) wageDetails.model).typeCode == 1) {
            MessageDialog.showNoticeDefault(
               "Bei einem Pensum von 20% oder weniger muss der Erwerb als unregelmässiger Nebenerwerb erfasst werden.");
         }
      }
   }

   // alles einrichten
   @Override
   public void einrichten() {
      // Typ Haupt- oder Nebenerwerb erfassen
      AllowanceIncome inc = (AllowanceIncome) wageDetails.model;
      // typeCode 0 means no type was chosen yet, so the user must pick one of three values: 1, 2
      // or 5, with 1 preselected.
      if (inc.typeCode == 0) {
         RadioButton rbuHaupterwerb = new RadioButton();
         rbuHaupterwerb.setText("Haupterwerb");
         rbuHaupterwerb.setValue((byte) 1);
         rbuHaupterwerb.setMnemonic('H');
         RadioButton rbuNebenerwerb = new RadioButton();
         rbuNebenerwerb.setText("Nebenerwerb");
         rbuNebenerwerb.setValue((byte) 2);
         rbuNebenerwerb.setMnemonic('N');
         RadioButton rbuVereinfacht = new RadioButton();
         rbuVereinfacht.setText("Bruttolöhne im vereinfachten Verfahren abgerechnet");
         rbuVereinfacht.setValue((byte) 5);
         rbuVereinfacht.setMnemonic('B');
         RadioButton[] buttons = new RadioButton[] { rbuHaupterwerb, rbuNebenerwerb, rbuVereinfacht };
         // The result is narrowed to byte; -1 is taken as cancel. The dialog receives the current
         // helpNr, which the switch below replaces.
         inc.typeCode = (byte) new ChoiceDialog(null, null, "Art der Erwerbstätigkeit erfassen", buttons, (byte) 1, null, helpNr).getResult();
         // On cancel the detail dialog's result is set to false and no widget is filled.
         if (inc.typeCode == -1) {
            ((DetailDialog) wageDetails.parentWin).setResult(false);
            return;
         } else if (inc.typeCode == 1) {
            // A new typeCode 1 income starts with ordinary pension contributions checked.
            inc.pensionPaid = true;
         }
      }
      // New typeCode 2 records start as irregular; existing records keep their stored flag.
      if (((AllowanceIncome) wageDetails.model).typeCode == 2 && ((DetailDialog) wageDetails.parentWin).isNew)
         ((AllowanceIncome) wageDetails.model).regular = false;

      // Sets the help number and the window title per type; any other code, for example 0 left
      // over, shows an error and returns before any field is filled.
      switch (inc.typeCode) {
      case 1:
         helpNr = 44;
         ((DetailDialog) wageDetails.parentWin).setTitle("Haupterwerb (Erfassung)");
         break;
      case 2:
         helpNr = 63;
         ((DetailDialog) wageDetails.parentWin).setTitle("Nebenerwerb (Erfassung)");
         break;
      case 5:
         helpNr = -1;
         ((DetailDialog) wageDetails.parentWin).setTitle("Bruttolöhne im vereinfachten Verfahren abgerechnet (Erfassung)");
         break;
      default:
         MessageDialog.showError("Einkommensart ist undefiniert!");
         return;
      }

      // Both radios are set explicitly, so the pair always reflects model.regular.
      regularRadio.setSelected(inc.regular);
      irregularRadio.setSelected(!inc.regular);
      jobField.setText(inc.job);
      locationField.zipField.setText(inc.locationPostcode);
      locationField.cityField.setText(inc.locationCity);
      companyField.setText(inc.companyName);
      nameField.setText(inc.employeeName);
      streetField.setText(inc.street);
      cityField.zipField.setText(inc.cityPostcode);
      cityField.cityField.setText(inc.cityName);
      phoneField.setText(inc.phone);
      percentField.setValue(inc.percent);
      mondayCheck.setSelected(inc.mondayChecked);
      tuesdayCheck.setSelected(inc.tuesdayChecked);
      wednesdayCheck.setSelected(inc.wednesdayChecked);
      thursdayCheck.setSelected(inc.thursdayChecked);
      fridayCheck.setSelected(inc.fridayChecked);
      saturdayCheck.setSelected(inc.saturdayChecked);
      sundayCheck.setSelected(inc.sundayChecked);
      netSalaryField.setValue(inc.netSalary);
      pensionCheck.setSelected(inc.pensionPaid);
      employeeShareCheck.setSelected(inc.employeeShare);
      lumpSumCheck.setSelected(inc.lumpSum);
      companyCarCheck.setSelected(inc.companyCar);
      // The amount is loaded only for typeCode 2 with lump sum set; in other cases the field keeps
      // its current content.
      if (inc.typeCode == 2 && inc.lumpSum) {
         lumpSumAmountField.setValue(inc.lumpSumAmount);
      }
      // Called last so visibility uses the loaded values; it also writes the salary and lump-sum
      // fields back through updateAmounts and refreshes the owner.
      updateVisibility();
   }

   // Daten modellhaft speichern
   public void saveToModel() {
      // Reverse of the filling in einrichten, field by field, into the same shared model object.
      AllowanceIncome inc = (AllowanceIncome) wageDetails.model;
      inc.job = jobField.getText();
      inc.locationPostcode = locationField.zipField.getText();
      inc.locationCity = locationField.cityField.getText();
      inc.companyName = companyField.getText();
      inc.employeeName = nameField.getText();
      inc.street = streetField.getText();
      inc.cityPostcode = cityField.zipField.getText();
      inc.cityName = cityField.cityField.getText();
      inc.phone = phoneField.getText();
      // The long value is narrowed to int; the field's 0 to 100 range keeps it within bounds.
      inc.percent = (int) percentField.getLongValue();
      inc.mondayChecked = mondayCheck.isSelected();
      inc.tuesdayChecked = tuesdayCheck.isSelected();
      inc.wednesdayChecked = wednesdayCheck.isSelected();
      inc.thursdayChecked = thursdayCheck.isSelected();
      inc.fridayChecked = fridayCheck.isSelected();
      inc.saturdayChecked = saturdayCheck.isSelected();
      inc.sundayChecked = sundayCheck.isSelected();
      inc.netSalary = netSalaryField.getLongValue();
      inc.pensionPaid = pensionCheck.isSelected();
      inc.employeeShare = employeeShareCheck.isSelected();
      inc.lumpSum = lumpSumCheck.isSelected();
      inc.companyCar = companyCarCheck.isSelected();
      inc.regular = regularRadio.isSelected();
      // With the box unchecked, this method leaves the previously stored amount unchanged.
      if (inc.lumpSum) {
         inc.lumpSumAmount = lumpSumAmountField.getLongValue();
      }
   }

   // ok: Daten prüfen und abspeichern (modellhaft)
   @Override
   public boolean abrechnen() {
      // Saves first so every decision below reads the current widget state. checkPensumLimit can
      // then switch typeCode 2 work to irregular and save again, which changes which fields are
      // required.
      saveToModel();
      checkPensumLimit();
      AllowanceIncome inc = (AllowanceIncome) wageDetails.model;
      // The percentage is required for typeCode 1 and regular typeCode 2; otherwise its slot holds
      // null. Job, salary, employer city and work location are always required.
      Validatable[] required = new Validatable[] { jobField, netSalaryField, (((AllowanceIncome) wageDetails.model).typeCode == 1 || (((AllowanceIncome) wageDetails.model).typeCode == 2 && ((AllowanceIncome) wageDetails.model).regular)) ? percentField : null, cityField, locationField };

      // The first group pairs company and name; the second stays empty unless a partial workload
      // needs work days.
      Validatable[][] groups = new Validatable[][] { new Validatable[] { companyField, nameField },
               new Validatable[] {} };

      Validatable[][] lumpSumNotRegular = new Validatable[][] { new Validatable[] { lumpSumCheck, lumpSumAmountField } };

      // Example: 60 makes the seven day boxes a group to validate; 0 or 100 leaves the group
      // empty.
      if (inc.percent > 0 && inc.percent != 100) {
         groups[1] = workdayChecks;
      }
      // The lump-sum pair is validated only for irregular typeCode 2, the only case where the
      // amount field is shown.
      FormValidator validator = new FormValidator(required, groups, (inc.typeCode == 2) && !inc.regular ? lumpSumNotRegular : null);
      // Errors are displayed only when this tab is the selected one; validating while another tab
      // is shown just returns the result.
      validator.showErrors = this == wageDetails.tabs.getSelectedComponent();
      return validator.validate();
   }

   // Je nach Erwerbsart nicht relevante Felder ein- bzw. ausblenden
   private void updateVisibility() {
      int i;
      // Every branch sets the salary label and the visibility of the option boxes, the percentage
      // controls and the work days for its type.
      if (((AllowanceIncome) wageDetails.model).typeCode == 1) {
         salaryLabel.setText("Nettolohn");

         modePanel.setVisible(false);
         employeeShareCheck.setVisible(true);
         lumpSumCheck.setVisible(true);
         companyCarCheck.setVisible(true);
         lumpSumAmountField.setVisible(false);
         percentLabel.setVisible(true);
         percentField.setVisible(true);
         percentSignLabel.setVisible(true);
         for (i = 0; i < workdayChecks.length; i++) {
            workdayChecks[i].setVisible(true);
         }
         // Employee shares are offered only for typeCode 1, and an unchecked box means the other
         // section must be empty. If it holds data and the user refuses to discard it, the box is
         // checked again; otherwise the section is reset. This runs on every visibility refresh
         // for typeCode 1.
         if (!employeeShareCheck.isSelected()) {
            if (!CompoLib.isAllClear(wageDetails.otherSection) && !MessageDialog.confirmDiscard(null)) {
               ((AllowanceIncome) wageDetails.model).employeeShare = true;
               employeeShareCheck.setSelected(true);
            } else {
               wageDetails.otherSection.resetToDefaults();
            }
         }
      } else if (((AllowanceIncome) wageDetails.model).typeCode == 2) {
         salaryLabel.setText("Nettolohn");
         modePanel.setVisible(true);
         employeeShareCheck.setVisible(false);
         lumpSumCheck.setVisible(true);
         // The amount field shows only for lump sum checked and irregular work, for example
         // checked plus irregular; checked plus regular keeps it hidden.
         lumpSumAmountField.setVisible(lumpSumCheck.isSelected() && !regularRadio.isSelected());
         companyCarCheck.setVisible(false);
         // Regular typeCode 2 work shows the info label, the percentage and the work days;
         // irregular work hides all of them.
         boolean isRegular = regularRadio.isSelected();
         infoLabel.setVisible(isRegular);

         percentLabel.setVisible(isRegular);
         percentField.setVisible(isRegular);
         percentSignLabel.setVisible(isRegular);
         for (i = 0; i < workdayChecks.length; i++) {
            workdayChecks[i].setVisible(isRegular);
         }
      } else if (((AllowanceIncome) wageDetails.model).typeCode == 5) {
         // The simplified procedure records gross pay, hides every option box and the regime
         // radios, but keeps the percentage and the work days.
         salaryLabel.setText("Bruttolohn");
         employeeShareCheck.setVisible(false);
         lumpSumCheck.setVisible(false);
         lumpSumAmountField.setVisible(false);
         companyCarCheck.setVisible(false);
         modePanel.setVisible(false);
         percentLabel.setVisible(true);
         percentField.setVisible(true);
         percentSignLabel.setVisible(true);
         for (i = 0; i < workdayChecks.length; i++) {
            workdayChecks[i].setVisible(true);
         }
      }
      // The deduction block appears only for irregular typeCode 2, for every type the same way.
      deductionContainer.setVisible(irregularRadio.isSelected() && ((AllowanceIncome) wageDetails.model).typeCode == 2);
      updateAmounts();
      notifyParent();
   }

   /**
    * Requires the owner to implement IncomeEditor; the constructor only logs a warning when it
    * does not.
    */
   void notifyParent() {
      ((IncomeEditor) wageDetails).refresh();
   }

   // Typ holen: 0 -> undefiniert, 1 -> Haupterwerb, 2 -> Nebenerwerb, 5 ->
   // Bruttolöhne im vereinfachten Verfahren
   @Override
   public byte getTypeCode() {
      // Reads the model, so it reports the type chosen in einrichten, not a value cached in this
      // panel.
      return ((AllowanceIncome) wageDetails.model).typeCode;
   }

   @Override
   public byte getDefaultTypeCode() {
      // 0 is the value that einrichten answers by asking the user for a type.
      return 0;
   }

   /**
    * Writes both amounts into the model before getDeduction runs, so the displayed deduction
    * follows the current field contents even before saveToModel.
    */
   protected void updateAmounts() {
      ((AllowanceIncome) wageDetails.model).netSalary = (long) netSalaryField.getValue();
      ((AllowanceIncome) wageDetails.model).lumpSumAmount = (long) lumpSumAmountField.getValue();
      deductionField.setValue(wageDetails.model.getDeduction());

   }

   @Override
   public boolean canEditAmounts() {
      // False for typeCode 5 and for irregular typeCode 2, true otherwise: typeCode 1 gives true,
      // regular typeCode 2 gives true, irregular typeCode 2 gives false.
      return ((((AllowanceIncome) wageDetails.model).typeCode != 5)
                  && (((AllowanceIncome) wageDetails.model).typeCode != 2
                   || ((AllowanceIncome) wageDetails.model).regular));
   }

   @Override
   public boolean canEditEmployer() {
      // Applies the same rule as canEditAmounts; editing is open for every type except 5 and
      // irregular typeCode 2.
      return ((((AllowanceIncome) wageDetails.model).typeCode != 5)
                  && (((AllowanceIncome) wageDetails.model).typeCode != 2
                   || ((AllowanceIncome) wageDetails.model).regular));
   }

   @Override
   public boolean canEditSchedule() {
      // Applies the same rule as canEditAmounts to the schedule.
      return ((((AllowanceIncome) wageDetails.model).typeCode != 5)
                  && (((AllowanceIncome) wageDetails.model).typeCode != 2
                   || ((AllowanceIncome) wageDetails.model).regular));

   }

   @Override
   public boolean canEditDeductions() {
      // Applies the same rule as canEditAmounts to deductions.
      return ((((AllowanceIncome) wageDetails.model).typeCode != 5)
                  && (((AllowanceIncome) wageDetails.model).typeCode != 2
                   || ((AllowanceIncome) wageDetails.model).regular));
   }

   @Override
   public boolean hasEmployeeShares() {
      // Reads the box, not the model, so it reflects unsaved changes.
      return employeeShareCheck.isSelected();
   }

   @Override
   public void setNames() {
      // Gives each widget a fixed component name, so the panel's controls can be found by name.
      setName("UnselbstEK");
      irregularRadio.setName("UnselbstEK.Unregelm");
      regularRadio.setName("UnselbstEK.Regelm");
      deductionField.setName("UnselbstEK.Abzug");
      jobField.setName("UnselbstEK.Job");
      locationField.setName("UnselbstEK.Arbeitsort");
      companyField.setName("UnselbstEK.Firma");
      nameField.setName("UnselbstEK.Name");
      streetField.setName("UnselbstEK.Strasse");
      cityField.setName("UnselbstEKPLZOrt");
      phoneField.setName("UnselbstEK.Tel");
      percentField.setName("UnselbstEK.Pensum");
      for (int i = 0; i < workdayChecks.length; i++) {
         // Each day name is built from the tooltip set in the constructor, so the two must be
         // changed together.
         workdayChecks[i].setName("UnselbstEK.Arbeitstage." + workdayChecks[i].getToolTipText());
      }
      netSalaryField.setName("UnselbstEK.NettoLohn");
      pensionCheck.setName("UnselbstEK.OrdPenskassBeiträge");
      employeeShareCheck.setName("UnselbstEK.Mitarbeiteraktien");
      lumpSumCheck.setName("UnselbstEK.Spesenvergütung");
      companyCarCheck.setName("UnselbstEK.Geschäftsauto");
      lumpSumAmountField.setName("UnselbstEK.Pauschalspesen.Betrag");
   }

   @Override
   public boolean hasCompanyCar() {
      // Reads the box directly, so the result follows the listener's revert when the user refuses
      // to discard.
      return companyCarCheck.isSelected();
   }

   // Felder leeren, die bei unregelmässiger Tätigkeit nicht erfasst werden
   private void resetDependentFields() {
      // Clears each section's widgets and then syncs its data: travel values are reset, and day
      // count is saved only after clearing so the model takes the empty values.
      CompoLib.clearAllIn(wageDetails.travelSection);
      wageDetails.travelSection.resetValues();
      CompoLib.clearAllIn(wageDetails.dayCountSection);
      wageDetails.dayCountSection.saveToModel();
      CompoLib.clearAllIn(wageDetails.lunchSection);
      // Clearing the lunch widgets alone would leave stored records, so the record list is emptied
      // too.
      wageDetails.lunchSection.getRecordList().clear();
      percentField.clearValue();
      // Clears the day boxes and also removes their validation marking.
      CompoLib.clearAndUnmark(workdayChecks);
   }

   /**
    * Owner of this tab; it provides the shared model, the sibling sections, the tabs and the
    * parent dialog.
    */
   private final WageDetailsPanel wageDetails; // Lohn-Detail-Panel
   /**
    * Holds the regular and irregular radios as one group.
    */
   private final RadioGroup regimeGroup = new RadioGroup();

   private final JPanel employerPanel = new JPanel();
   private JPanel deductionPanel;
   private JPanel deductionHeaderPanel;
   private JPanel ordinaryPanel;
   private RadioButton irregularRadio;
   RadioButton regularRadio;
   InfoLabel infoLabel;
   private JPanel modePanel;
   private NumField deductionField;
   private JLabel deductionLabel;
   private JPanel deductionContainer;
   private final CheckBox pensionCheck = new CheckBox(); // ordentliche Pensionskassenbeiträge

   // - Options --------------------------------------------------------------

   final CheckBox employeeShareCheck = new CheckBox(); // Mitarbeiteraktien / Mitarbeiteroptionen
   private final NumField netSalaryField = new NumField(); // Nettolohn
   private final NumField percentField = new NumField(); // Pensum in %
   private final CheckBox mondayCheck = new CheckBox(); // Arbeitstage
   private final CheckBox tuesdayCheck = new CheckBox();
   private final CheckBox wednesdayCheck = new CheckBox();
   private final CheckBox thursdayCheck = new CheckBox();
   private final CheckBox fridayCheck = new CheckBox();
   private final CheckBox saturdayCheck = new CheckBox();
   private final CheckBox sundayCheck = new CheckBox();

   /**
    * Shared by the visibility loops, the validation group, setNames and the reset, in Monday to
    * Sunday order, the same order as the array in recalcListener.
    */
   final CheckBox[] workdayChecks = new CheckBox[] { mondayCheck, tuesdayCheck, wednesdayCheck, thursdayCheck, fridayCheck, saturdayCheck, sundayCheck };
   private final JPanel wageSectionPanel = new JPanel();
   private final CheckBox lumpSumCheck = new CheckBox();
   private final CheckBox companyCarCheck = new CheckBox();

   // - Panels ---------------------------------------------------------------

   private final JPanel mainPanel = new JPanel();
   private final JPanel workdayPanel = new JPanel();

   // - Labels ---------------------------------------------------------------

   private final JLabel activityLabel = new JLabel("Tätigkeit");
   private final JLabel postcodeLabel = new JLabel("PLZ / Arbeitsort ");
   private final JLabel companyLabel = new JLabel("Firma");
   private final JLabel nameLabel = new JLabel("Name, Vorname"); 
   private final JLabel streetLabel = new JLabel("Strasse");
   private final JLabel cityLabel = new JLabel("PLZ / Ort");
   private final JLabel phoneLabel = new JLabel("Telefon");
   /**
    * The initial text is replaced by updateVisibility for every type.
    */
   private final JLabel salaryLabel = new JLabel("Bruttolohn");
   /**
    * The leading spaces act as padding inside the flow row, before the percentage field.
    */
   private final JLabel percentLabel = new JLabel("                            Pensum  ");
   private final JLabel percentSignLabel = new JLabel(" %  ");

   private final JPanel labelColumn = new JPanel();
   private final TextField jobField;
   private final CityField locationField = new CityField();
   private final JPanel valueColumn = new JPanel();
   private final TextField companyField = new TextField();
   private final TextField nameField = new TextField();
   private final TextField streetField = new TextField();
   private final CityField cityField = new CityField(); // PLZ und Ort Arbeitgeber
   private final PhoneField phoneField = new PhoneField(); // Telefon Nummer

   /**
    * Scaled once for the display and shared by the label column and companyLabel.
    */
   private final int labelWidth = AppUtils.scaleInt(105);
   /**
    * Relevant only for irregular typeCode 2 with lump sum checked; einrichten loads it only in
    * that case.
    */
   private final NumField lumpSumAmountField = new NumField();
   private final JPanel lumpSumPanel = new JPanel();

}
