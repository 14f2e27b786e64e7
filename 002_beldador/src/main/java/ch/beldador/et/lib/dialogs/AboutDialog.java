/*
 * Constructing it shows, at once, a notice with the full program title and version from the
 * globals; it keeps nothing afterwards.
 */
package ch.beldador.et.lib.dialogs;

import ch.beldador.compos.MessageDialog;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.config.Globals;

/**
 * Zeigt Name und Version des Programms.
 */
public class AboutDialog {

	public AboutDialog() {
		Globals globals = AppUtils.getGlobals();
		MessageDialog.showNoticeTitled(globals.getFullTitle() + "\nVersion " + globals.getVersion(), "Über EasyTax");
	}
}
