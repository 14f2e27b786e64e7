package ch.beldador.et.lib.dialogs;

import java.awt.Window;

import javax.swing.JDialog;

/**
 * Dialog über dem Hauptfenster; beim Laden einer Datei wird er geschlossen.
 */
public class ChildDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public ChildDialog(Window owner, String title) {
		super(owner, title, ModalityType.APPLICATION_MODAL);
	}
}
