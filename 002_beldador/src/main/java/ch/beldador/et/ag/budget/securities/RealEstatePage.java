/*
 * Tables each property with address, self-use flag, rental value and tax value. Every element of
 * TaxData.AppContext.properties is cast to PropertyRecord, and only the tax value is totalled.
 */
package ch.beldador.et.ag.budget.securities;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.property.PropertyRecord;

/**
 * Liegenschaften: eine Zeile je Liegenschaft mit Lage, Eigennutzung, Eigenmietwert und Steuerwert.
 */
public class RealEstatePage extends TableSection {

	public RealEstatePage(boolean active) {
		super(active, "Liegenschaften", new int[] { 0, 300, 380, 460, 535 }, "Liegenschaft", "selbst bewohnt",
				"Mietwert", "Steuerwert");
	}

	@Override
	protected int rowCount() {
		return TaxData.AppContext.properties.size();
	}

	@Override
	protected String[] row(int index) {
		// The cast throws ClassCastException if an element is not a PropertyRecord.
		final PropertyRecord p = (PropertyRecord) TaxData.AppContext.properties.get(index);
		return new String[] { (p.street + ", " + p.postalCode + " " + p.city).trim(), p.selfUse ? "ja" : "nein",
				money(p.rentalValue), money(p.taxValue) };
	}

	@Override
	protected boolean isNumber(int column) {
		return column >= 2;
	}

	@Override
	protected String[] total() {
		long total = 0;
		// Looping up to rowCount covers exactly the rows shown; rental values are left out, so tax
		// values of 500000 and 200000 give 700000.
		for (int i = 0; i < rowCount(); i++) {
			total += ((PropertyRecord) TaxData.AppContext.properties.get(i)).taxValue;
		}
		return new String[] { "Total", "", "", money(total) };
	}
}
