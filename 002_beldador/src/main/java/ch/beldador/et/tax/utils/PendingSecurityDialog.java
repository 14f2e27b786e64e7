package ch.beldador.et.tax.utils;

import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.DialogButtons.DialogButton;
import ch.beldador.et.ag.utils.securities.positions.Security;

/**
 * Frage vor dem Löschen einer Position, die aus der Erklärung des Vorjahres übernommen wurde.
 */
public class PendingSecurityDialog extends MessageDialog {

	private static final long serialVersionUID = 1L;

	public PendingSecurityDialog(Security security) {
		super(null, "Die Position \"" + security.getField(2) + "\" wurde aus der Steuererklärung des Vorjahres "
				+ "übernommen.\nLöschen Sie sie nur, wenn Sie sie am Ende des Jahres nicht mehr besassen und im "
				+ "Jahr keinen Ertrag daraus hatten.\n\nPosition löschen?", "Position aus dem Vorjahr", 1,
				new DialogButton[] {new DialogButton("Löschen", 1), new DialogButton("Abbrechen", 0)}, false);
	}

	/** @return wurde das Löschen bestätigt? */
	public boolean isConfirmed() {
		return getResult() == 1;
	}
}
