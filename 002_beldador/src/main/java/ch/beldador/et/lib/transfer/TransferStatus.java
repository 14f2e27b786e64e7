package ch.beldador.et.lib.transfer;

/**
 * Zeigt den Fortgang einer Übermittlung; der Benutzer kann sie abbrechen.
 */
public interface TransferStatus {

	void setMessage(String message);

	/** @return false, wenn der Benutzer abgebrochen hat */
	boolean isUploadActive();

	/** Die Daten sind übermittelt. */
	void finished();

	void close();
}
