package ch.beldador.et.ag.income;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import ch.beldador.et.lib.dialogs.DetailDialog;

/**
 * Findet ein Feld einer Maske unter dem Namen, den ihm die Maske gibt (setNames), und bedient
 * einen Dialog wie ein Benutzer.
 */
final class Fields {

	private Fields() {
	}

	/**
	 * Depth-first search in component order. The first match wins, and null comes back when
	 * nothing matches.
	 */
	static <T> T named(Container root, String name, Class<T> type) {
		return find(root, component -> name.equals(component.getName()), type);
	}

	/** Das Feld mit der Beschriftung. */
	static <T extends javax.swing.AbstractButton> T labelled(Container root, String text, Class<T> type) {
		// The type test comes first so the cast that reads the text cannot fail.
		return find(root, component -> type.isInstance(component) && text.equals(type.cast(component).getText()), type);
	}

	static <T> T find(Container root, java.util.function.Predicate<Component> wanted, Class<T> type) {
		for (Component component : root.getComponents()) {
			if (wanted.test(component) && type.isInstance(component)) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				T found = find((Container) component, wanted, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Ein Benutzer, der den nächsten Dialog bedient, sobald er sichtbar ist (im Event-Thread). */
	static final class User<W extends Window> extends Thread {
		private final Class<W> type;
		private final Consumer<W> input;
		private Throwable failure;

		User(Class<W> type, Consumer<W> input) {
			this.type = type;
			this.input = input;
			// Being a daemon, a user that never finds its dialog cannot keep the JVM alive. The
			// thread starts at once, so it must be created before the action that opens the
			// dialog.
			setDaemon(true);
			start();
		}

		@Override
		public void run() {
			try {
				long end = System.currentTimeMillis() + ch.beldador.compos.DialogAnswer.PATIENCE;
				while (System.currentTimeMillis() < end) {
					for (Window window : Window.getWindows()) {
						if (type.isInstance(window) && window.isShowing()) {
							SwingUtilities.invokeAndWait(() -> input.accept(type.cast(window)));
							return;
						}
					}
					Thread.sleep(20);
				}
				failure = new AssertionError("kein Dialog");
			} catch (Exception e) {
				// invokeAndWait wraps whatever the input throws, failed assertions included. The
				// cause is kept so done() rethrows the original error.
				failure = e.getCause() != null ? e.getCause() : e;
			}
		}

		/** Wartet, bis der Benutzer fertig ist; was er feststellte, scheitert hier. */
		void done() throws Throwable {
			// Waits one second past the polling time, by which point the thread has given up if no
			// dialog appeared.
			join(ch.beldador.compos.DialogAnswer.PATIENCE + 1000);
			if (failure != null) {
				throw failure;
			}
		}
	}

	/** Bedient den nächsten DetailDialog. */
	static User<DetailDialog> user(Consumer<DetailDialog> input) {
		return new User<>(DetailDialog.class, input);
	}
}
