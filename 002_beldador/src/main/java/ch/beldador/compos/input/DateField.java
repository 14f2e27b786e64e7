package ch.beldador.compos.input;

import ch.beldador.compos.CompoLib;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.dialog.DialogListener;
import ch.beldador.et.lib.AppUtils;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

/**
 * <p>
 * Eingabefeld fuer ein Datum im Format TT.MM.JJJJ
 * </p>
 */
public class DateField extends TextField {
    private static final long serialVersionUID = 1L;

    private String minDate, maxDate;
    byte inputStyle = CompoLib.getShortYear();
    int defaultYear = CompoLib.getCurrentYear();

    /**
     * Standard-Feld erzeugen.
     */
    public DateField() {
        super(10);
        setToolTipText("");
        if (!initialized) {
            setDefaultText("31.12.2345");
            initialized = false;
        }
        setAllowedChars("0123456789.-");
        setInputVerifier(verifier);
    }

    /**
     * Erstellt ein Datumsfeld, welches nur Daten innerhalb der vorgegebenen
     * Beschraenkungen zulaesst.
     * 
     * @param min
     *            Fruehestes Datum
     * @param max
     *            Spaetest moegliches Datum
     */
    public DateField(String min, String max) {
        this();
        minDate = min;
        maxDate = max;
    }

    public DateField(String min, String max, int yearDefaultingThreshold) {
        this(min, max);
        inputStyle = (byte) yearDefaultingThreshold;
    }

    @Override
    public void fill() {
        setText(getMaxDate()); }

    /**
     * Zurueckliefern des minimal zugelassenen Datums.
     * 
     * @return minimal zugelassenes Datum
     */
    public String getMinDate() {
        return minDate; }

    public void setRange(String min, String max) {
        setMinDate(min);
        setMaxDate(max);
    }

    /** Setzt den Datumsbereich und den Eingabestil. */
    public void setRangeWithDefaults(String min, String max, int yearDefaultingThreshold) {
        setRange(min, max);
        setInputStyle(yearDefaultingThreshold);
    }

    public void setMinDate(String min) {
        minDate = min; }

    /**
     * Zurueckliefern des maximal zugelassenen Datums.
     * 
     * @return maximal zugelassenes Datum
     */
    public String getMaxDate() {
        return maxDate; }

    public void setMaxDate(String max) {
        maxDate = max; }

    public byte getInputStyle() {
        return inputStyle; }

    /**
     * @param inputStyle
     *            Wert fuer das Defaulting der Jahrzahl
     * @see CompoLib#getShortYear()
     */
    public void setInputStyle(int inputStyle) {
        this.inputStyle = (byte)inputStyle; }

    public int getDefaultYear() {
        return defaultYear; }

    /**
     * @param defaultYear
     *            Jahr, das beim Normalisieren der Eingabe verwendet wird
     * @see CompoLib#getCurrentYear()
     */
    public void setDefaultYear(int defaultYear) {
        this.defaultYear = defaultYear; }

    public GregorianCalendar getDate() {
        return AppUtils.parseGermanDate(getText()); }

    public int getYear() {
        try {
            return Integer.valueOf(getText().substring(6));
        } catch (Exception e) {// text too short or no number
            return -1;
        }
    }

    @Override
    public boolean hasValue() {
        if (getText().length() < 10) return false;
        /*
         * we rely on proper formatting by this widget
         * ==> simple check looks for exactly what is present
         */
        String datExtended = "^([0123]\\d\\.)" //.. dd.
                + "([01]\\d\\.)" //............. mm.
                + "([12]\\d\\d\\d)$"; //....... yyyy 
        return getText().matches(datExtended);
    }

    @Override
    public boolean isClear() {
        return getText().length() == 0; }

    @Override
    public String toString() {
        String cp = "";
        if (getInputVerifier() instanceof DateRangeVerifier) {
            DateRangeVerifier rv = (DateRangeVerifier) getInputVerifier();
            if (rv.startField == this) cp += ",<" + rv.endField.getName();
            if (rv.endField == this) cp += ",>" + rv.startField.getName();
        }
        return this.getClass().getName() + "[text=" + getText() +
                ",min=" + getMinDate() + ",max=" + getMaxDate() +
                ",defY=" + getDefaultYear() + cp + "]";
    }

    @Override
    public  Comparable<Calendar> getSortKey() {
        return getDate(); }

    public static final DateVerifier verifier = new DateVerifier();

    public static class DateVerifier extends InputVerifier {
        @Override
        public boolean shouldYieldFocus(JComponent input) {
            return validateDate(input, true);
        }
        @Override
        public boolean verify(JComponent input) {
            return validateDate(input, false);
        }
        public boolean validateDate(JComponent input, boolean doCorrection) {
            DateField field = (DateField) input;
            if (field.getText().length() == 0) return true;

            InputVerifier backup = field.getInputVerifier();
            if (doCorrection) field.setInputVerifier(null); //disable verifier to avoid recursive calls
            String dateValue;
            try {
                dateValue = CompoLib.normalizeDate(field.getText(), field.inputStyle, field.defaultYear);
            } catch (ParseException e) {
                if (doCorrection) {
                    new MessageDialog(field,
                                      "Datum bitte im Format TT.MM.JJJJ eingeben.",
                                      "Ung\u00fcltige Eingabe",
                                      4,
                                      DialogListener.OK);
                    field.selectAll();
                    field.setInputVerifier(backup); //re-enable verifier
                }
                return false;
            }

            field.setText(dateValue);
            boolean checkRange = false;
            if (CompoLib.isDateInRange(field.getText(), field.getMinDate(), field.getMaxDate())) {
                checkRange = true;
            } else if (doCorrection) {
                /* the date is out of range */
                String msg = "Das Datum muss zwischen " + field.getMinDate() + " und " + field.getMaxDate() + " liegen.";
                if (field.getMaxDate() == null) {
                    msg = "Das Datum muss nach " + field.getMinDate() + " liegen.";
                } else if (field.getMinDate() == null) {
                    msg = "Das Datum muss vor " + field.getMaxDate() + " liegen.";
                }
                new MessageDialog(field,
                                  msg,
                                  "Datumsbereich",
                                  4,
                                  DialogListener.OK);
            }
            if (doCorrection) {
                field.setInputVerifier(backup);
            }
            return checkRange;
        }
    }

