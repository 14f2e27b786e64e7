/*
 * Builds the Swing form for one securities-account statement position: bank and account data, tax
 * values and income split into the rows A, B, DA-1 and R-US, plus extra income and cost fields.
 * Values flow from the shared position record into the fields in loadFields and back in abrechnen,
 * which validates first and only then writes. A PDF statement can be read through the import
 * button or by dropping one file; loadFile hands it to TaxDocumentLoader, copies the decoded
 * document into the record, reloads the fields and disables the imported ones. The panel listens
 * to the documents of the eight row value fields, so the blue totals follow every edit.
 */
package ch.beldador.et.ag.forms.securities.depot;

import ch.beldador.logging.Log;
import ch.beldador.compos.CompoLib;
import ch.beldador.compos.FormLayout;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.DialogButtons;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.tax.utils.TaxDocumentLoader;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.positions.DepotPosition;
import ch.beldador.et.ag.utils.securities.positions.Security;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.dialogs.DetailPanel;
import ch.beldador.et.ag.aktieoption.SengPanel;
import ch.beldador.et.lib.files.ExtensionFileFilter;
import ch.beldador.et.lib.transfer.FileList;
import ch.beldador.et.lib.transfer.FileListItem;
import ch.beldador.et.lib.transfer.veredler.SituationConverter;
import taxstatement.barcode.pdf417.reader.TaxDocument;
import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.TooManyListenersException;
import java.util.concurrent.CancellationException;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.xml.bind.JAXBException;

/**
 * Erfassen von Depotpositionen
 *
 */
public final class DepotPanel extends DetailPanel<DepotPosition> implements DocumentListener {

	/**
	 * Used as the horizontal gap in the eStA panel and as the fixed height of the spacer rows in
	 * the value table.
	 */
	private static final int SPACING = 5;
	/**
	 * Lower and upper bounds passed with each setNumberValues call below; the pair is symmetric
	 * around zero.
	 */
	private static final int NEG_LIMIT = -99999999;
	private static final int POS_LIMIT = 99999999;

	/**
	 * Shared by the import button's caption and its component name in setNames.
	 */
	private static final String LABEL_IMPORT = "Einlesen";

	/**
	 * Alias of the inherited record: loadFields and einrichten read it, while abrechnen and
	 * applyStatement write it.
	 */
	private final DepotPosition position = record;
	private final SengPanel sengPanel;
	/**
	 * Width of the first column in both tables, measured once so the depot table and the value
	 * table line up.
	 */
	private final int labelWidth;
	private final TextField depotNr;
	private final TextField bankName;
	private final TextField bankLocation;
	private final NumField taxValueA, incomeA;
	private final NumField taxValueB, incomeB;
	/**
	 * The DA-1 and R-US rows carry a third column for non-recoverable or withheld tax, whose
	 * enabled state is driven by hasSecondaryIncome.
	 */
	private final NumField taxValueDA1, incomeDA1, nonRecDA1, taxValueRUS, incomeRUS, nonRecRUS;
	/**
	 * Read-only results of updateTotals; abrechnen does not copy them into the record.
	 */
	private final NumField taxValueTotal, incomeTotal;
	private final NumField compensation, securitiesLending;
	private final NumField iupResult, loanInterest;
	private final NumField custodyFees;

	private final JPanel valuesPanel = new JPanel();
	private final JPanel importPanel = new JPanel();
	private final JPanel depotPanel = new JPanel();
	private final JPanel estaPanel = new JPanel();

	private final DialogButtons importButtons = new DialogButtons(LABEL_IMPORT);
	private final JLabel estaLabel = new JLabel("eStA-ID");
	private final TextField estaId = new TextField();
	private final JPanel hintPanel = new JPanel();
	/**
	 * Restricted to PDF files and reused between imports.
	 */
	private final JFileChooser fileChooser = new JFileChooser();

