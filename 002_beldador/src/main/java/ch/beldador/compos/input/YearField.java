/*
 * Provides a digit-only text field for a year that keeps an int copy of its value in step with its
 * text and checks input through a Swing InputVerifier. One- and two-digit entries are expanded to
 * a full year, with pivotYear as the cut between the 1900s and the 2000s; four-digit entries are
 * taken as they are. The result must lie between minYear and maxYear. Every YearField starts with
 * one shared static YearVerifier. YearRangeVerifier replaces it on a pair of fields and also
 * requires the start year not to be after the end year, asking the user which field to change.
 */
package ch.beldador.compos.input;

import ch.beldador.compos.CompoLib;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.dialog.DialogListener;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * <p>
 * Feld zur Eingabe einer Jahreszahl
 * </p>
 */
public class YearField extends TextField {

    /**
     * year mirrors the text, with 0 for empty or unparsable text; the constructor sets maxYear to
     * 3000, and minYear defaults to 1000.
     */
    private int maxYear = 0, minYear = 1000, year = 0;

    /**
     * Cut-off for short input in validateYear: entries above it become 19xx, all others 20xx.
     */
    byte pivotYear = CompoLib.getShortYear();

    /**
     * 4 Zeichen werden unveraendert beibehalten, ein- und zweistellige
     * Eingaben werden um das Jahrhundert ergaenzt.
     */
    public YearField() {
        super(4, "0123456789");
        setMaxYear(3000);
        setInputVerifier(verifier);
        setMaxLength(4);
        setHorizontalAlignment(JTextField.CENTER);
    }

    @Override
    public void fill() {
        // Fills the field with the upper limit, 3000 unless setMaxYear changed it.
        setYear(getMaxYear()); }

    public void setMaxYear(int value) {
        this.maxYear = value; }

    public int getMaxYear() {
        return maxYear; }

    public int getMinYear() {
        return minYear; }

    public void setMinYear(int minYear) {
        this.minYear = minYear; }

    public int getYear() {
        return year; }

    public void setYear(int year) {
        // Writes through super.setText, so the parsing in setText is skipped; zero or negative
        // values and unchanged text leave the text alone, while year is stored in every case.
        if (year > 0 && !getText().equals(year+"")) {
            super.setText(year+"");
        }
        this.year = year;
    }

    @Override
    public void setText(String text) {
        // Null and empty text both give an empty field and year 0.
        if (text == null || text.length() == 0) {
            text = "";
            this.year = 0;
        } else {
            try {
                this.year = Integer.valueOf(text);
            } catch (Exception e) {
                // Non-numeric text, e.g. "12a", is reported on standard error and replaced by an
                // empty field.
                System.err.println("dies ist kein jahr: '"+text+"'");
                text = "";
                this.year = 0;
            }
        }        
        super.setText(text);
    }

    @Override
    public  Comparable<Integer> getSortKey() {
        // Empty fields sort as 0, before any entered year.
        return new Integer(getYear()); }

    /**
     * One instance is shared by all YearFields; YearVerifier keeps no state of its own, so sharing
     * is possible.
     */
    static YearVerifier verifier = new YearVerifier();

    public static class YearVerifier extends InputVerifier {
        @Override
        public boolean shouldYieldFocus(JComponent input) {
            // Focus transfer runs the check with messages and correction, while verify runs it
            // silently.
            return validateYear(input, true);
        }
        @Override
        public boolean verify(JComponent input) {
            return validateYear(input, false);
        }

        /**
         * Checks input and may correct it.
         * 
         * @param input
         *            the YearField to check
         * @param doCorrection
         *            show messages and suspend the verifier while checking
         * @return true if the year is valid and within the limits
         */
        public boolean validateYear(JComponent input, boolean doCorrection) {
            YearField field = (YearField) input;
            int year = 0;
            boolean valid = true;
            // Empty input is always accepted and resets year to 0.
            if (field.getText().length() == 0) {
                field.setYear(year);
                return true;
            }

            // A lone "0" is excluded here and ends in the invalid branch, as does any three-digit
            // input. Example with pivotYear 25: "7" gives 2007, "30" gives 1930, and "25" gives
            // 2025.
            if (field.getText().length() == 1 && !field.getText().equals("0"))
                year = Integer.parseInt(
                        (Integer.parseInt(field.getText()) > field.pivotYear ? "190" : "200") 
                        + field.getText()
                );
            else if (field.getText().length() == 2)
                year = Integer.parseInt(
                        (Integer.parseInt(field.getText()) > field.pivotYear ? "19" : "20") 
                        + field.getText()
                );
            else if (field.getText().length() == 4)
                year = Integer.parseInt(field.getText());
            else {
                if (doCorrection) {
                    new MessageDialog(field,
                            "Der eingegebene Wert ist ung\u00fcltig.",
                            "Ung\u00fcltige Eingabe",
                            4,
                            DialogListener.OK
                    );
                }
                valid = false;
            }

            // The verifier is taken off the field only in correction mode, while the range message
            // and setYear run, and is put back before returning.
            InputVerifier backup = input.getInputVerifier();
            if (doCorrection) field.setInputVerifier(null); //avoid recursive calls

            if (valid) {
                // Both limits are inclusive; even a rejected year is written back below, so the
                // expanded four-digit form replaces the short input.
                if (year > field.getMaxYear() || year < field.getMinYear()) {
                    valid = false;
                    if (doCorrection) {
                        new MessageDialog(field,
                                "Das Jahr muss zwischen " + field.getMinYear()
                                        + " und " + field.getMaxYear()
                                        + " liegen.",
                                "Ung\u00fcltige Eingabe",
                                4,
                                DialogListener.OK);
                    }
                }
                field.setYear(year);
            }
            if (doCorrection) field.setInputVerifier(backup);
            return valid;
        }
    }

