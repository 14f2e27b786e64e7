/*
 * Builds and delivers the receipt for a transferred tax return. The receipt data from the transfer
 * answer becomes a barcode section and a receipt page, which are rendered with iText into an
 * in-memory PDF and shown in a modal preview. From the preview the user can reject the receipt,
 * save it as a PDF file, or print it and optionally keep a PDF copy in the data file's folder or
 * the default directory. The drawing classes share static state with TaxFormPrinter (sections,
 * pageOffset, recordCount, pageFlags, defaultMargin), so prepareElements must run before
 * rendering, and printReceipt clears the sections and record count once it is done.
 */
package ch.beldador.et.ag.budget;

import static ch.beldador.et.ag.budget.TaxFormPrinter.defaultMargin;
import static ch.beldador.et.ag.budget.TaxFormPrinter.pageFlags;
import static ch.beldador.et.ag.budget.TaxFormPrinter.pageOffset;

import ch.beldador.compos.CheckBox;
import ch.beldador.compos.CompoLib;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.DialogButtons;
import ch.beldador.compos.buttons.DialogButtons.RejectButton;
import ch.beldador.et.ag.budget.common.SectionPrinter;
import ch.beldador.et.tax.utils.MunicipalityRegistry;
import ch.beldador.et.tax.utils.Steueroptionen;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.status.SubmissionStatus;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.config.Globals;
import ch.beldador.et.lib.data.DataManager;
import ch.beldador.et.lib.dialogs.AbstractFraMain;
import ch.beldador.et.lib.dialogs.SaveFileChooser;
import ch.beldador.et.lib.print.FontSet;
import ch.beldador.et.lib.form.FormRenderer;
import ch.beldador.et.lib.print.PrintPreviewDialog;
import ch.beldador.et.lib.types.SecurityTypes;
import ch.beldador.et.lib.transfer.antwort.QuittungAntwort;
import ch.beldador.logging.Log;

import com.java4less.rbarcode.BarCode;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;
import com.qoppa.pdf.dom.IPDFDocument;
import com.qoppa.pdfViewer.PDFViewerBean;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileSystemView;

/**
 * Holds only static entry points and nested types. printReceipt drives the whole flow; ReceiptData
 * carries the transfer answer; BarcodeDrawer and ReceiptPagePainter are the two sections that get
 * drawn.
 */
public final class ReceiptPrinter implements FontSet, SecurityTypes {

    /**
     * Private so that no instance is ever created; every member used from outside is static.
     */
    private ReceiptPrinter() {
    }

    /**
     * return current Date
     */
    public static String formatToday() {
        // Formats the current date in the default locale's MEDIUM style. The receipt header and
        // the page painter each call it again when they draw, so every call reads the clock
        // afresh.
        java.util.Date d = new Date();
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(d);
    }

    /**
     * Groups the digits and shows no decimals. The page painter uses it for taxable income and
     * taxable wealth, which arrive as whole numbers.
     */
    public static String formatAmount(final double value) {
        return CompoLib.formatGrouped(value, 0);
    }

    /**
     * Same grouping as formatAmount, but with a chosen number of decimals. The withholding claim
     * uses it with 2 decimals after the claim has been divided by 100.
     */
    public static String formatAmountDecimals(final double value, int decimals) {
        return CompoLib.formatGrouped(value, decimals);
    }

