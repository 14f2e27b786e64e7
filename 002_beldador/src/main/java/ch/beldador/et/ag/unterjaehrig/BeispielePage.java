/*
 * Lets the user choose between two exclusive radio buttons. The first reveals a column of buttons,
 * one per example, and each button loads an example declaration into the main frame and switches
 * it to example mode. The second hides that column and, only while example mode is active,
 * replaces the loaded file with a new one. einrichten reads DataManager.isExampleMode to set both
 * buttons and the panel, so the page shows the current mode whenever it is set up.
 */
package ch.beldador.et.ag.unterjaehrig;

import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.data.DataManager;
import ch.beldador.et.lib.dialogs.AbstractFraMain;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.tax.utils.AppSettings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Bietet Beispiel-Steuererklärungen an: "Ja" zeigt die Beispiele, ein Klick öffnet eines im
 * Beispielmodus; "Nein" beendet den Beispielmodus.
 */
public class BeispielePage extends ActionSets
{
	/**
	 * Slot 0 is an empty entry so that indices 1 to 5 match the example numbers passed to
	 * AppSettings.getExampleFile; no button is built for 0.
	 */
	static final String[]	EXAMPLES		= { "", "Einzelperson in Aarau", "Ehepaar in Zofingen", "Verwitwete Person in Aarburg",
			"Geschiedene Person in Zufikon", "Ehepaar in Leuggern (Sonderkirche)" };

	final JLabel			questionLabel	= new JLabel( "M\u00f6chten Sie ein Beispiel ansehen?" );
	/** "Ja": Beispiele zeigen */
	public final RadioButton	endExampleCheck	= new RadioButton( );
	final RadioButton		noRadio			= new RadioButton( );
	final JPanel			examplePanel	= new JPanel( new GridBagLayout( ));
	final JButton[]			exampleButtons	= new JButton[EXAMPLES.length];

	public BeispielePage( )
	{
		setLayout( new GridBagLayout( ) );
		GridBagConstraints gbc = new GridBagConstraints( );
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets( 5, 10, 5, 10 );
		gbc.gridwidth = 2;
		add( questionLabel, gbc );
		AppUtils.styleLabel( questionLabel );

		gbc.gridwidth = 1;
		gbc.gridy = 1;
		add( endExampleCheck, gbc );
		endExampleCheck.setText( "Ja" );
		gbc.gridx = 1;
		gbc.weightx = 1.0D;
		add( noRadio, gbc );
		noRadio.setText( "Nein" );
		ButtonGroup group = new ButtonGroup( );
		group.add( endExampleCheck );
		group.add( noRadio );

		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 2;
		gbc.weighty = 1.0D;
		add( examplePanel, gbc );
		GridBagConstraints bc = new GridBagConstraints( );
		bc.anchor = GridBagConstraints.WEST;
		bc.fill = GridBagConstraints.HORIZONTAL;
		bc.gridx = 0;
		for ( int i = 1; i < EXAMPLES.length; i++ )
		{
			// The lambda needs an effectively final copy of the loop index; with i = 3 the button
			// reads "Beispiel 3: Verwitwete Person in Aarburg" and opens example 3.
			final int example = i;
			exampleButtons[i] = new JButton( "Beispiel " + i + ": " + EXAMPLES[i] );
			exampleButtons[i].addActionListener( e -> openExample( example ));
			examplePanel.add( exampleButtons[i], bc );
		}

		endExampleCheck.addActionListener( e -> examplePanel.setVisible( true ));
		noRadio.addActionListener( e -> endExampleMode( ));
	}

	public void einrichten( )
	{
		helpNr = 3;
		endExampleCheck.setSelected( DataManager.isExampleMode( ));
		noRadio.setSelected( !DataManager.isExampleMode( ));
		examplePanel.setVisible( DataManager.isExampleMode( ));
	}

	/** Öffnet das Beispiel im Beispielmodus. */
	void openExample( int example )
	{
		AbstractFraMain frame = AbstractFraMain.getInstance( );
		frame.loadFile( AppSettings.getExampleFile( example ));
		frame.setExampleMode( true );
	}

	/** Beendet den Beispielmodus mit einer neuen, leeren Erklärung. */
	void endExampleMode( )
	{
		examplePanel.setVisible( false );
		// Outside example mode only the panel is hidden, so choosing "Nein" keeps the declaration
		// the user is working on.
		if ( DataManager.isExampleMode( ))
			AbstractFraMain.getInstance( ).newFile( false );
	}
}
