/*
 * Lists received life annuities, one row per entry of TaxData.Accounts.annuities. The amount and
 * the taxable amount both come from each annuity's Steuerwert calculation.
 */
package ch.beldador.et.ag.budget.pension;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.income.Leibrenten;

/**
 * Leibrenten: eine Zeile je Rente mit Art, Rentengeber, erhaltenem und steuerbarem Betrag.
 */
public class AnnuityTypesPage extends TableSection {

	public AnnuityTypesPage(boolean active) {
		super(active, "Leibrenten", new int[] { 0, 200, 385, 460, 535 }, "Art", "Rentengeber", "Betrag", "steuerbar");
	}

	@Override
	protected int rowCount() {
		return TaxData.Accounts.annuities.size();
	}

	@Override
	protected String[] row(int index) {
		final Leibrenten rente = TaxData.Accounts.annuities.get(index);
		// getSteuerwertBerechnung is called once per row, and both money cells come from that
		// single result.
		final Leibrenten.Steuerwert wert = rente.getSteuerwertBerechnung();
		return new String[] { rente.getArt().getLabel(), (rente.line1 + " " + rente.line2).trim(), money(wert.chf),
				money(wert.steuerbar) };
	}

	@Override
	protected boolean isNumber(int column) {
		// Columns 2 and 3, the two amounts, count as numbers.
		return column >= 2;
	}
}
