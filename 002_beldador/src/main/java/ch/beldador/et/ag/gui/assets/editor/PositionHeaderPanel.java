package ch.beldador.et.ag.gui.assets.editor;

import ch.beldador.et.ag.utils.securities.positions.Security;

import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Kopf der Maske einer Position: ihre Art, und ob sie aus dem Vorjahr übernommen wurde.
 */
public class PositionHeaderPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	final JLabel titleLabel = new JLabel();

	public PositionHeaderPanel(Security security) {
		setLayout(new FlowLayout(FlowLayout.LEFT));
		String text = security.type == null ? "" : security.type.getLabel();
		if (security.isFromPreviousYear()) {
			text += " (aus dem Vorjahr übernommen)";
		}
		titleLabel.setText(text);
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
		add(titleLabel);
	}
}