    /**
     * Checks a start and an end YearField as a pair: first the field being left, then the other
     * field, then their order.
     */
    public static class YearRangeVerifier extends YearVerifier {
        YearField startField, endField;
        final String rangeMessage, endRangeMessage;
        String startLabel = "Von", endLabel = "Bis";
        YearRangeFocusListener focusListener = new YearRangeFocusListener();

        public YearRangeVerifier(YearField startF, YearField endF) {
            this(startF, endF,
                    "Das Von-Jahr darf nicht nach dem Bis-Jahr sein.\n"
                            + "Welches Datum m\u00f6chten Sie \u00e4ndern?",
                    null,
                    "Von", "Bis");
        }

        public YearRangeVerifier(YearField startF, YearField endF,
                String theRangeMessage,
                String rangeMessageForEnd,
                String startLabel,
                String endLabel) {
            startField = startF;
            // Replaces the shared static verifier on both fields with this instance.
            startField.setInputVerifier(this);
            startField.addFocusListener(focusListener);
            endField = endF;
            endField.setInputVerifier(this);
            endField.addFocusListener(focusListener);
            this.rangeMessage = theRangeMessage;
            // Without a separate message for the end field, both fields show rangeMessage.
            if (rangeMessageForEnd == null) {
                endRangeMessage = rangeMessage;
            } else {
                endRangeMessage = rangeMessageForEnd;
            }
            this.startLabel = startLabel;
            this.endLabel = endLabel;
        }

        @Override
        public boolean shouldYieldFocus(JComponent input) {
            return validateYear(input, true);
        }
        @Override
        public boolean verify(JComponent input) {
            return validateYear(input, false);
        }

        /**
         * Checks both years and their order; may correct the input.
         * 
         * @param input
         *            one of the two YearFields
         * @param doCorrection
         *            show messages and suspend the verifier while checking
         * @return true if both years are valid and the start year is not after the end year
         */
        @Override
        public boolean validateYear(JComponent input, boolean doCorrection) {
            if (!super.validateYear(input, doCorrection)) return false;

            InputVerifier backup = null;
            if (doCorrection) {
                backup = input.getInputVerifier();
            }
            // Whichever field was not passed in is checked next.
            YearField other = input == endField ? startField : endField;
            if (doCorrection) input.setInputVerifier(null); //avoid recursive calls
            // super.validateYear also suspends the other field's verifier during correction; if
            // that field is invalid, focus moves to it.
            if (!super.validateYear(other, doCorrection)) {
                /* the other field is invalid: let the user correct it first */
                other.requestFocusInWindow();
                if (doCorrection) input.setInputVerifier(backup);
                return false;
            }
            // Order is compared only when both fields hold text; equal years pass.
            if (startField.getText().length() > 0 &&
                    endField.getText().length() > 0) {
                if ((startField.getYear() > endField.getYear())) {
                    if (doCorrection) {
                        // The dialog offers the two labels as its answers. Choosing the other
                        // field moves focus there, and choosing the field being edited leaves
                        // focus where it is; either way the pair is rejected.
                        MessageDialog md = new MessageDialog(input,
                                input == startField ? this.rangeMessage : this.endRangeMessage,
                                "Ung\u00fcltige Eingabe",
                                4,
                                new String[] { startLabel, endLabel });
                        String result = md.getResultText();
                        if (result.equals(startLabel) && input != startField) {
                                startField.requestFocusInWindow();
                        }
                        else if (result.equals(endLabel) && input != endField) {
                            endField.requestFocusInWindow();
                        }
                    }
                    if (doCorrection) input.setInputVerifier(backup);
                    return false;
                }
            }
            // After a successful check, both fields again verify the field being left when they
            // become the focus target. YearRangeFocusListener turns this off whenever either field
            // gains focus, so moving straight between the two fields skips verification until the
            // pair validates.
            endField.setVerifyInputWhenFocusTarget(true);
            startField.setVerifyInputWhenFocusTarget(true);
            if (doCorrection) input.setInputVerifier(backup);
            return true;
        }

        class YearRangeFocusListener extends FocusAdapter {
            @Override
            public void focusGained(FocusEvent e) {
                endField.setVerifyInputWhenFocusTarget(false);
                startField.setVerifyInputWhenFocusTarget(false);
            }

            @Override
            public void focusLost(FocusEvent e) {
            }
        }
    }

}
