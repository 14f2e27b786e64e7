/*
 * Puts the program title and version, the Java runtime, the operating system, the program path and
 * the settings file into one text and shows it in a dialog from which it can be copied.
 */
package ch.beldador.et.lib.dialogs;

import ch.beldador.compos.CompoLib;
import ch.beldador.compos.MessageDialog;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.config.Globals;

/**
 * Menü "Support-Informationen...": die Angaben, die der Support braucht, zum Kopieren.
 */
public class SupportInfoDialog {

	/**
	 * All work happens in the constructor: creating an instance shows the dialog, and the object
	 * keeps nothing.
	 */
	public SupportInfoDialog() {
		Globals globals = AppUtils.getGlobals();
		// A system property that is not set appears as "null" in the text, because string
		// concatenation turns null into that word.
		String text = globals.getFullTitle() + ", Version " + globals.getVersion()
				+ "\nJava " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")"
				+ "\n" + System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch")
				+ "\nProgramm: " + AppUtils.getJarPath()
				+ "\nEinstellungen: " + globals.getSettingsFile();
		MessageDialog.showCopyableText(CompoLib.waitCursorOwner, "Bitte geben Sie dem Support diese Angaben an:", text,
				"Support-Informationen", 3);
	}
}
