package ch.beldador.et.lib.types;

/**
 * Spalte, nach der eine Liste sortiert gezeigt wird.
 */
public enum SortKey {
	/** Reihenfolge des Verzeichnisses (nach Rubrik) */
	RUBRIK, ART, BEZEICHNUNG, NUMMER, VERMOEGEN, ERTRAG
}
