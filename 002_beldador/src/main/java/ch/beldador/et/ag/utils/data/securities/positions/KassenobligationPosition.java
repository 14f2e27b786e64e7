package ch.beldador.et.ag.utils.data.securities.positions;

import ch.beldador.et.ag.utils.securities.positions.AnteilscheinPosition;
import ch.beldador.et.lib.types.SecurityTypes.SecurityType;

/**
 * Kassenobligation im Wertschriftenverzeichnis: eine Obligation (Nennwert, Zinstermine), von der Bank
 * ausgegeben.
 */
public class KassenobligationPosition extends AnteilscheinPosition {

	private static final long serialVersionUID = 1L;

	public KassenobligationPosition() {
		type = SecurityType.WS_KASSENOBLIGATION;
	}
}
