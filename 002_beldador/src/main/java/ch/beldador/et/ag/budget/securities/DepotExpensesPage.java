package ch.beldador.et.ag.budget.securities;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.positions.DepotPosition;
import ch.beldador.et.ag.utils.securities.positions.Security;
import ch.beldador.et.lib.types.SecurityTypes.SecurityType;

/**
 * Depotgebühren der Depots im Wertschriftenverzeichnis (laut Steuerauszug; schon im Verzeichnis abgezogen,
 * anders als die zusätzlichen Vermögensverwaltungskosten): je Depot Bank, Depot-Nr. und Gebühren, mit Total.
 */
public class DepotExpensesPage extends TableSection {

	private final Security[] depots = TaxData.AppContext.securities.getByType(SecurityType.WS_DEPOT);

	public DepotExpensesPage(boolean active) {
		super(active, "Depotgebühren", new int[] { 0, 255, 435, 535 }, "Bank", "Depot-Nr.", "Gebühren");
	}

	@Override
	protected int rowCount() {
		return depots.length;
	}

	@Override
	protected String[] row(int index) {
		final DepotPosition d = (DepotPosition) depots[index];
		return new String[] { d.getBankName(), d.getDepotNr(), money(d.getCustodyFees()) };
	}

	@Override
	protected String[] total() {
		double total = 0;
		for (Security d : depots) {
			total += ((DepotPosition) d).getCustodyFees();
		}
		return new String[] { "Total", "", money(total) };
	}
}
