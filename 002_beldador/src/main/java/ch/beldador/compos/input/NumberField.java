package ch.beldador.compos.input;

/**
 * Zahlenfeld, dessen Wert genau so gilt, wie er eingegeben wurde (nicht auf die Nachkommastellen gerundet).
 */
public class NumberField extends NumField
{
    private static final long serialVersionUID = 1L;

    /** Prüfung für {@link NumberField}s. */
    public static class ExactInputVerifier extends RangeVerifier
    {
    }

    public NumberField()
    {
        super(new ExactInputVerifier());
        addFocusListener(selectOnFocus);
    }

    /** @return die eingegebene Zahl, ungerundet */
    public double getNumber()
    {
        return getParsedValue(true);
    }
}