    /**
     * Validator for two DateFields A and B which validate their values with known limits and each other
     * so that A is earlier (or equal) to B.
     */
    public static class DateRangeVerifier extends DateVerifier {
        DateField startField, endField;
        final String rangeMessage;
        String startLabel = "Von", endLabel = "Bis";
        DateRangeFocusListener focusListener = new DateRangeFocusListener();

        /**
         * Creates a standard date range. The range 'Von' and 'Bis' (from and to) will have a standard message.
         * 
         * @param startF
         *            Feld fuer das Startdatum
         * @param endF
         *            Feld fuer das Enddatum
         */
        public DateRangeVerifier(DateField startF, DateField endF) {
            this(startF, endF, 
                 "Das Von-Datum darf nicht nach dem Bis-Datum sein.\n" +
                         "Welches Datum m\u00f6chten Sie \u00e4ndern?",
                 "Von", "Bis");
        }

        /**
         * 
         * @param startF
         *            Feld fuer das Startdatum
         * @param endF
         *            Feld fuer das Enddatum
         * @param rangeMessage
         *            Fehlermeldung die der Benutzer erhaelt
         * @param startLabel
         *            Beschriftung der zur Auswahl stehenden Schaltflaeche
         * @param endLabel
         *            Beschriftung der zur Auswahl stehenden Schaltflaeche
         */
        public DateRangeVerifier(DateField startF, DateField endF, 
                                 String rangeMessage,
                                 String startLabel,
                                 String endLabel) {
            startField = startF;
            startField.setInputVerifier(this);
            startField.addFocusListener(focusListener);
            endField = endF;
            endField.setInputVerifier(this);
            endField.addFocusListener(focusListener);
            this.rangeMessage = rangeMessage;
            this.startLabel = startLabel;
            this.endLabel = endLabel;
        }

        @Override
        public boolean shouldYieldFocus(JComponent input) {
            /* Generic date input check */
            if (!super.validateDate(input, true)) return false;

            /* Disable input verifier to prevent recursive calls */
            InputVerifier backup = input.getInputVerifier();
            DateField other = input == endField ? startField : endField;
            input.setInputVerifier(null);
            if (!super.verify(other)) {
                /* the other field is invalid: let the user correct it first */
                other.requestFocusInWindow();
                input.setInputVerifier(backup);
                return false;
            }

            /* Date range */
            if (startField.getText().length() > 0 && 
                endField.getText().length() > 0 && 
                !CompoLib.isDateOnOrBefore(startField.getText(), endField.getText())) {
                /* Date range broken */
                MessageDialog md = new MessageDialog(input,
                                                     rangeMessage,
                                                     "Ung\u00fcltige Eingabe",
                                                     4,
                                                     new String[] {startLabel, endLabel});
                String result = md.getResultText();
                if (result.equals(startLabel) && input != startField) {
                    startField.requestFocusInWindow();
                    /* let user correct */
                } else if (result.equals(endLabel) && input != endField) {
                    endField.requestFocusInWindow();
                }
                input.setInputVerifier(backup);
                return false;
            }

            /* Both fields are correct */
            endField.setVerifyInputWhenFocusTarget(true);
            startField.setVerifyInputWhenFocusTarget(true);
            input.setInputVerifier(backup);
            return true;
        }

        @Override
        public boolean verify(JComponent input) {
            return super.verify(input);
        }

        class DateRangeFocusListener extends FocusAdapter {

            @Override
            public void focusGained(FocusEvent e) {
                endField.setVerifyInputWhenFocusTarget(false);
                startField.setVerifyInputWhenFocusTarget(false);
            }

            @Override
            public void focusLost(FocusEvent e) {
                DateField component = (DateField) e.getComponent();
                /* normalize content of the component */
                try {
                    if (!component.isClear()) {
                        component.setText(CompoLib.parseDateDefault(component.getText()));
                    }
                } catch (ParseException pe) {
                    if (e.getOppositeComponent() == startField || e.getOppositeComponent() == endField) {
                        /* 
                         * enforce shouldYieldFocus() validation 
                         * so the functionality (find bad date, change bad date) comes from there
                         */
                        component.requestFocus();
                        component.getInputVerifier().shouldYieldFocus(component);
                    }
                }

                /* If both components are OK then reset the highlighting */
                if (startField.hasValue() && endField.hasValue()) {
                    startField.notYellow();
                    endField.notYellow();
                }
            }

        }

    }

}
