/*
 * Reads PDF417 tax-statement barcodes from a PDF file on a SwingWorker while a modal progress
 * dialog is shown, parses the collected barcode data into a TaxDocument, and checks a parsed
 * document's data version and tax year. loadTaxDocument starts the worker at once and returns a
 * consumer. Calling that consumer with a callback releases the worker's final wait, shows the
 * dialog while work is still running, and then passes whatever result or exception is stored at
 * that moment. The result, the error and a cancel flag are shared between the worker thread,
 * done() on the event thread and the consumer through atomic objects and a latch.
 */
package ch.beldador.et.tax.utils;

import ch.beldador.compos.MessageDialog;
import ch.beldador.et.lib.dialogs.AbstractFraMain;
import ch.beldador.et.ag.utils.data.TaxData;

import com.qoppa.pdf.dom.IPDFPage;
import com.qoppa.pdfViewer.PDFViewerBean;

import taxstatement.barcode.pdf417.reader.ImageTypes;
import taxstatement.barcode.pdf417.reader.TaxDocument;
import taxstatement.barcode.pdf417.reader.decode.BarcodeDecoder;
import taxstatement.barcode.pdf417.reader.decode.BarcodeFormat;
import taxstatement.barcode.pdf417.reader.scan.BarcodeScanner;
import taxstatement.barcode.pdf417.reader.scan.PageResult;
import taxstatement.barcode.pdf417.reader.scan.ScanStatus;

import java.awt.Component;
import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * A class to load tax document files from file in a background task using a {@link SwingWorker}.
 *
 */
public final class TaxDocumentLoader {
    private TaxDocumentLoader() {
        // Prevent instantiation of utility class.
    }

    /**
     * Loads a tax document file.
     * <p>
     * Errors are not thrown but handed to the callback passed to the returned consumer.
     * </p>
     * @param parent the parent component for the progress dialog
     * @param file the PDF file to scan
     * @return a consumer that hands the loaded document or the error to a callback
     */
    public static Consumer<BiConsumer<TaxDocument, Exception>> loadTaxDocument(Component parent, File file) {

        // Written by the worker and by done(); in doInBackground only the first exception is kept,
        // through compareAndSet.
        final AtomicReference<TaxDocument> result = new AtomicReference<>();
        final AtomicReference<Exception> caughtException = new AtomicReference<>();
        final AtomicBoolean cancelled = new AtomicBoolean(false);
        // The worker waits on this after parsing, for up to 10 minutes, until the returned
        // consumer counts it down.
        final CountDownLatch latch = new CountDownLatch(1);

        // Cancelling only sets the flag; the worker stops at its next check point and is not
        // interrupted.
        final ProgressDialog dialog = ProgressDialog.create(
                (Window) SwingUtilities.getRoot(parent), () -> cancelled.set(true));

        dialog.setIconImage(AbstractFraMain.getInstance().getIconImage());
        // Modal, so setVisible(true) in the consumer blocks the event thread until the worker
        // hides or disposes the dialog.
        dialog.setModal(true);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);

