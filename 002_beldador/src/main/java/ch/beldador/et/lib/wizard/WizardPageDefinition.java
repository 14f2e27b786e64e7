package ch.beldador.et.lib.wizard;

import ch.beldador.et.lib.transfer.veredler.BelegSituation;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Definition einer Seite des Assistenten: Kennung, Schritt, Klasse, Titel und Überschriften,
 * Formularpositionen und Belegsituationen.
 */
public class WizardPageDefinition {

	public final short pageId;
	public final byte stepId;
	public final byte leftId;
	public final byte rightId;
	/** 0: die Seite wird immer gezeigt, sonst gilt {@link #isVisible()} */
	public final int conditional;
	private final Class<? extends WizardPage> pageClass;
	private final String title;
	private final String[] titles;
	private final String[] fieldCodes;
	private final Collection<BelegSituation> situations;

	public WizardPageDefinition(short pageId, byte stepId, byte leftId, byte rightId, int conditional,
			Class<? extends WizardPage> pageClass, String title, String[] titles, String[] fieldCodes,
			Collection<BelegSituation> situations) {
		this.pageId = pageId;
		this.stepId = stepId;
		this.leftId = leftId;
		this.rightId = rightId;
		this.conditional = conditional;
		this.pageClass = pageClass;
		this.title = title;
		this.titles = titles;
		this.fieldCodes = fieldCodes;
		this.situations = situations;
	}

	public Class<? extends WizardPage> getPanelClass() {
		return pageClass;
	}

	public String getTitle() {
		return title;
	}

	/** @return die Belegsituationen, zu denen die Seite Belege verlangt */
	public Set<BelegSituation> getSituations() {
		return new LinkedHashSet<>(situations);
	}

	/** @return die Positionen des Steuerformulars, die die Seite füllt */
	public String[] getFieldCodes() {
		return fieldCodes;
	}

	/** @return die Überschriften der Seite */
	public String[] getTitles() {
		return titles;
	}

	/** @return der Schritt der Seite; er wählt in der Formularansicht das Formular (1 Personalien, 3 Vermögen, sonst Einkommen) */
	public int getMode() {
		return stepId;
	}

	public boolean isVisible() {
		return true;
	}
}
