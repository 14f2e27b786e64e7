package ch.beldador.et.ag.kursliste;

import ch.beldador.et.lib.kursliste.KLAdapterFactory;

/**
 * Die Zugänge des Programms zur Kursliste.
 */
public final class KlAdapters {

	/** Standard-Zugang zur Kursliste */
	public static final KLAdapterFactory FACTORY = new KLAdapterFactory() {
	};

	private KlAdapters() {
	}
}
