/*
 * Edits the meal-cost part of a wage record. Two radio buttons choose whether the employer
 * subsidises meals, two numeric fields take work days and shift days, and a read-only field shows
 * the deduction computed from them. einrichten copies the subsidy code and day counts from the
 * host's model into the widgets, fills the total and limits both day fields to the model's working
 * days. saveToModel, which abrechnen also runs, writes them back. Radio actions, and focus loss or
 * key release on either day field, all recompute the total, so it follows every edit.
 */
package ch.beldador.et.ag.income;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.input.NumField;
import ch.beldador.et.lib.panels.ActionSets;

/**
 * Allowance for meal deduction
 */
final class MealAllowancePanel extends ActionSets
{
  /**
   * Makes the two radios exclusive; its selected value, 0 for none and 1 for subsidy, is what
   * saveToModel stores as the model's subsidy code.
   */
  private final RadioGroup buttonGroup = new RadioGroup();
  private final RadioButton noneRadio, subsidyRadio;

  private final JPanel fillerPanel;
  private final JPanel subsidyPanel;

  /**
   * Owner whose model holds the persisted subsidy code and day counts; every load and save goes
   * through host.model.
   */
  private final WageDetailsPanel host;
  private final JPanel mealPanel;
  private final JLabel workdaysLabel = new JLabel(),
                       shiftdaysLabel = new JLabel();

  /**
   * Day counts, each limited to three digits and, once einrichten has run, to the model's working
   * days through setDays.
   */
  final NumField workdaysField = new NumField(),
                 shiftdaysField = new NumField();

  private final JPanel notePanel;

  /**
   * Visible only while computeAllowance has applied a cap; each run of computeAllowance shows or
   * hides it again.
   */
  final JLabel maxLabel = new JLabel(" = Maximalabzug");

  private final JLabel totalLabel = new JLabel();

