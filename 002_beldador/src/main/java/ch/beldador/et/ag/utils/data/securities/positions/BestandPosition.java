package ch.beldador.et.ag.utils.data.securities.positions;

import ch.beldador.et.ag.utils.securities.positions.Bond;
import ch.beldador.et.lib.types.Location;
import ch.beldador.et.lib.types.SecurityTypes.SecurityType;

/**
 * Option bzw. Termingeschäft im Wertschriftenverzeichnis (Bestand ohne Ertrag): Anzahl und Steuerwert je
 * Stück, der auch negativ sein kann (geschriebene Optionen); der Bestand gilt als ausländisch (ohne VST).
 */
public class BestandPosition extends Bond {

	private static final long serialVersionUID = 1L;

	public BestandPosition() {
		type = SecurityType.WS_OPTION;
		setLocation(Location.AUSLAND);
	}
}
