// Stand-in for the eSteuerauszug barcode reader (not served): what keeps the barcodes read from making a
// whole statement (the name INCOMLETE is the library's).
package taxstatement.barcode.pdf417.reader.scan;

public enum ScanStatus {
    /** barcodes of the statement are missing */
    INCOMLETE,
    /** barcodes of more than one statement were found */
    MULTIPLE_DOCUMENTS,
    /** no barcode was found */
    NO_DATA
}
