package ch.beldador.et.lib.transfer;

import ch.beldador.et.lib.transfer.anhang.Datenpaket;
import ch.beldador.et.lib.transfer.antwort.Antwort;
import ch.beldador.et.lib.transfer.antwort.LimitationenAntwort;
import ch.beldador.et.lib.transfer.antwort.QuittungAntwort;

import java.io.IOException;

/**
 * Verbindung zum Einreichungsserver für eine Übermittlung: verbinden, ausweisen, Daten senden, abschliessen.
 */
public interface ServerAdapterIntf {

	/** @return die Grenzen des Servers für die Anhänge */
	LimitationenAntwort connect() throws IOException;

	/** @return der Hash des Identifizierungs-Codes, den der Server mit dem der Person vergleicht */
	String idCodeHash(String idCode, String personId);

	Antwort sendIdent(Identifizierung ident) throws IOException;

	QuittungAntwort sendDaten(Datenpaket paket) throws IOException;

	/** Bestätigt die gedruckte Quittung. */
	Antwort sendOK() throws IOException;

	/** Bestätigt die gedruckte Quittung und verlangt eine Bestätigung per E-Mail. */
	Antwort sendOK(String email, boolean printRequired, boolean electronic) throws IOException;

	/** Bricht die Übermittlung auf dem Server ab, ohne auf die Antwort zu warten. */
	void cancelBackground();

	void close();
}
