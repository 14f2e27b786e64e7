/*
 * Provides a multi-line text component that wraps at word boundaries and caps its content at
 * maxLength characters with a document filter. It implements Validatable so form validation can
 * test, clear and highlight it.
 */
package ch.beldador.compos.input;

import ch.beldador.compos.validation.Validatable;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Mehrzeiliges Eingabefeld mit umbrechendem Text und höchstens {@link #setMaxLength} Zeichen.
 */
public class TextArea extends JTextArea implements Validatable
{
    private static final long serialVersionUID = 1L;

    private int maxLength = 0;

    public TextArea()
    {
        setLineWrap(true);
        setWrapStyleWord(true);
        setBorder(BorderFactory.createLineBorder(Color.GRAY));
        ((AbstractDocument)getDocument()).setDocumentFilter(new DocumentFilter()
        {
            @Override
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException
            {
                // Inserts go through replace so that typing and pasting share one length check.
                replace(fb, offset, 0, text, attr);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException
            {
                // Null text or a maxLength of 0 skips the cap.
                if (text != null && maxLength > 0)
                {
                    // The room is the limit minus the characters left after the replaced range is
                    // removed; for example, with maxLength 10, a document of 8 and 2 replaced, the
                    // room is 4, so inserting abcdef keeps abcd.
                    int room = maxLength - (fb.getDocument().getLength() - length);
                    // Math.max keeps a negative room from reaching substring when the document
                    // already exceeds the limit; the new text is then dropped entirely.
                    if (text.length() > room) text = text.substring(0, Math.max(0, room));
                }
                fb.replace(offset, length, text, attrs);
            }
        });
    }

    /** @param maxLength maximale Anzahl Zeichen, 0 für unbeschränkt */
    public void setMaxLength(int maxLength)
    {
        // Only later edits are capped, and existing text longer than the new limit stays.
        this.maxLength = maxLength;
    }

    /** Setzt den Text; null leert das Feld. */
    public void setContent(String text)
    {
        setText(text == null ? "" : text);
    }

    @Override
    public boolean hasValue()
    {
        return getText().trim().length() > 0;
    }

    @Override
    public boolean isClear()
    {
        // A disabled area counts as clear even when it holds text, while hasValue ignores the
        // enabled state.
        return !isEnabled() || !hasValue();
    }

    @Override
    public void clearValue()
    {
        setText("");
    }

    @Override
    public void makeYellow()
    {
        setBackground(Color.YELLOW);
    }

    @Override
    public void notYellow()
    {
        // Restores the look-and-feel default background instead of a fixed color.
        setBackground(UIManager.getColor("TextArea.background"));
    }
}
