/*
 * Starts the whole program window once and drives it through the Swing event thread: paging, new,
 * save and load, shortcuts, info dialogs, course lists, font size, form view, search and import,
 * exit with stored settings, the licence check on print and PDF, help, and updates. All tests
 * share the static frame and the static state of TaxData, AbstractFraMain, PanelRegistry,
 * AppSettings and the system properties, so several tests put back what they change. Dialogs are
 * answered through DialogAnswer or TestDialogs, which are set up before the action that opens
 * them. That action runs through invokeLater, so the test thread stays free to answer.
 */
package ch.beldador.et.aargau;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.et.ag.forms.FormPage;
import ch.beldador.et.ag.print.PrintOptionsPanel;
import ch.beldador.et.ag.unterjaehrig.UnterjaehrigPanel;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.dialogs.AbstractFraMain;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.dialogs.display.DisplayMode;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.dialogs.TestDialogs;
import ch.beldador.et.lib.SystemCommands;
import ch.beldador.et.lib.data.DataManager;
import ch.beldador.et.lib.dialogs.LaunchArgs;
import ch.beldador.et.lib.dialogs.SearchDialog;
import ch.beldador.et.lib.form.FormRenderer;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.kursliste.Kursliste;
import ch.beldador.et.lib.panels.PanelRegistry;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.tax.utils.FileDataSource;
import ch.beldador.et.tax.utils.TaxFormCodes;

import com.sun.net.httpserver.HttpServer;

/** Das Programm, wie es der Benutzer startet (README): Hauptfenster, Seiten, Datei-Menü, Formularansicht. */
class MainFrameTest {

	/**
	 * Because the field is static, JUnit gives the whole class one temporary folder, and every
	 * file the tests save or import goes there.
	 */
	@TempDir
	static Path dir;

	static MainFrame frame;

	@BeforeAll
	static void start() throws Exception {
		// Started once in BeforeAll; every test works on this same window, so data left by one
		// test can still be there in the next.
		frame = ProgramWindow.start();
	}

	@Test
	void startsWithItsMenusAndMovesForwardAndBack() throws Exception {
		assertTrue(frame.getJMenuBar().getMenuCount() >= 4);
		Class<?> first = AbstractFraMain.currentPanel.getClass();
		// Clicks run inside invokeAndWait, so the page change is finished before currentPanel is
		// read.
		SwingUtilities.invokeAndWait(() -> TestDialogs.button(frame.getContentPane(), "Weiter").doClick());
		assertNotEquals(first, AbstractFraMain.currentPanel.getClass());
		SwingUtilities.invokeAndWait(() -> TestDialogs.button(frame.getContentPane(), "Zurück").doClick());
		assertEquals(first, AbstractFraMain.currentPanel.getClass());
	}

	@Test
	void newDeclarationStartsEmptyAndTheSavedFileBringsTheDataBack() throws Exception {
		TaxData.CivilStatus.TaxpayerAddress.nachname = "Muster";
		File file = dir.resolve("Muster.etx").toFile();
		assertTrue(frame.writeFile(file));

		// newFile is queued with invokeLater, so the test thread stays free to find the
		// UnterjaehrigPanel dialog it opens and confirm it.
		SwingUtilities.invokeLater(() -> frame.newFile(false));
		DetailDialog shown = TestDialogs.dialogWith(UnterjaehrigPanel.class);
		SwingUtilities.invokeAndWait(() -> shown.btnOK.doClick());
		// An empty invokeAndWait waits until the work queued by the OK click has run before the
		// name is checked.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("", TaxData.CivilStatus.TaxpayerAddress.nachname);

		SwingUtilities.invokeAndWait(() -> frame.loadFile(file));
		assertEquals("Muster", TaxData.CivilStatus.TaxpayerAddress.nachname);
	}

	@Test
	void ctrlAltBShowsTheVestButton() throws Exception {
		// vestXmlButton is private in AbstractFraMain, so reflection reads it.
		java.lang.reflect.Field field = AbstractFraMain.class.getDeclaredField("vestXmlButton");
		field.setAccessible(true);
		JButton vest = (JButton) field.get(frame);
		// The key goes through the KeyboardFocusManager with Ctrl and Alt held, the same path a
		// real key press takes.
		SwingUtilities.invokeAndWait(() -> java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchKeyEvent(
				new KeyEvent(frame, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
						InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK, KeyEvent.VK_B, 'b')));
		assertTrue(vest.isVisible());
	}

