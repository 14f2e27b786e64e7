package ch.beldador.et.lib.types;

/**
 * Steuerliche Herkunft eines Ertrags: aus dem Inland (mit Verrechnungssteuer) oder aus dem Ausland.
 */
public enum TaxKind {
	INLAND,
	AUSLAND
}
