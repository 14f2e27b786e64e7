package ch.beldador.compos.buttons;

import ch.beldador.compos.validation.Validatable;

import java.awt.Color;

import javax.swing.JRadioButton;
import javax.swing.UIManager;

/**
 * Optionsfeld der Eingabemasken.
 */
public class RadioButton extends JRadioButton implements Validatable
{
	private static final long serialVersionUID = 1L;

	/** Wert, für den das Feld in seiner {@link RadioGroup} steht */
	private byte value;

	public RadioButton()
	{
	}

	/** @param value Wert, für den das Feld steht */
	public RadioButton(byte value)
	{
		this.value = value;
	}

	public byte getValue()
	{
		return value;
	}

	public void setValue(byte value)
	{
		this.value = value;
	}

	/** gewählt gilt als ausgefüllt */
	@Override
	public boolean hasValue()
	{
		return isSelected();
	}

	@Override
	public boolean isClear()
	{
		return !isSelected();
	}

	@Override
	public void clearValue()
	{
		// in einer Gruppe lässt sich die Wahl nur über die Gruppe aufheben
		javax.swing.ButtonGroup group = getModel() instanceof javax.swing.DefaultButtonModel
				? ((javax.swing.DefaultButtonModel) getModel()).getGroup() : null;
		if (group != null && isSelected())
			group.clearSelection();
		else
			setSelected(false);
	}

	@Override
	public void makeYellow()
	{
		setOpaque(true);
		setBackground(Color.YELLOW);
	}

	@Override
	public void notYellow()
	{
		setOpaque(false);
		setBackground(UIManager.getColor("RadioButton.background"));
	}
}
