package ch.beldador.et.lib.dialogs.display;

import javax.swing.JMenuItem;

/**
 * Menüeintrag für eine Darstellungsgrösse, die keiner der festen Grössen entspricht.
 */
public interface DisplayModeButton {

	JMenuItem getMenuItem();
}
