package ch.beldador.et.lib.transfer;

/**
 * Verbindet die Belegliste des Hauptfensters mit den Belegen der Erklärung.
 */
public interface BelegHelper {
}
