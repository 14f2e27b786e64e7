/*
 * Read-only hint panel showing HTML text in a pane inside a titled "Hinweis" border.
 */
package ch.beldador.compos;

import ch.beldador.et.lib.AppUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextPane;

/**
 * Hinweis auf einer Maske: ein umbrechender Text (HTML erlaubt) in einem Rahmen "Hinweis".
 */
public class InfoLabel extends JPanel
{
	private static final long serialVersionUID = 1L;

	public InfoLabel(String text)
	{
		super(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder("Hinweis"));
		JTextPane textPane = new JTextPane();
		textPane.setContentType("text/html");
		// Text without a leading "<html>" is wrapped in html tags so the pane renders it as HTML.
		textPane.setText(text.startsWith("<html>") ? text : "<html>" + text + "</html>");
		AppUtils.stylePane(textPane);
		// Makes the HTML use the pane's own font and foreground where the markup sets none.
		textPane.putClientProperty(JTextPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		textPane.setEditable(false);
		textPane.setFocusable(false);
		add(textPane, BorderLayout.CENTER);
	}
}
