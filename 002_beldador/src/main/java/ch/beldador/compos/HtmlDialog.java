/*
 * Message dialog whose text is shown as HTML in a label, placed where the superclass's message
 * would go.
 */
package ch.beldador.compos;

import ch.beldador.compos.buttons.DialogButtons.DialogButton;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;

/**
 * Meldungsdialog, dessen Text HTML ist (in einem Label statt im Textfeld des {@link MessageDialog}).
 */
public class HtmlDialog extends MessageDialog
{
	private static final long serialVersionUID = 1L;

	private final JLabel messageLabel;

	public HtmlDialog(final Component parent, final String html, final String titel, final int type,
			final DialogButton[] option, final boolean visible)
	{
		// The superclass gets an empty message; the label at grid column 1, row 0 carries the HTML
		// instead and takes all extra space.
		super(parent, "", titel, type, option, false);
		messageLabel = new JLabel(html);
		GridBagConstraints cons = new GridBagConstraints();
		cons.insets = new Insets(10, 10, 10, 10);
		cons.fill = GridBagConstraints.BOTH;
		cons.anchor = GridBagConstraints.NORTHWEST;
		cons.weightx = 1;
		cons.weighty = 1;
		cons.gridy = 0;
		cons.gridx = 1;
		getContentPane().add(messageLabel, cons);
		// Packing after the label is added sizes the dialog to the HTML. Showing it only when
		// visible is true lets the caller adjust it via getMessageLabel first.
		pack();
		setLocationRelativeTo(parent);
		if (visible)
			setVisible(true);
	}

	public JLabel getMessageLabel()
	{
		return messageLabel;
	}
}
