/*
 * Collects the attachments of one upload. The constructor rejects null entries and file names that
 * differ only in case. lock reads every content into memory; total size, the duplicate-content
 * check and the iteration used when sending all work on those loaded bytes, and release drops them
 * again.
 */
package ch.beldador.et.lib.transfer.anhang;

import ch.beldador.et.lib.transfer.TransferStatus;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Die Anhänge einer Übermittlung.
 */
public class Datenpaket implements Iterable<AnhangClient> {

	/** Zwei Anhänge tragen denselben Dateinamen. */
	public static class DateinamenNichtEindeutigException extends Exception {
		private static final long serialVersionUID = 1L;

		DateinamenNichtEindeutigException(String name) {
			super("Der Dateiname '" + name + "' kommt mehrmals vor. Jede Datei muss einen eigenen Namen tragen.");
		}
	}

	private final AnhangClient[] anhaenge;
	private final TransferStatus status;

	public Datenpaket(AnhangClient[] anhaenge, TransferStatus status) throws DateinamenNichtEindeutigException {
		if (Arrays.asList(anhaenge).contains(null)) {
			throw new IllegalArgumentException("Anhang fehlt");
		}
		Set<String> names = new HashSet<>();
		for (AnhangClient anhang : anhaenge) {
			// Lower-casing makes "Beleg.pdf" and "beleg.PDF" count as the same name; the exception
			// reports the second name as written.
			if (!names.add(anhang.getHeader().getFileName().toLowerCase())) {
				throw new DateinamenNichtEindeutigException(anhang.getHeader().getFileName());
			}
		}
		this.anhaenge = anhaenge;
		this.status = status;
	}

	/** Liest alle Anhänge. @return ob alle gelesen werden konnten */
	public boolean lock() {
		for (AnhangClient anhang : anhaenge) {
			status.setMessage("Datei wird gelesen: " + anhang.getHeader().getFileName());
			// On the first failure everything read so far is released, so the package ends up
			// either fully locked or not locked at all.
			if (!anhang.lock()) {
				release();
				return false;
			}
		}
		return true;
	}

	public void release() {
		for (AnhangClient anhang : anhaenge) {
			anhang.release();
		}
	}

	/** @return Grösse aller Anhänge in Bytes */
	public long getGesamtGroesse() {
		// Unlocked attachments count as zero bytes, so the sum only means something after lock.
		return Arrays.stream(anhaenge).mapToLong(AnhangClient::getFilesize).sum();
	}

	/** @return die Namen zweier Anhänge mit gleichem Inhalt, falls es welche gibt */
	public Optional<String> getDuplicates() {
		Map<java.nio.ByteBuffer, String> seen = new HashMap<>();
		for (AnhangClient anhang : anhaenge) {
			// ByteBuffer compares and hashes by content, so two attachments with identical bytes
			// collide here; contents must be locked first, because wrapping a null array throws.
			String other = seen.putIfAbsent(java.nio.ByteBuffer.wrap(anhang.getContent()), anhang.getHeader().getFileName());
			if (other != null) {
				return Optional.of(other + "\n" + anhang.getHeader().getFileName());
			}
		}
		return Optional.empty();
	}

	@Override
	public Iterator<AnhangClient> iterator() {
		return Arrays.asList(anhaenge).iterator();
	}
}
