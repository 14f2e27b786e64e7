/*
 * Runs the final submission step of a tax declaration as a Swing panel. The user chooses how
 * receipts are delivered (paper, electronic or partly electronic), attaches receipt files to the
 * current upload state, can ask for e-mail confirmation, and then sends. startUpload runs on the
 * event thread: it validates, prints the declaration into an in-memory PDF, offers a preview and a
 * local save, and asks for the identification code, then starts UploadTask on a new thread.
 * UploadTask connects to the server, checks its limits, sends an XML export, the PDF and the real
 * attachments, and prints the receipt. Both threads share the volatile fields and the
 * UploadSettings snapshot, and the worker's finally resets them.
 */
package ch.beldador.et.ag.print;

import ch.beldador.compos.CheckBox;
import ch.beldador.compos.CompoLib;
import ch.beldador.compos.HtmlDialog;
import ch.beldador.compos.Item;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.DialogButtons;
import ch.beldador.compos.dialog.DialogListener;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.fields.EmailField;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.table.TableModelBase;
import ch.beldador.compos.table.TableWidget;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.ag.budget.FormAvailability;
import ch.beldador.et.ag.budget.ReceiptPrinter;
import ch.beldador.et.ag.budget.TaxFormPrinter;
import ch.beldador.et.ag.aktieoption.SecuritiesTablePanel;
import ch.beldador.et.ag.aktieoption.SecurityKind;
import ch.beldador.et.ag.forms.securities.depot.DepotPanel;
import ch.beldador.et.tax.utils.Categories;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.tax.utils.MunicipalityRegistry;
import ch.beldador.et.tax.utils.TaxDocumentLoader;
import ch.beldador.et.tax.utils.XmlExporter;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.positions.DepotPosition;
import ch.beldador.et.ag.utils.data.upload.UploadState;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.SystemCommands;
import ch.beldador.et.lib.dialogs.AbstractFraMain;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.dialogs.ErrorDialog;
import ch.beldador.et.lib.dialogs.SaveFileChooser;
import ch.beldador.et.lib.dialogs.IncompleteMasksDialog;
import ch.beldador.et.lib.files.ExtensionFileFilter;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.panels.PanelRegistry;
import ch.beldador.et.lib.print.FontSet;
import ch.beldador.et.lib.print.PrintPreviewDialog;
import ch.beldador.et.lib.types.SecurityTypes;
import ch.beldador.et.lib.transfer.FileList;
import ch.beldador.et.lib.transfer.FileListItem;
import ch.beldador.et.lib.transfer.FilenameNotValidException;
import ch.beldador.et.lib.transfer.Identifizierung;
import ch.beldador.et.lib.transfer.PlaceholderFileListItem;
import ch.beldador.et.lib.transfer.ServerAdapterFactory;
import ch.beldador.et.lib.transfer.ServerAdapterIntf;
import ch.beldador.et.lib.transfer.TransferStatus;
import ch.beldador.et.lib.transfer.TransferStatusDialog;
import ch.beldador.et.lib.transfer.TransferUtils;
import ch.beldador.et.lib.transfer.anhang.AnhangClient;
import ch.beldador.et.lib.transfer.anhang.AnhangClientBuffer;
import ch.beldador.et.lib.transfer.anhang.Datenpaket;
import ch.beldador.et.lib.transfer.anhang.Header;
import ch.beldador.et.lib.transfer.antwort.Antwort;
import ch.beldador.et.lib.transfer.antwort.LimitationenAntwort;
import ch.beldador.et.lib.transfer.antwort.QuittungAntwort;
import ch.beldador.et.lib.transfer.veredler.SituationConverter;
import ch.beldador.logging.Log;

import com.qoppa.pdfViewer.PDFViewerBean;

import taxstatement.barcode.pdf417.reader.TaxDocument;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Overrides the abrechnen, einrichten and setNames hooks of ActionSets. startUpload calls the
 * parent's abrechnen instead of its own when the parent is also an ActionSets.
 */
