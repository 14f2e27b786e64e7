/*
 * Shows the page where the filer and, when married, the spouse declare Pillar 3a contributions and
 * BVG buy-ins, and copies amounts between these Swing fields and the shared
 * TaxData.Accounts.pillar3a record. The constructor lays out a yes/no question above two bordered
 * panels, each with one column per person, where index 0 is the filer and index 1 the spouse.
 * einrichten then loads the record and sizes the columns, and refresh runs again whenever an
 * editable amount loses focus. Each refresh first writes the fields back through readFields, so
 * the record and the computed accepted amounts follow what is on screen. abrechnen posts the
 * accepted 3a amounts and the buy-ins to form positions 371/372 and 381/382 and returns the
 * validation result.
 */
package ch.beldador.et.ag.income;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import ch.beldador.compos.CompoLib;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.input.ValueLabel;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.Pillar3aRecord;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;

/**
* Panel "Säule 3a ...".
*/
public class Pillar3aPanel extends ActionSets {

    /**
     * Makes yes and no mutually exclusive; its action listener clears the inputs on a switch to no
     * and then refreshes the page.
     */
    private final RadioGroup radioGroup = new RadioGroup();

	/**
	 * readFields stores the selection of yesButton as pillar3a.hasPaid, and einrichten sets
	 * noButton to its complement.
	 */
	final RadioButton yesButton = new RadioButton();
	final RadioButton noButton = new RadioButton();
	private final JPanel answerPanel = new JPanel();
	private final JPanel spacerPanel = new JPanel();
	private final JLabel unselbstLabel = new JLabel();
	private final JLabel currencyLabel1 = new JLabel();
	private final JLabel currencyLabel2 = new JLabel();
	/**
	 * Disabled display of the wages returned by getWage(0) and getWage(1).
	 */
	private final NumField unselbstAmount = new NumField();
	private final NumField unselbstAmount2 = new NumField();
	private final JLabel selbstLabel = new JLabel();
	/**
	 * Disabled; einrichten fills it with the self-employed amount plus the calculator's extra
	 * amount for the same person.
	 */
	private final NumField selbstAmount = new NumField();
	private final NumField spouseSelbstAmount = new NumField();
	/**
	 * Shows "Ja" or "Nein" from isPensionKasse, and refresh sets it again each time it runs.
	 */
	private final ValueLabel pensionKassePaid = new ValueLabel();
	private final ValueLabel spousePensionKasse = new ValueLabel();
	private final JLabel pensionKasseLabel = new JLabel();
	private final JLabel einbezahltLabel = new JLabel();
	private final JLabel akzeptiertLabel = new JLabel();

  /**
   * Editable contributions, copied to pillar3a.einbezahlt[0] and [1]; on focus loss each one
   * triggers refresh and the validity check set up at the end of the constructor.
   */
  NumField einbezahlt  = new NumField();
  NumField spouseEinbezahlt  = new NumField();

    /**
     * Read-only output of getAkzeptiert, recomputed in refresh after readFields has stored the
     * current einbezahlt values.
     */
    private final NumField akzeptiert = new NumField();
    private final NumField spouseAkzeptiert = new NumField();
	final JPanel erfasserPanel = new JPanel();

	private final JLabel bereitsLabel = new JLabel();
	private final JLabel bereitsCurrencyLabel1 = new JLabel();
	private final JLabel bereitsCurrencyLabel2 = new JLabel();
	private final NumField bereitsDeklariert = new NumField();
	private final NumField spouseBereitsDeklariert = new NumField();
  /**
   * Editable BVG buy-in amounts, stored in pillar3a.zusaetzlich and posted to positions 381/382.
   */
  NumField zusaetzlich = new NumField();
  NumField spouseZusaetzlich = new NumField();
	private final JLabel einzahlungLabel = new JLabel();
	final JPanel bvgPanel = new JPanel();
	/**
	 * Evaluated once, when the panel is built, so einrichten shows or hides the spouse column
	 * according to the civil status at construction time, not at each call.
	 */
	private final boolean bisherVisible = TaxData.CivilStatus.isMarried();

