package ch.beldador.et.ag.budget;

import ch.beldador.et.lib.print.PrintSection;

/**
 * Grundlage der Sektionen eines Ausdrucks: eine Sektion wird gedruckt, solange sie aktiv ist;
 * ist sie fertig gezeichnet, setzt sie sich inaktiv, damit sie nicht noch einmal gedruckt wird.
 */
public abstract class PageBase implements PrintSection {

	private boolean active;

	/**
	 * @param active Sektion drucken (die Erklärung enthält ihre Angaben)
	 */
	public PageBase(boolean active) {
		this.active = active;
	}

	@Override
	public boolean isEnabled() {
		return active;
	}

	/** @param active Sektion (weiter) drucken */
	public void setActive(boolean active) {
		this.active = active;
	}
}
