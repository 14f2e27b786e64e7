/*
 * Runs the submission page end to end against a local EinreichungsServer. Setup fills in the
 * taxpayer's identity and a Rubrik A dividend, and writes a register file that maps the address
 * number to its code. Each test then presses Senden, answers the dialogs that follow in order, and
 * checks what the server received and what the declaration kept. Each DialogAnswer is set up
 * before the click that raises its dialog. Clicks that open modal dialogs are queued with
 * invokeLater, so the test thread stays free to answer them.
 */
package ch.beldador.et.ag.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

import ch.ag.ettrs.EinreichungsServer;
import ch.beldador.compos.DialogAnswer;
import ch.beldador.compos.HtmlDialog;
import ch.beldador.et.ag.aktieoption.SecuritiesTablePanel;
import ch.beldador.et.ag.dividend.SecuritiesRegisterPrintTest;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.dialogs.TestDialogs;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.aargau.MainFrame;
import ch.beldador.et.lib.print.PrintPreviewDialog;

/** Einreichen: die Seite "Drucken oder Einreichen" übermittelt die Erklärung an den Einreichungsserver. */
class UploadPanelTest {

	/**
	 * JUnit creates a fresh directory for each test; it holds both the server register and the
	 * saved receipt PDF.
	 */
	@TempDir
	Path dir;

	/**
	 * Recreated for each test and stopped after it; the tests read its list of submissions
	 * directly.
	 */
	EinreichungsServer server;
	UploadPanel page;

	@BeforeEach
	void declaration() throws Exception {
		MainFrame frame = ProgramWindow.start();
		SwingUtilities.invokeAndWait(() -> frame.loadPanelById((short) 1));
		// Rubrik A: 100 Aktien, Dividende 4.80 je Aktie, Ertrag 480
		SecuritiesRegisterPrintTest.shareholder().rows[0].setPrice(4.80);
		TaxData.CivilStatus.TaxpayerAddress.adressNummer = "1.234.567";
		TaxData.CivilStatus.TaxpayerAddress.vorname = "Anna";
		TaxData.CivilStatus.TaxpayerAddress.nachname = "Muster";
		TaxData.CivilStatus.TaxpayerAddress.geburtsdatum = "12.03.1960";
		TaxData.CivilStatus.TaxpayerAddress.gemeindeNummer = 4001;
		TaxData.CivilStatus.TaxpayerAddress.municipality = "Aarau";
		// The first test expects the submission to carry CODE_BELEG "0" after this delivery value
		// is set.
		TaxData.uploads.current().setDelivery((byte) 0);
		// Maps the address number set above to its identification code. The first test sends the
		// code in upper case and expects it to be accepted; the second sends a code that is not in
		// the register.
		Path register = Files.writeString(dir.resolve("register.properties"), "1.234.567=abcd123\n");
		// Each test binds a new server to port 8080, which is why stop() runs after every test.
		server = new EinreichungsServer(8080, register);
		AppUtils.getGlobals().setServerTarget("LOCALHOST");
		page = ProgramWindow.show(56, UploadPanel.class); // TaxDeclarationPages.PAGE_DRUCKEN_EINREICHEN
	}

	@AfterEach
	void stop() {
		// Frees port 8080 for the next test's server.
		server.stop();
	}

	/** Wartet auf den sichtbaren Dialog der Klasse und bedient ihn auf dem Event-Thread. */
	static <T extends Window> void in(Class<T> type, Consumer<T> action) throws Exception {
		// Polls every 20 ms until DialogAnswer.PATIENCE has passed, then fails with an
		// AssertionError that names the class.
		long end = System.currentTimeMillis() + DialogAnswer.PATIENCE;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					// invokeLater rather than invokeAndWait, because the action may open or close
					// a modal dialog and the caller must not wait for that. Only the first showing
					// window of the type is used.
					SwingUtilities.invokeLater(() -> action.accept(type.cast(w)));
					return;
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("kein " + type.getSimpleName());
	}

