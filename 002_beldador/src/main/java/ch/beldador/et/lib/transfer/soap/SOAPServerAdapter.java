package ch.beldador.et.lib.transfer.soap;

import ch.beldador.et.lib.transfer.ServerAdapterFactory;

/**
 * Verbindung zum Einreichungsserver über SOAP.
 */
public class SOAPServerAdapter {

	public static class Factory implements ServerAdapterFactory {
		final String productCode;
		final int year;

		public Factory(String productCode, int year) {
			this.productCode = productCode;
			this.year = year;
		}
	}
}
