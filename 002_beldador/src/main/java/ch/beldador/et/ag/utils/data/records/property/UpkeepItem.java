/*
 * Holds one upkeep invoice in public fields that start empty or zero, which isBlank tests.
 */
package ch.beldador.et.ag.utils.data.records.property;

import java.io.Serializable;

import ch.beldador.et.lib.records.EditableRecord;

/**
 * Eine Rechnung des effektiven Liegenschaftsunterhalts: Datum, Rechnungssteller, Leistung, bezahlter Betrag.
 */
public class UpkeepItem extends EditableRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	public String date = "";
	public String issuer = "";
	public String service = "";
	public double amount;

	@Override
	public boolean isBlank() {
		// Blank only when all four fields are unset; any single entry, even a negative amount,
		// makes the row non-blank.
		return date.isEmpty() && issuer.isEmpty() && service.isEmpty() && amount == 0;
	}
}
