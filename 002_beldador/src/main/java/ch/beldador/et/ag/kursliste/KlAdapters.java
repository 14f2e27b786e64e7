/*
 * Holds one shared price-list factory whose createAdapter returns the list selected at the time of
 * each call, not one fixed when the factory was made.
 */
package ch.beldador.et.ag.kursliste;

import ch.beldador.et.lib.kursliste.KLAdapter;
import ch.beldador.et.lib.kursliste.KLAdapterFactory;
import ch.beldador.et.lib.kursliste.Kursliste;

/**
 * Die Zugänge des Programms zur Kursliste.
 */
public final class KlAdapters {

	/** Standard-Zugang zur Kursliste */
	public static final KLAdapterFactory FACTORY = new KLAdapterFactory() {
		@Override
		public KLAdapter createAdapter() {
			return Kursliste.getSelectedList();
		}
	};

	private KlAdapters() {
	}
}
