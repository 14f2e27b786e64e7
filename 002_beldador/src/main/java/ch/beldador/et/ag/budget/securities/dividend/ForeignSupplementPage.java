/*
 * Prints a fixed legend of the abbreviations used in the securities list as a two-column text
 * table; each inner array of the table is returned as a row.
 */
package ch.beldador.et.ag.budget.securities.dividend;

import ch.beldador.et.ag.budget.common.TableSection;

/**
 * Übersicht der Abkürzungen des Wertschriftenverzeichnisses (Druckoption "Übersicht Abkürzungen").
 */
public class ForeignSupplementPage extends TableSection {

	/**
	 * Each entry needs exactly two cells, one for each column.
	 */
	private static final String[][] ABKUERZUNGEN = {
			{ "A", "Rubrik A: Erträge mit Verrechnungssteuer" },
			{ "B", "Rubrik B: Erträge ohne Verrechnungssteuer" },
			{ "DA-1", "pauschale Steueranrechnung ausländischer Quellensteuern beantragt" },
			{ "Q", "qualifizierte Beteiligung (mindestens 10 %)" },
			{ "H", "Herkunft der Position" },
			{ "S n", "aus Schenkung bzw. Erbvorbezug Nr. n" },
			{ "E n", "aus Erbschaft Nr. n" },
			{ "G", "Geschäftsvermögen" },
			{ "NN", "Nutzniessung" },
			{ "T", "Art der Position" },
			{ "IUP", "Obligation mit überwiegender Einmalverzinsung" },
			{ "USA", "zusätzlicher Steuerrückbehalt USA" },
			{ "KEP", "Ausschüttung aus Kapitaleinlagen" } };

	public ForeignSupplementPage(boolean active) {
		super(active, "Übersicht Abkürzungen", new int[] { 0, 60, 535 }, "Abkürzung", "Bedeutung");
	}

	@Override
	protected int rowCount() {
		return ABKUERZUNGEN.length;
	}

	@Override
	protected String[] row(int index) {
		// Rows come straight from the table, in its order.
		return ABKUERZUNGEN[index];
	}

	@Override
	protected boolean isNumber(int column) {
		// Both columns are text.
		return false;
	}
}
