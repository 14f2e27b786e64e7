package ch.beldador.et.ag.utils.data.records;

import java.io.Serializable;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;

/**
 * Übrige berufsbedingte Auslagen je Person (0 Einzelperson/Ehemann/PartnerIn, 1 Ehefrau/PartnerIn).
 */
public class ExpenseRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Mitgliederbeiträge an Berufsverbände */
	public long[] associationFees = new long[2];
	/** übrige Auslagen */
	public long[] otherExpenses = new long[2];
	/** Begründung der übrigen Auslagen */
	public String[] reasons = {"", ""};
	/** Weiterbildungskosten und Beträge Dritter daran (Abzug) */
	public long[] trainingCosts = new long[2];
	public long[] trainingDeductions = new long[2];

	/** @return je Person die Abzüge ihrer unregelmässigen Nebenerwerbe (aus der Lohnerfassung) */
	public long[] sideJobs() {
		long[] sums = new long[2];
		for (AllowanceIncome income : TaxData.Accounts.incomes) {
			sums[income.gender] += income.getDeduction();
		}
		return sums;
	}

	public long trainingCosts(int person) {
		return trainingCosts[person];
	}

	public long trainingDeduction(int person) {
		return trainingDeductions[person];
	}

	/** Ohne Erwerbs- oder Ersatzeinkommen gibt es keine Berufsauslagen. */
	public boolean isClosed() {
		return !TaxData.Accounts.isPersonEnabled(0) && !TaxData.Accounts.isPersonEnabled(1);
	}
}
