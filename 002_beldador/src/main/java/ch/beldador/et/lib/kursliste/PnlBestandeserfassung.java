/*
 * Swing panel for entering the holding quantity at the cut-off date and the quantity for each
 * taxable income entry of one Kurslistendaten record. It shows the tax value and total derived
 * from these inputs, and writes the results back into the shared bestErf object. The constructor
 * lays out a wealth section and a scrollable income section, and setCompos creates one PnlErtrag
 * row per taxable entry of bestErf.ertraege1. einrichten links agio rows to a master row and
 * presets values. abrechnen validates the rows, fills menge, total and gesperrteMitarbeiteraktie,
 * and picks ertraege2 and e2case from how many rows exist and how many are filled.
 */
package ch.beldador.et.lib.kursliste;

import ch.beldador.compos.CheckBox;
import ch.beldador.compos.CompoLib;
import ch.beldador.compos.dialog.DialogListener;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.input.DateField;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.config.Globals;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.logging.Log;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Oberfläche, in welcher die Bestandesdaten am Stichtag sowie die Ertragsdetails erfasst werden.
 */
public class PnlBestandeserfassung extends ActionSets implements DialogListener {
	/**
	 * Caps the scroll pane height at this many income rows; below this count the vertical scroll
	 * bar is switched off in setCompos.
	 */
	private static final int SCROLLPANE_MIN_ENTRIES = 12;
	private final javax.swing.JLabel lblPerStichtag = new javax.swing.JLabel();
	final NumField txtPerStichtag = new NumField();
	private final NumField txtSteuerbar = new NumField();
	private final NumField txtTotal = new NumField();
	private final javax.swing.JLabel lblSteuerbarVm = new javax.swing.JLabel();
	private final javax.swing.JLabel lblTotalVm = new javax.swing.JLabel();
	private final javax.swing.JPanel panel = new javax.swing.JPanel();
	private final javax.swing.JLabel lblWaehrung = new javax.swing.JLabel();
	private final NumField txtWaehrung = new NumField();
	private final CheckBox chkGesperrteMitarbeiteraktie = new CheckBox();
	private final javax.swing.JLabel lblNurMitBeleg = new javax.swing.JLabel();
	private final javax.swing.JPanel pnlVermoegen = new javax.swing.JPanel();
	private final javax.swing.JLabel lblMenge = new javax.swing.JLabel();
	private final javax.swing.JLabel lblPer = new javax.swing.JLabel();
	private final javax.swing.JLabel lblSteuerbarEr = new javax.swing.JLabel();
	private final javax.swing.JLabel lblArt = new javax.swing.JLabel();
	private final javax.swing.JLabel lblTotalEr = new javax.swing.JLabel();
	private final javax.swing.JPanel pnlNorth = new javax.swing.JPanel();
	private final javax.swing.JPanel pnlCenter = new javax.swing.JPanel();
	private final javax.swing.JScrollPane scrollPane = new javax.swing.JScrollPane(pnlCenter);
	private final javax.swing.JPanel pnlErtrag = new javax.swing.JPanel();
	private final TextField txtSteuerwertFehlt = new TextField();
	/**
	 * Source record; its bestErf is also kept in bestErf and is the object abrechnen writes into.
	 */
	private final Kurslistendaten kld;
	private final Kurslistendaten.Bestandeserfassung bestErf;
	/**
	 * One row per taxable income entry, in ertraege1 order; all index-based loops in this class go
	 * through ertragPanel(i).
	 */
	private final ArrayList<PnlErtrag> ertragPanels;
	private final Globals globals;
	/**
	 * Optional callback run through inputChanged after relevant edits; stays null until
	 * setInputHandler is called.
	 */
	private Runnable inputHandler = null;
	/**
	 * True when any ertraege1 entry has ertragArt 3; this switches einrichten and abrechnen to
	 * their agio handling.
	 */
	final boolean agio;
	private final javax.swing.JPanel panel_1 = new javax.swing.JPanel();
	/**
	 * Shared cell size for header labels and row fields so the columns line up; set in setCompos
	 * before any PnlErtrag is built, because the PnlErtrag constructor reads it.
	 */
	private Dimension fieldDim;
	/**
	 * Set only while abrechnen runs, so the quantity field's focusLost autofill stays inactive
	 * during its dialogs.
	 */
	boolean abrech = false;

	/**
	 * Returns the row at a display position in ertragPanels; an index outside 0..size-1 throws
	 * IndexOutOfBoundsException.
	 */
	PnlErtrag ertragPanel(int index) {
		return ertragPanels.get(index);
	}

