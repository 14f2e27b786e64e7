package ch.beldador.et.lib.transfer;

/**
 * Erzeugt die Verbindung zum Server der elektronischen Einreichung.
 */
public interface ServerAdapterFactory {
}
