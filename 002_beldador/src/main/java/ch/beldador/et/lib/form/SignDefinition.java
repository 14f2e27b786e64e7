package ch.beldador.et.lib.form;

/**
 * Vorzeichen, mit dem eine Position im Formular steht; {@link Object#toString()} liefert das Symbol.
 */
public interface SignDefinition {
}
