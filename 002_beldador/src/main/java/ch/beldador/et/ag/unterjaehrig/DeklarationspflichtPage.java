/*
 * Lists who must file an Aargau declaration, with the tax year from TaxData.AppSettings.getTaxYear
 * spliced into the heading, the residence cut-off at 31 December and the partial-year item.
 */
package ch.beldador.et.ag.unterjaehrig;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.panels.ActionSets;

import java.awt.BorderLayout;

import javax.swing.JTextPane;

/**
 * Wer eine Steuererklärung für den Kanton Aargau einreichen muss.
 */
public class DeklarationspflichtPage extends ActionSets
{
	final JTextPane textPane = new JTextPane( );

	public DeklarationspflichtPage( )
	{
		setLayout( new BorderLayout( ) );
		textPane.setContentType( "text/html" );
		textPane.setEditable( false );
		AppUtils.stylePane( textPane );
		add( textPane, BorderLayout.CENTER );
	}

	public void einrichten( )
	{
		helpNr = 4;
		// The text is built here rather than in the constructor so that each setup reads the year
		// afresh; the same value appears three times in the HTML.
		int year = TaxData.AppSettings.getTaxYear( );
		textPane.setText( "<html><p>Eine Steuererkl\u00e4rung " + year + " f\u00fcr den Kanton Aargau reichen ein:</p><ul>"
				+ "<li>Personen mit Wohnsitz im Kanton Aargau am 31.12." + year + ",</li>"
				+ "<li>Personen mit Wohnsitz ausserhalb des Kantons, die im Kanton Liegenschaften oder eine "
				+ "Gesch\u00e4ftst\u00e4tigkeit haben,</li>"
				+ "<li>Personen, deren Steuerpflicht im Jahr " + year + " begonnen oder geendet hat (unterj\u00e4hrige "
				+ "Steuererkl\u00e4rung).</li></ul>"
				+ "<p>Ehepaare und eingetragene Partnerschaften f\u00fcllen eine gemeinsame Steuererkl\u00e4rung aus.</p></html>" );
	}
}
