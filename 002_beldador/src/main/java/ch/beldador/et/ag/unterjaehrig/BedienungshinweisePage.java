/*
 * Shows a fixed, read-only HTML list of usage tips in a panel that fills the page; the text never
 * changes, so it is set once when the page is built.
 */
package ch.beldador.et.ag.unterjaehrig;

import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.panels.ActionSets;

import java.awt.BorderLayout;

import javax.swing.JTextPane;

/**
 * Wichtige Hinweise zur Bedienung des Programms.
 */
public class BedienungshinweisePage extends ActionSets
{
	final JTextPane textPane = new JTextPane( );

	public BedienungshinweisePage( )
	{
		setLayout( new BorderLayout( ) );
		// The content type must be switched to HTML before setText, otherwise the markup would
		// appear as literal text instead of a bulleted list.
		textPane.setContentType( "text/html" );
		textPane.setEditable( false );
		textPane.setText( "<html><ul>"
				+ "<li>Mit \"Weiter\" und \"Zur\u00fcck\" wechseln Sie zwischen den Masken; links sehen Sie, wo Sie stehen.</li>"
				+ "<li>Gelb markierte Felder m\u00fcssen ausgef\u00fcllt werden, bevor die Maske vollst\u00e4ndig ist.</li>"
				+ "<li>Betr\u00e4ge erfassen Sie in Franken ohne Rappen; Daten im Format TT.MM.JJJJ.</li>"
				+ "<li>Speichern Sie Ihre Angaben regelm\u00e4ssig (Ctrl + S).</li>"
				+ "<li>Die Hilfe zur aktuellen Maske \u00f6ffnen Sie mit F1.</li></ul></html>" );
		AppUtils.stylePane( textPane );
		add( textPane, BorderLayout.CENTER );
	}

	public void einrichten( )
	{
		helpNr = 2;
	}
}
