package ch.beldador.et.ag.utils.data.records;

import ch.beldador.et.lib.records.EditableRecord;

/**
 * Eine Position eines Abzugs (Zuwendung, gewährte Leibrente, Krankheitskosten): Empfänger bzw.
 * Bezeichnung und Betrag.
 */
public class DeductionEntry extends EditableRecord {

	public String description = "";
	public double amount;

	@Override
	public boolean isBlank() {
		return description.isEmpty() && amount == 0;
	}
}
