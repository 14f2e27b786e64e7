package ch.beldador.et.lib.print;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Schreibt die Seiten eines {@link Printable} als PDF: jede Seite, die das Printable zeichnet,
 * wird eine Seite des Dokuments im Format des {@link PageFormat}.
 */
public final class PdfRenderer {

	private PdfRenderer() {
	}

	/** PDF zum Drucken und für die Vorschau. */
	public static void render(OutputStream out, PageFormat pageFormat, Printable printable) throws IOException, PrinterException {
		renderDocument(out, pageFormat, printable, null);
	}

	/** PDF als Datei. */
	public static void renderToFile(String path, PageFormat pageFormat, Printable printable, PrintSettings settings)
			throws IOException, PrinterException {
		try (OutputStream out = new FileOutputStream(path)) {
			renderDocument(out, pageFormat, printable, settings);
		}
	}

	/**
	 * PDF in den Stream; die Formulare der Blätter (settings) stehen in den Stichworten des Dokuments.
	 */
	public static void renderDocument(OutputStream out, PageFormat pageFormat, Printable printable, PrintSettings settings)
			throws IOException, PrinterException {
		final float width = (float) pageFormat.getWidth();
		final float height = (float) pageFormat.getHeight();
		final Document document = new Document(new Rectangle(width, height), 0, 0, 0, 0);
		try {
			final PdfWriter writer = PdfWriter.getInstance(document, out);
			document.addCreator("EasyTax AG");
			document.open();
			final PdfContentByte cb = writer.getDirectContent();
			for (int page = 0;; page++) {
				final PdfTemplate template = cb.createTemplate(width, height);
				final Graphics2D g = template.createGraphics(width, height);
				final int result;
				try {
					result = printable.print(g, pageFormat, page);
				} finally {
					g.dispose();
				}
				if (result != Printable.PAGE_EXISTS) {
					break;
				}
				if (page > 0) {
					document.newPage();
				}
				cb.addTemplate(template, 0, 0);
			}
			if (settings != null && !settings.isEmpty()) {
				document.addKeywords(settings.getFormList());
			}
			document.close();
		} catch (DocumentException e) {
			throw new IOException("PDF konnte nicht erstellt werden", e);
		}
	}
}
