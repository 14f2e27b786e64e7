package ch.beldador.compos.input;

import ch.beldador.compos.TextFields;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

/**
 * Eingabefeld für eine IBAN in einem Stück (Leerzeichen erlaubt); prüft auf Wunsch die Eingabe
 * beim Verlassen des Feldes.
 */
public class IbanInput extends TextField
{
    private static final long serialVersionUID = 1L;

    /** Leer oder eine gültige IBAN; eine ungültige wird beim Verlassen mit einer Meldung zurückgewiesen. */
    private final InputVerifier ibanVerifier = new InputVerifier()
    {
        @Override
        public boolean verify(JComponent input)
        {
            return isClear() || isValidIban(getText());
        }

        @Override
        public boolean shouldYieldFocus(JComponent input)
        {
            if (verify(input)) return true;
            showError("Ungültige IBAN!\nBitte überprüfen Sie Ihre Eingabe.");
            return false;
        }
    };

    public IbanInput()
    {
        super(34, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789 ");
    }

    public static boolean isValidIban(String iban)
    {
        return TextFields.isValidIban(iban);
    }

    /** Prüft die Eingabe beim Verlassen des Feldes (oder nicht). */
    public void setValidating(boolean validating)
    {
        setInputVerifier(validating ? ibanVerifier : null);
    }
}
