package ch.beldador.et.lib.dialogs.display;

import ch.beldador.et.lib.dialogs.AbstractFraMain;

import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

/**
 * Die festen Darstellungsgrössen des Hauptfensters, je mit ihrem Menüeintrag.
 */
public enum DisplayMode implements DisplayModeInfo {
	KLEIN("klein", 0.85),
	NORMAL("normal", 1.0),
	XL("gross", 1.25),
	XXL("sehr gross", 1.5),
	XXXL("maximal", 2.0);

	private final String label;
	private final double scale;
	private JMenuItem menuItem;

	DisplayMode(String label, double scale) {
		this.label = label;
		this.scale = scale;
	}

	@Override
	public double getScale() {
		return scale;
	}

	/** @return ob die Darstellung dieser Grösse entspricht */
	public boolean matches(DisplayModeInfo mode) {
		return mode != null && Math.abs(mode.getScale() - scale) < 0.001;
	}

	/** Menüeintrag, der diese Grösse einstellt. */
	public synchronized JMenuItem getMenuItem() {
		if (menuItem == null) {
			menuItem = new JRadioButtonMenuItem(label);
			menuItem.addActionListener(e -> AbstractFraMain.getInstance().setDisplayMode(this));
		}
		return menuItem;
	}
}
