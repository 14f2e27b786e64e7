package ch.beldador.et.ag.child;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Collections;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import ch.beldador.et.ag.unterjaehrig.WillkommenPage;
import ch.beldador.et.lib.dialogs.AbstractFraMain;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.dialogs.TestDialogs;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.panels.PanelRegistry;
import ch.beldador.et.lib.wizard.WizardPageDefinition;

/** Zeigt die Seiten des Schritts "Personen" im Hauptfenster des Programms und verlässt sie wie "Weiter". */
final class Pages {

	private Pages() {
	}

	/** Die Seite, neu aufgebaut, wie sie das Hauptfenster zeigt. */
	static <T> T show(int pageId, Class<T> page) throws Exception {
		// Going through page 1 first makes the requested page load anew instead of being reused.
		ProgramWindow.show(1, WillkommenPage.class);
		return ProgramWindow.show(pageId, page);
	}

	/** Meldet eine Seite eines späteren Schritts an, ohne sie zu zeigen. */
	static byte register(int pageId) {
		// A definition is added only when the id is missing, so repeated calls return the same
		// index.
		if (PanelRegistry.indexOf((short) pageId) < 0) {
			PanelRegistry.panels.add(new WizardPageDefinition((short) pageId, (byte) 0, (byte) 0, (byte) 0, 0,
					WillkommenPage.class, "", new String[0], new String[0], Collections.emptySet()));
		}
		return PanelRegistry.indexOf((short) pageId);
	}

	/** Verlässt die gezeigte Seite mit "Weiter": die Seite übernimmt ihre Eingaben. */
	static boolean leave() {
		// commitPanel validates and saves as for "Weiter" only while the forward action is set.
		ActionSets.setAction(ActionSets.ActionId.FWD);
		try {
			return AbstractFraMain.commitPanel();
		} finally {
			// The action is reset even when the commit throws, so later page changes are not
			// treated as "Weiter".
			ActionSets.setAction(ActionSets.ActionId.DEFAULT);
		}
	}

	/** Klickt auf dem Event-Thread. */
	static void click(javax.swing.AbstractButton button) throws Exception {
		// invokeAndWait returns only after the listeners have run. A modal dialog opened by the
		// click keeps it blocked until the dialog is closed.
		SwingUtilities.invokeAndWait(button::doClick);
	}

	/**
	 * Füllt den nächsten Dialog der Seite aus, sobald er sich zeigt, und bestätigt ihn mit OK; nimmt
	 * der Dialog die Eingaben nicht an, wird er abgebrochen.
	 */
	static Thread answer(Consumer<Container> user) {
		Thread thread = new Thread(() -> {
			try {
				// The dialog is polled every 20 ms for at most PATIENCE. If none appears in that
				// time, the thread ends without doing anything.
				long end = System.currentTimeMillis() + ch.beldador.compos.DialogAnswer.PATIENCE;
				while (System.currentTimeMillis() < end) {
					for (Window window : Window.getWindows()) {
						if (window instanceof DetailDialog && window.isShowing()) {
							DetailDialog dialog = (DetailDialog) window;
							SwingUtilities.invokeAndWait(() -> {
								user.accept(dialog.getContentPane());
								dialog.btnOK.doClick();
								// If the dialog rejects the input it stays open, and cancelling it
								// releases the click that is blocked behind it.
								if (dialog.isShowing()) {
									dialog.btnCancel.doClick();
								}
							});
							return;
						}
					}
					Thread.sleep(20);
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// As a daemon, a thread still waiting cannot keep the JVM alive after the tests.
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	/** Das Feld der Seite mit dem Namen, den ihm setNames() gibt. */
	static <T extends Component> T named(Container root, String name) {
		return TestDialogs.find(root, name);
	}
}
