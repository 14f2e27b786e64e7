package ch.beldador.compos;

import java.awt.Component;

/**
 * Rückfrage vor einer Änderung der Eingabe: lehnt der Benutzer ab, wird die Änderung
 * zurückgenommen.
 */
public interface ConfirmAction
{
	/** @return darf die Änderung an der Komponente gelten? */
	boolean canProceed(Component that);

	/** Nimmt die abgelehnte Änderung zurück. */
	void revert();
}
