package ch.beldador.et.lib.dialogs;

import ch.beldador.et.lib.SystemCommands;

import javax.swing.JOptionPane;

/**
 * Lässt den Browser wählen, mit dem das Programm Adressen öffnet ("auto": der Standardbrowser).
 */
public class BrowserDialog {

	public BrowserDialog() {
		Object browser = JOptionPane.showInputDialog(AbstractFraMain.getInstance(),
				"Programm des Browsers (\"auto\" für den Standardbrowser):", "Browser wählen",
				JOptionPane.QUESTION_MESSAGE, null, null, SystemCommands.browser);
		if (browser != null && !browser.toString().trim().isEmpty()) {
			SystemCommands.browser = browser.toString().trim();
		}
	}
}
