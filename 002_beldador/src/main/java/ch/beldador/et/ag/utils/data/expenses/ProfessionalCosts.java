package ch.beldador.et.ag.utils.data.expenses;

import java.util.ArrayList;
import java.util.List;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.deductions.WeiterbildungAufstellung;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;

/**
 * Die Berufsauslagen je Person (0 Einzelperson/Ehemann/PartnerIn, 1 Ehefrau/PartnerIn), wie sie der
 * Ausdruck zeigt, aus den Lohnerfassungen und den Angaben der Berufsauslagen.
 */
public class ProfessionalCosts {

	/** @return je Person der Verpflegungsabzug ihrer Lohnausweise */
	public long[] getMealCosts() {
		long[] sums = new long[2];
		for (AllowanceIncome income : TaxData.Accounts.incomes) {
			sums[income.gender] += Math.round(income.getMealDeduction());
		}
		return sums;
	}

	/** @return je Person die Fahrtkosten total */
	public long[] getTravelCosts() {
		return new long[] { ExpenseRecords.getRecord(0).totalOtherKm(), ExpenseRecords.getRecord(1).totalOtherKm() };
	}

	/** @return je Person die Mitgliederbeiträge an Berufsverbände und die übrigen Auslagen */
	public long[] getOtherCosts() {
		long[] sums = new long[2];
		for (int person = 0; person < 2; person++) {
			sums[person] = TaxData.Accounts.occupationalExpenses.associationFees[person]
					+ TaxData.Accounts.occupationalExpenses.otherExpenses[person];
		}
		return sums;
	}

	/** @return je Person der Abzug für Behördenmitglieder */
	public long[] getHomeOfficeCosts() {
		return TaxData.Accounts.officeDeductions.getAmounts().clone();
	}

	/** @return je Person die übrigen Berufskosten: der effektive Abzug, wenn er geltend gemacht wird, sonst die Pauschale */
	public long[] getToolCosts() {
		LumpSumSettings settings = TaxData.Accounts.lumpSumSettings;
		long[] sums = new long[2];
		for (int person = 0; person < 2; person++) {
			sums[person] = settings.lumpSumFlags[person] ? settings.lumpSumAmounts[person] : settings.getDefaultAmount(person);
		}
		return sums;
	}

	/** @return die Weiterbildungskosten der Person */
	public List<WeiterbildungAufstellung> getTrainingStatements(int person) {
		List<WeiterbildungAufstellung> statements = new ArrayList<>();
		for (WeiterbildungAufstellung statement : TaxData.Abzuege.weiterbildung) {
			if (statement.personType == person) {
				statements.add(statement);
			}
		}
		return statements;
	}

	/** @return abzugsfähige Weiterbildungskosten der Person */
	public long getTrainingTotal(int person) {
		long sum = 0;
		for (WeiterbildungAufstellung statement : getTrainingStatements(person)) {
			sum += statement.getNet();
		}
		return sum;
	}

	/** @return Berufsauslagen beider Personen total */
	public long getTotal() {
		long sum = 0;
		for (long[] costs : List.of(getMealCosts(), getTravelCosts(), getOtherCosts(), getHomeOfficeCosts(), getToolCosts())) {
			sum += costs[0] + costs[1];
		}
		return sum + getTrainingTotal(0) + getTrainingTotal(1);
	}
}
