package ch.beldador.et.ag.budget.pension;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.income.Leibrenten;
import ch.beldador.et.ag.utils.data.records.CapitalBenefit;
import ch.beldador.et.ag.utils.model.entries.PensionEntry;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;
import ch.beldador.et.ag.utils.model.income.OtherIncome;
import ch.beldador.et.ag.utils.model.income.PensionIncome;

import java.util.List;

/**
 * Zusammenfassung der Renten und Ersatzeinkünfte: Total je Art.
 */
public class PensionSummaryPage extends ValuesSection {

	public PensionSummaryPage(boolean active) {
		super(active, "Zusammenfassung Renten und Ersatzeinkünfte");
	}

	@Override
	protected void values(List<String[]> rows) {
		double renten = 0;
		for (PensionIncome p : TaxData.Accounts.pensions) {
			renten += p.amount;
		}
		double vorsorge = 0;
		for (PensionEntry p : TaxData.Accounts.pensionInsurances) {
			vorsorge += p.calculate().taxable;
		}
		long leibrenten = 0;
		for (Leibrenten l : TaxData.Accounts.annuities) {
			leibrenten += l.getSteuerwertBerechnung().steuerbar;
		}
		double kapital = 0;
		for (CapitalBenefit k : TaxData.Accounts.capitalBenefits) {
			kapital += k.amount;
		}
		long taggelder = 0;
		for (AllowanceIncome t : TaxData.Accounts.taggeldEintraege) {
			taggelder += t.netSalary;
		}
		long uebrige = 0;
		for (OtherIncome o : TaxData.Accounts.otherIncomes) {
			uebrige += o.amount;
		}
		rows.add(money("Renten AHV/IV, UVG, Militärversicherung", renten));
		rows.add(money("Renten Pensionskasse, Säule 3a und übrige (steuerbar)", vorsorge));
		rows.add(money("Leibrenten (steuerbarer Anteil)", leibrenten));
		rows.add(money("Kapitalleistungen", kapital));
		rows.add(money("Taggelder", taggelder));
		rows.add(money("Übrige Einkünfte", uebrige));
		rows.add(money("Total", renten + vorsorge + leibrenten + kapital + taggelder + uebrige));
	}
}
