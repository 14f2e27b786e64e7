package ch.beldador.et.ag.utils.data.records;

import java.io.Serializable;

import ch.beldador.et.lib.data.Record;

/**
 * Kapitalleistung aus Vorsorge (Säule 1, 2, 3a, 3b), aus Arbeitsverhältnis oder für wiederkehrende Leistungen.
 */
public class CapitalBenefit implements Record, Serializable {

	private static final long serialVersionUID = 1L;

	/** vollständig erfasst (wie CareRecipient/ExSpouse) */
	public boolean valid = false;
	/** Bemerkung */
	public String note = "";

	/** Bezeichnungen der Auszahlung je Art (Index = {@link #kind}); für ein Kind gilt die zweite der Art 5 */
	public static final String[][] designations = {
		{},
		{"Kapitalleistung aus Pensionskasse", "Freizügigkeitsleistung", "Vorbezug für Wohneigentum"},
		{"Kapitalleistung aus Säule 3a"},
		{"Kapitalleistung aus Lebensversicherung", "Rückkauf einer Lebensversicherung"},
		{"Abgangsentschädigung", "Kapitalabfindung aus Arbeitsverhältnis"},
		{"Kapitalabfindung für wiederkehrende Leistungen", "Kapitalabfindung für Kinderrenten"},
	};

	/** Art: 1 BVG, 2 Säule 3a, 3 Säule 3b, 4 aus Arbeitsverhältnis, 5 für wiederkehrende Leistungen */
	public byte kind = 1;
	/** Empfänger: 0 Einzelperson/Ehemann/PartnerIn, 1 Ehefrau/PartnerIn, 2 Kind */
	public byte person = 0;
	/** Kind, das die Leistung erhalten hat (bei {@link #person} 2), sonst -1 */
	public int childIndex = -1;
	/** Bezeichnung der Auszahlung */
	public String designation = "";
	/** Anschrift der Auszahlungsstelle */
	public String address1 = "";
	public String address2 = "";
	/** Auszahlungsdatum (TT.MM.JJJJ) */
	public String payoutDate = "";
	/** erhaltener Betrag */
	public double amount;
	/** Anzahl Jahre (für wiederkehrende Leistungen) */
	public double years;
}