public class UploadPanel
extends ActionSets {
    /**
     * Used both by the chooser's file filter in the static block and by the pattern built in
     * hasAllowedExtension, so a type added here is accepted by the dialog and by the check in
     * addFiles alike. The pattern ignores case.
     */
    public static final String[] ALLOWED_EXTENSIONS = {"pdf", "tif", "tiff", "jpg", "jpeg", "png"};
    private static final long KILOBYTE = 1024;
    private static final long MEGABYTE = 1048576;
    private static final long UNIT = 1;
    /**
     * 10485760 is 10 × 1048576, the 10 MB per-file limit. getMaxFileSize returns the same number
     * as its own literal instead of reading this field.
     */
    private static final long MAX_FILE_BYTES = 10485760;
    private static final long MAX_TOTAL_MB = 100;
    /**
     * 104857600 is 100 × 1048576, the 100 MB total that MAX_TOTAL_MB names. getMaxTotalSize
     * returns the same number as a literal, and the over-limit message in addFiles prints 100
     * directly.
     */
    private static final long MAX_TOTAL_BYTES = 104857600;
    /**
     * Passed to showInfo when the user switches to paper delivery, so it appears only if the
     * current upload state already holds files.
     */
    private static final String ALREADY_ADDED_NOTICE = "Die bereits hinzugefügten Belege werden nicht elektronisch übermittelt.";
    /**
     * Each of the three radios carries a byte value: paper 0, electronic 1, partial 2.
     * getSelectedValue returns that value, and it is stored as the upload state's delivery code.
     * The group's lastSelected field is kept in step by the group listener, einrichten and
     * restoreSelection.
     */
    private final RadioGroup deliveryGroup = new RadioGroup();
    /**
     * When ticked, emailField becomes visible. startUpload stops while the box is ticked and the
     * address is empty or rejected by the field's verifier.
     */
    final CheckBox emailConfirmCheck = new CheckBox();
    final EmailField emailField = new EmailField();
    private final DialogButtons previewButton = new DialogButtons("Vorschau");
    private final DialogButtons sendButton = new DialogButtons("Senden");
    private final JPanel filesPanel = new JPanel();
    private final DialogButtons addButton = new DialogButtons("Hinzufügen");
    private final DialogButtons editButton = new DialogButtons("Ändern");
    private final DialogButtons deleteButton = new DialogButtons("Löschen");
    private final JPanel transferPanel = new JPanel();
    private final JPanel completedPanel = new JPanel();
    private final DialogButtons receiptButton = new DialogButtons("Quittung anzeigen");
    /**
     * The initial text is replaced by refreshView as soon as a receipt exists. The label is only
     * visible inside completedPanel.
     */
    private final JLabel receiptLabel = new JLabel("xxx");
    private final FilesTable filesTable = new FilesTable();
    protected JScrollPane filesScroll;
    /**
     * A single chooser serves all instances and is configured in the static block. chooseFiles
     * clears its selection after each use, so every dialog opens without a preselected file.
     */
    static final JFileChooser fileChooser;
    private final RadioButton paperRadio = new RadioButton();
    private final RadioButton electronicRadio = new RadioButton();
    private final RadioButton partialRadio = new RadioButton();
    private final JPanel radioPanel = new JPanel();
    private final JPanel topPanel = new JPanel();
    private final JPanel emailPanel = new JPanel();
    private final JPanel hintPanel = new JPanel();
    private final JLabel totalLabel = new JLabel();
    private final JTextPane instructionPane;
    /**
     * Written by UploadTask from the server's connect answer, then read there for the count and
     * size limits. It is volatile because the worker thread writes it.
     */
    private volatile LimitationenAntwort limitations = null;
    private final JLabel hintLabel = new JLabel();
    /**
     * Set on the event thread in startUpload (trimmed and lowercased) and read by UploadTask,
     * which sends it only as a hash. The worker's finally resets it to the empty string.
     */
    private volatile String identCode = "";
    /**
     * In-memory PDF of the declaration, taken from TaxFormPrinter. It can be read up to three
     * times: the optional local save, attachment 1 and receipt printing. Each reader calls reset
     * first so it starts from byte 0. The worker's finally sets it to null.
     */
    private volatile ByteArrayInputStream pdfStream = null;
    /**
     * The first three characters of TaxFormPrinter's print code, parsed as an int. It is sent as
     * DRUCK_ID and passed to the receipt data. It stays -1 until a transfer print has run.
     */
    private volatile int printId = -1;
    /**
     * Non-null and alive while a transfer runs, so startUpload refuses a second start. The worker
     * clears it in its finally.
     */
    private volatile Thread uploadThread = null;
    /**
     * Filled by captureSettings just before the thread starts. The final OK to the server reads
     * the e-mail, print and electronic flags from this copy, not from the live widgets.
     */
    private final UploadSettings settings = new UploadSettings();
    /**
     * One Runnable is reused for every upload, and each start wraps it in a fresh Thread.
     */
    private final Runnable uploadTask = new UploadTask();
    /**
     * Compiled on the first call to hasAllowedExtension. The static block leaves it null.
     */
    private static Pattern extensionPattern;

    /**
     * Builds the form. The top holds the e-mail confirmation, instruction text, delivery radios
     * and hint. The centre holds the file table, the total label and the add, edit and delete
     * buttons. The South slot stays empty until refreshView puts the transfer or the completed
     * panel there. Edit and delete start disabled and are enabled only by the table's selection
     * listener.
     */
    public UploadPanel() {
        this.filesScroll = new JScrollPane(this.filesTable);
        this.instructionPane = new JTextPane();
        this.setLayout(new BorderLayout());
        this.add((Component)this.filesPanel, "Center");
        this.add((Component)this.topPanel, "North");
        // Adds a 2-pixel empty margin outside an etched line around the radios.
        this.radioPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2), BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(0, 0, 0, 0))));
        // FlowLayout(0) is FlowLayout.LEFT, so the radios line up from the left edge.
        this.radioPanel.setLayout(new FlowLayout(0));
        this.topPanel.setLayout(new GridBagLayout());
        this.paperRadio.setText("Belege in Papierform");
        // These byte values are what ends up in the upload state. UploadTask and addFiles test for
        // 0 (paper), and refreshView reads the selection of 1 and 2 through the radios themselves.
        this.paperRadio.setValue((byte)0);
        this.electronicRadio.setText("Belege elektronisch");
        this.electronicRadio.setValue((byte)1);
        this.partialRadio.setText("Belege teilweise elektronisch");
        this.partialRadio.setValue((byte)2);
        this.radioPanel.add(this.paperRadio);
        this.radioPanel.add(this.electronicRadio);
        this.radioPanel.add(this.partialRadio);
        AppUtils.stylePane(this.instructionPane);
        this.instructionPane.setFocusable(false);
        this.instructionPane.setBackground(null);
        this.instructionPane.setEditable(false);
        this.instructionPane.setText("Wie möchten Sie Ihre Belege einreichen?");
        this.emailPanel.setLayout(new BorderLayout());
        // This is row 0 of the top grid. Anchor 17 is WEST and fill 2 is HORIZONTAL, so the e-mail
        // panel stretches across the width. Rows 1 to 3 use the same constraints for the
        // instruction, the radios and the hint.
        this.topPanel.add((Component)this.emailPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, 17, 2, new Insets(0, 0, 0, 0), 0, 0));
        this.emailPanel.setBorder(UploadPanel.createTitledBorder());
        this.emailPanel.add((Component)this.emailConfirmCheck, "West");
        this.emailPanel.add((Component)this.emailField, "Center");
        this.emailField.setMaxLength(30);
        this.emailField.setInputVerifier(new EmailField.EmailVerifier());
        // Shows or hides the address field with the box and moves focus into it when shown.
        // validate re-lays the panel because the field's visibility changed.
        this.emailConfirmCheck.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent e) {
                boolean sel = UploadPanel.this.emailConfirmCheck.isSelected();
                UploadPanel.this.emailField.setVisible(sel);
                if (sel) {
                    UploadPanel.this.emailField.requestFocusInWindow();
                }
                UploadPanel.this.validate();
            }
        });
        this.emailConfirmCheck.setText("Bestätigung per E-Mail  ");
        this.topPanel.add((Component)this.instructionPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, 17, 2, new Insets(0, 0, 0, 0), 0, 0));
        this.topPanel.add((Component)this.radioPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, 17, 2, new Insets(0, 0, 0, 0), 0, 0));
        this.hintPanel.setBorder(this.createTitledBorder("Hinweis"));
        this.hintPanel.setLayout(new GridLayout(1, 1));
        this.hintPanel.add((Component)this.hintLabel);
        this.topPanel.add((Component)this.hintPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, 17, 2, new Insets(0, 0, 0, 0), 0, 0));
        this.deliveryGroup.add(this.electronicRadio);
        this.deliveryGroup.add(this.paperRadio);
        this.deliveryGroup.add(this.partialRadio);
        // Re-clicking the radio that is already chosen returns at once, so the notice and the
        // state write run only on a real change. Switching to paper shows the notice when files
        // exist and refreshes the table; the model then counts only placeholder rows. The new
        // choice is then recorded in lastSelected, the yellow marking is removed, and view and
        // border are updated.
        this.deliveryGroup.addActionListener(event -> {
            if (this.deliveryGroup.lastSelected == this.deliveryGroup.getSelectedButton()) {
                return;
            }
            if (this.paperRadio.isSelected()) {
                UploadPanel.showInfo(this.filesTable, ALREADY_ADDED_NOTICE);
                this.filesTable.refresh();
            }
            this.deliveryGroup.lastSelected = this.deliveryGroup.getSelectedButton();
            this.deliveryGroup.notYellow();
            this.refreshView();
            this.updateFilesBorder();
            // Written to the upload state straight away, so the state follows the radios before
            // storeSettings is ever called.
            TaxData.uploads.current().setDelivery(this.deliveryGroup.getSelectedValue());
        });
        this.filesPanel.setLayout(new BorderLayout());
        this.updateFilesBorder();
        this.filesPanel.add((Component)this.filesScroll, "Center");
        this.filesTable.setTableModel(new FileTableModel());
        this.filesTable.setVisible(true);
        // A double-click on a row goes through the edit button's own action. doClick fires nothing
        // while the button is disabled, so placeholder rows can't be edited this way.
        this.filesTable.addMouseListener(new MouseAdapter(){

            @Override
            public void mouseClicked(MouseEvent evt) {
                if (evt.getClickCount() > 1) {
                    UploadPanel.this.editButton.doClick();
                }
            }
        });
        // Double-clicks the table does not take, such as on the empty area below the rows, reach
        // the scroll pane and trigger add. This too depends on the add button being enabled.
        this.filesScroll.addMouseListener(new MouseAdapter(){

            @Override
            public void mouseClicked(MouseEvent evt) {
                if (evt.getClickCount() > 1) {
                    UploadPanel.this.addButton.doClick();
                }
            }
        });
        JPanel panLL2 = new JPanel();
        JPanel panLL1 = new JPanel();
        this.filesPanel.add((Component)panLL1, "South");
        panLL1.setLayout(new BorderLayout());
        panLL1.add((Component)panLL2, "East");
        // The add and edit buttons share these insets: 5 above and below, 10 to the right. Delete,
        // the last button, uses 2 on the right.
        int top = 5;
        int left = 0;
        int bottom = 5;
        int right = 10;
        panLL2.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        panLL2.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.weightx = 1.0;
        // Anchor 22 is LINE_END and fill 0 is NONE. The total label sits right-aligned above the
        // buttons and spans all four columns.
        gridBagConstraints.anchor = 22;
        gridBagConstraints.fill = 0;
        JPanel pan5 = new JPanel();
        pan5.setLayout(new BorderLayout());
        pan5.add((Component)this.totalLabel, "East");
        panLL2.add((Component)pan5, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.weightx = 1.0;
        // This empty filler in column 0 has weight 1.0 and fill BOTH, which pushes the three
        // buttons in columns 1 to 3 to the right.
        gridBagConstraints.fill = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridx = 0;
        panLL2.add((Component)new JPanel(), gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(top, left, bottom, right);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        panLL2.add((Component)this.addButton, gridBagConstraints);
        // Adds the chosen files to this panel's file list, with the situations of all categories.
        // The finally refreshes the table, model and view even if addFiles throws, so items added
        // before the failure still show and the total label is updated.
        this.addButton.addActionListener(event -> {
            try {
                List<File> files = UploadPanel.chooseFiles();
                UploadPanel.addFiles(files, this.filesTable.getFileList(), UploadPanel.getSituations());
            }
            finally {
                this.filesTable.refresh();
                this.filesTable.getTableModel().fireTableDataChanged();
                this.refreshView();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(top, left, bottom, right);
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        panLL2.add((Component)this.editButton, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(top, left, bottom, 2);
        panLL2.add((Component)this.deleteButton, gridBagConstraints);
        // Nothing happens with no selection (-1) or when the user refuses the confirmation, which
        // names the file. If the last row was removed, the index moves to the new last row:
        // removing index 4 of 5 rows leaves size 4, so the index becomes 3. That row is reselected
        // only when its index is above 0. Any exception is shown in an error dialog.
        this.deleteButton.addActionListener(event -> {
            try {
                int selected = this.filesTable.getSelectedRow();
                FileList files = this.filesTable.getFileList();
                if (selected <= -1 || !MessageDialog.confirm(this.filesTable, "Möchten Sie den Beleg '" + files.get((int)selected).getFileName() + "' wirklich entfernen?")) {
                    return;
                }
                files.remove(selected);
                this.filesTable.refresh();
                if (selected == files.size()) {
                    selected = files.size() - 1;
                }
                this.refreshView();
                this.filesTable.getTableModel().fireTableDataChanged();
                this.filesTable.repaint();
                this.filesTable.requestFocusInWindow();
                if (selected > 0) {
                    this.filesTable.setRowSelectionInterval(selected, selected);
                }
            }
            catch (Exception e) {
                ErrorDialog.show(this.filesTable, "Beim Entfernen des Belegs ist ein Fehler aufgetreten.", e);
            }
        });
        // Hands the selected item to editFile together with the situations of all categories. The
        // finally refreshes the table and view whether the dialog changed the item, was cancelled
        // or threw.
        this.editButton.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                UploadPanel self = UploadPanel.this;
                try {
                    int selected = self.filesTable.getSelectedRow();
                    if (selected != -1) {
                        UploadPanel.editFile(self.filesTable.getFileList().get(selected), UploadPanel.getSituations());
                    }
                }
                finally {
                    self.filesTable.refresh();
                    self.refreshView();
                }
            }
        });
        this.transferPanel.setName("übertragung-starten");
        this.transferPanel.setBorder(this.createTitledBorder("Übertragung starten:"));
        this.transferPanel.setLayout(new BorderLayout());
        JPanel panRR1 = new JPanel();
        panRR1.setLayout(new FlowLayout());
        panRR1.add((Component)this.previewButton);
        panRR1.add((Component)this.sendButton);
        this.sendButton.setIcon(DialogButtons.loadIcon("/ch/beldador/compos/reso/raise.gif"));
        this.previewButton.setIcon(DialogButtons.loadIcon("/ch/beldador/compos/reso/new.gif"));
        this.transferPanel.add((Component)panRR1, "East");
        // Preview and send share one handler. startUpload tells them apart by the event source,
        // and only the preview button shows the PDF before the confirmation.
        ActionListener alTransferieren = this::startUpload;
        this.previewButton.addActionListener(alTransferieren);
        this.sendButton.addActionListener(alTransferieren);
        JLabel infoLabel = new JLabel("<html><p>Ihre Steuerdeklaration wird über eine sichere Verbindung (SSL) an den Server der Steuerbehörde übertragen.</p></html>");
        this.transferPanel.add((Component)infoLabel, "Center");
        this.completedPanel.setName("übertragung-abgeschlossen");
        this.completedPanel.setBorder(this.createTitledBorder("Übertragung abgeschlossen"));
        this.completedPanel.setLayout(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = 17;
        this.completedPanel.add((Component)this.receiptLabel, gridBagConstraints);
        gridBagConstraints.insets = new Insets(0, AppUtils.scaleInt(10), 0, 0);
        gridBagConstraints.weightx = 1.0;
        this.receiptButton.setToolTipText("Zeigt die gespeicherte Quittung.");
        this.receiptButton.setIcon(DialogButtons.loadIcon("/ch/beldador/compos/reso/pdf.gif"));
        // Acts only when the current upload state has a receipt with a saved file. It first tries
        // to reveal that file in its folder; if that throws, it opens the file's URI through the
        // system command instead.
        this.receiptButton.addActionListener(event -> TaxData.uploads.current().getReceipt().flatMap(info -> info.getFile()).ifPresent(file -> {
            try {
                CompoLib.revealInFolder(file);
            }
            catch (Exception e) {
                SystemCommands.open(file.toURI().toString());
            }
        }));
        gridBagConstraints.gridx = 1;
        this.completedPanel.add((Component)this.receiptButton, gridBagConstraints);
        // Resending calls clearReceipt. Once the receipt is gone, refreshView swaps the completed
        // panel back to the transfer panel, so another submission can start.
        DialogButtons resendButton = new DialogButtons("Erneut senden");
        resendButton.setToolTipText("Erlaubt eine neue Übermittung der Daten.");
        resendButton.setIcon(DialogButtons.loadIcon("/ch/beldador/compos/reso/refresh.png"));
        gridBagConstraints.anchor = 13;
        gridBagConstraints.gridx = 2;
        this.completedPanel.add((Component)resendButton, gridBagConstraints);
        resendButton.addActionListener(this::clearReceipt);
        this.addButton.setIcon(DialogButtons.loadIcon("/ch/beldador/compos/reso/new.gif"));
        this.addButton.setMnemonic('H');
        this.editButton.setEnabled(false);
        this.editButton.setIcon(DialogButtons.loadIcon("/ch/beldador/compos/reso/edit.gif"));
        this.editButton.setMnemonic('n');
        this.deleteButton.setEnabled(false);
        this.deleteButton.setIcon(DialogButtons.loadIcon("/ch/beldador/compos/reso/del.gif"));
        this.deleteButton.setMnemonic('L');
        // Edit and delete copy the add button's preferred size, so the three buttons are the same
        // size.
        this.editButton.setPreferredSize(this.addButton.getPreferredSize());
        this.deleteButton.setPreferredSize(this.addButton.getPreferredSize());
        // Intermediate adjusting events are ignored. The first selected row counts as real unless
        // its item is a placeholder. Edit and delete are enabled only for a non-empty selection of
        // a real item, so generated entries can't be changed or removed. If the lookup or anything
        // else throws, the catch disables both buttons. The add button is updated on both paths.
        this.filesTable.getSelectionModel().addListSelectionListener(e -> {
            try {
                if (e.getValueIsAdjusting()) {
                    return;
                }
                ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                boolean real = !(this.filesTable.getFileList().get(lsm.getMinSelectionIndex()) instanceof PlaceholderFileListItem);
                this.updateAddButton();
                this.editButton.setEnabled(!lsm.isSelectionEmpty() && real);
                this.deleteButton.setEnabled(!lsm.isSelectionEmpty() && real);
            }
            catch (Exception ignored) {
                this.updateAddButton();
                this.editButton.setEnabled(false);
                this.deleteButton.setEnabled(false);
            }
        });
    }

    /**
     * Shows the notice only when the current upload state holds at least one file. With an empty
     * list, switching delivery shows nothing.
     */
    public static void showInfo(JComponent parent, String text) {
        if (TaxData.uploads.current().getFiles().isEmpty()) {
            return;
        }
        MessageDialog.showNotice(parent, text);
    }

    public boolean isPaperSelected() {
        return this.paperRadio.isSelected();
    }

    /**
     * Removes the receipt from the upload state. refreshView then shows the transfer panel again.
     */
    private void clearReceipt(ActionEvent e) {
        TaxData.uploads.current().setReceipt(Optional.empty());
        this.refreshView();
    }

    /**
     * Handles both preview and send on the event thread. A fixed chain of checks and dialogs
     * follows, and each can return early: validation, e-mail, sample mode, unverified panels,
     * required categories, the partial-delivery rule, PDF printing, preview, final confirmation
     * with optional save, and the identification code. Only when all pass are the settings
     * captured and UploadTask started. All network work happens on that thread.
     */
    private void startUpload(ActionEvent e) {
        // A running transfer blocks a second start. With assertions enabled this fails loudly;
        // otherwise the handler just returns.
        if (this.uploadThread != null && this.uploadThread.isAlive()) {
            assert (false) : "Upload sollte nicht zweimal gestartet werden!";
            return;
        }
        // Validates through the parent ActionSets when there is one, otherwise through this
        // panel's own abrechnen. A false result means problems, and the upload stops.
        boolean problems = this.getParent() instanceof ActionSets ? !((ActionSets)this.getParent()).abrechnen() : !this.abrechnen();
        if (problems) {
            return;
        }
        // With e-mail confirmation ticked, an empty address is marked yellow and focused. A
        // non-empty address must also pass the field's input verifier.
        if (this.emailConfirmCheck.isSelected()) {
            if (!this.emailField.hasValue()) {
                this.emailField.makeYellow();
                this.emailField.requestFocusInWindow();
                return;
            }
            if (!this.emailField.getInputVerifier().shouldYieldFocus(this.emailField)) {
                return;
            }
        }
        // Clears the incomplete marker of the panel registered under id 56 before the unverified
        // panels are collected below.
        PanelRegistry.incomplete.clear(PanelRegistry.indexOf((short)56));
        // Mode 3 blocks the upload; the message says this is the sample mode.
        if (TaxData.AppSettings.getMode() == 3) {
            MessageDialog.showError("Im Beispielmodus ist kein Upload erlaubt.");
            return;
        }
        // Any unverified panel blocks the transfer. The dialog lists those panels. Choice 1 loads
        // the selected mask; every choice then returns.
        ArrayList dirtyPanels = PanelRegistry.getUnverifiedPanels();
        if (dirtyPanels.size() > 0) {
            IncompleteMasksDialog vDialog = new IncompleteMasksDialog(dirtyPanels){

                @Override
                public String getMessage() {
                    return "<html>Sie haben importierte Daten, die Sie noch nicht bearbeitet haben (gelbe Listeneinträge auf der jeweiligen Maske) oder Masken mit einer fehlenden Eingabe (gelb markiert).<br>Solange dieser Zustand besteht, können Sie nicht übermitteln.</html>";
                }
            };
            switch (vDialog.getResult().choice) {
                case 1: {
                    AbstractFraMain.getInstance().loadPanelById(vDialog.getResult().mask);
                }
            }
            return;
        }
        // This is only a warning. When isMemoryAvailable(10) is false the user is told, but the
        // upload continues.
        if (!AppUtils.isMemoryAvailable(10)) {
            MessageDialog.showNoticeTitled("Es steht wenig Arbeitsspeicher zur Verfügung.\nEventuell können beim Transfer Probleme auftreten.", "Wenig Speicher");
        }
        if (TaxData.AppSettings.getMode() == 3) {
            MessageDialog.showError("Im Beispielmodus ist kein Upload erlaubt.");
            return;
        }
        // A category is missing when it is marked required and no file in the list has its id. For
        // electronic delivery, any missing category aborts and its name is listed in an HTML
        // dialog. The wording is singular for exactly one name and plural otherwise.
        List<String> files = this.getMissingCategories();
        if (this.electronicRadio.isSelected() && !files.isEmpty()) {
            StringBuilder textFehlt = new StringBuilder("<html><!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"><head><title>Fehler</title></head><body style=\"font-family:sans-serif,helvetica,verdana; font-size:" + AppUtils.scaleInt(12) + "pt;\"><p>Nicht alle benötigten Dateien sind angehängt. Transfer wird abgebrochen.<br/>");
            if (files.size() == 1) {
                textFehlt.append("Folgende notwendige Kategorie enthält noch keine Belege:");
            } else {
                textFehlt.append("Folgende notwendigen Kategorien enthalten noch keine Belege:");
            }
            textFehlt.append("<ul>");
            for (String f : files) {
                textFehlt.append("<li>" + f + "</li>");
            }
            textFehlt.append("</ul></p><body></html>");
            new HtmlDialog(this, textFehlt.toString(), "Fehler", 4, DialogListener.OK, true);
            return;
        }
        // Partial delivery needs at least one real, non-placeholder file, but only while some
        // required category is still missing. With every required category covered, an empty real
        // list passes.
        if (this.partialRadio.isSelected() && TaxData.uploads.current().getFiles().getRealItems().size() < 1 && files.size() > 0) {
            MessageDialog.showError("Bei der Einreichung \"Belege teilweise elektronisch\" muss mindestens 1 elektronischer Beleg in EasyTax angehängt werden.");
            return;
        }
        // These options are static fields on TaxFormPrinter, set just before the transfer print
        // reads them. The copy is not provisional and has no preview. Each section is included
        // according to FormAvailability, and the foreign supplement is always off.
        TaxFormPrinter.PrintOptions.provisional = false;
        TaxFormPrinter.PrintOptions.showPreview = false;
        TaxFormPrinter.PrintOptions.includeSupplement = FormAvailability.hasAttachments();
        TaxFormPrinter.PrintOptions.includeIncome = FormAvailability.hasEmployment();
        TaxFormPrinter.PrintOptions.includeOverview = FormAvailability.hasMainForm();
        TaxFormPrinter.PrintOptions.includeSummary = FormAvailability.hasProperty();
        TaxFormPrinter.PrintOptions.includeAttachments = FormAvailability.hasPersonalSituation();
        TaxFormPrinter.PrintOptions.includeWealth = FormAvailability.hasPensions();
        TaxFormPrinter.PrintOptions.includeForeignIncome = FormAvailability.hasSecurities();
        TaxFormPrinter.PrintOptions.includeForeignSupplement = false;
        // Prints into memory for the transfer, and the stream is taken straight away. A print code
        // starting with "123" gives printId 123; the assertion checks it against TaxFormPrinter's
        // random code.
        TaxFormPrinter.print(TaxFormPrinter.PrintDestination.TRANSFER);
        this.pdfStream = TaxFormPrinter.takeTransferStream();
        this.printId = Integer.parseInt(TaxFormPrinter.printCode.substring(0, 3));
        assert (TaxFormPrinter.randomCode == this.printId) : "tCode != druckId";
        // Only the preview button enters this block. break previewSend jumps over the return that
        // follows the block, so Send in the preview continues to the confirmation below. Cancel or
        // closing falls through to that return, and a failure returns from the catch.
        if (e.getSource() == this.previewButton) {
            // Continue with the upload only if the preview was closed with "Senden".
            previewSend: {
                try {
                    PrintPreviewDialog dlg;
                    CompoLib.showWaitCursor();
                    PDFViewerBean viewer = new PDFViewerBean();
                    // The shared listener sets this to true only when the preview's Send button
                    // fired. An AtomicBoolean is used because the anonymous listener can capture
                    // only effectively final locals.
                    AtomicBoolean sent = new AtomicBoolean(false);
                    viewer.loadPDF(this.pdfStream);
                    dlg = new PrintPreviewDialog(viewer);
                    // Printing is disabled in the preview, so the two buttons added below are the
                    // only way on.
                    dlg.setPrintEnabled(false);
                    JPanel panB = new JPanel();
                    panB.setLayout(new FlowLayout(2, 5, 5));
                    DialogButtons.CancelButton btnCancel = new DialogButtons.CancelButton();
                    panB.add(btnCancel);
                    DialogButtons btnPreviewSend = new DialogButtons("Senden");
                    btnPreviewSend.setIcon(DialogButtons.loadIcon("/ch/beldador/compos/reso/raise.gif"));
                    panB.add(btnPreviewSend);
                    ActionListener alPreviewSend = new ActionListener(){

                        @Override
                        public void actionPerformed(ActionEvent ae) {
                            // Both buttons reset previewShown on TaxFormPrinter and close and
                            // dispose the dialog. Only the source decides whether the upload
                            // continues.
                            TaxFormPrinter.previewShown = false;
                            dlg.setVisible(false);
                            dlg.dispose();
                            sent.set(ae.getSource() == btnPreviewSend);
                        }
                    };
                    btnCancel.addActionListener(alPreviewSend);
                    btnPreviewSend.addActionListener(alPreviewSend);
                    dlg.getContentPane().add((Component)panB, "South");
                    // sent is read right after setVisible returns, so this flow relies on the call
                    // blocking until a button has closed the dialog.
                    dlg.setVisible(true);
                    if (sent.get()) {
                        break previewSend;
                    }
                }
                catch (Throwable t) {
                    ErrorDialog.show(this, "Fataler Fehler: Druckvorschau fehlgeschlagen.", t);
                    return;
                }
                finally {
                    // The wait cursor is hidden later on the event queue, after the current
                    // handler has finished. This happens for continue, cancel and failure alike.
                    SwingUtilities.invokeLater(new Runnable(){

                        @Override
                        public void run() {
                            CompoLib.hideWaitCursor();
                        }
                    });
                }
                return;
            }
        }
        // The user must confirm that the declaration is complete, since only one submission is
        // possible. If the taxpayer's municipality requires print, the text adds that a paper copy
        // must also be handed in and is printed after a successful transfer. A result of -1
        // aborts.
        DialogButtons.DialogButton[] buttonsConf = new DialogButtons.DialogButton[]{DialogListener.BTN_ABBR, DialogListener.BTN_WEITER};
        MessageDialog mdlg = new MessageDialog(this, "Haben Sie die Steuererklärung vollständig erfasst? \nBitte beachten Sie, dass nur eine Übermittlung möglich ist." + (MunicipalityRegistry.findById(TaxData.CivilStatus.TaxpayerAddress.gemeindeNummer).requiresPrint() ? " In ihrer Gemeinde muss die Steuererklärung aus technischen Gründen zusätzlich noch ausgedruckt eingereicht werden.\n\nDie Steuererklärung wird nach der erfolgreichen Übermittlung automatisch zusammen mit dem Quittungsbeleg und dem Wertschriftenverzeichnis ausgedruckt." : ""), "Hinweis", 3, buttonsConf, false);
        // The check box sits in grid row 2, under the message, and lets the user also save the PDF
        // locally. The dialog is packed again after it is added so it fits.
        final CheckBox cbSave = new CheckBox();
        cbSave.setText("Steuererklärung PDF Kopie lokal speichern?");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = 17;
        gridBagConstraints.weightx = 0.8;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.fill = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridx = 1;
        gridBagConstraints.insets = new Insets(0, 10, 10, 10);
        mdlg.getContentPane().add((Component)cbSave, gridBagConstraints);
        mdlg.pack();
        mdlg.setVisible(true);
        int resConf = mdlg.getResult();
        if (resConf == -1) {
            return;
        }
        if (cbSave.isSelected()) {
            String fileName;
            String description = "PDF-Dateien";
            String extension = "pdf";
            // The default name is the data file's directory plus "<surname> <first name>
            // Steuererklärung <year text>", with "uj" added for a partial year, and ".pdf".
            // UploadTask builds the same name for attachment 1.
            File file = new File(fileName = AppUtils.getDirectoryPath(AbstractFraMain.getInstance().getDataFile()) + TaxData.CivilStatus.TaxpayerAddress.nachname + " " + TaxData.CivilStatus.TaxpayerAddress.vorname + " Steuererklärung " + TaxData.AppSettings.getYearText() + (TaxData.AppSettings.isPartialYear() ? "uj" : "") + "." + extension);
            final SaveFileChooser chooser = new SaveFileChooser(file, extension, description);
            // 0 is JFileChooser.APPROVE_OPTION. Cancelling the save dialog skips the save but
            // continues the upload.
            if (chooser.showSaveDialog(CompoLib.waitCursorOwner) == 0) {
                CompoLib.showWaitCursor();
                try {
                    try (FileOutputStream fos = new FileOutputStream(chooser.getSelectedFile());){
                        int len;
                        byte[] buff = new byte[65536];
                        // Rewinds the stream to its start and copies it in 64 KB chunks, because
                        // the attachment and the receipt read it again later. A missing file or an
                        // I/O error aborts the whole upload, not just the save.
                        this.pdfStream.reset();
                        while ((len = this.pdfStream.read(buff)) > -1) {
                            fos.write(buff, 0, len);
                        }
                    }
                }
                catch (FileNotFoundException fnf) {
                    ErrorDialog.show(this, "Datei nicht gefunden. Der Vorgang wird abgebochen.", fnf);
                    return;
                }
                catch (IOException ex) {
                    ErrorDialog.show(this, "Speichern fehlgeschlagen. Der Vorgang wird abgebochen.", ex);
                    return;
                }
                finally {
                    SwingUtilities.invokeLater(new Runnable(){

                        @Override
                        public void run() {
                            CompoLib.hideWaitCursor();
                        }
                    });
                }
            }
        }
        // identCode starts as null so the loop runs. It repeats until a non-blank code is entered,
        // and -1 from the dialog aborts.
        this.identCode = null;
        while (this.identCode == null) {
            DialogButtons.DialogButton[] b1 = new DialogButtons.DialogButton[]{DialogListener.BTN_ABBR, DialogListener.BTN_WEITER};
            HtmlDialog idDialog = new HtmlDialog((JComponent)this, "<html><body style=\"font-family:sans-serif,helvetica,verdana; font-size:" + AppUtils.scaleInt(12) + "pt;\">Geben Sie den <b>Identifizierungs-Code</b><br>Ihrer Steuererklärung in das <br>untenstehende Eingabefeld ein.</body></html>", "Identifizierungs-Code eingeben", 1, b1, false);
            final TextField tfIdentCode = new TextField(20, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789");
            idDialog.getMessageLabel().setIcon(DialogButtons.loadIcon("/ch/beldador/et/ag/reso/code.png"));
            idDialog.getMessageLabel().setBorder(BorderFactory.createLineBorder(Color.black, 1));
            GridBagConstraints g = new GridBagConstraints();
            g.anchor = 18;
            g.weightx = 0.0;
            g.weighty = 1.0;
            g.gridwidth = 1;
            g.fill = 2;
            g.gridy = 1;
            g.gridx = 1;
            g.insets = new Insets(0, 15, 10, 10);
            idDialog.getContentPane().add(tfIdentCode, g);
            idDialog.setSize(AppUtils.scaleDimension(200 + AppUtils.scaleInt(300), 240 + AppUtils.scaleInt(60)));
            idDialog.setLocationRelativeTo((Component)this);
            idDialog.setVisible(true);
            int res = idDialog.getResult();
            if (res == -1) {
                return;
            }
            // The input is trimmed and lowercased: " AbC12 " becomes "abc12". If the result is
            // empty, a notice asks for the code and the loop asks again.
            this.identCode = tfIdentCode.getText();
            if (this.identCode != null) {
                this.identCode = this.identCode.trim().toLowerCase();
            }
            if (this.identCode == null || this.identCode.length() == 0) {
                MessageDialog.showNotice(this, "Die Eingabe des Identifizierungs-Codes ist zwingend notwendig. Geben Sie den Code ein oder brechen Sie den Vorgang ab.");
                this.identCode = null;
                continue;
            }
            break;
        }
        String dummyCode = "7j0x4cw";
        // The comparison runs after lowercasing, so the sample code is rejected in any casing. The
        // message points to where the real code is printed.
        if ("7j0x4cw".equals(this.identCode)) {
            MessageDialog.showError("Sie haben den Beispielcode \"" + "7j0x4cw" + "\" eingegeben. Den korrekten Code finden Sie auf dem Umschlagbogen Ihrer Steuererklärung.");
            return;
        }
        assert (this.uploadThread == null || !this.uploadThread.isAlive()) : "uploadThread läuft bereits!";
        // Captures the form values on the event thread, then starts a fresh thread with the shared
        // UploadTask. startUpload returns at once, and the worker reports through its own dialogs.
        this.settings.captureSettings();
        this.uploadThread = new Thread(this.uploadTask);
        this.uploadThread.start();
    }

    /**
     * The title leaves out "Belege" when paper is chosen or the taxpayer's address requires no
     * receipts, and includes it otherwise.
     */
    private void updateFilesBorder() {
        this.filesPanel.setBorder(this.paperRadio.isSelected() || !TaxData.CivilStatus.TaxpayerAddress.requiresReceipts() ? this.createTitledBorder("Zu übermittelnde Dateien") : this.createTitledBorder("Zu übermittelnde Dateien/Belege"));
    }

    /**
     * Copies the delivery code, the e-mail flag and the address from the widgets into the current
     * upload state. abrechnen calls it, and UploadTask calls it just before the XML export.
     * Synchronized on the panel, so two such calls never interleave.
     */
    public synchronized void storeSettings() {
        byte del = (byte)this.deliveryGroup.getSelectedValue();
        TaxData.uploads.current().setDelivery(del);
        TaxData.uploads.current().setConfirmByEmail(this.emailConfirmCheck.isSelected());
        TaxData.uploads.current().setEmail(this.emailField.getText());
    }

    /**
     * Stores the settings first, so the state is current even when validation fails. No single
     * fields are checked. The three delivery radios are validated as one group only when the
     * taxpayer's address requires receipts. The result of validate is returned as is.
     */
    @Override
    public boolean abrechnen() {
        this.storeSettings();
        FormValidator val = new FormValidator();
        val.showErrors = true;
        val.fields = new Validatable[0];
        if (TaxData.CivilStatus.TaxpayerAddress.requiresReceipts()) {
            val.groups = new Validatable[][]{{this.electronicRadio, this.paperRadio, this.partialRadio}};
        }
        return val.validate();
    }

    /**
     * Loads the form from the current upload state. The stored delivery code selects its radio
     * when one matches. Setting lastSelected makes a later click on that same radio count as no
     * change in the group listener. The e-mail box, the field's visibility and its text follow the
     * state, and refreshView updates the rest.
     */
    @Override
    public void einrichten() {
        UploadState mda = TaxData.uploads.current();
        AbstractButton btn = this.deliveryGroup.getButton(mda.getDelivery());
        if (null != btn) {
            btn.setSelected(true);
            this.deliveryGroup.lastSelected = this.deliveryGroup.getSelectedButton();
        }
        boolean sel = mda.isConfirmByEmail();
        this.emailConfirmCheck.setSelected(sel);
        this.emailField.setVisible(sel);
        this.emailField.setText(mda.getEmail());
        this.refreshView();
    }

    /**
     * Gives components names under the "Upload" prefix; the panel itself gets the bare prefix.
     */
    @Override
    public void setNames() {
        String prefix = "Upload";
        this.setName(prefix);
        this.emailPanel.setName("Upload.ConfirmByEMail.Panel");
        this.emailConfirmCheck.setName("Upload.ConfirmByEMail.Check");
        this.emailField.setName("Upload.ConfirmByEMail.Address");
        this.sendButton.setName("Upload.Senden");
        this.filesTable.setName("Upload.FilesList");
        this.electronicRadio.setName("Upload.Belege.Elektronisch");
        this.paperRadio.setName("Upload.Belege.Papier");
        this.addButton.setName("Upload.File.New");
        this.editButton.setName("Upload.File.Edit");
        this.deleteButton.setName("Upload.File.Del");
    }

    /**
     * Recomputes everything that depends on state. The radios and instruction are shown only when
     * receipts are required, and the hint text follows the delivery choice. The add button and
     * total label are updated next. When a receipt exists, the label describes it and the
     * completed panel replaces the transfer panel at South. Last, the main frame's receipt panel
     * is updated for the current panel.
     */
    public void refreshView() {
        this.radioPanel.setVisible(TaxData.CivilStatus.TaxpayerAddress.requiresReceipts());
        this.instructionPane.setVisible(TaxData.CivilStatus.TaxpayerAddress.requiresReceipts());
        if (this.electronicRadio.isSelected()) {
            // The limit shown is computed: 10485760 / 1048576 = 10, so the text reads 10 MB.
            this.hintLabel.setText("<html>- Es müssen sämtliche Belege elektronisch eingereicht werden.<br>- Belege können in folgenden Formaten eingereicht werden: .pdf, .tif, .jpg und .png.<br>- Die Grösse einer Datei darf " + UploadPanel.getMaxFileSize() / 1048576L + " MB nicht überschreiten. Als optimale Auflösung wird 150dpi empfohlen.</html>");
        } else if (this.partialRadio.isSelected()) {
            this.hintLabel.setText("<html>- Die Belege können entweder in Papierform (im Umschlagbogen) oder elektronisch eingereicht werden.<br>- Belege können in folgenden Formaten eingereicht werden: .pdf, .tif und .jpg.<br>- Die Grösse einer Datei darf " + UploadPanel.getMaxFileSize() / 1048576L + " MB nicht überschreiten. Als optimale Auflösung wird 150dpi empfohlen.</html>");
        } else {
            this.hintLabel.setText("<html>- Eventuell bereits hinzugefügte Belege werden nicht elektronisch übermittelt</html>");
        }
        this.hintPanel.setVisible(true);
        this.updateAddButton();
        this.updateTotalLabel();
        Optional<UploadState.ReceiptInfo> receipt = TaxData.uploads.current().getReceipt();
        boolean done = receipt.isPresent();
        if (done) {
            String datum;
            LocalDateTime time = receipt.get().getTime();
            // A receipt from today, after midnight, shows "um" and the short German time. Older
            // receipts show "am" and the short German date.
            if (time.isAfter(LocalDateTime.now().withHour(0).withMinute(0))) {
                DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT);
                formatter = formatter.withLocale(Locale.GERMAN);
                datum = "um " + time.format(formatter);
            } else {
                DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
                formatter = formatter.withLocale(Locale.GERMAN);
                datum = "am " + time.format(formatter);
            }
            // A receipt with a stored file reads as "erstellt" (created) and shows the reveal
            // button. One without a file reads as "gedruckt" (printed) and hides the button.
            boolean hasFile = receipt.get().getFile().isPresent();
            String tats = hasFile ? "erstellt" : "gedruckt";
            this.receiptLabel.setText("<html>Eine Quittung wurde " + datum + " " + tats + ".</html>");
            this.receiptButton.setVisible(hasFile);
        }
        // Both panels are removed before the chosen one is added at South, so exactly one of them
        // is shown. Removing a component that isn't a child has no effect.
        JPanel neu = done ? this.completedPanel : this.transferPanel;
        this.remove(this.transferPanel);
        this.remove(this.completedPanel);
        this.add(neu, "South");
        this.revalidate();
        this.repaint();
        AbstractFraMain.getInstance().belegPanel.update(PanelRegistry.panels.get(AbstractFraMain.currentPanelIndex));
    }

    /**
     * Shows used and maximum space with one decimal each. For example, 3145728 bytes in the list
     * read as 3.0 of 100.0 MB.
     */
    private void updateTotalLabel() {
        this.totalLabel.setText("Total: " + this.formatUsedMb(1) + " von " + this.formatMaxMb(1) + " MB");
    }

    private String formatMaxMb(int decimalsMb) {
        return CompoLib.formatPlain((double)UploadPanel.getMaxTotalSize() / 1048576.0, decimalsMb);
    }

    private String formatUsedMb(int decimalsMb) {
        return CompoLib.formatPlain((double)this.getTotalFileLength() / 1048576.0, decimalsMb);
    }

    /**
     * Sums getFileLength over every item in the list, placeholders included.
     */
    private long getTotalFileLength() {
        long result = 0L;
        for (FileListItem fle : this.filesTable.getFileList()) {
            result += fle.getFileLength();
        }
        return result;
    }

    /**
     * Adding is allowed only for electronic or partial delivery and while the list has fewer items
     * than maxRows. With maxRows 20 and 20 items, the button turns off.
     */
    private void updateAddButton() {
        this.addButton.setEnabled((this.electronicRadio.isSelected() || this.partialRadio.isSelected()) && this.getMaxFiles2() > (long)this.filesTable.getFileList().size());
    }

    public long getMaxFiles2() {
        return this.filesTable.getFileList().maxRows;
    }

    /**
     * Returns 10 × 1048576 bytes as its own literal.
     */
    public static long getMaxFileSize() {
        return 10485760L;
    }

    /**
     * Returns 100 × 1048576 bytes as its own literal.
     */
    public static long getMaxTotalSize() {
        return 104857600L;
    }

    /**
     * Turns the FilenameNotValidException from TransferUtils.checkFileName into false and logs its
     * message. The method is synchronized on the class.
     */
    static synchronized boolean isValidFileName(String fileName) {
        try {
            TransferUtils.checkFileName(fileName);
            return true;
        }
        catch (FilenameNotValidException e) {
            Log.error(e.getMessage(), UploadPanel.class, e);
            return false;
        }
    }

    /**
     * Builds ".+\.(pdf|tif|tiff|jpg|jpeg|png)" once, with flag 2 (CASE_INSENSITIVE), and matches
     * the whole name. "Scan.PDF" passes. ".pdf" fails because at least one character must come
     * before the dot. "a.pdf.txt" fails because the extension must end the name. Synchronization
     * keeps the lazy build to a single compile.
     */
    public static synchronized boolean hasAllowedExtension(String fileName) {
        if (extensionPattern == null) {
            extensionPattern = Pattern.compile(".+\\." + Arrays.stream(ALLOWED_EXTENSIONS).collect(Collectors.joining("|", "(", ")")), 2);
        }
        return extensionPattern.matcher(fileName).matches();
    }

    /**
     * Walks Categories.items in order. It collects the display text of each required category that
     * has no file with its id in this panel's list. An empty result means every required category
     * is covered.
     */
    public List<String> getMissingCategories() {
        LinkedList<String> missing = new LinkedList<String>();
        for (int i = 0; i < Categories.items.size(); ++i) {
            Item u = Categories.items.get(i);
            if (!Categories.isRequired(u.getId()) || this.filesTable.getFileList().containsDateiArtId(u.getId())) continue;
            missing.add(u.toString());
        }
        return missing;
    }

    /**
     * Maps every category to its SituationConverter by id. Because the result is a set, categories
     * that share a converter appear once.
     */
    static Set<SituationConverter> getSituations() {
        return Arrays.stream(Categories.allItems()).map(u -> SituationConverter.byKey(u.getId())).collect(Collectors.toSet());
    }

    /**
     * Returns an empty list when there are no categories (after a notice) or when the dialog is
     * not approved. Otherwise it returns the selected files as a fixed-size list backed by the
     * chooser's array. The selection is then reset to an empty file name.
     */
    public static List<File> chooseFiles() {
        List<File> files = new ArrayList<File>();
        if (Categories.allItems().length == 0) {
            MessageDialog.showNoticeTitled("Die erfasste Steuererklärung erfordert keine zusätzlichen Belege.", "Nichts anzuhängen");
            return files;
        }
        if (fileChooser.showOpenDialog(AbstractFraMain.getInstance()) == 0) {
            files = Arrays.asList(fileChooser.getSelectedFiles());
        }
        fileChooser.setSelectedFile(new File(""));
        return files;
    }

    /**
     * Takes the target list and situations as parameters instead of reading this panel. Three
     * checks return an empty result up front: no category for the situations, a list that accepts
     * no more, or no categories at all. Each file then passes through name length, allowed
     * characters, extension, size, a name duplicate check and a preview where the user picks its
     * category. A failing file gets an error and is skipped. Only items actually added are
     * returned.
     */
    public static List<FileListItem> addFiles(List<File> files, FileList fileList, Set<SituationConverter> situations) {
        ArrayList<FileListItem> added = new ArrayList<FileListItem>();
        Item[] items = Categories.forSituations(situations);
        if (items.length == 0) {
            MessageDialog.showWarning("Zum Hinzufügen von Belegen müssen auf dieser Maske erst Daten erfasst werden.");
            return added;
        }
        if (!fileList.canAdd()) {
            MessageDialog.showError("Das Maximum wurde erreicht. Es können keine weiteren Dateien angehängt werden.");
            return added;
        }
        if (Categories.allItems().length == 0) {
            MessageDialog.showNoticeTitled("Die erfasste Steuererklärung erfordert keine zusätzlichen Belege.", "Nichts anzuhängen");
            return added;
        }
        for (File file : files) {
            boolean doublett = false;
            // A name longer than 255 characters is rejected before any other check runs.
            int maxFilenameLength = 255;
            if (file.getName().length() > maxFilenameLength) {
                MessageDialog.showError("Der Dateiname ist zu lang:\n" + file.getName());
                continue;
            }
            if (!UploadPanel.isValidFileName(file.getName())) {
                MessageDialog.showError(String.format("Die Datei '%s' enthält Zeichen die für den Transfer nicht erlaubt sind. ", file.getName()));
                continue;
            }
            if (!UploadPanel.hasAllowedExtension(file.getName())) {
                MessageDialog.showError(String.format("Die Dateiendung der Datei '%s' wird nicht akzeptiert. ", file.getName()));
                continue;
            }
            // The limit is 10485760 bytes, printed as 10.00 MB through %.2f.
            if (file.length() > UploadPanel.getMaxFileSize()) {
                MessageDialog.showError(String.format("Die Dateigrösse von '%s' übersteigt das Limit von %.2f MB. Die Datei wird ignoriert.", file.getName(), (double)UploadPanel.getMaxFileSize() / 1048576.0));
                continue;
            }
            // Duplicates are judged by name alone, ignoring case. "Lohn.pdf" is refused when
            // "lohn.PDF" is already listed, even if the contents differ.
            for (FileListItem flItem : fileList) {
                if (!flItem.getFileName().equalsIgnoreCase(file.getName())) continue;
                MessageDialog.showError(String.format("Eine Datei mit dem Namen '%s' ist bereits vorhanden. Die Datei wird ignoriert. Entfernen Sie zuerst die bestehende Datei, um diese hinzuzufügen.", file.getName()));
                doublett = true;
                break;
            }
            if (doublett) continue;
            // Scans the document for tax statement data in debug mode on the depot panel only.
            Consumer<BiConsumer<TaxDocument, Exception>> finisher = c -> {};
            // The default finisher ignores its callback. In debug mode with the securities panel
            // showing, the loader's consumer replaces it, and the callback below runs only after
            // the file has been accepted.
            if (((AppSettings)AppUtils.getGlobals()).isDebug() && AbstractFraMain.currentPanel instanceof SecuritiesTablePanel) {
                finisher = TaxDocumentLoader.loadTaxDocument(CompoLib.waitCursorOwner, file);
            }
            // try-with-resources closes the PreviewDialog whether it is accepted, cancelled or
            // throws.
            try (PreviewDialog dlg = new PreviewDialog(file, items);){
                dlg.setVisible(true);
                // An accepted file gets a new item holding the file, the chosen category id and
                // the form id derived from that id. The item goes into both the target list and
                // the returned list.
                if (dlg.isAccepted()) {
                    FileListItem flItem = new FileListItem();
                    flItem.setFile(file);
                    flItem.setDateiArtId(dlg.getSelectedArtId());
                    flItem.setKategorie(SituationConverter.toSituationenAG(flItem.getDateiArtId()).formId());
                    fileList.add(flItem);
                    added.add(flItem);
                    // The import runs only when there is no error and the document has both an
                    // ESTA id and a depot number and passes validateDocument. Otherwise the last
                    // line logs that no data was read. An existing depot position matches on
                    // either id or depot number, and the question then warns that it will be
                    // replaced.
                    finisher.accept((doc, ex) -> {
                        if (!(ex != null || doc == null || doc.getEstaId() == null || doc.getDepotNr() == null)) {
                            if (!TaxDocumentLoader.validateDocument(doc)) {
                                return;
                            }
                            Optional<DepotPosition> existingDepot = TaxData.AppContext.securities.stream().filter(p -> p instanceof DepotPosition).map(p -> (DepotPosition)p).filter(p -> doc.getEstaId().equals(p.getEStAIdentifier()) || doc.getDepotNr().equals(p.getDepotNr())).findAny();
                            String mess = "Es wurde ein eSteuerauszug erkannt. Wollen Sie die Daten des Depotauszuges elektronisch in das Wertschriftenverzeichnis übernehmen?";
                            if (existingDepot.isPresent()) {
                                mess = mess + "\n\nHinweis: Ein steuerbewerteter Depotauszug mit derselben Esta-ID oder Depotnummer existiert bereits. Durch die Datenübernahme wird der bestehende Eintrag ersetzt.";
                            }
                            if (!MessageDialog.confirm(AbstractFraMain.getInstance(), mess)) {
                                return;
                            }
                            // The new position is filled from the scanned document. Only when the
                            // detail dialog is confirmed is it added and the matching old position
                            // removed after it. The securities list is reloaded whether or not the
                            // dialog was confirmed.
                            DepotPosition dp = new DepotPosition();
                            dp.variant = 0;
                            if (existingDepot.isPresent()) {
                                dp.fillFrom(doc);
                            } else {
                                dp.fillFrom(doc);
                            }
                            DepotPanel form = new DepotPanel(dp);
                            DetailDialog dlgDepot = new DetailDialog(AbstractFraMain.getInstance(), SecurityKind.DEPOT.tooltip, form);
                            if (dlgDepot.getResult()) {
                                TaxData.AppContext.securities.add(dp);
                                if (existingDepot.isPresent()) {
                                    TaxData.AppContext.securities.remove(existingDepot.get());
                                }
                            }
                            ((SecuritiesTablePanel)AbstractFraMain.currentPanel).reloadList();
                            return;
                        }
                        Log.log("Beleg wurde nach Barcodes gescannt, aber es konnten keine Daten ausgelesen werden.");
                    });
                }
            }
            catch (OutOfMemoryError noMemory) {
                // Running out of memory while previewing skips this file with a hint to lower the
                // resolution. The method then requests garbage collection, yields, and goes on
                // with the next file.
                MessageDialog.showError(String.format("Das Öffnen der Datei '%s' benötigt zu viel Arbeitsspeicher. Reduzieren Sie die Auflösung. Die Datei wird ignoriert.", file.getName()));
                System.gc();
                Thread.yield();
            }
            catch (PreviewDialog.PortfolioException ex) {
                // A PDF portfolio with embedded documents is refused. The user must attach its
                // documents one by one.
                MessageDialog.showError(String.format("Die Datei '%s' enthält eingebettete Dokumente (Portfolio).\nSie müssen alle Dokumente einzeln anfügen. ", file.getName()));
            }
            catch (Exception e) {
                // Other failures are logged, then the user chooses between continuing with the
                // next file and the report button with id 56909, which opens the error dialog.
                // result starts at that id but is overwritten by the dialog's answer before the
                // test.
                String titel = "Vorschau konnte nicht erstellt werden";
                Log.error(titel, UploadPanel.class, e);
                String msg = "Beim Öffnen folgender Datei ist ein Fehler aufgetreten: \n" + file + "\n\nFehlermeldung:\n" + e;
                int result = 56909;
                DialogButtons.DialogButton[] buttons = new DialogButtons.DialogButton[]{DialogListener.BTN_WEITER, new DialogButtons.DialogButton("Fehlerbericht erstellen", 56909, "ch/beldador/compos/reso/cancel.gif")};
                MessageDialog md = new MessageDialog(null, msg, titel, 4, buttons);
                result = md.getResult();
                if (result != 56909) continue;
                ErrorDialog.show(null, "Ungültige Datei. Die Vorschau konnte nicht erstellt werden.", e);
            }
        }
        // Sums only the files added in this call. Above 104857600 bytes the message is shown while
        // the files stay in the list. For example, twelve accepted 9 MB files total 108 MB and
        // trigger it.
        long totalFileLength = 0L;
        for (FileListItem flItem : added) {
            totalFileLength += flItem.getFileLength();
        }
        if (totalFileLength > UploadPanel.getMaxTotalSize()) {
            MessageDialog.showError(String.format("Die Gesamtdateigrösse übersteigt das Limit von %d MB. Entfernen Sie bitte einige Dateien.", 100L));
        }
        // When anything was added, the upload mode becomes 1, and a stored paper delivery (0)
        // becomes partial (2). restoreSelection can later bring the radios in line with that
        // state.
        if (!added.isEmpty()) {
            UploadState uploadState = TaxData.uploads.current();
            uploadState.setMode((byte)1);
            if (uploadState.getDelivery() == 0) {
                uploadState.setDelivery((byte)2);
            }
        }
        return added;
    }

    /**
     * Works only while the file still exists on disk. The preview opens preset to the item's
     * current category, and on acceptance the category id and derived form id are updated in
     * place. Portfolios and other failures are reported and leave the item unchanged. The finally
     * disposes the dialog again, even if it was disposed already, and runs finalization.
     */
    public static void editFile(FileListItem item, Set<SituationConverter> situations) {
        if (!item.testIfExists()) {
            MessageDialog.showError(String.format("Die gewählte Datei '%s' existiert nicht. Wurde sie verschoben oder gelöscht?", item.getFileName()));
            return;
        }
        PreviewDialog previewDialog = null;
        File file = item.getFile();
        try {
            previewDialog = new PreviewDialog(file, item.getDateiArtId(), situations);
            previewDialog.setVisible(true);
            if (previewDialog.isAccepted()) {
                item.setDateiArtId(previewDialog.getSelectedArtId());
                item.setKategorie(SituationConverter.toSituationenAG(item.getDateiArtId()).formId());
            }
            previewDialog.dispose();
        }
        catch (PreviewDialog.PortfolioException ex) {
            MessageDialog.showError(String.format("Die Datei '%s' enthält eingebettete Dokumente (Portfolio).\nSie müssen alle Dokumente einzeln anfügen. ", file.getName()));
            return;
        }
        catch (Exception e) {
            Log.error("Fehler in btnEdit.actionPerformed: DlgVorschau konnte nicht ausgeführt werden", UploadPanel.class, e);
            ErrorDialog.show(null, String.format("Es ist ein Fehler beim Laden aufgetreten. Versuchen Sie die Datei '%s' zu entfernen und neu anzufügen.", file.getName()), e);
            return;
        }
        finally {
            if (null != previewDialog) {
                previewDialog.dispose();
                System.runFinalization();
            }
        }
    }

    /**
     * Sums the lengths of every file in the current upload state, placeholders included. It
     * formats used and maximum space in MB with one decimal each, so 3145728 bytes give "Beleg
     * (3.0 MB / 100.0 MB)".
     */
    public static String getSizeSummary() {
        UploadState uploadState = TaxData.uploads.current();
        double totalSize = uploadState.getFiles().stream().mapToLong(u -> u.getFileLength()).sum();
        return String.format("Beleg (%s MB / %s MB)", CompoLib.formatPlain(totalSize / 1048576.0, 1), CompoLib.formatPlain((double)UploadPanel.getMaxTotalSize() / 1048576.0, 1));
    }

    /**
     * Acts only when the stored delivery code differs from the radios and a radio exists for it.
     * doClick then fires the group listener as a real user change would, and lastSelected is set
     * to that radio. View and table are refreshed in every case.
     */
    public void restoreSelection() {
        RadioButton rb;
        UploadState mda = TaxData.uploads.current();
        if (mda.getDelivery() != this.deliveryGroup.getSelectedValue() && null != (rb = this.deliveryGroup.getButton(mda.getDelivery()))) {
            rb.doClick();
            this.deliveryGroup.lastSelected = rb;
        }
        this.refreshView();
        this.filesTable.refresh();
    }

    static {
        // The chooser allows several files at once, and its filter offers only the allowed
        // extensions.
        fileChooser = new JFileChooser();
        UploadPanel.fileChooser.setName("Upload.FileChooser");
        UploadPanel.fileChooser.setMultiSelectionEnabled(true);
        ExtensionFileFilter filter = new ExtensionFileFilter(ALLOWED_EXTENSIONS, "JPG, PDF, PNG oder TIF");
        UploadPanel.fileChooser.setFileFilter(filter);
        extensionPattern = null;
    }

    /**
     * Shows three columns: file name, category name and size. Its list is the current upload
     * state's file list as it was when the model was built.
     */
    public final class FileTableModel
    extends TableModelBase<FileListItem> {
        public FileTableModel() {
            this.columns = new String[]{"Datei", "Art", "Grösse"};
            this.colWidths = new int[]{30, 30, -10};
            this.colAligns = new int[]{2, 2, 0};
            this.lst = TaxData.uploads.current().getFiles();
        }

        @Override
        public Object getValueAt(FileListItem obj, int col) {
            Object result = null;
            switch (col) {
                case 0: {
                    result = obj.getFileName();
                    break;
                }
                case 1: {
                    result = UploadState.categoryName(obj.getDateiArtId());
                    break;
                }
                case 2: {
                    // Shows the size in whole KB with no decimals: 2048 bytes become "2 KB".
                    result = CompoLib.formatPlain(obj.getFileLength() / 1024.0, 0) + " KB";
                }
            }
            return result;
        }

        @Override
        public int getRowCount() {
            // With paper delivery only the placeholder entries are listed.
            if (UploadPanel.this.paperRadio.isSelected()) {
                return (int)this.lst.stream().filter(u -> u instanceof PlaceholderFileListItem).count();
            }
            return super.getRowCount();
        }
    }

    /**
     * Holds a copy of the form values for the final OK to the server. captureSettings fills it on
     * the event thread and the worker reads it. Every accessor is synchronized on this object, so
     * a read never sees half an update.
     */
    private class UploadSettings {
        private boolean confirmByEmail = false;
        private boolean electronic = false;
        private boolean printRequired = false;
        private String email = "";

        public UploadSettings() {
        }

        public final synchronized boolean isConfirmByEmail() {
            return this.confirmByEmail;
        }

        public final synchronized boolean isElectronic() {
            return this.electronic;
        }

        public final synchronized boolean isPrintRequired() {
            return this.printRequired;
        }

        public final synchronized String getEmail() {
            return this.email;
        }

        /**
         * Records the checkbox, the print requirement of the taxpayer's municipality, whether the
         * electronic radio is selected, and the e-mail text. Partial delivery counts as not
         * electronic.
         */
        public synchronized void captureSettings() {
            this.confirmByEmail = UploadPanel.this.emailConfirmCheck.isSelected();
            this.printRequired = MunicipalityRegistry.findById(TaxData.CivilStatus.TaxpayerAddress.gemeindeNummer).requiresPrint();
            this.electronic = UploadPanel.this.electronicRadio.isSelected();
            this.email = UploadPanel.this.emailField.getText();
        }
    }

    /**
     * getFileList reads the current upload state's list on every call; nothing is cached.
     */
    class FilesTable
    extends TableWidget<FileListItem> {
        public synchronized FileList getFileList() {
            return TaxData.uploads.current().getFiles();
        }

        @Override
        public String getToolTipText(MouseEvent event) {
            try {
                int row = this.rowAtPoint(event.getPoint());
                // The first two rows hold generated files.
                if (row < 2) {
                    return "Automatisch generierte Datei.";
                }
                // Other rows show the file's path. Any exception while looking it up gives an
                // empty tooltip.
                return UploadPanel.this.filesTable.getFileList().get(row).getFile().toString();
            }
            catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * Runs the network transfer off the event thread. Most failure paths show a message, set the
     * status dialog to its ending text, cancel the background transfer and return. The finally
     * releases the package, closes adapter and dialog, resets the shared fields and schedules
     * refreshView on the event thread.
     */
    private final class UploadTask
    implements Runnable {
        private UploadTask() {
        }

        @Override
        public void run() {
            ServerAdapterIntf serverAdapter = null;
            TransferStatus dialog = null;
            Datenpaket dpaket = null;
            AppSettings settings = (AppSettings)AppUtils.getGlobals();
            try {
                CompoLib.showWaitCursor();
                // A null adapter means no connection could be set up. Nothing else has been
                // created at that point.
                serverAdapter = ServerAdapterFactory.createServerAdapter();
                if (serverAdapter == null) {
                    MessageDialog.showError("Es konnte keine Verbindung zum Server aufgebaut werden. Überprüfen Sie Ihre Internetanbindung.");
                    Log.error("ServerAdapter für Transfer konnte nicht erzeugt werden.");
                    return;
                }
                dialog = new TransferStatusDialog(AbstractFraMain.getInstance());
                dialog.setMessage("Verbindung wird aufgebaut...");
                // The connect answer carries the server's limits. No answer, or a status other
                // than ACK, aborts.
                UploadPanel.this.limitations = serverAdapter.connect();
                dialog.setMessage("Daten-Transfer wird vorbereitet...");
                if (UploadPanel.this.limitations == null || UploadPanel.this.limitations.getStatus() != Antwort.Status.ACK) {
                    if (UploadPanel.this.limitations == null) {
                        MessageDialog.showError("Verbindung zum Server nicht möglich.");
                    } else {
                        MessageDialog.showError("Verbindung zum Server nicht möglich.\n" + UploadPanel.this.limitations.getMessage());
                    }
                    dialog.setMessage("Vorgang wird beendet. Bitte warten...");
                    Log.error("ServerAdapter konnte nicht verbinden: Limits=" + UploadPanel.this.limitations);
                    serverAdapter.cancelBackground();
                    return;
                }
                // The user can cancel from the status dialog; this is checked between the main
                // steps.
                if (!dialog.isUploadActive()) {
                    Log.log("Transfer durch User abgebrochen.");
                    serverAdapter.cancelBackground();
                    return;
                }
                FileList fileList = UploadPanel.this.filesTable.getFileList();
                // The list count, placeholders included, must lie between 2 and the server's
                // maximum. With a maximum of 20, both 21 entries and 1 entry abort.
                if (fileList.size() > UploadPanel.this.limitations.getMaxFiles()) {
                    MessageDialog.showError("Es sind maximal " + UploadPanel.this.limitations.getMaxFiles() + " Anhänge erlaubt.");
                    dialog.setMessage("Vorgang wird beendet. Bitte warten...");
                    serverAdapter.cancelBackground();
                    return;
                }
                if (fileList.size() < 2) {
                    MessageDialog.showError("Es werden mindestens 2 Anhänge erwartet.");
                    dialog.setMessage("Vorgang wird beendet. Bitte warten...");
                    serverAdapter.cancelBackground();
                    return;
                }
                // With paper delivery (0) the real items are dropped, so only the generated XML
                // and PDF are sent.
                ArrayList<FileListItem> realItems = fileList.getRealItems();
                if (UploadPanel.this.deliveryGroup.getSelectedValue() == 0) {
                    realItems.clear();
                }
                // Slot 0 holds the XML export, slot 1 the declaration PDF, and slots 2 onward the
                // real files. Three real files give an array of 5, and the loop below ends with i
                // at 5.
                AnhangClient[] anhaenge = new AnhangClient[2 + realItems.size()];
                // Stores the widget values into the upload state before the XML export runs.
                UploadPanel.this.storeSettings();
                ByteArrayOutputStream pout = new ByteArrayOutputStream(5120);
                // Exports into memory, starting with a 5120-byte buffer. The bytes become
                // attachment 0 under the sanitized XML file name.
                new XmlExporter().export(null, (byte)4, pout);
                anhaenge[0] = new AnhangClientBuffer(pout.toByteArray(), new Header(new File(TransferUtils.sanitizeFileName(TaxData.AppSettings.getXmlFileName())), "EasyTax-XML"));
                // Uses the same name pattern as the local save in startUpload, passed through
                // sanitizeFileName.
                String pdfSteuererklaerungFilename = TransferUtils.sanitizeFileName(TaxData.CivilStatus.TaxpayerAddress.nachname + " " + TaxData.CivilStatus.TaxpayerAddress.vorname + " Steuererklärung " + TaxData.AppSettings.getYearText() + (TaxData.AppSettings.isPartialYear() ? "uj" : "") + "." + "pdf");
                // Rewinds the stream, because the local save in startUpload may already have read
                // it to the end.
                UploadPanel.this.pdfStream.reset();
                try {
                    anhaenge[1] = new AnhangClientBuffer(UploadPanel.this.pdfStream, new Header(new File(pdfSteuererklaerungFilename), "EasyTax-Steuererklaerung"));
                }
                catch (IOException e) {
                    ErrorDialog.show(UploadPanel.this, "Fehler beim Vorbereiten der Steuererklärung für den Transfer.", e);
                    dialog.setMessage("Vorgang wird beendet. Bitte warten...");
                    serverAdapter.cancelBackground();
                    return;
                }
                if (!dialog.isUploadActive()) {
                    serverAdapter.cancelBackground();
                    return;
                }
                int i = 2;
                for (FileListItem flItem : realItems) {
                    try {
                        // getAnhang throws FileNotFoundException for a moved or deleted file,
                        // which aborts the whole transfer. The assertion requires every attachment
                        // header to carry a category position.
                        anhaenge[i] = flItem.getAnhang();
                        assert (!AppUtils.isNullOrEmpty(anhaenge[i].getHeader().getPosition())) : "Keine Kategorie für Anhang: " + anhaenge[i].getHeader().getFileName();
                        ++i;
                        continue;
                    }
                    catch (FileNotFoundException e) {
                        MessageDialog.showError(String.format("Mindestens eine Datei existiert nicht.\nStellen Sie sicher, dass die Datei '%s' am angegebenen Ort vorhanden ist und wiederholen Sie den Vorgang.", flItem.getFileName()));
                        dialog.setMessage("Vorgang wird beendet. Bitte warten...");
                        serverAdapter.cancelBackground();
                        return;
                    }
                }
                assert (i == anhaenge.length);
                try {
                    // The package rejects non-unique file names, which is reported to the user. An
                    // IllegalArgumentException is shown as a technical error.
                    dpaket = new Datenpaket(anhaenge, dialog);
                }
                catch (Datenpaket.DateinamenNichtEindeutigException e) {
                    Log.log(e.getMessage(), UploadPanel.class);
                    dialog.setMessage("Vorgang wird beendet. Bitte warten...");
                    serverAdapter.cancelBackground();
                    MessageDialog.showError(e.getMessage() + "\n\nDer Transfer-Prozess wird abgebrochen!");
                    return;
                }
                catch (IllegalArgumentException e) {
                    Log.log("Fehler beim Erstellen des Datenpakets", UploadPanel.class, e);
                    dialog.setMessage("Vorgang wird beendet. Bitte warten...");
                    serverAdapter.cancelBackground();
                    ErrorDialog.show(UploadPanel.this, "Es ist ein technischer Fehler aufgetreten. Die Daten können so nicht hochgeladen werden.", e);
                    return;
                }
                // lock must succeed before the sizes are checked; the loop below asserts that each
                // client is locked. It fails when a file can't be accessed.
                if (!dpaket.lock()) {
                    MessageDialog.showError("Zugriff auf mindestens eine angehängte Datei wurde verweigert. Stellen Sie sicher, dass keine anderen Programme auf die Dateien zugreifen und wiederholen Sie den Vorgang.");
                    dialog.setMessage("Vorgang wird beendet. Bitte warten...");
                    serverAdapter.cancelBackground();
                    return;
                }
                // The total size is checked against the server limit and reported in whole MB.
                // Each file is then checked against the per-file limit, reported in KB.
                if (dpaket.getGesamtGroesse() > UploadPanel.this.limitations.getMaxTotalFilesize()) {
                    MessageDialog.showError("Die Gesamtgrösse der Anhänge übersteigt das Limit von " + CompoLib.formatPlain((double)UploadPanel.this.limitations.getMaxTotalFilesize() / 1048576.0, 0) + " MB.");
                    dialog.setMessage("Vorgang wird beendet. Bitte warten...");
                    serverAdapter.cancelBackground();
                    return;
                }
                if (!dialog.isUploadActive()) {
                    serverAdapter.cancelBackground();
                    return;
                }
                for (AnhangClient client : dpaket) {
                    assert (client.isLocked());
                    if (client.getFilesize() > UploadPanel.this.limitations.getMaxFilezsize()) {
                        MessageDialog.showError(String.format("Die Dateigrösse der Datei '%s' übersteigt das Limit von %s KB.", client.getHeader().getFileName(), CompoLib.formatPlain((double)UploadPanel.this.limitations.getMaxFilezsize() / 1024.0, 0)));
                        dialog.setMessage("Vorgang wird beendet. Bitte warten...");
                        serverAdapter.cancelBackground();
                        return;
                    }
                }
                // The identification is sent before any data. It holds the attachment count, year,
                // version, implementation version, product code, mode, address number, names,
                // municipality, hashed code, birth date, total size, print id and delivery code.
                // lock is called before sendIdent.
                Identifizierung ident = new Identifizierung();
                ident.put(Identifizierung.Schluessel.ANZAHL_ANHAENGE, anhaenge.length);
                ident.put(Identifizierung.Schluessel.ET_JAHR, settings.getYear());
                ident.put(Identifizierung.Schluessel.ET_VERSION, settings.getVersion().toString());
                try {
                    // The implementation version comes from the package manifest. Any Throwable
                    // falls back to "UNBEKANNT".
                    String implVersion = this.getClass().getPackage().getImplementationVersion();
                    ident.put(Identifizierung.Schluessel.ET_IMPLEMENTATION, implVersion);
                }
                catch (Throwable t) {
                    ident.put(Identifizierung.Schluessel.ET_IMPLEMENTATION, "UNBEKANNT");
                }
                ident.put(Identifizierung.Schluessel.ET_KANTON, settings.getProductCode());
                ident.put(Identifizierung.Schluessel.ET_UJ, TaxData.AppSettings.getMode());
                ident.put(Identifizierung.Schluessel.PERSON_ID, TaxData.CivilStatus.TaxpayerAddress.adressNummer);
                ident.put(Identifizierung.Schluessel.NAME, TaxData.CivilStatus.TaxpayerAddress.nachname);
                ident.put(Identifizierung.Schluessel.VORNAME, TaxData.CivilStatus.TaxpayerAddress.vorname);
                ident.put(Identifizierung.Schluessel.GEMEINDENAME, TaxData.CivilStatus.TaxpayerAddress.municipality);
                ident.put(Identifizierung.Schluessel.GEMEINDENUMMER, TaxData.CivilStatus.TaxpayerAddress.gemeindeNummer);
                // The entered code is not sent as typed. The adapter hashes it together with the
                // address number.
                ident.put(Identifizierung.Schluessel.ID_CODE, serverAdapter.idCodeHash(UploadPanel.this.identCode, TaxData.CivilStatus.TaxpayerAddress.adressNummer));
                ident.put(Identifizierung.Schluessel.GEBURTSDATUM, TaxData.CivilStatus.TaxpayerAddress.geburtsdatum);
                ident.put(Identifizierung.Schluessel.GESAMTGROESSE, dpaket.getGesamtGroesse());
                ident.put(Identifizierung.Schluessel.DRUCK_ID, UploadPanel.this.printId);
                byte codeBeleg = TaxData.uploads.current().getDelivery();
                // A negative delivery code throws here, and the outer Throwable catch reports it
                // as a connection error.
                if (codeBeleg < 0) {
                    throw new RuntimeException("Ungültige Auswahl: ''Wie möchten Sie Ihre Belege einreichen?''");
                }
                ident.put(Identifizierung.Schluessel.CODE_BELEG, (int)codeBeleg);
                ident.lock();
                Antwort ao = serverAdapter.sendIdent(ident);
                if (!dialog.isUploadActive()) {
                    serverAdapter.cancelBackground();
                    return;
                }
                // If the server rejects the identification with a message about the municipality
                // or personal data, the user is offered a jump to panel 7. That dialog is posted
                // to the event thread because this code runs on the worker. msg is effectively
                // final, so the anonymous Runnable can use it.
                if (ao.getStatus() != Antwort.Status.ACK) {
                    dialog.setMessage("Vorgang wird beendet. Bitte warten...");
                    serverAdapter.cancelBackground();
                    String msg = ao.getMessage();
                    String title = "Fehler beim Senden der Personalien";
                    if (msg.contains("politische Gemeinde") || msg.contains("Überprüfen Sie Ihre Personalien")) {
                        SwingUtilities.invokeLater(new Runnable(){

                            @Override
                            public void run() {
                                MessageDialog md = new MessageDialog(UploadPanel.this, msg + "\n\nWollen Sie zur Maske Personalien wechseln, um die Angaben zu korrigieren?", "Fehler beim Senden der Personalien", 4, MessageDialog.JA_NEIN);
                                if (1 == md.getResult()) {
                                    AbstractFraMain.getInstance().loadPanelById((short)7);
                                }
                            }
                        });
                    } else {
                        MessageDialog.showErrorTitled(ao.getMessage(), "Fehler beim Senden der Personalien");
                    }
                    return;
                }
                // Sends the package. dialog.finished is called whatever the answer is.
                QuittungAntwort ad = serverAdapter.sendDaten(dpaket);
                dialog.finished();
                // Success needs ACK and a receipt-type answer. The user is told to print or save
                // the receipt, which is then printed together with the rewound declaration PDF.
                // Only a printed receipt leads to the final OK, carrying the snapshot's e-mail,
                // print and electronic flags when confirmation was requested. Otherwise the
                // transfer is cancelled.
                if (ad.getStatus() == Antwort.Status.ACK && QuittungAntwort.isQuittungAntwort(ad)) {
                    ReceiptPrinter.ReceiptData ru = new ReceiptPrinter.ReceiptData(ad, UploadPanel.this.printId);
                    UploadPanel.this.pdfStream.reset();
                    MessageDialog md = new MessageDialog(UploadPanel.this.parentWin, "Um den Übermittlungsprozess erfolgreich abzuschliessen, müssen Sie die im Anschluss angezeigte Quittung ausdrucken oder als PDF speichern.\n\nBitte vergessen Sie nicht, die Quittung zu unterschreiben und an das Gemeindesteueramt einzureichen.", "Hinweis", 3, MessageDialog.OK, false);
                    md.setVisible(true);
                    boolean qDruck = ReceiptPrinter.printReceipt(ru, UploadPanel.this.pdfStream);
                    dialog.setMessage("Vorgang wird abgeschlossen. Bitte warten...");
                    if (qDruck) {
                        UploadSettings stg = UploadPanel.this.settings;
                        if (stg.isConfirmByEmail()) {
                            String eMail = stg.getEmail();
                            assert (eMail != null && eMail.indexOf("@") > 0);
                            ao = serverAdapter.sendOK(eMail, stg.isPrintRequired(), stg.isElectronic());
                        } else {
                            ao = serverAdapter.sendOK();
                        }
                        if (ao.getStatus() == Antwort.Status.ACK) {
                            MessageDialog.showNotice(UploadPanel.this, "Die Datenübermittlung wurde erfolgreich abgeschlossen.");
                            Log.log("Transfer erfolgreich.");
                        } else {
                            MessageDialog.showError("Die Datenübermittlung konnte nicht erfolgreich abgeschlossen werden.\nVernichten Sie das Quittungsblatt und starten Sie eine neue Übermittlung.");
                            Log.error("Transfer: Misserfolg - " + String.valueOf(ao));
                        }
                    } else {
                        DialogButtons.DialogButton[] buttonDefs = new DialogButtons.DialogButton[]{DialogListener.BTN_OK};
                        new MessageDialog((JComponent)UploadPanel.this, "Die Datenübermittlung wurde abgebrochen.", "Hinweis", 3, buttonDefs);
                        Log.error("Transfer: Abbruch durch User.");
                        serverAdapter.cancelBackground();
                    }
                    return;
                }
                // Any other answer reports the server's message. When the package found files with
                // identical content, the message names them and explains that the same content may
                // not be attached twice under different names.
                String msg = "Es ist ein Fehler aufgetreten.\nMeldung:\n" + ad.getMessage();
                Optional<String> dpch = dpaket.getDuplicates();
                if (dpch.isPresent()) {
                    msg = "Es wurden zwei identische Dateien entdeckt (haben den gleichen Inhalt): \n" + dpch.get() + "\n\nEine Datei darf nur einmal zu EasyTax hinzugefügt werden auch wenn der Dateiname unterschiedlich ist. Bitte notieren Sie sich diese Dateinamen, löschen Sie die doppelten Dateien aus EasyTax und versuchen Sie es erneut.\n\nDer Server meldet:\n" + ad.getMessage();
                }
                Log.warn(msg.replace('\n', ' '));
                MessageDialog.showErrorTitled(msg + "\n\nBitte wiederholen Sie den Vorgang.", "Fehlermeldung vom Server");
                dialog.setMessage("Vorgang wird beendet. Bitte warten...");
                serverAdapter.cancelBackground();
                return;
            }
            catch (OutOfMemoryError eErr) {
                // Running out of memory gets its own message. Every other Throwable, including the
                // delivery-code exception above, goes to the generic error dialog.
                System.gc();
                MessageDialog.showError("Fehler beim Vorbereiten der Steuererklärung für den Transfer: Die Java-Laufzeitumgebung hat nicht genügend Arbeitsspeicher. ");
                return;
            }
            catch (Throwable t) {
                Log.log("Fehler beim Erzeugen der Verbindung", this.getClass(), t);
                ErrorDialog.show(UploadPanel.this, "Fehler beim Erzeugen der Verbindung. Starten Sie EasyTax neu.", t);
                return;
            }
            finally {
                // Cleanup runs on every path. The package is released and adapter and dialog are
                // closed. Then uploadThread, identCode and pdfStream are reset so a later
                // startUpload can run, and the wait cursor and refreshView are handed to the event
                // thread.
                if (dpaket != null) {
                    dpaket.release();
                }
                if (serverAdapter != null) {
                    serverAdapter.close();
                }
                if (dialog != null) {
                    dialog.close();
                }
                UploadPanel.this.uploadThread = null;
                UploadPanel.this.identCode = "";
                UploadPanel.this.pdfStream = null;
                System.gc();
                SwingUtilities.invokeLater(new Runnable(){

                    @Override
                    public void run() {
                        CompoLib.hideWaitCursor();
                        UploadPanel.this.refreshView();
                    }
                });
            }
        }
    }

}