        SwingWorker<TaxDocument, Object> worker = new SwingWorker<TaxDocument, Object>() {
            @Override
            protected TaxDocument doInBackground() throws Exception
            {
                dialog.setProgress("Datei wird geöffnet...", 0, 0);
                // The scanner collects the decoded page data and the statuses for the file; the
                // decoder is set up for PDF417 across all pages.
                BarcodeScanner scanner = BarcodeScanner.open(file.toString());
                BarcodeDecoder decoder = new BarcodeDecoder(BarcodeFormat.ALL_PAGES_PDF417);
                try
                {
                    if (cancelled.get()) throw new CancellationException();
                    dialog.setProgress("Datei wird gelesen...", 0, 0);
                    // The whole PDF is loaded through a stream that is closed right afterwards;
                    // pages are then rendered from the loaded document.
                    PDFViewerBean viewer = new PDFViewerBean();
                    try (FileInputStream in = new FileInputStream(file))
                    {
                        viewer.loadPDF(in);
                    }
                    dialog.setProgress("Datei erfolgreich eingelesen.", 0, 0);

                    AtomicBoolean anyError = new AtomicBoolean();
                    AtomicInteger count = new AtomicInteger();
                    Collection<Callable<Boolean>> jobList = new LinkedList<>();
                    // Adds one job per page, from the last page to the first. Each job renders the
                    // page at three times its media box size, so a 595 by 842 point page becomes
                    // 1785 by 2526 pixels, and decodes it into a new page result. A job returns
                    // early once an error or a cancel has been seen.
                    for (int i = viewer.getPageCount() - 1; i >= 0; --i) {
                        final int pageNumber = i;
                        jobList.add(() -> {
                                IPDFPage page = viewer.getDocument().getIPage(pageNumber);
                                if (anyError.get() || cancelled.get()) return true;
                                Rectangle2D clientArea = page.getMediaBox();
                                BufferedImage img = page.getImage(
                                        (int) (clientArea.getWidth() * 3),
                                        (int) (clientArea.getHeight() * 3), true);
                                PageResult pageResult = scanner.beginPage("Page " + pageNumber);
                                if (anyError.get() || cancelled.get()) return true;
                                boolean b = decoder.decodeImage(img, ImageTypes.BUFFERED_IMAGE, pageResult);
                                if (!b || !scanner.getStatuses().contains(ScanStatus.INCOMLETE)) {
                                    anyError.set(true);
                                }
                                // The counter rises as pages finish, so progress reads "done of
                                // total" whatever order the pool runs the jobs in.
                                dialog.setProgress("Das Dokument wird gescannt...", count.incrementAndGet(), viewer.getPageCount());
                                return true;
                            });
                    }

                    // Blocks until every job has finished; the returned futures are not inspected,
                    // so page problems only show through the scanner statuses.
                    ForkJoinPool.commonPool().invokeAll(jobList);
                    if (cancelled.get()) throw new CancellationException();
                    if (cancelled.get()) throw new CancellationException();

                    Set<ScanStatus> statuses = scanner.getStatuses();
                    // Any status reported by the scanner aborts the load, with a message listing
                    // which of the known problems occurred.
                    if (!statuses.isEmpty()) {
                        StringBuilder sb = new StringBuilder()
                            .append("Beim Einlesen der Datei konnten keine Daten aus einem Barcode gelesen werden. \n");
                        if (statuses.contains(ScanStatus.INCOMLETE))
                            sb.append("Die Barcodes sind nicht vollständig. Stellen Sie sicher, dass alle Seiten vorhanden sind.\n");
                        if (statuses.contains(ScanStatus.MULTIPLE_DOCUMENTS))
                            sb.append("Es wurden Barcodes von mehreren Auszügen gefunden.\n");
                        if (statuses.contains(ScanStatus.NO_DATA))
                            sb.append("Es wurden keine Barcodes gefunden.\n");
                        throw new Exception(sb.toString());
                    }

                    dialog.setProgress("Die Daten werden ausgelesen...", 99, 100);
                    try (InputStream in = scanner.getDataStream())
                    {
                        TaxDocument parsed = TaxDocument.parse(in);
                        dialog.setProgress("Vorgang abgeschlossen.", 100, 100);
                        result.set(parsed);
                        dialog.setVisible(false);
                        // After storing the result and hiding the dialog, the worker waits here
                        // until the consumer is called or 10 minutes pass, and only then returns.
                        latch.await(10, TimeUnit.MINUTES);
                        return parsed;
                    }
                }
                catch (Exception e)
                {
                    // Keeps the first error for the callback and rethrows it, so that get() in
                    // done() also reports it.
                    caughtException.compareAndSet(null, e);
                    throw e;
                }
                catch (Throwable t)
                {
                    caughtException.compareAndSet(null, new Exception(t));
                    throw t;
                }
                finally
                {
                    // The dialog is disposed on success, on error and on cancel alike.
                    dialog.dispose();
                }
            }

            @Override
            protected void done()
            {
                try
                {
                    // Runs on the event thread. For an ExecutionException the stored error is
                    // replaced by its cause when that cause is an Exception, so the callback sees
                    // the original error rather than the wrapper.
                    result.set(get());
                }
                catch (InterruptedException e)
                {
                    caughtException.set(e);
                }
                catch (ExecutionException e)
                {
                    caughtException.set(e);
                    if (e.getCause() instanceof Exception)
                        caughtException.set((Exception) e.getCause());
                }
            }
        };
        worker.execute();

        return new Consumer<BiConsumer<TaxDocument, Exception>>() {

            @Override
            public void accept(BiConsumer<TaxDocument, Exception> callback) {
                // Counts down first so a worker waiting on the latch can finish. If the worker is
                // still running, the modal dialog blocks here until the worker hides or disposes
                // it. The callback then gets the current result and error, and either may be null.
                Runnable r = () -> {
                    latch.countDown();
                    Thread.yield();
                    if (!worker.isDone()) dialog.setVisible(true);
                    callback.accept(result.get(), caughtException.get());
                };
                // Runs directly on the event thread; otherwise invokeAndWait blocks the caller,
                // and a failed hand-off reaches the callback with a null document.
                if (SwingUtilities.isEventDispatchThread()) {
                    r.run();
                }
                else {
                    try
                    {
                        SwingUtilities.invokeAndWait(r);
                    }
                    catch (InvocationTargetException | InterruptedException e)
                    {
                        callback.accept(null, e);
                    }
                }
            }
        };
    }

    public static boolean isVersionCurrent(TaxDocument doc) {
        // Only data versions 3 and above count as current, so version 2 is rejected.
        return doc.getDataVersion() > 2;
    }

    public static boolean isTaxYearMatching(TaxDocument doc) {
        // Compares with TaxData's tax year rather than the fixed application year.
        return TaxData.AppSettings.getTaxYear() == doc.getTaxYear();
    }

    /**
     * Gathers both problems into one text, shows it in a single notice dialog and returns false;
     * when both checks pass it returns true without showing any dialog.
     */
    public static boolean validateDocument(TaxDocument doc) {
        String message = "";
        if (!isVersionCurrent(doc)) {
            message += "Es wurde ein Steuerauszug gefunden, doch die Version der Datenstruktur ist veraltet. "
                    + "Wenden Sie sich an " + doc.getSupportContact() + ".\n";
        }
        if (!isTaxYearMatching(doc)) {
            message += "Der Steuerauszug ist für ein anderes Steuerjahr. Überprüfen Sie, dass Sie den richtigen Beleg anfügen.\n";
        }
        if (!message.isEmpty()) {
            MessageDialog.showNoticeDefault(message);
            return false;
        }
        return true;
    }
}
