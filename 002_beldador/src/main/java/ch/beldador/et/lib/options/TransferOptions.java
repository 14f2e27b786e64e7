package ch.beldador.et.lib.options;

/**
 * Optionen der elektronischen Einreichung.
 */
public interface TransferOptions {
}
