package ch.beldador.et.lib.dialogs;

import ch.beldador.compos.buttons.DialogButtons.DialogButton;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.SystemCommands;

import java.io.File;

/**
 * Öffnet die Hilfeseite zur aktuellen Maske; in einem Meldungsdialog bleibt der Dialog dabei offen.
 */
public class HelpButton extends DialogButton {

	private static final long serialVersionUID = 1L;

	/** Nummer der Hilfeseite */
	public int helpNr = 0;

	public HelpButton() {
		super("Hilfe", 0);
		closesDialog = false;
		addActionListener(e -> SystemCommands.open(AppUtils.getJarPath() + "Hilfe" + File.separator + "hilfe" + helpNr + ".html"));
	}

	/** Schaltfläche zur Hilfeseite mit der Nummer */
	public HelpButton(int helpNr) {
		this();
		this.helpNr = helpNr;
	}

	/** Schaltfläche mit Text und Symbol zur Hilfeseite mit der Nummer */
	public HelpButton(String text, javax.swing.Icon icon, int helpNr) {
		this(helpNr);
		setText(text);
		setIcon(icon);
	}

	/** Schaltfläche mit Text zur Hilfeseite mit der Nummer */
	public HelpButton(String text, int helpNr) {
		this(text, null, helpNr);
	}
}
