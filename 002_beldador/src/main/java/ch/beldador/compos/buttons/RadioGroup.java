package ch.beldador.compos.buttons;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

import ch.beldador.compos.validation.Validatable;

/**
 * Gruppe von Optionsfeldern, von denen höchstens eines gewählt ist; meldet jede Wahl
 * eines ihrer Felder an ihre Listener.
 */
public class RadioGroup extends ButtonGroup implements Validatable
{
	private static final long serialVersionUID = 1L;

	/** das zuletzt bestätigte Feld */
	public RadioButton lastSelected;

	private final List<ActionListener> listeners = new ArrayList<>();

	private final ActionListener forward = new ActionListener()
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			for (ActionListener listener : listeners)
				listener.actionPerformed(e);
		}
	};

	@Override
	public void add(AbstractButton button)
	{
		super.add(button);
		button.addActionListener(forward);
	}

	/** @return das gewählte Feld, null wenn keines gewählt ist */
	public RadioButton getSelectedButton()
	{
		for (AbstractButton button : buttons)
			if (button.isSelected() && button instanceof RadioButton)
				return (RadioButton)button;
		return null;
	}

	/** @return der Wert des gewählten Feldes, -1 wenn keines gewählt ist */
	public byte getSelectedValue()
	{
		RadioButton selected = getSelectedButton();
		return selected == null ? -1 : selected.getValue();
	}

	/** @return das Feld mit dem Wert, null wenn es keines gibt */
	public RadioButton getButton(int value)
	{
		for (AbstractButton button : buttons)
			if (button instanceof RadioButton && ((RadioButton)button).getValue() == value)
				return (RadioButton)button;
		return null;
	}

	/** @return das erste Feld der Gruppe, null wenn sie leer ist */
	public RadioButton getFirstButton()
	{
		for (AbstractButton button : buttons)
			if (button instanceof RadioButton)
				return (RadioButton)button;
		return null;
	}

	private String name;

	/** gewählt gilt als ausgefüllt */
	@Override
	public boolean hasValue()
	{
		return getSelectedButton() != null;
	}

	@Override
	public boolean isClear()
	{
		return getSelectedButton() == null;
	}

	@Override
	public void clearValue()
	{
		clearSelection();
	}

	/** Markiert alle Felder der Gruppe. */
	@Override
	public void makeYellow()
	{
		for (AbstractButton button : buttons)
			if (button instanceof RadioButton)
				((RadioButton)button).makeYellow();
	}

	@Override
	public void notYellow()
	{
		for (AbstractButton button : buttons)
			if (button instanceof RadioButton)
				((RadioButton)button).notYellow();
	}

	/** @return Text des gewählten Feldes, leer wenn keines gewählt ist */
	@Override
	public String getText()
	{
		return getSelectedButton() == null ? "" : getSelectedButton().getText();
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public void setName(String name)
	{
		this.name = name;
	}

	/** @return das erste Feld der Gruppe (die Vorgabe), null für eine leere Gruppe */
	public RadioButton getDefaultButton()
	{
		for (AbstractButton button : buttons)
			if (button instanceof RadioButton)
				return (RadioButton)button;
		return null;
	}

	/** Der Listener erfährt jede Wahl eines Feldes der Gruppe. */
	public void addActionListener(ActionListener listener)
	{
		listeners.add(listener);
	}
}