  /**
   * The four editable amounts that validate checks as a single group.
   */
  final Validatable[] inputs = //
    {zusaetzlich, spouseZusaetzlich, einbezahlt, spouseEinbezahlt};

  /**
   * Last result of the silent focus-loss validation. It starts false, so the first valid result,
   * e.g. false to true, triggers reloadBisher; a second valid result in a row does not.
   */
  boolean wasValid = false;

    public Pillar3aPanel()  {
		setLayout(new GridBagLayout());

		// Rows of the main grid: 0 question, 1 yes/no, 2 BVG panel, 3 contribution panel, 20
		// spacer. The contribution panel is built first but still appears below the BVG panel.
		JLabel label = new JLabel();
		label.setText("Haben Sie...?");
    // The html wrapper lets the long question wrap to the panel width, and the salutation from
    // AppSettings is inserted into it.
    label.setText("<html>Haben " + AppSettings.getSalutation() +
                  " sich in die berufliche Vorsorge eingekauft " +
                  "und/oder Beiträge in die gebundene " +
                  "Selbstvorsorge (Säule 3a) einbezahlt?</html>");
		label.setFocusable(false);
		AppUtils.styleLabel(label);
		JPanel p = new JPanel();
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 1;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = 0;
		c.gridy = 0;
		add(p,c);
		p.setLayout(new BorderLayout());
		p.add(label, BorderLayout.CENTER);
		answerPanel.setLayout(new GridBagLayout());
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.gridx = 0;
		c.gridy = 1;
		add(answerPanel, c);
		// An untitled border, unlike the two titled amount panels.
		answerPanel.setBorder(createTitledBorder());
		c = new GridBagConstraints();
		c.ipadx = 10;
		c.gridy = 0;
		c.gridx = 0;
		answerPanel.add(yesButton, c);
		yesButton.setText("Ja");
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 1;
		c.gridy = 0;
		c.gridx = 1;
		answerPanel.add(noButton, c);
		noButton.setText("Nein");
		erfasserPanel.setLayout(new GridBagLayout());
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.gridx = 0;
		// Row 3 places the contribution panel below bvgPanel, which is added later at row 2.
		c.gridy = 3;
		add(erfasserPanel,c);
		erfasserPanel.setBorder(createTitledBorder("Beitrag an Säule 3a"));
		// Column 0 holds the labels and, through weightx 1, takes all spare width, so the amount
		// columns 1 (filer) and 2 (spouse, 10 px left inset) stay at their set widths.
		GridBagConstraints cUnselbstLabel = new GridBagConstraints();
		cUnselbstLabel.anchor = GridBagConstraints.WEST;
		cUnselbstLabel.weightx = 1;
		cUnselbstLabel.gridy = 1;
		cUnselbstLabel.gridx = 0;
		GridBagConstraints c3 = new GridBagConstraints();
		c3.anchor = GridBagConstraints.WEST;
		c3.gridx = 1;
		c3.gridy = 0;
		// Row 0 holds the column headings for the two persons.
		erfasserPanel.add(currencyLabel1, c3);
		currencyLabel1.setText(AppSettings.SHORT_PERSON_TYPE);
		GridBagConstraints bv1 = new GridBagConstraints();
		bv1.insets = new Insets(0, 10, 0, 0);
		bv1.anchor = GridBagConstraints.WEST;
		bv1.gridy = 0;
		bv1.gridx = 2;
		erfasserPanel.add(currencyLabel2, bv1);
		currencyLabel2.setText(AppSettings.PERSON_TYPE_1);
		erfasserPanel.add(unselbstLabel, cUnselbstLabel);
		unselbstLabel.setText("unselbstständiger Erwerb");
		GridBagConstraints c4 = new GridBagConstraints();
		c4.insets = new Insets(0, 0, 0, 0);
		c4.fill = GridBagConstraints.HORIZONTAL;
		c4.gridy = 1;
		c4.gridx = 1;
		erfasserPanel.add(unselbstAmount, c4);
		// The income and pension rows are display-only; only the einbezahlt row is editable in
		// this panel.
		unselbstAmount.setEnabled(false);
		GridBagConstraints bv2 = new GridBagConstraints();
		bv2.fill = GridBagConstraints.HORIZONTAL;
		bv2.insets = new Insets(0, 10, 0, 0);
		bv2.gridy = 1;
		bv2.gridx = 2;
		erfasserPanel.add(unselbstAmount2, bv2);
		unselbstAmount2.setEnabled(false);
		GridBagConstraints c5 = new GridBagConstraints();
		c5.anchor = GridBagConstraints.WEST;
		c5.gridy = 2;
		c5.gridx = 0;
		erfasserPanel.add(selbstLabel, c5);
		selbstLabel.setText("selbstständiger Erwerb");
		GridBagConstraints c6 = new GridBagConstraints();
		c6.fill = GridBagConstraints.HORIZONTAL;
		c6.gridy = 2;
		c6.gridx = 1;
		erfasserPanel.add(selbstAmount, c6);
		selbstAmount.setEnabled(false);
		// An empty zero text is set on both self-employed amounts.
		selbstAmount.setZeroText("");
		GridBagConstraints bv3 = new GridBagConstraints();
		bv3.insets = new Insets(0, 10, 0, 0);
		bv3.fill = GridBagConstraints.HORIZONTAL;
		bv3.gridy = 2;
		bv3.gridx = 2;
		erfasserPanel.add(spouseSelbstAmount, bv3);
		spouseSelbstAmount.setEnabled(false);
		spouseSelbstAmount.setZeroText("");
		// c7 and c8 are prepared together for row 3, the pension-fund row; c7 is used after the
		// label is added.
		GridBagConstraints c7 = new GridBagConstraints();
		c7.fill = GridBagConstraints.HORIZONTAL;
		c7.gridy = 3;
		c7.gridx = 1;
		GridBagConstraints c8 = new GridBagConstraints();
		c8.anchor = GridBagConstraints.WEST;
		c8.gridy = 3;
		c8.gridx = 0;
		erfasserPanel.add(pensionKasseLabel, c8);
		pensionKasseLabel.setText("Pensionskasse");
		erfasserPanel.add(pensionKassePaid, c7);
		pensionKassePaid.setText("Ja");
		pensionKassePaid.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints c8a = new GridBagConstraints();
		c8a.insets = new Insets(0, 10, 0, 0);
		c8a.fill = GridBagConstraints.HORIZONTAL;
		c8a.gridy = 3;
		c8a.gridx = 2;
		erfasserPanel.add(spousePensionKasse, c8a);
		spousePensionKasse.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints c9 = new GridBagConstraints();
		// The top inset of 10 on row 4 separates the editable contribution row from the read-only
		// rows above.
		c9.insets = new Insets(10, 0, 0, 0);
		c9.anchor = GridBagConstraints.WEST;
		c9.gridy = 4;
		c9.gridx = 0;
		erfasserPanel.add(einbezahltLabel, c9);
		einbezahltLabel.setText("einbezahlter Betrag");
		GridBagConstraints cAkzeptLabel = new GridBagConstraints();
		cAkzeptLabel.anchor = GridBagConstraints.WEST;
		cAkzeptLabel.gridy = 5;
		cAkzeptLabel.gridx = 0;
		GridBagConstraints c10 = new GridBagConstraints();
		c10.insets = new Insets(10, 0, 0, 0);
		c10.fill = GridBagConstraints.HORIZONTAL;
		c10.gridy = 4;
		c10.gridx = 1;
		erfasserPanel.add(einbezahlt, c10);
		// Losing focus recomputes the accepted amount below from the value just typed.
		einbezahlt.addFocusListener(new FocusAdapter() {
        public void focusLost(FocusEvent e) {
            refresh();
        }
    });
    einbezahlt.setLength(8);
    einbezahlt.setToolTipText("Max. Beiträge F1 drücken");
		GridBagConstraints bv4 = new GridBagConstraints();
		bv4.fill = GridBagConstraints.HORIZONTAL;
		bv4.insets = new Insets(10, 10, 0, 0);
		bv4.gridy = 4;
		bv4.gridx = 2;
		erfasserPanel.add(spouseEinbezahlt, bv4);
    spouseEinbezahlt.setLength(8);
    spouseEinbezahlt.addFocusListener(new FocusAdapter() {
        public void focusLost(FocusEvent e) {
            refresh();
        }
    });
    spouseEinbezahlt.setToolTipText("Max. Beiträge F1 drücken");
		erfasserPanel.add(akzeptiertLabel, cAkzeptLabel);
		akzeptiertLabel.setText("akzeptierter Betrag");
		GridBagConstraints c11 = new GridBagConstraints();
		c11.fill = GridBagConstraints.HORIZONTAL;
		c11.gridy = 5;
		c11.gridx = 1;
		erfasserPanel.add(akzeptiert, c11);
		// Disabled because refresh writes the value.
		akzeptiert.setEnabled(false);
		GridBagConstraints bv5 = new GridBagConstraints();
		bv5.insets = new Insets(0, 10, 0, 0);
		bv5.fill = GridBagConstraints.HORIZONTAL;
		bv5.gridy = 5;
		bv5.gridx = 2;
		erfasserPanel.add(spouseAkzeptiert, bv5);
		spouseAkzeptiert.setEnabled(false);
		bvgPanel.setLayout(new GridBagLayout());
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.gridx = 0;
		c.gridy = 2;
		add(bvgPanel,c);
		bvgPanel.setBorder(createTitledBorder("Einkauf BVG"));
		GridBagConstraints cBereits = new GridBagConstraints();
		cBereits.weightx = 1;
		cBereits.anchor = GridBagConstraints.WEST;
		// Spare width goes to the label column here too, keeping the two amount columns
		// right-aligned as in the contribution panel.
		cBereits.ipadx = 10;
		cBereits.gridy = 1;
		cBereits.gridx = 0;
		GridBagConstraints bv6 = new GridBagConstraints();
		bv6.anchor = GridBagConstraints.WEST;
		bv6.gridx = 1;
		bv6.gridy = 0;
		bvgPanel.add(bereitsCurrencyLabel1, bv6);
		bereitsCurrencyLabel1.setText(AppSettings.SHORT_PERSON_TYPE);
		GridBagConstraints bv7 = new GridBagConstraints();
		bv7.insets = new Insets(0, 10, 0, 0);
		bv7.anchor = GridBagConstraints.WEST;
		bv7.gridy = 0;
		bv7.gridx = 2;
		bvgPanel.add(bereitsCurrencyLabel2, bv7);
		bereitsCurrencyLabel2.setText(AppSettings.PERSON_TYPE_1);
		bvgPanel.add(bereitsLabel, cBereits);
		bereitsLabel.setText("bereits deklariert (siehe Maske selbstständige Erwerbstätigkeit)");
		GridBagConstraints bv8 = new GridBagConstraints();
		bv8.fill = GridBagConstraints.HORIZONTAL;
		bv8.insets = new Insets(0, 0, 0, 0);
		bv8.gridy = 1;
		bv8.gridx = 1;
		bvgPanel.add(bereitsDeklariert, bv8);
		// Disabled; einrichten fills it from getBereitsDeklariert, which the label ties to the
		// self-employment page.
		bereitsDeklariert.setEnabled(false);
		GridBagConstraints bv9 = new GridBagConstraints();
		bv9.fill = GridBagConstraints.HORIZONTAL;
		bv9.insets = new Insets(0, 10, 0, 0);
		bv9.gridy = 1;
		bv9.gridx = 2;
		bvgPanel.add(spouseBereitsDeklariert, bv9);
		spouseBereitsDeklariert.setEnabled(false);
		GridBagConstraints cZusaetzl = new GridBagConstraints();
		cZusaetzl.insets = new Insets(0, 0, 0, 0);
		cZusaetzl.fill = GridBagConstraints.HORIZONTAL;
		cZusaetzl.gridy = 2;
		cZusaetzl.gridx = 1;
		GridBagConstraints cEinzLabel = new GridBagConstraints();
		cEinzLabel.anchor = GridBagConstraints.WEST;
		cEinzLabel.gridy = 2;
		cEinzLabel.gridx = 0;
		bvgPanel.add(einzahlungLabel, cEinzLabel);
		einzahlungLabel.setText("Einzahlung");
		bvgPanel.add(zusaetzlich, cZusaetzl);
    zusaetzlich.setLength(8);
    // Same refresh on focus loss as the contribution fields.
    zusaetzlich.addFocusListener(new FocusAdapter() {
        public void focusLost(FocusEvent e) {
            refresh();
        }
    });
    GridBagConstraints bv10 = new GridBagConstraints();
		bv10.insets = new Insets(0, 10, 0, 0);
		bv10.fill = GridBagConstraints.HORIZONTAL;
		bv10.gridy = 2;
		bv10.gridx = 2;
		bvgPanel.add(spouseZusaetzlich, bv10);
    spouseZusaetzlich.setLength(8);
    spouseZusaetzlich.addFocusListener(new FocusAdapter() {
        public void focusLost(FocusEvent e) {
            refresh();
        }
    });
    GridBagConstraints c17 = new GridBagConstraints();
		c17.weighty = 1;
		// Only this spacer has weighty, so it takes all extra height and keeps the content at the
		// top; any row number above 3 would do.
		c17.gridy = 20;
		c17.gridx = 0;
		add(spacerPanel, c17);
		radioGroup.add(yesButton);
		radioGroup.add(noButton);
		radioGroup.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // Only a switch to no needs handling; on yes, refresh simply shows the panels again.
              if (noButton.isSelected()) {

                // "nein" - Clear numfields, if there is confirmation
                Validatable[] inputs = {zusaetzlich, spouseZusaetzlich, einbezahlt,
                                        spouseEinbezahlt};
                // allClear short-circuits, so the confirmation dialog appears only when something
                // was entered. Declining it reselects yes, which keeps the entered amounts.
                if (!CompoLib.allClear(inputs) && !MessageDialog.confirmDiscardDefault()) {
                  yesButton.setSelected(true);
                } else {
                  // Clears the four amounts and their error marks.
                  CompoLib.clearAndUnmark(inputs);
                }
              }
              // Refresh: Show or hide
              refresh();
              reloadBisher();
            }
        }
    );

    // Runs from the constructor after the base layout is built, so a subclass override runs before
    // that subclass's own field initialisers, as Java does for any superclass constructor.
    setupExtras();

    // Validates silently on each focus loss and calls reloadBisher only when validity changes, not
    // on every edit.
    FocusAdapter listener = new FocusAdapter() {
        public void focusLost(FocusEvent e) {
          boolean newValid =  validate(false);
          if (newValid != wasValid)
            reloadBisher();
          wasValid = newValid;
        }
    };
    // Each editable field thus has two focus listeners: its refresh listener and this validity
    // listener.
    spouseEinbezahlt.addFocusListener(listener);
    einbezahlt.addFocusListener(listener);
    zusaetzlich.addFocusListener(listener);
    spouseZusaetzlich.addFocusListener(listener);
  }

  /**
   * Template Method: Subclassed if needs to setup additional fields.
   */
  void setupExtras() {
  }


    /**
     * Liest benötigte Daten.
     */
    @Override
    public void einrichten() {

		// Sets the inherited help reference for this page.
		helpNr = 109;

        // Vorbereitungen setzen.
        Pillar3aRecord pillar3a = TaxData.Accounts.pillar3a;

        // Both buttons are set explicitly so the group starts with exactly one selected.
        yesButton.setSelected(pillar3a.hasPaid);
        noButton.setSelected(!pillar3a.hasPaid);

        bereitsDeklariert.setValue(TaxData.Accounts.getBereitsDeklariert(0));
        spouseBereitsDeklariert.setValue(TaxData.Accounts.getBereitsDeklariert(1));

        zusaetzlich.setValue(pillar3a.zusaetzlich[0]);
        spouseZusaetzlich.setValue(pillar3a.zusaetzlich[1]);

        unselbstAmount.setValue(TaxData.Accounts.getWage(0));
        unselbstAmount2.setValue(TaxData.Accounts.getWage(1));

        // The displayed self-employed amount is the sum of two sources, e.g. 40000 from the
        // accounts plus 2000 from the calculator shows 42000.
        selbstAmount.setValue(TaxData.Accounts.getSelbstAmount(0) + TaxData.AppContext.calculator.getExtraAmount(0));
        spouseSelbstAmount.setValue(TaxData.Accounts.getSelbstAmount(1) + TaxData.AppContext.calculator.getExtraAmount(1));

        einbezahlt.setValue(pillar3a.einbezahlt[0]);
        spouseEinbezahlt.setValue(pillar3a.einbezahlt[1]);

        // Alles setzen und dann allenfalls setInvisible
        JComponent[] bisherFields = {
          bereitsCurrencyLabel2,
          currencyLabel2,
          spouseBereitsDeklariert,
          spouseZusaetzlich,
          unselbstAmount2,
          spouseSelbstAmount,
          spousePensionKasse,
          spouseEinbezahlt,
          spouseAkzeptiert,
        };

        // The filer's counterparts of bisherFields, in the same order, sized to the same width so
        // both columns line up.
        JComponent[] erfasserFields = {
          bereitsCurrencyLabel1,
          currencyLabel1,
          bereitsDeklariert,
          zusaetzlich,
          unselbstAmount,
          selbstAmount,
          pensionKassePaid,
          einbezahlt,
          akzeptiert,
        };

        // Column width derived from the width of the currency heading
        JLabel measureLabel = new JLabel();
        String currency = AppSettings.SHORT_PERSON_TYPE;
        // Column width comes from the measured heading text minus 10 px; a heading measured at 60
        // px gives 50 px columns.
        int width = CompoLib.getTextWidth(measureLabel, currency) - 10;

        // When not married, the whole spouse column is hidden; its fields are still loaded and
        // sized below.
        if (!bisherVisible)
          for (int i=0; i<bisherFields.length; i++) bisherFields[i].setVisible(false);

        // TextField instances take the width through setWidth, and other components get a new
        // preferred size that keeps their own height.
        for (int i=0; i<bisherFields.length; i++)
          if (bisherFields[i] instanceof TextField)
            ((TextField) bisherFields[i]).setWidth(width);
          else bisherFields[i].setPreferredSize(
                new Dimension(width, bisherFields[i].getPreferredSize().height));

        // Setting the minimum size to the preferred size stops GridBagLayout from shrinking these
        // columns to their minimum sizes when space is short.
        for (int i=0; i<bisherFields.length; i++)
          bisherFields[i].setMinimumSize(bisherFields[i].getPreferredSize());

        for (int i=0; i<erfasserFields.length; i++)
          if (erfasserFields[i] instanceof TextField)
            ((TextField) erfasserFields[i]).setWidth(width);
          else erfasserFields[i].setPreferredSize(
              new Dimension(width, erfasserFields[i].getPreferredSize().height));

        for (int i=0; i<erfasserFields.length; i++)
          erfasserFields[i].setMinimumSize(erfasserFields[i].getPreferredSize());

        // Runs last so panel visibility, pension flags and accepted amounts match the data just
        // loaded.
        refresh();
    }

    /**
     * Schreibt Bearbeitungen und Resultate zurück.
     */
    @Override
    public boolean abrechnen() {
      // Stores the current field values first, so the positions below and getAkzeptiert use what
      // is on screen.
      readFields();
      // Abzüge: Säule 3a (akzeptierter Betrag) 371/372, Einkauf BVG 381/382
      Pillar3aRecord pillar3a = TaxData.Accounts.pillar3a;
      // With no selected, all four positions receive 0, so amounts still held in the record are
      // not posted.
      ValueStore.setValue(1, FormCode.pos_371, pillar3a.hasPaid ? TaxData.Accounts.getAkzeptiert(0) : 0);
      ValueStore.setValue(1, FormCode.pos_372, pillar3a.hasPaid ? TaxData.Accounts.getAkzeptiert(1) : 0);
      ValueStore.setValue(1, FormCode.pos_381, pillar3a.hasPaid ? pillar3a.zusaetzlich[0] : 0);
      ValueStore.setValue(1, FormCode.pos_382, pillar3a.hasPaid ? pillar3a.zusaetzlich[1] : 0);
      // The positions are written before validation, so they are stored even when it fails; errors
      // are shown and focused unless the HISTORY action is set.
      return validate(!isActionSet(ActionId.HISTORY));
    }

    /**
     * Returns true at once when no payment is declared, so hidden amounts never block the page;
     * the interactive flag controls whether errors are shown and the first one focused.
     */
    boolean validate(boolean interactive) {

      readFields();

      // Nothing to do if no (3a payments)
      if (!TaxData.Accounts.pillar3a.hasPaid)
        return true;

      // The single group holds the four editable amounts from the inputs field.
      FormValidator validator = new FormValidator();
        validator.groups =  new Validatable[][] {inputs};
        validator.showErrors = interactive;
        validator.focusFirstError = interactive;

      return validator.validate();
    }

    /**
     * Copies only the yes/no state and the four editable amounts into the record; read-only fields
     * are never written back.
     */
    private void readFields() {
      // Rückgabe an "Patron"
      Pillar3aRecord pillar3a = TaxData.Accounts.pillar3a;

      pillar3a.hasPaid = yesButton.isSelected();

      pillar3a.zusaetzlich[0] = (long) zusaetzlich.getValue();
      pillar3a.zusaetzlich[1] = (long) spouseZusaetzlich.getValue();

      pillar3a.einbezahlt[0] = (long) einbezahlt.getValue();
      pillar3a.einbezahlt[1] = (long) spouseEinbezahlt.getValue();
    }

    /**
     * Updatings page contents and calculations for any data change.
     */
    public void refresh() {
      // Fill up the fields (locally)
      readFields();

      // Hide answer contents
      bvgPanel.setVisible(yesButton.isSelected());
      // Both amount panels are shown only while yes is selected; hiding them keeps the values in
      // the fields.
      erfasserPanel.setVisible(yesButton.isSelected());

      // Pension-fund status is read again on every refresh, not only in einrichten.
      pensionKassePaid.setText(TaxData.Accounts.isPensionKasse(0) ? "Ja" : "Nein");
      spousePensionKasse.setText(TaxData.Accounts.isPensionKasse(1) ? "Ja" : "Nein");

      // The accepted amounts come from getAkzeptiert, which runs after readFields has stored the
      // new entries.
      akzeptiert.setValue(TaxData.Accounts.getAkzeptiert(0));
      spouseAkzeptiert.setValue(TaxData.Accounts.getAkzeptiert(1));
    }

    @Override
    public void setNames() {
      // Component names follow the scheme prefix, then Erfasser or Ehepartner, then the field,
      // e.g. "Säule3a.Ehepartner.Einbezahlt".
      final String prefix = "Säule3a";
      setName(prefix);
      yesButton.setName(prefix + ".Ja");
      noButton.setName(prefix + ".Nein");
      einbezahlt.setName(prefix + ".Erfasser.Einbezahlt");
      zusaetzlich.setName(prefix + ".Erfasser.Zusätzlich");
      akzeptiert.setName(prefix + ".Erfasser.Akzeptiert");
      bereitsDeklariert.setName(prefix + ".Erfasser.BereitsDeklariert");
      pensionKassePaid.setName(prefix + ".Erfasser.Pensionskasse");
      selbstAmount.setName(prefix + ".Erfasser.Selbstständig");
      unselbstAmount.setName(prefix + ".Erfasser.Unselbstständig");
      spouseEinbezahlt.setName(prefix + ".Ehepartner.Einbezahlt");
      spouseZusaetzlich.setName(prefix + ".Ehepartner.Zusätzlich");
      spouseAkzeptiert.setName(prefix + ".Ehepartner.Akzeptiert");
      spouseBereitsDeklariert.setName(prefix + ".Ehepartner.BereitsDeklariert");
      spousePensionKasse.setName(prefix + ".Ehepartner.Pensionskasse");
      spouseSelbstAmount.setName(prefix + ".Ehepartner.Selbstständig");
      unselbstAmount2.setName(prefix + ".Ehepartner.Unselbstständig");
    }
}
