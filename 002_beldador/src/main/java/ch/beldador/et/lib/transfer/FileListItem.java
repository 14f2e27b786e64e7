/*
 * Holds one attached receipt, a file plus its document-type key and form category, and turns it
 * into an upload attachment. Its bytes are read from disk only when that attachment is locked. A
 * missing or null file reads as an empty name and zero length instead of failing; getAnhang is
 * where a missing file raises an error.
 */
package ch.beldador.et.lib.transfer;

import ch.beldador.et.lib.data.Record;
import ch.beldador.et.lib.transfer.anhang.AnhangClient;
import ch.beldador.et.lib.transfer.anhang.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;

/**
 * Ein Beleg der Erklärung: die angehängte Datei mit ihrer Dokumentart und der Kategorie im Formular.
 */
public class FileListItem implements Record, Serializable {
	private static final long serialVersionUID = 1L;

	private File file;
	private int dateiArtId;
	/**
	 * Starts as an empty string, so a new item's attachment header carries an empty position.
	 */
	private String kategorie = "";

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public String getFileName() {
		return file == null ? "" : file.getName();
	}

	public long getFileLength() {
		return file == null ? 0 : file.length();
	}

	/** @return ob die Datei (noch) vorhanden ist */
	public boolean testIfExists() {
		return file != null && file.isFile();
	}

	/** @return Dokumentart ({@link ch.beldador.et.lib.transfer.veredler.SituationConverter#key()}) */
	public int getDateiArtId() {
		return dateiArtId;
	}

	public void setDateiArtId(int dateiArtId) {
		this.dateiArtId = dateiArtId;
	}

	public String getKategorie() {
		return kategorie;
	}

	public void setKategorie(String kategorie) {
		this.kategorie = kategorie;
	}

	/** @return der Anhang für die Übermittlung */
	public AnhangClient getAnhang() throws FileNotFoundException {
		if (!testIfExists()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		// Captured in a final local so the attachment keeps reading this file even if setFile
		// later points the item at another one.
		final File source = file;
		return new AnhangClient(new Header(source, kategorie)) {
			@Override
			protected byte[] read() throws IOException {
				return Files.readAllBytes(source.toPath());
			}
		};
	}
}
