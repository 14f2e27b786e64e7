package ch.beldador.et.lib.update;

import ch.beldador.et.lib.errors.ErrorInfo;

/**
 * Fehlerbeschreibung, wenn die Update-Abfrage fehlschlägt: die Beschreibung ist die Frage an den
 * Benutzer, die Meldung geht ins Protokoll, die Adresse führt zur Download-Seite.
 */
public class UpdateErrorInfo extends ErrorInfo {

	public void setTitle(String title) {
		this.title = title;
	}

	/** Text an den Benutzer (mit der Frage, ob die Adresse geöffnet werden soll) */
	public void setDescription(String description) {
		this.message = description;
	}

	/** Text für das Protokoll */
	public void setMessage(String message) {
		this.logMessage = message;
	}

	public void setUrl(String url) {
		this.link = url;
	}
}
