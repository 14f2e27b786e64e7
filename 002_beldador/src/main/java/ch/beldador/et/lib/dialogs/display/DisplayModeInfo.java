package ch.beldador.et.lib.dialogs.display;

/**
 * Eine Darstellungsgrösse des Hauptfensters.
 */
public interface DisplayModeInfo {

	/** @return Vergrösserung gegenüber der normalen Darstellung */
	double getScale();
}
