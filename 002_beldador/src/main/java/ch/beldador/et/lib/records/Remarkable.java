package ch.beldador.et.lib.records;

/**
 * Daten, zu denen der Benutzer eine Bemerkung erfassen kann.
 */
public interface Remarkable {

	/** @return Kennung der Seite, zu der die Bemerkung gehört */
	short getPanelId();

	/** @return Titel der Bemerkung */
	String getBemerkungTitel();

	Remarks getBemerkung();
}
