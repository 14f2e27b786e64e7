package ch.beldador.et.ag.aktieoption;

import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.dialog.DialogListener;
import ch.beldador.et.ag.utils.data.securities.positions.PositionCheck;

/**
 * Frage bei einer Anzahl per Termin, die nicht zum Bestand laut Zu-/Abgängen passt.
 */
final class HoldingsCheck {

	private HoldingsCheck() {
	}

	/** @return will der Benutzer die Angaben korrigieren? */
	static boolean check(PositionCheck check) {
		String text = "Die Anzahl per Termin " + check.getConflictRow().unit + " ("
				+ check.getConflictRow().quantity + ") stimmt nicht mit dem Bestand gemäss Zu-/Abgängen ("
				+ check.getExpected() + ") überein. Wollen Sie die Angaben korrigieren?";
		return new MessageDialog(null, text, "Bestandesplausibilisierung", 1, DialogListener.JA_NEIN)
				.getResult() == 1;
	}
}
