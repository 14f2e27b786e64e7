package ch.beldador.et.lib.transfer;

/**
 * Verbindung ohne Server (Servereinstellung DUMMY).
 */
public class ServerAdapterDummy {

	public static class Factory implements ServerAdapterFactory {
	}
}
