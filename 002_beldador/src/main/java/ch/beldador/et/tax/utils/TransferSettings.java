package ch.beldador.et.tax.utils;

import ch.beldador.et.lib.options.TransferOptions;

/**
 * Optionen der elektronischen Einreichung im Kanton Aargau.
 */
public class TransferSettings implements TransferOptions {
}
