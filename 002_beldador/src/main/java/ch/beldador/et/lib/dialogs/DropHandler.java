/*
 * Paints a translucent blue veil with a centred bold hint over the wrapped panel while the active
 * flag is set. setActive switches the flag and repaints the owner so the change shows at once.
 * paint always draws the panel normally first, so with the flag off the layer adds nothing.
 */
package ch.beldador.et.lib.dialogs;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.plaf.LayerUI;

/**
 * Ebene über dem Hauptfenster: solange Dateien darüber gezogen werden, zeigt sie, dass sie als Belege abgelegt
 * werden können.
 */
public class DropHandler extends LayerUI<JPanel> {
	private static final long serialVersionUID = 1L;

	private final Component owner;
	private boolean active;

	public DropHandler(Component owner) {
		this.owner = owner;
	}

	public void setActive(boolean active) {
		this.active = active;
		owner.repaint();
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		super.paint(g, c);
		if (!active) {
			return;
		}
		// Draws on a copy of the graphics so that the composite, colour and font changes do not
		// carry into later painting; the copy is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
		g2.setColor(Color.BLUE);
		g2.fillRect(0, 0, c.getWidth(), c.getHeight());
		g2.setComposite(AlphaComposite.SrcOver);
		g2.setColor(Color.BLACK);
		g2.setFont(g2.getFont().deriveFont(Font.BOLD, 20f));
		String text = "Belege hier ablegen";
		// Centres the text by its measured width, with the baseline at half the height; for
		// example, a panel 400 wide and a text 160 wide give x = 120.
		g2.drawString(text, (c.getWidth() - g2.getFontMetrics().stringWidth(text)) / 2, c.getHeight() / 2);
		g2.dispose();
	}
}
