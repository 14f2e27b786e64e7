// Stand-in for the eSteuerauszug barcode reader (taxstatement.barcode.pdf417.reader, not served): the kinds of
// image the decoder takes.
package taxstatement.barcode.pdf417.reader;

public enum ImageTypes {
    /** a java.awt.image.BufferedImage */
    BUFFERED_IMAGE
}
