package ch.beldador.compos;

/**
 * Liefert das Jahr, auf das sich die Eingabefelder beziehen (Steuerjahr statt Kalenderjahr).
 */
public interface Clock {

	int getYear();

	/**
	 * @return zweistellige Jahrzahl, ab der zweistellige Eingaben ins 20. Jahrhundert fallen
	 */
	byte getYearOffset();
}
