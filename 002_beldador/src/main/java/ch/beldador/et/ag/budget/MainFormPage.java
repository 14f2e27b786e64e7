/*
 * Prints one row per form code that has an index in ValueStore and a nonzero value in the previous
 * year (row 0) or the tax year (row 1), showing the code and both amounts. The codes are chosen
 * once, in the constructor, in the order of FormCode.values().
 */
package ch.beldador.et.ag.budget;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Hauptformular: die Positionen des Steuerformulars mit einem Wert, je Zeile Code, Vorjahr und Steuerjahr.
 */
public class MainFormPage extends TableSection {

	private final List<FormCode> codes = new ArrayList<FormCode>();

	public MainFormPage(boolean active) {
		super(active, "Hauptformular", new int[] { 0, 335, 435, 535 }, "Position", "Vorjahr", "Steuerjahr");
		for (FormCode code : FormCode.values()) {
			if (ValueStore.getIndex(code.getCode()) >= 0
					&& (ValueStore.getValue(0, code) != 0 || ValueStore.getValue(1, code) != 0)) {
				codes.add(code);
			}
		}
	}

	@Override
	protected int rowCount() {
		return codes.size();
	}

	@Override
	protected String[] row(int index) {
		final FormCode code = codes.get(index);
		return new String[] { code.getCode(), money(ValueStore.getValue(0, code)), money(ValueStore.getValue(1, code)) };
	}

	/**
	 * Both amount columns are right-aligned, whereas the default in TableSection would right-align
	 * only the last one.
	 */
	@Override
	protected boolean isNumber(int column) {
		return column > 0;
	}
}
