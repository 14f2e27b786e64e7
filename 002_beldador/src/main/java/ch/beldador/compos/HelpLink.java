package ch.beldador.compos;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JLabel;

import ch.beldador.et.lib.SystemCommands;

/**
 * Link auf eine Hilfeseite; ein Klick öffnet die Seite im Browser.
 */
public class HelpLink extends JLabel
{
	private static final long serialVersionUID = 1L;

	private String url;

	public HelpLink()
	{
		this("");
	}

	public HelpLink(String text)
	{
		super("<html><u>" + text + "</u></html>");
		setForeground(java.awt.Color.BLUE);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (url != null) SystemCommands.open(url);
			}
		});
	}

	public void setUrl(String url)
	{
		this.url = url;
		setToolTipText(url);
	}

	/** Verweist auf ein Dokument (Pfad einer Datei, z.B. ein Merkblatt als PDF). */
	public void setLink(String path)
	{
		setUrl(new File(path).toURI().toString());
	}
}