	@Test
	void infoStoragePathAndSupportInformationAreShown() throws Exception {
		DialogAnswer info = DialogAnswer.clicking("OK");
		// Each answer is set up before its dialog is opened with invokeLater, and its message is
		// read afterwards.
		SwingUtilities.invokeLater(() -> frame.showInfo(null));
		assertTrue(info.message().contains("Version"));
		DialogAnswer storage = DialogAnswer.clicking("OK");
		SwingUtilities.invokeLater(() -> frame.showSysInfo(null));
		assertEquals("Speicherorte des Programms:", storage.message());
		DialogAnswer support = DialogAnswer.clicking("OK");
		SwingUtilities.invokeLater(() -> new ch.beldador.et.lib.dialogs.SupportInfoDialog());
		assertTrue(support.message().contains("Support"));
	}

	@Test
	void internetCourseListMenuSwitchesTheSearch() throws Exception {
		javax.swing.JMenuItem item = null;
		// Searches the components of every top-level menu by component name and stops after the
		// first menu that holds the item.
		for (int i = 0; i < frame.getJMenuBar().getMenuCount() && item == null; i++) {
			for (java.awt.Component c : frame.getJMenuBar().getMenu(i).getMenuComponents()) {
				if ("FraMain.InternetKL".equals(c.getName())) {
					item = (javax.swing.JMenuItem) c;
				}
			}
		}
		javax.swing.JMenuItem internet = item;
		boolean before = internet.isSelected();
		SwingUtilities.invokeAndWait(internet::doClick);
		// Each click flips whether Kursliste's selected list is the Internet list, checked in both
		// directions from whatever state the test found.
		assertEquals(!before, ch.beldador.et.lib.kursliste.Kursliste.getSelectedList() instanceof ch.beldador.et.lib.kursliste.KurslisteInternet);
		SwingUtilities.invokeAndWait(internet::doClick);
		assertEquals(before, ch.beldador.et.lib.kursliste.Kursliste.getSelectedList() instanceof ch.beldador.et.lib.kursliste.KurslisteInternet);
	}

	@Test
	void fontSizeAndPreviewFromTheToolbar() throws Exception {
		SwingUtilities.invokeAndWait(() -> DisplayMode.XL.getMenuItem().doClick());
		assertEquals(DisplayMode.XL.getScale(), AppUtils.fontScale, 0.001);
		SwingUtilities.invokeAndWait(() -> DisplayMode.NORMAL.getMenuItem().doClick());

		// Once dataFile is set, preview asks no save question and goes straight to the notice that
		// not all pages were visited.
		AbstractFraMain.dataFile = dir.resolve("gespeichert.etx").toFile(); // schon gespeichert: keine Rückfrage
		DialogAnswer notVisited = DialogAnswer.clicking("OK");
		SwingUtilities.invokeLater(() -> frame.showPreview(true));
		assertTrue(notVisited.message().contains("bis zum Programmende durchlaufen"));
		DetailDialog shown = TestDialogs.dialogWith(PrintOptionsPanel.class);
		// The 'Vorschau' button is only looked up, not clicked, to show that this is the preview
		// variant of the options dialog; Cancel then closes it.
		TestDialogs.button(shown.getContentPane(), "Vorschau");
		SwingUtilities.invokeAndWait(() -> shown.btnCancel.doClick());
	}

	@Test
	void formViewShowsTheFormsOfTheDeclaration() throws Exception {
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_010, 85000); // Lohn, wie ihn die Seite beim Verlassen schreibt
		SwingUtilities.invokeAndWait(() -> frame.setFormView(true));
		assertTrue(frame.isFormView());
		FormPage page = (FormPage) AbstractFraMain.currentPanel;
		// View mode 'V' must put a view into the page's scroll pane.
		SwingUtilities.invokeAndWait(() -> frame.setViewMode('V'));
		assertTrue(page.scrollPane.getViewport().getView() != null);
		SwingUtilities.invokeAndWait(() -> frame.setFormView(false));

