package ch.beldador.et.ag.utils.data;

import ch.beldador.et.ag.utils.data.records.CapitalBenefit;
import ch.beldador.et.ag.utils.model.assets.Partnership;
import ch.beldador.et.ag.utils.model.data.IncomeData;

/**
 * Berechnet Einkommen, die auf mehreren Seiten erfasst werden.
 */
public class IncomeCalculator {

	/**
	 * @return Erwerbseinkommen der Person aus selbständiger Tätigkeit ausser dem Reingewinn ihrer Geschäfte:
	 *         deren Kapitalgewinne und die Anteile am Einkommen von Personengesellschaften
	 */
	public long getExtraAmount(int person) {
		long sum = 0;
		// Self-employed entries match the person on their field sex, partnerships on person. An
		// empty list adds nothing.
		for (IncomeData entry : TaxData.Accounts.selfEmployed) {
			if (entry.sex == person) {
				sum += entry.capitalGain;
			}
		}
		for (Partnership share : TaxData.AppContext.partnerships) {
			if (share.person == person) {
				sum += share.income;
			}
		}
		return sum;
	}

	/**
	 * @return steuerbares Einkommen mit privilegierter Besteuerung: Kapitalabfindungen für wiederkehrende
	 *         Leistungen der steuerpflichtigen Person und der Ehepartnerin bzw. des Ehepartners
	 */
	public long getPrivilegedTaxableIncome() {
		long sum = 0;
		for (CapitalBenefit benefit : TaxData.Accounts.capitalBenefits) {
			// Only kind 5 counts, and person 2 is left out. Each amount is rounded to whole francs
			// before adding, so 100.5 + 100.5 gives 202, not 201.
			if (benefit.kind == 5 && benefit.person != 2) {
				sum += Math.round(benefit.amount);
			}
		}
		return sum;
	}

	/** @return Wert der Gruppe des Geschäftsvermögens der Person (Ziffer 742): keine Maske erfasst die Gruppe */
	public double assetGroupValue(int group, int person, int column) {
		// Always 0, whatever the arguments.
		return 0;
	}
}
