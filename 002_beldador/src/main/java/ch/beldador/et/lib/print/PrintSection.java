package ch.beldador.et.lib.print;

import java.awt.Graphics2D;

/**
 * Eine Sektion des Ausdrucks der Steuererklärung.
 */
public interface PrintSection {

	/** Ergebnis von {@link #drawPage(Graphics2D)}: die Seite ist voll, die Sektion geht auf der nächsten weiter. */
	byte PAGE_FULL = 1;
	/** Ergebnis von {@link #drawPage(Graphics2D)}: die Sektion ist fertig gezeichnet. */
	byte DONE = 2;

	/** @return ob die Sektion gedruckt wird (die Erklärung enthält ihre Angaben) */
	boolean isEnabled();

	/**
	 * Zeichnet die Sektion ab der aktuellen Zeile der Seite.
	 * @return {@link #PAGE_FULL} oder {@link #DONE}
	 */
	byte drawPage(Graphics2D g);
}
