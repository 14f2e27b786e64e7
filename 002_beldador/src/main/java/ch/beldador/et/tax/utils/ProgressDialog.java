package ch.beldador.et.tax.utils;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Fortschritt einer Arbeit im Hintergrund (z.B. Einlesen eines Steuerauszugs), mit "Abbrechen".
 * Der Fortschritt kann aus jedem Thread gesetzt werden.
 */
public class ProgressDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	final JLabel textLabel = new JLabel(" ");
	final JProgressBar progressBar = new JProgressBar();
	final JButton cancelButton = new JButton("Abbrechen");

	private ProgressDialog(Window owner) {
		super(owner, "Bitte warten");
	}

	/**
	 * @param owner Fenster, über dem der Dialog steht
	 * @param onCancel wird bei "Abbrechen" ausgeführt
	 */
	public static ProgressDialog create(Window owner, final Runnable onCancel) {
		final ProgressDialog dialog = new ProgressDialog(owner);
		JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(dialog.textLabel, BorderLayout.NORTH);
		panel.add(dialog.progressBar, BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		buttons.add(dialog.cancelButton);
		panel.add(buttons, BorderLayout.SOUTH);
		dialog.getContentPane().add(panel);
		dialog.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		dialog.cancelButton.addActionListener(e -> {
			dialog.cancelButton.setEnabled(false);
			onCancel.run();
		});
		return dialog;
	}

	/**
	 * @param text was gerade getan wird
	 * @param value erledigte Schritte
	 * @param max Anzahl Schritte; 0: unbekannt
	 */
	public void setProgress(final String text, final int value, final int max) {
		SwingUtilities.invokeLater(() -> {
			textLabel.setText(text);
			progressBar.setIndeterminate(max == 0);
			progressBar.setMaximum(Math.max(max, 1));
			progressBar.setValue(value);
		});
	}
}
