package ch.beldador.et.lib.dialogs.display;

import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

/**
 * Menüeintrag "benutzerdefiniert": ausgewählt, wenn die Darstellung keiner festen Grösse entspricht.
 */
public class DisplayModeButtonImpl implements DisplayModeButton {

	private final JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem("benutzerdefiniert");

	public DisplayModeButtonImpl() {
		menuItem.setEnabled(false);
	}

	@Override
	public JMenuItem getMenuItem() {
		return menuItem;
	}
}
