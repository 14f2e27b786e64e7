package ch.beldador.et.ag.utils.model.person;

import ch.beldador.et.lib.data.Record;

import ch.beldador.et.ag.utils.data.TaxData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Ein Kind der steuerpflichtigen Person.
 */
public class ChildData implements Record, Serializable {

	private static final long serialVersionUID = 1L;

	/** vollständig erfasst (wie CareRecipient/ExSpouse) */
	public boolean valid = false;
	/** Bemerkung */
	public String note = "";
	/** nicht steuerfrei (Angabe der früheren Datei); keine Maske erfasst den Wert */
	public boolean notTaxFree = false;

	/** Konfession (Steueroptionen.KONFESSIONEN oder Name der Sonderkirche) */
	public String konfession = "";
	/** Kirchgemeinde einer Sonderkirche, leer für die Kirchgemeinde der Wohngemeinde */
	public String kirchgemeinde = "";
	/** die Kirchgemeinde ist neu zu wählen (die Wohngemeinde nimmt die bisherige nicht mehr an) */
	public boolean sonderkirche = false;

	public void setSonderkirche(boolean value) {
		sonderkirche = value;
	}

	/** Kinderbetreuung durch Drittpersonen */
	public boolean drittbetreuung = false;
	/** Kosten der Drittbetreuung im Steuerjahr */
	public double betreuungskosten = 0;

	/** Name, Vorname, Geburtsdatum (TT.MM.JJJJ) */
	public String name = "";
	public String firstName = "";
	public String birthDate = "";
	/** Schule/Lehrfirma und Ende der Ausbildung (TT.MM.JJJJ) */
	public String school = "";
	public String educationUntil = "";
	/** das Kind kommt hauptsächlich für sich selbst auf */
	public boolean mainlyOwnCare = false;
	/** gemeinsames Kind aus Konkubinatsbeziehung, mit Name und Vorname des Konkubinatspartners */
	public boolean cohabitationChild = false;
	public String partnerName = "";
	public String partnerFirstName = "";
	/** lebt nicht im gleichen Haushalt */
	public boolean notSameHousehold = false;
	/** erhält Unterhaltsbeiträge (Jahrestotal) bzw. die steuerpflichtige Person bezahlt welche */
	public boolean receivesMaintenance = false;
	public long maintenanceAmount = 0;
	public boolean paysMaintenance = false;
	/** bezahlte Beiträge: regelmässig oder als einmalige Kapitalauszahlung (mit Datum) */
	public boolean regularPayment = false;
	public long paidAmount = 0;
	public String oneTimeDate = "";
	/** Name und Anschrift des Unterhalt-Zahlenden bzw. des Empfängers */
	public String payerName = "";
	public String payerFirstName = "";
	public String payerStreet = "";
	public String payerZip = "";
	public String payerCity = "";
	/** "falls nicht gemeinsames Sorgerecht" ist gewählt; das Sorgerecht hat dann 0 der Vater, 1 die Mutter */
	public boolean jointCustody = false;
	public int custodyParent = -1;
	/** Elternteil mit dem höheren Einkommen: 0 Vater, 1 Mutter, -1 keine Angabe */
	public int higherIncomeParent = -1;
	/** wer die Kosten der Drittbetreuung trägt: 1 Vater, 2 Mutter, 3 beide, 0 keine Angabe */
	byte careCostPayer = 0;
	/** die Betreuungsverhältnisse der Drittbetreuung (Karte "Drittbetreuung") */
	public final ArrayList<CareEntry> careEntries = new ArrayList<>();

	/** Ein Betreuungsverhältnis der Drittbetreuung: Betreuungsperson bzw. Einrichtung und ihre Kosten. */
	public static class CareEntry implements Serializable {
		private static final long serialVersionUID = 1L;
		public String betreuer = "";
		public double kosten = 0;
	}

