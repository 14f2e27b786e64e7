// Stand-in for the eSteuerauszug barcode reader (not served): the barcodes read on one page, handed to the
// scanner of the document.
package taxstatement.barcode.pdf417.reader.scan;

public class PageResult {

    private final BarcodeScanner scanner;
    private final String page;

    PageResult(BarcodeScanner scanner, String page) {
        this.scanner = scanner;
        this.page = page;
    }

    /** takes the content of one barcode of the page */
    public void add(String content) {
        scanner.addSegment(page, content);
    }
}
