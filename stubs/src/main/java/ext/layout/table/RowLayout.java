// Stand-in for the table layout of the former "ext.layout.table" library (not served): a grid of columns and
// rows given as sizes (pixels, or -1 fill, -2 preferred), cells named "col, row[, col2, row2][, hAlign, vAlign]";
// the layout is handed on to clearthought's TableLayout (Maven Central), which takes the same sizes and names.
package ext.layout.table;

import info.clearthought.layout.TableLayout;

public class RowLayout extends TableLayout {

    private static final long serialVersionUID = 1L;

    /** @param size {column sizes, row sizes} */
    public RowLayout(double[][] size) {
        super(size);
    }
}
