package ch.beldador.et.lib.pages;

import ch.beldador.et.lib.panels.ActionSets;

/**
 * Übersichtsseite; das Verlassen einer Übersicht zählt nicht als Navigation in der Erklärung.
 */
public abstract class OverviewPanel extends ActionSets {

	private static final long serialVersionUID = 1L;
}
