package ch.beldador.et.ag.utils.securities.positions;

/**
 * Darlehen (Guthaben aus gewährtem Darlehen) im Wertschriftenverzeichnis.
 */
public class DarlehenPosition extends Security {

	private static final long serialVersionUID = 1L;

	/** @return Steuerwert des Darlehens */
	public double getLoanValue() {
		return getTaxValue();
	}
}
