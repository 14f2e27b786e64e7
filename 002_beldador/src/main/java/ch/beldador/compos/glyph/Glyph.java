package ch.beldador.compos.glyph;

/**
 * Darstellungsart eines Formular-Elements: die Gestalt, mit der es gezeichnet wird.
 */
public interface Glyph {
}
