package ch.beldador.et.tax.utils;

import ch.beldador.et.ag.utils.securities.positions.Security;
import ch.beldador.et.lib.NodeReader;

/**
 * Felder, die jede Wertschrift einer früheren EasyTax-Datei trägt, unabhängig von ihrer Art.
 */
final class ImportUtils {

	private ImportUtils() {
	}

	/**
	 * Liest die Herkunft der Position (SENG: aus Schenkung bzw. Erbschaft) und die qualifizierte Beteiligung.
	 */
	static void readCommonFields(NodeReader aSchrift, Security oWertschrift) {
		oWertschrift.ordered = aSchrift.getBoolean("Schenkung");
		oWertschrift.Ordered = aSchrift.getBoolean("Erbschaft");
		oWertschrift.hasDepot = aSchrift.getBoolean("Beteil");
	}
}
