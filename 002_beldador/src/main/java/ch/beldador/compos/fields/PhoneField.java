package ch.beldador.compos.fields;

import ch.beldador.compos.input.TextField;

/**
 * Eingabefeld für eine Telefonnummer: Ziffern, Leerzeichen und + / - ( ).
 */
public class PhoneField extends TextField
{
	private static final long serialVersionUID = 1L;

	public PhoneField()
	{
		super(20, "0123456789 +/-()");
		setMaxLength(20);
	}
}
