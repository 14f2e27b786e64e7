package ch.beldador.et.lib.transfer.veredler;

/**
 * Formulare der Aargauer Steuererklärung, denen die gedruckten Blätter und die übermittelten Belege zugeordnet werden.
 * Der Name trägt die Nummer des Formulars ("i26_..." = Formular 26).
 */
public enum SituationenAG implements BelegSituation {
	i26_STE1_Tax, i30_Tax_WeB, i50_RENT, i60_WV1, i65_DA, i69_WV_Det, i85_RUS, i86_DWEnt, i90_BA;

	/** @return Nummer des Formulars */
	public int formId() {
		return Integer.parseInt(name().substring(1, name().indexOf('_')));
	}
}
