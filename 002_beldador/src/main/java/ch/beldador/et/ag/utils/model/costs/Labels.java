/*
 * Fixed captions for the asset-management cost kinds, held in one array.
 */
package ch.beldador.et.ag.utils.model.costs;

/**
 * Bezeichnungen der Kostenarten der Vermögensverwaltung.
 */
public final class Labels {

	public static final String[] labels = {"Vermögensverwaltung durch Dritte", "steuerbewerteter Depotauszug", "Depotgebühren",
			"Safegebühren", "andere"};

	/**
	 * Private so the class is never instantiated.
	 */
	private Labels() {
	}
}
