/*
 * Lets the user answer two yes/no questions, about securities or account balances and about
 * lottery or gaming winnings, and shows the follow-up sections only while at least one answer is
 * Ja. The constructor builds the layout and then wires listeners. einrichten copies the state of
 * TaxData.AppContext.securities into the controls, and abrechnen writes the control state back and
 * validates it. The radio groups and the four option checkboxes share that securities list through
 * their listeners: switching everything to Nein, or unticking an option, clears the related stored
 * data once the user confirms. updateVisibility runs after every restore and every radio change,
 * and it also moves the frame's current panel index.
 */
package ch.beldador.et.ag.ui.masks.securities;

import ch.beldador.compos.CheckBox;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.SecuritiesList;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.dialogs.AbstractFraMain;
import ch.beldador.et.lib.dialogs.HelpButton;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.panels.ActionSets.ActionId;
import ch.beldador.et.lib.panels.PanelRegistry;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

/**
 * Maske fuer die Angabe, ob Wertschriften, Guthaben oder Lotteriegewinne vorhanden sind.
 */
public class WertschriftenPanel extends ActionSets {

  /**
   * Stays empty until initListeners adds wahlNein and wahlJa to it; abrechnen treats Ja as chosen
   * only when its selected value equals JA_VALUE.
   */
  private final RadioGroup wahlGroup = new RadioGroup();
  private final JPanel mainPanel = new JPanel();
  private final RadioButton wahlJa = new RadioButton();
  private final RadioButton wahlNein = new RadioButton();
  /**
   * Holds lottoJa and lottoNein once initListeners has run; abrechnen reads it the same way as
   * wahlGroup.
   */
  private final RadioGroup lottoGroup = new RadioGroup();
  private final RadioButton lottoJa = new RadioButton();
  private final RadioButton lottoNein = new RadioButton();
  private final JPanel lottoPanel = new JPanel();
  private final JPanel wahlPanel = new JPanel();
  /**
   * Round-trips through SecuritiesList.flagRecalc in einrichten and abrechnen.
   */
  private final CheckBox depotBankBox = new CheckBox();
  private final HelpButton info1 = new HelpButton("Info", null, 8);
  private final HelpButton info2 = new HelpButton("Info", null, 9);
  private final JPanel belegPanel = new JPanel();
  private final JPanel depotPanel = new JPanel();
  /**
   * Round-trips through SecuritiesList.skipZero.
   */
  private final CheckBox nutzniessungBox = new CheckBox();
  private final JPanel nutzniessungPanel = new JPanel();
  private final JPanel beteiligungPanel = new JPanel();
  /**
   * Round-trips through SecuritiesList.flagSorted.
   */
  private final CheckBox beteiligungBox = new CheckBox();
  private final JPanel keinePanel = new JPanel();
  /**
   * Confirmation that nothing is owned; updateVisibility shows it only while neither Ja button is
   * selected.
   */
  private final CheckBox keineBox = new CheckBox();
  private final JPanel steuerPanel = new JPanel();
  /**
   * Round-trips through isFlatTaxCreditClaimed and setFlatTaxCreditClaimed.
   */
  private final CheckBox steuerBox = new CheckBox();
  private final JPanel kursPanel = new JPanel();

  /**
   * Values attached to the Ja and Nein buttons of both groups; resetOnSwitchOff and abrechnen
   * compare against JA_VALUE to find the Ja button or answer.
   */
  private static final byte JA_VALUE = 1;
  private static final byte NEIN_VALUE = 0;

