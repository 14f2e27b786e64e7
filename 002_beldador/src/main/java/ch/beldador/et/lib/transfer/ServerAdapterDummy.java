package ch.beldador.et.lib.transfer;

/**
 * Verbindung ohne Server (Servereinstellung DUMMY).
 */
public class ServerAdapterDummy {

	public static class Factory implements ServerAdapterFactory {
		/** @return keine Verbindung: ohne Server kann nicht übermittelt werden */
		@Override
		public ServerAdapterIntf create() {
			return null;
		}
	}
}
