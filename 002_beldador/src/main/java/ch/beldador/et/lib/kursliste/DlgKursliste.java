package ch.beldador.et.lib.kursliste;

import ch.beldador.et.lib.dialogs.DetailDialog;

import java.awt.Window;

/**
 * Dialog der Suche in der Kursliste; "OK" ist erst mit einem gewählten Titel möglich.
 */
public class DlgKursliste extends DetailDialog {

	private static final long serialVersionUID = 1L;

	public DlgKursliste(Window owner, PnlKursliste panel) {
		super(owner, "Kursliste", panel, true, false);
	}

	public void setBtnOKEnabled(boolean enabled) {
		btnOK.setEnabled(enabled);
	}
}