	/**
	 * PnlBestandeserfassung erstellen.
	 * @param kld 	Kurslistendaten
	 */
	public PnlBestandeserfassung(Kurslistendaten kld) {
		this.globals = AppUtils.getGlobals();
		this.ertragPanels = new ArrayList<>();
		this.kld = kld;
		bestErf = kld.bestErf;
		// Scans every ertraege1 entry; one entry with ertragArt 3 is enough to set the flag.
		boolean agio = false;
		for (int i = 0; i < kld.bestErf.ertraege1.length; i++)
			if (kld.bestErf.ertraege1[i].ertragArt == 3)
				agio = true;
		this.agio = agio;
		setLayout(new GridBagLayout());
		pnlVermoegen.setLayout(new GridBagLayout());
		GridBagConstraints gbc_pnlVermoegen = new GridBagConstraints();
		gbc_pnlVermoegen.weighty = 0.0;
		gbc_pnlVermoegen.anchor = GridBagConstraints.WEST;
		gbc_pnlVermoegen.fill = GridBagConstraints.BOTH;
		gbc_pnlVermoegen.weightx = 1.0;
		gbc_pnlVermoegen.gridx = 0;
		gbc_pnlVermoegen.gridy = 0;
		add(pnlVermoegen, gbc_pnlVermoegen);
		pnlVermoegen.setBorder(createTitledBorder("Vermögen"));
		GridBagConstraints gbc_lblPerStichtag = new GridBagConstraints();
		gbc_lblPerStichtag.gridy = 1;
		gbc_lblPerStichtag.gridx = 0;
		GridBagConstraints gbc_lblSteuerbarVm = new GridBagConstraints();
		gbc_lblSteuerbarVm.gridx = 3;
		gbc_lblSteuerbarVm.gridy = 0;
		GridBagConstraints gbc_lblWaehrung = new GridBagConstraints();
		gbc_lblWaehrung.gridy = 0;
		gbc_lblWaehrung.gridx = 2;
		pnlVermoegen.add(lblWaehrung, gbc_lblWaehrung);
		lblWaehrung.setText("Währung");
		pnlVermoegen.add(lblSteuerbarVm, gbc_lblSteuerbarVm);
		lblSteuerbarVm.setText("steuerbar");
		GridBagConstraints gbc_lblTotalVm = new GridBagConstraints();
		gbc_lblTotalVm.gridy = 0;
		gbc_lblTotalVm.gridx = 4;
		pnlVermoegen.add(lblTotalVm, gbc_lblTotalVm);
		lblTotalVm.setText("Total");
		pnlVermoegen.add(lblPerStichtag, gbc_lblPerStichtag);
		GridBagConstraints gbc_txtPerStichtag = new GridBagConstraints();
		gbc_txtPerStichtag.gridy = 1;
		gbc_txtPerStichtag.gridx = 1;
		pnlVermoegen.add(txtPerStichtag, gbc_txtPerStichtag);
		txtPerStichtag.setMin(0);
		// The holding quantity is limited to 0 up to the configured maximum quantity.
		txtPerStichtag.setMax(AppUtils.getGlobals().getMaxMenge());
		GridBagConstraints gbc_txtSteuerbar = new GridBagConstraints();
		gbc_txtSteuerbar.gridy = 1;
		gbc_txtSteuerbar.gridx = 3;
		GridBagConstraints gbc_txtWaehrung = new GridBagConstraints();
		gbc_txtWaehrung.gridy = 1;
		gbc_txtWaehrung.gridx = 2;
		pnlVermoegen.add(txtWaehrung, gbc_txtWaehrung);
		txtWaehrung.setDecimals(4);
		txtWaehrung.setEnabled(false);
		pnlVermoegen.add(txtSteuerbar, gbc_txtSteuerbar);
		txtSteuerbar.setDecimals(kld.decStw);
		txtSteuerbar.setEnabled(false);
		GridBagConstraints gbc_txtTotal = new GridBagConstraints();
		gbc_txtTotal.gridy = 1;
		gbc_txtTotal.gridx = 4;
		pnlVermoegen.add(txtTotal, gbc_txtTotal);
		txtTotal.setEnabled(false);
		// The wealth total is computed, not typed, so its upper limit is lifted to
		// Double.MAX_VALUE.
		txtTotal.setMaxValue(Double.MAX_VALUE);
		GridBagConstraints gbc_txtSteuerwertFehlt = new GridBagConstraints();
		gbc_txtSteuerwertFehlt.gridy = 1;
		gbc_txtSteuerwertFehlt.gridx = 3;
		// Covers the same two cells (gridx 3 and 4) as txtSteuerbar and txtTotal; einrichten keeps
		// visible either this placeholder or those two fields.
		gbc_txtSteuerwertFehlt.gridwidth = 2;
		gbc_txtSteuerwertFehlt.fill = GridBagConstraints.HORIZONTAL;
		txtSteuerwertFehlt.setText("Wert nicht publiziert");
		txtSteuerwertFehlt.setToolTipText("Wert nicht publiziert");
		txtSteuerwertFehlt.setEnabled(false);
		pnlVermoegen.add(txtSteuerwertFehlt, gbc_txtSteuerwertFehlt);
		final GridBagConstraints gbc_chkMitarbeiteraktie = new GridBagConstraints();
		gbc_chkMitarbeiteraktie.weightx = 0.0;
		gbc_chkMitarbeiteraktie.gridy = 2;
		gbc_chkMitarbeiteraktie.gridx = 1;
		gbc_chkMitarbeiteraktie.gridwidth = 10;
		gbc_chkMitarbeiteraktie.anchor = GridBagConstraints.WEST;
		final JPanel pnlCheckBox = new JPanel();
		pnlCheckBox.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		pnlVermoegen.add(pnlCheckBox, gbc_chkMitarbeiteraktie);
		pnlCheckBox.add(this.chkGesperrteMitarbeiteraktie);
		final JLabel lblMitarbeiteraktie = new JLabel(" Kein reduzierter Steuerwert ohne Beleg!");
		lblMitarbeiteraktie.setVisible(false);
		lblMitarbeiteraktie.setFocusable(false);
		CompoLib.styleLabel(lblMitarbeiteraktie);
		chkGesperrteMitarbeiteraktie.setText("Gesperrte Mitarbeiteraktie");
		// The receipt hint is added only for shares when autofill is on.
		if (globals.isAutoFillEnabled() && this.kld.gruppe == KLDataType.SHARE) {
			AppUtils.styleLabel(lblNurMitBeleg);
			lblNurMitBeleg.setText("reduzierter Steuerwert wird nur mit Beleg gewährt");
			pnlCheckBox.add(new JLabel("/ "));
			pnlCheckBox.add(lblNurMitBeleg);
		}
		// Applies the checkbox state: the shown tax value is bestErf.steuerwert, multiplied by the
		// configured employee-share factor when checked. The wealth total is then recomputed and
		// the warning label and tooltip updated. The event argument is never read, so the listener
		// can be run directly with null.
		final ActionListener actionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final PnlBestandeserfassung thisPnl = PnlBestandeserfassung.this;
				double steuerwert = thisPnl.bestErf.steuerwert;
				final CheckBox c_ = chkGesperrteMitarbeiteraktie;
				if (c_.isSelected()) {
					steuerwert *= getMitarbeiteraktieSteuerwert();
				}
				thisPnl.txtSteuerbar.setValue(steuerwert);
				setMask();
				// The warning label shows only when the box is checked and extended precision is
				// on.
				lblMitarbeiteraktie.setVisible(c_.isSelected() && globals.isExtendedPrecision());
				final boolean ee = !c_.isSelected() && globals.isAutoFillEnabled();
				// The tooltip is cleared when the box is unchecked with autofill on; otherwise it
				// gets the reduction text, which is also sent to the status line when the checkbox
				// has focus.
				String toolTipText = ee ? null : "Steuerwert von gesperrten Mitarbeiteraktien wird um 20% reduziert.";
				c_.setToolTipText(toolTipText);
				if (c_.isFocusOwner()) {
					CompoLib.showStatus(toolTipText);
				}
				inputChanged();
			}
		};
		chkGesperrteMitarbeiteraktie.addActionListener(actionListener);
		// Preset from the stored record, then the listener is run once by hand, because
		// setSelected does not go through actionPerformed; this sets the initial tax value, mask
		// and labels.
		chkGesperrteMitarbeiteraktie.setSelected(kld.gesperrteMitarbeiteraktie);
		actionListener.actionPerformed(null);
		gbc_chkMitarbeiteraktie.gridx = gbc_chkMitarbeiteraktie.gridx + gbc_chkMitarbeiteraktie.gridwidth;
		pnlCheckBox.add(lblMitarbeiteraktie, gbc_chkMitarbeiteraktie);
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.weightx = 1.0;
		gbc_panel.gridy = 1;
		gbc_panel.gridx = 5;
		pnlVermoegen.add(panel, gbc_panel);
		panel.setLayout(new GridBagLayout());
		GridBagConstraints gbc_pnlErtrag = new GridBagConstraints();
		gbc_pnlErtrag.weighty = 0.0;
		gbc_pnlErtrag.anchor = GridBagConstraints.WEST;
		gbc_pnlErtrag.fill = GridBagConstraints.BOTH;
		gbc_pnlErtrag.weightx = 1.0;
		gbc_pnlErtrag.gridx = 0;
		gbc_pnlErtrag.gridy = 1;
		add(pnlErtrag, gbc_pnlErtrag);
		pnlErtrag.setLayout(new BorderLayout());
		pnlErtrag.setBorder(createTitledBorder("Ertrag"));
		pnlErtrag.add(pnlNorth, BorderLayout.NORTH);
		pnlNorth.setLayout(new GridBagLayout());
		GridBagConstraints gbc_lblMenge = new GridBagConstraints();
		gbc_lblMenge.weightx = 1.0;
		gbc_lblMenge.gridy = 0;
		gbc_lblMenge.gridx = 0;
		pnlNorth.add(lblMenge, gbc_lblMenge);
		lblMenge.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints gbc_lblPer = new GridBagConstraints();
		gbc_lblPer.weightx = 1.0;
		gbc_lblPer.gridy = 0;
		gbc_lblPer.gridx = 1;
		pnlNorth.add(lblPer, gbc_lblPer);
		lblPer.setHorizontalAlignment(SwingConstants.CENTER);
		lblPer.setText("per");
		GridBagConstraints gbc_lblSteuerbarEr = new GridBagConstraints();
		gbc_lblSteuerbarEr.weightx = 1.0;
		gbc_lblSteuerbarEr.gridy = 0;
		gbc_lblSteuerbarEr.gridx = 2;
		pnlNorth.add(lblSteuerbarEr, gbc_lblSteuerbarEr);
		lblSteuerbarEr.setHorizontalAlignment(SwingConstants.CENTER);
		lblSteuerbarEr.setText("steuerbar");
		GridBagConstraints gbc_lblArt = new GridBagConstraints();
		gbc_lblArt.weightx = 10.0;
		gbc_lblArt.gridy = 0;
		gbc_lblArt.gridx = 3;
		pnlNorth.add(lblArt, gbc_lblArt);
		lblArt.setHorizontalAlignment(SwingConstants.CENTER);
		lblArt.setText("Art");
		GridBagConstraints gbc_lblTotalEr = new GridBagConstraints();
		gbc_lblTotalEr.weightx = 1.0;
		gbc_lblTotalEr.gridy = 0;
		gbc_lblTotalEr.gridx = 4;
		pnlNorth.add(lblTotalEr, gbc_lblTotalEr);
		lblTotalEr.setHorizontalAlignment(SwingConstants.CENTER);
		lblTotalEr.setText("Total");
		pnlErtrag.add(scrollPane, BorderLayout.CENTER);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// A single column with no fixed row count, so each added PnlErtrag becomes one row.
		pnlCenter.setLayout(new GridLayout(0, 1));
		GridBagConstraints gbc_panel_1 = new GridBagConstraints();
		gbc_panel_1.weighty = 1.0;
		gbc_panel_1.gridy = 2;
		gbc_panel_1.gridx = 0;
		add(panel_1, gbc_panel_1);
		panel_1.setLayout(new GridBagLayout());
		// Builds the income rows; it must run before the size check below, because the row count
		// sets the scroll bar policy.
		setCompos();
		// setzte panel bzw. fenster preferred size
		if (scrollPane.getVerticalScrollBar().isVisible()) {
			// When the scroll bar shows, the panel is widened by the bar width plus 5 scaled
			// pixels and made 25 scaled pixels taller, so the rows are not covered.
			setPreferredSize(
					new Dimension(this.getPreferredSize().width + scrollPane.getVerticalScrollBar().getPreferredSize().width + AppUtils.scaleInt(5),
							getPreferredSize().height + AppUtils.scaleInt(25)));
		}
	}

	private void setCompos() {
		// stwInFr switches the wording between counting pieces ("Anzahl") and nominal value
		// ("Nennwert"); the same word heads the income quantity column.
		String txt = bestErf.stwInFr ? "Anzahl" : "Nennwert";
		lblPerStichtag.setText(txt + " per 31.12." + Kurslistendaten.steuerjahr);
		txtPerStichtag.setDecimals(kld.decAnz);
		lblMenge.setText(txt);
		// The exchange rate field appears only when the value is neither in CHF nor in francs per
		// piece; with stwInFr the rate is shown as 1.
		txtWaehrung.setVisible(!bestErf.chf && !bestErf.stwInFr);
		lblWaehrung.setVisible(!bestErf.chf && !bestErf.stwInFr);
		txtWaehrung.setValue(!bestErf.stwInFr ? bestErf.wKurs : 1);
		chkGesperrteMitarbeiteraktie.setVisible(kld.gruppe == KLDataType.SHARE);
		txtPerStichtag.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Autofill runs only outside abrechnen, only when rows exist and only if the entry
				// is not a Wahldividende. The holding quantity is copied only when every income
				// quantity is still empty, and copying stops at the first row whose maximum is
				// below the value, leaving the rows after it empty.
				if (globals.isAutoFillEnabled() && !abrech && ertragPanels.size() > 0 && !bestErf.isWahldividende()) {
					// trage Vermögen auf alle leeren Erträge ein
					double anzahlVerm = txtPerStichtag.getParsedValue(true);
					boolean teilen = true;
					for (int i = 0;i < ertragPanels.size();i++) {
						teilen &= ertragPanel(i).txtErtragMenge.isClear();
					}
					if (teilen) {
						for (PnlErtrag pnlErtrag : ertragPanels) {
							if (anzahlVerm > pnlErtrag.txtErtragMenge.getMax())
								break;
							pnlErtrag.txtErtragMenge.setValue(anzahlVerm);
							pnlErtrag.setTotal();
						}
					}
				}
				// The total is refreshed on focus loss as well as on each key release, so it
				// always follows the typed quantity.
				setMask();
				inputChanged();
			}
		});
		txtPerStichtag.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				setMask();
			}
		});
		txtSteuerbar.setValue(bestErf.steuerwert);
		// The width fits the sample text "99'999'999'999.00" in the quantity field's font. The Art
		// column and the cut-off label use multiples of this width.
		fieldDim = new Dimension(CompoLib.getTextWidth(txtPerStichtag, "99'999'999'999.00"), txtPerStichtag.getPreferredSize().height);
		lblMenge.setPreferredSize(fieldDim);
		lblPer.setPreferredSize(fieldDim);
		lblSteuerbarEr.setPreferredSize(fieldDim);
		lblTotalEr.setPreferredSize(fieldDim);
		lblArt.setPreferredSize(new Dimension(3 * fieldDim.width, fieldDim.height));
		lblPerStichtag.setPreferredSize(new Dimension(2 * fieldDim.width, fieldDim.height));
		txtPerStichtag.setPreferredSize(fieldDim);
		txtSteuerbar.setPreferredSize(fieldDim);
		txtTotal.setPreferredSize(fieldDim);
		txtWaehrung.setPreferredSize(fieldDim);
		int ertraegPanelCounter = 0;
		// Emptied first, so the list holds only KEP entries collected by this loop.
		bestErf.kapitaleinlageprinzip.clear();
		for (int i = 0; i < bestErf.ertraege1.length; i++) {
			// steuerbare Erträge erhalten ein Panel, Kapitaleinlagen werden separat gesammelt
			if (bestErf.ertraege1[i].steuerbar != 0 && !bestErf.ertraege1[i].keinUebertrag) {
				final String zahlbar = bestErf.ertraege1[i].getZahlbar();
				PnlErtrag pnlErtrag = new PnlErtrag(zahlbar, bestErf.ertraege1[i]);
				// Names use the ertraege1 index i, not the row position, so names can skip numbers
				// where entries got no row.
				pnlErtrag.setNames(i);
				ertragPanels.add(pnlErtrag);
				pnlCenter.add(pnlErtrag);
				ertraegPanelCounter++;
			}
			else if (bestErf.ertraege1[i].isKEP())
				bestErf.kapitaleinlageprinzip.add(
						new Ertrag.KEP(bestErf.ertraege1[i].zahlbar, bestErf.ertraege1[i].steuerbar, bestErf.ertraege1[i].zeichen));
		}
		// The height covers min(12, row count) rows. For example, 5 rows give 5 field heights and
		// no scroll bar, while 20 rows give 12 heights with a scroll bar as needed. No rows gives
		// height 0.
		scrollPane.setPreferredSize(AppUtils.scaleDimension(4 * fieldDim.width, fieldDim.height * Math.min(SCROLLPANE_MIN_ENTRIES, ertraegPanelCounter)));
		if (ertraegPanelCounter < SCROLLPANE_MIN_ENTRIES)
			scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
	}

	void setMask() {
		// When the value is not in francs per piece, it is quoted per 100 of nominal value, hence
		// the divisor 100 and the rate wKurs/wFaktor.
		final double steuereinheit = !bestErf.stwInFr ? 100 : 1;
		double steuerwert = bestErf.steuerwert;
		// wenn der Steuerwert nicht in Franken ist, wird hier mit dem Kurs umgerechnet
		final double wKurs = !bestErf.stwInFr ? (bestErf.wKurs / bestErf.wFaktor) : 1;
		if (chkGesperrteMitarbeiteraktie.isSelected())
			steuerwert *= getMitarbeiteraktieSteuerwert();
		// Example: quantity 5000, steuerwert 98.5, wKurs 1.1, wFaktor 1 gives 5000/100*98.5*1.1 =
		// 5417.5, which is then rounded with 0 decimals. With stwInFr, quantity 10 and steuerwert
		// 42 give 420.
		txtTotal.setValue(AppUtils.roundDecimals(((txtPerStichtag.getParsedValue(true) / steuereinheit) * steuerwert * wKurs), 0));
	}
	// setzte Erfassung für Abrechnung ein

	@Override
	public void einrichten() {
		int ertraegeCount = ertragPanels.size();
		// The master link is built only for agio records with more than one row. All agio rows
		// must share exactly one zahlbar date, and the first non-agio row with that date becomes
		// the master; in any other case no link is made.
		if (agio && ertraegeCount > 1) {
			final PnlErtrag master;
			final List<PnlErtrag> agios = ertragPanels.stream().filter(p -> p.ertrag.isAgio()).collect(Collectors.toList());
			final Set<String> zahlbars = agios.stream().map(p -> p.ertrag.zahlbar).collect(Collectors.toSet());
			if (zahlbars.size() == 1) {
				final String date = zahlbars.iterator().next();
				final Optional<PnlErtrag> anyMatch = ertragPanels.stream().filter(p -> !p.ertrag.isAgio() && Objects.equals(p.ertrag.zahlbar, date)).findFirst();
				if (anyMatch.isPresent()) {
					master = anyMatch.get();
				}
				else {
					master = null;
				}
			}
			else {
				master = null;
			}
			if (null != master) {
				// Agio quantities become read-only because they mirror the master from now on.
				for (PnlErtrag p : agios) {
					final NumField ertragMenge = p.txtErtragMenge;
					ertragMenge.setEnabled(false);
				}
				master.txtErtragMenge.addKeyListener(new KeyAdapter() {
					@Override
					public void keyReleased(KeyEvent e) {
						double value = master.txtErtragMenge.getParsedValue(true);
						for (PnlErtrag p : agios) {
							p.ertrag.menge = value;
							final NumField ertragMenge = p.txtErtragMenge;
							ertragMenge.setValue(value);
							// On each key release in the master, every agio row gets the master
							// quantity, both in its Ertrag and on screen. Example: 10000 /
							// nominalwert 1000 * steuerbar 12.5 = 125, which is passed to
							// roundToFiveRappen for the row total.
							p.txtErtragTotal.setValue(AppUtils.roundToFiveRappen(value / bestErf.nominalwert * p.ertrag.steuerbar));
						}
					}
				});
			}
		}
		// A steuerwertFehlt of 1 hides the tax value and total only with extended precision;
		// otherwise the placeholder text field is hidden.
		if (kld.steuerwertFehlt == 1 && globals.isExtendedPrecision()) {
			txtSteuerbar.setVisible(false);
			txtTotal.setVisible(false);
			lblSteuerbarVm.setVisible(false);
			lblTotalVm.setVisible(false);
		}
		else
			txtSteuerwertFehlt.setVisible(false);
		// A stored quantity of 0 or less leaves the field as it is.
		if (kld.bestErf.menge > 0)
			txtPerStichtag.setValue(kld.bestErf.menge);
	}
	// Abrechnen.

	@Override
	public boolean abrechnen() {
		// Set before any dialog opens and reset in finally, so early returns with false also clear
		// it.
		abrech = true;
		try {
			setMask();
			double anzahlVerm = txtPerStichtag.getParsedValue(true);
			// Falls beim Ertrag keine Anzahl erfasst wurde, nach Bestätigung die Anzahl vom Vermögen übernehmen.
			if (globals.isAutoFillEnabled()) {
				// Asks only when a holding quantity exists and every income quantity is empty.
				// Result 1 copies the holding quantity to all rows, result 0 clears them, and any
				// other result aborts with false.
				if (anzahlVerm > 0 && ertragPanels.size() > 0) {
					boolean teilen = true;
					for (int i = 0;i < ertragPanels.size();i++) {
						teilen &= ertragPanel(i).txtErtragMenge.isClear();
					}
					if (teilen) {
						final String snw = bestErf.stwInFr ? "keine Anzahl" : "kein Nennwert";
						final String txt2 = bestErf.stwInFr ? "die Anzahl" : "den Nennwert";
						final MessageDialog y = new MessageDialog(parentWin,
								"Es wurde " + snw + " beim Ertrag erfasst.\nMöchten Sie " + txt2 + " vom Vermögen auch beim Ertrag übernehmen?", "Bestätigung",
								1, JA_NEIN_ABBRECHEN);
						if (y.getResult() == 1) {
							for (int i = 0;i < ertragPanels.size();i++) {
								ertragPanel(i).txtErtragMenge.setValue(anzahlVerm);
							}
						}
						else if (y.getResult() == 0) {
							for (int i = 0;i < ertragPanels.size();i++) {
								ertragPanel(i).txtErtragMenge.clearValue();
							}
						}
						else
							return false;
					}
				}
			}
			// ebenso, ausser bei Wahldividenden, und mit Berechnung des Totals
			if (globals.isExtendedPrecision() && anzahlVerm > 0 && ertragPanels.size() > 0 && !bestErf.isWahldividende()) {
				boolean teilen = true;
				for (int i = 0;i < ertragPanels.size();i++) {
					teilen &= ertragPanel(i).txtErtragMenge.isClear();
				}
				if (teilen) {
					final String snw = bestErf.stwInFr ? "keine Anzahl" : "keinen Nennwert";
					final String txt2 = bestErf.stwInFr ? "die Anzahl" : "den Nennwert";
					final MessageDialog y = new MessageDialog(parentWin,
							"Sie haben " + snw + " beim Ertrag erfasst.\nMöchten Sie " + txt2 + " vom Vermögen auch beim Ertrag übernehmen?", "Bestätigung",
							1, JA_NEIN_ABBRECHEN);
					if (y.getResult() == 1) {
						for (int i = 0;i < ertragPanels.size();i++) {
							ertragPanel(i).txtErtragMenge.setValue(anzahlVerm);
							ertragPanel(i).setTotal();
						}
					}
					else if (y.getResult() == 0) {
						for (int i = 0;i < ertragPanels.size();i++) {
							ertragPanel(i).txtErtragMenge.clearValue();
						}
					}
					else
						return false;
				}
			}
			if (globals.isAutoFillEnabled()) {
				// Checks each row against the next one (size minus 1 pairs), so 0 or 1 rows means
				// no check.
				int ertraegePanelCount = ertragPanels.size() - 1;   
				for (int i = 0; i<ertraegePanelCount;i++) {
					PnlErtrag pnlf = ertragPanel(i);
					Ertrag f = pnlf.ertrag;
					PnlErtrag pnle = ertragPanel(i+1);
					Ertrag e = pnle.ertrag;
					// pro Termin darf nur Dividende oder Aktie erfasst sein
					if (f.wahl &&
							e.wahl &&
							(f.ertragArt == 0 || f.ertragArt == 2) &&  
							e.ertragArt == 1 && 
							pnlf.txtErtragMenge.hasValue() && 
							pnle.txtErtragMenge.hasValue()) {
						MessageDialog.showNotice(pnlf,
								"Für den Termin " + f.zahlbar + " ist nur eine Auswahl erlaubt. Entweder haben Sie bei Zuteilung die Aktie oder die Dividende gewählt. Bitte löschen Sie eine Anzahl für diesen Termin gemäss Zuteilungsbeleg.");
						return false;
					}
				}
			}
			// The record is written only after all checks above have passed.
			bestErf.menge = anzahlVerm;
			bestErf.total = txtTotal.getValue();
			bestErf.gesperrteMitarbeiteraktie = chkGesperrteMitarbeiteraktie.isSelected();
		// Erträge mit erfasster Menge zählen
		int erfassteErtraege = 0;
		// Counts rows with a quantity above 0; this count decides e2case below.
		for (int i = 0;i < ertragPanels.size();i++) {
			if (ertragPanel(i).txtErtragMenge.getValue() > 0)
				erfassteErtraege++;
		}
		if (agio) {
				// Counts agio entries of ertraege1 with a positive taxable amount or
				// keinUebertrag. coupons is the filled row count minus this number.
				final int agioCount = (int)Arrays.stream(bestErf.ertraege1)
						.filter(e1 -> e1.isAgio() && (e1.steuerbar > 0 || e1.keinUebertrag)).count();
				final int coupons = erfassteErtraege - agioCount;
				// Case 3 keeps every row when all fit within maxErtraege. Case 2 keeps agio rows
				// plus filled rows when the coupons fit. Otherwise case 1 applies. Example:
				// maxErtraege 4, 6 rows, 3 filled, 1 agio gives coupons 2, so case 2.
				if (ertragPanels.size() <= kld.maxErtraege) {
					bestErf.e2case = 3;
					bestErf.ertraege2 = new Ertrag[ertragPanels.size()];
				}
				else if (coupons <= kld.maxErtraege) {
					bestErf.e2case = 2;
					bestErf.ertraege2 = new Ertrag[(int) ertragPanels.stream()
							.filter(p -> p.ertrag.isAgio() || p.txtErtragMenge.getValue() != 0).count()];
				}
				else {
					bestErf.e2case = 1;
					final int capacity = 1 + agioCount;
					bestErf.ertraege2 = new Ertrag[capacity];
				}
				if (bestErf.e2case == 1) {
					Log.error("Dieser Fall ist nicht programmiert!");
					Log.error("Obligation mit Agio darf nie mehr als " + kld.maxErtraege + " Erträge haben!");
					MessageDialog.showError(
							"Fataler Fehler: Zu viele Erträge in der Datenbank. Es können nur " + kld.maxErtraege + " Erträge übernommen werden. Es wurden jedoch " + coupons
									+ " Erträge geliefert.");
					// Case 1 builds ertraege2 from the first non-agio entry of ertraege1 followed
					// by the agio entries, filling capacity = 1 + agioCount slots.
					final Map<Boolean, List<Ertrag>> partitiert = Arrays.stream(bestErf.ertraege1).collect(Collectors.partitioningBy(Ertrag::isAgio));
					ArrayList<Ertrag> writeBackList = new ArrayList<>(3);
					writeBackList.add(partitiert.get(false).get(0));
					partitiert.get(true).forEach(writeBackList::add);
					for (int i = 0;i < bestErf.ertraege2.length;i++) {
						bestErf.ertraege2[i] = writeBackList.get(i);
					}
				}
				else {
					int c = 0;
					double oldAgio = 0;
					for (PnlErtrag pnl : ertragPanels) {
						final double value2 = pnl.txtErtragMenge.getValue();
						final Ertrag e2 = pnl.ertrag;
						// In case 2 only agio rows and rows with a quantity are copied; cases 3
						// and others copy every row.
						if (e2.isAgio() || value2 != 0 || bestErf.e2case != 2) {
							bestErf.ertraege2[c] = e2;
							if (e2.isAgio() && value2 == 0) {
								// An agio row with no quantity takes the quantity of the row
								// copied just before it. Example: coupon 5000 then empty agio
								// gives agio menge 5000, with total 5000 / nominalwert * steuerbar
								// rounded to five Rappen.
								e2.menge = oldAgio;
								e2.total = AppUtils.roundToFiveRappen(e2.menge / bestErf.nominalwert * e2.steuerbar);
							}
							else {
								e2.menge = value2;
								e2.total = pnl.calcTotal();
							}
							// Takes this row's typed value, so a value an agio row inherited is
							// not passed on to the next agio row.
							oldAgio = value2;
							c++;
						}
					}
				}
		}
		else {
			// Non-agio: when the filled rows fit, case 3 sizes ertraege2 to all rows if they fit,
			// and case 2 sizes it to the filled rows only.
			if (erfassteErtraege <= kld.maxErtraege) {
				int u = 0;
				if (ertragPanels.size() <= kld.maxErtraege) {
					bestErf.e2case = 3;
					bestErf.ertraege2 = new Ertrag[ertragPanels.size()];
				}
				else {
					bestErf.e2case = 2;
					bestErf.ertraege2 = new Ertrag[erfassteErtraege];
				}
				int o = 0;
				for (int i = 0;i < ertragPanels.size();i++) {
					PnlErtrag pnlf = ertragPanel(i);
					Ertrag f = pnlf.ertrag;
					Ertrag e = f;
					double m = pnlf.txtErtragMenge.getValue();
					double t = pnlf.calcTotal();
					// A Wahl row followed by a Wahl row with ertragArt 1 forms one choice. The
					// share row replaces the dividend only if its quantity is above 0, and the
					// pair takes one slot.
					if (globals.isAutoFillEnabled() && f.wahl && i + 1 < ertragPanels.size()) {
						PnlErtrag pnle = ertragPanel(i + 1);
						Ertrag wahlAktie = pnle.ertrag;
						// Wahl zwischen Dividende und Aktie: die erfasste Aktie ersetzt die Dividende
						if (wahlAktie.wahl && wahlAktie.ertragArt == 1) {
							double mengeAktie = pnle.txtErtragMenge.getValue();
							if (mengeAktie > 0) {
								e = wahlAktie;
								m = mengeAktie;
								t = pnle.calcTotal();
							}
							// Skips the share row of the pair and counts the pair in u, so the
							// unused trailing slots can be trimmed.
							i++;
							u++;
						}
					}
					if (m != 0 || bestErf.e2case != 2) {
						bestErf.ertraege2[o] = e;
						bestErf.ertraege2[o].menge = m;
						bestErf.ertraege2[o].total = t;
						o++;
					}
				}
				if (u > 0 && bestErf.e2case != 2) {
					// In case 3 the array was sized per row, so each pair leaves one slot empty.
					// Example: 3 rows with one pair fill 2 slots, and the array is cut from 3 to
					// 2.
					bestErf.ertraege2 = Arrays.copyOfRange(bestErf.ertraege2, 0, bestErf.ertraege2.length - u);
				}
			}
			else {
				// zu viele Erträge: es wird nur ein Sammelertrag abgerechnet
				bestErf.e2case = 1;
				// Sammelertrag mit Total der erfassten Erträge und mit Menge = 1
				int anz = 0;
				double ertragtotal = 0;
				String rubrik = "";
				if (ertragPanels.size() > 0) {
					rubrik = ertragPanel(0).ertrag.rubrik;
				}
				for (int i = 0;i < ertragPanels.size();i++) {
					if (ertragPanel(i).txtErtragMenge.getValue() != 0) {
						anz++;
						ertragtotal += ertragPanel(i).txtErtragTotal.getValue();
						// The rubrik is kept only if every filled row shares the one from row 0.
						// If row 0 has a null rubrik, equals throws and the catch sets it to
						// empty.
						try {
							if (!rubrik.equals(ertragPanel(i).ertrag.rubrik))
								rubrik = "";
						}
						catch (Exception ex) {
							rubrik = "";
						}
					}
				}
				// Only "A" or "B" survive; any other value, or null, becomes empty.
				if (rubrik == null || !("A".equals(rubrik) || "B".equals(rubrik))) {
					rubrik = "";
				}
				if (anz > 0) {
					// A single combined Ertrag with date text "31.12.", menge 1 and the summed
					// total; when no row is filled, ertraege2 is left empty instead.
					Ertrag sum = new Ertrag("", "31.12.", 0, ertragtotal, (byte)0, false, "", 0, 0, rubrik, "", false);
					sum.menge = 1;
					sum.total = ertragtotal;
					bestErf.ertraege2 = new Ertrag[] { sum };
				}
				else
					bestErf.ertraege2 = new Ertrag[0];
			}
		}
		}
		finally {
			abrech = false;
		}
		return true;
	}

	// Namen zuweisen
	 @Override
	    public void setNames() {
	        // Fixed component names with the prefix "Bestandeserfassung", one per field, so each
	        // can be looked up by name.
	        String name = "Bestandeserfassung";
	        setName(name);
	        txtPerStichtag.setName(name + ".PerStichtag");
	        txtSteuerbar.setName(name + ".Steuerbar");
	        txtTotal.setName(name + ".Total");
	        txtWaehrung.setName(name + ".Waehrung");
	        txtSteuerwertFehlt.setName(name + ".SteuerwertFehlt");
	        chkGesperrteMitarbeiteraktie.setName(name + ".Mitarbeiteraktie");
	        scrollPane.setName(name + ".ScrollPane");
	}

	public void setInputHandler(Runnable inputHandler) {
		this.inputHandler = inputHandler;
	}

	/**
	 * Queues the handler with invokeLater, so it runs after the current event and after any field
	 * updates made in it; nothing happens while no handler is set.
	 */
	private void inputChanged() {
		if (null != inputHandler)
			SwingUtilities.invokeLater(inputHandler);
	}

	/**
	 * Reads the multiplier from the globals on each call, so a changed setting applies at the next
	 * recomputation.
	 */
	private double getMitarbeiteraktieSteuerwert() {
		return AppUtils.getGlobals().getMitarbeiteraktieFaktor();
	}

	// Ertragspanel werden entsprechend der Anzahl Ertragsdaten erzeugt.
	class PnlErtrag extends javax.swing.JPanel {
		public final NumField txtErtragMenge = new NumField();
		public final DateField txtErtragPer = new DateField();
		public final NumField txtErtragSteuerbar = new NumField();
		public final TextField txtErtragArt = new TextField();
		public final NumField txtErtragTotal = new NumField();
		public final Ertrag ertrag;

		public PnlErtrag(String datum, Ertrag ertrag) {
			setLayout(new GridBagLayout());
			this.ertrag = ertrag;
			txtErtragMenge.setMax(AppUtils.getGlobals().getMaxMenge());
			txtErtragMenge.setPreferredSize(fieldDim);
			txtErtragPer.setPreferredSize(fieldDim);
			txtErtragSteuerbar.setPreferredSize(fieldDim);
			txtErtragTotal.setPreferredSize(fieldDim);
			txtErtragArt.setPreferredSize(new Dimension(3 * fieldDim.width, fieldDim.height));
			txtErtragMenge.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					setTotal();
					inputChanged();
				}

				@Override
				public void focusGained(FocusEvent e) {
					// Das ScrollPane wird nachgeführt sobald ein Ertrag ausgewaelt wird
					Point location = e.getComponent().getLocationOnScreen();
					Point scrollLocation = scrollPane.getLocationOnScreen();
					int scrollPaneHeight = scrollPane.getSize().height;
					int verticalScrollPosition = scrollPane.getVerticalScrollBar().getValue();
					int hoeheErtraegaufzaehlung = 5;
					if (location.y + hoeheErtraegaufzaehlung + verticalScrollPosition - (scrollLocation.y + verticalScrollPosition) > scrollPaneHeight
							|| location.y + hoeheErtraegaufzaehlung + verticalScrollPosition - (scrollLocation.y + verticalScrollPosition) < 0)
						scrollPane.getVerticalScrollBar().setValue(location.y - scrollLocation.y + verticalScrollPosition);
				}
			});
			txtErtragMenge.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					setTotal();
				}
			});
			txtErtragMenge.setDecimals(kld.decAnz);
				// Anzahl hinzufügen
				add(txtErtragMenge, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

				// Datum hinzufügen
				txtErtragPer.setEnabled(false);
				txtErtragPer.setText(datum);
				add(txtErtragPer, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

				// Steuerbar hinzufügen
				txtErtragSteuerbar.setEnabled(false);
				// The taxable amount per unit shows 5 decimals with extended precision and 3
				// otherwise.
				if (globals.isExtendedPrecision()) {
					txtErtragSteuerbar.setDecimals(5);
				}
				else {
					txtErtragSteuerbar.setDecimals(3);
				}
				txtErtragSteuerbar.setValue(ertrag.steuerbar);
				add(txtErtragSteuerbar, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

				// Art hinzufügen
				txtErtragArt.setEnabled(false);
				txtErtragArt.setText(ertrag.getErtragArt().bezeichnung);
				add(txtErtragArt, new GridBagConstraints(3, 0, 1, 1, 10.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

				// Total hinzufügen
				txtErtragTotal.setEnabled(false);
				// The row total has 2 decimals and no upper limit.
				txtErtragTotal.setDecimals(2);
				txtErtragTotal.setMaxValue(Double.MAX_VALUE);
				add(txtErtragTotal, new GridBagConstraints(4, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			
		}

		public void setNames(int i) {
			// Names follow the pattern Bestand.Ertrag<i>.<field>, with i being the ertraege1 index
			// passed in from setCompos.
			String name = "Bestand.Ertrag" + i;
			setName(name);
			txtErtragMenge.setName(name + ".Menge");
			txtErtragPer.setName(name + ".Datum");
			txtErtragSteuerbar.setName(name + ".Steuerbar");
			txtErtragArt.setName(name + ".Art");
			txtErtragTotal.setName(name + ".Total");
		}

		public void setTotal() {
			txtErtragTotal.setValue(calcTotal());
		}

		/**
		 * Throws when the record has no gruppe. Example: quantity 200, nominalwert 1, steuerbar
		 * 2.5 gives 500.
		 */
		public double calcTotal() {
			// Total = Menge / Nennwert * Steuerbar, ab 0.05 gerundet
			final KLDataType gruppe = kld.gruppe;
			if (null == gruppe)
				throw new RuntimeException("Die Gruppe müsste an dieser Stelle bekannt sein.");
			// Rounding mode 3 applies when autofill is off and the entry is not a bond under
			// extended precision; every other case uses mode 0.
			final int i = !globals.isAutoFillEnabled() && 
					(!globals.isExtendedPrecision() || gruppe != KLDataType.BOND) ? 3 : 0;
			double v = txtErtragMenge.getParsedValue(true) / bestErf.nominalwert*ertrag.steuerbar;
			// Only results above 0.05 are rounded to 2 decimals, so 0.04 is returned as computed.
			if (v > .05) {
				v = AppUtils.roundWithMode(v, 2, i);
			}
			return v;
		}
	}
}
