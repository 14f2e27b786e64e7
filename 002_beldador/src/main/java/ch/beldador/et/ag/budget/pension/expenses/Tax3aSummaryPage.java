/*
 * Builds the pillar 3a deduction section for one person as label/amount rows: the summed net
 * salary of that person's allowance incomes, then the paid-in, deductible and additional amounts
 * read from the shared TaxData accounts. The offset selects that person's entry in each array and
 * also the person named in the title through ExpensesPage.person.
 */
package ch.beldador.et.ag.budget.pension.expenses;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;

import java.util.List;

/**
 * Abzug Säule 3a der Person: Erwerbseinkommen der Lohnausweise, einbezahlter und abziehbarer Betrag, Einkauf BVG.
 */
public class Tax3aSummaryPage extends ValuesSection {

	private final List<AllowanceIncome> incomes;
	private final int offset;

	public Tax3aSummaryPage(List<AllowanceIncome> incomes, int offset, boolean active) {
		super(active, "Abzug gebundene Selbstvorsorge " + ExpensesPage.person(offset));
		this.incomes = incomes;
		this.offset = offset;
	}

	@Override
	protected void values(List<String[]> rows) {
		// The sum starts at zero, so an empty income list shows a net wage of 0.
		long wage = 0;
		for (AllowanceIncome income : incomes) {
			wage += income.netSalary;
		}
		rows.add(money("Nettolohn", wage));
		// The offset indexes per-person arrays, so it must lie within their length or the access
		// throws ArrayIndexOutOfBoundsException.
		rows.add(money("Einbezahlt Säule 3a", TaxData.Accounts.pillar3a.einbezahlt[offset]));
		rows.add(money("Abziehbar Säule 3a", TaxData.Accounts.getAkzeptiert(offset)));
		rows.add(money("Einkauf BVG", TaxData.Accounts.pillar3a.zusaetzlich[offset]));
	}
}
