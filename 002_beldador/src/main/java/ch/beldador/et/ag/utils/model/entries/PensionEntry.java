package ch.beldador.et.ag.utils.model.entries;

import java.io.Serializable;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.person.ChildData;
import ch.beldador.et.lib.data.Record;

/**
 * Rente aus beruflicher Vorsorge (Pensionskasse), Säule 3a oder übrige Rente, mit der Berechnung des
 * steuerbaren Betrags.
 */
public class PensionEntry implements Record, Serializable {

	private static final long serialVersionUID = 1L;

	/** vollständig erfasst (wie CareRecipient/ExSpouse) */
	public boolean valid = false;

	/** Bezeichnungen der Arten (Index = {@link #type}) */
	public static final String[] typeNames = {"", "Pensionskasse (BVG)", "Säule 3a", "Leibrente", "übrige Renten"};

	/** Ergebnis der Berechnung: Betrag in CHF, Abzug und steuerbarer Betrag. */
	public static class Result {
		public final double chfAmount;
		public final double deduction;
		public final double taxable;

		Result(double chfAmount, double taxable) {
			this.chfAmount = chfAmount;
			this.taxable = taxable;
			this.deduction = chfAmount - taxable;
		}

		/** @return steuerbarer Anteil in Prozent */
		public long percent() {
			return chfAmount == 0 ? 100 : Math.round(taxable * 100 / chfAmount);
		}
	}

	/** Art: 1 Pensionskasse (BVG), 2 Säule 3a, 3 Leibrente, 4 übrige */
	public byte type = 1;
	/** Empfänger: 0 Einzelperson/Ehemann/PartnerIn, 1 Ehefrau/PartnerIn, 2 Kind */
	public byte recipient = 0;
	/** Kind, das die Rente erhält (bei {@link #recipient} 2), sonst -1 */
	public int childIndex = -1;
	/** Anschrift der Vorsorgeeinrichtung bzw. des Rentengebers */
	public String address1 = "";
	public String address2 = "";
	/** Rentenbeginn, sofern im Steuerjahr (TT.MM.JJJJ) */
	public String pensionStart = "";
	/** Rente begann vor 2002, das Vorsorgeverhältnis bestand vor 1987 */
	public boolean before2002 = false;
	public boolean before1987 = false;
	/** Prämienfinanzierung: 1 zu 100% selbst, 2 20% oder mehr selbst, 3 weniger als 20% selbst, 4 fremdfinanziert */
	public byte financing = 2;
	/** Leibrente aus privater Versicherung (sonst gemäss § 23 lit. k altes Steuergesetz) */
	public boolean privateInsurance = false;
	/** erhaltener Betrag (in Fremdwährung, wenn {@link #foreignCurrency}) */
	public double amount;
	public boolean foreignCurrency;
	public String currency = "";
	public int currencyUnit = 1;
	public double exchangeRate;

	/**
	 * Berechnet den steuerbaren Betrag. Renten, die vor 2002 zu laufen begannen und auf einem
	 * Vorsorgeverhältnis beruhen, das vor 1987 bestand, sind nach dem Übergangsrecht steuerbar: zu 60%,
	 * wenn die Beiträge ganz, zu 80%, wenn sie zu mindestens 20% vom Steuerpflichtigen stammen, sonst
	 * voll. Übrige Renten sind voll steuerbar.
	 */
	/**
	 * @return die Renten der Art (1 Pensionskasse, 2 Säule 3a, 3 Leibrente, 4 übrige) der Person, nach dem
	 *         Übergangsrecht (vor 2002 und Vorsorgeverhältnis vor 1987) oder nicht
	 */
	public static java.util.List<PensionEntry> find(java.util.List<PensionEntry> list, int type, int person, boolean transitional) {
		java.util.List<PensionEntry> found = new java.util.ArrayList<>();
		for (PensionEntry entry : list) {
			if (entry.type == type && entry.recipient == person && (entry.before2002 && entry.before1987) == transitional) {
				found.add(entry);
			}
		}
		return found;
	}

	/** Name des Empfängers, ganz und auf zwei Zeilen (Nachname, Vorname). */
	public static class Recipient {
		public final String name;
		public final String nameLine1;
		public final String nameLine2;

		Recipient(String lastName, String firstName) {
			this.name = (firstName + " " + lastName).trim();
			this.nameLine1 = lastName;
			this.nameLine2 = firstName;
		}
	}

	/** @return Empfänger der Rente: steuerpflichtige Person, Ehepartner/in oder das Kind */
	public Recipient person() {
		if (recipient == 2 && childIndex >= 0 && childIndex < TaxData.CivilStatus.children.size()) {
			ChildData child = TaxData.CivilStatus.children.get(childIndex);
			return new Recipient(child.name, child.firstName);
		}
		if (recipient == 1) {
			return new Recipient(TaxData.CivilStatus.Spouse.name, TaxData.CivilStatus.Spouse.vorname);
		}
		return new Recipient(TaxData.CivilStatus.TaxpayerAddress.nachname, TaxData.CivilStatus.TaxpayerAddress.vorname);
	}

	public Result calculate() {
		double chf = foreignCurrency ? Math.round(amount * exchangeRate / Math.max(1, currencyUnit)) : amount;
		boolean transitional = (type == 1 || type == 3) && before1987 && before2002;
		if (!transitional) {
			return new Result(chf, chf);
		}
		switch (financing) {
		case 1: return new Result(chf, Math.round(chf * 0.6));
		case 2: return new Result(chf, Math.round(chf * 0.8));
		default: return new Result(chf, chf);
		}
	}
}