  /**
   * Disabled display of computeAllowance's result; saveToModel does not write it back, so it is
   * recomputed on every load.
   */
  final NumField totalField = new NumField();

/**
 * Initialize Panel
 */
public MealAllowancePanel(WageDetailsPanel wageDetails)
{
  super();

  host = wageDetails;

  helpNr = 104;
  host.setName("Verpflegung");
  setLayout(new GridBagLayout());

  subsidyPanel = new JPanel();
  subsidyPanel.setLayout(new GridBagLayout());

  GridBagConstraints gridBagConstraints = new GridBagConstraints();
  gridBagConstraints.weightx = 1.0;
  gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
  gridBagConstraints.gridx = 0;
  gridBagConstraints.gridy = 0;
  add(subsidyPanel, gridBagConstraints);
  subsidyPanel.setBorder(createTitledBorder("Unterstützung durch Arbeitgeber"));

  GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
  gridBagConstraints5.anchor = GridBagConstraints.WEST;
  gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
  gridBagConstraints5.weightx = 1.0D;
  gridBagConstraints5.gridy = 0;
  gridBagConstraints5.gridx = 0;

  noneRadio = new RadioButton();
  // The values 0 and 1 match the index computeAllowance uses into its rate and cap tables, 0 when
  // no subsidy is selected.
  noneRadio.setValue((byte) 0);
  noneRadio.setText("keine");

  subsidyPanel.add(noneRadio, gridBagConstraints5);

  GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
  gridBagConstraints6.anchor = GridBagConstraints.WEST;
  gridBagConstraints6.gridy = 1;
  gridBagConstraints6.gridx = 0;

  subsidyRadio = new RadioButton();
  subsidyRadio.setValue((byte) 1);
  subsidyRadio.setText("Verbilligung durch Arbeitgeber/Kantine");

  subsidyPanel.add(subsidyRadio, gridBagConstraints6);

  // Row 20 with vertical weight places the filler below every other row and gives it the spare
  // height, which keeps the sections at the top.
  GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
  gridBagConstraints3.weighty = 1.0;
  gridBagConstraints3.gridy = 20;
  gridBagConstraints3.gridx = 0;

  mealPanel = new JPanel();

  GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
  gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
  gridBagConstraints2.weightx = 1.0D;
  gridBagConstraints2.gridy = 1;
  gridBagConstraints2.gridx = 0;
  add(mealPanel, gridBagConstraints2);

  mealPanel.setLayout(new GridBagLayout());
  mealPanel.setBorder(createTitledBorder("Verpflegung"));

  GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
  gridBagConstraints1.ipadx = 20;
  gridBagConstraints1.insets = new Insets(0, 0, 0, 0);
  gridBagConstraints1.weightx = 0.0D;
  gridBagConstraints1.anchor = GridBagConstraints.WEST;
  gridBagConstraints1.gridy = 0;
  gridBagConstraints1.gridx = 0;

  mealPanel.add(workdaysLabel, gridBagConstraints1);
  workdaysLabel.setText("Arbeitstage");

  GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
  gridBagConstraints8.anchor = GridBagConstraints.WEST;
  gridBagConstraints8.gridy = 1;
  gridBagConstraints8.gridx = 0;

  GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
  gridBagConstraints7.anchor = GridBagConstraints.WEST;
  gridBagConstraints7.gridy = 0;
  gridBagConstraints7.gridx = 1;

  mealPanel.add(workdaysField, gridBagConstraints7);
  workdaysField.setFieldWidth(6);
  workdaysField.setMaxDigits(3);
  workdaysField.setToolTipText("Arbeitstage im Jahr 20##");
  mealPanel.add(shiftdaysLabel, gridBagConstraints8);
  shiftdaysLabel.setText("Schichttage");

  notePanel = new JPanel();
  notePanel.setLayout(new GridBagLayout());

  GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
  gridBagConstraints4.anchor = GridBagConstraints.WEST;
  gridBagConstraints4.fill = GridBagConstraints.BOTH;
  gridBagConstraints4.weightx = 1.0D;
  gridBagConstraints4.gridx = 0;
  gridBagConstraints4.gridy = 2;
  add(notePanel, gridBagConstraints4);
  notePanel.setBorder(createTitledBorder("Hinweis"));

  // Read-only, unfocusable hint; with a null background it takes its parent's background.
  JTextPane pane = new JTextPane();
  pane.setBackground(null);
  pane.setText("Arbeitstage: 1 Jahr = 220 Tage");
  pane.setFocusable(false);
  pane.setEditable(false);

  GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
  gridBagConstraints17.weightx = 1.0;
  gridBagConstraints17.fill = GridBagConstraints.BOTH;
  gridBagConstraints17.anchor = GridBagConstraints.NORTHWEST;
  gridBagConstraints17.gridy = 0;
  gridBagConstraints17.gridx = 0;
  notePanel.add(pane, gridBagConstraints17);

  GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
  gridBagConstraints18.anchor = GridBagConstraints.WEST;
  gridBagConstraints18.gridy = 1;
  gridBagConstraints18.gridx = 1;

  mealPanel.add(shiftdaysField, gridBagConstraints18);
  shiftdaysField.setFieldWidth(6);
  shiftdaysField.setMaxDigits(3);
  shiftdaysField.setToolTipText("Arbeitstage im Jahr 20##");

  GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
  gridBagConstraints19.ipadx = 20;
  gridBagConstraints19.anchor = GridBagConstraints.WEST;
  gridBagConstraints19.gridy = 2;
  gridBagConstraints19.gridx = 0;

  mealPanel.add(totalLabel, gridBagConstraints19);
  totalLabel.setText("Total Verpflegungskosten");
  totalField.setFieldWidth(6);
  totalField.setEnabled(false);

  GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
  gridBagConstraints20.anchor = GridBagConstraints.WEST;
  gridBagConstraints20.gridy = 2;
  gridBagConstraints20.gridx = 1;

  mealPanel.add(totalField, gridBagConstraints20);

  GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
  gridBagConstraints21.anchor = GridBagConstraints.WEST;
  gridBagConstraints21.gridy = 2;
  gridBagConstraints21.gridx = 2;
  mealPanel.add(maxLabel, gridBagConstraints21);

  GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
  gridBagConstraints22.gridy = 1;
  gridBagConstraints22.gridx = 2;
  gridBagConstraints22.weightx = 1.0;
  mealPanel.add(new JPanel(), gridBagConstraints22);

  fillerPanel = new JPanel();
  fillerPanel.setLayout(new GridBagLayout());

  add(fillerPanel, gridBagConstraints3);
  // Listeners are attached only after every field and radio exists, because the handlers read
  // them.
  addListeners();
}

/**
 * Groups the radios and wires every input to recompute the total field.
 */
void addListeners()
{
  buttonGroup.add(noneRadio);
  buttonGroup.add(subsidyRadio);

  // Switching subsidy changes the daily rate and cap for work days, so the total is recomputed at
  // once.
  buttonGroup.addActionListener(new ActionListener()
    {@Override
       public void actionPerformed(ActionEvent evt)
       {
         totalField.setValue(computeAllowance());
       }/* actionperformed */
    });

  // The same focus adapter and key adapter serve both day fields, so either field's edits refresh
  // the total.
  FocusAdapter focusAdapter = new FocusAdapter()
    {@Override
       public void focusLost(FocusEvent evt)
       {
         totalField.setValue(computeAllowance());
       }/* focuslost */
    };

  KeyAdapter keyAdapter = new KeyAdapter()
    {@Override
       public void keyReleased(KeyEvent evt)
       {
         totalField.setValue(computeAllowance());
       }/* keyreleased */
    };

  workdaysField.addFocusListener(focusAdapter);
  workdaysField.addKeyListener(keyAdapter);
  shiftdaysField.addFocusListener(focusAdapter);
  shiftdaysField.addKeyListener(keyAdapter);
}

@Override
public void einrichten()
{
  // The radio must be selected before computeAllowance runs, because the rate and cap are chosen
  // from noneRadio's state.
  buttonGroup.getButton(host.model.subsidy).setSelected(true);

  workdaysField.setValue(host.model.workDays);
  shiftdaysField.setValue(host.model.shiftDays);

  totalField.setValue(computeAllowance());
  // Sets the upper bound of both day fields to the model's working days after the values are
  // loaded.
  loadDays();
}

public void saveToModel()
{
  host.model.subsidy = buttonGroup.getSelectedValue();
  host.model.workDays = (int) workdaysField.getValue();
  host.model.shiftDays = (int) shiftdaysField.getValue();
}

@Override
public boolean abrechnen()
{
  // Copies the widgets into the model and always reports success; nothing here validates the
  // counts.
  saveToModel();
  return true;
}

/** limits both day fields to the given number of days */
public void setDays(int tdays)
{
  // Both fields share one maximum, so neither count alone can exceed tdays.
  workdaysField.setMax(tdays);
  shiftdaysField.setMax(tdays);
}/* setdays */

private void loadDays()
{
  setDays(host.model.getWorkingDays());
}/* loaddays */

/**
 * Larger of the two counts, e.g. 120 work days and 80 shift days give 120.
 */
public int getMaxDays()
{
  return (int) Math.max(workdaysField.getValue(), shiftdaysField.getValue());
}/* getmaxdays */

/**
 * Sum of the two counts; 120 work days and 80 shift days give 200.
 */
public int getTotalDays()
{
  return (int) (workdaysField.getLongValue() + shiftdaysField.getLongValue());
}/* gettotaldays */

/**
 * Work days are charged at 15 per day and capped at 3200, or at 7.5 per day and capped at 1600
 * when meals are subsidised. Shift days always use 15 per day and the 3200 cap. The sum is then
 * capped at 3200.
 */
public double computeAllowance()
{
  double allowance = 0;
  // Index 0 holds the unsubsidised rate and cap, index 1 the subsidised ones.
  final double[] maxDeduction = new double[] { 3200, 1600 };
  final double[] dailyCharge = new double[] { 15, 7.5 };
  boolean maxApplied = false;

  // index 0: no employer subsidy, index 1: subsidised meals
  if ( workdaysField.getParsedValue(true) > 0 )
  {
    // Example: 250 unsubsidised work days give 3750, above 3200, so the cap applies. 200
    // subsidised days give 1500, below 1600, so 1500 is kept.
    if ( (int) workdaysField.getParsedValue(true)
        * dailyCharge[noneRadio.isSelected() ? 0
        : 1] > maxDeduction[noneRadio.isSelected() ?
        0
        : 1] )
    {
      allowance = maxDeduction[noneRadio.isSelected() ? 0
          : 1];
      maxApplied = true;
    }
    else
    allowance = (int) workdaysField.getParsedValue(true)
        * dailyCharge[noneRadio.isSelected() ? 0
        : 1];
  }

  // Shift days ignore the subsidy choice. When they alone exceed 3200, for example 220 days at 15
  // giving 3300, the allowance becomes 3200 in place of the work-day amount rather than adding to
  // it.
  if ( shiftdaysField.getParsedValue(true) > 0 )
  {
    if ( (int) shiftdaysField.getParsedValue(true)
        * dailyCharge[0] > maxDeduction[0] )
    {
      allowance = maxDeduction[0];
      maxApplied = true;
    }
    else
    allowance += (int) shiftdaysField.getParsedValue(true)
    * dailyCharge[0];
  }

  // cap the total at the maximum deduction
  if ( allowance > maxDeduction[0] )
  {
    // Example: 150 unsubsidised work days give 2250, and 80 shift days add 1200. The sum of 3450
    // is cut to 3200 and the maximum label is shown.
    allowance = maxDeduction[0];
    maxApplied = true;
  }

  maxLabel.setVisible(maxApplied); // automatic hide if maximum not applied
  return allowance;
}/* computeallowance */

/**
 * Gives the panel and each input a dotted name under the same prefix the constructor also gives
 * the host, so every widget can be found by name.
 */
@Override
public void setNames()
{
  final String prefix = "Verpflegung";
  setName(prefix);
  workdaysField.setName(prefix + ".Arbeitstage");
  shiftdaysField.setName(prefix + ".Schichttage");
  totalField.setName(prefix + ".Total");
  maxLabel.setName(prefix + ".Maximum");
  noneRadio.setName(prefix + ".Keine");
  subsidyRadio.setName(prefix + ".Verbilligung");
}
}
