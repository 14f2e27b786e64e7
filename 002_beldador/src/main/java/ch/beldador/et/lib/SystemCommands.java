package ch.beldador.et.lib;

import ch.beldador.logging.Log;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

/**
 * Öffnet Dateien und Adressen mit den Programmen des Systems.
 */
public final class SystemCommands {

	/** Browser für Adressen: "auto" für den Standardbrowser, sonst das Programm */
	public static String browser = "auto";
	/** PDF-Dateien im Browser zeigen (Einstellung "PDF_in_Browser") */
	public static boolean pdfInBrowser = false;

	private SystemCommands() {
	}

	/** Öffnet eine Datei oder eine Adresse (http:, https:, file:). */
	public static void open(String target) {
		try {
			if (target.matches("^[a-zA-Z][a-zA-Z+.-]+:.*") && !new File(target).exists()) {
				if ("auto".equals(browser)) {
					Desktop.getDesktop().browse(new URI(target));
				} else {
					new ProcessBuilder(browser, target).start();
				}
			} else if (!"auto".equals(browser) && (target.endsWith(".html") || pdfInBrowser && target.endsWith(".pdf"))) {
				new ProcessBuilder(browser, target).start(); // Hilfeseiten (und PDF nach Einstellung) im gewählten Browser
			} else {
				Desktop.getDesktop().open(new File(target));
			}
		} catch (Exception e) {
			Log.warn("Kann nicht geöffnet werden: " + target, SystemCommands.class, e);
		}
	}
}
