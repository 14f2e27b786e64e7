/*
 * Tests FondsDialog as the user reaches it from the securities register.
 * OnRegisterPage.newPosition picks "Anlagefonds" on its own thread, and the steps then operate
 * each modal dialog as it appears. The helpers find a shown DetailDialog by the class of its panel
 * and act on it on the event thread. Clicks that open a modal dialog or raise a question are
 * queued with invokeLater, so the helper returns before that dialog blocks. Results are read from
 * the Bond in the list and from the register table, where column 4 holds the value and column 5
 * the yield.
 */
package ch.beldador.et.ag.aktieoption;

import static ch.beldador.et.lib.dialogs.TestDialogs.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.et.ag.utils.securities.positions.Bond;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.dialogs.TestDialogs;
import ch.beldador.et.lib.kursliste.PnlBestandeserfassung;
import ch.beldador.et.lib.kursliste.PnlKursliste;

class FondsDialogTest extends OnRegisterPage {

	/** bedient den Dialog, dessen Maske die Klasse hat */
	static void in(Class<? extends Component> panel, Consumer<DetailDialog> action) throws Exception {
		// dialogWith finds the dialog whose panel has the class; invokeAndWait keeps Swing access
		// on the event thread and returns only after the action has run.
		DetailDialog d = TestDialogs.dialogWith(panel);
		SwingUtilities.invokeAndWait(() -> action.accept(d));
	}

	static FondsDialog.BezeichnungPanel fund(DetailDialog d) {
		// The FondsDialog is the first component of the content pane; the fund fields live in its
		// bezeichnungPanel.
		return ((FondsDialog) d.getContentPane().getComponent(0)).bezeichnungPanel;
	}

	static void clickLater(DetailDialog d, String button) {
		AbstractButton b = TestDialogs.find(d.getContentPane(), button);
		// Queued rather than run directly, so the action in in() returns even when the click opens
		// a modal dialog.
		SwingUtilities.invokeLater(b::doClick);
	}

	/**
	 * In der Kursliste, die die Suche der Maske geöffnet hat: den ersten Titel wählen, in der Bestandeserfassung den
	 * Bestand am Stichtag eingeben und die Frage mit "Ja" beantworten; wartet, bis beide Dialoge zu sind.
	 */
	static void fromKursliste(String bestand) throws Exception {
		// Waits up to 200 × 20 ms, about 4 s, until the Kursliste dialog is shown and its table
		// has rows.
		for (int i = 0; i < 200 && (page(PnlKursliste.class) == null
				|| ((JTable) field(page(PnlKursliste.class), "tblValor")).getRowCount() == 0); i++) {
			Thread.sleep(20);
		}
		in(PnlKursliste.class, d -> {
			((JTable) field(d.getContentPane().getComponent(0), "tblValor")).setRowSelectionInterval(0, 0);
			// Queued because OK here opens the modal Bestandeserfassung, which would otherwise
			// hold up in().
			SwingUtilities.invokeLater(d.btnOK::doClick);
		});
		in(PnlBestandeserfassung.class, d -> {
			((JTextComponent) field(d.getContentPane().getComponent(0), "txtPerStichtag")).setText(bestand);
			// Registered before OK, so the question that OK raises is answered with "Ja".
			DialogAnswer.clicking("Ja");
			SwingUtilities.invokeLater(d.btnOK::doClick);
		});
		// Waits up to 500 × 20 ms, about 10 s, until both dialogs have closed, so the next step
		// finds the fund dialog again.
		for (int i = 0; i < 500 && (page(PnlBestandeserfassung.class) != null || page(PnlKursliste.class) != null); i++) {
			Thread.sleep(20);
		}
	}

	@Test
	void fundFoundInTheKurslisteTakesItsTaxValueAndDistributions() throws Exception {
		newPosition("Anlagefonds", () -> {
			in(FondsDialog.class, d -> {
				fund(d).valorField.setText("889976");
				clickLater(d, "Fonds.Kursliste");
			});
			fromKursliste("100");
			in(FondsDialog.class, d -> {
				// The holding of 100 from the Bestandeserfassung, the unit value 103.42 and the
				// first coupon row come back into the mask.
				assertEquals(100, fund(d).anzahlField.getValue());
				assertEquals(103.42, fund(d).stwProStkFwField.getValue());
				assertEquals(187, fund(d).couponRows[0].gesamtertragField.getValue());
				assertEquals("13.03.2019", fund(d).couponRows[0].terminField.getText());
				SwingUtilities.invokeLater(d.btnOK::doClick);
			});
		});

		assertEquals(1, list.size());
		Bond bond = (Bond) list.get(0);
		assertTrue(bond.isFromKursliste());
		assertEquals("889976", bond.getValorNr());
		assertEquals("A", page.getTable().getValueAt(0, 0));
		assertEquals("Anlagefonds", page.getTable().getValueAt(0, 1));
		// 100 units × 103.42 = 10342 in the value column; the taken-over distribution of 187 goes
		// in the yield column.
		assertEquals(10342.0, page.getTable().getValueAt(0, 4));
		assertEquals(187.0, page.getTable().getValueAt(0, 5));
	}

