/*
 * Tests the receipt of a transfer through its print preview. printReceipt runs ReceiptPrinter on a
 * background thread with a fixed server answer and transfer code 42. preview polls the open
 * windows until the preview dialog shows, and the test then clicks one of its buttons on the event
 * thread. The value printReceipt returns goes into accepted, which the test reads after joining
 * the thread. One test saves the PDF and checks its text and barcode; the other rejects the
 * receipt and checks that the upload holds none.
 */
package ch.beldador.et.ag.budget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.et.ag.budget.ReceiptPrinter.ReceiptData;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.dialogs.TestDialogs;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.lib.print.PrintPreviewDialog;
import ch.beldador.et.lib.transfer.antwort.QuittungAntwort;

/** Die Quittung der Übermittlung: Vorschau mit "PDF speichern", "Drucken" und "Ablehnen". */
class ReceiptPrinterTest {

	@TempDir
	Path dir;

	/**
	 * Written by the print thread and read by the test thread after join, so it is an
	 * AtomicBoolean.
	 */
	final AtomicBoolean accepted = new AtomicBoolean();

	@BeforeEach
	void submission() throws Exception {
		ProgramWindow.start();
		TaxData.reset();
		// The digits of this address number reappear, without the dots, at the start of the
		// barcode checked below.
		TaxData.CivilStatus.TaxpayerAddress.adressNummer = "1.234.567";
		TaxData.CivilStatus.TaxpayerAddress.vorname = "Anna";
		TaxData.CivilStatus.TaxpayerAddress.nachname = "Muster";
		TaxData.CivilStatus.TaxpayerAddress.plz1 = "5000";
		TaxData.CivilStatus.TaxpayerAddress.ort1 = "Aarau";
		TaxData.CivilStatus.TaxpayerAddress.municipality = "Aarau";
	}

	/** Die Quittung zur Antwort des Servers, Transfer-Code 42; zeigt die Vorschau und gibt sie zurück. */
	Thread printReceipt() {
		// anspruchVstRp is in Rappen: 12345 prints as 123.45 francs.
		QuittungAntwort antwort = new QuittungAntwort(Map.of("status", "ACK", "laufnummer", "17",
				"steuerbaresEinkommen", "85000", "steuerbaresVermoegen", "400000", "anspruchVstRp", "12345"));
		Thread print = new Thread(() -> accepted.set(ReceiptPrinter.printReceipt(new ReceiptData(antwort, 42), null)));
		print.start();
		return print;
	}

	PrintPreviewDialog preview() throws InterruptedException {
		// Checks every window every 20 ms until a showing PrintPreviewDialog is found; this loop
		// has no timeout.
		while (true) {
			for (Window w : Window.getWindows()) {
				if (w instanceof PrintPreviewDialog && w.isShowing()) {
					return (PrintPreviewDialog) w;
				}
			}
			Thread.sleep(20);
		}
	}

	@Test
	void pdfReceiptCarriesTheBarcodeOfTheTransfer() throws Exception {
		assertFalse(TaxData.AppSettings.isLicensed());
		File file = dir.resolve("Quittung.pdf").toFile();
		Thread print = printReceipt();
		PrintPreviewDialog preview = preview();
		// invokeLater rather than invokeAndWait, because saving blocks on the file dialog that
		// this thread answers next.
		SwingUtilities.invokeLater(() -> BudgetPrinterTest.button(preview, "PDF speichern").doClick());
		TestDialogs.answerFileDialog(file);
		print.join();
		assertTrue(accepted.get());
		// After saving, the current upload refers to the receipt file that was chosen.
		assertEquals(file, TaxData.uploads.current().getReceipt().get().getFile().get());
		String text = String.join("\n", TaxFormPrinterTest.pages(file)).replace(" ", "");
		// Verrechnungssteuer in Rappen
		assertTrue(text.contains("Einkommen85'000") && text.contains("Vermögen400'000") && text.contains("Verrechnungssteuer123.45")
				&& text.contains("Laufnr042/17"), text);
		BufferedImage page;
		try (PDDocument pdf = Loader.loadPDF(file)) {
			// Renders the first page at 200 DPI, enough for the barcode reader.
			page = new PDFRenderer(pdf).renderImageWithDPI(0, 200);
		}
		// der Strichcode steht oben rechts
		BufferedImage corner = page.getSubimage(page.getWidth() / 2, 0, page.getWidth() / 2, page.getHeight() / 4);
		// Reads packed RGB pixels row by row, with scansize equal to the width, as
		// RGBLuminanceSource expects.
		int[] pixels = corner.getRGB(0, 0, corner.getWidth(), corner.getHeight(), null, 0, corner.getWidth());
		String code = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(corner.getWidth(),
				corner.getHeight(), pixels))), Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
		// The barcode is the address number 1234567, then the tax year, then 042 and 17.
		assertEquals("1234567" + TaxData.AppSettings.getTaxYear() + "042" + "17", code);
	}

	@Test
	void rejectedReceiptDiscardsTheTransfer() throws Exception {
		Thread print = printReceipt();
		PrintPreviewDialog preview = preview();
		// The question after "Ablehnen" mentions discarding, and "Ja" confirms it.
		DialogAnswer discard = DialogAnswer.clicking("Ja");
		SwingUtilities.invokeLater(() -> BudgetPrinterTest.button(preview, "Ablehnen").doClick());
		assertTrue(discard.message().contains("verworfen"));
		print.join();
		// A rejected receipt makes printReceipt return false and leaves the upload without a
		// receipt.
		assertFalse(accepted.get());
		assertTrue(TaxData.uploads.current().getReceipt().isEmpty());
	}
}