	/** @return die erste Komponente der Art, die die Bedingung erfüllt */
	static <T> T first(java.awt.Container root, Class<T> type, java.util.function.Predicate<T> test) {
		// Depth-first search that tests a component before its children, so the first match in
		// component order wins; returns null when nothing matches.
		for (java.awt.Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c))) {
				return type.cast(c);
			}
			T found = c instanceof java.awt.Container ? first((java.awt.Container) c, type, test) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Senden bis zum Identifizierungs-Code, der eingegeben wird. */
	void send(String code) throws Exception {
		// Registered before the click, so the completeness message is answered with Weiter as soon
		// as it appears.
		DialogAnswer complete = DialogAnswer.clicking("Weiter");
		// Queued rather than run with invokeAndWait, because the click opens modal dialogs that
		// would block this thread.
		SwingUtilities.invokeLater(() -> TestDialogs.<javax.swing.AbstractButton> find(page, "Upload.Senden").doClick());
		assertTrue(complete.message().contains("vollständig erfasst"));
		in(HtmlDialog.class, d -> {
			// The code goes into the dialog's first text field, whichever that is.
			first(d, JTextField.class, c -> true).setText(code);
			TestDialogs.button(d, "Weiter").doClick();
		});
	}

	@Test
	void declarationWithItsDocumentsIsSubmittedAndTheReceiptKept() throws Exception {
		// The securities register is committed first; the test then expects the submission to
		// carry two attachments.
		assertTrue(ProgramWindow.show(36, SecuritiesTablePanel.class).abrechnen()); // Wertschriftenverzeichnis
		// Showing page 36 replaced the upload page, so it is shown again before sending.
		page = ProgramWindow.show(56, UploadPanel.class);
		send("ABCD123");
		// Each DialogAnswer is created just before the step that raises its dialog: the print
		// note, then the preview, the file dialog and the final confirmation.
		DialogAnswer printNote = DialogAnswer.clicking("OK");
		assertTrue(printNote.message().contains("Quittung ausdrucken oder als PDF speichern"));
		File receipt = dir.resolve("Quittung.pdf").toFile();
		in(PrintPreviewDialog.class, d -> TestDialogs.button(d, "PDF speichern").doClick());
		TestDialogs.answerFileDialog(receipt);
		DialogAnswer done = DialogAnswer.clicking("OK");
		assertTrue(done.message().contains("erfolgreich abgeschlossen"));

		// A single submission is expected, so the first entry is read.
		EinreichungsServer.Einreichung submitted = server.getEingereicht().get(0);
		assertEquals("1.234.567", submitted.ident.get("PERSON_ID"));
		assertEquals("0", submitted.ident.get("CODE_BELEG"));
		assertEquals(2, submitted.anhaenge.size());
		assertTrue(submitted.bestaetigt);
		// The receipt stored in the declaration must be the file picked in the save dialog.
		assertEquals(receipt, TaxData.uploads.current().getReceipt().get().getFile().get());
		String text;
		try (PDDocument pdf = Loader.loadPDF(receipt)) {
			// Spaces are stripped because extracted PDF text may split words; the expected strings
			// below are written without spaces for that reason.
			text = new PDFTextStripper().getText(pdf).replace(" ", "");
		}
		// The receipt must show the running number the server returned, after a slash.
		assertTrue(text.contains("/" + submitted.quittung.get("laufnummer")), text);
		// Anspruch auf Verrechnungssteuer: 35 % des Ertrags der Rubrik A; das Einkommen ist die Position 600
		assertEquals("16800", submitted.quittung.get("anspruchVstRp"));
		assertEquals(String.valueOf(ValueStore.getValue(1, FormCode.pos_600)), submitted.quittung.get("steuerbaresEinkommen"));
		assertTrue(text.contains("Verrechnungssteuer168.00") && text.contains("Einkommen480"), text);
	}

	@Test
	void wrongIdentificationCodeIsRefusedByTheServer() throws Exception {
		// The register holds a different code for this address number, so the server refuses the
		// pair.
		send("falsch1");
		// Nein answers the refusal dialog; afterwards there must be no submission and no stored
		// receipt.
		DialogAnswer refused = DialogAnswer.clicking("Nein");
		assertTrue(refused.message().contains("Identifizierungs-Code passen nicht zusammen"));
		assertTrue(server.getEingereicht().isEmpty());
		assertTrue(TaxData.uploads.current().getReceipt().isEmpty());
	}
}
