/*
 * Provides a text field thirty columns wide for an e-mail address, with a nested InputVerifier
 * that accepts empty text or a matching address and can report a bad one in a dialog.
 */
package ch.beldador.compos.fields;

import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.dialog.DialogListener;
import ch.beldador.compos.input.TextField;

import java.util.regex.Pattern;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Eingabefeld für eine E-Mail-Adresse.
 */
public class EmailField extends TextField
{
	private static final long serialVersionUID = 1L;

	public EmailField()
	{
		super(30);
	}

	/**
	 * Prüft die Adresse beim Verlassen des Feldes: leer oder in der Form name@domain.ch.
	 */
	public static class EmailVerifier extends InputVerifier
	{
		private static final Pattern ADDRESS = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");

		@Override
		public boolean verify(JComponent input)
		{
			// This is a silent check; only shouldYieldFocus opens the error dialog.
			return verify(input, false);
		}

		@Override
		public boolean shouldYieldFocus(JComponent input)
		{
			return verify(input, true);
		}

		/** @param showError eine ungültige Adresse melden */
		public boolean verify(JComponent input, boolean showError)
		{
			String text = ((JTextComponent) input).getText().trim();
			// The text is trimmed first, so whitespace-only input counts as empty and valid.
			boolean valid = text.isEmpty() || ADDRESS.matcher(text).matches();
			if (!valid && showError)
				new MessageDialog(input, "Die E-Mail-Adresse ist ungültig.", "Ungültige Eingabe", 4, DialogListener.OK);
			return valid;
		}
	}
}