    /**
     * Print the receipt.
     */
    public static boolean printReceipt(final ReceiptData rd, ByteArrayInputStream pdfRemark) {

        /* collect the elements to be printed */
        TaxFormPrinter.sections.clear();
        // Returns true once the receipt has been printed or saved, and false on rejection,
        // timeout, a cancelled print or save dialog, or a failure while building the preview. The
        // sections list was cleared just above, and prepareElements fills it again, so only this
        // receipt's sections get rendered.
        TaxFormPrinter.previewShown = false;
        prepareElements(rd);
        PrintRequestAttributeSet PrReqAttSet;
        MediaSizeName mediaSizeName;
        MediaPrintableArea mediaPrintableArea;
            /*
                clip to printable area
              */
        mediaSizeName = MediaSizeName.ISO_A4;
        // The printable area is given in millimetres as x, y, width and height: it starts 15 mm
        // from the left and 25 mm from the top and spans 185 × 260 mm. On a 210 × 297 mm A4 sheet
        // that leaves 10 mm on the right and 12 mm at the bottom.
        mediaPrintableArea =
                new MediaPrintableArea(15, 25, 185, 260, MediaPrintableArea.MM);
        PrReqAttSet = new HashPrintRequestAttributeSet();
        PrReqAttSet.add(OrientationRequested.PORTRAIT);
        PrReqAttSet.add(new Copies(1));
        PrReqAttSet.add(new JobName("EasyTax PrintJob", null));
        PrReqAttSet.add(MediaSizeName.ISO_A4);
        PrReqAttSet.add(mediaSizeName);
        PrReqAttSet.add(mediaPrintableArea);
        // The wait cursor is hidden again in the finally block, so every exit path from the try
        // restores it.
        CompoLib.showWaitCursor();
        try {
            int pdfMemThreshold = 999;

            // The viewer is created before the PDF exists. It is filled later from the rendered
            // bytes and then serves both the preview and the printer job's Pageable.
            final PDFViewerBean viewer = new PDFViewerBean();
            // Clears any status left on the current upload. A status is set again only on the
            // print path without a saved copy.
            TaxData.uploads.current().setStatus(Optional.empty());
            // The loop body runs exactly once. The return statements inside it leave printReceipt
            // directly, and falling out of it reaches the final return true.
            for (boolean dummy = true; dummy; dummy = false) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                Document document = new Document();
                // step 2: Erzeuge einen PDF-Writer.
                PdfWriter writer = PdfWriter.getInstance(document, out);

                // step 3:
                // Setze einige Optionen.

                Globals globals = AppUtils.getGlobals();

                // The same title string feeds the PDF title and the creator entry. It combines the
                // product code and year from the globals.
                final String appTitle = "EasyTax " + globals.getProductCode() + " " + globals.getYear();


                document.addTitle(appTitle);
                DataManager datamanager = DataManager.getInstance();
                // The PDF subject carries TaxFormPrinter.printCode, which is shared static state
                // and is not set in this method.
                document.addSubject("Quittung " + TaxFormPrinter.printCode);
                document.addCreator(appTitle + " (by printvendor.example)");
                document.addAuthor(datamanager.getProductName() + " " + datamanager.getEdition() + " - " + datamanager.getCopyright());


                // step 4: Öffne das Dokument.
                document.open();

                // preliminaries for iText
                PageFormat pageFormat = new PageFormat();
                // Paper and PageFormat exist only to give the Printable a page geometry. Their
                // width and height also size each iText template below.
                Paper paper = new Paper();

                // A4 page format in points, left and top margins in points
                double pageW = 595.275590551181;
                // These are A4 dimensions in points (1/72 inch): 210 mm ≈ 595.28 pt and 297 mm ≈
                // 841.89 pt.
                double pageH = 841.8897637795275;
                paper.setSize(pageW, pageH);
                // The imageable origin is moved 33 pt right and 57 pt down. Width and height are
                // left at the full page size.
                paper.setImageableArea(33.0, 57.0, pageW, pageH);
                pageFormat.setPaper(paper);

                // Now we let iText print the PDF to memory
                DefaultFontMapper mapper = new DefaultFontMapper();

                // The Printable that draws the pages; it is asked for page after page in the loop
                // below until it reports no more.
                Printable targetPages = new SectionPrinter(true);

                // step 5: hier wird aus Daten ein Pdf erzeugt.
                int pageNum = 0;
                // Each pass draws page pageNum into a fresh page-sized template through a
                // Graphics2D that maps AWT fonts to PDF fonts. When print returns NO_SUCH_PAGE the
                // loop breaks before newPage and addTemplate, so no empty trailing page is added.
                // For example, if pages 0 and 1 are drawn and page 2 is missing, the PDF has two
                // pages. The finally block disposes the Graphics2D on every pass, including the
                // breaking one.
                while (true) {
                    PdfContentByte cb = writer.getDirectContent();
                    PdfTemplate tp =
                            cb.createTemplate((float) pageFormat.getWidth(), (float) pageFormat.getHeight());
                    Graphics2D g2d =
                            tp.createGraphics((float) pageFormat.getWidth(), (float) pageFormat.getHeight(), mapper);
                    try {
                        if (targetPages.print(g2d, pageFormat, pageNum) == Printable.NO_SUCH_PAGE) break;
                        document.newPage();
                        cb.addTemplate(tp, 0, 0);
                    } finally {
                        g2d.dispose();
                    }
                    pageNum++;
                }

                int nPages;
                InputStream tempIn;

                // Dokument abschliessen
                document.close();
                // After the document is closed the stream holds the complete PDF.
                out.flush();
                // These bytes are the single rendered result. They are loaded into the viewer and
                // written unchanged to the copy file or to the file the user picks.
                byte[] bytes = out.toByteArray();
                // Another loop whose body runs once; its returns end printReceipt.
                for (boolean dummy0 = true; dummy0; dummy0 = false) {

                    // laden in den Viewer
                    tempIn = new ByteArrayInputStream(bytes);
                    // The viewer reads the PDF from a new stream over the same bytes.
                    viewer.loadPDF(tempIn);
                    System.gc();

                    // The page count from the loaded document sets the print page range and is
                    // passed to the print dialog.
                    nPages = viewer.getDocument().getPageCount();

                    // The preview's own print action is switched off, so the receipt can only be
                    // accepted through the buttons added below.
                    PrintPreviewDialog previewDialog = new PrintPreviewDialog(viewer);
                    previewDialog.setPrintEnabled(false);

                    // The listeners below need effectively final variables, so proceed, target and
                    // saveCopy are atomic holders. The code after the modal dialog reads them to
                    // decide what to do. The defaults are: proceed, send to the printer, and keep
                    // a copy.
                    final AtomicBoolean proceed = new AtomicBoolean(true);
                    final AtomicReference<TaxFormPrinter.PrintDestination> target = new AtomicReference<TaxFormPrinter.PrintDestination>(TaxFormPrinter.PrintDestination.PRINTER);
                    final AtomicBoolean saveCopy = new AtomicBoolean(true);
                    // A panel holding all our buttons for viewer

                    JPanel buttonPanel = new JPanel();
                    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));

                    // Reject button: asks whether the transfer should be discarded
                    final RejectButton regretter = new RejectButton();
                    regretter.setToolTipText("Quittung ablehnen und Transfer verwerfen.");
                    buttonPanel.add(regretter);

                    final DialogButtons pdfSaver = new DialogButtons("PDF speichern");
                    pdfSaver.setToolTipText("Quittung annehmen und als PDF speichern.");
                    pdfSaver.setIcon(DialogButtons.loadIcon("/ch/beldador/compos/reso/pdf.gif"));
                    buttonPanel.add(pdfSaver);

                    final DialogButtons printer = new DialogButtons("Drucken");
                    printer.setToolTipText("Quittung annehmen und ausdrucken.");
                    printer.setIcon(DialogButtons.loadIcon("/ch/beldador/compos/reso/print.gif"));
                    buttonPanel.add(printer);
                    // The checkbox starts in the saveCopy state (checked) and writes every toggle
                    // back to it. Only the print path reads it.
                    final CheckBox saveCopyCB = new CheckBox();
                    saveCopyCB.setText("Quittungskopie beim Drucken speichern");
                    saveCopyCB.setToolTipText("Neben dem Ausdruck wird eine Kopie als PDF abgelegt.");
                    saveCopyCB.setSelected(saveCopy.get());
                    saveCopyCB.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent actionEvent) {
                            saveCopy.set(saveCopyCB.isSelected());
                        }
                    });
                    buttonPanel.add(saveCopyCB);
                    final String ABORT_WARNING =
                            "Möchten Sie wirklich abbrechen? " +
                                    "Dadurch werden sämtliche übermittelten Daten verworfen.";
                    // Only after the user confirms is proceed cleared and the dialog hidden and
                    // disposed. That ends the modal setVisible call, and printReceipt returns
                    // false. If the user declines, the preview stays open unchanged.
                    final ActionListener regretWarner = new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            if (MessageDialog.confirm(previewDialog, ABORT_WARNING)) {

                                proceed.set(false);
                                previewDialog.setVisible(false);

                                previewDialog.dispose();
                            }
                        }
                    };
                    // This border width is scaled, and both the plain and the highlighted
                    // button-panel borders are derived from it.
                    final int imgBorder = AppUtils.scaleInt(20);
                    final Runnable resetButtonBorder = () -> buttonPanel.setBorder(BorderFactory.createEmptyBorder(imgBorder, imgBorder, imgBorder, imgBorder));
                    resetButtonBorder.run();
                    // Closing the window does nothing by itself. Only the windowClosing handler
                    // below may end the preview, and only after confirmation.
                    previewDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
                    // allow the 'X' to cancel the preview.
                    previewDialog.addWindowListener(new WindowAdapter() {
                        @Override
                        public void windowClosing(WindowEvent e) {
                            // The border is reset first, so a highlight from an earlier declined
                            // close is removed before the question is asked again.
                            resetButtonBorder.run();
                            if (MessageDialog.confirm(previewDialog, ABORT_WARNING)) {
                                proceed.set(false);
                                previewDialog.setVisible(false);

                                previewDialog.dispose();
                            } else {
                                // When the user declines, the button panel gets a yellow frame
                                // while its overall thickness stays the same: the line border
                                // takes BORDER_SIZE and the empty border takes the rest. At scale
                                // 1 that is 5 + 15 = 20, equal to the plain empty border of 20.
                                final int BORDER_SIZE = AppUtils.scaleInt(5);
                                final int EMPTY_BORDER = imgBorder - BORDER_SIZE;
                                buttonPanel.setBorder(BorderFactory.createCompoundBorder(
                                        BorderFactory.createLineBorder(Color.YELLOW, BORDER_SIZE),
                                        BorderFactory.createEmptyBorder(EMPTY_BORDER, EMPTY_BORDER, EMPTY_BORDER, EMPTY_BORDER)
                                ));
                            }
                        }
                    });

                    // The start time is taken right before the dialog is shown. The accept buttons
                    // compare against it.
                    final long millis = System.currentTimeMillis();

                    regretter.addActionListener(regretWarner);
                    final Runnable closePreview =
                            new Runnable() {

                                @Override
                                public void run() {
                                    // If more than 840000 ms (14 minutes) have passed since the
                                    // preview opened, accepting is refused. An error is shown and
                                    // proceed is cleared, so printReceipt returns false. In both
                                    // cases the dialog is hidden, which ends the modal wait.
                                    if (System.currentTimeMillis() - millis > 840000L) {
                                        MessageDialog.showError("Der Vorgang wurde abgebrochen, da ein Timeout erreicht wurde.\nWiederholen Sie den Vorgang, um eine neue Quittung zu erstellen.");
                                        proceed.set(false);
                                    } else {
                                        proceed.set(true);
                                    }
                                    previewDialog.setVisible(false);
                                }
                            };
                    // Printing and PDF saving differ only in the destination they record before
                    // closing through the shared timeout check.
                    printer.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            target.set(TaxFormPrinter.PrintDestination.PRINTER);

                            closePreview.run();
                        }
                    });
                    pdfSaver.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            target.set(TaxFormPrinter.PrintDestination.PDF);

                            closePreview.run();
                        }
                    });
                    previewDialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

                    // A modal dialog makes setVisible block until one of the handlers hides it.
                    // Everything after this line runs once the user has decided.
                    previewDialog.setModal(true);
                    previewDialog.setVisible(true);

                    // The folder for copies and the default save file comes from the data file. It
                    // is taken from the static dataFile first, then from the main frame instance,
                    // and if neither exists on disk, from the system's default directory.
                    File file = AbstractFraMain.dataFile;
                    if (null == file || !file.exists()) {
                        file = AbstractFraMain.getInstance().getDataFile();
                    }
                    final File dir;
                    if (file == null || !file.exists()) {
                        dir = FileSystemView.getFileSystemView().getDefaultDirectory();
                    } else {
                        dir = file.getParentFile();
                    }
                    String userName =
                            (TaxData.CivilStatus.TaxpayerAddress.vorname + " " + TaxData.CivilStatus.TaxpayerAddress.nachname);

                    // The suggested file name has the form "vorname nachname Quittung YEAR.pdf",
                    // built from the taxpayer's first and last name and the tax year.
                    String tryMe = userName + " Quittung " + TaxData.AppSettings.getTaxYear() + ".pdf";

                    // The folder and name are computed before this check, but a rejected or
                    // timed-out preview returns false here before anything is printed or written.
                    if (!proceed.get()) return false;
                    if (target.get() == TaxFormPrinter.PrintDestination.PRINTER) {
                        // An explicit page range is added only for multi-page receipts, covering
                        // pages 1 to nPages.
                        if (nPages > 1) {
                            PrReqAttSet.add(new PageRanges(1, nPages));
                        }

                        PrinterJob printerJob = PrinterJob.getPrinterJob();
                        final IPDFDocument doc = viewer.getDocument();
                        System.out.println(doc);

                        // The printer job prints the document loaded in the viewer, so the
                        // printout matches the previewed PDF.
                        printerJob.setPageable(doc.getPageable(printerJob));

                        try {

                            // Cancelling the print dialog returns false at once, and no copy is
                            // saved.
                            if (!FormRenderer.showPrintDialog(printerJob, PrReqAttSet, true, nPages)) {
                                return false;
                            }
                            // A PrinterException is caught and ignored, so flow still reaches the
                            // copy step below after a failed print.
                            printerJob.print(PrReqAttSet);
                        } catch (PrinterException e) {
                            // Vereinfacht: keine Fehlermeldung, falls user abbricht
                        }

                        try {
                            // With the checkbox on, the PDF bytes are written to a file name not
                            // yet taken, recorded on the current upload, and shown to the user,
                            // and the method returns true. With the checkbox off, the current
                            // upload is marked as sent and flow falls through to the final return
                            // true.
                            if (saveCopy.get()) {
                                File receiptFile = new File(dir, tryMe);
                                int index = 1;
                                // Each collision rebuilds the name from the original tryMe with a
                                // numbered suffix before ".pdf". For example, if "X Quittung
                                // Y.pdf" exists, index 1 gives "X Quittung Y_1.pdf"; if that
                                // exists too, index 2 gives "X Quittung Y_2.pdf".
                                while (receiptFile.exists()) {
                                    receiptFile =
                                            new File(dir, tryMe.replaceAll("(_\\d+)?\\.pdf$", "_" + index + ".pdf"));
                                    ++index;
                                }

                                FileOutputStream fout = null;
                                try {
                                    fout = new FileOutputStream(receiptFile);
                                    fout.write(bytes);

                                    fout.close();
                                    // The saved file is attached to the current upload only after
                                    // the write and close have succeeded.
                                    TaxData.uploads.current().setFile(receiptFile);

                                    MessageDialog.showCopyableText(
                                            null,
                                            "Es wurde eine Kopie des Quittungsausdrucks als PDF gespeichert:",
                                            receiptFile.toString(),
                                            "Lokale Kopie der Quittung",
                                            3);

                                } finally {
                                    if (fout != null) fout.close();
                                }

                                return true;
                            } else {

                                // flag that everything was okay ...
                                TaxData.uploads.current().setStatus(Optional.of(SubmissionStatus.Status.sent()));
                            }
                        } catch (Exception e) {
                            // Any failure while saving the copy shows an error but still returns
                            // true, because the printout has already been produced.
                            MessageDialog.showError("Kopie konnte nicht als PDF gespeichert werden.");

                            // do not cancel just because pdf is in the way ...
                            return true;
                        }
                    } else { // save receipt as PDF

                        final String extension = "pdf";
                        final String extDescription = "PDF-Dateien";

                        // The save dialog opens on the suggested name in the folder chosen above.
                        final File defaultFile = new File(dir, tryMe);
                        SaveFileChooser fileSaveDialog = new SaveFileChooser(defaultFile, extension, extDescription);
                        // The loop repeats the save dialog until a write succeeds or the user
                        // cancels. A failed write shows help text, is logged, and leads to another
                        // try.
                        for (; ; ) {
                            int optionCode = fileSaveDialog.showSaveDialog(CompoLib.waitCursorOwner);
                            // Any result other than approval, such as cancel or close, ends
                            // printReceipt with false and nothing written.
                            if (optionCode != JFileChooser.APPROVE_OPTION) {
                                return false;
                            }

                            final File selectedFile = fileSaveDialog.getSelectedFile();
                            try {


                                // The try-with-resources closes the stream even when the write
                                // fails. The upload records the file only after the write has
                                // succeeded.
                                try (FileOutputStream fos = new FileOutputStream(selectedFile);) {

                                    fos.write(bytes);
                                    TaxData.uploads.current().setFile(selectedFile);
                                    return true; // success
                                }
                            } catch (FileNotFoundException e) {
                                // FileNotFoundException covers a file that cannot be opened for
                                // writing. The user is asked to close other programs or choose
                                // another file, and the loop shows the dialog again.
                                MessageDialog.showHelpDialog
                                        ("Die gewählte Datei konnte nicht geschrieben werden. " +
                                                "Stellen Sie sicher, dass kein anderes " +
                                                "Programm darauf zugreift oder wählen Sie eine andere Datei. ");
                                Log.error("Beim PDF-Speichern ist ein Fehler aufgetreten.", ReceiptPrinter.class, e);
                            } catch (Throwable exc) {
                                // Every other error is reported in a general way and also leads to
                                // another pass of the save loop.
                                MessageDialog.showHelpDialog("Beim PDF-Speichern ist unerwarteter ein Fehler aufgetreten.");
                                Log.error("Beim PDF-Speichern ist ein Fehler aufgetreten.", ReceiptPrinter.class, exc);
                            }
                        }
                    }
                }
            } // dummy for loop
            // Reached after printing without keeping a copy, once the upload has been marked as
            // sent.
            return true;
        } catch (Throwable ex) {
            // Any throwable from rendering, loading the preview or the dialogs ends up here. The
            // user sees an error, and after the finally block the method returns false.
            MessageDialog.showError("Beim Bereitstellen der Druckvorschau ist ein Fehler aufgetreten.\nDer Druck wird abgebrochen.");
            System.err.println("failed to provide print preview!");
            ex.printStackTrace();
        } finally {
            // Clearing the shared sections and resetting recordCount on every exit keeps a later
            // print from reusing this receipt's sections.
            TaxFormPrinter.sections.clear();
            TaxFormPrinter.recordCount = 0;

            CompoLib.hideWaitCursor();
            System.gc();

        }
        // Only reached after the catch block, since every other path returns inside the try.
        return false;

    }

    /**
     * Collects the sections to be printed.
     */
    private static void prepareElements(ReceiptData rd) {
        // Resets the shared sections and sets both recordCount and pageOffset to 9 before anything
        // is added. ReceiptPagePainter starts its layout from this pageOffset.
        TaxFormPrinter.sections.clear();

        TaxFormPrinter.recordCount = 9;
        TaxFormPrinter.pageOffset = 9;
        // bar code and receipt

        final String barcodeString =
                (TaxData.CivilStatus.TaxpayerAddress.adressNummer.replace(".", "") +
                        TaxData.AppSettings.getTaxYear() +
                        CompoLib.threeDigitFormat.format(rd.getValue()) +
                        rd.getSequenceNumber());

        // The barcode encodes the address number with its dots removed, then the tax year, the
        // value formatted with threeDigitFormat, and the sequence number. ReceiptPagePainter
        // builds the same string to print it as text, so both must change together. Sections are
        // drawn in list order: first the barcode, then the receipt page.
        TaxFormPrinter.sections.add(new BarcodeDrawer(true, barcodeString));

        // writing to the form starts here.

        final ReceiptPagePainter firstReceiptPage = new ReceiptPagePainter(true, rd);
        TaxFormPrinter.sections.add(firstReceiptPage);

    }

    // ------------------------------------------------------------------------
    // Receipt data returned by the transfer
    // ------------------------------------------------------------------------
    public static class ReceiptData {

        /**
         * The parsed transfer answer; every getter except getValue delegates to it.
         */
        public final QuittungAntwort antwort;
        /**
         * A separate number supplied by the caller. It appears on the receipt as the transfer code
         * next to the sequence number and is part of the barcode.
         */
        public final int value;

        public ReceiptData(QuittungAntwort antwort, int value) {
            this.antwort = antwort;
            this.value = value;
        }

        public QuittungAntwort getAntwort() {
            return antwort;
        }


        /**
         * Taxable income from the answer, printed as a whole amount without decimals.
         */
        public long getTaxableIncome() {
            return antwort.getSteuerbaresEinkommen();

        }

        public long getTaxableIncomeFederal() {
            return antwort.getSteuerbaresEinkommenBund();

        }

        public long getTaxableWealth() {
            return antwort.getSteuerbaresVermoegen();

        }

        public long getWithholdingClaim() {
            // The withholding claim. The page painter divides it by 100 and prints it with two
            // decimals, so it is treated as a count of hundredths.
            return antwort.getAnspruchVstRp();
        }

        /**
         * The sequence number goes into the barcode and into the "Transfer-Code / Laufnr" line.
         */
        public int getSequenceNumber() {
            return antwort.getLaufnummer();
        }

        public long getTimestamp() {
            return antwort.getTimestamp();
        }

        public int getValue() {

            return value;

        }
    }


    // ------------------------------------------------------------------------
    // Inner class implementation
    // ------------------------------------------------------------------------
    static class BarcodeDrawer extends PageBase {
        /**
         * Both Dimensions are used as pairs: for position, width is the x coordinate and height
         * the y coordinate in the page's Graphics2D; size is passed to the barcode as its
         * dimensions.
         */
        protected Dimension size;
        protected Dimension position;
        /**
         * One barcode object per drawer. Its code and settings are fixed in the constructor, and
         * its size is applied on every draw.
         */
        protected BarCode barcode = new BarCode();

        /**
         * First applies the defaults of the two-argument constructor, then replaces position and
         * size. The Dimension objects are stored as passed, not copied.
         */
        public BarcodeDrawer(boolean active, String code, Dimension size, Dimension position) {
            this(active, code);
            setPosition(position);
            setSize(size);
        }

        /**
         * Sets the barcode type, the encoded text and a bar height of 0.7 cm, and switches on the
         * check character.
         */
        public BarcodeDrawer(boolean active, String code) {
            super(active);
            barcode.barType = 13;
            barcode.code = code;

            barcode.barHeightCM = 0.7;
            barcode.checkCharacter = true; // make sure check char is used
            // sets default size & position relative to A4 portrait page

            size = new Dimension(200, 50);
            // The default places the barcode at x 315 and y -20 in page coordinates;
            // prepareElements uses this default.
            position = new Dimension(315, -20);
        }

        /**
         * Sets the barcode position, relative to bottom-left corner below standard page margins.
         */
        public void setPosition(Dimension newPosition) {
            position = newPosition;
        }

        /**
         * Sets the barcode size
         */
        public void setSize(Dimension newSize) {
            size = newSize;
        }

        /**
         * Sets the size, paints the barcode into an image, and draws it at the stored position
         * scaled to the barcode's reported width and height. It then deactivates itself so it is
         * drawn once, and returns 2.
         */
        @Override
        public byte drawPage(Graphics2D g2d) {

            barcode.setSize(size);
            g2d.drawImage(createBarcodeImage(), position.width, position.height, barcode.getWidth(), barcode.getHeight(), null);
            setActive(false);
            return 2;
        }

        /**
         * The image is made exactly as large as the barcode reports itself after setSize, and the
         * barcode paints itself onto the image's graphics.
         */
        private BufferedImage createBarcodeImage() {
            BufferedImage bi = new BufferedImage(barcode.getWidth(), barcode.getHeight(), BufferedImage.TYPE_BYTE_INDEXED);

            Graphics2D g2d = bi.createGraphics();
            barcode.paint(g2d);
            return bi;
        }
    }


    // ------------------------------------------------------------------------
    // Renderer for the first page of the receipt.
    // ------------------------------------------------------------------------
    static class ReceiptPagePainter extends PageBase {
        /**
         * state stays 0: drawPage sets it back to 0 after drawing.
         */
        int state = 0;
        /**
         * Supplies the value and the answer fields; the taxpayer data comes from the static
         * TaxData model.
         */
        ReceiptData rd;

        /**
         * Resolves a resource path against several classpath folders with the thread's context
         * class loader and returns the first URL found. It returns null if none matches.
         */
        private static URL findResource(String url) {
            URL ret = null;

            ClassLoader defaultClassLoader = Thread.currentThread().getContextClassLoader();

            // Leading "reso/" or "/" is stripped, so "reso/hook.bmp" and "/hook.bmp" both become
            // "hook.bmp" before the folders are prefixed.
            if (url.startsWith("reso/"))
                url = url.substring(5);
            else if (url.startsWith("/"))
                url = url.substring(1);

            // The canton folder name is the product code in lower case.
            String canton = AppUtils.getGlobals().getProductCode().toLowerCase();

            // Search order: the path as given, then the shared compos resource folder, then the
            // canton's own resource folder.
            String[] searchDirs =
                    new String[]{
                            "",
                            "ch/beldador/compos/reso/",
                            "ch/beldador/et/" + canton + "/reso/"
                    };

            // Each folder is tried without and then with a leading slash, and the first non-null
            // URL wins.
            for (final String searchDir : searchDirs) {
                URL url1 = loadResource(searchDir + url, defaultClassLoader);
                if (null != url1) return url1;

                ret = loadResource("/" + searchDir + url, defaultClassLoader);
                if (ret != null) return ret;
            }
            return ret;
        }

        /**
         * Any exception from the class loader is swallowed, and the method returns null as for a
         * missing resource.
         */
        private static URL loadResource(final String s, ClassLoader defaultClassLoader) {
            URL ret = null;
            try {
                ret = defaultClassLoader.getResource(s);
            } catch (Exception e) {
            }
            return ret;
        }

        /**
         * Starts active, so the section printer draws it once; drawPage then switches it off.
         */
        public ReceiptPagePainter(boolean active, ReceiptData rd) {
            super(active);
            this.rd = rd;
        }

        /**
         * Draws the whole receipt page from the shared pageOffset downward and advances pageOffset
         * after each line. Most labels sit at defaultMargin, and most values are right-aligned
         * against defaultMargin + 456.
         */
        @Override
        public byte drawPage(Graphics2D g2d) {

            // Column stops relative to defaultMargin. 0 is the label column; 74–259 and 270–456
            // are the two signature lines; 270–456 is also the column for amounts.
            int[] tabs = new int[]{0, 74, 259, 270, 456};
            // there is no more space in receipt forms

            if (pageOffset + 44 > 695) return 1;
            // An early check returns 1 without drawing when pageOffset + 44 exceeds 695. With the
            // offset of 9 from prepareElements, 9 + 44 = 53 passes. state is always 0 here, so
            // this block runs whenever the check passes.
            if (state == 0) {

                // Clears the shared page flags before this page's layout starts.
                pageFlags.clear();

                // barcode content as text
                g2d.setFont(titleFont);
                // Same composition as the barcode built in prepareElements, printed as readable
                // text at x = defaultMargin + 335.
                final String barcodeString = (TaxData.CivilStatus.TaxpayerAddress.adressNummer.replace(".", "") +
                        TaxData.AppSettings.getTaxYear() +
                        CompoLib.threeDigitFormat.format(rd.getValue()) +
                        rd.getSequenceNumber());

                g2d.drawString(barcodeString,
                        defaultMargin + tabs[0] + 230 + 50 + 55,
                        pageOffset + 30 + 10);

                // Moves the cursor below the barcode row before the header block.
                pageOffset += 42;

                // Taxpayer identification
                g2d.setFont(sectionFont);
                // The heading carries the tax year, plus the suffix " ujä" when the unterjaehrig
                // flag is active.
                g2d.drawString("Steuererklärung " + TaxData.AppSettings.getTaxYear() +
                                (TaxData.CivilStatus.unterjaehrig.active ? " ujä" : ""),
                        defaultMargin, pageOffset + 10);
                g2d.drawString("Kanton Aargau", defaultMargin, pageOffset + 22);
                g2d.setFont(smallFont);

                // Maps the address supplement to a letter: the first, second or third ERWERBSART
                // entry gives A, B or C. Any other value leaves the letter empty.
                String ab = "";

                if (TaxData.CivilStatus.TaxpayerAddress.zusatz.equals(Steueroptionen.ERWERBSART[0]))
                    ab = "A";

                if (TaxData.CivilStatus.TaxpayerAddress.zusatz.equals(Steueroptionen.ERWERBSART[1]))
                    ab = "B";

                if (TaxData.CivilStatus.TaxpayerAddress.zusatz.equals(Steueroptionen.ERWERBSART[2]))
                    ab = "C";

                g2d.drawString("Adress-Nr.: " + TaxData.CivilStatus.TaxpayerAddress.adressNummer + " / " + ab,
                        defaultMargin + 173, pageOffset + 10);
                // The full name is fitted into defaultMargin + 456 − (defaultMargin + 173 + 25) =
                // 258 points, whatever the margin is.
                g2d.drawString(FormRenderer.fitText(g2d, TaxData.CivilStatus.getFullName(), defaultMargin + 456 - (defaultMargin + 173 + 25)), defaultMargin + 173, pageOffset + 22);

                // The date and the value are right-aligned against defaultMargin + 456, on the
                // same two baselines as the address number and the name.
                g2d.drawString(formatToday(), FormRenderer.rightOffset(g2d, formatToday(), defaultMargin + 456), pageOffset + 10);
                g2d.drawString("" + CompoLib.threeDigitFormat.format(rd.getValue()), FormRenderer.rightOffset(g2d, "" + CompoLib.threeDigitFormat.format(rd.getValue()), defaultMargin + 456), pageOffset + 22);

                // Leaves a 70-point gap between the header and the municipal receipt block.
                pageOffset += 70;

                g2d.setFont(sectionFont);
                g2d.drawString("Quittung für das Gemeindesteueramt:",
                        defaultMargin + tabs[0], pageOffset);

                ////////////// Quittung für das Gemeindesteueramt ///////////

                pageOffset += 28;
                g2d.setFont(bodyFont);
                // From here on, label/value rows step 14 points apart, with 28 points between
                // groups. Each value is right-aligned to defaultMargin + 456.
                g2d.drawString("Adress-Nr.", defaultMargin, pageOffset);
                g2d.drawString(TaxData.CivilStatus.TaxpayerAddress.adressNummer,
                        FormRenderer.rightOffset(g2d, TaxData.CivilStatus.TaxpayerAddress.adressNummer, defaultMargin + 456), pageOffset);

                pageOffset += 14;
                g2d.drawString("Transfer-Code / Laufnr", defaultMargin, pageOffset);
                g2d.drawString("" + CompoLib.threeDigitFormat.format(rd.getValue()) + " / " + rd.getSequenceNumber(),
                        FormRenderer.rightOffset(g2d, "" + CompoLib.threeDigitFormat.format(rd.getValue()) + " / " + rd.getSequenceNumber(), defaultMargin + 456), pageOffset);

                pageOffset += 28;
                g2d.drawString("Name, Vorname", defaultMargin, pageOffset);
                g2d.drawString(TaxData.CivilStatus.getFullName(),
                        FormRenderer.rightOffset(g2d, TaxData.CivilStatus.getFullName(), defaultMargin + 456), pageOffset);

                pageOffset += 14;
                g2d.drawString("Wohngemeinde", defaultMargin, pageOffset);
                g2d.drawString(TaxData.CivilStatus.TaxpayerAddress.plz1 + " " +
                                TaxData.CivilStatus.TaxpayerAddress.ort1,
                        FormRenderer.rightOffset(g2d, TaxData.CivilStatus.TaxpayerAddress.plz1 + " " +
                                TaxData.CivilStatus.TaxpayerAddress.ort1, defaultMargin + 456), pageOffset);

                pageOffset += 14;
                g2d.drawString("Politische Gemeinde", defaultMargin, pageOffset);
                g2d.drawString(TaxData.CivilStatus.TaxpayerAddress.municipality,
                        FormRenderer.rightOffset(g2d, TaxData.CivilStatus.TaxpayerAddress.municipality, defaultMargin + 456), pageOffset);

                pageOffset += 28;


                // The representative block is drawn only when the representative flag is set.
                if (TaxData.CivilStatus.Representative.isVertreterJa()) {
                    g2d.setFont(boldFont);
                    g2d.drawString("Eingeschränkte Vollmacht:", defaultMargin, pageOffset);
                    pageOffset += 14;
                    g2d.setFont(bodyFont);


                    g2d.drawString("Firma", defaultMargin, pageOffset);
                    g2d.drawString(TaxData.CivilStatus.Representative.getFirma(),
                            FormRenderer.rightOffset(g2d, TaxData.CivilStatus.Representative.getFirma(), defaultMargin + 456), pageOffset);

                    pageOffset += 14;
                    g2d.drawString("Name, Vorname", defaultMargin, pageOffset);
                    g2d.drawString(TaxData.CivilStatus.Representative.getVorname() + " " + TaxData.CivilStatus.Representative.getName(),
                            FormRenderer.rightOffset(g2d, TaxData.CivilStatus.Representative.getVorname() + " " + TaxData.CivilStatus.Representative.getName(), defaultMargin + 456), pageOffset);

                    pageOffset += 14;
                    g2d.drawString("Strasse", defaultMargin, pageOffset);
                    g2d.drawString(TaxData.CivilStatus.Representative.getStrasse(),
                            FormRenderer.rightOffset(g2d, TaxData.CivilStatus.Representative.getStrasse(), defaultMargin + 456), pageOffset);

                    pageOffset += 14;
                    g2d.drawString("PLZ/Ort", defaultMargin, pageOffset);
                    g2d.drawString(TaxData.CivilStatus.Representative.getPlz() + " " + TaxData.CivilStatus.Representative.getOrt(),
                            FormRenderer.rightOffset(g2d, TaxData.CivilStatus.Representative.getPlz() + " " + TaxData.CivilStatus.Representative.getOrt(), defaultMargin + 456), pageOffset);

                    pageOffset += 14;
                    g2d.drawString("Telefon", defaultMargin, pageOffset);
                    g2d.drawString(TaxData.CivilStatus.Representative.getTel(),
                            FormRenderer.rightOffset(g2d, TaxData.CivilStatus.Representative.getTel(), defaultMargin + 456), pageOffset);

                    pageOffset += 14;
                    g2d.drawString("E-Mail", defaultMargin, pageOffset);
                    g2d.drawString(TaxData.CivilStatus.Representative.getEmail(),
                            FormRenderer.rightOffset(g2d, TaxData.CivilStatus.Representative.getEmail(), defaultMargin + 456), pageOffset);


                }

                // The contact block for questions is drawn only when it is active and no
                // representative is printed, so at most one of the two contact blocks appears.
                // Neither block adds spacing after its last row; the next step adds 42.
                if (TaxData.CivilStatus.rueckfrage.aktiv) {
                    if (!TaxData.CivilStatus.Representative.isVertreterJa()) {

                        g2d.setFont(boldFont);
                        g2d.drawString("Rückfragen in dieser Steuersache:", defaultMargin, pageOffset);
                        pageOffset += 14;
                        g2d.setFont(bodyFont);


                        g2d.drawString("Firma", defaultMargin, pageOffset);
                        g2d.drawString(TaxData.CivilStatus.rueckfrage.firma,
                                FormRenderer.rightOffset(g2d, TaxData.CivilStatus.rueckfrage.firma, defaultMargin + 456), pageOffset);

                        pageOffset += 14;
                        g2d.drawString("Name, Vorname", defaultMargin, pageOffset);
                        g2d.drawString(TaxData.CivilStatus.rueckfrage.vorname + " " + TaxData.CivilStatus.rueckfrage.name,
                                FormRenderer.rightOffset(g2d, TaxData.CivilStatus.rueckfrage.vorname + " " + TaxData.CivilStatus.rueckfrage.name, defaultMargin + 456), pageOffset);

                        pageOffset += 14;
                        g2d.drawString("Strasse", defaultMargin, pageOffset);
                        g2d.drawString(TaxData.CivilStatus.rueckfrage.strasse,
                                FormRenderer.rightOffset(g2d, TaxData.CivilStatus.rueckfrage.strasse, defaultMargin + 456), pageOffset);

                        pageOffset += 14;
                        g2d.drawString("PLZ/Ort", defaultMargin, pageOffset);
                        g2d.drawString(TaxData.CivilStatus.rueckfrage.plz + " " + TaxData.CivilStatus.rueckfrage.ort,
                                FormRenderer.rightOffset(g2d, TaxData.CivilStatus.rueckfrage.plz + " " + TaxData.CivilStatus.rueckfrage.ort, defaultMargin + 456), pageOffset);

                        pageOffset += 14;
                        g2d.drawString("Telefon", defaultMargin, pageOffset);
                        g2d.drawString(TaxData.CivilStatus.rueckfrage.telefon,
                                FormRenderer.rightOffset(g2d, TaxData.CivilStatus.rueckfrage.telefon, defaultMargin + 456), pageOffset);

                        pageOffset += 14;
                        g2d.drawString("E-Mail", defaultMargin, pageOffset);
                        g2d.drawString(TaxData.CivilStatus.rueckfrage.email,
                                FormRenderer.rightOffset(g2d, TaxData.CivilStatus.rueckfrage.email, defaultMargin + 456), pageOffset);

                    }
                }

                g2d.setFont(boldFont);

                // Fill in receipt form
                pageOffset += 42;
                g2d.drawString("Steuerbares Einkommen",
                        defaultMargin + tabs[0], pageOffset);
                // Amounts are right-aligned within the 186-point column from tabs[3] to tabs[4]
                // (456 − 270). The column start 270 is added to the offset returned by
                // rightOffset.
                g2d.drawString(formatAmount(rd.getTaxableIncome()),
                        defaultMargin + tabs[3] + FormRenderer.rightOffset(g2d, formatAmount(rd.getTaxableIncome()), tabs[4] - tabs[3]), pageOffset);

                pageOffset += 28;
                g2d.drawString("Steuerbares Vermögen",
                        defaultMargin + tabs[0], pageOffset);
                g2d.drawString(formatAmount(rd.getTaxableWealth()),
                        defaultMargin + tabs[3] + FormRenderer.rightOffset(g2d, formatAmount(rd.getTaxableWealth()), tabs[4] - tabs[3]), pageOffset);

                pageOffset += 28;
                g2d.drawString("Anspruch Verrechnungssteuer",
                        defaultMargin + tabs[0], pageOffset);
                // The claim is divided by 100 and shown with two decimals: a stored 12345 prints
                // as 123.45 with grouping.
                g2d.drawString(formatAmountDecimals(rd.getWithholdingClaim() / 100.0, 2),
                        defaultMargin + tabs[3] + FormRenderer.rightOffset(g2d, formatAmountDecimals(rd.getWithholdingClaim() / 100.0, 2), tabs[4] - tabs[3]), pageOffset);

                // The check-mark image is loaded once here and reused for both the capital-benefit
                // and gift marks. If reading fails, the error is logged and hookBi stays null.
                BufferedImage hookBi = null;

                // check mark image
                URL hookURL = findResource("ch/beldador/compos/reso/hook.bmp");
                try {
                    hookBi = ImageIO.read(hookURL);
                } catch (IOException e) {
                    Log.error("Fehler beim Laden von Bild beim Quittungsprint", getClass(), e);

                }

                // Each check mark is 16 × 16 and drawn 12 points above the baseline, with its
                // label 20 points to the right.
                if (TaxData.Accounts.capitalBenefits.size() > 0) {
                    pageOffset += 28;

                    g2d.setFont(bodyFont);

                    g2d.drawImage(hookBi, defaultMargin, pageOffset - 14 + 2, 16, 16, null);
                    g2d.drawString("Kapitalzahlung erhalten",
                            defaultMargin + tabs[0] + 20, pageOffset);
                }
                if (TaxData.AppContext.gifts.size() > 0) {
                    if (TaxData.Accounts.capitalBenefits.size() > 0) {
                        g2d.drawImage(hookBi, defaultMargin + 200, pageOffset - 14 + 2, 16, 16, null);
                        g2d.drawString("Schenkung / Erbvorbezug",
                                defaultMargin + 200 + 20, pageOffset);
                    } else {
                        pageOffset += 28;
                        g2d.drawImage(hookBi, defaultMargin, pageOffset - 14 + 2, 16, 16, null);
                        g2d.drawString("Schenkung / Erbvorbezug",
                                defaultMargin + tabs[0] + 20, pageOffset);
                    }
                }

                pageOffset += 42;
                g2d.setFont(boldFont);
                g2d.drawString("Mit der Unterschrift wird bestätigt:",
                        defaultMargin + tabs[0], pageOffset);

                g2d.setFont(bodyFont);

                pageOffset += 14;
                g2d.drawString("Die Steuererklärung ist vollständig und wahrheitsgetreu ausgefüllt. Der Bestätigungsvermerk",
                        defaultMargin + tabs[0], pageOffset);
                pageOffset += 14;

                g2d.drawString("auf dem Wertschriften- und Guthabenverzeichnis wurde beachtet; insbesondere dass",
                        defaultMargin + tabs[0], pageOffset);
                pageOffset += 14;
                g2d.drawString("vorliegend nur eigene Rückerstattungsansprüche oder solche von in der Steuerpflicht",
                        defaultMargin + tabs[0], pageOffset);
                pageOffset += 14;

                g2d.drawString("vertretenen minderjährigen Kindern geltend gemacht werden.",
                        defaultMargin + tabs[0], pageOffset);
                pageOffset += 28;

                // Place (the taxpayer's town) and short date above the signature lines.
                g2d.drawString(TaxData.CivilStatus.TaxpayerAddress.ort1 + ", " + TaxFormPrinter.currentShortDate(),
                        defaultMargin + tabs[0], pageOffset);

                pageOffset += 28;

                // Two hairline signature lines run at tabs 74–259 and 270–456, 2 points below the
                // baseline, with a caption under each one 14 points lower.
                g2d.drawString("Unterschrift/en", defaultMargin + tabs[0], pageOffset);
                g2d.setStroke(new BasicStroke(0.1f));
                g2d.drawLine(defaultMargin + tabs[1], pageOffset + 2,
                        defaultMargin + tabs[2], pageOffset + 2);
                g2d.drawLine(defaultMargin + tabs[3], pageOffset + 2,
                        defaultMargin + tabs[4], pageOffset + 2);
                g2d.drawString("Einzelperson/Ehemann/PartnerIn",
                        defaultMargin + tabs[1], pageOffset + 11 + 3);
                g2d.drawString("Ehefrau/PartnerIn",
                        defaultMargin + tabs[3], pageOffset + 11 + 3);

                pageOffset += 56;

                g2d.setFont(boldFont);
                g2d.drawString("Hinweis zur Quittung",
                        defaultMargin + tabs[0], pageOffset);
                pageOffset += 14;

                // The delivery mode of the current upload chooses the instruction text. -1 and 0
                // share one case, whose wording depends on whether the municipality is a regular
                // one; 1 and 2 have their own text.
                g2d.setFont(bodyFont);


                // delivery mode of the supporting documents
                switch (TaxData.uploads.current().getDelivery()) {

                    case -1:
                    case 0:
                        // The municipality is looked up by the name printed above as "Politische
                        // Gemeinde".
                        if (MunicipalityRegistry.findByName(TaxData.CivilStatus.TaxpayerAddress.municipality).isRegular()) {
                            g2d.drawString("Die Quittung müssen Sie unterschreiben und zusammen mit den Belegkopien im Umschlag-",
                                    defaultMargin + tabs[0], pageOffset);

                            pageOffset += 14;
                            g2d.drawString("bogen an das Gemeindesteueramt einreichen.", defaultMargin + tabs[0], pageOffset);
                        } else {
                            g2d.drawString("Die Quittung müssen Sie unterschreiben und zusammen mit der Steuererklärung und den",
                                    defaultMargin + tabs[0], pageOffset);
                            pageOffset += 14;
                            g2d.drawString("Belegkopien im Umschlagbogen an das Gemeindesteueramt einreichen.", defaultMargin + tabs[0], pageOffset);
                        }

                        break;
                    case 1:
                        g2d.drawString("Die Quittung müssen Sie unterschreiben und im Umschlagbogen an das Gemeindesteueramt",
                                defaultMargin + tabs[0], pageOffset);
                        pageOffset += 14;
                        g2d.drawString("einreichen.", defaultMargin + tabs[0], pageOffset);

                        break;
                    case 2:
                        g2d.drawString("Die Quittung müssen Sie unterschreiben und zusammen mit den Belegkopien, der nicht elektronisch",
                                defaultMargin + tabs[0], pageOffset);
                        pageOffset += 14;
                        g2d.drawString("übermittelten Belege im Umschlagbogen an das Gemeindesteueramt einreichen.", defaultMargin + tabs[0], pageOffset);

                        break;
                    // Other delivery values draw no instruction text. The assert fails only when
                    // assertions are enabled.
                    default:
                        assert (false);
                        break;

                }
                // This sentence is printed for every delivery mode.
                pageOffset += 28;
                g2d.drawString("Ohne diese unterschriebene Quittung gilt die Steuererklärung als nicht eingereicht.",
                        defaultMargin + tabs[0], pageOffset);

                pageOffset += 28;
                // Delivery 1 gets a check mark for fully electronic documents, and delivery 2 one
                // for partly electronic documents. Each loads the image again and is drawn at the
                // same position.
                if (TaxData.uploads.current().getDelivery() == 1) {
                    URL hookURL2 = findResource("ch/beldador/compos/reso/hook.bmp");

                    try {
                        hookBi = ImageIO.read(hookURL2);
                    } catch (IOException e) {
                        Log.error("Fehler beim Laden von Bild beim Quittungsprint", getClass(), e);

                    }
                    g2d.drawImage(hookBi, defaultMargin, pageOffset - 14 + 2, 16, 16, null);
                    g2d.drawString("Belege elektronisch übermittelt",
                            defaultMargin + tabs[0] + 20, pageOffset);

                }
                if (TaxData.uploads.current().getDelivery() == 2) {
                    URL hookURL2 = findResource("ch/beldador/compos/reso/hook.bmp");

                    try {
                        hookBi = ImageIO.read(hookURL2);
                    } catch (IOException e) {
                        Log.error("Fehler beim Laden von Bild beim Quittungsprint", getClass(), e);

                    }
                    g2d.drawImage(hookBi, defaultMargin, pageOffset - 14 + 2, 16, 16, null);
                    g2d.drawString("Belege teilweise elektronisch übermittelt",
                            defaultMargin + tabs[0] + 20, pageOffset);
                }

            }
            state = 0;
            if (state == 1) {
                pageOffset += 42;
                g2d.setFont(sectionFont);
                g2d.drawString("Steuererklärung " + TaxData.AppSettings.getTaxYear() +
                                (TaxData.CivilStatus.unterjaehrig.active ? " ujä" : ""),
                        defaultMargin, pageOffset + 10);
                g2d.drawString("Kanton Aargau", defaultMargin, pageOffset + 22);
                g2d.setFont(smallFont);

                String ab = "";

                if (TaxData.CivilStatus.TaxpayerAddress.zusatz.equals(Steueroptionen.ERWERBSART[0]))
                    ab = "A";

                if (TaxData.CivilStatus.TaxpayerAddress.zusatz.equals(Steueroptionen.ERWERBSART[1]))
                    ab = "B";

                if (TaxData.CivilStatus.TaxpayerAddress.zusatz.equals(Steueroptionen.ERWERBSART[2]))
                    ab = "C";

                g2d.drawString("Adress-Nr.: " + TaxData.CivilStatus.TaxpayerAddress.adressNummer + " / " + ab,
                        defaultMargin + 173, pageOffset + 10);
                g2d.drawString(FormRenderer.fitText(g2d, TaxData.CivilStatus.getFullName(), defaultMargin + 456 - (defaultMargin + 173 + 25)), defaultMargin + 173, pageOffset + 22);

                g2d.drawString(formatToday(), FormRenderer.rightOffset(g2d, formatToday(), defaultMargin + 456), pageOffset + 10);
                g2d.drawString("" + CompoLib.threeDigitFormat.format(rd.getValue()), FormRenderer.rightOffset(g2d, "" + CompoLib.threeDigitFormat.format(rd.getValue()), defaultMargin + 456), pageOffset + 22);
                pageOffset += 70;


                g2d.setFont(bodyFont);

                int count = 0; // number of lines output


                g2d.setFont(boldFont);
                g2d.drawString("Bemerkungen", defaultMargin + 0, pageOffset);
                // prepare renderer
                g2d.setFont(bodyFont);
                String clu[] = FormRenderer.wrapLines(g2d, TaxData.CivilStatus.remarks.stream().map(r -> r.text).collect(java.util.stream.Collectors.joining(" ")), 456 - 1);
                pageOffset += 8;
                for (int i = 0; i < clu.length; i++) {
                    g2d.drawString(clu[i], defaultMargin + 3, pageOffset + 12 + count * 11);
                    count++;
                }
                FormRenderer.drawRules(g2d, pageOffset, count, pageFlags, new int[]{0, 456});
                pageOffset += 17 + count * 11;


            }


            // we do not do the other pages
            setActive(false);
            // Deactivates the painter so it draws only once and returns 2, the same value
            // BarcodeDrawer returns after drawing; the early space check returns 1 instead.
            return 2;
        }
    }


}
