package ch.beldador.et.ag.utils.data.records;

import java.io.Serializable;

/**
 * Einkauf BVG und Beiträge an die gebundene Selbstvorsorge (Säule 3a), je Person
 * (0 Einzelperson/Ehemann/PartnerIn, 1 Ehefrau/PartnerIn).
 */
public class Pillar3aRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Frage "eingekauft bzw. einbezahlt?" mit Ja beantwortet */
	public boolean hasPaid = false;
	/** Einkauf BVG, soweit nicht schon bei der selbständigen Erwerbstätigkeit deklariert */
	public long[] zusaetzlich = new long[2];
	/** in die Säule 3a einbezahlter Betrag */
	public long[] einbezahlt = new long[2];
}
