package ch.beldador.et.ag.utils.model.assets;

import ch.beldador.et.lib.data.Record;

import java.io.Serializable;

/**
 * Lebens- oder Rentenversicherung mit ihrem Rückkaufswert am Ende der Steuerperiode.
 */
public class LifeInsurance implements Record, Serializable {

	private static final long serialVersionUID = 1L;

	/** vollständig erfasst (wie CareRecipient/ExSpouse) */
	public boolean valid = false;
	/** Nummer des Kindes als Versicherungsnehmer, -1 keines; keine Maske erfasst den Wert */
	public byte childNr = -1;

	/** Bezeichnungen der Arten (Index = {@link #kind}) */
	public static final String[] KINDS = { "", "Lebensversicherung", "Rentenversicherung" };

	/** Versicherungsnehmer: 0 Erfasser/in, 1 Ehepartner/in */
	public byte person = 0;
	/** Art: 1 Lebensversicherung, 2 Rentenversicherung */
	public byte kind = 1;
	/** Versicherungsgesellschaft */
	public String company = "";
	public String policyNumber = "";
	/** Rückkaufswert */
	public long amount;
	/** Versicherungssumme (keine Maske erfasst sie: 0) */
	public long summe;
	/** Abschlussjahr */
	public int year1;
	/** Ablaufjahr */
	public int year2;
}
