package ch.beldador.et.ag.utils.model.income;

import java.io.Serializable;

import ch.beldador.et.lib.data.Record;

/**
 * Rente aus einer Sozialversicherung (AHV, IV, UVG/SUVA, Militärversicherung).
 */
public class PensionIncome implements Record, Serializable {

	private static final long serialVersionUID = 1L;

	/** Bezeichnungen der Arten (Index = {@link #kind}) */
	public static final String[] KIND_LABELS = {"", "AHV-Rente", "IV-Rente", "Rente UVG/SUVA", "Rente Militärversicherung"};

	/** Person: 0 Einzelperson/Ehemann/PartnerIn, 1 Ehefrau/PartnerIn */
	public byte person;
	/** Art: 1 AHV, 2 IV, 3 UVG/SUVA, 4 Militärversicherung */
	public byte kind = 1;
	/** Anschrift der Auszahlungsstelle */
	public String address1 = "";
	public String address2 = "";
	/** Beginn der Zahlung (TT.MM.JJJJ) */
	public String paymentStart = "";
	/** im Steuerjahr erhaltener Betrag */
	public double amount;
}
