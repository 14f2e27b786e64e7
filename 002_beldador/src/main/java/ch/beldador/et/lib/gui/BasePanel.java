package ch.beldador.et.lib.gui;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Grundlage der Eingabe-Panels des Programms.
 */
public class BasePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Rahmen eines Abschnitts mit Titel (auch für Panels ausserhalb der Masken). */
	public static TitledBorder createTitledBorder(String title) {
		return BorderFactory.createTitledBorder(title);
	}

	public static TitledBorder createTitledBorder() {
		return createTitledBorder("");
	}
}
