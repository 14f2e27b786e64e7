package ch.beldador.compos;

/**
 * Kennzeichnet ein Fenster, das der Benutzer schliessen kann (z.B. mit Escape).
 */
public interface Dismissable {
}
