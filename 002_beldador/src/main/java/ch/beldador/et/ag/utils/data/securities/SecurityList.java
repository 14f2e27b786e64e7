package ch.beldador.et.ag.utils.data.securities;

import ch.beldador.et.ag.utils.securities.SecuritiesList;

/**
 * Die Positionen des Wertschriftenverzeichnisses (das Verzeichnis ist {@link SecuritiesList}).
 */
public class SecurityList extends SecuritiesList {

	private static final long serialVersionUID = 1L;

	public SecurityList() {
		super(false);
	}
}
