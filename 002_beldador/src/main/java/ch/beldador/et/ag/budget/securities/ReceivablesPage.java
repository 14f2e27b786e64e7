package ch.beldador.et.ag.budget.securities;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.types.SecurityTypes.SecurityType;

/**
 * Darlehen und Guthaben (gewährte Darlehen) des Wertschriftenverzeichnisses mit Guthaben und Zins.
 */
public class ReceivablesPage extends PositionsSection {

	public ReceivablesPage(boolean active) {
		super(active, "Darlehen und Guthaben", TaxData.AppContext.securities.getByType(SecurityType.WS_DARLEHEN),
				"Schuldner/in / Bezeichnung", "Nummer", "Guthaben", "Zins");
	}
}
