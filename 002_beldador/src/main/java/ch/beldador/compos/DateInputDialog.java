package ch.beldador.compos;

import ch.beldador.compos.buttons.DialogButtons.DateButton;
import ch.beldador.compos.buttons.DialogButtons.DialogButton;
import ch.beldador.compos.input.DateField;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Meldungsdialog, der ein Datum erfragt. Die Schaltfläche {@link DateButton} schliesst ihn nur mit
 * einem gültigen Datum im erlaubten Bereich; die anderen Schaltflächen wie im {@link MessageDialog}.
 * Der Dialog wird sofort angezeigt.
 */
public class DateInputDialog extends MessageDialog
{
	private static final long serialVersionUID = 1L;

	public final DateField dateField = new DateField();

	/**
	 * @param label		Beschriftung des Datumsfelds
	 * @param date		vorgeschlagenes Datum
	 * @param maxDate	spätestes erlaubtes Datum
	 */
	public DateInputDialog(final Component owner, final String message, final String titel, final int type,
						   final DialogButton[] option, final String label, final String date, final String maxDate)
	{
		super(owner, message, titel, type, option, false);
		dateField.setMaxDate(maxDate);
		dateField.setText(date);
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(new JLabel(label));
		panel.add(dateField);
		GridBagConstraints cons = new GridBagConstraints();
		cons.gridx = 1;
		cons.gridy = 1;
		cons.anchor = GridBagConstraints.WEST;
		cons.insets = new Insets(0, 10, 0, 10);
		getContentPane().add(panel, cons);

		for (DialogButton b : option)
		{
			if (b instanceof DateButton)
			{
				b.addActionListener(e -> {
					if (DateField.verifier.validateDate(dateField, true) && dateField.hasValue())
					{
						result = b.resultCode;
						dispose();
					}
				});
			}
		}
		pack();
		setLocationRelativeTo(parent);
		setVisible(true);
	}

	/** @return das eingegebene Datum (TT.MM.JJJJ) */
	public String getDate()
	{
		return dateField.getText();
	}
}
