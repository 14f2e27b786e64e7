package ch.beldador.et.ag.utils.tax.model.records;

import java.io.Serializable;

import ch.beldador.et.lib.data.Record;

/**
 * Hypothek, Baukredit, Baurecht oder Darlehen einer Liegenschaft.
 */
public class MortgageRecord implements Record, Serializable {

	private static final long serialVersionUID = 1L;

	/** 1 Hypothek, 2 Baukredit, 3 Baurecht, 4 Darlehen */
	public byte art = 1;
	public Creditor creditor = new Creditor();
	/** Schuldbetrag am Ende der Steuerperiode */
	public double debt;
	/** Zinsen des Steuerjahres */
	public double interest;
	/** Zinsen in der Buchhaltung verbucht */
	public boolean booked;

	/** Adresse des Gläubigers */
	public static class Creditor implements Serializable {
		private static final long serialVersionUID = 1L;

		public String name = "";
		public String firstName = "";
		public String street = "";
		public String zip = "";
		public String city = "";
	}

	/** die Hypothek besteht (beim Import übernommen) */
	public boolean active = false;

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isBooked() {
		return booked;
	}

	public void setBooked(boolean booked) {
		this.booked = booked;
	}
}
