/*
 * A Swing text field that holds a number shown with apostrophe group separators, optional sign and
 * decimals, plus input verifiers that check it. The text and the stored double are kept in step:
 * setText and setValue both parse and round through formatNumber, and parseNumber strips the
 * separators again. RangeVerifier parses the text when focus leaves, checks min and max, and
 * reformats it. PairVerifier ties two fields so the first never exceeds the second, and
 * CostDeductionVerifier also writes their difference into a third field. The min, max, decimals
 * and sign settings decide the allowed characters, the text length and the width, and setLength
 * can in turn derive max from a given length.
 */
package ch.beldador.compos.input;

import ch.beldador.compos.CompoLib;
import ch.beldador.compos.dialog.DialogListener;
import ch.beldador.compos.MessageDialog;
import ch.beldador.et.lib.AppUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

/**
 * 
 * Eingabefeld für Zahlen mit Tausendertrennzeichen, optional mit Vorzeichen und Nachkommastellen
 * <br/>
 * - getParsedValue() vergleichen: Grösser oder Kleiner!
 * <br/>
 * - getValue() vergleichen: Gleich
 * <br/>
 */
public class NumField extends TextField
{
    private static final long       serialVersionUID = 1L;
    /**
     * When true, '-' is an allowed character and one extra character is counted in the text
     * length.
     */
    private boolean                 signed           = false;
    protected int                   decimals         = 0;
    /**
     * Starts at 0, but every constructor call sets it to 1000000000 through setMax; a value above
     * it is rejected by setValue and by RangeVerifier.
     */
    private double                  max              = 0;
    /**
     * NaN means no lower bound: both the range check and getMaxAbsValue skip a NaN limit.
     */
    private double                  min              = Double.NaN;
    // Wert des Feldes
    private double                  value            = 0;
    /** Text für den Wert 0, null für "0" */
    private String                  zeroText         = null;
    /**
     * One handler with no state of its own, shared by every field made with the public
     * constructor.
     */
    static final FocusSelectHandler selectOnFocus;
    static
    {
        selectOnFocus = new FocusSelectHandler();
    }

    /**
     * Binds two fields to one verifier instance, which checks each field's own range first and
     * then enforces first <= second before either field may lose focus.
     */
    public static class PairVerifier extends RangeVerifier
    {
        /**
         * first holds the lower value and second the higher; the constructor takes the higher
         * field first, so the argument order is the reverse of these names.
         */
        final NumField  first, second;
        final String    secondLabel;
        final String    firstLabel;
        /**
         * Button texts for the dialog; the dialog offers a choice only when both are non-null.
         */
        final String    firstOption;
        final String    secondOption;
        PairFocusHandler focusHandler = new PairFocusHandler();

        /**
         * Added to both fields; on leaving a field it rewrites the parsed text in the standard
         * format and refreshes derived values through onVerified.
         */
        class PairFocusHandler extends FocusAdapter
        {
            @Override
            public void focusGained(FocusEvent ev)
            {
                // Stops a move between the two fields from running the verifier of the field being
                // left; shouldYieldFocus turns this back on once the pair is valid.
                second.setVerifyInputWhenFocusTarget(false);
                first.setVerifyInputWhenFocusTarget(false);
            }

            @Override
            public void focusLost(FocusEvent e)
            {
                NumField n = (NumField)e.getComponent();
                // The parsed text is formatted again; when formatNumber returns an empty zeroText
                // the text is left alone and onVerified is not called.
                String s = n.formatNumber(n.getParsedValue(true));
                if (s.length() > 0)
                {
                    n.setText(s);
                    onVerified();
                }
            }
        }


        /**
         * Dieser Verifyer erzwingt stets <tt>first &lt;= second</tt> für das Paar.
         * 
         * @param fld2
         *            Feld mit höherem Wert
         * @param fld1
         *            Feld mit niedrigerem Wert
         * @param fldName1
         *            Meldung, wenn die Werte nicht passen
         * @param fldName2
         *            Meldung beim Verlassen des niedrigeren Feldes, null für fldName1
         * @param okFld2Option
         *            Auswahl zum Ändern des höheren Feldes
         * @param okFld1Option
         *            Auswahl zum Ändern des niedrigeren Feldes
         */
        public PairVerifier(NumField fld2, NumField fld1, String fldName1,
            String fldName2, String okFld2Option, String okFld1Option)
        {
            // The same verifier and focus handler are installed on both fields, so whichever field
            // is left runs the pair check.
            this.first = fld1;
            this.first.setInputVerifier(this);
            this.first.addFocusListener(focusHandler);
            this.second = fld2;
            this.second.setInputVerifier(this);
            this.second.addFocusListener(focusHandler);
            this.firstLabel = fldName1;
            if (fldName2 == null) this.secondLabel = fldName1;
            else this.secondLabel = fldName2;
            this.firstOption = okFld1Option;
            this.secondOption = okFld2Option;
        }

