package ch.beldador.compos.input;

import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.dialog.DialogListener;
import ch.beldador.compos.validation.Validatable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Texteingabefeld der Masken: lässt nur die erlaubten Zeichen bis zur maximalen Länge zu
 * und kann als fehlende Eingabe gelb markiert werden.
 */
public class TextField extends JTextField implements Validatable
{
    private static final long serialVersionUID = 1L;

    /** Optionen des Feldes. */
    public static class Options
    {
        public boolean enabledFlag = false;
    }

    public final Options options = new Options();

    /** zuletzt gesetzte Länge (Anzahl Zeichen) */
    protected int lastLength = 0;
    /** die Breite wurde von Hand festgelegt und folgt nicht der Länge */
    protected boolean lengthAdjusted = false;
    protected boolean initialized = false;
    /** beim Fokuserhalt die Einfügemarke ans Ende setzen statt alles zu markieren */
    protected boolean caretAtEnd = false;

    /** Lage des Feldes im GridBagLayout seines Panels */
    public final GridBagConstraints constraints = new GridBagConstraints();

    private String allowedChars = null;
    private int maxLength = 0;

    public TextField()
    {
        this(0, null);
    }

    public TextField(int length)
    {
        this(length, null);
    }

    public TextField(int length, String allowedChars)
    {
        this.allowedChars = allowedChars;
        lastLength = length;
        if (length > 0) adjustWidth(length);
        ((AbstractDocument)getDocument()).setDocumentFilter(new InputFilter());
    }

    /** Filtert unerlaubte Zeichen und kürzt auf die maximale Länge. */
    private class InputFilter extends DocumentFilter
    {
        @Override
        public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException
        {
            replace(fb, offset, 0, text, attr);
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException
        {
            text = text == null ? "" : convertInput(text);
            if (caseMode == 2) text = text.toUpperCase();
            else if (caseMode == 1) text = text.toLowerCase();
            StringBuilder accepted = new StringBuilder();
            for (char c : text.toCharArray())
            {
                if (allowedChars == null || allowedChars.indexOf(c) >= 0) accepted.append(c);
            }
            if (maxLength > 0)
            {
                int room = maxLength - (fb.getDocument().getLength() - length);
                if (accepted.length() > room) accepted.setLength(Math.max(0, room));
            }
            fb.replace(offset, length, accepted.toString(), attrs);
        }
    }

    /** Wandelt eingegebenen Text, bevor er geprüft wird; Unterklassen z.B. in Grossbuchstaben. */
    protected String convertInput(String text)
    {
        return text;
    }

    /** Gross-/Kleinschreibung der Eingabe: 0 unverändert, 1 Kleinbuchstaben, 2 Grossbuchstaben */
    private byte caseMode = 0;

    public void setCaseMode(byte caseMode)
    {
        this.caseMode = caseMode;
    }

    /** @param chars erlaubte Zeichen, null für alle */
    public void setAllowedChars(String chars)
    {
        this.allowedChars = chars;
    }

    /** @param maxLength maximale Anzahl Zeichen, 0 für unbeschränkt */
    public void setMaxLength(int maxLength)
    {
        this.maxLength = maxLength;
    }

    /** Setzt die Mindestbreite (Anzahl Zeichen); eine spätere kleinere {@link #setLength} ändert sie nicht. */
    public void setMinLength(int length)
    {
        if (!lengthAdjusted) setLength(Math.max(length, lastLength));
    }

    /** Setzt die Länge (Anzahl Zeichen), nach der sich die Breite richtet. */
    public void setLength(int length)
    {
        lastLength = length;
        if (!lengthAdjusted && length > 0) adjustWidth(length);
    }

    /** Setzt nur die angezeigte Breite (Anzahl Zeichen), nicht die erlaubte Länge. */
    public void setDisplayLength(int length)
    {
        if (length > 0) adjustWidth(length);
    }

    /** @return Breite in Pixeln für die gegebene Anzahl Zeichen */
    public int getColumnWidth(int columns)
    {
        return getFontMetrics(getFont()).charWidth('0') * columns + 10;
    }

    protected int currentWidth()
    {
        return getPreferredSize().width;
    }

    protected void adjustWidth(int columns)
    {
        setPreferredWidth(getColumnWidth(columns));
    }

    /** Die Breite so wählen, dass der Beispieltext Platz hat. */
    public void setDefaultText(String text)
    {
        setColumnWidth(getFontMetrics(getFont()).stringWidth(text) + 10);
    }

    /** Feste Breite in Pixeln; die Länge ändert sie nicht mehr. */
    void setColumnWidth(int width)
    {
        setPreferredWidth(width);
        lengthAdjusted = true;
    }

    /** Breite für die Anzahl Zeichen, unabhängig von der Länge. */
    public void setFieldWidth(int columns)
    {
        setColumnWidth(getColumnWidth(columns));
    }

    /** Feste Breite in Pixeln. */
    public void setWidth(int width)
    {
        setColumnWidth(width);
    }

    private void setPreferredWidth(int width)
    {
        Dimension size = getPreferredSize();
        size.width = width;
        setPreferredSize(size);
    }

    /** Zeigt eine Fehlermeldung zum Feld. */
    public void showError(String message)
    {
        new MessageDialog(this, message, "Ung\u00fcltige Eingabe", 4, DialogListener.OK);
    }

    @Override
    public boolean hasValue()
    {
        return getText().trim().length() > 0;
    }

    @Override
    public boolean isClear()
    {
        return getText().trim().length() == 0;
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
        setBackground(UIManager.getColor("TextField.background"));
        setForeground(UIManager.getColor("TextField.foreground"));
    }

    /** @return Breite des Feldes in Pixeln */
    public int getFieldWidth()
    {
        return getPreferredSize().width;
    }

    /** @return Höhe des Feldes in Pixeln */
    public int getFieldHeight()
    {
        return getPreferredSize().height;
    }

    public void setGridX(int gridx)
    {
        constraints.gridx = gridx;
    }

    public void setGridY(int gridy)
    {
        constraints.gridy = gridy;
    }

    public void setGridWidth(int gridwidth)
    {
        constraints.gridwidth = gridwidth;
    }

    public void setWeightX(double weightx)
    {
        constraints.weightx = weightx;
    }

    public void setWeightY(double weighty)
    {
        constraints.weighty = weighty;
    }

    /** @return Wert, nach dem Tabellen sortieren */
    public Comparable<?> getSortKey()
    {
        return getText();
    }
}
