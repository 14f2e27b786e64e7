package ch.beldador.et.ag.kursliste;

/**
 * Herkunft der Kursliste.
 */
public enum KlSource {
	/** die mit dem Programm gelieferte Kursliste */
	DEFAULT
}
