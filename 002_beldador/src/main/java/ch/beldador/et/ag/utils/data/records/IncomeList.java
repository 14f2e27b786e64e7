package ch.beldador.et.ag.utils.data.records;

import java.util.ArrayList;
import java.util.List;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.tax.utils.Optimizer;

/**
 * Lohnausweise bzw. Ersatzeinkommen beider Personen, mit den Einträgen je Person
 * (0 Einzelperson/Ehemann/PartnerIn, 1 Ehefrau/PartnerIn) für den Ausdruck.
 */
public class IncomeList extends RecordList<AllowanceIncome> {

	private static final long serialVersionUID = 1L;

	/** @return Anzahl Einträge der Person */
	public int count(int person) {
		return getRecords(person).length;
	}

	/** @return die Einträge der Person */
	public AllowanceIncome[] getRecords(int person) {
		List<AllowanceIncome> records = new ArrayList<>();
		for (AllowanceIncome entry : this) {
			if (entry.gender == person) {
				records.add(entry);
			}
		}
		return records.toArray(new AllowanceIncome[0]);
	}

	/** @return die Einträge der Person mit der Art (1 Haupterwerb, 2 Nebenerwerb, 5 vereinfachtes Verfahren) */
	public AllowanceIncome[] find(int person, int typeCode) {
		List<AllowanceIncome> records = new ArrayList<>();
		for (AllowanceIncome entry : getRecords(person)) {
			if (entry.typeCode == typeCode) {
				records.add(entry);
			}
		}
		return records.toArray(new AllowanceIncome[0]);
	}

	/** @return die Einträge der Person mit der Art und der Versicherung des Ersatzeinkommens */
	public AllowanceIncome[] find(int person, int typeCode, int insuranceKind) {
		List<AllowanceIncome> records = new ArrayList<>();
		for (AllowanceIncome entry : find(person, typeCode)) {
			if (entry.insuranceKind == insuranceKind) {
				records.add(entry);
			}
		}
		return records.toArray(new AllowanceIncome[0]);
	}

	/** @return die Einträge der Person mit Mitarbeiteraktien/-optionen */
	public AllowanceIncome[] findOther(int person) {
		List<AllowanceIncome> records = new ArrayList<>();
		for (AllowanceIncome entry : getRecords(person)) {
			if (entry.employeeShare) {
				records.add(entry);
			}
		}
		return records.toArray(new AllowanceIncome[0]);
	}

	/** @return die Anstellung der Person: ihr erster Haupterwerb, sonst ihr erster Eintrag; ohne Eintrag ein leerer */
	public AllowanceIncome getEmployment(int person) {
		final AllowanceIncome[] records = getRecords(person);
		for (AllowanceIncome entry : records) {
			if (entry.typeCode == 1) {
				return entry;
			}
		}
		return records.length > 0 ? records[0] : new AllowanceIncome();
	}

	/**
	 * @return die Löhne der Person, auf denen der Höchstbetrag ihrer Beiträge an die Säule 3a beruht;
	 *         leer, wenn sie keine Beiträge erfasst hat
	 */
	public List<AllowanceIncome> getTax3aRecords(int person) {
		List<AllowanceIncome> records = new ArrayList<>();
		if (TaxData.Accounts.pillar3a.einbezahlt[person] > 0) {
			records.addAll(List.of(getRecords(person)));
		}
		return records;
	}

	/** @return ist der Pauschalabzug der übrigen Berufsauslagen der Person höher als die geltend gemachten effektiven Kosten? */
	public boolean hasOptimizations(int person) {
		return Optimizer.isOptimized(person);
	}

	/** @return Summe der Nettolöhne bzw. Beträge der Einträge */
	public static long sum(AllowanceIncome[] entries) {
		long sum = 0;
		for (AllowanceIncome entry : entries) {
			sum += entry.netSalary;
		}
		return sum;
	}

	/** @return steuerbarer Lohn der Person: Nettolöhne abzüglich der Abzüge unregelmässiger Nebenerwerbe */
	public long getTaxAmount(int person) {
		long sum = 0;
		for (AllowanceIncome entry : getRecords(person)) {
			sum += entry.netSalary - entry.getDeduction();
		}
		return sum;
	}
}
