/*
 * Checks the dialog for a part-year declaration period: the chosen case and reason, the dates the
 * fields' verifiers accept or refuse, and what abrechnen stores in TaxData or refuses. Panels are
 * built directly with einrichten. The exception is the first test, where the panel runs inside a
 * modal DetailDialog and a second thread operates it.
 */
package ch.beldador.et.ag.unterjaehrig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.tax.utils.TestApp;

class UnterjaehrigPanelTest {

	@BeforeEach
	void newDeclaration() {
		TestApp.settings();
		TaxData.reset();
	}

	/**
	 * Builds the panel with its setup but without a dialog, so tests can click and read it
	 * directly.
	 */
	private static UnterjaehrigPanel panel() {
		UnterjaehrigPanel panel = new UnterjaehrigPanel();
		panel.einrichten();
		return panel;
	}

	@Test
	void partYearAnswersSetThePeriodOfTheDeclaration() throws Exception {
		UnterjaehrigPanel panel = new UnterjaehrigPanel();
		// Started before the dialog is built, because building it shows the panel. The thread
		// polls until the panel is showing, then acts on the event thread and presses OK.
		Thread user = new Thread(() -> {
			try {
				while (!panel.isShowing()) {
					Thread.sleep(20);
				}
				SwingUtilities.invokeAndWait(() -> {
					panel.ujToDecemberRadio.doClick();
					panel.moveReasonRadio.doClick();
					panel.fromField.setText("15.03.2019");
					((DetailDialog) panel.parentWin).btnOK.doClick();
				});
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		user.start();
		DetailDialog dialog = new DetailDialog(null, "Deklarationszeitraum wählen" + '\0', panel);
		// Makes sure the thread's clicks are finished before the checks run.
		user.join();

		assertTrue(dialog.result);
		assertEquals("Zuzug aus dem Ausland", panel.moveReasonRadio.getText());
		assertEquals(1, TaxData.AppSettings.getUjMode());
		assertTrue(TaxData.AppSettings.isPartialYear());
		assertTrue(TaxData.CivilStatus.unterjaehrig.active);
		assertEquals(1, TaxData.CivilStatus.unterjaehrig.reasonId);
		assertEquals("15.03.2019", TaxData.CivilStatus.unterjaehrig.date);
		assertTrue(TaxData.CivilStatus.unterjaehrig.locked);
		// Choosing up to December fills in the end date 31.12.2019.
		assertEquals("31.12.2019", panel.toField.getText());

		UnterjaehrigPanel again = panel();
		assertTrue(again.ujToDecemberRadio.isSelected());
		// Once the locked answer is stored, a new panel shows it and disables the normal case.
		assertFalse(again.normalRadio.isEnabled());
		assertEquals("15.03.2019", again.fromField.getText());
	}

	@Test
	void datesOutsideThePeriodAreRefused() throws Exception {
		UnterjaehrigPanel panel = panel();
		panel.ujToDecemberRadio.doClick();
		// A start on 01.01.2019 is refused, and a date in 2020 falls outside the allowed year.
		panel.fromField.setText("01.01.2019");
		assertEquals("Eine unterjährige Steuererklärung ab dem 01.01.2019 ist ausgeschlossen. ",
				DialogAnswer.rejectedInput(panel.fromField));
		panel.fromField.setText("15.03.2020");
		assertEquals("Das Datum muss zwischen 01.01.2019 und 31.12.2019 liegen.", DialogAnswer.rejectedInput(panel.fromField));

		DialogAnswer discard = DialogAnswer.clicking("Ja");
		panel.ujFromJanuaryRadio.doClick();
		// After confirmation, switching the case clears the mask and sets the start to 01.01.2020.
		assertEquals("Beim Wechsel werden die erfassten Daten dieser Maske gelöscht!\nMöchten Sie wechseln?", discard.message());
		assertEquals("01.01.2020", panel.fromField.getText());
		panel.toField.setText("31.12.2020");
		assertEquals("Eine unterjährige Steuererklärung bis zum 31.12.2019 ist ausgeschlossen. Wählen Sie stattdessen \""
				+ "Normalfall (ganzjährige Steuererklärung)\".", DialogAnswer.rejectedInput(panel.toField));
		panel.toField.setText("30.06.2020");
		// 30.06.2020 passes the verifier, so focus may leave the field.
		assertTrue(panel.toField.getInputVerifier().shouldYieldFocus(panel.toField));
	}

	@Test
	void incompleteAnswersAreNotTaken() {
		UnterjaehrigPanel panel = panel();
		panel.ujFromJanuaryRadio.doClick();
		panel.toField.setText("30.06.2020");
		// abrechnen is judged as a dialog OK; the finally block restores DEFAULT so later tests
		// are unaffected.
		ActionSets.setAction(ActionSets.ActionId.OK);
		try {
			assertFalse(panel.abrechnen());
			// Without a reason, the missing answer is marked yellow and nothing is locked.
			assertEquals(Color.YELLOW, panel.deathReasonRadio.getBackground());
			assertFalse(TaxData.CivilStatus.unterjaehrig.locked);

			panel.deathReasonRadio.doClick();
			assertTrue(panel.abrechnen());
			assertEquals(2, TaxData.AppSettings.getUjMode());
			assertEquals(2, TaxData.CivilStatus.unterjaehrig.reasonId);

			TaxData.reset();
			UnterjaehrigPanel wrong = panel();
			wrong.ujWrongVersionRadio.doClick();
			// The wrong-version case is refused even under the OK action.
			assertFalse(wrong.abrechnen());
		} finally {
			ActionSets.setAction(ActionSets.ActionId.DEFAULT);
		}

		TaxData.reset();
		panel = panel();
		panel.normalRadio.doClick();
		// Outside the OK action the normal case is accepted, and the declaration covers the full
		// year.
		assertTrue(panel.abrechnen());
		assertFalse(TaxData.AppSettings.isPartialYear());
	}
}