        @Override
        public boolean shouldYieldFocus(JComponent input)
        {
            // The field's own parse and range check runs first, with dialogs; only a field that
            // passes is compared with its partner.
            if (!super.shouldYieldFocus(input)) return false;
            InputVerifier iv = input.getInputVerifier();
            // The verifier is removed while focus may move or a dialog may open, so these steps do
            // not start the check again; the finally block puts it back on every path.
            input.setInputVerifier(null);
            try
            {
                JComponent other = (input == first) ? second : first;
                // The other field is checked silently; if its text is invalid, focus goes there
                // instead and the pair comparison is not made.
                if (!super.verify(other))
                {
                    other.requestFocusInWindow();
                    input.setInputVerifier(this);
                    return false;
                }
                // Compares the stored values, which setText has already rounded to the field's
                // decimals.
                if (first.getValue() > second.getValue())
                {
                    String result;
                    boolean showOptions = false;
                    Object options[] = DialogListener.OK;
                    if ((secondOption != null) && second.isEnabled())
                    {
                    }
                    // A choice between the two fields is offered only when both can be edited and
                    // are on screen; the option for the field being left comes first.
                    if ((secondOption != null) && (firstOption != null)
                        && (first.isEnabled()) && (second.isEnabled())
                        && first.isShowing() && second.isShowing())
                    {
                        if (input == first) options = new String[] {
                            firstOption, secondOption};
                        else options = new String[] {secondOption,
                            firstOption};

                        showOptions = true;
                    }
                    // Leaving the lower field shows secondLabel, which is fldName2 or, if that was
                    // null, fldName1; leaving the higher field shows firstLabel.
                    result = new MessageDialog(input, (input == first)
                        ? secondLabel : firstLabel, "Ungültige Eingabe",
                        4, options).getResultText();
                    // Picking the other field's option moves focus there; picking the option of
                    // the field being left keeps focus where it is.
                    if (showOptions)
                    {
                        if (result.equals(firstOption))
                        {
                            if (input != first)
                            {
                                first.requestFocusInWindow();
                                return false;
                            }
                        }
                        if (result.equals(secondOption))
                        {
                            if (input != second)
                            {
                                second.requestFocusInWindow();
                            }
                        }
                    }
                    // An order violation never lets focus leave, whatever the user picked.
                    return false;
                }
                // Only after a valid pair are derived values refreshed and verification on focus
                // transfer turned back on for both fields.
                onVerified();
                second.setVerifyInputWhenFocusTarget(true);
                first.setVerifyInputWhenFocusTarget(true);
                return true;
            }
            finally
            {
                input.setInputVerifier(iv);
            }
        }

        /**
         * Hook for subclasses, called after a successful check and when either field loses focus
         * with a non-empty formatted text.
         */
        void onVerified()
        { // do nothing
        }

        @Override
        public boolean verify(JComponent input)
        {
            return super.verify(input);
        }
    }

    /**
     * Dieser Verifyer berechnet Kosten minus Abzug <br/>
     * 
     */
    public static class CostDeductionVerifier extends PairVerifier
    {
        /**
         * The field that receives costs minus deduction; it is only written to, never verified.
         */
        final NumField result;

        public CostDeductionVerifier(NumField costs, NumField deduction,
            NumField result)
        {
            // Costs becomes the higher field (second) and the deduction the lower one (first), so
            // a deduction above the costs is refused.
            super(costs, deduction,
                "Der Abzug darf nicht grösser sein als die Kosten.\nWelchen Betrag möchten Sie ändern?",
                null, "Kosten", "Abzug");
            this.result = result;
            // Fills the result field once at construction, before any focus change.
            onVerified();
        }

        public CostDeductionVerifier(NumField costs, NumField deduction,
            NumField result, String question, String deductionQuestion,
            String okCostsOption, String okDeductionOption)
        {
            super(costs, deduction, question, deductionQuestion, okCostsOption,
                okDeductionOption);
            this.result = result;
            onVerified();
        }

