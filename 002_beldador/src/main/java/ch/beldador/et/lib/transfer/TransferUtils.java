package ch.beldador.et.lib.transfer;

import java.util.regex.Pattern;

/**
 * Dateinamen für die Übermittlung.
 */
public final class TransferUtils {
	/** Zeichen, die ein Dateiname für die Übermittlung nicht enthalten darf */
	private static final Pattern INVALID = Pattern.compile("[\\\\/:*?\"<>|\\p{Cntrl}]");

	private TransferUtils() {
	}

	public static void checkFileName(String fileName) throws FilenameNotValidException {
		if (fileName == null || fileName.trim().isEmpty() || INVALID.matcher(fileName).find()) {
			throw new FilenameNotValidException("Ungültiger Dateiname: " + fileName);
		}
	}

	/** @return der Name ohne die unerlaubten Zeichen */
	public static String sanitizeFileName(String fileName) {
		return INVALID.matcher(fileName).replaceAll("_");
	}
}
