package ch.beldador.et.lib.transfer.veredler;

/**
 * Eine Situation, zu der die Steuererklärung Belege verlangt.
 */
public interface BelegSituation {
}
