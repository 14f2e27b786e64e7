package ch.beldador.et.lib.kursliste;

/**
 * Erzeugt die Zugänge zur Kursliste der Wertschriften.
 */
public interface KLAdapterFactory {
}
