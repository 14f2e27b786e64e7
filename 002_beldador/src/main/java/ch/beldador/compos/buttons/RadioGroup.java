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

	/** Der Listener erfährt jede Wahl eines Feldes der Gruppe. */
	public void addActionListener(ActionListener listener)
	{
		listeners.add(listener);
	}
}
