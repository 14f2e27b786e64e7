/*
 * GUI tests for entering a depot in the securities register. newDepot starts a new depot position
 * through the inherited newPosition, waits for the DetailDialog, passes its DepotPanel to a User
 * callback and then presses OK, or Cancel if the dialog stays open. After that, the tests check
 * the inherited list and table. statementPdf builds an electronic tax statement: the XML is
 * deflated, cut into segments and each segment is placed as a PDF417 barcode on its own page. This
 * lets the tests cover both a successful import and refused imports.
 */
package ch.beldador.et.ag.forms.securities.depot;

import static ch.beldador.et.lib.dialogs.TestDialogs.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.DeflaterOutputStream;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.compos.input.NumField;
import ch.beldador.et.ag.aktieoption.OnRegisterPage;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.positions.DepotPosition;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.dialogs.TestDialogs;
import ch.beldador.et.tax.utils.AppSettings;

class DepotPanelTest extends OnRegisterPage {

	@TempDir
	File dir;

	@BeforeEach
	void debugMenu() throws Exception {
		// Menü "eSteuerauszug (Barcode)" eingeschaltet
		((AppSettings) AppUtils.getGlobals()).setDebug(true);
	}

	/**
	 * A callback that may throw checked exceptions, which Runnable and Consumer do not allow.
	 */
	interface User {
		void act(DepotPanel p) throws Exception;
	}

	/** "Neu" im Wertschriftenverzeichnis, Art "Depot"; dann bedient der Benutzer die Maske */
	void newDepot(User user) throws Exception {
		newPosition("Depot (steuerbewerteter Depotauszug)", () -> {
			DetailDialog d = waitFor(DetailDialog.class);
			user.act((DepotPanel) d.getContentPane().getComponent(0));
			// OK is pressed first; if validation refuses it and the dialog is still showing,
			// Cancel closes it, so that newPosition can return and nothing is saved.
			SwingUtilities.invokeAndWait(() -> {
				d.btnOK.doClick();
				if (d.isShowing())
					d.btnCancel.doClick();
			});
		});
	}

