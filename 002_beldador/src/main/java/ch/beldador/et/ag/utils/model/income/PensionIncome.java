package ch.beldador.et.ag.utils.model.income;

import java.io.Serializable;

import ch.beldador.et.lib.data.Record;

/**
 * Rente aus einer Sozialversicherung (AHV, IV, UVG/SUVA, Militärversicherung).
 */
public class PensionIncome implements Record, Serializable {

	private static final long serialVersionUID = 1L;

	/** vollständig erfasst (wie CareRecipient/ExSpouse) */
	public boolean valid = false;
	/** Nummer des Kindes, das die Rente erhält; keine Maske erfasst den Wert */
	public byte childNr;
	/** Hilflosenentschädigung der Person selbst bzw. für eine betreute Person; keine Maske erfasst die Werte */
	public boolean helplessSelf;
	public boolean helplessExtern;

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

	/** mit Ergänzungsleistung */
	public boolean supplement;
	/** Grad der Hilflosenentschädigung der ersten und der zweiten Person (Ehepaarrente), 0 ohne */
	public byte helplessDegree1;
	public byte helplessDegree2;
	/** steuerfreie Rente der Militärversicherung */
	public boolean flag;
	/** Nachzahlung: Zeitraum (TT.MM.JJJJ) und Verzugszins */
	public String datumVon = "";
	public String datumBis = "";
	public long verzugszins;

	public void setHelplessDegree1(byte degree) {
		helplessDegree1 = degree;
	}

	public void setHelplessDegree2(byte degree) {
		helplessDegree2 = degree;
	}

	/** @return Monate des Zeitraums der Nachzahlung, 0 ohne gültige Daten */
	public int anzahlMonate() {
		java.util.GregorianCalendar von = ch.beldador.et.lib.AppUtils.parseGermanDate(datumVon);
		java.util.GregorianCalendar bis = ch.beldador.et.lib.AppUtils.parseGermanDate(datumBis);
		if (von == null || bis == null) {
			return 0;
		}
		return Math.max(0, (bis.get(java.util.Calendar.YEAR) - von.get(java.util.Calendar.YEAR)) * 12
				+ bis.get(java.util.Calendar.MONTH) - von.get(java.util.Calendar.MONTH) + 1);
	}

	/** @return die Renten der Art (1 AHV, 2 IV, 3 UVG/SUVA, 4 Militärversicherung) der Person */
	public static java.util.List<PensionIncome> find(java.util.List<PensionIncome> list, int kind, int person) {
		java.util.List<PensionIncome> found = new java.util.ArrayList<>();
		for (PensionIncome pension : list) {
			if (pension.kind == kind && pension.person == person) {
				found.add(pension);
			}
		}
		return found;
	}

	/** @return Summe der Renten der Person */
	public static long sum(java.util.List<PensionIncome> list, int person) {
		double sum = 0;
		for (PensionIncome pension : list) {
			if (pension.person == person) {
				sum += pension.amount;
			}
		}
		return Math.round(sum);
	}
}
