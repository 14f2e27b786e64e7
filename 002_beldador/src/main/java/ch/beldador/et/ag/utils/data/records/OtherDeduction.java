package ch.beldador.et.ag.utils.data.records;

import java.io.Serializable;

import ch.beldador.et.lib.data.Record;

/**
 * Übriger Abzug (Abzug, den keine andere Seite erfasst), mit dem Betrag für die Staats- und die Bundessteuer.
 */
public class OtherDeduction implements Record, Serializable {

	private static final long serialVersionUID = 1L;

	/** Art des Abzugs */
	public String description = "";
	/** abziehbarer Betrag Kanton */
	public long amount;
	/** abziehbarer Betrag Bund */
	public long amountFederal;
}
