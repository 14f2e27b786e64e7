/*
 * Drives MessageDialog through DialogAnswer, which is set up before a dialog opens so that it
 * presses the named button and records the dialog's title and message. The tests cover the fixed
 * titles of notices and errors, the boolean results of the question helpers, the index and text of
 * a custom button row, and answers given by key.
 */
package ch.beldador.compos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ch.beldador.compos.dialog.DialogListener;

class MessageDialogTest {

	@Test
	void noticeAndErrorAreShownUntilConfirmed() throws Exception {
		// The answer is registered first, so that it is already waiting when the dialog appears;
		// title() and message() are read after the show call returns.
		DialogAnswer answer = DialogAnswer.clicking("OK");
		MessageDialog.showNotice(null, "Die Daten wurden gespeichert.");
		assertEquals("Hinweis", answer.title());
		assertEquals("Die Daten wurden gespeichert.", answer.message());

		answer = DialogAnswer.clicking("OK");
		MessageDialog.showError("Die Datei kann nicht gelesen werden.");
		assertEquals("Fehler", answer.title());
		assertEquals("Die Datei kann nicht gelesen werden.", answer.message());
	}

	@Test
	void questionReportsTheChosenButton() throws Exception {
		DialogAnswer.clicking("Ja");
		// ask returns true when 'Ja' is pressed, and confirmDiscard returns false when 'Nein' is
		// pressed.
		assertTrue(MessageDialog.ask(null, "Wirklich löschen?", "Bestätigung", 1));
		DialogAnswer.clicking("Nein");
		assertFalse(MessageDialog.confirmDiscard(null));

		DialogAnswer.clicking("Erfassen");
		assertTrue(MessageDialog.askOpeningDate(null));

		DialogAnswer answer = DialogAnswer.clicking("Bis");
		// Buttons given as strings are numbered in array order, so pressing 'Bis' gives result 1
		// and result text 'Bis'.
		MessageDialog dialog = new MessageDialog(null, "Welches Datum?", "Ungültige Eingabe", 4, new String[] {"Von", "Bis"});
		assertEquals("Welches Datum?", answer.message());
		assertEquals(1, dialog.getResult());
		assertEquals("Bis", dialog.getResultText());
	}

	@Test
	void keysAnswerTheDialog() throws Exception {
		MessageDialog dialog = new MessageDialog(null, "Weiter?", "Frage", 1, DialogListener.JA_NEIN, false);
		// handleKey runs on the event thread through invokeAndWait, so the result is already set
		// when the assertion reads it; 'n' picks 'Nein' with result 0.
		SwingUtilities.invokeAndWait(() -> dialog.handleKey(new KeyEvent(dialog, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_N, 'n')));
		assertEquals(0, dialog.getResult());
		assertEquals("Nein", dialog.getResultText());

		MessageDialog enter = new MessageDialog(null, "Weiter?", "Frage", 1, DialogListener.JA_NEIN, false);
		SwingUtilities.invokeAndWait(() -> enter.handleKey(new KeyEvent(enter, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')));
		// Enter answers the Ja/Nein dialog with 1.
		assertEquals(1, enter.getResult());

		MessageDialog escape = new MessageDialog(null, "Weiter?", "Frage", 1, DialogListener.JA_NEIN, false);
		SwingUtilities.invokeAndWait(() -> escape.handleKey(new KeyEvent(escape, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, (char) 27)));
		// Escape closes the dialog with -1, which matches neither button.
		assertEquals(-1, escape.getResult());
	}
}