        @Override
        void onVerified()
        {
            super.onVerified();
            // Example: costs 1250.6 and deduction 300 give 950.6, rounded to 951; a negative
            // difference is written as 0.
            result.setValue(Math.max(0, (int)Math.round(second.getValue()
                - first.getValue())));
        }

        @Override
        public boolean verify(JComponent input)
        {
            return super.verify(input);
        }
    }

    /**
     * Checks one NumField: shouldYieldFocus shows error dialogs, while verify only reports the
     * result.
     */
    public static class RangeVerifier extends InputVerifier
    {
        @Override
        public boolean shouldYieldFocus(JComponent input)
        {
            return verifyValue(input, true);
        }

        @Override
        public boolean verify(JComponent input)
        {
            return verifyValue(input, false);
        }

        /**
         * Returns true for an empty text or a non-NumField; otherwise the text is parsed, checked
         * against max and min, and written back in formatted form.
         */
        public boolean verifyValue(JComponent input, boolean showDialog)
        {
            assert input instanceof NumField;
            assert ((!(input instanceof NumberField)) || (this instanceof NumberField.ExactInputVerifier)) : "HwiExactNumField benötigt HwiExactNumInputVerifier!";
            if (!(input instanceof NumField)) return true;
            NumField field = (NumField)input;
            // An empty text counts as valid and is turned into the value 0.
            if (field.getText().length() == 0)
            {
                field.clearValue();
                return true;
            }
            boolean result = true;
            InputVerifier tmpVerifier = field.getInputVerifier();
            // Without its verifier, the field does not check itself again while a dialog takes
            // focus; the finally block restores it.
            if (showDialog) field.setInputVerifier(null);
            try
            {
                double fieldValue = 0.0;
                try
                {
                    // Group separators are removed before parsing, so "1'234.5" gives 1234.5.
                    fieldValue = parseNumber(field.getText());
                }
                catch (Exception e)
                {
                    if (showDialog) new MessageDialog(field,
                        "Der eingegebene Wert ist ungültig.", "Ungültige Eingabe",
                        4, DialogListener.OK);
                    result = false;
                }
                if (result)
                {
                    // Zero always passes the range checks, even when min is above 0; a NaN limit
                    // is skipped.
                    if ((fieldValue != 0) && (!Double.isNaN(field.getMax()))
                        && (fieldValue > field.getMax()))
                    {
                        result = false;
                        if (showDialog)
                            new MessageDialog(
                                field,
                                "Der Wert darf nicht grösser als "
                                    + CompoLib.formatGrouped(field.getMax(),
                                        field.getDecimals()) + " sein.",
                                "Ungültige Eingabe", 4,
                                DialogListener.OK);
                    }
                    if ((fieldValue != 0) && (!Double.isNaN(field.getMin()))
                        && (fieldValue < field.getMin()))
                    {
                        result = false;
                        if (showDialog)
                            new MessageDialog(
                                field,
                                "Der Wert darf nicht kleiner als "
                                    + CompoLib.formatGrouped(field.getMin(),
                                        field.getDecimals()) + " sein.",
                                "Ungültige Eingabe", 4,
                                DialogListener.OK);
                    }
                    // The text is reformatted even when a range check failed, which also updates
                    // the stored value through setText.
                    field.setText(field.formatNumber(fieldValue));
                }
                if (field.getText().equals("")) field.clearValue();
                return result;
            }
            finally
            {
                if (showDialog) field.setInputVerifier(tmpVerifier);
            }
        }
    }

    /**
     * Gives subclasses their own verifier; unlike the public constructor, it adds no
     * select-on-focus listener.
     */
    NumField(RangeVerifier verifier)
    {
        // The character string matches the one updateAllowedChars builds for an unsigned field
        // without decimals.
        super(9, "0123456789'");
        setToolTipText("");
        clearValue();
        setHorizontalAlignment(RIGHT);
        options.enabledFlag = true;
        // Sets max to one billion, which through refreshLength also sets the text length.
        setMax(1000000000);
        setInputVerifier(verifier);
    }

    public NumField()
    {
        // defaultVerifier is shared, which works because RangeVerifier reads everything it needs
        // from the field being checked.
        this(defaultVerifier);
        addFocusListener(selectOnFocus);
    }

