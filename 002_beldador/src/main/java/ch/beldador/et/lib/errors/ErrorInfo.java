package ch.beldador.et.lib.errors;

/**
 * Beschreibung eines Fehlers für den Benutzer: Titel, Meldung, Protokolltext und ein Link zur Hilfe.
 */
public class ErrorInfo {

	protected String title = "";
	protected String message = "";
	protected String logMessage = "";
	protected String link = "";

	public String getTitle() {
		return title;
	}

	/** Meldung an den Benutzer */
	public String getMessage() {
		return message;
	}

	/** Text für das Protokoll */
	public String getLogMessage() {
		return logMessage;
	}

	/** Adresse, die der Benutzer öffnen kann */
	public String getLink() {
		return link;
	}
}
