package ch.beldador.et.lib.dialogs;

import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.SystemCommands;

import java.io.File;

import javax.swing.JButton;

/**
 * Öffnet die Hilfeseite zur aktuellen Maske.
 */
public class HelpButton extends JButton {

	private static final long serialVersionUID = 1L;

	/** Nummer der Hilfeseite */
	public int helpNr = 0;

	public HelpButton() {
		super("Hilfe");
		addActionListener(e -> SystemCommands.open(AppUtils.getJarPath() + "Hilfe" + File.separator + "hilfe" + helpNr + ".html"));
	}
}
