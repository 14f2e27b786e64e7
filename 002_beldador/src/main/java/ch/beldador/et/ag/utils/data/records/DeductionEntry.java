package ch.beldador.et.ag.utils.data.records;

import ch.beldador.et.lib.records.EditableRecord;

/**
 * Eine Position eines Abzugs (Zuwendung, gewährte Leibrente, Krankheitskosten): Empfänger bzw.
 * Bezeichnung und Betrag.
 */
public class DeductionEntry extends EditableRecord {

	/** vollständig erfasst (wie CareRecipient/ExSpouse) */
	public boolean valid = false;
	/** Bemerkung */
	public String note = "";

	public String description = "";
	public double amount;
	/** Datum und Rückvergütung der Position: keine Maske erfasst die Werte */
	public String datum = "";
	public double verguetung;

	@Override
	public boolean isBlank() {
		return description.isEmpty() && amount == 0;
	}
}