  /**
   * Lays out a one-column grid with rows 0 to 9 for the questions and sections, plus a filler at
   * row 20, then attaches the listeners.
   */
  public WertschriftenPanel() {

    this.setLayout(new GridBagLayout());

    /* Ja/Nein - Wahl- und Lotteriegewinne */

    JTextPane hinweis1 = new JTextPane();
    hinweis1.setBackground(null);
    hinweis1.setText("Hatten Sie Wertschriften, Guthaben (z.B. Bank-/Postkonto)");
    hinweis1.setFocusable(false);
    hinweis1.setEditable(false);
    AppUtils.stylePane(hinweis1);
    // Row 0 holds the first question; weightx 1.0 with HORIZONTAL fill stretches it across the
    // panel width.
    this.add(hinweis1, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
              GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0,
                        0, 0), 0, 0));

    this.add(wahlPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
              GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0,
                        0, 0), 0, 0));
    wahlPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    // Outer 2-pixel empty border around an etched frame, so the radio pair sits in a box slightly
    // inset from its neighbours.
    wahlPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
              .createEmptyBorder(2, 2, 2, 2), BorderFactory.createCompoundBorder(
              BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(0, 0,
                        0, 0))));
    wahlPanel.add(wahlJa);
    wahlJa.setText("Ja");
    wahlJa.setValue(JA_VALUE);
    // The 10-pixel right margin separates Ja from Nein in the FlowLayout row.
    wahlJa.setMargin(new Insets(2, 2, 2, 10));
    wahlPanel.add(wahlNein);
    wahlNein.setText("Nein");
    wahlNein.setValue(NEIN_VALUE);

    JTextPane hinweis2 = new JTextPane();
    hinweis2.setBackground(null);
    hinweis2.setText("Hatten Sie Gewinne aus Lotterie-, Los- oder Geschicklichkeitsspielen im In- oder Ausland?");
    hinweis2.setFocusable(false);
    hinweis2.setEditable(false);
    AppUtils.stylePane(hinweis2);
    this.add(hinweis2, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
              GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0,
                        0, 0), 0, 0));

    this.add(lottoPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
              GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0,
                        0, 0), 0, 0));
    lottoPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    lottoPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
              .createEmptyBorder(2, 2, 2, 2), BorderFactory.createCompoundBorder(
              BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(0, 0,
                        0, 0))));
    lottoPanel.add(lottoJa);
    lottoJa.setText("Ja");
    lottoJa.setValue(JA_VALUE);
    lottoJa.setMargin(new Insets(2, 2, 2, 10));
    lottoPanel.add(lottoNein);
    lottoNein.setText("Nein");
    lottoNein.setValue(NEIN_VALUE);

    /* Belege */

    belegPanel.setLayout(new BorderLayout());
    GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
    gridBagConstraints9.anchor = GridBagConstraints.WEST;
    gridBagConstraints9.fill = GridBagConstraints.BOTH;
    gridBagConstraints9.weightx = 1.0D;
    gridBagConstraints9.gridx = 0;
    gridBagConstraints9.gridy = 4;
    // Row 4 holds the Belege notice, which is hidden together with the other follow-up sections.
    this.add(belegPanel, gridBagConstraints9);
    belegPanel.setBorder(createTitledBorder("Belege"));
    GridBagConstraints gridBagConstraints35 = new GridBagConstraints();
    gridBagConstraints35.anchor = GridBagConstraints.WEST;
    gridBagConstraints35.weightx = 1.0D;
    gridBagConstraints35.gridy = 2;
    gridBagConstraints35.gridx = 0;

    JTextArea hinweis4 = new JTextArea();
    hinweis4.setEditable(false);
    hinweis4.setWrapStyleWord(true);
    hinweis4.setLineWrap(true);
    hinweis4.setBackground(null);
    hinweis4.setWrapStyleWord(true);
    hinweis4.setText("Bitte Kopien einreichen. Die Belege werden aus Verfahrensgründen "
              + "nicht retourniert.");

    GridBagConstraints gridBagConstraints91 = new GridBagConstraints();
    gridBagConstraints91.anchor = GridBagConstraints.WEST;
    gridBagConstraints91.fill = GridBagConstraints.BOTH;
    gridBagConstraints91.gridx = 0;
    gridBagConstraints91.gridy = 0;
    // BorderLayout.CENTER lets the wrapping text area take the full panel width so its line wrap
    // follows the panel size.
    belegPanel.add(hinweis4, BorderLayout.CENTER);

    depotPanel.setLayout(new GridBagLayout());
    GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
    gridBagConstraints15.anchor = GridBagConstraints.WEST;
    gridBagConstraints15.fill = GridBagConstraints.BOTH;
    gridBagConstraints15.weightx = 1.0D;
    gridBagConstraints15.gridx = 0;
    gridBagConstraints15.gridy = 5;
    // Row 5 holds the depot section; keinePanel is placed in the same row, and updateVisibility
    // never shows both depotPanel and keineBox at once.
    this.add(depotPanel, gridBagConstraints15);
    depotPanel.setBorder(createTitledBorder("Wertschriften in Depots"));
    GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
    gridBagConstraints16.weightx = 1.0D;
    gridBagConstraints16.anchor = GridBagConstraints.WEST;
    gridBagConstraints16.gridy = 0;
    gridBagConstraints16.gridx = 0;
    depotPanel.add(depotBankBox, gridBagConstraints16);
    depotBankBox.setText("Möglichkeit für Vermerk der Depot-Bank erwünscht");
    GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
    gridBagConstraints17.gridy = 0;
    gridBagConstraints17.gridx = 1;
    // Column 1 puts the help button directly to the right of the checkbox, which takes the spare
    // width through weightx 1.0.
    depotPanel.add(info1, gridBagConstraints17);

    /* Pauschale Steueranrechnung auslaendischer Zins */

    steuerPanel.setLayout(new BorderLayout());
    steuerPanel.setBorder(createTitledBorder("Pauschale Steueranrechnung auf ausländischen Zinsen"));
    steuerBox
              .setText("<html>Geltendmachung der Pauschalen Steueranrechnung auf ausländischen Zinsen (Rückerstattung nur mit Bescheinigung des Quellensteuerabzuges möglich)</html>");
    // The html wrapper lets the long checkbox label wrap instead of forcing a wide panel.
    steuerPanel.add(steuerBox, BorderLayout.CENTER);

    GridBagConstraints c6 = new GridBagConstraints();
    c6.anchor = GridBagConstraints.WEST;
    c6.fill = GridBagConstraints.BOTH;
    c6.weightx = 1.0D;
    c6.gridx = 0;
    c6.gridy = 6;
    // Row 6 holds the flat tax credit section.
    this.add(steuerPanel, c6);

    /* Nutzniessung */

    nutzniessungPanel.setLayout(new GridBagLayout());
    GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
    gridBagConstraints13.anchor = GridBagConstraints.WEST;
    gridBagConstraints13.fill = GridBagConstraints.BOTH;
    gridBagConstraints13.weightx = 1.0D;
    gridBagConstraints13.gridx = 0;
    gridBagConstraints13.gridy = 7;
    // Row 7 holds the usufruct section.
    this.add(nutzniessungPanel, gridBagConstraints13);
    nutzniessungPanel.setBorder(createTitledBorder("Nutzniessung"));
    GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
    gridBagConstraints14.weightx = 1.0D;
    gridBagConstraints14.anchor = GridBagConstraints.WEST;
    gridBagConstraints14.gridy = 0;
    gridBagConstraints14.gridx = 0;
    nutzniessungPanel.add(nutzniessungBox, gridBagConstraints14);
    nutzniessungBox.setText("Positionen nur zur Nutzniessung (im Eigentum Dritter)");

    /* Beteiligungen */

    beteiligungPanel.setLayout(new GridBagLayout());
    GridBagConstraints gridBagConstraints111 = new GridBagConstraints();
    gridBagConstraints111.anchor = GridBagConstraints.WEST;
    gridBagConstraints111.fill = GridBagConstraints.BOTH;
    gridBagConstraints111.weightx = 1.0D;
    gridBagConstraints111.gridx = 0;
    gridBagConstraints111.gridy = 8;
    // Row 8 holds the qualified shareholding section.
    this.add(beteiligungPanel, gridBagConstraints111);
    beteiligungPanel.setBorder(createTitledBorder("Qualifizierte Beteiligung an kotierter Gesellschaft"));
    GridBagConstraints gridBagConstraints121 = new GridBagConstraints();
    gridBagConstraints121.weightx = 1.0D;
    gridBagConstraints121.anchor = GridBagConstraints.WEST;
    gridBagConstraints121.gridy = 0;
    gridBagConstraints121.gridx = 0;
    beteiligungPanel.add(beteiligungBox, gridBagConstraints121);
    beteiligungBox
              .setText("Besitz einer mindestens zehnprozentigen Beteiligung an einer börsenkotierten Gesellschaft");

    /* Kursliste */

    kursPanel.setLayout(new GridBagLayout());
    GridBagConstraints c9 = new GridBagConstraints();
    c9.anchor = GridBagConstraints.WEST;
    c9.fill = GridBagConstraints.BOTH;
    c9.weightx = 1.0D;
    c9.gridx = 0;
    c9.gridy = 9;
    // Row 9 holds the price list hint, the last follow-up section.
    this.add(kursPanel, c9);
    kursPanel.setBorder(createTitledBorder());

    JTextPane hinweis6 = new JTextPane();
    hinweis6.setBackground(null);
    hinweis6.setText("hinweis1");
    hinweis6
              .setText("Bitte verwenden Sie die integrierte Kursliste für in der Schweiz gehandelte Wertschriften.");
    hinweis6.setFocusable(false);
    hinweis6.setEditable(false);
    AppUtils.stylePane(hinweis6);
    GridBagConstraints gbc7 = new GridBagConstraints();
    // Spans both columns so the hint text runs above the label and help button of the next row.
    gbc7.gridwidth = 2;
    gbc7.weightx = 1.0;
    gbc7.fill = GridBagConstraints.BOTH;
    gbc7.anchor = GridBagConstraints.WEST;
    gbc7.gridx = 0;
    gbc7.gridy = 0;
    kursPanel.add(hinweis6, gbc7);

    JLabel l1 = new JLabel("Nähere Informationen dazu");
    AppUtils.styleLabel(l1);
    GridBagConstraints c10 = new GridBagConstraints();
    c10.weightx = 0.0;
    c10.fill = GridBagConstraints.BOTH;
    c10.anchor = GridBagConstraints.WEST;
    c10.gridx = 0;
    c10.gridy = 1;
    kursPanel.add(l1, c10);

    GridBagConstraints c11 = new GridBagConstraints();
    // 10-pixel left inset separates info2 from its label; weightx 1.0 gives the spare width to
    // this cell so the label keeps its preferred size.
    c11.insets = new Insets(0, 10, 0, 0);
    c11.anchor = GridBagConstraints.WEST;
    c11.weightx = 1.0;
    c11.gridy = 1;
    c11.gridx = 1;
    kursPanel.add(info2, c11);

    /* keine Wertschriften */

    GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.weightx = 1.0D;
    gridBagConstraints2.fill = GridBagConstraints.BOTH;
    gridBagConstraints2.gridx = 0;
    gridBagConstraints2.gridy = 5;
    // Shares row 5 with depotPanel; the panel itself stays visible, and only keineBox is toggled
    // by updateVisibility.
    this.add(keinePanel, gridBagConstraints2);

    keinePanel.setLayout(new BorderLayout());
    keinePanel.add(keineBox, BorderLayout.WEST);
    keineBox.setText("Ich bestätige keine Guthaben, Wertschriften oder Lotteriegewinne zu haben");

    GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
    gridBagConstraints18.weighty = 1.0D;
    gridBagConstraints18.gridy = 20;
    gridBagConstraints18.gridx = 0;
    // Row 20 with weighty 1.0 takes all extra vertical space, which keeps rows 0 to 9 packed at
    // the top; the unused rows between them have no height.
    this.add(mainPanel, gridBagConstraints18);
    mainPanel.setLayout(new GridBagLayout());

    // Runs after every control exists, because the listeners refer to the radio buttons, boxes and
    // panels.
    initListeners();
  }

  /**
   * Reset, wenn keine der beiden Ja-Auswahlen mehr gewaehlt ist
   * 
   * @param group
   *          RadioGroup auf die sich die Aenderung bezieht
   * @param panel
   *          JPanel, ueber dem der Warndialog angezeigt wird
   */

  private final void resetOnSwitchOff(RadioGroup group, JPanel panel) {
    // Does nothing while either Ja is still selected, so switching only one of the two questions
    // to Nein keeps all data.
    if (!(wahlJa.isSelected() || lottoJa.isSelected())) {
      // && binds tighter than ||, so the confirm dialog appears only when data exists: an empty
      // list, a remark without text and three clear boxes clear silently. If the dialog is
      // declined, the Ja button of the changed group is selected again, undoing the switch.
      if (TaxData.AppContext.securities.isEmpty() && !TaxData.AppContext.securities.getBemerkung()
                .hasText() && nutzniessungBox.isClear() && depotBankBox.isClear()
                && beteiligungBox.isClear()
                || MessageDialog.confirm(panel,
                          "Beim Wechsel werden alle Wertschriften gelöscht!\n"
                                    + "Wollen Sie wechseln?")) {
        nutzniessungBox.clearValue();
        depotBankBox.clearValue();
        beteiligungBox.clearValue();
        // steuerBox is cleared as well, although it is not part of the silent-clear check above.
        steuerBox.clearValue();

        TaxData.AppContext.securities.clear();
        // Clearing the list alone would keep the remark, so its text is emptied separately.
        TaxData.AppContext.securities.getBemerkung().setText("");
      }

      else
        group.getButton(JA_VALUE).setSelected(true);
    }
  }

  /**
   * Initialisieren aller verwendeter Listener und RadioGruppen
   */

  private void initListeners() {

    /* Wertschriften */

    wahlGroup.add(wahlNein);
    // initListeners is the only place that fills the groups, so before it runs getButton and
    // getSelectedValue have no buttons to work with.
    wahlGroup.add(wahlJa);
    wahlGroup.addActionListener(new ActionListener() {
      @Override
	public void actionPerformed(ActionEvent e) {
        // The reset runs first because it may reselect Ja; ja and the visibility are computed
        // afterwards so they reflect any such revert.
        resetOnSwitchOff(wahlGroup, wahlPanel);
        // ja is true when either question is answered Ja, for example Nein plus lottoJa gives
        // true.
        TaxData.AppContext.securities.ja = wahlJa.isSelected() || lottoJa.isSelected();
        updateVisibility();
      }
    });

    /* Lotto Panel */

    lottoGroup.add(lottoJa);
    lottoGroup.add(lottoNein);
    lottoGroup.addActionListener(new ActionListener() {
      @Override
	public void actionPerformed(ActionEvent e) {
        resetOnSwitchOff(lottoGroup, lottoPanel);
        TaxData.AppContext.securities.ja = wahlJa.isSelected() || lottoJa.isSelected();
        updateVisibility();
      }
    });

    /* Depotbank */

    depotBankBox.addActionListener(new ActionListener() {
      @Override
	public void actionPerformed(ActionEvent e) {
        // Only unticking matters; ticking the box changes no stored data.
        if (!depotBankBox.isSelected()) {
          // Asks only when depot-bank notes exist; if the user declines, the tick is restored and
          // the notes stay.
          if (TaxData.AppContext.securities.hasDepotBank()
                    && !MessageDialog.confirm(
                              depotBankBox,
                              "Beim Wechsel werden die Vermerke der "
                                        + "Depot-Banken gelöscht.\nWollen Sie wechseln?")) {
            depotBankBox.setSelected(true);
          }
          else {
            // Reached when there were no depot-bank notes or the user confirmed, so clearDepotBank
            // runs in both cases.
            TaxData.AppContext.securities.clearDepotBank();
          }
        }
      }
    });

    /* Besitz einer mindestens zehnprozentigen Beteiligung an einer */
    /* boersenkotierten Gesellschaft */

    beteiligungBox.addActionListener(new ActionListener() {
      @Override
	public void actionPerformed(ActionEvent e) {
        if (!beteiligungBox.isSelected()) {
          // Same pattern as the depot box: with stock options recorded and the dialog declined,
          // the box is ticked again.
          if (TaxData.AppContext.securities.hasAktieOption()
                    && !MessageDialog
                              .confirm(
                                        beteiligungBox,
                                        "Beim Wechsel werden die qualifizierten Beteiligungen "
                                                  + "bei börsenkotierten Gesellschaften gelöscht.\nWollen Sie wechseln?")) {
            beteiligungBox.setSelected(true);
          }
          else {
            // Runs after confirmation or when hasAktieOption is false.
            TaxData.AppContext.securities.resetAktieOptions();
          }
        }
      }
    });

    /* Pauschale Steueranrechnung auslaendischer Zins */

    steuerBox.addActionListener(new ActionListener() {
      @Override
	public void actionPerformed(ActionEvent e) {
        if (!steuerBox.isSelected()) {
          // Asks only when hasPending reports affected positions; declining restores the tick.
          if (TaxData.AppContext.securities.hasPending()
                    && !MessageDialog.confirm(
                              steuerBox,
                              "Beim Wechsel werden die pauschale Steueranrechnungen "
                                        + "bei betroffenen Wertschriften gelöscht.\nWollen Sie wechseln?")) {
            steuerBox.setSelected(true);
          }
          else {
            // Runs after confirmation or when nothing is pending, resetting the positions' flat
            // tax credit data.
            TaxData.AppContext.securities.resetPositions();
          }
        }
      }
    });
  }

  /**
   * Diese Methode wird aufgerufen um die Masken zu initialisieren.
   */

  @Override
  public void einrichten() {

    helpNr = 8;

    // Reads from the shared securities list that the listeners and abrechnen also modify.
    SecuritiesList u = TaxData.AppContext.securities;

    // Each radio pair is set from one boolean so that exactly one of Ja or Nein ends up selected;
    // the depot flag drives the first question and the bank flag the lottery question.
    wahlJa.setSelected(u.getDepotSelected());
    wahlNein.setSelected(!u.getDepotSelected());
    lottoJa.setSelected(u.getBankSelected());
    lottoNein.setSelected(!u.getBankSelected());
    // The checkbox fields are restored from the fields they are written to in abrechnen, keeping
    // the round trip symmetric.
    depotBankBox.setSelected(u.flagRecalc);
    nutzniessungBox.setSelected(u.skipZero);
    beteiligungBox.setSelected(u.flagSorted);
    keineBox.setSelected(TaxData.AppContext.noSecurities);
    steuerBox.setSelected(u.isFlatTaxCreditClaimed());
    // Called last so the section visibility and the panel index match the restored answers.
    updateVisibility();
  }

  /**
   * Dies ist die Abrechnungsmethode des Bildschirmes. Über sie werden die auf dem Schirm
   * eingetragenen Informationen zurückgeschrieben und geprüft.
   */

  @Override
  public boolean abrechnen() {
    SecuritiesList u = TaxData.AppContext.securities;
    // true only when the group's selected value equals JA_VALUE; any other value, Nein included,
    // stores false.
    u.setDepotSelected((wahlGroup.getSelectedValue() == JA_VALUE));
    u.setBankSelected((lottoGroup.getSelectedValue() == JA_VALUE));
    u.flagRecalc = depotBankBox.isSelected();
    u.skipZero = nutzniessungBox.isSelected();
    u.flagSorted = beteiligungBox.isSelected();
    u.setFlatTaxCreditClaimed(steuerBox.isSelected());
    // Set only when isJa() is false and the confirmation box is ticked, so a stale tick on the
    // hidden box never counts while a Ja answer is present.
    TaxData.AppContext.noSecurities = !u.isJa() && keineBox.isSelected();

    // In the HISTORY action the values are still written back, but validation is skipped and the
    // method returns true.
    if (getAction() != ActionId.HISTORY) {
      FormValidator fv = new FormValidator();
      // A single validation group of the two Ja buttons and the confirmation box; abrechnen
      // returns the validator's result unchanged.
      fv.groups = new Validatable[][] { { wahlJa, lottoJa, keineBox } };
      boolean isValid = fv.validate();
      return isValid;
    }
    return true;
  }

  /**
   * Blendet die Abschnitte je nach Ja/Nein-Auswahl ein oder aus.
   */

  void updateVisibility() {
    // Same rule as the ja field in the listeners: at least one Ja makes the follow-up sections
    // visible.
    boolean flag = wahlJa.isSelected() || lottoJa.isSelected();
    belegPanel.setVisible(flag);
    steuerPanel.setVisible(flag);
    nutzniessungPanel.setVisible(flag);
    depotPanel.setVisible(flag);
    beteiligungPanel.setVisible(flag);
    kursPanel.setVisible(flag);
    // The confirmation box is the inverse of the sections, offered only when both answers are
    // Nein.
    keineBox.setVisible(!flag);

    /*
     * Bei Ja ohne erfasste Wertschriften wird die aktuelle Position hoechstens auf
     * den Index von Eintrag 36 gesetzt.
     */

    if (flag && TaxData.AppContext.securities.isEmpty()) {
      // With Ja answered but no securities recorded, the frame's current index is capped at the
      // registry index of entry 36; for example a current index of 40 and a registry index of 30
      // give 30, while 25 stays 25. The short index is narrowed to byte when stored.
      short belegIndex = PanelRegistry.indexOf((short) 36);
      if (AbstractFraMain.currentPanelIndex > belegIndex)
        AbstractFraMain.currentPanelIndex = (byte) belegIndex;
    }
    // Refreshes the frame's belegPanel after every visibility change, including calls from
    // einrichten.
    AbstractFraMain.getInstance().belegPanel.refresh();
  }

  /**
   * Setzt Namen für dieses Panel und die Komponenten.
   */

  @Override
  public void setNames() {
    // Each component name is the root plus a dotted suffix, for example Wertschriften1.Wahl.Ja, so
    // names stay unique under this panel.
    final String rootName = "Wertschriften1";
    setName(rootName);
    wahlJa.setName(rootName + ".Wahl.Ja");
    wahlNein.setName(rootName + ".Wahl.Nein");
    lottoJa.setName(rootName + ".Lotto.Ja");
    lottoNein.setName(rootName + ".Lotto.Nein");
    depotBankBox.setName(rootName + ".DepotBank");
    info1.setName(rootName + ".Info1");
    info2.setName(rootName + ".Info2");
    nutzniessungBox.setName(rootName + ".Nutzniessung");
    beteiligungBox.setName(rootName + ".Beteiligungsrechte");
    keineBox.setName(rootName + ".KeineWertschiften");
    steuerBox.setName(rootName + ".PauschaleSteueranrechungAuslaendischerZins");
  }
}
