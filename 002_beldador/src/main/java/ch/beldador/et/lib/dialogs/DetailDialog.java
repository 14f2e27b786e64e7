package ch.beldador.et.lib.dialogs;

import ch.beldador.compos.buttons.DialogButtons;
import ch.beldador.et.lib.panels.ActionSets;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionListener;

import javax.swing.JButton;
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
	/** schliesst den Dialog ohne Übernahme ("Abbrechen"); eine Maske kann ihn durch einen eigenen ersetzen */
	public final ActionListener btnListener = e -> dispose();
	/** Zeile der Schaltflächen; eine Maske kann beim Einrichten eigene hinzufügen */
	private final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	/** @return wurde der Dialog mit "OK" geschlossen? */
	public boolean getResult() {
		return result;
	}

	/** zeigt der Dialog einen neuen Eintrag (statt eines bestehenden)? */
	public boolean isNew;

	/**
	 * Zeigt die Maske und kehrt zurück, wenn der Dialog geschlossen ist.
	 *
	 * @param title Titel; ein angehängtes '\0' wird nicht angezeigt
	 */
	public DetailDialog(Window owner, String title, ActionSets panel) {
		this(owner, title, panel, true, false);
	}

	/**
	 * @param show den Dialog gleich zeigen (sonst zeigt ihn der Aufrufer mit setVisible)?
	 * @param isNew zeigt die Maske einen neuen Eintrag?
	 */
	public DetailDialog(Window owner, String title, ActionSets panel, boolean show, boolean isNew) {
		super(owner, title.replace("\0", ""));
		this.isNew = isNew;
		panel.parentWin = this;
		btnCancel.addActionListener(btnListener);
		panel.einrichten();
		panel.setNames();
		btnHelp.helpNr = panel.helpNr;

		JPanel buttons = buttonPanel;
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
		getRootPane().setDefaultButton(btnOK);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
		if (show) {
			setVisible(true);
		}
	}

	/** Fügt der Zeile der Schaltflächen eine eigene hinzu (vor "Hilfe", "OK" und "Abbrechen"). */
	public void addButton(JButton button) {
		buttonPanel.add(button);
		buttonPanel.revalidate();
	}

	/**
	 * Setzt das Ergebnis des Dialogs; ohne Ergebnis (z.B. Abbruch beim Einrichten der Maske)
	 * schliesst er sich, sobald er gezeigt wird.
	 */
	public void setResult(boolean result) {
		this.result = result;
		if (!result) {
			javax.swing.SwingUtilities.invokeLater(this::dispose);
		}
	}
}
