/*
 * Checkbox whose validation state follows its selection: selected counts as filled, unselected as
 * clear, and clearing deselects it.
 */
package ch.beldador.compos;

import ch.beldador.compos.validation.Validatable;

import java.awt.Color;

import javax.swing.JCheckBox;
import javax.swing.UIManager;

/**
 * Kontrollkästchen der Masken; ausgewählt gilt als ausgefüllt.
 */
public class CheckBox extends JCheckBox implements Validatable
{
	private static final long serialVersionUID = 1L;

	public CheckBox()
	{
	}

	public CheckBox(String text)
	{
		super(text);
	}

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
		setSelected(false);
	}

	@Override
	public void makeYellow()
	{
		// Opaque is required, otherwise the yellow background is not painted.
		setOpaque(true);
		setBackground(Color.YELLOW);
	}

	@Override
	public void notYellow()
	{
		// Back to transparent, with the look-and-feel checkbox background.
		setOpaque(false);
		setBackground(UIManager.getColor("CheckBox.background"));
	}
}
