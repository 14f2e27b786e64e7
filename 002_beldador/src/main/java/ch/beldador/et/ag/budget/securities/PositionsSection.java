package ch.beldador.et.ag.budget.securities;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.securities.positions.Security;

/**
 * Tabelle von Positionen des Wertschriftenverzeichnisses: je Position Bezeichnung, Nummer (Valor, Konto-Nr.
 * bzw. IBAN), Steuerwert und Ertrag, mit Total.
 */
public class PositionsSection extends TableSection {

	private final Security[] positions;

	/** @param headers Köpfe der Spalten Bezeichnung, Nummer, Steuerwert, Ertrag */
	public PositionsSection(boolean active, String title, Security[] positions, String... headers) {
		super(active, title, new int[] { 0, 180, 340, 440, 535 }, headers);
		this.positions = positions;
	}

	@Override
	protected int rowCount() {
		return positions.length;
	}

	@Override
	protected String[] row(int index) {
		final Security s = positions[index];
		return new String[] { s.getDescription(), s.label, money(s.getTaxValue()), money(s.getGrossYield()) };
	}

	@Override
	protected boolean isNumber(int column) {
		return column >= 2;
	}

	@Override
	protected String[] total() {
		double value = 0;
		double yield = 0;
		for (Security s : positions) {
			value += s.getTaxValue();
			yield += s.getGrossYield();
		}
		return new String[] { "Total", "", money(value), money(yield) };
	}
}
