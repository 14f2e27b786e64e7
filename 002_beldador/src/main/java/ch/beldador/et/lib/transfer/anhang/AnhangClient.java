package ch.beldador.et.lib.transfer.anhang;

import java.io.IOException;

/**
 * Ein Anhang der Übermittlung. Gesperrt ist er, wenn sein Inhalt gelesen ist: ab dann ändert er sich nicht mehr.
 */
public abstract class AnhangClient {
	private final Header header;
	private byte[] content;

	protected AnhangClient(Header header) {
		this.header = header;
	}

	/** @return der Inhalt des Anhangs */
	protected abstract byte[] read() throws IOException;

	public Header getHeader() {
		return header;
	}

	/** Liest den Inhalt. @return ob er gelesen werden konnte */
	public boolean lock() {
		try {
			content = read();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public boolean isLocked() {
		return content != null;
	}

	public void release() {
		content = null;
	}

	/** @return Grösse in Bytes (gesperrt) */
	public long getFilesize() {
		return content == null ? 0 : content.length;
	}

	/** @return der gelesene Inhalt (gesperrt) */
	public byte[] getContent() {
		return content;
	}
}
