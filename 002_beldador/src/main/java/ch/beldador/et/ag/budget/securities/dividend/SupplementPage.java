package ch.beldador.et.ag.budget.securities.dividend;

import ch.beldador.et.ag.budget.securities.PositionsSection;
import ch.beldador.et.ag.utils.data.TaxData;

/**
 * Ergänzungsblatt qualifizierte Beteiligungen (Q im Wertschriftenverzeichnis): je Beteiligung
 * Bezeichnung, Valor, Steuerwert und Bruttoertrag.
 */
public class SupplementPage extends PositionsSection {

	public SupplementPage(boolean active) {
		super(active, "Ergänzungsblatt qualifizierte Beteiligungen", TaxData.AppContext.securities.getActivePositions(),
				"Bezeichnung", "Valor", "Steuerwert", "Bruttoertrag");
	}
}
