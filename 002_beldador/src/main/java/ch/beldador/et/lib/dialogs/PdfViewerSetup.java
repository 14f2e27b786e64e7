package ch.beldador.et.lib.dialogs;

/**
 * Richtet die PDF-Ansicht (Druckvorschau) beim Start des Hauptfensters ein.
 */
final class PdfViewerSetup {

	private PdfViewerSetup() {
	}

	/** Die eingebaute PDF-Ansicht braucht keine Einrichtung. */
	static void initPdfViewer() {
	}
}
