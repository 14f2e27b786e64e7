package ch.beldador.et.lib.ui;

import ch.beldador.compos.CompoLib;

import java.awt.Font;

/**
 * Schriften der Formulare und Ausdrucke.
 */
public final class Fonts {

	private Fonts() {
	}

	/**
	 * @param style Schriftstil ({@link Font#PLAIN}, {@link Font#BOLD}, ...)
	 * @param size Schriftgrösse
	 * @return die Standardschrift des Programms im gegebenen Stil und Grad
	 */
	public static Font create(int style, int size) {
		return new Font(CompoLib.getDefaultFont().getName(), style, size);
	}
}
