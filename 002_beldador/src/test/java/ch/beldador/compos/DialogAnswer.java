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

	private DialogAnswer(String button) {
		this.button = button;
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
		DialogAnswer answer = clicking("OK");
		assertFalse(check.getAsBoolean());
		return answer.message();
	}

	/** Verlässt das Feld; seine Prüfung muss die Eingabe mit einer Meldung zurückweisen. */
	public static String rejectedInput(JComponent field) throws InterruptedException {
		return rejecting(() -> field.getInputVerifier().shouldYieldFocus(field));
	}

	@Override
	public void run() {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (Window window : Window.getWindows()) {
				if (window instanceof MessageDialog && window.isShowing() && !before.contains(window)) {
					MessageDialog dialog = (MessageDialog) window;
					shown.set(dialog);
					SwingUtilities.invokeLater(() -> {
						for (JButton b : dialog.buttons) {
							if (b.getText().equals(button)) {
								b.doClick();
								return;
							}
						}
						dialog.dispose();
					});
					return;
				}
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** @return Meldung des beantworteten Dialogs, null wenn keiner erschien */
	public String message() throws InterruptedException {
		join(11000);
		return shown.get() == null ? null : shown.get().messageArea.getText();
	}

	public String title() throws InterruptedException {
		join(11000);
		return shown.get() == null ? null : shown.get().getTitle();
	}
}
