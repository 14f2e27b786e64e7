package ch.beldador.et.lib.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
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

	/** Zeile eines Abschnitts (GridBagLayout): Beschriftung links, Feld rechts über die restliche Breite. */
	public static void addFieldRow(JPanel panel, int row, String label, JComponent field) {
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 10);
		c.gridy = row;
		panel.add(new JLabel(label), c);
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.gridx = 1;
		c.gridy = row;
		panel.add(field, c);
	}

	/** Stapelt die Abschnitte einer Maske über die ganze Breite untereinander; der Rest der Höhe bleibt leer. */
	protected void addSections(JComponent... sections) {
		setLayout(new GridBagLayout());
		for (int row = 0; row <= sections.length; row++) {
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1.0;
			c.weighty = row == sections.length ? 1.0 : 0.0;
			c.gridy = row;
			add(row == sections.length ? new JPanel() : sections[row], c);
		}
	}
}
