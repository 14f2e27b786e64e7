/*
 * Fixed set of the three security groups of the price list, each carrying the German label that
 * getBezeichnung returns.
 */
package ch.beldador.et.lib.kursliste;

/**
 * Wertschriftenarten (Gruppen) der Kursliste.
 */
public enum KLDataType {
	SHARE("Aktien"), BOND("Obligationen"), FUND("Anlagefonds");

	private final String bezeichnung;

	KLDataType(String bezeichnung) {
		this.bezeichnung = bezeichnung;
	}

	public String getBezeichnung() {
		return bezeichnung;
	}
}
