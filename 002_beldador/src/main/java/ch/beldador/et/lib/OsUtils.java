package ch.beldador.et.lib;

import java.io.File;

/**
 * Hilfsfunktionen für Aufrufe des Betriebssystems.
 */
public final class OsUtils {

	private OsUtils() {
	}

	/** Kodiert einen Pfad für eine file:-URL. */
	public static String encodePath(String path) {
		return new File(path).toURI().getRawPath();
	}

	/** Gibt es das Programm im Suchpfad? */
	public static boolean commandExists(String command) {
		String path = System.getenv("PATH");
		if (path == null) {
			return false;
		}
		for (String dir : path.split(File.pathSeparator)) {
			if (new File(dir, command).canExecute()) {
				return true;
			}
		}
		return false;
	}

	/** Zerlegt eine Befehlszeile in Programm und Argumente. */
	public static String[] parseCommand(String commandLine) {
		return commandLine.trim().split("\\s+");
	}
}
