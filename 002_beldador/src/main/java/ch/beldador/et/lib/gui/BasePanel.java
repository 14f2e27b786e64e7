package ch.beldador.et.lib.gui;

import javax.swing.JPanel;

/**
 * Grundlage der Eingabe-Panels des Programms.
 */
public class BasePanel extends JPanel {

	private static final long serialVersionUID = 1L;
}
