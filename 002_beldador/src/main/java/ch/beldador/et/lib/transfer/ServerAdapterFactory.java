package ch.beldador.et.lib.transfer;

/**
 * Erzeugt die Verbindung zum Server der elektronischen Einreichung.
 */
public interface ServerAdapterFactory {

	/** @return die Verbindung, null wenn es keine gibt */
	ServerAdapterIntf create();

	/** @return die Verbindung zum eingestellten Server, null wenn es keine gibt */
	static ServerAdapterIntf createServerAdapter() {
		return ch.beldador.et.lib.AppUtils.getGlobals().getServerAdapterFactory().create();
	}
}
