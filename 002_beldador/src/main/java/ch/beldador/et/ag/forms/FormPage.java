/*
 * Shows one form of the declaration as a picture in a scroll pane. The constructor registers a
 * listener with FormNavigation that redraws for every key except 'P', and only while the page is
 * displayable. showForm paints the form for the key onto a white image and shows it as a label,
 * cut to the height that ElementRegistry reports.
 */
package ch.beldador.et.ag.forms;

import ch.beldador.et.lib.form.ElementRegistry;
import ch.beldador.et.lib.forms.FormNavigation;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.ui.CellPainter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * Seite der Formularansicht: zeigt das gewählte Formular der Erklärung ({@link ElementRegistry}) in einem Rollbereich.
 */
public class FormPage extends ActionSets {
	private static final long serialVersionUID = 1L;

	public final JScrollPane scrollPane = new JScrollPane();

	public FormPage() {
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
		FormNavigation.listener.add(key -> {
			if (key != 'P' && isDisplayable()) {
				showForm(key);
			}
		});
	}

	/** Zeichnet das Formular mit dem Kennzeichen und zeigt es. */
	void showForm(char key) {
		// The canvas is fixed at 800 by 2000 pixels, so anything drawn below 2000 is not shown.
		BufferedImage image = new BufferedImage(800, 2000, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		int height = ElementRegistry.instance.drawElement(new CellPainter(), g, key, true);
		g.dispose();
		// The old label is removed first so the viewport holds only the new picture.
		scrollPane.getViewport().removeAll();
		// The shown height is the drawn height plus a 20-pixel margin, clamped to 1..2000 so the
		// subimage stays inside the image with a positive height; e.g. 1500 gives 1520, 2100 gives
		// 2000.
		scrollPane.getViewport().add(new JLabel(new ImageIcon(image.getSubimage(0, 0, 800, Math.max(1, Math.min(height + 20, 2000))))));
	}
}
