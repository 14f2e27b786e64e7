package ch.beldador.compos.buttons;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

/**
 * Gruppe von Optionsfeldern, von denen höchstens eines gewählt ist; meldet jede Wahl
 * eines ihrer Felder an ihre Listener.
 */
public class RadioGroup extends ButtonGroup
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

	/** Der Listener erfährt jede Wahl eines Feldes der Gruppe. */
	public void addActionListener(ActionListener listener)
	{
		listeners.add(listener);
	}
}
