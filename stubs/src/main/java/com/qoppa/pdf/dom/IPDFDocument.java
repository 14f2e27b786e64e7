// Stand-in for Qoppa's IPDFDocument (Qoppa is not served): a loaded PDF document, handed on to PDFBox.
package com.qoppa.pdf.dom;

import java.awt.print.Pageable;
import java.awt.print.PrinterJob;

public interface IPDFDocument {

    int getPageCount();

    /** The pages for printing with the given job. */
    Pageable getPageable(PrinterJob job);

    /** The page with the given index (0 the first). */
    IPDFPage getIPage(int index);
}
