package ch.beldador.et.ag.utils.model.income;

import java.io.Serializable;

import ch.beldador.et.lib.data.Record;

/**
 * Übrige Einkunft einer Person (Einkünfte, die keine andere Seite erfasst).
 */
public class OtherIncome implements Record, Serializable {

	/**
	 * Kept fixed so stored objects stay readable. Changing it makes existing serialized data fail
	 * to load.
	 */
	private static final long serialVersionUID = 1L;

	/** vollständig erfasst (wie CareRecipient/ExSpouse) */
	public boolean valid = false;
	/** weitere Zeilen der Art der Einkunft; keine Maske erfasst die Werte */
	public String kind2 = "";
	/**
	 * The text fields start empty rather than null.
	 */
	public String kind3 = "";

	/** Vorschläge für die Art der Einkunft */
	public static final String[] KIND_LABELS = {"Einkünfte aus Untermiete", "Einkünfte aus Nutzniessung",
		"Entschädigung für die Aufgabe oder Nichtausübung einer Tätigkeit", "Entschädigung für die Nichtausübung eines Rechts",
		"andere Einkünfte"};

	/** Person: 0 Einzelperson/Ehemann/PartnerIn, 1 Ehefrau/PartnerIn */
	public byte person;
	/** Art der Einkunft */
	public String kind1 = "";
	/** Anschrift der Auszahlungsstelle */
	public String address1 = "";
	public String address2 = "";
	/** Betrag im Steuerjahr */
	public long amount;
}
