/*
 * Collects closing totals from TaxData.AppContext: surrender values summed over the life
 * insurances, the securities totals, debts and debt interest, and gifts. Debts and interest each
 * combine the securities register with a second source. All sums are built inside values, so each
 * call reads the current data.
 */
package ch.beldador.et.ag.budget.pension;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.assets.LifeInsurance;
import ch.beldador.et.ag.utils.securities.DebtModel;
import ch.beldador.et.ag.utils.securities.GiftRecord;

import java.util.List;

/**
 * Zusammenstellung zum Schluss der Beilagen: Rückkaufswerte der Lebens- und Rentenversicherungen, Steuerwert und
 * Bruttoertrag der Wertschriften und Guthaben, Schulden und Schuldzinsen, Schenkungen und Erbvorbezüge.
 */
public class PensionTotalsPage extends ValuesSection {

	public PensionTotalsPage(boolean active) {
		super(active, "Zusammenstellung");
	}

	@Override
	protected void values(List<String[]> rows) {
		long rueckkauf = 0;
		for (LifeInsurance v : TaxData.AppContext.lifeInsurances) {
			rueckkauf += v.amount;
		}
		// Schulden und Schuldzinsen der Seite "Schulden" und des Wertschriftenverzeichnisses
		double schulden = TaxData.AppContext.securities.sumDebtAmounts(2, 0);
		for (DebtModel d : TaxData.AppContext.debts) {
			schulden += d.debtAmount;
		}
		long schenkungen = 0;
		for (GiftRecord g : TaxData.AppContext.gifts) {
			// Each gift counts both its movable assets and its real estate, so a gift of 10000
			// movable assets and 50000 real estate adds 60000.
			schenkungen += g.movableAssets + g.realEstate;
		}
		rows.add(money("Rückkaufswerte Lebens- und Rentenversicherungen", rueckkauf));
		rows.add(money("Wertschriften und Guthaben: Steuerwert", TaxData.AppContext.securities.total(4, 2)));
		rows.add(money("Wertschriften und Guthaben: Bruttoertrag", TaxData.AppContext.securities.total(5, 2)));
		rows.add(money("Schulden (ohne Hypotheken)", schulden));
		// Debt interest adds the app context's interest to the securities register's interest, the
		// same two-source pattern the debt row uses.
		rows.add(money("Schuldzinsen", TaxData.AppContext.getDebtInterest() + TaxData.AppContext.securities.sumDebtAmounts(2, 1)));
		rows.add(money("Schenkungen und Erbvorbezüge", schenkungen));
	}
}
