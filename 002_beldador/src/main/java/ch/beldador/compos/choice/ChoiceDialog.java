package ch.beldador.compos.choice;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ch.beldador.compos.buttons.DialogButtons;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.et.lib.dialogs.HelpButton;

/**
 * Modaler Dialog, in dem der Benutzer eine von mehreren Möglichkeiten wählt; das Ergebnis ist
 * der Wert der gewählten Möglichkeit, -1 bei "Abbrechen".
 */
public class ChoiceDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	private final RadioGroup group = new RadioGroup();
	public final DialogButtons btnOK = new DialogButtons("OK");
	public final DialogButtons btnCancel = new DialogButtons("Abbrechen");
	private byte result = -1;

	/**
	 * Zeigt den Dialog und kehrt zurück, wenn er geschlossen ist.
	 *
	 * @param message Text über den Möglichkeiten, null für keinen
	 * @param options die Möglichkeiten, je mit ihrem Wert
	 * @param defaultValue Wert der vorgewählten Möglichkeit
	 * @param note Hinweis unter den Möglichkeiten, null für keinen
	 * @param helpNr Hilfeseite, -1 für keine
	 */
	public ChoiceDialog(Window owner, String message, String title, RadioButton[] options, byte defaultValue,
			String note, int helpNr)
	{
		super(owner, title, ModalityType.APPLICATION_MODAL);
		JPanel choices = new JPanel(new GridLayout(0, 1));
		choices.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		if (message != null) choices.add(new JLabel(message));
		for (RadioButton option : options)
		{
			group.add(option);
			choices.add(option);
			option.setSelected(option.getValue() == defaultValue);
		}
		if (note != null) choices.add(new JLabel(note));

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		if (helpNr >= 0) buttons.add(new HelpButton(helpNr));
		buttons.add(btnOK);
		buttons.add(btnCancel);
		btnOK.addActionListener(e -> {
			result = group.getSelectedValue();
			dispose();
		});
		btnCancel.addActionListener(e -> dispose());
		getRootPane().setDefaultButton(btnOK);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(choices, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	/** @return Wert der gewählten Möglichkeit, -1 wenn der Dialog abgebrochen wurde */
	public byte getResult()
	{
		return result;
	}
}
