/*
 * Shows the start pages through the main window and checks their texts, the example mode and the
 * update check. versionCheck serves a given update descriptor from a local HTTP server and points
 * the program at it through system properties. It then opens the version check page and waits for
 * the result label on that page. The finally block stops the server and removes the properties, so
 * each call starts clean.
 */
package ch.beldador.et.ag.unterjaehrig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.data.DataManager;
import ch.beldador.et.lib.dialogs.AbstractFraMain;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.dialogs.TestDialogs;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.aargau.MainFrame;
import ch.beldador.et.lib.panels.PanelRegistry;

class StartPagesTest {

	/** Die Seite, wie sie das Hauptfenster zeigt. */
	private static <T> T show(int pageId, Class<T> page) throws Exception {
		MainFrame frame = ProgramWindow.start();
		SwingUtilities.invokeAndWait(() -> frame.loadPanelById((short) pageId));
		// Casts whatever panel is now current in the main window, so a wrong page class fails with
		// ClassCastException.
		return page.cast(AbstractFraMain.currentPanel);
	}

	/** Die Seite, wie sie der Update-Dienst mit dem gegebenen Inhalt beantwortet. */
	private static String versionCheck(String descriptor) throws Exception {
		// Port 0 lets the system pick a free port on the loopback address; the chosen port is read
		// back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/updates.xml", exchange -> {
			byte[] body = descriptor.getBytes(StandardCharsets.UTF_8);
			// An empty descriptor answers 404 with length -1, meaning no body; the empty array
			// written afterwards adds nothing.
			exchange.sendResponseHeaders(descriptor.isEmpty() ? 404 : 200, descriptor.isEmpty() ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.setProperty("easytax.updateUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/updates.xml");
		// The installed version is fixed at 2019.1.0, so the descriptors below are compared
		// against it.
		System.setProperty("install4j.appVersion", "2019.1.0");
		try {
			ProgramWindow.start().autoUpdateItem.setSelected(true);
			show(2, BedienungshinweisePage.class);
			// Page 2 comes first, so page 61 is entered from another page with automatic updates
			// switched on.
			VersionCheckPage page = show(61, VersionCheckPage.class);
			assertTrue(page.autoUpdateCheck.isSelected());
			try {
				// Waits for the background check. A failed request surfaces as ExecutionException,
				// which is ignored because the page reports the failure in its label.
				page.check.get();
			} catch (ExecutionException noAnswer) {
				// die Seite meldet es selbst
			}
			// das Ergebnis zeigt die Seite erst nach der Antwort, auf dem Event-Thread
			long end = System.currentTimeMillis() + ch.beldador.compos.DialogAnswer.PATIENCE;
			// Polls until the label no longer shows the waiting text or DialogAnswer.PATIENCE has
			// passed, and returns whatever the label shows at that point.
			while (System.currentTimeMillis() < end && page.resultLabel.getText().startsWith("Die Version wird")) {
				Thread.sleep(20);
			}
			return page.resultLabel.getText();
		} finally {
			server.stop(0);
			System.clearProperty("easytax.updateUrl");
			System.clearProperty("install4j.appVersion");
		}
	}

	@Test
	void versionCheckAsksTheUpdateService() throws Exception {
		// Of the two entries only 2019.2.0 is newer than 2019.1.0, so it is the one reported, with
		// its file name.
		assertEquals("<html>Es steht eine neuere Version zur Verfügung: Version 2019.2.0 (EasyTaxAG_2019_2.exe).<br>"
				+ "Wählen Sie im Menü \"Datei\" den Eintrag \"Update...\".</html>",
				versionCheck("<updateDescriptor><entry newVersion=\"2019.0.5\" fileName=\"alt.exe\"/>"
						+ "<entry newVersion=\"2019.2.0\" fileName=\"EasyTaxAG_2019_2.exe\"/></updateDescriptor>"));
		// An entry equal to the installed version counts as current.
		assertEquals("Sie verwenden die aktuelle Version von EasyTax (2019.1.0).",
				versionCheck("<updateDescriptor><entry newVersion=\"2019.1.0\" fileName=\"EasyTaxAG.exe\"/></updateDescriptor>"));
		assertTrue(versionCheck("").startsWith("<html>Die Version konnte nicht überprüft werden."));

		VersionCheckPage page = show(61, VersionCheckPage.class);
		// Switching off automatic updates must clear the page's check box.
		page.setAutoUpdate(false);
		assertFalse(page.autoUpdateCheck.isSelected());
	}

	@Test
	void examplesOpenInExampleMode() throws Exception {
		MainFrame frame = ProgramWindow.start();
		TaxData.reset();
		// Cleared so the test can check that loading an example leaves the data file unset.
		AbstractFraMain.dataFile = null;
		BeispielePage page = show(3, BeispielePage.class);
		assertFalse(page.examplePanel.isVisible());
		// The example buttons stay hidden until this check box is clicked.
		SwingUtilities.invokeAndWait(() -> page.endExampleCheck.doClick());
		assertTrue(page.examplePanel.isVisible());
		SwingUtilities.invokeAndWait(() -> page.exampleButtons[2].doClick());

		assertTrue(DataManager.isExampleMode());
		assertEquals("Zofingen", TaxData.CivilStatus.TaxpayerAddress.municipality);
		assertTrue(TaxData.CivilStatus.isMarried());
		// After loading an example, the main window is back at the first page.
		assertEquals(0, AbstractFraMain.currentPanelIndex);
		assertEquals(null, AbstractFraMain.dataFile);

		BeispielePage again = show(3, BeispielePage.class);
		assertTrue(again.endExampleCheck.isSelected());
		// Queued because answering No opens the modal period dialog, which is then confirmed with
		// OK.
		SwingUtilities.invokeLater(() -> again.noRadio.doClick());
		DetailDialog period = TestDialogs.dialogWith(UnterjaehrigPanel.class);
		SwingUtilities.invokeAndWait(() -> period.btnOK.doClick());
		// An empty task flushes the event queue, so everything queued by OK has run before the
		// checks.
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse(frame.isExampleMode());
		assertEquals("", TaxData.CivilStatus.TaxpayerAddress.municipality);
	}

	@Test
	void startPagesShowTheirTexts() throws Exception {
		assertTrue(show(1, WillkommenPage.class).textPane.getText().contains("Willkommen bei EasyTax 2019"));
		assertTrue(show(2, BedienungshinweisePage.class).textPane.getText().contains("Gelb markierte Felder"));
		assertTrue(show(4, DeklarationspflichtPage.class).textPane.getText().contains("Wohnsitz im Kanton Aargau am 31.12.2019"));
		assertEquals(PanelRegistry.indexOf((short) 4), AbstractFraMain.currentPanelIndex);
	}
}
