/*
 * Drives the inheritance-type dialog the way a user would. A helper thread polls the open windows
 * until the dialog shows, then runs the test's clicks on the event thread, while the test thread
 * builds the dialog there. Any failure in the clicks is carried back and rethrown on the test
 * thread. The tests check that the property question must be answered before OK is enabled, that
 * the distributed choice needs a "no" answer, and that getResult gives 3 for undistributed, 2 for
 * distributed and -1 after cancel.
 */
package ch.beldador.et.ag.inheritance;

import static ch.beldador.et.lib.dialogs.TestDialogs.button;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.et.tax.utils.TestApp;

class InheritanceTypeDialogTest {

	@BeforeEach
	void settings() {
		TestApp.settings();
	}

	/** Öffnet den Dialog wie die Erbschaftsmaske (Hilfeseite 17); {@code user} wählt wie ein Benutzer. */
	static InheritanceTypeDialog open(Consumer<InheritanceTypeDialog> user) throws Exception {
		// Slot for a failure in the user action so the test thread can rethrow it; it is a
		// one-element array because the lambdas need an effectively final reference.
		Throwable[] failed = new Throwable[1];
		Thread thread = new Thread(() -> {
			try {
				InheritanceTypeDialog shown = null;
				// Polls every 20 ms over all open windows until a showing InheritanceTypeDialog
				// appears, since the dialog is created by another thread and no reference is
				// handed over.
				while (shown == null) {
					Thread.sleep(20);
					for (Window w : Window.getWindows())
						if (w instanceof InheritanceTypeDialog && w.isShowing()) shown = (InheritanceTypeDialog) w;
				}
				InheritanceTypeDialog dialog = shown;
				SwingUtilities.invokeAndWait(() -> {
					try {
						user.accept(dialog);
					} catch (Throwable t) {
						// The failure is kept and the dialog disposed so it does not stay open
						// after the user action broke off.
						failed[0] = t;
						dialog.dispose();
					}
				});
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// Daemon, so a helper still polling for a dialog that never shows does not keep the JVM
		// alive after the tests.
		thread.setDaemon(true);
		// Started before the dialog is built, so it is already polling when the dialog appears.
		thread.start();
		InheritanceTypeDialog[] dialog = new InheritanceTypeDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new InheritanceTypeDialog(17));
		// Waits at most 10 seconds for the helper before the failure slot is read.
		thread.join(10000);
		// Errors, which include failed JUnit assertions inside the user action, are rethrown
		// unchanged so they count as test failures; any other throwable is wrapped.
		if (failed[0] instanceof Error) throw (Error) failed[0];
		if (failed[0] != null) throw new IllegalStateException(failed[0]);
		return dialog[0];
	}

	@Test
	void undistributedEstateIsChosenAfterThePropertyQuestion() throws Exception {
		boolean[] okBeforeAnswer = new boolean[1];
		InheritanceTypeDialog dialog = open(d -> {
			// Read before any answer, to show that OK starts disabled.
			okBeforeAnswer[0] = button(d, "OK").isEnabled();
			d.neinBox.doClick();
			button(d, "unverteilt").doClick();
			assertEquals(InheritanceTypeDialog.DISTRIBUTION_HINT, d.descriptionArea.getText());
			button(d, "OK").doClick();
		});
		assertFalse(okBeforeAnswer[0]);
		assertEquals(3, dialog.getResult());
	}

	@Test
	void distributedInheritanceIsOnlyOfferedWithoutProperty() throws Exception {
		boolean[] offered = new boolean[2];
		InheritanceTypeDialog dialog = open(d -> {
			d.jaBox.doClick();
			offered[0] = button(d, "verteilt").isEnabled();
			d.neinBox.doClick();
			offered[1] = button(d, "verteilt").isEnabled();
			assertFalse(d.jaBox.isSelected());
			button(d, "verteilt").doClick();
			assertEquals(InheritanceTypeDialog.ERBANFALL_HINT, d.descriptionArea.getText());
			button(d, "OK").doClick();
		});
		assertFalse(offered[0]);
		assertTrue(offered[1]);
		assertEquals(2, dialog.getResult());

		// A second, fresh dialog closed with the cancel button reports -1.
		assertEquals(-1, open(d -> button(d, "Abbrechen").doClick()).getResult());
	}
}
