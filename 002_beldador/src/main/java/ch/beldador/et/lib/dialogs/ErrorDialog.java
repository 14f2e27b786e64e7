package ch.beldador.et.lib.dialogs;

import ch.beldador.compos.MessageDialog;
import ch.beldador.logging.Log;

import java.awt.Component;

/**
 * Meldet einen unerwarteten Fehler: die Meldung mit der Ursache, ins Protokoll geschrieben.
 */
public final class ErrorDialog {

	private ErrorDialog() {
	}

	public static void show(Component parent, String message, Throwable error) {
		Log.error(message, error);
		String cause = error == null ? "" : "\n\n" + error.getClass().getSimpleName()
				+ (error.getMessage() == null ? "" : ": " + error.getMessage());
		new MessageDialog(parent, message + cause, "Fehler", 4, MessageDialog.OK);
	}
}
