package ch.beldador.compos;

import java.math.BigInteger;

/**
 * Prüf- und Formatierregeln für Texteingaben.
 */
public final class TextFields
{
	private TextFields()
	{
	}

	/**
	 * Prüft eine IBAN (Aufbau und Prüfziffern nach ISO 13616) und schreibt sie in Vierergruppen
	 * mit Grossbuchstaben, z.B. "CH93 0076 2011 6238 5295 7".
	 *
	 * @param iban eingegebene IBAN, Leerzeichen beliebig
	 * @param normalized erhält die normalisierte IBAN, wenn sie gültig ist
	 * @return true, wenn die IBAN gültig ist
	 */
	public static boolean normalizeIban(String iban, StringBuffer normalized)
	{
		if (iban == null) return false;
		String compact = iban.replaceAll("\\s", "").toUpperCase();
		if (!compact.matches("[A-Z]{2}[0-9]{2}[A-Z0-9]{11,30}")) return false;

		StringBuilder digits = new StringBuilder();
		for (char c : (compact.substring(4) + compact.substring(0, 4)).toCharArray())
		{
			digits.append(Character.digit(c, 36));
		}
		if (new BigInteger(digits.toString()).mod(BigInteger.valueOf(97)).intValue() != 1) return false;

		for (int i = 0; i < compact.length(); i += 4)
		{
			if (i > 0) normalized.append(' ');
			normalized.append(compact, i, Math.min(i + 4, compact.length()));
		}
		return true;
	}

	public static boolean isValidIban(String iban)
	{
		return normalizeIban(iban, new StringBuffer());
	}

	/** Tabelle der Prüfziffer Modulo 10 rekursiv */
	private static final int[] MOD10_TABLE = {0, 9, 4, 6, 8, 2, 7, 1, 3, 5};

	/**
	 * Prüft eine Kontonummer der Post ("80-2-2": Präfix, Nummer, Prüfziffer Modulo 10 rekursiv)
	 * oder eine IBAN.
	 */
	public static boolean isValidAccount(String account)
	{
		if (account == null) return false;
		String text = account.trim();
		if (!text.matches("[0-9]{2}-[0-9]{1,6}-[0-9]")) return isValidIban(text);
		String[] parts = text.split("-");
		String digits = parts[0] + "000000".substring(parts[1].length()) + parts[1];
		int carry = 0;
		for (char c : digits.toCharArray())
		{
			carry = MOD10_TABLE[(carry + c - '0') % 10];
		}
		return (10 - carry) % 10 == parts[2].charAt(0) - '0';
	}

	/**
	 * Eingabefeld einer Kontonummer: formatiert schreibt es eine gültige IBAN beim Verlassen in
	 * Vierergruppen.
	 */
	public static class FormattedField extends ch.beldador.compos.input.TextField
	{
		private static final long serialVersionUID = 1L;

		private boolean formatted;

		public FormattedField(boolean formatted)
		{
			this.formatted = formatted;
			addFocusListener(new java.awt.event.FocusAdapter()
			{
				@Override
				public void focusLost(java.awt.event.FocusEvent e)
				{
					StringBuffer sb = new StringBuffer();
					if (FormattedField.this.formatted && formatInto(getText(), sb)) setText(sb.toString());
				}
			});
		}

		public void setFormatted(boolean formatted)
		{
			this.formatted = formatted;
		}

		/** schreibt eine gültige IBAN in Vierergruppen in {@code formatted} */
		public static boolean formatInto(String text, StringBuffer formatted)
		{
			return normalizeIban(text, formatted);
		}

		/** @return ist der Text eine gültige IBAN? */
		public static boolean matchesFormat(String text)
		{
			return isValidIban(text);
		}

		/** @return ist das Feld leer oder hält es eine gültige Konto- oder IBAN-Nummer? */
		public static boolean isValidFormat(ch.beldador.compos.input.TextField field)
		{
			return field.isClear() || isValidAccount(field.getText());
		}
	}
}
