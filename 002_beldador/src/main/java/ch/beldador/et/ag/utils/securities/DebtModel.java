package ch.beldador.et.ag.utils.securities;

import ch.beldador.et.lib.data.Record;

import java.io.Serializable;

/**
 * Schuld ohne Hypothek: Gläubiger, Schuldbetrag am Jahresende und fälliger Zins.
 */
public class DebtModel implements Record, Serializable {

	private static final long serialVersionUID = 1L;

	/** vollständig erfasst (wie CareRecipient/ExSpouse) */
	public boolean valid = false;
	/** Bemerkung */
	public String note = "";

	/** Schuld des Geschäftsvermögens */
	public boolean businessAssets;
	/** Eigentum: 0 Erfasser/in, 1 Ehepartner/in */
	public byte ownership = 0;
	/** Art der Schuld (Text aus Steueroptionen.SCHULDENARTEN) */
	public String debtType = "";
	public String creditorName = "";
	public String creditorZip = "";
	public String creditorCity = "";
	/** Schuldbetrag am Ende der Steuerperiode */
	public long debtAmount;
	/** fälliger Zins der Steuerperiode */
	public long interest;
	/** im Steuerjahr saldiert */
	public boolean settled;
	public String settlementDate = "";
	/** in der Buchhaltung verbucht */
	public boolean booked;

	public boolean isBooked() {
		return booked;
	}

	public void setBooked(boolean booked) {
		this.booked = booked;
	}
}
