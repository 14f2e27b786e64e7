package ch.beldador.et.lib.records;

import ch.beldador.et.lib.data.Record;

/**
 * Datensatz, den der Benutzer in einer Tabelle oder Maske bearbeitet; merkt sich, ob er
 * seit dem letzten Übernehmen geändert wurde.
 */
public abstract class EditableRecord implements Record {

	/** seit dem letzten Übernehmen geändert */
	protected boolean modified;
	/** aus einer Datei (Steuerauszug) eingelesen */
	public boolean imported;

	/** @return eingelesen und seither nicht bearbeitet? */
	public boolean isUneditedImport() {
		return imported && !modified;
	}

	/** @return seit dem letzten Übernehmen geändert? */
	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/** Kopie in Bearbeitung, noch nicht in die Liste übernommen */
	public boolean temporary;

	public void setTemporary(boolean temporary) {
		this.temporary = temporary;
	}

	/** @return ist noch nichts erfasst? */
	public abstract boolean isBlank();

	/** @return ist etwas erfasst? */
	public boolean isFilled() {
		return !isBlank();
	}
}