	/**
	 * Polls for up to 1000 × 20 ms, about 20 s, and returns the first showing window of the given
	 * class; otherwise it throws.
	 */
	static <W extends Window> W waitFor(Class<W> kind) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			for (Window w : Window.getWindows())
				if (kind.isInstance(w) && w.isShowing())
					return kind.cast(w);
			Thread.sleep(20);
		}
		throw new IllegalStateException("kein Fenster " + kind.getSimpleName());
	}

	/** "Einlesen": wählt die Datei im Dateidialog der Maske */
	static void importFile(DepotPanel p, File file) throws Exception {
		JFileChooser chooser = (JFileChooser) field(p, "fileChooser");
		// invokeLater is used because the click opens a modal file dialog that blocks the event
		// thread until it closes; invokeAndWait would leave this thread waiting for good.
		SwingUtilities.invokeLater(() -> ((javax.swing.AbstractButton) field(p, "importButtons")).doClick());
		while (!chooser.isShowing())
			Thread.sleep(20);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** PDF mit je einem PDF417-Strichcode auf jeder Seite, der einen Teil des Auszugs trägt */
	File statementPdf(String xml, int segments, int pages) throws Exception {
		// DeflaterOutputStream writes the zlib format; closing it in the try block flushes the
		// last compressed bytes before toByteArray.
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		try (DeflaterOutputStream out = new DeflaterOutputStream(packed)) {
			out.write(xml.getBytes(StandardCharsets.UTF_8));
		}
		byte[] data = packed.toByteArray();
		File file = new File(dir, "auszug.pdf");
		try (PDDocument pdf = new PDDocument()) {
			for (int i = 0; i < pages; i++) {
				// Segment i covers bytes from i·len/segments up to (i+1)·len/segments; for
				// example, with 101 bytes and 2 segments this gives [0,50) and [50,101). If pages
				// is smaller than segments, the remaining segments are left out.
				byte[] part = java.util.Arrays.copyOfRange(data, i * data.length / segments, (i + 1) * data.length / segments);
				// Each barcode carries the statement id, its own number, the total number of
				// segments and the Base64 data.
				String text = "ESTA:test-1:" + (i + 1) + ":" + segments + ":" + Base64.getEncoder().encodeToString(part);
				BitMatrix matrix = new PDF417Writer().encode(text, BarcodeFormat.PDF_417, 500, 200);
				BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
				for (int x = 0; x < matrix.getWidth(); x++)
					for (int y = 0; y < matrix.getHeight(); y++)
						image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
				PDPage page = new PDPage();
				pdf.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
					// Drawn at x 50, y 400 and 500 points wide; the height keeps the aspect ratio
					// of the image.
					content.drawImage(LosslessFactory.createFromImage(pdf, image), 50, 400, 500, 500f * image.getHeight() / image.getWidth());
				}
			}
			pdf.save(file);
		}
		return file;
	}

	/**
	 * A minimal statement with A and B totals, including a negative Rubrik B income and a lending
	 * income.
	 */
	static String statementXml(int year, int version) {
		return "<taxStatement id=\"CH-1234-5678\" taxPeriod=\"" + year + "\" minorVersion=\"" + version + "\">"
				+ "<institution name=\"Testbank AG\" location=\"Aarau\"/>"
				+ "<depot depotNumber=\"D-4711\" totalTaxValueA=\"120000\" totalGrossRevenueA=\"1500.55\""
				+ " totalTaxValueB=\"30000\" totalGrossRevenueB=\"-250.40\" totalGrossRevenueLending=\"12.5\"/>"
				+ "</taxStatement>";
	}

	@Test
	void depotIsEnteredByHand() throws Exception {
		newDepot(p -> SwingUtilities.invokeAndWait(() -> {
			((ch.beldador.compos.input.TextField) field(p, "depotNr")).setText("12-345");
			((ch.beldador.compos.input.TextField) field(p, "bankName")).setText("Kantonalbank");
			((NumField) field(p, "taxValueA")).setValue(50000);
			((NumField) field(p, "incomeA")).setValue(400.35);
			((NumField) field(p, "taxValueB")).setValue(10000);
			((NumField) field(p, "incomeB")).setValue(80);
			// The total is computed while typing: 50000 + 10000.
			assertEquals(60000.0, ((NumField) field(p, "taxValueTotal")).getValue());
		}));

		DepotPosition depot = (DepotPosition) list.get(0);
		assertEquals("12-345", depot.getDepotNr());
		assertEquals(60000.0, page.getTable().getValueAt(0, 4));
		// Table column 5 shows income A plus income B: 400.35 + 80 = 480.35.
		assertEquals(480.35, (double) page.getTable().getValueAt(0, 5), 0.001);
	}

	@Test
	void eTaxStatementIsReadFromTheBarcodesAndAttached() throws Exception {
		// Two segments on two pages make the barcode set complete.
		File pdf = statementPdf(statementXml(TaxData.AppSettings.getTaxYear(), 3), 2, 2);
		newDepot(p -> {
			importFile(p, pdf);
			boolean[] read = new boolean[1];
			// Polls for up to 1500 × 20 ms until the statement id is filled, because reading may
			// end after importFile returns. The field is read on the event thread.
			for (int i = 0; i < 1500 && !read[0]; i++, Thread.sleep(20))
				SwingUtilities.invokeAndWait(() -> read[0] = ((ch.beldador.compos.input.TextField) field(p, "estaId")).hasValue());
		});

		DepotPosition depot = (DepotPosition) list.get(0);
		assertEquals("CH-1234-5678", depot.getEStAIdentifier());
		assertEquals("D-4711", depot.getDepotNr());
		assertEquals("Testbank AG", depot.getBankName());
		// Tax value A plus tax value B: 120000 + 30000. The negative income B reduces the income
		// to 1250.15.
		assertEquals(150000.0, depot.getTaxValue());
		assertEquals(1500.55 - 250.40, depot.getIncome(), 0.001);
		assertEquals(12.5, depot.getLendingIncome());
		// The imported PDF is also listed among the uploaded files.
		assertTrue(TaxData.uploads.current().getFiles().getRealItems().stream()
				.anyMatch(item -> item.getFile().equals(pdf)));
	}

	/** liest die Datei ein; die Meldung dazu wird bestätigt */
	String importRefused(File pdf) throws Exception {
		String[] message = new String[1];
		newDepot(p -> {
			// The answer is registered before the import, so the message dialog is confirmed as
			// soon as it appears.
			DialogAnswer notice = DialogAnswer.clicking("OK");
			importFile(p, pdf);
			message[0] = notice.message();
			SwingUtilities.invokeAndWait(() -> assertTrue(((ch.beldador.compos.input.TextField) field(p, "estaId")).isClear()));
		});
		assertEquals(0, list.size());
		return message[0];
	}

	@Test
	void incompleteStatementAndStatementOfAnotherYearAreRefused() throws Exception {
		int year = TaxData.AppSettings.getTaxYear();
		// Two segments but only one page, so the second half of the data is missing.
		assertTrue(importRefused(statementPdf(statementXml(year, 3), 2, 1)).contains("Die Barcodes sind nicht vollständig."));

		// An earlier year and a lower minor version both show up in the same message.
		String message = importRefused(statementPdf(statementXml(year - 1, 2), 1, 1));
		assertTrue(message.contains("Version der Datenstruktur ist veraltet. Wenden Sie sich an Testbank AG."), message);
		assertTrue(message.contains("für ein anderes Steuerjahr"), message);
	}

	@Test
	void iupResultAboveIncomeBIsRefused() throws Exception {
		DialogAnswer[] notice = new DialogAnswer[1];
		newDepot(p -> SwingUtilities.invokeAndWait(() -> {
			((ch.beldador.compos.input.TextField) field(p, "depotNr")).setText("12-345");
			((ch.beldador.compos.input.TextField) field(p, "bankName")).setText("Kantonalbank");
			((NumField) field(p, "incomeB")).setValue(100);
			((NumField) field(p, "iupResult")).setValue(150);
			// The answer is registered before newDepot presses OK, which brings up the validation
			// message: an IUP result of 150 is higher than income B of 100.
			notice[0] = DialogAnswer.clicking("OK");
		}));

		assertEquals("Das Ergebnis aus Differenzbesteuerung (IUP) darf den Ertrag B nicht übersteigen.", notice[0].message());
		assertEquals(0, list.size());
	}

	@Test
	void pdfWithoutBarcodesIsReported() throws Exception {
		// A PDF with one blank page, which contains no barcode to read.
		File pdf = new File(dir, "leer.pdf");
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage());
			doc.save(pdf);
		}
		String[] message = new String[1];
		newDepot(p -> {
			DialogAnswer error = DialogAnswer.clicking("OK");
			importFile(p, pdf);
			message[0] = error.message();
		});

		assertTrue(message[0].contains("Es wurden keine Barcodes gefunden."), message[0]);
		assertEquals(0, list.size());
	}
}
