package ch.beldador.et.lib.dialogs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

/**
 * Findet, was eine Maske zeigt, wie es der Benutzer sieht: den offenen Dialog einer Maske und
 * die Felder unter den Namen, die ihnen die Maske gibt.
 */
public final class TestDialogs {

	/**
	 * Only static helpers; no instances are made.
	 */
	private TestDialogs() {
	}

	/** Der Dialog, der eine Maske der Klasse zeigt, sobald er offen ist. */
	public static DetailDialog dialogWith(Class<? extends Component> panel) throws InterruptedException {
		// Polls for up to DialogAnswer.PATIENCE milliseconds, because the dialog opens on another
		// thread and may show only after this call starts.
		long end = System.currentTimeMillis() + ch.beldador.compos.DialogAnswer.PATIENCE;
		while (System.currentTimeMillis() < end) {
			for (Window window : Window.getWindows()) {
				// Only a showing DetailDialog counts. Its mask must be the first child of the
				// content pane, and an empty content pane makes getComponent(0) throw.
				if (window instanceof DetailDialog && window.isShowing()
						&& panel.isInstance(((DetailDialog) window).getContentPane().getComponent(0))) {
					return (DetailDialog) window;
				}
			}
			// The sleep blocks the calling thread, so calling this on the event thread would keep
			// the dialog from ever opening.
			Thread.sleep(20);
		}
		throw new AssertionError("kein Dialog mit " + panel.getSimpleName());
	}

	/** Die Maske des Dialogs. */
	public static <T> T panel(DetailDialog dialog, Class<T> panel) {
		// Throws ClassCastException when the dialog shows a mask of another class.
		return panel.cast(dialog.getContentPane().getComponent(0));
	}

	/**
	 * Beantwortet die Frage einer Tabelle mit Ja und erfasst ihre Zeilen, je zwei Zellen
	 * (Bezeichnung, Betrag) pro Zeile.
	 */
	public static void enterRows(ch.beldador.et.lib.table.EditableTablePanel<?> panel, String... cells) throws Exception {
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			// Ja is answered before any row is touched.
			panel.jaButton.doClick();
			// Cells are taken in pairs, so an odd count makes cells[i + 1] run past the end. For
			// example, six cells fill rows 0, 1 and 2.
			for (int i = 0; i < cells.length; i += 2) {
				// A row is added only when the table has no row at index i / 2 yet; rows that
				// already exist are overwritten.
				if (panel.table.getRowCount() <= i / 2) {
					panel.addRow();
				}
				panel.table.setValueAt(cells[i], i / 2, 0);
				panel.table.setValueAt(cells[i + 1], i / 2, 1);
			}
		});
	}

	/** Wählt im Dateidialog, sobald er offen ist, die Datei und bestätigt ihn ("Speichern"). */
	public static void answerFileDialog(java.io.File file) throws Exception {
		long end = System.currentTimeMillis() + ch.beldador.compos.DialogAnswer.PATIENCE;
		while (System.currentTimeMillis() < end) {
			for (Window window : Window.getWindows()) {
				// Only the first showing window that holds a JFileChooser at any depth is
				// answered.
				javax.swing.JFileChooser chooser = window.isShowing() ? fileChooser((Container) window) : null;
				if (chooser != null) {
					javax.swing.SwingUtilities.invokeAndWait(() -> {
						chooser.setSelectedFile(file);
						chooser.approveSelection();
					});
					return;
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("kein Dateidialog");
	}

	/**
	 * Depth-first search that returns the first chooser, or null.
	 */
	private static javax.swing.JFileChooser fileChooser(Container root) {
		for (Component c : root.getComponents()) {
			javax.swing.JFileChooser found = c instanceof javax.swing.JFileChooser ? (javax.swing.JFileChooser) c
					: c instanceof Container ? fileChooser((Container) c) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Klickt die Schaltfläche {@code text}; der Dialog, den sie öffnet, wird mit {@code fill} gefüllt und mit OK
	 * geschlossen (bleibt er offen, weil die Maske die Eingaben nicht annimmt, wird er verworfen). Ohne {@code fill}
	 * öffnet sie keinen Dialog.
	 *
	 * @return ob der Dialog mit OK geschlossen wurde
	 */
	public static boolean click(Container page, String text, java.util.function.Consumer<DetailDialog> fill) throws Exception {
		// One-element arrays carry the outcome out of the lambdas, which may not assign local
		// variables.
		boolean[] result = new boolean[1];
		Throwable[] failure = new Throwable[1];
		// The dialog work runs on a helper thread because the click on the event thread returns
		// only once the dialog it opened is closed.
		Thread user = new Thread(() -> {
			try {
				DetailDialog dialog = null;
				// There is no time limit here. The daemon flag and the 10 s join keep the test
				// from hanging.
				while (dialog == null) {
					Thread.sleep(20);
					for (Window w : Window.getWindows()) {
						// Any showing DetailDialog is taken, whatever its mask; with several, the
						// last one in window order wins.
						if (w instanceof DetailDialog && w.isShowing()) {
							dialog = (DetailDialog) w;
						}
					}
				}
				DetailDialog shown = dialog;
				javax.swing.SwingUtilities.invokeAndWait(() -> {
					try {
						fill.accept(shown);
						shown.btnOK.doClick();
						result[0] = shown.result;
					} catch (Throwable t) {
						failure[0] = t;
					} finally {
						// If OK left the dialog open, it is disposed, so that the blocked click in
						// the invokeAndWait below can return.
						if (shown.isShowing()) {
							shown.dispose();
						}
					}
				});
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		user.setDaemon(true);
		// Without fill no helper is started, so the button must not open a dialog, or the click
		// never returns.
		if (fill != null) {
			user.start();
		}
		javax.swing.SwingUtilities.invokeAndWait(() -> button(page, text).doClick());
		user.join(10000);
		if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
		return result[0];
	}

	/** Die Schaltfläche mit der Beschriftung, wie der Benutzer sie sieht. */
	public static javax.swing.AbstractButton button(Container root, String text) {
		javax.swing.AbstractButton found = buttonOrNull(root, text);
		if (found == null) {
			throw new AssertionError("keine Schaltfläche " + text);
		}
		return found;
	}

	private static javax.swing.AbstractButton buttonOrNull(Container root, String text) {
		for (Component c : root.getComponents()) {
			// The label must match exactly; the first match in depth-first order wins.
			javax.swing.AbstractButton found = c instanceof javax.swing.AbstractButton
					&& text.equals(((javax.swing.AbstractButton) c).getText()) ? (javax.swing.AbstractButton) c
					: c instanceof Container ? buttonOrNull((Container) c, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Das Feld der Maske (auch ein privates) unter seinem Namen im Code, wie der Benutzer es sieht. */
	public static Object field(Object panel, String name) {
		try {
			// Only fields declared by the panel's own class are found, not inherited ones.
			java.lang.reflect.Field f = panel.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(panel);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Das Feld mit dem Namen, den ihm die Maske gibt, null wenn es keines gibt. */
	@SuppressWarnings("unchecked")
	public static <T extends Component> T find(Container root, String name) {
		for (Component c : root.getComponents()) {
			if (name.equals(c.getName())) {
				// The cast is unchecked, so a wrong T fails only where the caller uses the result.
				return (T) c;
			}
			if (c instanceof Container) {
				Component found = find((Container) c, name);
				if (found != null) {
					return (T) found;
				}
			}
		}
		return null;
	}
}
