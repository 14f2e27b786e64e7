package ch.beldador.et.ag.budget.securities.dividend;

import ch.beldador.et.ag.budget.securities.PositionsSection;
import ch.beldador.et.ag.utils.data.TaxData;

/**
 * Ergänzungsblatt qualifizierte Beteiligungen (Rubrik Q des Wertschriftenverzeichnisses): je Beteiligung
 * Bezeichnung, Valor, Steuerwert und Bruttoertrag.
 */
public class SupplementPage extends PositionsSection {

	public SupplementPage(boolean active) {
		super(active, "Ergänzungsblatt qualifizierte Beteiligungen", TaxData.AppContext.securities.getPositionsByCategory(3),
				"Bezeichnung", "Valor", "Steuerwert", "Bruttoertrag");
	}
}
