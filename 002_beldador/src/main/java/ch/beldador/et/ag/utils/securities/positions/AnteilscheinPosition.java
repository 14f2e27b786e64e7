package ch.beldador.et.ag.utils.securities.positions;

/**
 * Anteilschein (Genossenschaft) im Wertschriftenverzeichnis.
 */
public class AnteilscheinPosition extends Security {

	private static final long serialVersionUID = 1L;

	/** @return Steuerwert der Anteilscheine */
	public double getShareValue() {
		return getTaxValue();
	}
}
