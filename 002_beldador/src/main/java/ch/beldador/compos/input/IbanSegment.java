package ch.beldador.compos.input;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Ein Segment des {@link IbanPanel}s.
 */
class IbanSegment extends TextField
{
    private static final long serialVersionUID = 1L;

    /** Art der Eingabe: 2 = Buchstaben werden gross geschrieben. */
    private byte kind = 0;

    IbanSegment()
    {
        final DocumentFilter inputFilter = ((AbstractDocument)getDocument()).getDocumentFilter();
        ((AbstractDocument)getDocument()).setDocumentFilter(new DocumentFilter()
        {
            @Override
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException
            {
                replace(fb, offset, 0, text, attr);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException
            {
                inputFilter.replace(fb, offset, length, kind == 2 && text != null ? text.toUpperCase() : text, attrs);
            }
        });
    }

    void setKind(byte kind)
    {
        this.kind = kind;
    }

    /** Feste Breite in Pixeln. */
    void setColumnWidth(int width)
    {
        java.awt.Dimension size = getPreferredSize();
        size.width = width;
        setPreferredSize(size);
        lengthAdjusted = true;
    }
}
