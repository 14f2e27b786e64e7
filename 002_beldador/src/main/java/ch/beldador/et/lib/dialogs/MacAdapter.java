package ch.beldador.et.lib.dialogs;

/**
 * Anbindung an macOS; ihr Class-Loader lädt die Schnittstellen von com.apple.eawt.
 */
final class MacAdapter {

	private MacAdapter() {
	}
}
