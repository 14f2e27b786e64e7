package ch.beldador.et.ag.utils.data.records.property;

import ch.beldador.et.lib.data.RecordList;

/**
 * Liste der Liegenschaften der Erklärung.
 */
public class PropertyList extends RecordList<PropertyRecord> {

	private static final long serialVersionUID = 1L;

	/**
	 * @param herkunft ID der Erbschaft
	 * @return Summe der Steuerwerte der Liegenschaften aus dieser Erbschaft
	 */
	public long getRealEstateValue(byte herkunft) {
		long sum = 0;
		for (PropertyRecord property : this) {
			if (property.herkunft == herkunft) {
				sum += property.taxValue;
			}
		}
		return sum;
	}
}
