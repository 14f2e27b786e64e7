package ch.beldador.compos.glyph;

/**
 * Stil, in dem eine {@link Glyph} gezeichnet wird.
 */
public interface GlyphStyle {
}