    /**
     * On focus, a field with a non-zero value shows its text without group separators.
     */
    static class FocusSelectHandler extends FocusAdapter
    {
        @Override
        public void focusGained(FocusEvent e)
        {
            NumField fld = (NumField)e.getSource();
            if (fld.getValue() != 0)
            {
                String textBeforeCaret = fld.getText().substring(0,
                    fld.getSelectionStart());
                // setText is the overridden one, so the value is parsed again; the caret offset is
                // recounted without separators, e.g. "1'234'5" before the caret becomes "12345".
                fld.setText(fld.getText().replaceAll("'", ""));
                textBeforeCaret = textBeforeCaret.replaceAll("'", "");
                if (fld.caretAtEnd)
                {
                    fld.setSelectionStart(textBeforeCaret.length());
                    fld.setSelectionEnd(textBeforeCaret.length());
                }
                else
                {
                    fld.selectAll();
                }
            }
            fld.selectAll();
        }
    }

    /**
     * One stateless instance used by every field made with the public constructor.
     */
    public final static RangeVerifier defaultVerifier = new RangeVerifier();

    /**
     * Throws for text that Double.parseDouble rejects, such as "12a"; callers catch this and fall
     * back to 0 or show an error.
     */
    public static double parseNumber(String aValue) throws Exception
    {
        double parsed = Double.parseDouble(aValue.replaceAll("'", ""));
        // -0.0 == 0.0 holds for both zeros, so any zero is stored as positive zero; "-0" therefore
        // gives 0.0.
        if (parsed == -0.0) parsed = 0.0;
        return parsed;
    }

    /**
     * Löst Korrektur auf Zahl aus! logische Zahl wird gesetzt.
     */
    @Override
    public void setText(String aValue)
    {
        if ((aValue == null) || (aValue.length() == 0) || ("NaN".equals(aValue)))
        {
            aValue = "0";
        }
        try
        {
            // Parsing, formatting and parsing again rounds the stored value to the shown decimals:
            // with decimals 2, "3.14159" stores 3.14 while the text stays as given.
            this.value = parseNumber(formatNumber(parseNumber(aValue)));
        }
        catch (Exception e)
        {
            value = 0;
        }
        // The text is written unformatted; a text that cannot be parsed sets the value to 0 but is
        // still shown.
        super.setText(aValue);
    }

    /**
     * @return Kann das Feld negative Werte enthalten?
     */
    public boolean isSigned()
    {
        return signed;
    }

    /**
     * Setzt, ob das Feld mit negativen Werten umgehen kann
     */
    public void setSigned(boolean signed)
    {
        // Turning sign on with no lower limit allows any negative value; turning it off drops only
        // a negative lower limit.
        if (signed) if (Double.isNaN(min)) min = Double.NEGATIVE_INFINITY;
        if (!signed) if (min < 0.0) min = Double.NaN;
        this.signed = signed;
        updateAllowedChars();
        refreshLength();
    }

    /**
     * Liefert die Anzahl Nachkommastellen.
     */
    public int getDecimals()
    {
        return decimals;
    }

    /**
     * Setzt die Anzahl der Nachkommastellen, stellt die Länge ein und löst Korrektur auf Zahl aus.
     */
    public void setDecimals(int decimals)
    {
        this.decimals = decimals;
        updateAllowedChars();
        refreshLength();
        // Writing the current value again rounds it and its text to the new number of decimals.
        this.setValue(this.value);
    }

    /**
     * 
     * @return Maximal zulässige Zahl
     */
    public double getMax()
    {
        return max;
    }

    /**
     * Maximal zulässige Zahl setzen. Prüfung erfolgt im InputVerifier; <code>setValue()</code> zeigt bei
     * Überschreitung einen Fehler an.
     * 
     * @param max
     */
    /** Höchstens so viele Stellen vor dem Komma. */
    public void setIntegerDigits(int digits)
    {
        // Example: 3 digits gives 10^3 - 1 = 999.
        setMaxValue(Math.pow(10, digits) - 1);
    }

    public void setMaxValue(double max)
    {
        // Skips the length update when max is unchanged; NaN never equals itself, so setting NaN
        // always goes on.
        if (this.max == max) return;
        this.max = max;
        refreshLength();
    }

    /** Höchstens so viele Stellen vor dem Komma. */
    public void setMaxDigits(int digits)
    {
        setMaxValue(Math.pow(10, digits) - 1);
    }

    public void setMax(int max)
    {
        setMaxValue(max);
    }

