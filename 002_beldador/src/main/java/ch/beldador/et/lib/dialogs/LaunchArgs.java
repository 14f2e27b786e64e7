package ch.beldador.et.lib.dialogs;

import java.io.File;

/**
 * Die Argumente, mit denen das Programm gestartet wurde: {@code [-offline] [-kursliste=<Datei>] [<Datei>|neu]}.
 * Eine Datei wird beim Start geöffnet (oder, als Datei eines früheren Jahres, importiert), "neu" beginnt eine neue
 * Erklärung; "-offline" lässt die Offline-Kursliste zu, "-kursliste=" nennt sie.
 */
public final class LaunchArgs {

	/** die Argumente des laufenden Programms */
	public static LaunchArgs current = new LaunchArgs(new String[0]);

	/** beim Start übergebene Datei, {@code null} ohne */
	public final File importFile;
	/** Offline-Kursliste, leer ohne */
	public final String offlineList;
	/** Offline-Kursliste zugelassen */
	public final boolean offlineEnabled;

	public LaunchArgs(String[] args) {
		File file = null;
		String list = "";
		boolean offline = false;
		for (String arg : args) {
			if (arg.equals("-offline")) {
				offline = true;
			} else if (arg.startsWith("-kursliste=")) {
				list = arg.substring("-kursliste=".length());
			} else if (!arg.startsWith("-") && file == null) {
				file = new File(arg);
			}
		}
		importFile = file;
		offlineList = list;
		offlineEnabled = offline;
	}

	/** Liest die Argumente des Programms; sie gelten danach als {@link #current}. */
	public static LaunchArgs parse(String[] args) {
		current = new LaunchArgs(args);
		return current;
	}
}
