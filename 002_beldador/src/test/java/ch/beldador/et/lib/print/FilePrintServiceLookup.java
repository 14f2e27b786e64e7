/*
 * Each lookup method hands out one PostScript stream print service, built anew on each call, so
 * anything printed during the tests ends up in a single file; no multi-document services are
 * offered.
 */
package ch.beldador.et.lib.print;

import java.io.File;
import java.io.FileOutputStream;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;

/**
 * Drucker der Tests: der Standarddrucker schreibt das Dokument als PostScript in die Datei {@link #target}
 * (angemeldet in META-INF/services/javax.print.PrintServiceLookup der Tests).
 */
public class FilePrintServiceLookup extends PrintServiceLookup {

	/** Datei, in die der Drucker schreibt */
	public static File target;

	@Override
	public PrintService getDefaultPrintService() {
		try {
			// Created once on demand; a test may set the file itself beforehand.
			if (target == null) {
				target = File.createTempFile("druck", ".ps");
			}
			// FileOutputStream truncates the file, so each new service starts it empty.
			return StreamPrintServiceFactory.lookupStreamPrintServiceFactories(DocFlavor.SERVICE_FORMATTED.PAGEABLE,
					"application/postscript")[0].getPrintService(new FileOutputStream(target));
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
		// Flavor and attributes are ignored.
		return new PrintService[] { getDefaultPrintService() };
	}

	@Override
	public PrintService[] getPrintServices() {
		return new PrintService[] { getDefaultPrintService() };
	}

	@Override
	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
		return new MultiDocPrintService[0];
	}
}
