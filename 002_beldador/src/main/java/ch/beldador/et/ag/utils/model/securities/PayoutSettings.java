package ch.beldador.et.ag.utils.model.securities;

import java.io.Serializable;

/**
 * Konto für die Auszahlung der Rückerstattung (Verrechnungssteuer).
 */
public class PayoutSettings implements Serializable {

	private static final long serialVersionUID = 1L;

	/** IBAN des Kontos */
	public String iban = "";
	/** Auszahlung der Steuerrückerstattung: 1 auf das angegebene Konto, 2 wie bisher */
	public int payoutType;
	/** Verrechnungssteuer-Guthaben: 1 auf das angegebene Konto, 2 wie bisher, 3 an die Finanzverwaltung */
	public int withholdingType;
	/** das Konto ist im Depot enthalten oder neu eröffnet */
	public boolean accountInDepot;
	/** Inhaber: 0 steuerpflichtige Person, 1 Ehepartner/in, 10 gemeinsam, 11 andere Person */
	public int holderType;
	/** Adresse des Inhabers, wenn er nicht die steuerpflichtige Person ist */
	public String street = "";
	public String postalCodeCity = "";
	public String postalCode = "";
	public String city = "";
}