	/** erfasst einen Fonds von Hand: 50 Anteile zu 80 Franken, Ausschüttung am 15.03.2019 für die Anzahl */
	static void byHand(DetailDialog d, double anzahlPerTermin) {
		// Leaves the date and the yield per unit of the first coupon row empty; completeRow fills
		// them, so a test can check the refusal of an incomplete row first.
		fund(d).titel1Field.setText("Testfonds");
		fund(d).artCombo.setSelectedId(2);
		fund(d).anzahlField.setValue(50);
		fund(d).stwProStkFwField.setValue(80);
		fund(d).couponRows[0].anzahlField.setValue(anzahlPerTermin);
	}

	static void completeRow(DetailDialog d) {
		fund(d).couponRows[0].terminField.setText("15.03.2019");
		fund(d).couponRows[0].ertragProStkFwField.setValue(2);
	}

	@Test
	void fundNotInTheKurslisteIsEnteredByHandAndAnIncompleteYieldRowIsRefused() throws Exception {
		String[] messages = new String[2];
		newPosition("Anlagefonds", () -> {
			// Answers the notice raised because the searched valor is not found.
			DialogAnswer notFound = DialogAnswer.clicking("OK");
			in(FondsDialog.class, d -> {
				fund(d).valorField.setText("1234567");
				clickLater(d, "Fonds.Kursliste");
			});
			messages[0] = notFound.message();
			// The Kursliste dialog still opens after the notice; it is cancelled so the entry goes
			// on by hand.
			in(PnlKursliste.class, d -> d.btnCancel.doClick());
			DialogAnswer incomplete = DialogAnswer.clicking("OK");
			in(FondsDialog.class, d -> {
				byHand(d, 50);
				// Queued because this OK raises the warning about the incomplete yield row.
				SwingUtilities.invokeLater(d.btnOK::doClick);
			});
			messages[1] = incomplete.message();
			in(FondsDialog.class, d -> {
				completeRow(d);
				// Clicked directly: with the row complete, no question is expected and the dialog
				// closes.
				d.btnOK.doClick();
			});
		});

		assertTrue(messages[0].contains("nicht gefunden"));
		assertTrue(messages[1].startsWith("Bitte gelb markierte Felder ergänzen"));
		assertEquals(1, list.size());
		assertFalse(((Bond) list.get(0)).isFromKursliste());
		// 50 units × 80 = 4000 in the value column; 50 units × 2 per unit = 100 in the yield
		// column.
		assertEquals(4000.0, page.getTable().getValueAt(0, 4));
		assertEquals(100.0, page.getTable().getValueAt(0, 5));
	}

	@Test
	void anzahlPerTerminMustMatchTheHoldingsAfterTheSalesOfTheYear() throws Exception {
		String[] question = new String[1];
		newPosition("Anlagefonds", () -> {
			DialogAnswer correct = DialogAnswer.clicking("Ja");
			in(FondsDialog.class, d -> {
				fund(d).valorField.setText("1234567");
				byHand(d, 50);
				completeRow(d);
				FondsDialog dialog = (FondsDialog) d.getContentPane().getComponent(0);
				// Movement row 0 takes its date in column 0 and its quantity in column 2; adding
				// 20 makes the holdings by movements 70, against the 50 that byHand entered.
				dialog.zugangPanel.tableModel.setValueAt("01.06.2019", 0, 0);
				dialog.zugangPanel.tableModel.setValueAt("20", 0, 2);
				SwingUtilities.invokeLater(d.btnOK::doClick);
			});
			// The question quotes both counts, 50.0 as entered and 70.0 from the movements; after
			// "Ja" the dialog is still open, and the next step corrects the count.
			question[0] = correct.message();
			in(FondsDialog.class, d -> {
				fund(d).couponRows[0].anzahlField.setValue(70);
				d.btnOK.doClick();
			});
		});

		assertTrue(question[0].contains("(50.0) stimmt nicht mit dem Bestand gemäss Zu-/Abgängen (70.0) überein"));
		Bond bond = (Bond) list.get(0);
		assertEquals(1, bond.positions.count(2));
		assertEquals(70, bond.rows[0].quantity);
		// 70 units × 2 per unit = 140 in the yield column.
		assertEquals(140.0, page.getTable().getValueAt(0, 5));
	}

	/** Maske des offenen Dialogs der Klasse, null solange keiner offen ist */
	static Component page(Class<?> panel) {
		// Returns the panel of the first shown DetailDialog whose first content component has the
		// class; it does not wait, so callers poll it.
		for (Window w : Window.getWindows()) {
			if (w instanceof DetailDialog && w.isShowing()
					&& panel.isInstance(((DetailDialog) w).getContentPane().getComponent(0))) {
				return ((DetailDialog) w).getContentPane().getComponent(0);
			}
		}
		return null;
	}
}
