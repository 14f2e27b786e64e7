package ch.beldador.et.lib.view;

/**
 * Zustand der Anzeige.
 */
public final class ViewState {

	/** Ansicht: 'A' Assistent, 'F' Formular, 'P' Druckvorschau */
	public static char mode = 'A';

	private ViewState() {
	}
}
