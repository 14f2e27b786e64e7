package ch.beldador.et.aargau;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JButton;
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

/** Das Programm, wie es der Benutzer startet (README): Hauptfenster, Seiten, Datei-Menü, Formularansicht. */
class MainFrameTest {

	@TempDir
	static Path dir;

	static MainFrame frame;

	@BeforeAll
	static void start() throws Exception {
		if (MainFrame.getInstance2() == null) {
			System.setProperty("easytax.updateUrl", "http://127.0.0.1:1/updates.xml"); // Updates: dieser Rechner
			EasyTaxAG.main(new String[] {"neu"});
		}
		long end = System.currentTimeMillis() + DialogAnswer.PATIENCE;
		while ((frame = MainFrame.getInstance2()) == null || !frame.isShowing()) {
			assertTrue(System.currentTimeMillis() < end, "kein Hauptfenster");
			Thread.sleep(50);
		}
	}

	@Test
	void startsWithItsMenusAndMovesForwardAndBack() throws Exception {
		assertTrue(frame.getJMenuBar().getMenuCount() >= 4);
		Class<?> first = AbstractFraMain.currentPanel.getClass();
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

		SwingUtilities.invokeLater(() -> frame.newFile(false));
		DetailDialog shown = TestDialogs.dialogWith(UnterjaehrigPanel.class);
		SwingUtilities.invokeAndWait(() -> shown.btnOK.doClick());
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("", TaxData.CivilStatus.TaxpayerAddress.nachname);

		SwingUtilities.invokeAndWait(() -> frame.loadFile(file));
		assertEquals("Muster", TaxData.CivilStatus.TaxpayerAddress.nachname);
	}

	@Test
	void ctrlAltBShowsTheVestButton() throws Exception {
		java.lang.reflect.Field field = AbstractFraMain.class.getDeclaredField("vestXmlButton");
		field.setAccessible(true);
		JButton vest = (JButton) field.get(frame);
		SwingUtilities.invokeAndWait(() -> java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchKeyEvent(
				new KeyEvent(frame, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
						InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK, KeyEvent.VK_B, 'b')));
		assertTrue(vest.isVisible());
	}

	@Test
	void infoStoragePathAndSupportInformationAreShown() throws Exception {
		DialogAnswer info = DialogAnswer.clicking("OK");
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
		assertEquals(!before, ch.beldador.et.lib.kursliste.Kursliste.getSelectedList() instanceof ch.beldador.et.lib.kursliste.KurslisteInternet);
		SwingUtilities.invokeAndWait(internet::doClick);
		assertEquals(before, ch.beldador.et.lib.kursliste.Kursliste.getSelectedList() instanceof ch.beldador.et.lib.kursliste.KurslisteInternet);
	}

	@Test
	void fontSizeAndPreviewFromTheToolbar() throws Exception {
		SwingUtilities.invokeAndWait(() -> DisplayMode.XL.getMenuItem().doClick());
		assertEquals(DisplayMode.XL.getScale(), AppUtils.fontScale, 0.001);
		SwingUtilities.invokeAndWait(() -> DisplayMode.NORMAL.getMenuItem().doClick());

		AbstractFraMain.dataFile = dir.resolve("gespeichert.etx").toFile(); // schon gespeichert: keine Rückfrage
		DialogAnswer notVisited = DialogAnswer.clicking("OK");
		SwingUtilities.invokeLater(() -> frame.showPreview(true));
		assertTrue(notVisited.message().contains("bis zum Programmende durchlaufen"));
		DetailDialog shown = TestDialogs.dialogWith(PrintOptionsPanel.class);
		TestDialogs.button(shown.getContentPane(), "Vorschau");
		SwingUtilities.invokeAndWait(() -> shown.btnCancel.doClick());
	}

	@Test
	void formViewShowsTheFormsOfTheDeclaration() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.setFormView(true));
		assertTrue(frame.isFormView());
		FormPage page = (FormPage) AbstractFraMain.currentPanel;
		SwingUtilities.invokeAndWait(() -> frame.setViewMode('V'));
		assertTrue(page.scrollPane.getViewport().getView() != null);
		SwingUtilities.invokeAndWait(() -> frame.setFormView(false));
	}
}