    /**
     * Sets the length from the largest allowed magnitude; if that fails, the length is left as it
     * was.
     */
    protected void refreshLength()
    {
        int l = 0;
        try
        {
            // Länge anhand des grössten Betrags setzen
            setLength(getTextLength());
        }
        catch (Exception e)
        {
            // Länge anhand max berechnen (wird nicht weiter verwendet)
            l = String.valueOf((int)max).length();
            if (signed) l += decimals + 1;
        }
    }

    /**
     * The larger magnitude of both limits, ignoring a NaN limit: max 999 and min -5000 give 5000.
     */
    private double getMaxAbsValue()
    {
        if (Double.isNaN(min)) return Math.abs(max);
        else if (Double.isNaN(max)) return Math.abs(min);
        else return Math.max(Math.abs(max), Math.abs(min));
    }

    /**
     * Length of the formatted largest magnitude without separators, plus one for a sign.
     */
    private int getTextLength()
    {
        return formatNumber(getMaxAbsValue()).replaceAll("'", "").length()
            + CompoLib.boolToInt(signed);
    }

    @Override
    public void setLength(int length)
    {
        // lastLength makes a repeated call with the same length do nothing.
        if (lastLength == length) return;
        int l = getTextLength();
        // A length other than the one the limits need redefines max: one character each is taken
        // off for the decimal point and the sign, and the rest become digits.
        if (length != l)
        {
            int aLength = length - CompoLib.boolToInt(decimals > 0)
                - CompoLib.boolToInt(signed);
            if (aLength > decimals)
            {
                // Example: length 8, decimals 2, signed gives 6 digits, so max = 999999 / 100 =
                // 9999.99; called from refreshLength, length equals l and max stays as it is.
                max = (Math.pow(10, aLength) - 1) / Math.pow(10, decimals);
            }
        }
        super.setLength(length);
        if (!lengthAdjusted)
        {
            // sicherstellen, dass mind. die halbe Breite ausreicht
            if (length > 0)
            {
                if (this.getMinimumSize().width < 10)
                {
                    // The minimum width is set to at least half the characters the limits need
                    // (integer division, so 7 gives 3).
                    setMinimumSize(new Dimension(CompoLib.getCharsSize(this, l / 2)));
                }
                if (currentWidth() < this.getMinimumSize().width
                    || currentWidth() < 10) adjustWidth(l);
            }
            else
            {
                // falls anhand length nicht bestimmbar
                if (currentWidth() < 10) adjustWidth(l);
            }
            lengthAdjusted = false;
        }
    }

    @Override
    public int getColumnWidth(int columns)
    {
        // One column is a third of the width of "'888", a separator and three digits: 9 columns
        // give three times that width plus 10 pixels.
        return (int)Math.round(getFontMetrics(getFont()).stringWidth("'888")
            * (columns / 3.0) + 10);
    }

    /**
     * @return Minimal zulässige Zahl
     */
    public double getMin()
    {
        return min;
    }

    /**
     * Min. zulässige Zahl setzen. Ein negativer Wert macht das Feld signiert. Prüfung erfolgt im
     * InputVerifier.
     * 
     * @param min
     */
    public void setMinValue(double min)
    {
        // The sign follows the new minimum: a negative one turns it on, and zero, a positive one
        // or NaN turn it off.
        this.signed = (min < 0);
        this.min = min;
        updateAllowedChars();
        refreshLength();
    }

    public void setMin(int min)
    {
        setMinValue(min);
    }

    /**
     * '-' is allowed only for signed fields and '.' only when decimals is above 0.
     */
    public void updateAllowedChars()
    {
        String str = "0123456789'";
        if (signed) str += "-";
        if (decimals > 0) str += ".";
        setAllowedChars(str);
    }

    /**
     * Dieser Wert ist nicht formatiert!
     */
    public double getValue()
    {
        // The value stored by the last setText or setValue, which can differ from text the user
        // has typed since then.
        return this.value;
    }

