package ch.beldador.et.lib.transfer;

/**
 * Der Dateiname enthält Zeichen, die für die Übermittlung nicht erlaubt sind.
 */
public class FilenameNotValidException extends Exception {
	/**
	 * Exception is Serializable, so the ID is fixed to keep serialized instances compatible.
	 */
	private static final long serialVersionUID = 1L;

	public FilenameNotValidException(String message) {
		super(message);
	}
}
