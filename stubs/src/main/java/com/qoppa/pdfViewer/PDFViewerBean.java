// Stand-in for Qoppa's PDFViewerBean (Qoppa is not served): a panel that loads a PDF and shows its pages;
// reading, drawing and printing are handed on to PDFBox.
package com.qoppa.pdfViewer;

import com.qoppa.pdf.dom.IPDFDocument;
import com.qoppa.pdf.dom.IPDFPage;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.Pageable;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.printing.PDFPageable;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PDFViewerBean extends JPanel {

    private static final long serialVersionUID = 1L;

    /** Resolution of the pages on screen (dots per inch). */
    private static final float SCREEN_DPI = 96f;

    private final JPanel pages = new JPanel();
    private Document document;

    public PDFViewerBean() {
        super(new java.awt.BorderLayout());
        pages.setLayout(new BoxLayout(pages, BoxLayout.Y_AXIS));
        pages.setBackground(Color.gray);
        add(new JScrollPane(pages), java.awt.BorderLayout.CENTER);
    }

    /** Reads the PDF from the stream and shows its pages, one below the other. */
    public void loadPDF(InputStream in) throws IOException {
        PDDocument pdf = Loader.loadPDF(in.readAllBytes());
        document = new Document(pdf);
        pages.removeAll();
        PDFRenderer renderer = new PDFRenderer(pdf);
        for (int i = 0; i < pdf.getNumberOfPages(); i++) {
            BufferedImage image = renderer.renderImageWithDPI(i, SCREEN_DPI);
            JLabel page = new JLabel(new ImageIcon(image));
            page.setName("page" + (i + 1));
            page.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
            page.setAlignmentX(CENTER_ALIGNMENT);
            pages.add(page);
            pages.add(Box.createVerticalStrut(4));
        }
        pages.revalidate();
        pages.repaint();
    }

    /** Number of pages of the loaded document (0 before {@link #loadPDF(InputStream)}). */
    public int getPageCount() {
        return document == null ? 0 : document.getPageCount();
    }

    /** The loaded document, null before {@link #loadPDF(InputStream)}. */
    public IPDFDocument getDocument() {
        return document;
    }

    private static final class Document implements IPDFDocument {
        private final PDDocument pdf;

        Document(PDDocument pdf) {
            this.pdf = pdf;
        }

        @Override
        public int getPageCount() {
            return pdf.getNumberOfPages();
        }

        @Override
        public Pageable getPageable(PrinterJob job) {
            return new PDFPageable(pdf);
        }

        @Override
        public IPDFPage getIPage(int index) {
            return new IPDFPage() {
                @Override
                public Rectangle2D getMediaBox() {
                    PDRectangle box = pdf.getPage(index).getMediaBox();
                    return new Rectangle2D.Float(box.getLowerLeftX(), box.getLowerLeftY(), box.getWidth(), box.getHeight());
                }

                @Override
                public BufferedImage getImage(int width, int height, boolean antialias) throws IOException {
                    // PDFBox draws one page of a document at a time
                    synchronized (pdf) {
                        PDRectangle box = pdf.getPage(index).getMediaBox();
                        PDFRenderer renderer = new PDFRenderer(pdf);
                        renderer.setSubsamplingAllowed(!antialias);
                        return renderer.renderImage(index, Math.min(width / box.getWidth(), height / box.getHeight()));
                    }
                }
            };
        }
    }
}
