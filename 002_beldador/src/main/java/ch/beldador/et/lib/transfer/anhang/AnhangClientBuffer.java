package ch.beldador.et.lib.transfer.anhang;

import java.io.IOException;
import java.io.InputStream;

/**
 * Ein Anhang, dessen Inhalt schon im Speicher liegt (die erzeugten Dateien XML und PDF).
 */
public class AnhangClientBuffer extends AnhangClient {
	private final byte[] buffer;

	public AnhangClientBuffer(byte[] buffer, Header header) {
		super(header);
		this.buffer = buffer;
	}

	public AnhangClientBuffer(InputStream in, Header header) throws IOException {
		this(in.readAllBytes(), header);
	}

	@Override
	protected byte[] read() {
		return buffer;
	}
}
