/*
 * Shows a modal list of the titles of the given pages and lets the user choose the preview, one
 * page, or cancel, storing the choice in a Result. getResult creates the Result before calling
 * show because the button listeners write into that field. The dialog is application-modal, so
 * show returns only after it closes, and getResult then returns the final choice. Later calls
 * return the same Result without showing the dialog again.
 */
package ch.beldador.et.lib.dialogs;

import ch.beldador.compos.CompoLib;
import ch.beldador.compos.buttons.DialogButtons;
import ch.beldador.et.lib.wizard.WizardPageDefinition;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Nennt die Masken mit unbearbeiteten importierten Daten oder fehlender Eingabe. Der Benutzer
 * wählt die provisorische Vorschau (0), eine der Masken (1, {@link Result#mask}) oder bricht ab (-1).
 */
public class IncompleteMasksDialog {

	/** Wahl des Benutzers */
	public static class Result {
		/** 0: provisorische Vorschau, 1: zur Maske, -1: abgebrochen */
		public int choice = -1;
		/** Kennung der gewählten Maske */
		public short mask;
	}

	private final List<WizardPageDefinition> masks;
	private Result result;

	public IncompleteMasksDialog(List<WizardPageDefinition> masks) {
		this.masks = masks;
	}

	/** @return Text über der Liste der Masken */
	public String getMessage() {
		return "<html>Folgende Masken sind noch nicht vollständig:</html>";
	}

	/** Zeigt den Dialog beim ersten Aufruf. @return die Wahl des Benutzers */
	public Result getResult() {
		// A null result means the dialog has not been shown yet; closing the window or pressing
		// Abbrechen leaves choice at -1.
		if (result == null) {
			result = new Result();
			show();
		}
		return result;
	}

	private void show() {
		// The owner is the window that contains the wait-cursor component when one is set,
		// otherwise the dialog has no owner; setLocationRelativeTo later centres it on that owner.
		final JDialog dialog = new JDialog(CompoLib.waitCursorOwner == null ? null
				: javax.swing.SwingUtilities.getWindowAncestor(CompoLib.waitCursorOwner), "Unvollständige Masken",
				JDialog.ModalityType.APPLICATION_MODAL);
		final JList<String> list = new JList<>(masks.stream().map(WizardPageDefinition::getTitle).toArray(String[]::new));
		final DialogButtons previewButton = new DialogButtons("Vorschau");
		final DialogButtons maskButton = new DialogButtons("Zur Maske");
		final DialogButtons cancelButton = new DialogButtons("Abbrechen");
		// Zur Maske starts disabled and follows the selection, so when it can be pressed its
		// listener reads a selected row.
		maskButton.setEnabled(false);
		list.addListSelectionListener(e -> maskButton.setEnabled(list.getSelectedIndex() >= 0));
		previewButton.addActionListener(e -> {
			result.choice = 0;
			dialog.dispose();
		});
		maskButton.addActionListener(e -> {
			result.choice = 1;
			// The list rows are built from masks in the same order, so the selected row index
			// picks the page whose id is returned.
			result.mask = masks.get(list.getSelectedIndex()).pageId;
			dialog.dispose();
		});
		cancelButton.addActionListener(e -> dialog.dispose());

		JLabel message = new JLabel(getMessage());
		message.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(previewButton);
		buttons.add(maskButton);
		buttons.add(cancelButton);
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(message, BorderLayout.NORTH);
		dialog.getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.setName("incompleteMasks");
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.pack();
		dialog.setLocationRelativeTo(dialog.getOwner());
		dialog.setVisible(true);
	}
}
