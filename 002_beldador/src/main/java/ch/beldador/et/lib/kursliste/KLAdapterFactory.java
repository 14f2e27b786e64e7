package ch.beldador.et.lib.kursliste;

/**
 * Erzeugt die Zugänge zur Kursliste der Wertschriften.
 */
public interface KLAdapterFactory {

	/** @return Zugang zur Kursliste nach den Einstellungen */
	KLAdapter createAdapter();
}
