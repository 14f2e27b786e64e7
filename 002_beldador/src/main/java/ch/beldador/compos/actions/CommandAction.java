package ch.beldador.compos.actions;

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
}
