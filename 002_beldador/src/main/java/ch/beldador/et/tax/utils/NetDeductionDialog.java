/*
 * Modal dialog that asks whether the net deduction of foreign taxes should replace the flat tax
 * credit; once it has been shown and hidden again, isNetRequested gives the answer.
 */
package ch.beldador.et.tax.utils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ch.beldador.compos.buttons.DialogButtons;

/**
 * Fragt vor dem Druck, ob statt der pauschalen Steueranrechnung (DA-1) der Nettoabzug der
 * ausländischen Steuern gewünscht ist.
 */
public class NetDeductionDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	public final DialogButtons btnNet = new DialogButtons("Nettoabzug");
	public final DialogButtons btnCredit = new DialogButtons("Steueranrechnung");
	/**
	 * Only the net deduction button sets this; closing the window or choosing the credit leaves it
	 * false, and nothing resets it, so a reused dialog keeps a true answer.
	 */
	private boolean netRequested = false;

	public NetDeductionDialog()
	{
		// Application modal, so setVisible(true) blocks the caller until a button or the close box
		// hides the dialog.
		super((java.awt.Frame) null, "Pauschale Steueranrechnung", ModalityType.APPLICATION_MODAL);
		JLabel text = new JLabel("<html>Sie haben Anspruch auf die pauschale Steueranrechnung (DA-1).<br>"
				+ "Statt der Anrechnung können Sie die nicht rückforderbaren ausländischen Steuern<br>"
				+ "vom Bruttoertrag abziehen (Nettoabzug).<br><br>"
				+ "Wünschen Sie den Nettoabzug statt der Steueranrechnung?</html>");
		text.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnNet);
		buttons.add(btnCredit);
		btnNet.addActionListener(e -> {
			netRequested = true;
			setVisible(false);
		});
		btnCredit.addActionListener(e -> setVisible(false));
		// Pressing Enter chooses the credit, so the default keeps the flat tax credit.
		getRootPane().setDefaultButton(btnCredit);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(text, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		pack();
		setLocationRelativeTo(null);
	}

	/** @return der Benutzer wünscht den Nettoabzug statt der Steueranrechnung */
	public boolean isNetRequested()
	{
		return netRequested;
	}
}
