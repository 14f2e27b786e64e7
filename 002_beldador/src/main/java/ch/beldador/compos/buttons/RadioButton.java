package ch.beldador.compos.buttons;

import javax.swing.JRadioButton;

/**
 * Optionsfeld der Eingabemasken.
 */
public class RadioButton extends JRadioButton
{
	private static final long serialVersionUID = 1L;
}
