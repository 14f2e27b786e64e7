package ch.beldador.et.lib.transfer.anhang;

import java.io.File;

/**
 * Kopf eines Anhangs: Dateiname und Position (Kategorie der Beilage, oder die Art der erzeugten Datei).
 */
public class Header {
	private final String fileName;
	private final String position;

	public Header(File file, String position) {
		this.fileName = file.getName();
		this.position = position;
	}

	public String getFileName() {
		return fileName;
	}

	public String getPosition() {
		return position;
	}
}
