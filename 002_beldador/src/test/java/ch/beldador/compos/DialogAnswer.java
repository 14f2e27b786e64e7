package ch.beldador.compos;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Window;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Beantwortet den nächsten Meldungsdialog wie ein Benutzer: merkt sich Titel und Meldung
 * und klickt die Schaltfläche mit der gegebenen Beschriftung.
 */
public final class DialogAnswer extends Thread {

	private final String button;
	private final AtomicReference<MessageDialog> shown = new AtomicReference<>();

	/** Dialoge, die schon vorher offen waren (z.B. von einem früheren Test liegen geblieben) */
	private final java.util.List<Window> before = new java.util.ArrayList<>();

	/**
	 * Takes a snapshot of the dialogs already showing before the thread starts, so a dialog left
	 * over from an earlier test is never answered.
	 */
	private DialogAnswer(String button) {
		this.button = button;
		// Daemon, so an answerer that is still waiting never keeps the JVM alive after the tests
		// end.
		setDaemon(true);
		for (Window window : Window.getWindows()) {
			if (window instanceof MessageDialog && window.isShowing()) {
				before.add(window);
			}
		}
	}

	/** Beantwortet den nächsten Dialog mit der Schaltfläche {@code button}. */
	public static DialogAnswer clicking(String button) {
		DialogAnswer answer = new DialogAnswer(button);
		answer.start();
		return answer;
	}

	/**
	 * Führt eine Prüfung aus, die mit einer Meldung scheitern muss, und bestätigt die Meldung.
	 *
	 * @return die Meldung
	 */
	public static String rejecting(BooleanSupplier check) throws InterruptedException {
		// Starts before the check, because the check opens a modal dialog and only returns once
		// something clicks it.
		DialogAnswer answer = clicking("OK");
		assertFalse(check.getAsBoolean());
		return answer.message();
	}

	/** Verlässt das Feld; seine Prüfung muss die Eingabe mit einer Meldung zurückweisen. */
	public static String rejectedInput(JComponent field) throws InterruptedException {
		return rejecting(() -> field.getInputVerifier().shouldYieldFocus(field));
	}

	/**
	 * So lange wartet ein Benutzer höchstens auf den Dialog: unter Last (volle Testläufe) kann schon das
	 * Aufbauen der Maske vor dem Dialog viele Sekunden dauern; erscheint er nie, scheitert der Test vor
	 * seiner Zeitgrenze (60 s) mit einer Meldung statt an einem offenen modalen Dialog.
	 */
	public static final long PATIENCE = 45000;

	@Override
	public void run() {
		long end = System.currentTimeMillis() + PATIENCE;
		try {
			// gesucht und geklickt wird auf dem Event-Thread: erst dort ist der Dialog fertig aufgebaut
			// (seine Schaltflächen gesetzt), wenn er sich zeigt
			while (System.currentTimeMillis() < end) {
				// invokeAndWait still gets through while a modal dialog is open, because the
				// dialog keeps pumping the event queue.
				SwingUtilities.invokeAndWait(this::answer);
				if (shown.get() != null) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (InterruptedException | java.lang.reflect.InvocationTargetException e) {
			// Interruption or a failure in answer() ends the wait quietly. message() then returns
			// null.
			return;
		}
	}

	/**
	 * Dialoge, die schon ein Benutzer beantwortet: bis sein Klick ankommt, zeigt sich der Dialog noch, und ein
	 * zweiter, der auf den nächsten Dialog wartet, darf ihn nicht auch nehmen (nur auf dem Event-Thread benutzt).
	 */
	private static final java.util.Set<Window> ANSWERED = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

	/** Beantwortet den Dialog, der sich zeigt (auf dem Event-Thread). */
	private void answer() {
		for (Window window : Window.getWindows()) {
			// ein Dialog ohne Schaltflächen wird noch aufgebaut
			java.util.List<JButton> buttons = buttons(window, new java.util.ArrayList<>());
			// ANSWERED.add comes last so that only a dialog that qualifies gets claimed. It
			// returns false if another answerer already took this window.
			if (window instanceof MessageDialog && window.isShowing() && !before.contains(window)
					&& !buttons.isEmpty() && ANSWERED.add(window)) {
				MessageDialog dialog = (MessageDialog) window;
				shown.set(dialog);
				// der Klick kommt wie der eines Benutzers als eigenes Ereignis, nach dem Öffnen
				SwingUtilities.invokeLater(() -> {
					for (JButton b : buttons) {
						if (button.equals(b.getText())) {
							b.doClick();
							return;
						}
					}
					// If no button carries the label, the dialog is disposed so the test cannot
					// hang. Its message is still recorded.
					dialog.dispose();
				});
				return;
			}
		}
	}

	/** Die Schaltflächen, die der Dialog zeigt. */
	private static java.util.List<JButton> buttons(java.awt.Container root, java.util.List<JButton> found) {
		for (java.awt.Component c : root.getComponents()) {
			if (c instanceof JButton) {
				found.add((JButton) c);
			} else if (c instanceof java.awt.Container) {
				// Searches nested panels recursively. A JButton itself is not searched further.
				buttons((java.awt.Container) c, found);
			}
		}
		return found;
	}

	/** @return Meldung des beantworteten Dialogs, null wenn keiner erschien */
	public String message() throws InterruptedException {
		// Waits past PATIENCE so the thread has finished its loop and shown no longer changes.
		join(PATIENCE + 1000);
		return shown.get() == null ? null : shown.get().messageArea.getText();
	}

	public String title() throws InterruptedException {
		join(PATIENCE + 1000);
		return shown.get() == null ? null : shown.get().getTitle();
	}
}