	/**
	 * dataObject must be a Security, since it is cast for the SengPanel; any other type throws
	 * ClassCastException here. Sections are added in the order SengPanel, import, eStA-ID, depot,
	 * values, hint.
	 */
	public DepotPanel(final Object dataObject) {
		super(dataObject);
		fileChooser.setFileFilter(new ExtensionFileFilter("PDF", "PDF"));

		final FormLayout layout = new FormLayout();
		setLayout(layout);
		sengPanel = new SengPanel((Security) dataObject);
		add(sengPanel);

		// Panel Depot ---------------------------------------------------------
		depotPanel.setBorder(createTitledBorder());
		final JLabel depotLabel = new JLabel("Depot-Nr.");
		// Sizes the label column from the row-B label text so that label fits on one line; some
		// longer labels further down span into the next column instead.
		labelWidth = CompoLib.getTextWidth(depotLabel, "B ohne Verrechnungssteuerabzug");
		// In TableLayout, -1.0 is FILL and -2.0 is PREFERRED: the field column takes the remaining
		// width, and each of the three rows takes its preferred height.
		final double rows[][] = { { labelWidth, -1.0 }, // Cols
				{ -2.0, -2.0, -2.0, } // Rows
		};
		final TableLayout rowLayout = new TableLayout(rows);
		depotPanel.setLayout(rowLayout);
		depotPanel.add(depotLabel, "0, 0");
		depotPanel.add(depotNr = new TextField(), "1, 0");
		depotNr.setLength(15);

		// Daten Bank
		depotPanel.add(new JLabel("Name der Bank"), "0, 1");
		depotPanel.add(bankName = new TextField(), "1, 1");
		bankName.setLength(30);
		bankName.setToolTipText("steuerbewerteter Depotauszug beilegen");
		depotPanel.add(new JLabel("Ort"), "0, 2");
		depotPanel.add(bankLocation = new TextField(), "1, 2");
		bankLocation.setLength(30);

		// Buttons
		importPanel.setBorder(createTitledBorder(""));
		add(importPanel);
		importPanel.setLayout(new GridLayout());
		importPanel.add(importButtons);

		// Panel für eStA-ID
		add(estaPanel);
		estaPanel.setBorder(createTitledBorder(""));
		estaPanel.setLayout(new BorderLayout(SPACING, 0));
		estaPanel.add(estaLabel, BorderLayout.WEST);
		estaPanel.add(estaId, BorderLayout.CENTER);
		estaId.setEnabled(false);
		estaId.setEditable(false);

		add(depotPanel);
		// Panel Values
		valuesPanel.setBorder(createTitledBorder(
				"Steuerwert " + TaxData.AppSettings.getReferenceDate() + ", Erträge, Auslagen"));
		// Fifteen rows: 0 holds the headers, 1 to 4 rows A, B, DA-1 and R-US, 6 the totals, 8 and
		// 9 compensation and lending, 11 IUP, and 13 and 14 loan interest and fees. Rows 5, 7, 10
		// and 12 are fixed SPACING gaps. The hard-coded cell strings below depend on this order.
		final double[][] rows2 = { { labelWidth, -2.0, -2.0,
				-2.0 }, // Cols
				{ -2.0, -2.0, -2.0,
						-2.0, -2.0, SPACING,
						-2.0, SPACING, -2.0,
						-2.0, SPACING, -2.0, SPACING,
						-2.0, -2.0 } // Rows
		};
		final TableLayout rowLayout2 = new TableLayout(rows2);
		valuesPanel.setLayout(rowLayout2);
		valuesPanel.add(new JLabel("Steuerwert"), "1, 0, CENTER, CENTER");
		valuesPanel.add(new JLabel("Ertrag"), "2, 0, CENTER, CENTER");

		// Pre-incremented per row, so the four category rows land in rows 1 to 4.
		int rowCount = 0;
		valuesPanel.add(new JLabel("A mit Verrechnungssteuerabzug"), "0, " + (++rowCount));
		valuesPanel.add(taxValueA = new NumField(), "1, " + rowCount);
		valuesPanel.add(incomeA = new NumField(), "2, " + rowCount);
		// Tax-value fields pass 0 where income fields pass 2, consistent with abrechnen storing
		// tax values as long.
		CompoLib.setNumberValues(taxValueA, 0, NEG_LIMIT, POS_LIMIT);
		CompoLib.setNumberValues(incomeA, 2, NEG_LIMIT, POS_LIMIT);
		// Every tax-value and income field of rows A to R-US registers this panel, so any text
		// change reruns updateTotals.
		taxValueA.getDocument().addDocumentListener(this);
		taxValueA.setToolTipText("Steuerwert am " + TaxData.AppSettings.getReferenceDate() + " in CHF (Rubrik A)");
		incomeA.getDocument().addDocumentListener(this);
		incomeA.addFocusListener(CompoLib.focusLostHandler);
		incomeA.setToolTipText("Bruttoertrag im 20## in CHF (Rubrik A)");

		valuesPanel.add(new JLabel("B ohne Verrechnungssteuerabzug"), "0, " + (++rowCount));
		valuesPanel.add(taxValueB = new NumField(), "1, " + rowCount);
		valuesPanel.add(incomeB = new NumField(), "2, " + rowCount);
		CompoLib.setNumberValues(taxValueB, 0, NEG_LIMIT, POS_LIMIT);
		CompoLib.setNumberValues(incomeB, 2, NEG_LIMIT, POS_LIMIT);
		taxValueB.getDocument().addDocumentListener(this);
		taxValueB.setToolTipText("Steuerwert am " + TaxData.AppSettings.getReferenceDate()
				+ " in CHF (Rubrik B) ohne USA/DA-1");
		incomeB.getDocument().addDocumentListener(this);
		incomeB.addFocusListener(CompoLib.focusLostHandler);
		incomeB.setToolTipText("Ertrag im 20## in CHF (Rubrik B) ohne USA/DA-1");

		valuesPanel.add(new JLabel("DA-1 / nicht rückforderbar"), "0, " + (++rowCount));
		valuesPanel.add(taxValueDA1 = new NumField(), "1, " + rowCount);
		valuesPanel.add(incomeDA1 = new NumField(), "2, " + rowCount);
		valuesPanel.add(nonRecDA1 = new NumField(), "3, " + rowCount);
		CompoLib.setNumberValues(taxValueDA1, 0, NEG_LIMIT, POS_LIMIT);
		CompoLib.setNumberValues(incomeDA1, 2, NEG_LIMIT, POS_LIMIT);
		CompoLib.setNumberValues(nonRecDA1, 2, NEG_LIMIT, POS_LIMIT);
		taxValueDA1.getDocument().addDocumentListener(this);
		taxValueDA1.setToolTipText("Steuerwert am " + TaxData.AppSettings.getReferenceDate()
				+ " in CHF (Ergänzungsblatt DA-1 beilegen)");
		incomeDA1.getDocument().addDocumentListener(this);
		incomeDA1.setToolTipText("Bruttoertrag im 20## in CHF (Ergänzungsblatt DA-1 beilegen)");
		// Shared by incomeDA1 and incomeRUS. On leaving either field, nonRecRUS is enabled only if
		// the two incomes sum above zero; otherwise both non-recoverable fields are zeroed.
		// Example: DA-1 income 0 and R-US income 0 give false, so both third-column fields become
		// 0.
		final FocusAdapter recalcFocus = new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent fe) {
				final boolean visible = hasSecondaryIncome();
				nonRecRUS.setEnabled(visible);
				if (!visible) {
					nonRecRUS.setValue(0d);
					nonRecDA1.setValue(0d);
				}
				// Applies both income fields, whichever one lost focus.
				CompoLib.applyFieldValue(incomeRUS);
				CompoLib.applyFieldValue(incomeDA1);
			}
		};
		incomeDA1.addFocusListener(recalcFocus);
		nonRecDA1.setToolTipText("nicht rückforderbare ausländische Steuern in CHF");
		// The non-recoverable fields apply their own value on focus loss instead of using
		// CompoLib.focusLostHandler.
		nonRecDA1.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent fe) {
				CompoLib.applyFieldValue(nonRecDA1);
			}
		});

		valuesPanel.add(new JLabel("R-US / Rückbehalt USA"), "0, " + (++rowCount));
		valuesPanel.add(taxValueRUS = new NumField(), "1, " + rowCount);
		valuesPanel.add(incomeRUS = new NumField(), "2, " + rowCount);
		valuesPanel.add(nonRecRUS = new NumField(), "3, " + rowCount);
		CompoLib.setNumberValues(taxValueRUS, 0, NEG_LIMIT, POS_LIMIT);
		CompoLib.setNumberValues(incomeRUS, 2, NEG_LIMIT, POS_LIMIT);
		CompoLib.setNumberValues(nonRecRUS, 2, NEG_LIMIT, POS_LIMIT);
		taxValueRUS.getDocument().addDocumentListener(this);
		taxValueRUS.setToolTipText("Steuerwert am " + TaxData.AppSettings.getReferenceDate()
				+ " in CHF plus USA-Rückbehalt (Ergänzungsblatt R-US beilegen)");
		incomeRUS.getDocument().addDocumentListener(this);
		incomeRUS.setToolTipText("Nettoertrag im 20## in CHF plus USA-Rückbehalt "
				+ "(Ergänzungsblatt R-US beilegen)");
		incomeRUS.addFocusListener(recalcFocus);
		nonRecRUS.setToolTipText("zusätzlicher Steuerrückbehalt USA in CHF");
		nonRecRUS.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent fe) {
				CompoLib.applyFieldValue(nonRecRUS);
			}
		});

		// Totale
		valuesPanel.add(new JLabel("Total"), "0, " + (rowCount += 2));
		valuesPanel.add(taxValueTotal = new NumField(), "1, " + rowCount);
		valuesPanel.add(incomeTotal = new NumField(), "2, " + rowCount);
		// The totals look like labels: panel background, blue text, not editable; updateTotals
		// fills them.
		taxValueTotal.setBackground(valuesPanel.getBackground());
		taxValueTotal.setForeground(Color.blue);
		taxValueTotal.setEditable(false);
		incomeTotal.setBackground(valuesPanel.getBackground());
		incomeTotal.setForeground(Color.blue);
		incomeTotal.setEditable(false);
		// incomeTotal gets its decimals and sign directly rather than through setNumberValues;
		// taxValueTotal gets neither.
		incomeTotal.setDecimals(2);
		incomeTotal.setSigned(true);

		// Ausgleichszahlungen
		valuesPanel.add(new JLabel("Ertrag aus Ausgleichszahlungen"), "0,8,");
		valuesPanel.add(compensation = new NumField(), "2,8");
		compensation.addFocusListener(CompoLib.focusLostHandler);
		CompoLib.setNumberValues(compensation, 2, NEG_LIMIT, POS_LIMIT);

		// Securities Lending
		valuesPanel.add(new JLabel("Ertrag aus Securities Lending / Retrozessionen"), "0,9,1,9");
		valuesPanel.add(securitiesLending = new NumField(), "2,9");
		securitiesLending.addFocusListener(CompoLib.focusLostHandler);
		CompoLib.setNumberValues(securitiesLending, 2, NEG_LIMIT, POS_LIMIT);

		// Differenzbesteuerung
		valuesPanel.add(new JLabel("Ergebnis aus Differenzbesteuerung (IUP)"), "0, 11, 1, 11");
		// IUP has no tax value; abrechnen checks it against incomeB.
		valuesPanel.add(iupResult = new NumField(), "2, 11");

		valuesPanel.add(new JLabel("Sollzinsen"), "0, 13");
		valuesPanel.add(loanInterest = new NumField(), "2, 13");
		CompoLib.setNumberValues(loanInterest, 2, NEG_LIMIT, POS_LIMIT);
		loanInterest.addFocusListener(CompoLib.focusLostHandler);
		loanInterest.setToolTipText("Zuweisung zu Kredite/Schulden");

		valuesPanel.add(new JLabel("Depotgebühren"), "0, 14");
		valuesPanel.add(custodyFees = new NumField(), "2, 14");
		CompoLib.setNumberValues(custodyFees, 2, NEG_LIMIT, POS_LIMIT);
		custodyFees.addFocusListener(CompoLib.focusLostHandler);

		// iupResult is configured here, after the rows below it; its place in the layout is
		// unaffected.
		CompoLib.setNumberValues(iupResult, 2, NEG_LIMIT, POS_LIMIT);
		iupResult.addFocusListener(CompoLib.focusLostHandler);

		add(valuesPanel);

		// The hint says loan interest and custody fees are not taken from the statement.
		// updateVisibility shows it only once an eStA-ID is present, and those two fields stay
		// editable then.
		hintPanel.setBorder(createTitledBorder("Hinweis"));
		hintPanel.setLayout(new BorderLayout());
		final JLabel hintText = new JLabel("<html>Sollzinsen und Depotgebühren werden nicht aus dem eSteuerauszug-Beleg "
				+ "übernommen.<br/>Bitte erfassen Sie die Werte manuell.</html>");
		hintPanel.add(hintText, BorderLayout.CENTER);
		add(hintPanel);
	}

	/**
	 * Runs from the import button. It proceeds only if the eStA, depot and value panels are all
	 * clear or the user confirms discarding. It then clears all three before showing the chooser,
	 * so cancelling the chooser still leaves them cleared. A null selection ends without loading.
	 */
	private void chooseFile() {
		if ((CompoLib.isAllClear(estaPanel) && CompoLib.isAllClear(depotPanel) && CompoLib.isAllClear(valuesPanel))
				|| MessageDialog.confirmDiscard(depotPanel)) {
			CompoLib.clearAllIn(estaPanel);
			CompoLib.clearAllIn(depotPanel);
			CompoLib.clearAllIn(valuesPanel);
			if (fileChooser.showOpenDialog(CompoLib.waitCursorOwner) == JFileChooser.APPROVE_OPTION) {
				final File file = fileChooser.getSelectedFile();
				if (file == null)
					return;

				loadFile(file);
			}
		}
	}

	/**
	 * Hands the file to TaxDocumentLoader with a callback that receives either the decoded
	 * document or an exception. The callback rethrows a reported error, so one catch chain handles
	 * both load and completeness failures. smartPack runs once accept returns.
	 */
	private void loadFile(final File file) {

		BiConsumer<TaxDocument, Exception> handler = (depotAuszug, error) -> {

			try {
				// Rethrowing routes a loader error into the matching catch block below.
				if (error != null)
					throw error;
				if (depotAuszug == null)
					throw new Exception("Der Beleg wurde nach Barcodes gescannt, aber es konnten keine Daten ausgelesen werden.");
				// Both an eStA identifier and a depot number are required; a null or empty value
				// in either rejects the statement before anything is written to the record.
				if (depotAuszug.getEstaId() == null || depotAuszug.getEstaId().isEmpty()
						|| depotAuszug.getDepotNr() == null || depotAuszug.getDepotNr().isEmpty())
					throw new Exception("Die enthaltenen Daten sind unvollständig. Ein Depotauszug muss eine EStA-ID und eine Depot-Nummer enthalten.");
				// A rejected document ends here with no message from this method and no change to
				// the record or fields.
				if (!TaxDocumentLoader.validateDocument(depotAuszug))
					return;

				// Order matters: the record is filled and the fields reloaded first, so estaId
				// already holds the new identifier when updateVisibility reads it.
				applyStatement(depotAuszug);
				updateVisibility();

				// The source file is attached to the current upload list only if the list accepts
				// more files and no existing item has a file of the same name; items without a
				// file are skipped in that check. Names are compared without the path, so a.pdf
				// from two folders counts as a duplicate.
				final FileList fileList = TaxData.uploads.current().getFiles();
				if (fileList.canAdd()
						&& !fileList.stream().filter(item -> item.getFile() != null)
								.anyMatch(x -> x.getFile().getName().equals(file.getName()))) {

					FileListItem fileListItem = new FileListItem();
					fileListItem.setFile(file);
					// The item's file type id and its category both derive from the same
					// SituationConverter key.
					int key = SituationConverter.ID_UEBR_WV_BELEGE.key();
					fileListItem.setDateiArtId(key);
					fileListItem.setKategorie(SituationConverter.toSituationenAG(key).formId()); 
					fileList.add(fileListItem);
				}

			} catch (final CancellationException e) {
				return;
			} catch (final JAXBException je) {
				String errorMessage = "Die XML-Daten aus den Barcodes konnten nicht verarbeitet werden.";
				Log.error(errorMessage, je);
				// A JAXBException may carry no message; the linked exception's message is used
				// instead, and a fixed text if that is missing too.
				String displayMessage = je.getMessage();
				if (displayMessage == null) {
					Throwable linkedException = je.getLinkedException();
					if ((linkedException != null) && (linkedException.getMessage() != null)) {
						displayMessage = linkedException.getMessage();

					} else {
						displayMessage = "Es wurden keine Daten gefunden (null).";
					}
				}

				MessageDialog.showErrorTitled(errorMessage + "\n\n" + displayMessage,
						"Fehler beim Einlesen der XML-Daten zum E-Steuerauszug.");

			} catch (final Exception e) {
				// Any other failure, including the two completeness exceptions above, is logged
				// and shown with its message.
				final String errorMessage = "Die Datei konnte nicht eingelesen werden";
				Log.error(errorMessage, e);
				MessageDialog.showErrorTitled(errorMessage + ".\n\n" + e.getMessage(),
						"Fehler beim Einlesen der Datei.");
				return;
			}

		};
		TaxDocumentLoader.loadTaxDocument(this, file).accept(handler);
		smartPack();

	}

	/**
	 * Overwrites the record from the decoded statement, then refreshes every field from it,
	 * replacing any unsaved edits in the form.
	 */
	private void applyStatement(final TaxDocument depotAuszug) {
		position.fillFrom(depotAuszug);
		loadFields();
	}

	/**
	 * Depends only on whether estaId has text. With an identifier, the import panel hides, the
	 * eStA and hint panels show, and the statement-supplied fields are disabled. bankLocation,
	 * loanInterest and custodyFees are not in the list and stay editable.
	 */
	private void updateVisibility() {
		final boolean hasValue = estaId.hasValue();
		estaPanel.setVisible(hasValue);
		importPanel.setVisible(!hasValue);
		hintPanel.setVisible(hasValue);
		for (final Component component : new Component [] {
				depotNr, bankName,
				taxValueA, taxValueB, taxValueDA1, taxValueRUS, 
				incomeA, incomeB, incomeDA1, incomeRUS, 
				compensation, securitiesLending, iupResult,
				nonRecDA1, nonRecRUS }) {
			component.setEnabled(! hasValue);
		}
	}

	/**
	 * Loads the record into the fields and widens three amount fields to a scaled width of 80. In
	 * debug mode it shows the import controls according to estaId; otherwise the eStA and import
	 * panels are removed. Drag and drop is installed in both cases, gated on estaId being clear.
	 */
	@Override
	public void einrichten() {
		helpNr = 10;

		loadFields();

		final Dimension pfd = incomeA.getPreferredSize();
		pfd.width = AppUtils.scaleInt(80);
		taxValueA.setPreferredSize(pfd);
		incomeA.setPreferredSize(pfd);
		nonRecDA1.setPreferredSize(pfd);

		// loadFields already sets estaId from the record; this repeats it only for a non-null
		// identifier.
		if (null != position.getEStAIdentifier()) {
			estaId.setText(position.getEStAIdentifier());
		}
		if (((AppSettings) AppUtils.getGlobals()).isDebug()) {
			updateVisibility();
		} else {
			remove(estaPanel);
			remove(importPanel);
			estaPanel.setVisible(false);
			importPanel.setVisible(false);
		}
		importButtons.addActionListener(ae -> chooseFile());
		final DropTarget dropTarget = new DropTarget();
		setDropTarget(dropTarget);
		try {
			dropTarget.addDropTargetListener(new DropTargetAdapter() {
				@Override
				public void drop(final DropTargetDropEvent dropTargetDropEvent) {

					// An already imported statement blocks further drops, matching the dragEnter
					// check.
					if (estaId.hasValue()) {
						dropTargetDropEvent.rejectDrop();
						return;
					}

					// AWT requires the drop to be accepted before its transferable data can be
					// read.
					dropTargetDropEvent.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

					final Transferable t = dropTargetDropEvent.getTransferable();

					final List<Path> files = extractFiles(t);
					// Exactly one file is handled; zero or several files are refused with a status
					// message. The extension test is case-insensitive, so REPORT.PDF is accepted.
					if (files.size() == 1) {

						final Path src = files.get(0);
						final String fileName = src.toString().toLowerCase();
						if (fileName.endsWith(".pdf")) {
							loadFile(src.toFile());
							dropTargetDropEvent.getDropTargetContext().dropComplete(true);
							CompoLib.showStatus("Die Datei wurde eingelesen.");
						} else {
							dropTargetDropEvent.dropComplete(false);
						}

					} else {
						Log.warn("FileDrop: Informationen konnte nicht verarbeitet werden.",
								getClass());
						dropTargetDropEvent.dropComplete(false);
						CompoLib.showStatus("Es kann nur eine Datei eingelesen werden.");
					}
				}

				@Override
				public void dragEnter(final DropTargetDragEvent dropTargetDragEvent) {
					// Drags are accepted only while no eStA-ID is shown.
					if (estaId.isClear()) {
						dropTargetDragEvent.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
					} else {
						dropTargetDragEvent.rejectDrag();
					}
				}
			});
		} catch (final TooManyListenersException e) {
			Log.error("'Drag and Drop' kann nicht eingerichtet werden.", DepotPanel.class, e);
		}
	}

	/**
	 * Turns a drop's transferable into paths. It reads the Java file-list flavor first; otherwise
	 * it looks for a text flavor with a Reader and treats each line as a path. Any transfer or I/O
	 * failure is logged and yields an empty list, so callers never receive null.
	 */
	public List<Path> extractFiles(final Transferable t) {
		Object o = null;

		try {
			o = t.getTransferData(DataFlavor.javaFileListFlavor);
			if (o == null)
				return Collections.emptyList();

			if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)
					&& o instanceof java.util.List<?>) {
				// Unchecked cast: the file-list flavor is defined to deliver a list of File.
				final java.util.List<File> files = (java.util.List<File>) o;
				return files.stream().map(File::toPath).collect(Collectors.toList());
			} else {
				final DataFlavor[] flavors = t.getTransferDataFlavors();
				for (final DataFlavor f : flavors) {
					if (f.isRepresentationClassReader()) {
						// The first reader-capable flavor wins, and each text line becomes one
						// Path.
						try (BufferedReader br = new BufferedReader(f.getReaderForText(t))) {
							return br.lines().map(Paths::get).collect(Collectors.toList());
						}
					}
				}
				return Collections.emptyList();
			}
		} catch (final UnsupportedFlavorException | IOException | InvalidDnDOperationException e) {
			Log.warn("Dateiliste konnte nicht empfangen werden.", DepotPanel.class, e);
		}
		return Collections.emptyList();
	}

	private void loadFields() {
		// Copies every stored value from the record into its field; the two total fields are not
		// set here.
		estaId.setText(position.getEStAIdentifier());
		depotNr.setText(position.getDepotNr());
		bankName.setText(position.getBankName());
		bankLocation.setText(position.getBankLocation());
		taxValueA.setValue(position.getTaxValueA());
		incomeA.setValue(position.getIncomeA());
		taxValueB.setValue(position.getTaxValueB());
		incomeB.setValue(position.getIncomeB());
		taxValueDA1.setValue(position.getTaxValueDA1());
		incomeDA1.setValue(position.getIncomeDA1());
		nonRecDA1.setValue(position.getNonRecDA1());
		taxValueRUS.setValue(position.getTaxValueRUS());
		incomeRUS.setValue(position.getIncomeRUS());
		nonRecRUS.setValue(position.getUsaWithholdingTotal());
		// Runs after both income fields are set, because hasSecondaryIncome reads those fields
		// rather than the record.
		nonRecRUS.setEnabled(hasSecondaryIncome());
		nonRecDA1.setEnabled(hasSecondaryIncome());
		loanInterest.setValue(position.getLoanInterest());
		custodyFees.setValue(position.getCustodyFees());
		iupResult.setValue(position.getDifferentialTaxIncome());
		securitiesLending.setValue(position.getLendingIncome());
		compensation.setValue(position.getCompensationIncome());
	}

	/**
	 * True when the parsed R-US and DA-1 incomes sum above zero. Example: R-US 120.50 and DA-1 0
	 * give true; R-US -10 and DA-1 5 sum to -5 and give false.
	 */
	private boolean hasSecondaryIncome() {
		return ((incomeRUS.getParsedValue(true) + incomeDA1.getParsedValue(true) > 0));
	}

	/**
	 * Validates the form and writes it into the record. It returns false and leaves the record
	 * untouched when a check fails. Every NumField in the value table is applied first, then the
	 * FormValidator groups are checked, then the IUP limit.
	 */
	@Override
	public boolean abrechnen() {

		// Felder zum Formatieren und Validieren ansteuern
		if (valuesPanel.getComponentCount() > 0) {
			for (int i = 0; i < valuesPanel.getComponents().length; i++) {
				if (valuesPanel.getComponent(i) instanceof NumField) {
					CompoLib.applyFieldValue((NumField) valuesPanel.getComponent(i));
				}
			}
		}
		
		// Feld-Gruppen
		final FormValidator fieldGroups = new FormValidator(
			new Validatable [] { depotNr, bankName }, null, new Validatable [] [] {
			new Validatable [] { incomeDA1, nonRecDA1 },
			new Validatable [] { incomeRUS, nonRecRUS },
		});
		if (! fieldGroups.validate()) {
			return false;
		}
		
		// Ertrag aus Differenzbesteuerung (IUP) darf Ertrag B nicht überschreiten
		if (iupResult.getValue() > 0 && iupResult.getValue() > incomeB.getValue()) {
			MessageDialog.showNoticeDefault(
					"Das Ergebnis aus Differenzbesteuerung (IUP) darf den Ertrag B nicht übersteigen.");
			iupResult.makeYellow();
			incomeB.makeYellow();
			incomeB.requestFocusInWindow();
			return false;
		}
		
		// From here on the form is valid and the record is overwritten; variant is reset to 0 on
		// each save.
		position.variant = 0;
		position.setDepotNr(depotNr.getText());
		position.setBankName(bankName.getText());
		position.setBankLocation(bankLocation.getText());
		// Tax values are stored as long; the cast drops any fraction toward zero, so 1234.9
		// becomes 1234.
		position.setTaxValueA((long) taxValueA.getValue());
		position.setIncomeA(incomeA.getValue());
		position.setTaxValueB((long) taxValueB.getValue());
		position.setIncomeB(incomeB.getValue());
		position.setTaxValueDA1((long) taxValueDA1.getValue());
		position.setIncomeDA1(incomeDA1.getValue());
		position.setNonRecDA1(nonRecDA1.getValue());
		position.setTaxValueRUS((long) taxValueRUS.getValue());
		position.setIncomeRUS(incomeRUS.getValue());
		position.setUsaWithholding(nonRecRUS.getValue());
		position.setLoanInterest(loanInterest.getValue());
		position.setCustodyFees(custodyFees.getValue());
		position.setDifferentialTaxIncome(iupResult.getValue());
		position.setLendingIncome(securitiesLending.getValue());
		position.setCompensationIncome(compensation.getValue());
		// An empty eStA field leaves the stored identifier unchanged.
		if (estaId.hasValue()) {
			position.setEStAIdentifier(estaId.getText());
		}
		return true;
	}

	/**
	 * Recomputes both totals from the four rows on every document change. Example: tax values
	 * 100000, 50000, 0 and 20000 give 170000; the incomes are summed and passed through
	 * AppUtils.roundToFiveRappen. This method only enables the non-recoverable fields; turning
	 * them off is left to loadFields, updateVisibility and the shared focus handler.
	 */
	protected void updateTotals() {
		final double incomeDA1Value = incomeDA1.getParsedValue(true);
		final double incomeRUSValue = incomeRUS.getParsedValue(true);

		taxValueTotal.setValue(taxValueA.getParsedValue(true) + taxValueB.getParsedValue(true)
				+ taxValueDA1.getParsedValue(true) + taxValueRUS.getParsedValue(true));
		incomeTotal.setValue(AppUtils.roundToFiveRappen(incomeA.getParsedValue(true)
				+ incomeB.getParsedValue(true) + incomeDA1Value + incomeRUSValue));
		if (hasSecondaryIncome()) {
			nonRecDA1.setEnabled(true);
			nonRecRUS.setEnabled(true);
		}
	}

	/**
	 * All three DocumentListener callbacks do the same work, so insertions, removals and attribute
	 * changes each refresh the totals.
	 */
	@Override
	public void insertUpdate(final DocumentEvent e) {
		updateTotals();
	}

	@Override
	public void removeUpdate(final DocumentEvent e) {
		updateTotals();
	}

	@Override
	public void changedUpdate(final DocumentEvent e) {
		updateTotals();
	}

	/**
	 * Gives the panel and its components dotted names under the prefix Depotauszug, nested by
	 * group as in .Steuerwert.A; the import button's name reuses LABEL_IMPORT.
	 */
	@Override
	public void setNames() {
		final String prefix = "Depotauszug";
		setName(prefix);
		estaPanel.setName(prefix + ".eStA");
		importButtons.setName(prefix + ".eStA." + LABEL_IMPORT);
		estaId.setName(prefix + ".eStA.ID");
		depotNr.setName(prefix + ".DepotNr");
		bankName.setName(prefix + ".Bank.Name");
		bankLocation.setName(prefix + ".Bank.Ort");
		taxValueA.setName(prefix + ".Steuerwert.A");
		taxValueB.setName(prefix + ".Steuerwert.B");
		taxValueDA1.setName(prefix + ".Steuerwert.DA1");
		taxValueRUS.setName(prefix + ".Steuerwert.RUS");
		taxValueTotal.setName(prefix + ".Steuerwert.Total");
		incomeA.setName(prefix + ".Ertrag.A");
		incomeB.setName(prefix + ".Ertrag.B");
		incomeDA1.setName(prefix + ".Ertrag.DA1");
		incomeRUS.setName(prefix + ".Ertrag.RUS");
		incomeTotal.setName(prefix + ".Ertrag.Total");
		nonRecDA1.setName(prefix + ".NichtRückforderbar.DA1");
		nonRecRUS.setName(prefix + ".NichtRückforderbar.RUS");
		loanInterest.setName(prefix + ".Sollzinsen");
		custodyFees.setName(prefix + ".Depotgebühren");
		iupResult.setName(prefix + ".IUP");
		securitiesLending.setName(prefix + ".SecuritiesLending");
		compensation.setName(prefix + ".Ausgleichszahlungen");
	}
}
