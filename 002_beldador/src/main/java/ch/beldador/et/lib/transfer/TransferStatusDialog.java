/*
 * Non-modal progress window for an upload that runs on another thread. The worker posts messages,
 * polls isUploadActive between steps and calls finished or close, while Cancel only clears a flag
 * that the worker reads. Widget changes from these methods go to the event dispatch thread through
 * invokeLater, so the worker may call them directly.
 */
package ch.beldador.et.lib.transfer;

import ch.beldador.compos.buttons.DialogButtons;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Zeigt während der Übermittlung, was gerade geschieht; "Abbrechen" beendet sie beim nächsten Schritt.
 */
public class TransferStatusDialog extends JDialog implements TransferStatus {
	private static final long serialVersionUID = 1L;

	private final JLabel messageLabel = new JLabel(" ");
	private final DialogButtons cancelButton = new DialogButtons("Abbrechen");
	/**
	 * Volatile because the event thread writes it and the upload thread reads it; without it the
	 * worker might not see the cancellation.
	 */
	private volatile boolean active = true;

	public TransferStatusDialog(Frame owner) {
		super(owner, "Übermittlung", false);
		setName("transferStatus");
		messageLabel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		cancelButton.addActionListener(e -> {
			active = false;
			cancelButton.setEnabled(false);
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(cancelButton);
		getContentPane().add(messageLabel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// The window frame cannot close the dialog, so Cancel is the only way the user stops the
		// upload.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		SwingUtilities.invokeLater(() -> {
			setSize(420, 130);
			setLocationRelativeTo(owner);
			setVisible(true);
		});
	}

	@Override
	public void setMessage(String message) {
		SwingUtilities.invokeLater(() -> messageLabel.setText(message));
	}

	@Override
	public boolean isUploadActive() {
		return active;
	}

	@Override
	public void finished() {
		SwingUtilities.invokeLater(() -> cancelButton.setEnabled(false));
	}

	@Override
	public void close() {
		SwingUtilities.invokeLater(this::dispose);
	}
}
