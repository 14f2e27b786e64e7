// Stand-in for the eSteuerauszug barcode reader (not served): which barcodes the decoder looks for.
package taxstatement.barcode.pdf417.reader.decode;

public enum BarcodeFormat {
    /** every PDF417 barcode on every page */
    ALL_PAGES_PDF417
}
