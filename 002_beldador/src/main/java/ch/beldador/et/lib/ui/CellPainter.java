package ch.beldador.et.lib.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Zeichnet den Text einer Formularzelle in ihr Rechteck.
 * Die Felder werden vor jedem {@link #drawText(Graphics)} gesetzt.
 */
public class CellPainter {

	/** Schrift, wenn die Zelle keine eigene hat. */
	public Font defaultFont;
	/** Textfarbe, wenn die Zelle keine eigene hat. */
	public Color defaultColor = Color.black;
	/** 0 nur Text, 1 Text unterstrichen (Druck), 2 Eingabefeld mit Rahmen (Bildschirm), 3 Text (Druck). */
	public byte drawMode;
	/** Rechteck der Zelle. */
	public final Rectangle bounds = new Rectangle();
	public Font font;
	public Color foreground;
	/** Hintergrund der Zelle; null: keiner. */
	public Color background;
	/** Ausrichtung: 'r' rechts, 'c' zentriert, sonst links. */
	public char alignment = 'l';
	public String text = "";

	/** Hintergrund der Zellen. */
	public void setBackground(Color color) {
		background = color;
	}

	/** Zeichnet {@link #text} mit Hintergrund (und je nach {@link #drawMode} Rahmen) in {@link #bounds}. */
	public void drawText(Graphics g) {
		if (background != null) {
			g.setColor(background);
			g.fillRect(bounds.x, bounds.y + 2, bounds.width, bounds.height - 4);
		}
		if (drawMode == 2) {
			g.setColor(Color.gray);
			g.drawRect(bounds.x, bounds.y + 2, bounds.width - 1, bounds.height - 5);
		}
		g.setFont(font != null ? font : defaultFont);
		g.setColor(foreground != null ? foreground : defaultColor);
		FontMetrics fm = g.getFontMetrics();
		String s = text == null ? "" : text;
		int w = fm.stringWidth(s);
		int x = alignment == 'r' ? bounds.x + bounds.width - w - 3
				: alignment == 'c' ? bounds.x + (bounds.width - w) / 2 : bounds.x + 3;
		int y = bounds.y + (bounds.height + fm.getAscent() - fm.getDescent()) / 2;
		g.drawString(s, x, y);
		if (drawMode == 1 && !s.isEmpty()) {
			g.drawLine(bounds.x, bounds.y + bounds.height - 2, bounds.x + bounds.width, bounds.y + bounds.height - 2);
		}
	}

	/** Trennlinie am rechten Rand der Zelle. */
	public void drawSeparator(Graphics g) {
		g.setColor(Color.gray);
		g.drawLine(bounds.x + bounds.width, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height);
	}
}
