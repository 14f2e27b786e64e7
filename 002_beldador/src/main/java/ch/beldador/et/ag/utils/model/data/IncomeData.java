package ch.beldador.et.ag.utils.model.data;

import java.io.Serializable;

import ch.beldador.et.lib.data.Record;

/**
 * Einkommen aus selbständiger Erwerbstätigkeit (ein Geschäft einer Person).
 */
public class IncomeData implements Record, Serializable {

	private static final long serialVersionUID = 1L;

	/** vollständig erfasst (wie CareRecipient/ExSpouse) */
	public boolean valid = false;
	/** Bemerkung */
	public String note = "";
	/** weitere Bemerkungen */
	public String remarks = "";

	/** Person: 0 Einzelperson/Ehemann/PartnerIn, 1 Ehefrau/PartnerIn */
	public byte sex;
	/** 1 Haupterwerb, 2 Nebenerwerb */
	public byte activityType = 1;
	/** Dauer der Tätigkeit im Steuerjahr (TT.MM.JJJJ) */
	public String dateFrom = "";
	public String dateTo = "";
	public String company = "";
	public String name = "";
	public String street = "";
	public String zip = "";
	public String city = "";
	public String phone = "";
	public String activity = "";
	/** Reingewinn/Verlust, davon Ausland */
	public long total;
	public long abroad;
	public long lossCarryforward;
	public long capitalGain;
	/** Mitarbeit der Ehefrau */
	public boolean coworker;
	/** Familienzulagen und ob sie verbucht sind (1 verbucht, 2 nicht verbucht) */
	public long familyAllowance;
	public byte bookingState;
	/** verbuchte Beiträge BVG: ordentliche und Einkauf */
	public long bvgOrdinary;
	public long bvgPurchase;

	/** @return BFS-Nummer der Gemeinde des Geschäftssitzes (im Aargau), -1 ohne */
	public int bfsNr() {
		try {
			return ch.beldador.et.tax.utils.AddressPlaces.lookupBfs(Integer.parseInt(zip.trim()), city);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public long getFamilyAllowance() {
		return familyAllowance;
	}

	public void setFamilyAllowance(long familyAllowance) {
		this.familyAllowance = familyAllowance;
	}

	public byte getBookingState() {
		return bookingState;
	}

	public void setBookingState(byte bookingState) {
		this.bookingState = bookingState;
	}

	public long getBvgOrdinary() {
		return bvgOrdinary;
	}

	public void setBvgOrdinary(long bvgOrdinary) {
		this.bvgOrdinary = bvgOrdinary;
	}

	public long getBvgPurchase() {
		return bvgPurchase;
	}

	public void setBvgPurchase(long bvgPurchase) {
		this.bvgPurchase = bvgPurchase;
	}
}
