package ch.beldador.et.lib.forms;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Navigation der Formularansicht: das gewählte Formular (Kennzeichen, 'P' Personalien) und wer darauf hört.
 */
public final class FormNavigation {

	/** Kennzeichen des angezeigten Formulars */
	public static char currentMode = 'P';

	/** meldet die Wahl eines Formulars */
	public static final Listener listener = new Listener();

	private FormNavigation() {
	}

	public static final class Listener {
		private final List<Consumer<Character>> listeners = new ArrayList<>();

		public void add(Consumer<Character> consumer) {
			listeners.add(consumer);
		}

		/** Das Formular mit dem Kennzeichen wurde gewählt. */
		public void fire(char key) {
			currentMode = key;
			for (Consumer<Character> consumer : listeners) {
				consumer.accept(key);
			}
		}
	}
}