		// fieldName and valueIndex are private in FormField, so reflection reads them.
		java.lang.reflect.Field name = FormRenderer.FormField.class.getDeclaredField("fieldName");
		java.lang.reflect.Field index = FormRenderer.FormField.class.getDeclaredField("valueIndex");
		name.setAccessible(true);
		index.setAccessible(true);
		List<String> shown = new ArrayList<>(); // was das Feld 010 im Formular "Einkommen" zeigt
		for (FormRenderer.FormField field : FormRenderer.findElement('E').section.fields) {
			if ("010".equals(name.get(field))) {
				// A negative valueIndex is raised to 0 for the lookup but kept in the text, so a
				// field without a valid index still shows up in the list.
				shown.add(AppUtils.normalizeLong(ValueStore.getTable()[1][Math.max(0, (int) index.get(field))]) + " @" + index.get(field));
			}
		}
		// Exactly one field 010 in form E may show the value, as 85'000, and it must use
		// ValueStore's index for 010.
		assertEquals(List.of("85'000 @" + ValueStore.getIndex("010")), shown);
	}

	/** Der Menüeintrag mit der Beschriftung, wie der Benutzer ihn sieht. */
	private static JMenuItem menuItem(String text) {
		// Compares the visible label against the components of each top-level menu and fails the
		// test when none matches.
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
			for (Component c : frame.getJMenuBar().getMenu(i).getMenuComponents()) {
				if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
					return (JMenuItem) c;
				}
			}
		}
		throw new AssertionError("kein Menüeintrag " + text);
	}

	/** Das Fenster der Klasse, sobald es offen ist. */
	private static <T extends Window> T showing(Class<T> type) throws InterruptedException {
		// Polls every 20 ms for up to DialogAnswer.PATIENCE milliseconds, because a window opened
		// through invokeLater appears only later.
		long end = System.currentTimeMillis() + DialogAnswer.PATIENCE;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					return type.cast(w);
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("kein " + type.getSimpleName());
	}

	/** Wählt im Suchdialog die Datei und bestätigt ihn. */
	private static void choose(File file) throws Exception {
		SearchDialog search = showing(SearchDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			// The file list is the view of the scroll pane at component 0 of the dialog; selecting
			// the file and pressing OK happen in one step on the event thread.
			JList<?> list = (JList<?>) ((JScrollPane) search.getContentPane().getComponent(0)).getViewport().getView();
			list.setSelectedValue(file, false);
			TestDialogs.button(search.getContentPane(), "OK").doClick();
		});
		// Lets the loading started by OK finish before the caller checks the data.
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** Datei des Vorjahres, wie sie EasyTax damals schrieb. */
	private static File earlierYearsFile() throws Exception {
		// Written as minimal EasyTax XML for canton AG, dated one year before the program's year,
		// with the first import extension.
		File file = dir.resolve("Vorjahr." + DataManager.getImportExtensions(0)[0]).toFile();
		Files.writeString(file.toPath(), "<EasyTax><Admin><FileCheck Kanton=\"AG\" Jahr=\"" + (AppUtils.getGlobals().getYear() - 1)
				+ "\"/><aPos/></Admin><Personen><Person Name=\"Vorjahr\" Vorname=\"Hans\" GebDatum=\"01.02.1970\"/>"
				+ "<Zivilstand Art=\"1\"/><Unterj/><Rueckfragen/><Bevollmaechtigter/><Wohnsituation Art=\"1\"/></Personen><Abschluss><Einreichen/></Abschluss></EasyTax>");
		return file;
	}

	@Test
	void searchOpensTheDeclarationFoundInTheUsersFolderAndAsksOnlyToLeaveTheExampleMode() throws Exception {
		TaxData.CivilStatus.TaxpayerAddress.nachname = "Gefunden";
		File file = dir.resolve("Gefunden." + DataManager.getExtension(0)).toFile();
		assertTrue(frame.writeFile(file));
		String home = System.getProperty("user.home");
		// The search is meant to find files in the user's folder, so user.home points at the
		// temporary folder until finally restores it.
		System.setProperty("user.home", dir.toString());
		try {
			DataManager.setExampleMode(true);
			// In example mode, 'Suchen...' first asks whether to leave it; answering 'Nein' keeps
			// the mode, and the test then switches it off itself.
			DialogAnswer leave = DialogAnswer.clicking("Nein");
			SwingUtilities.invokeAndWait(menuItem("Suchen...")::doClick);
			assertEquals("Möchten Sie den Beispielmodus beenden?", leave.message());
			DataManager.setExampleMode(false);

			TaxData.CivilStatus.TaxpayerAddress.nachname = "geändert"; // ohne Lizenz wird nicht gespeichert: keine Frage
			assertFalse(frame.hasUnsavedChanges());
			// invokeLater, because the search dialog that opens is answered by choose from this
			// thread.
			SwingUtilities.invokeLater(menuItem("Suchen...")::doClick);
			choose(file);
			assertEquals("Gefunden", TaxData.CivilStatus.TaxpayerAddress.nachname);
			// Opening a found file makes it the current data file.
			assertEquals(file, AbstractFraMain.dataFile);
		} finally {
			System.setProperty("user.home", home);
		}
	}

	@Test
	void importTakesOverTheChosenFileOfTheYearBefore() throws Exception {
		File file = earlierYearsFile();
		SwingUtilities.invokeLater(menuItem("Importieren...")::doClick);
		DetailDialog shown = TestDialogs.dialogWith(FileDataSource.class);
		SwingUtilities.invokeLater(() -> TestDialogs.button(shown.getContentPane(), "Datei wählen...").doClick());
		TestDialogs.answerFileDialog(file);
		SwingUtilities.invokeAndWait(shown.btnOK::doClick);
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("Vorjahr", TaxData.CivilStatus.TaxpayerAddress.nachname);
		// After an import, dataFile stays null while importFile keeps the chosen file.
		assertEquals(null, AbstractFraMain.dataFile);
		assertEquals(file, AbstractFraMain.importFile); // das nächste "Importieren..." beginnt in ihrem Ordner
	}

	@Test
	void searchForImportListsOnlyTheYearBeforeAndTakesItOver() throws Exception {
		File file = earlierYearsFile();
		File current = dir.resolve("Diesjahr." + DataManager.getExtension(0)).toFile();
		assertTrue(frame.writeFile(current));
		SwingUtilities.invokeAndWait(() -> frame.loadFile(current)); // die offene Erklärung dieses Jahres
		assertEquals(current, AbstractFraMain.dataFile);
		String home = System.getProperty("user.home");
		System.setProperty("user.home", dir.toString());
		try {
			SwingUtilities.invokeLater(menuItem("Suchen (Import)...")::doClick);
			SearchDialog search = showing(SearchDialog.class);
			JList<?> list = (JList<?>) ((JScrollPane) search.getContentPane().getComponent(0)).getViewport().getView();
			// Only last year's file is listed, although this year's saved file lies in the same
			// folder.
			assertEquals(1, list.getModel().getSize());
			choose(file);
			DetailDialog shown = TestDialogs.dialogWith(FileDataSource.class);
			SwingUtilities.invokeAndWait(shown.btnOK::doClick);
			SwingUtilities.invokeAndWait(() -> { });
			assertEquals("Vorjahr", TaxData.CivilStatus.TaxpayerAddress.nachname);
			assertEquals(null, AbstractFraMain.dataFile); // Speichern überschreibt die zuvor offene Erklärung nicht
		} finally {
			System.setProperty("user.home", home);
		}
	}

	@Test
	@SuppressWarnings("removal")
	void exitStoresTheSettingsForTheNextStart() throws Exception {
		// The settings file is copied first and is restored or deleted in finally, so the test
		// does not leave its settings behind.
		File ini = AppSettings.instance.getSettingsFile();
		byte[] before = ini.exists() ? Files.readAllBytes(ini.toPath()) : null;
		AbstractFraMain.dataFile = dir.resolve("Zuletzt.etx").toFile();
		SwingUtilities.invokeAndWait(() -> DisplayMode.XL.getMenuItem().doClick());
		String scale = "" + AppUtils.fontScale;
		System.setSecurityManager(new SecurityManager() { // das Programm endet hier nicht, der Test läuft weiter
			@Override
			public void checkPermission(java.security.Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				// Throwing here stops System.exit from ending the JVM; the exception comes back as
				// the cause of the InvocationTargetException raised by invokeAndWait.
				throw new SecurityException("Programmende");
			}
		});
		try {
			SwingUtilities.invokeAndWait(menuItem("Beenden")::doClick);
		} catch (java.lang.reflect.InvocationTargetException e) {
			assertEquals("Programmende", e.getCause().getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		java.util.Properties stored = new java.util.Properties();
		try (java.io.InputStream in = Files.newInputStream(ini.toPath())) {
			stored.load(in);
		} finally {
			if (before == null) {
				Files.delete(ini.toPath());
			} else {
				Files.write(ini.toPath(), before);
			}
			java.lang.reflect.Field instance = AbstractFraMain.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, frame); // das geschlossene Hauptfenster dient den übrigen Tests weiter
			SwingUtilities.invokeAndWait(() -> {
				frame.setVisible(true);
				DisplayMode.NORMAL.getMenuItem().doClick();
			});
		}
		// The stored properties must hold the data file and the font scale that were set before
		// exit, under DataFile and Schriftgrad.
		assertEquals(AbstractFraMain.dataFile.toString(), stored.getProperty("DataFile"));
		assertEquals(scale, stored.getProperty("Schriftgrad"));
	}

	@Test
	void printAndPdfStayBehindTheLicenceAndOpenTheirOptions() throws Exception {
		// Without a licence, print, PDF and preview are all disabled.
		assertFalse(menuItem("Drucken").isEnabled() || menuItem("PDF-Datei erstellen...").isEnabled() || frame.previewAction.isEnabled());
		AbstractFraMain.dataFile = dir.resolve("gespeichert.etx").toFile();
		// The visited set is copied so that the end of the test can restore it exactly.
		BitSet visited = (BitSet) PanelRegistry.visited.clone();
		PanelRegistry.visited.clear();
		DialogAnswer notVisited = DialogAnswer.clicking("Nein");
		SwingUtilities.invokeAndWait(frame::exportPdf);
		// With no page visited, the PDF export stops with a hint, which is answered with 'Nein'.
		assertTrue(notVisited.message().startsWith("Um als PDF speichern zu können"));

		// Marking every panel visited and none incomplete lets the PDF options dialog open.
		PanelRegistry.visited.set(0, PanelRegistry.panels.size());
		PanelRegistry.incomplete.clear();
		SwingUtilities.invokeLater(frame::exportPdf);
		DetailDialog pdf = TestDialogs.dialogWith(PrintOptionsPanel.class);
		assertFalse(TestDialogs.panel(pdf, PrintOptionsPanel.class).printEnabled); // gibt die PDF-Datei aus
		SwingUtilities.invokeAndWait(pdf.btnCancel::doClick);

		SwingUtilities.invokeLater(frame::printForm);
		DetailDialog print = TestDialogs.dialogWith(PrintOptionsPanel.class);
		assertEquals("Drucken", print.btnOK.getText());
		SwingUtilities.invokeAndWait(print.btnCancel::doClick);
		PanelRegistry.visited.clear();
		PanelRegistry.visited.or(visited);
	}

	@Test
	void estaOptionSwitchesTheBarcodeScanOfAddedDocuments() throws Exception {
		JMenuItem esta = menuItem("eStA-Barcodes automatisch einlesen");
		assertTrue(esta.isSelected() && AppSettings.instance.isDebug()); // Einstellung "EstaActive" fehlt: eingeschaltet
		SwingUtilities.invokeAndWait(esta::doClick);
		// The menu item switches the setting that isDebug reports; the second click switches it
		// back for the later tests.
		assertFalse(AppSettings.instance.isDebug());
		SwingUtilities.invokeAndWait(esta::doClick);
		assertTrue(AppSettings.instance.isDebug());
	}

	@Test
	void f1OpensTheHelpPageOfTheCurrentPage() throws Exception {
		List<String> opened = new ArrayList<>();
		// Collects the messages logged through SystemCommands' logger, where the failure to open
		// the help file is reported.
		Handler log = new Handler() {
			@Override
			public void publish(LogRecord record) {
				opened.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		Logger.getLogger(SystemCommands.class.getName()).addHandler(log);
		try {
			// F1 is dispatched straight to the root pane rather than through the focus manager.
			SwingUtilities.invokeAndWait(() -> frame.getRootPane().dispatchEvent(new KeyEvent(frame.getRootPane(),
					KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED)));
			// The help file is expected at Hilfe/hilfe<helpNr>.html under the jar path; the test
			// expects the log entry that it cannot be opened.
			assertEquals(List.of("Kann nicht geöffnet werden: " + AppUtils.getJarPath() + "Hilfe" + File.separator + "hilfe"
					+ AbstractFraMain.currentPanel.helpNr + ".html"), opened);
		} finally {
			Logger.getLogger(SystemCommands.class.getName()).removeHandler(log);
		}
	}

	@Test
	void updateCheckReportsAnUnreachableServerAndReadsTheUpdateDescriptor() throws Exception {
		// Before the URL is replaced, the check finds no server and asks a question, which is
		// answered with 'Nein'.
		DialogAnswer unreachable = DialogAnswer.clicking("Nein");
		SwingUtilities.invokeLater(menuItem("Update...")::doClick);
		assertTrue(unreachable.message().contains("keine Verbindung zum Updateserver"));

		// The version is held in an array so that the handler lambda sees the value changed later
		// in the test.
		String[] version = {"2020.0.0"};
		// A local HTTP server on a free port (0) serves the update descriptor; easytax.updateUrl
		// is pointed at it and restored in finally.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/updates.xml", exchange -> {
			byte[] body = ("<updateDescriptor><entry newVersion=\"" + version[0] + "\" fileName=\"easytax.exe\"/></updateDescriptor>").getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String url = System.getProperty("easytax.updateUrl");
		System.setProperty("easytax.updateUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/updates.xml");
		try {
			DialogAnswer noUpdater = DialogAnswer.clicking("OK"); // ohne Installation kein Update-Assistent
			SwingUtilities.invokeLater(menuItem("Update...")::doClick);
			assertTrue(noUpdater.message().startsWith("Update fehlgeschlagen."));
			version[0] = AppSettings.instance.getVersion().toString(); // die Version des Programms selbst
			DialogAnswer none = DialogAnswer.clicking("OK");
			SwingUtilities.invokeLater(menuItem("Update...")::doClick);
			assertEquals("Es steht momentan kein Update zur Verfügung.", none.message());
		} finally {
			System.setProperty("easytax.updateUrl", url);
			server.stop(0);
		}
	}

	@Test
	void autoUpdateMenuShowsOnTheVersionCheckPage() throws Exception {
		// Page 61 holds the autoUpdateCheck box, which follows the menu item.
		SwingUtilities.invokeAndWait(() -> frame.loadPanelById((short) 61));
		AbstractButton shown = (AbstractButton) TestDialogs.field(AbstractFraMain.currentPanel, "autoUpdateCheck");
		assertTrue(frame.isAutoUpdateEnabled() && shown.isSelected()); // Einstellung "Autoupdate" fehlt: eingeschaltet
		SwingUtilities.invokeAndWait(frame.autoUpdateItem::doClick);
		// One click turns off both the setting and the page's box; the second click turns them
		// back on.
		assertFalse(frame.isAutoUpdateEnabled() || shown.isSelected());
		SwingUtilities.invokeAndWait(frame.autoUpdateItem::doClick);
	}

	@Test
	void offlineCourseListFromTheStartArgumentsIsUsed() throws Exception {
		JMenuItem offline = menuItem("Offline-Kursliste");
		assertFalse(offline.isVisible()); // ohne "-offline -kursliste=<Datei>" gestartet
		File list = dir.resolve("kursliste.csv").toFile();
		// One crypto line in the course list format; XBT is the key that getKrypto is expected to
		// hold afterwards.
		Files.writeString(list.toPath(), "K;XBT;BTC;7000;1\n");
		LaunchArgs.parse(new String[] {"-offline", "-kursliste=" + list});
		try {
			SwingUtilities.invokeAndWait(() -> frame.setPrintEnabled(true)); // wie beim Start mit diesen Argumenten
			assertTrue(offline.isVisible() && offline.isSelected());
			assertTrue(Kursliste.getOfflineList().getKrypto().containsKey("XBT"));
			SwingUtilities.invokeAndWait(offline::doClick);
			// Clicking the item switches the offline list off, so its crypto entry disappears.
			assertFalse(Kursliste.getOfflineList().getKrypto().containsKey("XBT"));
		} finally {
			// Parsing 'neu' replaces the offline arguments, so the later tests start without them.
			LaunchArgs.parse(new String[] {"neu"});
			SwingUtilities.invokeAndWait(() -> frame.setPrintEnabled(false));
		}
	}
}
