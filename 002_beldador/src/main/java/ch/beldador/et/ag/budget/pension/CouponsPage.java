/*
 * Tables one person's business-asset securities. positions(person) can supply the list by
 * filtering TaxData.AppContext.securities. The page holds that list together with a PortfolioList,
 * so count, rows and totals all read the same positions. Each row searches the portfolios for the
 * one holding the security to fill the origin column. The total sums tax value and gross yield
 * over the held list.
 */
package ch.beldador.et.ag.budget.pension;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.securities.portfolio.Portfolio;
import ch.beldador.et.ag.utils.model.securities.portfolio.PortfolioList;
import ch.beldador.et.ag.utils.securities.positions.Security;

import java.util.ArrayList;
import java.util.List;

/**
 * Wertschriften und Guthaben des Geschäftsvermögens der Person: eine Zeile je Position mit Valor, Bezeichnung,
 * Vermögensaufstellung (Herkunft), Steuerwert und Bruttoertrag; Total.
 */
public class CouponsPage extends TableSection {

	private final List<Security> positions;
	private final PortfolioList portfolios;

	public CouponsPage(boolean active, List<Security> positions, PortfolioList portfolios, int offset) {
		super(active, "Wertschriften des Geschäftsvermögens " + (offset == 0 ? "steuerpflichtige Person" : "Ehepartner/in"),
				new int[] { 0, 90, 260, 385, 460, 535 }, "Valor", "Bezeichnung", "Herkunft", "Steuerwert", "Ertrag");
		this.positions = positions;
		this.portfolios = portfolios;
	}

	/** @return die Positionen des Geschäftsvermögens der Person (0 Mann, 1 Frau) */
	public static List<Security> positions(int person) {
		final List<Security> list = new ArrayList<Security>();
		for (Security s : TaxData.AppContext.securities) {
			// Only securities that are flagged and whose level equals person are kept, in register
			// order.
			if (s.flagged && s.level == person) {
				list.add(s);
			}
		}
		return list;
	}

	@Override
	protected int rowCount() {
		return positions.size();
	}

	@Override
	protected String[] row(int index) {
		final Security s = positions.get(index);
		String herkunft = "";
		// The loop does not stop at a match, so if several portfolios contain the security, the
		// last one's name is shown; with none, the cell stays empty.
		for (int i = 0; i < portfolios.size(); i++) {
			final Portfolio p = portfolios.get(i);
			if (p.positions.contains(s)) {
				herkunft = p.name;
			}
		}
		return new String[] { s.getDisplayLabel(), s.getDescription(), herkunft, money(s.getTaxValue()),
				money(s.getGrossYield()) };
	}

	@Override
	protected boolean isNumber(int column) {
		// Columns 3 and 4 hold the tax value and the yield.
		return column >= 3;
	}

	@Override
	protected String[] total() {
		// The sums run over the held list, so they cover exactly the positions given as rows.
		double wert = 0, ertrag = 0;
		for (Security s : positions) {
			wert += s.getTaxValue();
			ertrag += s.getGrossYield();
		}
		return new String[] { "", "Total", "", money(wert), money(ertrag) };
	}
}
