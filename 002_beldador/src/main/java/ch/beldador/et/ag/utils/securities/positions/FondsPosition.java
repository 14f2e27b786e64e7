package ch.beldador.et.ag.utils.securities.positions;

/**
 * Anteile an einem Anlagefonds im Wertschriftenverzeichnis.
 */
public class FondsPosition extends Security {

	private static final long serialVersionUID = 1L;

	/** @return Steuerwert der Fondsanteile */
	public double getFundValue() {
		return getTaxValue();
	}
}