    /**
     * With notify the current text is parsed, and an unparseable text gives 0; without notify the
     * stored value is returned.
     */
    public double getParsedValue(boolean notify)
    {
        if (!notify) return getValue();
        try
        {
            return parseNumber(this.getText());
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /**
     * Diese Funktion ist gefährlich wenn decimals>0!!!!
     */
    public long getLongValue()
    {
        // The cast truncates towards zero: 2.9 gives 2 and -2.9 gives -2.
        return (long)value;
    }

    /**
     * Returns the truncated parsed value; with assertions enabled it also prints a warning to
     * stderr if decimals are set or the value is not whole.
     */
    public long getLongValueChecked(boolean notify)
    {
        if (AppUtils.isAssertionsEnabled())
        {
            if (decimals > 0)
                System.err.println("HwiNumField: " + this.getName()
                    + " getLongValue obwohl decimals>0 !!\n" + this.toString());
            else
            {
                double dv = getParsedValue(notify);
                long lv = (long)dv;
                // Example: 2.7 rounds to 3 but casts to 2, so a warning is printed; 2.3 gives 2
                // both ways and passes.
                if (Math.round(dv) != lv)
                    System.err.println("HwiNumField: " + this.getName()
                        + " getLongValue ist ungenau: " + lv + "!=" + dv + "\n"
                        + this.toString());
            }
        }
        return (long)getParsedValue(notify);
    }

    public void setValue(double value)
    {
        String numStr = formatNumber(value);
        if (!getText().equals(numStr))
        {
            // Only a changed text is checked against max, and min is not checked here; on failure
            // both the text and the stored value stay as they were.
            if (value <= max)
            {
                // Calls the inherited setText directly, so an empty zeroText is shown as is
                // instead of being replaced by "0".
                super.setText(numStr);
            }
            else
            {
                super.showError("Wert überschritten");
                return;
            }
        }
        try
        {
            this.value = parseNumber(numStr);
        }
        catch (Exception e)
        {
            // A formatted text that cannot be parsed, such as a non-numeric zeroText, stores 0 for
            // zero and NaN for any other value.
            this.value = (value == 0) ? 0 : Double.NaN;
        }
        // Negative values are shown in red through notYellow.
        if (value < 0) notYellow();
    }

    /** Breite des Feldes für die gegebene Anzahl Ziffern; Höchst- und Mindestwert bleiben. */
    public void setDigits(int digits)
    {
        // The inherited setLength is called directly, so the override does not derive a new max
        // from the length.
        super.setLength(digits);
    }

    /** Text, den das Feld für den Wert 0 zeigt (z.B. "" für ein leeres Feld). */
    public void setZeroText(String text)
    {
        zeroText = text;
    }

    /**
     * Derivate können das Format der Zahlen anpassen
     */
    public String formatNumber(double num)
    {
        // zeroText replaces only an exact zero; every other value is grouped and shown with the
        // set decimals.
        if (num == 0 && zeroText != null) return zeroText;
        return CompoLib.formatGrouped(num, decimals);
    }

    /**
     * @return Feld enthält Inhalt?
     */
    @Override
    public boolean hasValue()
    {
        // Based on the current text, not the stored value; an unparseable text counts as empty.
        if (getParsedValue(true) != 0) return true;
        return false;
    }

    /**
     * Setzt das Feld auf 0
     */
    @Override
    public void clearValue()
    {
        // Goes through setValue, so the field shows zeroText or the formatted zero.
        setValue(0);
    }

    /**
     * @return Feld leer oder deaktiviert?
     */
    @Override
    public boolean isClear()
    {
        // A disabled field counts as clear whatever its value.
        return !this.isEnabled() || value == 0;
    }

    @Override
    public void fill()
    {
        // Fills the field with the largest allowed value, formatted with the set decimals.
        setValue(getMax());
    }

    @Override
    public void notYellow()
    {
        super.notYellow();
        // Runs after the inherited handling, so red is the last colour set for a negative value.
        if (value < 0) setForeground(Color.RED);
    }

    @Override
    public String toString()
    {
        StringBuffer result = new StringBuffer(getClass().getName());
        result.append("[min=");
        result.append(getMin());
        result.append(",max=");
        result.append(getMax());
        result.append(",decimals=");
        result.append(getDecimals());
        result.append(",signed=");
        result.append(isSigned() ? "ja" : "nein");
        result.append(",exact=");
        result.append((this instanceof NumberField) ? "ja" : "nein");
        // A field in a pair also names its partner: ">" plus the lower field's name on the higher
        // field, "<" plus the higher field's name on the lower field.
        if (getInputVerifier() instanceof PairVerifier)
        {
            PairVerifier pv = (PairVerifier)getInputVerifier();
            if (pv.second == this)
            {
                result.append(",>").append(pv.first.getName());
            }
            if (pv.first == this)
            {
                result.append(",<").append(pv.second.getName());
            }
        }
        result.append("]");
        return result.toString();
    }

    @Override
    public Comparable<Double> getSortKey()
    {
        // Sorts by the current text, with an unparseable text sorting as 0.
        return new Double(getParsedValue(true));
    }
}