	public String getName() {
		return name;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public boolean hasThirdPartyCare() {
		return drittbetreuung;
	}

	public void setThirdPartyCare(boolean value) {
		drittbetreuung = value;
	}

	public byte careCostPayer() {
		return careCostPayer;
	}

	public void setCareCostPayer(byte value) {
		careCostPayer = value;
	}

	/** @return Geburtsjahr, -1 ohne (vollständiges) Geburtsdatum */
	public int getBirthYear() {
		try {
			return Integer.parseInt(birthDate.substring(6, 10));
		} catch (Exception e) {
			return -1;
		}
	}

	/** @return minderjährig: volljährig wird das Kind erst nach dem Steuerjahr */
	boolean isMinor() {
		return getBirthYear() > TaxData.AppSettings.getAgeLimitYear();
	}

	/** @return kann das Sorgerecht angegeben werden? Nur bei minderjährigen Kindern. */
	public boolean canHaveJointCustody() {
		return isMinor();
	}

	/**
	 * @return wird nach dem Elternteil mit dem höheren Einkommen gefragt? Beim minderjährigen gemeinsamen Kind
	 *         aus Konkubinatsbeziehung mit gemeinsamem Sorgerecht.
	 */
	public boolean hasHigherIncome() {
		return canHaveJointCustody() && !jointCustody && cohabitationChild;
	}

	public void clearHigherIncome() {
		higherIncomeParent = -1;
	}

	/** @return Drittbetreuung möglich: das Kind ist am Ende des Steuerjahres höchstens 13 Jahre alt */
	public boolean canHaveThirdPartyCare() {
		return getBirthYear() >= TaxData.AppSettings.getTaxYear() - 13;
	}

	/** @return Monate des Steuerjahres bis und mit dem Monat, in dem das Kind volljährig wird */
	int getMonthsAsMinor() {
		return Integer.parseInt(birthDate.substring(3, 5));
	}

	/** @return bezahlte Beiträge im Jahr der Volljährigkeit, die bis zur Volljährigkeit abzugsberechtigt sind */
	public long totalPaid() {
		return Math.round(paidAmount * getMonthsAsMinor() / 12.0);
	}

	/** @return erhaltene Beiträge im Jahr der Volljährigkeit, die bis zur Volljährigkeit steuerbar sind */
	public long totalReceived() {
		return Math.round(maintenanceAmount * getMonthsAsMinor() / 12.0);
	}

	/** @return steuerbare erhaltene Unterhaltsbeiträge (Ziffer 252): im Jahr der Volljährigkeit die bis zu ihr, wie die Maske sie zeigt */
	public long received() {
		if (!receivesMaintenance) return 0;
		return getBirthYear() == TaxData.AppSettings.getAgeLimitYear() ? totalReceived() : maintenanceAmount;
	}

	/** @return abziehbare bezahlte Unterhaltsbeiträge (Ziffer 362): regelmässige im Jahr der Volljährigkeit bis zu ihr, wie die Maske sie zeigt */
	public long paid() {
		if (!paysMaintenance) return 0;
		return notSameHousehold && regularPayment && getBirthYear() == TaxData.AppSettings.getAgeLimitYear() ? totalPaid() : paidAmount;
	}

	/** @return können für das Kind Kosten der Drittbetreuung abgezogen werden? */
	public boolean isEligible() {
		return drittbetreuung;
	}

	/** @return Anteil am Kinderabzug (0 Kanton, 1 Bund): EasyTax gibt den Kinderabzug beiden Eltern, jedem den ganzen */
	public int abzug(int level) {
		return 1;
	}

	/** @return Ermässigung für das Kind (1 Bund): ganz, wie die Steuerberechnung sie für jedes Kind abzieht */
	public boolean ermaessigung(int level) {
		return true;
	}

	/** @return halbe Ermässigung für das Kind: EasyTax teilt den Kinderabzug nicht */
	public boolean ermaessigungExtra() {
		return false;
	}

	/** Kinderfreibetrag (0 Kanton, 1 Bund): keine Maske erfasst den Wert */
	public final boolean[] kinderFreibetrag = new boolean[2];

	public boolean freibetrag(int level) {
		return kinderFreibetrag[level];
	}

	/** @return wird das Kind durch Dritte betreut? */
	public boolean hasBetreuung() {
		return drittbetreuung;
	}

	/** Tage der Drittbetreuung: keine Maske erfasst den Wert */
	public long betreuungTage;

	public Betreuung betreuung() {
		return new Betreuung(betreuungTage);
	}

	/** Die Drittbetreuung des Kindes. */
	public record Betreuung(long tage) {
	}
}
