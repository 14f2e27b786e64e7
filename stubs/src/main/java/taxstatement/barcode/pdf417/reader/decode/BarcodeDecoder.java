// Stand-in for the eSteuerauszug barcode reader (not served): finds the PDF417 barcodes in the image of a page
// and hands their contents to the page's result; the barcodes are read by ZXing (Maven Central).
package taxstatement.barcode.pdf417.reader.decode;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Reader;

import java.awt.image.BufferedImage;
import java.util.Map;

import taxstatement.barcode.pdf417.reader.ImageTypes;
import taxstatement.barcode.pdf417.reader.scan.PageResult;

public class BarcodeDecoder {

    private final BarcodeFormat format;

    public BarcodeDecoder(BarcodeFormat format) {
        this.format = format;
    }

    /**
     * @param image the page, a {@link BufferedImage} for {@link ImageTypes#BUFFERED_IMAGE}
     * @return were barcodes found on the page?
     */
    public boolean decodeImage(Object image, ImageTypes type, PageResult result) {
        if (format != BarcodeFormat.ALL_PAGES_PDF417 || type != ImageTypes.BUFFERED_IMAGE) {
            throw new IllegalArgumentException(format + " / " + type);
        }
        BufferedImage img = (BufferedImage) image;
        int[] pixels = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(img.getWidth(), img.getHeight(), pixels)));
        Result[] found;
        try {
            found = new PDF417Reader().decodeMultiple(bitmap, Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE));
        } catch (NotFoundException e) {
            return false;
        }
        for (Result barcode : found) {
            result.add(barcode.getText());
        }
        return found.length > 0;
    }
}
