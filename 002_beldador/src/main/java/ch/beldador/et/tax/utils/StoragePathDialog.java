/*
 * As soon as it is constructed, shows the path of the saved declaration (or a note that none is
 * saved yet) and the path of the settings file in a message whose text can be copied.
 */
package ch.beldador.et.tax.utils;

import ch.beldador.compos.MessageDialog;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.dialogs.AbstractFraMain;

import java.awt.Component;
import java.io.File;

/**
 * Menü "Speicherpfad...": zeigt, wo das Programm die Erklärung und seine Einstellungen speichert.
 */
public class StoragePathDialog {

	public StoragePathDialog(Component parent) {
		File dataFile = AbstractFraMain.dataFile;
		String text = "Erklärung: " + (dataFile == null ? "(noch nicht gespeichert)" : dataFile.getAbsolutePath())
				+ "\nEinstellungen: " + AppUtils.getGlobals().getSettingsFile().getAbsolutePath();
		MessageDialog.showCopyableText(parent, "Speicherorte des Programms:", text, "Speicherpfad", 3);
	}
}
