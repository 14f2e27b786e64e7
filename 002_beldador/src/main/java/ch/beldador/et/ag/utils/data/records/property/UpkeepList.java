package ch.beldador.et.ag.utils.data.records.property;

import ch.beldador.et.lib.data.RecordList;

/**
 * Liste der effektiven Unterhaltskosten einer Liegenschaft.
 */
public class UpkeepList extends RecordList<UpkeepItem> {

	private static final long serialVersionUID = 1L;
}
