package ch.beldador.compos.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Befehl des Programms (Menü, Schaltfläche) mit Text, Tooltip, Befehlsname, Icon und Kürzel.
 */
public abstract class CommandAction extends AbstractAction
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param text Beschriftung
	 * @param toolTip Tooltip, null für keinen
	 * @param command Befehlsname ({@link java.awt.event.ActionEvent#getActionCommand()})
	 * @param icon Icon, null für keines
	 * @param mnemonic Kürzel, -1 oder 0 für keines
	 */
	public CommandAction(String text, String toolTip, String command, Icon icon, int mnemonic)
	{
		super(text, icon);
		putValue(SHORT_DESCRIPTION, toolTip);
		putValue(ACTION_COMMAND_KEY, command);
		if (mnemonic > 0) putValue(MNEMONIC_KEY, Character.toUpperCase(mnemonic));
	}

	/** @return Befehl ohne Kürzel, der seine Ereignisse an den Empfänger gibt */
	public static CommandAction create(String text, String toolTip, String command, Icon icon, ActionListener listener)
	{
		return create(text, toolTip, command, icon, 0, listener);
	}

	/** @return Befehl, der seine Ereignisse an den Empfänger gibt */
	public static CommandAction create(String text, String toolTip, String command, Icon icon, int mnemonic,
			ActionListener listener)
	{
		return new CommandAction(text, toolTip, command, icon, mnemonic)
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e)
			{
				listener.actionPerformed(e);
			}
		};
	}
}
