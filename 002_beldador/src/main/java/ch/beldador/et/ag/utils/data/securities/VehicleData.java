package ch.beldador.et.ag.utils.data.securities;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.data.Record;

import java.io.Serializable;

/**
 * Privates Fahrzeug oder übriger Vermögenswert (Sammlung, Schmuck, Pferde usw.).
 */
public class VehicleData implements Record, Serializable {

	private static final long serialVersionUID = 1L;

	/** vollständig erfasst (wie CareRecipient/ExSpouse) */
	public boolean valid = false;

	/** Abschreibung je Jahr seit dem Jahrgang, auf dem Restwert */
	static final double DEPRECIATION = 0.4;
	/** ab so vielen Jahren seit dem Jahrgang hat ein Fahrzeug keinen Steuerwert mehr */
	static final int YEARS = 7;

	/** Art: 4 Motorfahrzeug, 3 übriger Vermögenswert */
	public byte vehicleType = 4;
	/** Eigentum: 0 Erfasser/in, 1 Ehepartner/in, 2 Kind, 10 gemeinsam */
	public byte ownerType = 0;
	/** Nummer des Kindes, -1 für keines */
	public int childId = -1;
	public String brand = "";
	public String type = "";
	public String description = "";
	/** Katalogpreis (Neupreis) */
	public long newValue;
	/** Jahrgang */
	public int year;
	/** Steuerwert */
	public long taxValue;
	public boolean leased;
	/** 1: der Steuerwert ist beim nächsten Öffnen neu zu berechnen (z.B. nach einem Import) */
	public int flag;

	public boolean isLeasedVehicle() {
		return leased;
	}

	public void setLeasedVehicle(boolean leased) {
		this.leased = leased;
	}

	public boolean needsRecalculation() {
		return flag != 0;
	}

	/**
	 * Steuerwert eines Fahrzeugs am Ende der Steuerperiode: der Katalogpreis, je Jahr seit dem
	 * Jahrgang um 40% des Restwerts abgeschrieben; nach sieben Jahren ohne Wert.
	 */
	public static double calculateTax(long newValue, int year) {
		int age = Math.max(0, TaxData.AppSettings.getTaxYear() - year);
		if (age >= YEARS) return 0;
		return Math.round(newValue * Math.pow(1 - DEPRECIATION, age));
	}
}
