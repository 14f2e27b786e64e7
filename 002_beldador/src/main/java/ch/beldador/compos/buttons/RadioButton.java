package ch.beldador.compos.buttons;

import javax.swing.JRadioButton;

/**
 * Optionsfeld der Eingabemasken.
 */
public class RadioButton extends JRadioButton
{
	private static final long serialVersionUID = 1L;

	/** Wert, für den das Feld in seiner {@link RadioGroup} steht */
	private byte value;

	public byte getValue()
	{
		return value;
	}

	public void setValue(byte value)
	{
		this.value = value;
	}
}
