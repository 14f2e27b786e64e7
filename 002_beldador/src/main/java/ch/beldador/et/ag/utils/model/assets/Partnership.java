package ch.beldador.et.ag.utils.model.assets;

import java.io.Serializable;

import ch.beldador.et.lib.data.Record;

/**
 * Beteiligung einer Person an einer Personengesellschaft (Kollektiv- oder Kommanditgesellschaft).
 */
public class Partnership implements Record, Serializable {

	private static final long serialVersionUID = 1L;

	/** vollständig erfasst (wie CareRecipient/ExSpouse) */
	public boolean valid = false;

	/** Bezeichnungen der Arten (Index = {@link #kind}) */
	public static final String[] KIND_LABELS = {"Kollektivgesellschaft", "Kommanditgesellschaft"};

	/** Beteiligte Person: 0 Einzelperson/Ehemann/PartnerIn, 1 Ehefrau/PartnerIn */
	public byte person;
	/** Art der Gesellschaft: 0 Kollektiv-, 1 Kommanditgesellschaft */
	public byte kind;
	/** Firma und Sitz der Gesellschaft */
	public String company = "";
	public String street = "";
	public String zip = "";
	public String city = "";
	/** Anteil am Einkommen (Gewinnanteil, Zinsen und Honorare der Gesellschaft) */
	public long income;
	/** Anteil am Vermögen (Kapitalkonto) */
	public long capital;

	/** @return BFS-Nummer der Gemeinde des Sitzes (im Aargau), -1 ohne */
	public int bfsNr() {
		try {
			return ch.beldador.et.tax.utils.AddressPlaces.lookupBfs(Integer.parseInt(zip.trim()), city);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
