/*
 * Prints one person's pillar 3a data: one row per wage statement stating whether pension
 * contributions were deducted, then pension fund membership, the amount paid in and the applicable
 * maximum. Unlike the other pages, the constructor takes active as its last argument.
 */
package ch.beldador.et.ag.budget.pension.expenses;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;

import java.util.List;

/**
 * Beiträge an die gebundene Selbstvorsorge (Säule 3a) der Person: je Lohnausweis, ob Pensionskassenbeiträge
 * abgezogen sind, der einbezahlte Betrag und der Höchstbetrag.
 */
public class Tax3aPage extends ValuesSection {

	private final List<AllowanceIncome> incomes;
	private final int offset;

	public Tax3aPage(List<AllowanceIncome> incomes, int offset, boolean active) {
		super(active, "Säule 3a " + ExpensesPage.person(offset));
		this.incomes = incomes;
		this.offset = offset;
	}

	@Override
	protected void values(List<String[]> rows) {
		// Rows follow the order of the incomes list; an empty list prints only the three closing
		// rows.
		for (AllowanceIncome income : incomes) {
			rows.add(new String[] { "Pensionskassenbeiträge gemäss Lohnausweis " + income.companyName,
					income.pensionPaid ? "ja" : "nein" });
		}
		rows.add(new String[] { "Versichert in einer Pensionskasse", TaxData.Accounts.isPensionKasse(offset) ? "ja" : "nein" });
		rows.add(money("Einbezahlt gemäss Bescheinigung", TaxData.Accounts.pillar3a.einbezahlt[offset]));
		// The maximum depends on isPensionKasse: MAX_3A_MIT_PK when the person is insured in a
		// pension fund, otherwise MAX_3A_OHNE_PK.
		rows.add(money("Höchstbetrag", TaxData.Accounts.isPensionKasse(offset) ? TaxData.Accounts.MAX_3A_MIT_PK
				: TaxData.Accounts.MAX_3A_OHNE_PK));
	}
}
