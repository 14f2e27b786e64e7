package ch.beldador.et.ag.utils.securities.positions;

/**
 * Option im Wertschriftenverzeichnis.
 */
public class OptionPosition extends Security {

	private static final long serialVersionUID = 1L;
}
