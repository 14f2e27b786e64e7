/*
 * Checks for a newer program version in a background SwingWorker each time einrichten runs and
 * writes the outcome into the label: current version, the offered version and file name, or a
 * failure notice. The checkbox only mirrors the auto-update setting, which einrichten copies from
 * the main frame when the parent window is one.
 */
package ch.beldador.et.ag.unterjaehrig;

import ch.beldador.compos.CheckBox;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.dialogs.AbstractFraMain;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.logging.Log;

import com.install4j.api.beans.ErrorHandlingMode;
import com.install4j.api.update.ApplicationDisplayMode;
import com.install4j.api.update.UpdateChecker;
import com.install4j.api.update.UpdateDescriptorEntry;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.SwingWorker;

/**
 * Fragt den Update-Dienst, ob eine neuere Version von EasyTax vorhanden ist.
 */
public class VersionCheckPage extends ActionSets
{
	final JLabel		resultLabel		= new JLabel( "Die Version wird \u00fcberpr\u00fcft..." );
	/** zeigt die Einstellung des Menüs "Beim Start nach Updates suchen" */
	final CheckBox		autoUpdateCheck	= new CheckBox( );
	SwingWorker<UpdateDescriptorEntry, Void>	check;

	public VersionCheckPage( )
	{
		setLayout( new GridBagLayout( ) );
		GridBagConstraints gbc = new GridBagConstraints( );
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets( 10, 10, 10, 10 );
		gbc.weightx = 1.0D;
		gbc.gridx = 0;
		gbc.gridy = 0;
		add( resultLabel, gbc );
		AppUtils.styleLabel( resultLabel );

		gbc.gridy = 1;
		gbc.weighty = 1.0D;
		add( autoUpdateCheck, gbc );
		autoUpdateCheck.setText( "Beim Start nach Updates suchen (Men\u00fc \"Datei\")" );
		// Disabled because the setting is changed through the menu; in this class setAutoUpdate is
		// the only place its state is changed.
		autoUpdateCheck.setEnabled( false );
	}

	/** Übernimmt die Einstellung des Menüs "Beim Start nach Updates suchen". */
	public void setAutoUpdate( boolean enabled )
	{
		autoUpdateCheck.setSelected( enabled );
	}

	public void einrichten( )
	{
		helpNr = 61;
		if ( parentWin instanceof AbstractFraMain )
			setAutoUpdate( ( (AbstractFraMain)parentWin ).isAutoUpdateEnabled( ));
		// A new worker is built per call because a SwingWorker can run only once; the label keeps
		// its previous text until done replaces it.
		check = new SwingWorker<UpdateDescriptorEntry, Void>( ) {
			protected UpdateDescriptorEntry doInBackground( ) throws Exception
			{
				// Runs off the event thread; a null from getPossibleUpdateEntry is read in done as
				// "already the current version".
				return UpdateChecker.getUpdateDescriptor( AppUtils.getGlobals( ).getUpdateUrl( ), ApplicationDisplayMode.UNATTENDED,
						e -> ErrorHandlingMode.CANCEL ).getPossibleUpdateEntry( );
			}

			protected void done( )
			{
				try
				{
					// done runs on the event thread after the work ends, and get rethrows any
					// failure of doInBackground wrapped in an exception, which lands in the catch
					// below and shows the connection notice.
					UpdateDescriptorEntry entry = get( );
					if ( entry == null )
						resultLabel.setText( "Sie verwenden die aktuelle Version von EasyTax (" + AppUtils.getGlobals( ).getVersion( ) + ")." );
					else
						resultLabel.setText( "<html>Es steht eine neuere Version zur Verf\u00fcgung: Version " + entry.getNewVersion( )
								+ " (" + entry.getFileName( ) + ").<br>W\u00e4hlen Sie im Men\u00fc \"Datei\" den Eintrag \"Update...\".</html>" );
				} catch ( Exception ex )
				{
					Log.warn( "Versions\u00fcberpr\u00fcfung fehlgeschlagen", VersionCheckPage.class, ex );
					resultLabel.setText( "<html>Die Version konnte nicht \u00fcberpr\u00fcft werden.<br>"
							+ "Stellen Sie sicher, dass Sie mit dem Internet verbunden sind.</html>" );
				}
			}
		};
		check.execute( );
	}
}
