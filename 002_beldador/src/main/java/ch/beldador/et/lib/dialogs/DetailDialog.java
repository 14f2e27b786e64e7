package ch.beldador.et.lib.dialogs;

import ch.beldador.compos.buttons.DialogButtons;
import ch.beldador.et.lib.panels.ActionSets;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JPanel;

/**
 * Modaler Dialog, der eine Maske zeigt. "OK" rechnet die Maske ab und schliesst den Dialog,
 * "Abbrechen" schliesst ihn ohne Übernahme.
 */
public class DetailDialog extends ChildDialog {

	private static final long serialVersionUID = 1L;

	/** wurde der Dialog mit "OK" geschlossen? */
	public boolean result = false;
	public final HelpButton btnHelp = new HelpButton();
	public final DialogButtons btnOK = new DialogButtons("OK");
	public final DialogButtons btnCancel = new DialogButtons("Abbrechen");

	/**
	 * Zeigt die Maske und kehrt zurück, wenn der Dialog geschlossen ist.
	 *
	 * @param title Titel; ein angehängtes '\0' wird nicht angezeigt
	 */
	public DetailDialog(Window owner, String title, ActionSets panel) {
		super(owner, title.replace("\0", ""));
		panel.parentWin = this;
		panel.einrichten();
		panel.setNames();
		btnHelp.helpNr = panel.helpNr;

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnHelp);
		buttons.add(btnOK);
		buttons.add(btnCancel);
		btnOK.addActionListener(e -> {
			ActionSets.setAction(ActionSets.ActionId.OK);
			try {
				if (panel.abrechnen()) {
					result = true;
					dispose();
				}
			} finally {
				ActionSets.setAction(ActionSets.ActionId.DEFAULT);
			}
		});
		btnCancel.addActionListener(e -> dispose());
		getRootPane().setDefaultButton(btnOK);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}
}
