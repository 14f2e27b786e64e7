package ch.beldador.et.aargau;

import javax.swing.SwingUtilities;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.et.lib.dialogs.AbstractFraMain;
import ch.beldador.et.tax.utils.AppSettings;

/**
 * Das Hauptfenster der Tests: das Programm, gestartet wie vom Benutzer ({@code neu}, README), einmal je
 * Testlauf; Updates sucht es auf diesem Rechner.
 */
public final class ProgramWindow {

	private ProgramWindow() {
	}

	/** Startet das Programm, wenn es noch nicht läuft, und wartet auf sein Hauptfenster. */
	public static synchronized MainFrame start() throws Exception {
		if (MainFrame.getInstance2() == null) {
			// A value set beforehand is kept; only when none is given does the update check go to
			// port 1 on the loopback address.
			if (System.getProperty("easytax.updateUrl") == null) {
				System.setProperty("easytax.updateUrl", "http://127.0.0.1:1/updates.xml");
			}
			AppSettings.instance = null; // die Einstellungen legt das Programm beim Start selbst an
			EasyTaxAG.main(new String[] {"neu"});
			long end = System.currentTimeMillis() + DialogAnswer.PATIENCE;
			// The frame can exist before it is showing, so both conditions are polled every 50 ms
			// until DialogAnswer.PATIENCE ms have passed.
			while (MainFrame.getInstance2() == null || !MainFrame.getInstance2().isShowing()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("kein Hauptfenster");
				}
				Thread.sleep(50);
			}
			SwingUtilities.invokeAndWait(() -> { }); // der Start ist fertig
		}
		return MainFrame.getInstance2();
	}

	/** Zeigt die Seite, wie das Hauptfenster sie zeigt (Kennung aus TaxDeclarationPages). */
	public static <T> T show(int pageId, Class<T> page) throws Exception {
		MainFrame frame = start();
		// The page id is narrowed to short. currentPanel is read only after the load has run on
		// the event thread.
		SwingUtilities.invokeAndWait(() -> frame.loadPanelById((short) pageId));
		return page.cast(AbstractFraMain.currentPanel);
	}
}
