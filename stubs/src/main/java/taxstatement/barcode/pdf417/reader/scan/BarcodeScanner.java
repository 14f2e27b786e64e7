// Stand-in for the eSteuerauszug barcode reader (not served): collects the barcodes of the pages of one PDF and
// joins them into the statement's XML. Each barcode holds one segment, as text
// "ESTA:<statement id>:<segment number, from 1>:<number of segments>:<Base64 of the segment>"; the segments,
// in order, are the statement's XML compressed with Deflate (zlib).
package taxstatement.barcode.pdf417.reader.scan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Base64;
import java.util.EnumSet;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.InflaterInputStream;

public class BarcodeScanner {

    private final String file;
    private final Set<String> ids = new TreeSet<>();
    private final TreeMap<Integer, byte[]> segments = new TreeMap<>();
    private int count;
    private boolean unreadable;

    private BarcodeScanner(String file) {
        this.file = file;
    }

    /** @param file the PDF whose pages are scanned */
    public static BarcodeScanner open(String file) {
        return new BarcodeScanner(file);
    }

    /** @return the result to which the barcodes of the page are handed */
    public PageResult beginPage(String page) {
        return new PageResult(this, page);
    }

    synchronized void addSegment(String page, String content) {
        String[] parts = content.split(":", 5);
        if (parts.length != 5 || !"ESTA".equals(parts[0])) {
            unreadable = true;
            return;
        }
        try {
            ids.add(parts[1]);
            count = Math.max(count, Integer.parseInt(parts[3]));
            segments.put(Integer.parseInt(parts[2]), Base64.getDecoder().decode(parts[4]));
        } catch (IllegalArgumentException e) {
            unreadable = true;
        }
    }

    /** @return why the barcodes read so far make no whole statement; empty when they do */
    public synchronized Set<ScanStatus> getStatuses() {
        Set<ScanStatus> statuses = EnumSet.noneOf(ScanStatus.class);
        if (segments.isEmpty()) {
            statuses.add(ScanStatus.NO_DATA);
        } else if (segments.size() < count || unreadable) {
            statuses.add(ScanStatus.INCOMLETE);
        }
        if (ids.size() > 1) {
            statuses.add(ScanStatus.MULTIPLE_DOCUMENTS);
        }
        return statuses;
    }

    /** @return the statement's XML, from the segments in order */
    public synchronized InputStream getDataStream() {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (byte[] segment : segments.values()) {
            data.writeBytes(segment);
        }
        return new InflaterInputStream(new ByteArrayInputStream(data.toByteArray()));
    }

    @Override
    public String toString() {
        return file;
    }
}
