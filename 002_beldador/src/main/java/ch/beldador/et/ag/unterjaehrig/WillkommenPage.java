/*
 * Shows a fixed, read-only HTML welcome text naming the tax year and the steps of the wizard.
 */
package ch.beldador.et.ag.unterjaehrig;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.panels.ActionSets;

import java.awt.BorderLayout;

import javax.swing.JTextPane;

/**
 * Startseite: Begrüssung und Überblick über den Ablauf.
 */
public class WillkommenPage extends ActionSets
{
	final JTextPane textPane = new JTextPane( );

	public WillkommenPage( )
	{
		setLayout( new BorderLayout( ) );
		textPane.setContentType( "text/html" );
		textPane.setEditable( false );
		// The year is read from TaxData.AppSettings.getTaxYear once, when the page is constructed;
		// unlike the obligation page, later setup does not refresh it.
		textPane.setText( "<html><h2>Willkommen bei EasyTax " + TaxData.AppSettings.getTaxYear( ) + "</h2>"
				+ "<p>Mit EasyTax erstellen Sie die Steuererkl\u00e4rung f\u00fcr den Kanton Aargau. Der Assistent f\u00fchrt Sie "
				+ "Schritt f\u00fcr Schritt durch die Angaben zu Ihrer Person, Ihrem Einkommen, Ihrem Verm\u00f6gen und Ihren "
				+ "Abz\u00fcgen.</p><p>Mit \"Weiter\" gelangen Sie zur n\u00e4chsten Maske.</p></html>" );
		AppUtils.stylePane( textPane );
		add( textPane, BorderLayout.CENTER );
	}

	public void einrichten( )
	{
		helpNr = 1;
	}
}
