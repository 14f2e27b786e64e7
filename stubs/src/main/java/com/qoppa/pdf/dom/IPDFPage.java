// Stand-in for Qoppa's IPDFPage (Qoppa is not served): one page of a loaded PDF, drawn by PDFBox.
package com.qoppa.pdf.dom;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

public interface IPDFPage {

    /** The page's media box in points (1/72 inch). */
    Rectangle2D getMediaBox();

    /** The page drawn into an image of the given size. */
    BufferedImage getImage(int width, int height, boolean antialias) throws IOException;
}
